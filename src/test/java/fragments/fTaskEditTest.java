/*
 * Posts a task and opens its detail, then edits it from the menu: it renames the task and adds a
 * second assignee from the user picker. After saving, it reads the task back by id to check the
 * stored assignee names.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.stream.Collectors;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fTaskEditTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void editRenamesTheTaskAndAddsAnAssigneeFromTheUserList() {
        FragmentActivity main = TaskScreens.signIn();
        String name = "Check the stand plan " + System.nanoTime();
        // The id is kept so the stored task can be read back after saving.
        int id = TaskScreens.post(main, name, null);
        TaskScreens.openTasks(main);
        Crm.tapText(main, name);
        Crm.see(main, main.getString(R.string.task_priority_medium));
        shadowOf(main).clickMenuItem(R.id.itemActionEdit);
        Device.waitFor(() -> Crm.screen(main) instanceof fTaskEdit);

        ((EditText) main.findViewById(R.id.et_subject)).setText(name + " v2");
        // Tapping the selected-assignees field opens the user picker dialog.
        main.findViewById(R.id.tv_assigneesSelected).performClick();
        View users = Crm.dialog().getWindow().getDecorView();
        // The user list may not be filled yet, so the test waits for the name before tapping it.
        Device.waitFor(() -> Device.texts(users).contains("Dana Demo"));
        Crm.text(users, "Dana Demo").performClick();
        // The negative button closes the picker, and the final assertion shows the tapped user is
        // kept.
        Crm.press(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(main).clickMenuItem(R.id.itemSave);
        // Saving must return to the task detail showing the new subject.
        Device.waitFor(() -> Crm.screen(main) instanceof fTaskDetail && Crm.seen(main).contains(name + " v2"));

        // The signed-in user stays first and the added user follows, joined with ", ".
        assertEquals("Sam Solo, Dana Demo", TaskScreens.stored(main, id).AssignedTo.stream().map(a -> a.Name).collect(Collectors.joining(", ")));
    }
}
