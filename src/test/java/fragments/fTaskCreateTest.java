/*
 * Robolectric tests of the task creation form, with Device.server() called once for the class.
 * Each test reaches the form a different way: a feed note's context menu, the tasks list's
 * floating button, or a company's tasks tab. It then fills the form and saves it through the Save
 * menu entry. Results are checked on screen and on the stored task, which save() reads back by the
 * id in the detail screen's arguments. The empty-subject test instead compares the server's task
 * count before and after.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivik.MyApplication;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import controllers.cNote;
import controllers.cTasks;
import models.ModelRelationChips;
import models.ModelTaskGet;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fTaskCreateTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /** Saves the form and waits for the new task's detail. */
    static ModelTaskGet save(FragmentActivity main, String subject) {
        shadowOf(main).clickMenuItem(R.id.itemSave);
        // Both conditions are needed: the detail fragment may be current before it shows the saved
        // subject.
        Device.waitFor(() -> Crm.screen(main) instanceof fTaskDetail && Crm.seen(main).contains(subject));
        // The id comes from the detail fragment's arguments, and the task is read back from the
        // server rather than from the form.
        return TaskScreens.stored(main, Crm.screen(main).getArguments().getInt("id"));
    }

    @Test
    public void newTaskFromANoteOfTheFeedKeepsTheNotesRelationsAndItsChecklist() {
        FragmentActivity main = (FragmentActivity) Device.signIn("solo", "solo123", 0);
        String note = "Stand layout agreed " + System.nanoTime();
        // The note carries one relation chip to entity 5001, and the new task made from it is
        // later expected to hold that same relation.
        cNote.Save(main, 0, note, Collections.singletonList(new ModelRelationChips(false, "related", 5001, "Call the printer", "", "Task", "")),
                null, null, null, null, false, 0, false, null);
        MyApplication.navDrawer.setSelection(-101L, true);
        Crm.see(main, note);
        View row = Crm.text(main.findViewById(android.R.id.content), note);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.imageViewShowsContextMenu).performClick();
        ListView items = Device.find(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        // The popup's ListView holds MenuItems. The New task entry is chosen by its id, not by its
        // position.
        for (int i = 0; i < items.getCount(); i++)
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == R.id.itemNewTask) items.performItemClick(null, i, i);
        Device.waitFor(() -> Crm.screen(main) instanceof fTaskCreate);

        String subject = "Order the stand carpet " + System.nanoTime();
        ((EditText) main.findViewById(R.id.et_subject)).setText(subject);
        // Adding a checklist entry opens a dialog; its positive button puts the entry on the form
        // before save.
        Crm.tapText(main, main.getString(R.string.task_checklist_add));
        ((EditText) Crm.dialog().findViewById(R.id.et_subitemValue)).setText("Measure the hall");
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        ModelTaskGet task = save(main, subject);

        // The relation comes from the note, the assignee is expected to be the signed-in solo
        // user, and the checklist item comes from the dialog.
        assertTrue(Crm.seen(main).contains("Measure the hall"));
        assertEquals(5001, task.RelatedEntities.get(0).Id);
        assertEquals("Sam Solo", task.AssignedTo.get(0).Name);
        assertEquals("Measure the hall", task.SubItems.get(0).Content);
    }

    @Test
    public void paletteColourIsSavedWithTheTask() {
        FragmentActivity main = TaskScreens.openTasks();
        main.findViewById(R.id.fab).performClick();
        Device.waitFor(() -> Crm.screen(main) instanceof fTaskCreate);
        String subject = "Paint the door " + System.nanoTime();
        ((EditText) main.findViewById(R.id.et_subject)).setText(subject);
        main.findViewById(R.id.iv_taskcolor).performClick();
        View palette = Crm.dialog().findViewById(R.id.spectrum);
        // Clicks the ColorItem that Device.find returns inside the palette. The expected hex below
        // is the colour that swatch gives once the form is saved.
        Device.find(palette, com.thebluealliance.spectrum.internal.ColorItem.class).performClick();
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("#1E88E5", save(main, subject).ColorHex);
    }

    @Test
    public void aTaskWithoutSubjectIsRefusedByTheForm() throws Exception {
        FragmentActivity main = TaskScreens.openTasks();
        main.findViewById(R.id.fab).performClick();
        Device.waitFor(() -> Crm.screen(main) instanceof fTaskCreate);
        // The total is read from the server before saving, so the last check can show that no task
        // was created.
        int before = cTasks.Index(main, 1, 100, null, false, false, null).tasksTotalCount;
        shadowOf(main).clickMenuItem(R.id.itemSave);
        // The fixed sleep and the wait whose condition already holds give any save request that
        // was sent time to land. Without them, an unchanged count could be read too early.
        Thread.sleep(1000);
        Device.waitFor(() -> true);
        // A refusal shows in three ways: an error on the subject field, the create form still on
        // screen, and an unchanged server count.
        assertEquals(main.getString(R.string.task_add_nameisrequired), ((EditText) main.findViewById(R.id.et_subject)).getError().toString());
        assertTrue(Crm.screen(main) instanceof fTaskCreate);
        assertEquals(before, cTasks.Index(main, 1, 100, null, false, false, null).tasksTotalCount);
    }

    @Test
    public void taskMadeFromACompanyKeepsTheCompanysEditorsAsItsEditors() {
        FragmentActivity main = TaskScreens.signIn();
        // The form is opened from a company's tasks tab. "11|Individual" is the editor value that
        // the last assertion expects in the stored task's WritersIdToString.
        fOpportunityCreateTest.formFromCompanyTab(main, "11|Individual", "tasks", fTasks.class, fTaskCreate.class);
        String subject = "Visit the yard " + System.nanoTime();
        ((EditText) main.findViewById(R.id.et_subject)).setText(subject);
        shadowOf(main).clickMenuItem(R.id.itemSave);
        // Saving from this path returns to the task list, not the detail screen, so save() can't
        // be used; the detail is opened by tapping the new row instead.
        Device.waitFor(() -> Crm.screen(main) instanceof fTasks && Crm.seen(main).contains(subject));
        Crm.tapText(main, subject);
        Device.waitFor(() -> Crm.screen(main) instanceof fTaskDetail);
        assertEquals(Collections.singletonList("11|Individual"), TaskScreens.stored(main, Crm.screen(main).getArguments().getInt("id")).WritersIdToString);
    }
}
