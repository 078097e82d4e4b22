/*
 * Robolectric tests of the task list and its month calendar, run against the server that
 * Device.server starts once for the class. One test checks that a task hidden from the open list
 * shows up once the calendar is moved to May 2024. The other checks that the filter menu switches
 * the list to completed tasks.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fTasksTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void listShowsOpenTasksAndCalendarTheTasksDueInTheMonth() {
        FragmentActivity main = TaskScreens.openTasks();
        // The open list must not show this task, which the second test finds under the completed
        // filter.
        assertFalse(Crm.seen(main).contains("Archive old invoices"));

        shadowOf(main).clickMenuItem(R.id.itemNoteDateSelect);
        ((DatePickerDialog) Crm.dialog()).updateDate(2024, 4, 1);
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        Crm.see(main, "May 2024");
        Device.waitFor(() -> Crm.seen(main).contains("Archive old invoices"));
        String seen = Crm.seen(main);
        assertTrue(seen, seen.contains("Call the printer") && !seen.contains("Book the trade fair stand"));
    }

    @Test
    public void filterMenuListsTheCompletedTasks() {
        FragmentActivity main = TaskScreens.openTasks();
        // Index 2 of the filter menu is expected to be the filter titled Completed, as the
        // tv_filtername assertion checks.
        Crm.filter(main, 2);
        Crm.see(main, "Archive old invoices");
        assertEquals("Completed", ((TextView) main.findViewById(R.id.tv_filtername)).getText().toString());
        assertFalse(Crm.seen(main).contains("Call the printer"));
    }
}
