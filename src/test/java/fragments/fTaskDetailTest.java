/*
 * Posts a task and opens it from the task list, then checks the detail screen and its PDF export.
 * Finally it deletes the task from the menu and checks that the list no longer shows it.
 */
package fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fTaskDetailTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void rowOpensTheTaskWithItsPdfAndDeleteTakesItOffTheList() throws Exception {
        FragmentActivity main = TaskScreens.signIn();
        String name = "Order toner " + System.nanoTime();
        int id = TaskScreens.post(main, name, null);
        TaskScreens.openTasks(main);
        Crm.tapText(main, name);
        // Seeing the medium priority label means the detail screen has loaded.
        Crm.see(main, main.getString(R.string.task_priority_medium));
        assertTrue(Crm.seen(main).contains(name));

        String pdf = Crm.pdf(main);
        // The export is written to a fixed subfolder of the external cache directory, named by the
        // localized tasks title, an underscore and the task id.
        assertTrue(new File(main.getExternalCacheDir(), "TeamGram/" + main.getString(R.string.nav_tasks) + "_" + id + ".pdf").exists());
        // The task name appears in the PDF as a string literal in parentheses.
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("(" + name + ")"));

        shadowOf(main).clickMenuItem(R.id.itemActionRemove);
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        // Waiting for another task that stays listed shows the list has reloaded before the
        // deleted name is checked.
        Crm.see(main, "Call the printer");
        assertFalse(Crm.seen(main).contains(name));
    }
}
