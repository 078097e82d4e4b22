/*
 * Checks that a tag picked for a new task is saved with it. A product tagged "showroom" is made
 * first, so the tag exists to be picked. The task form is opened from a posted note, and the tag
 * is picked in the dialog behind the Tags menu. After saving, a tag search must return the task.
 */
package helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.syvivik.ContactsCompletionView;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import controllers.cSearch;
import fragments.Crm;
import fragments.fNoteTest;
import fragments.fTagTabsTest;
import fragments.fTaskCreate;
import models.ModelSearchResults;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class TagManagementTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void aTagPickedInTheFormIsStoredWithTheRecord() {
        Activity main = Device.signIn("demo", "demo123", 0);
        fTagTabsTest.taggedProduct(main, "Floor lamp", "showroom");
        fNoteTest.pick(fNoteTest.noteMenu(main, fNoteTest.post(main, "Plan the week")), R.string.task_newtask);
        Device.waitFor(() -> Crm.screen(main) instanceof fTaskCreate && Crm.screen(main).getView() != null);
        shadowOf(main).clickMenuItem(R.id.itemTags);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView tags = Device.find(picker.getWindow().getDecorView(), ListView.class);
        Device.waitFor(() -> fTagTabsTest.link(tags, "showroom") != null);
        View row = fTagTabsTest.link(tags, "showroom");
        tags.performItemClick(row, tags.getPositionForView(row), 0);
        // Picking the row adds a token to the dialog's completion view; one token means the tag is
        // chosen.
        Device.waitFor(() -> Device.find(picker.getWindow().getDecorView(), ContactsCompletionView.class).getObjects().size() == 1);
        // The dialog is closed with its negative button, yet the search at the end shows the
        // picked tag was saved with the task.
        picker.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        ((EditText) Crm.screen(main).getView().findViewById(R.id.et_subject)).setText("Arrange the showroom");
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> !(Crm.screen(main) instanceof fTaskCreate));
        // A tag search for "showroom"; the first task it returns must be the one just saved.
        ModelSearchResults tagged = cSearch.Get(main, "showroom", "searchtag", "AND", false, false, false, false, false, true, false, false, false, false, false, false).searchResults;
        assertEquals("Arrange the showroom", tagged.Tasks.get(0).Name);
    }
}
