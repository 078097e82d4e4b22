/*
 * Tests reminders on tasks. One test gives RemindersDisplayHelper.showReminders a stored task and
 * an empty table, then adds a reminder and deletes it, checking the server copy after each step.
 * The other adds a past and a future reminder in the task create form and saves. It checks that
 * the past one is sent at once and loses its delete icon. deletable counts reminders by their
 * visible delete icons.
 */
package helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;

import androidx.fragment.app.FragmentActivity;

import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import fragments.Crm;
import fragments.TaskScreens;
import fragments.fTaskCreate;
import fragments.fTaskDetail;
import fragments.fTaskEdit;
import models.ModelReminder;
import models.ModelTaskGet;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class RemindersDisplayHelperTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /** The reminder rows of the table that offer a delete. */
    static List<View> deletable(TableLayout table) {
        // Looks only at the table's direct children. A child without iv_deleteicon, or with it
        // hidden, is skipped, and the list holds the icons themselves.
        List<View> icons = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            View icon = table.getChildAt(i).findViewById(R.id.iv_deleteicon);
            if (icon != null && icon.getVisibility() == View.VISIBLE) icons.add(icon);
        }
        return icons;
    }

    @Test
    public void aReminderIsAddedToTheRecordAndDeletedFromIt() {
        FragmentActivity main = TaskScreens.signIn();
        // A unique subject keeps this task apart from others on the same server.
        int id = TaskScreens.post(main, "Renew the web domain " + System.nanoTime(), null);
        TableLayout table = new TableLayout(main);
        // The reminder text passed here is the text the stored reminder must carry.
        RemindersDisplayHelper.showReminders(main, id, table, new ArrayList<>(), R.drawable.contactinfo_black_reminder, "Renew the domain", null, true, 0, null);

        Crm.text(table, main.getString(R.string.reminder_addnew)).performClick();
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        Device.waitFor(() -> deletable(table).size() == 1);
        ModelReminder stored = TaskScreens.stored(main, id).Reminders.get(0);
        assertEquals("Renew the domain", stored.Text);
        // SendDate stays null for this reminder, unlike the past-dated one in the next test.
        assertNull(stored.SendDate);

        deletable(table).get(0).performClick();
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        Device.waitFor(() -> deletable(table).isEmpty());
        assertEquals(0, TaskScreens.stored(main, id).Reminders.size());
    }

    @Test
    public void aReminderSetInThePastIsSentAtOnceAndCanNoLongerBeDeleted() {
        FragmentActivity main = TaskScreens.openTasks();
        main.findViewById(R.id.fab).performClick();
        Device.waitFor(() -> Crm.screen(main) instanceof fTaskCreate);
        String subject = "Pay the rent " + System.nanoTime();
        ((EditText) main.findViewById(R.id.et_subject)).setText(subject);
        Crm.tapText(main, main.getString(R.string.reminder_addnew));
        AlertDialog reminder = Crm.dialog();
        reminder.findViewById(R.id.tv_addnew_when_dateValue).performClick();
        ((DatePickerDialog) Crm.dialog()).updateDate(2020, 0, 1);
        // The two presses confirm the dialogs that follow the date field; only then is the
        // reminder dialog's own button clicked.
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Crm.tapText(main, main.getString(R.string.reminder_addnew));
        AlertDialog later = Crm.dialog();
        later.findViewById(R.id.tv_addnew_when_dateValue).performClick();
        ((DatePickerDialog) Crm.dialog()).updateDate(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1, 0, 1);
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        later.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TableLayout table = main.findViewById(R.id.tl_task_reminders);
        // Before saving, both reminders still offer a delete.
        assertEquals(2, deletable(table).size());

        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> Crm.screen(main) instanceof fTaskDetail && Crm.seen(main).contains(subject));
        ModelTaskGet task = TaskScreens.stored(main, Crm.screen(main).getArguments().getInt("id"));
        // The stored order follows the order of entry: the past reminder has a send date and the
        // future one has none.
        assertNotNull(task.Reminders.get(0).SendDate);
        assertNull(task.Reminders.get(1).SendDate);

        shadowOf(main).clickMenuItem(R.id.itemActionEdit);
        Device.waitFor(() -> Crm.screen(main) instanceof fTaskEdit);
        // Reopened in the edit form, only the unsent reminder keeps its delete icon.
        assertEquals(1, deletable(main.findViewById(R.id.tl_task_reminders)).size());
    }
}
