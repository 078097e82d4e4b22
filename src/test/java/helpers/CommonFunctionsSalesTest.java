/*
 * Tests the next-step row that CommonFunctionsSales.WhatsNextInitialize adds to a table for
 * related record 7331. The row starts with the question text, and a tap opens a form that stores
 * the step as a task with a due date. The row then shows that task and keeps its id as tag. A
 * second tap with confirmation completes the task and puts the question back.
 */
package helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.syvivik.R;

import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fragments.Crm;
import fragments.TaskScreens;
import models.ModelTaskGet;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class CommonFunctionsSalesTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void nextStepOfADealIsStoredAsATaskAndCompletedFromTheSameRow() {
        FragmentActivity main = TaskScreens.signIn();
        TableLayout table = new TableLayout(main);
        CommonFunctionsSales.WhatsNextInitialize(main, table, 7331, 0, 0, null);
        TextView step = table.findViewById(R.id.keyValueDataDisplayTextViewValue);
        assertEquals(main.getString(R.string.nextstep_question), step.getText().toString());

        step.performClick();
        AlertDialog create = Crm.dialog();
        // nanoTime makes the name unique, so tasks left by earlier runs against the same server
        // cannot match it.
        String name = "Send the contract " + System.nanoTime();
        ((EditText) create.findViewById(R.id.et_nextstep)).setText(name);
        create.findViewById(R.id.tv_nextstepwhenValue).performClick();
        ((DatePickerDialog) Crm.dialog()).updateDate(2031, 2, 7);
        // The date dialog is confirmed before the form's own button, so the chosen date is in the
        // form when it is sent.
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> step.getText().toString().startsWith(name + " ("));
        // The row's tag holds the created task's id as an Integer.
        ModelTaskGet task = TaskScreens.stored(main, (Integer) step.getTag());
        assertTrue(task.Name.equals(name) && task.RelatedEntity.Id == 7331 && new DateTime(task.DueDate).toString("yyyy-MM-dd").equals("2031-03-07"));

        step.performClick();
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        Device.waitFor(() -> step.getText().toString().equals(main.getString(R.string.nextstep_question)));
        assertTrue(TaskScreens.stored(main, task.Id).Completed);
    }
}
