package fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syvivik.MyApplication;
import com.syvivik.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import controllers.cTasks;
import models.ModelAssignee;
import models.ModelAssignmentChips;
import models.ModelTaskGet;
import models.ModelTaskSubItem;
import start.Device;

/** For the task tests: the task list opened from the drawer, what the screen shows, its dialogs and the stored task. */
public final class TaskScreens {

    public static FragmentActivity signIn() {
        return (FragmentActivity) Device.signIn("solo", "solo123", 0);
    }

    /** Signs in and opens Tasks from the drawer, with the seeded open task listed. */
    public static FragmentActivity openTasks() {
        return openTasks(signIn());
    }

    public static FragmentActivity openTasks(FragmentActivity main) {
        MyApplication.navDrawer.setSelection(-109L, true);
        see(main, "Call the printer");
        return main;
    }

    public static Fragment screen(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static String seen(Activity activity) {
        return Device.texts(activity.findViewById(android.R.id.content));
    }

    /** Waits until the screen shows the text. */
    public static void see(Activity activity, String text) {
        Device.waitFor(() -> seen(activity).contains(text));
    }

    /** The shown text view whose text holds text. */
    public static TextView text(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps what shows text on the screen (the row or button holding it). */
    public static void tap(Activity activity, String text) {
        View view = text(activity.findViewById(android.R.id.content), text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog. */
    public static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores an open task assigned to the signed-in user, due early (so it lists first), through cTasks.EditPost; returns its Id. */
    public static int post(Activity activity, String name, List<ModelTaskSubItem> checklist) {
        ModelAssignee solo = new ModelAssignee();
        solo.Id = 12;
        return cTasks.EditPost(activity, 0, 0, name, "", 1, "2024-1-1", false, new ModelAssignmentChips(false, "assignment", 0, null, Collections.singletonList(solo)), null, 0, "", "", 0, null, checklist, null, null, null, "#FFFFFF", false,
                null, null, false, null, null, 0).taskTaskEdit.Id;
    }

    /** The task as the server holds it now. */
    public static ModelTaskGet stored(Activity activity, int id) {
        return cTasks.Get(activity, id).taskGet;
    }
}
