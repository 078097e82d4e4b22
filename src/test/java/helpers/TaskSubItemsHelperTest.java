/*
 * Tests task checklists. item builds a checklist line from its text and order. One test ticks the
 * two lines of a stored task in turn, following progress, the completion prompt and the open task
 * list. The other types into a line of the create form and checks that adding another line keeps
 * the text.
 */
package helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TableLayout;

import androidx.fragment.app.FragmentActivity;

import com.syvivik.MyApplication;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import fragments.Crm;
import fragments.TaskScreens;
import fragments.fTaskCreate;
import models.ModelTaskSubItem;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class TaskSubItemsHelperTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /**
     * Sets only Content and OrderValue; the test passes 0 and 1, so Price list comes first.
     */
    static ModelTaskSubItem item(String content, int order) {
        ModelTaskSubItem item = new ModelTaskSubItem();
        item.Content = content;
        item.OrderValue = order;
        return item;
    }

    @Test
    public void tickingTheChecklistSetsProgressShownOnReopeningAndTheLastTickCompletesTheTaskWhichLeavesTheOpenList() {
        FragmentActivity main = TaskScreens.signIn();
        String name = "Prepare the offer " + System.nanoTime();
        int id = TaskScreens.post(main, name, Arrays.asList(item("Price list", 0), item("Cover letter", 1)));
        TaskScreens.openTasks(main);
        Crm.tapText(main, name);
        Crm.see(main, "Cover letter");

        Crm.tapText(main, "Price list");
        // One of two lines ticked gives 1 of 2, which is 50 percent.
        Device.waitFor(() -> TaskScreens.stored(main, id).Progress == 50);
        // Opening the list and then the task again reads the stored progress back into the
        // seekbar.
        TaskScreens.openTasks(main);
        Crm.tapText(main, name);
        SeekBar progress = main.findViewById(R.id.task_seekbar);
        CheckBox complete = main.findViewById(R.id.task_checkbox_complete);
        Device.waitFor(() -> progress.getProgress() == 50);
        assertFalse(complete.isChecked());
        Crm.tapText(main, "Cover letter");
        // Ticking the last line brings up a dialog with the all-completed text. The stored task
        // stays open until that dialog is confirmed, as the next assertion checks.
        Device.waitFor(() -> Crm.dialog().isShowing() && Device.texts(Crm.dialog().getWindow().getDecorView()).contains(main.getString(R.string.task_checklist_allcompleted)));
        assertFalse(TaskScreens.stored(main, id).Completed);
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        // After confirmation the task is stored as completed, and the screen shows 100 with a
        // ticked box.
        Device.waitFor(() -> TaskScreens.stored(main, id).Completed && progress.getProgress() == 100 && complete.isChecked());

        MyApplication.navDrawer.setSelection(-109L, true);
        // Seeing another open task shows the open list has loaded; the completed task must be
        // absent from it.
        Crm.see(main, "Call the printer");
        assertTrue(TaskScreens.stored(main, id).Progress == 100 && !Crm.seen(main).contains(name));
    }

    @Test
    public void aChecklistLineEditedBeforeAnotherIsAddedKeepsItsNewText() {
        FragmentActivity main = TaskScreens.openTasks();
        main.findViewById(R.id.fab).performClick();
        Device.waitFor(() -> Crm.screen(main) instanceof fTaskCreate);
        TableLayout list = main.findViewById(R.id.tl_task_subItems);
        Crm.tapText(list, main.getString(R.string.task_checklist_add));
        ((EditText) Crm.dialog().findViewById(R.id.et_subitemValue)).setText("Book the room");
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) list.findViewById(6000)).setText("Book the big room");
        Crm.tapText(list, main.getString(R.string.task_checklist_add));
        ((EditText) Crm.dialog().findViewById(R.id.et_subitemValue)).setText("Order lunch");
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        // Adding the second line must leave the edited text in place.
        assertEquals("Book the big room", ((EditText) list.findViewById(6000)).getText().toString());
    }
}
