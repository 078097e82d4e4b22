package helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.syvivik.MyApplication;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import fragments.TaskScreens;
import models.ModelTaskSubItem;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class TaskSubItemsHelperTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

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
        TaskScreens.tap(main, name);
        TaskScreens.see(main, "Cover letter");

        TaskScreens.tap(main, "Price list");
        Device.waitFor(() -> TaskScreens.stored(main, id).Progress == 50);
        TaskScreens.openTasks(main);
        TaskScreens.tap(main, name);
        SeekBar progress = main.findViewById(R.id.task_seekbar);
        CheckBox complete = main.findViewById(R.id.task_checkbox_complete);
        Device.waitFor(() -> progress.getProgress() == 50);
        assertFalse(complete.isChecked());
        TaskScreens.tap(main, "Cover letter");
        Device.waitFor(() -> TaskScreens.dialog().isShowing() && Device.texts(TaskScreens.dialog().getWindow().getDecorView()).contains(main.getString(R.string.task_checklist_allcompleted)));
        assertFalse(TaskScreens.stored(main, id).Completed);
        TaskScreens.press(DialogInterface.BUTTON_POSITIVE);
        Device.waitFor(() -> TaskScreens.stored(main, id).Completed && progress.getProgress() == 100 && complete.isChecked());

        MyApplication.navDrawer.setSelection(-109L, true);
        TaskScreens.see(main, "Call the printer");
        assertTrue(TaskScreens.stored(main, id).Progress == 100 && !TaskScreens.seen(main).contains(name));
    }
}
