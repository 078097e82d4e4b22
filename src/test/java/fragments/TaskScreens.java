package fragments;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.syvivik.MyApplication;

import java.util.Collections;
import java.util.List;

import controllers.cTasks;
import models.ModelAssignee;
import models.ModelAssignmentChips;
import models.ModelTaskGet;
import models.ModelTaskSubItem;
import start.Device;

/** For the task tests: the task list opened from the drawer and the stored task. */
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
        // Waits on the seeded task's name, so this returns only once the list has loaded.
        Crm.see(main, "Call the printer");
        return main;
    }

    /** Stores an open task assigned to the signed-in user, due early (so it lists first), through cTasks.EditPost; returns its Id. */
    public static int post(Activity activity, String name, List<ModelTaskSubItem> checklist) {
        ModelAssignee solo = new ModelAssignee();
        // The only assignee has Id 12, which the doc above takes to be the signed-in user.
        solo.Id = 12;
        // The early due date keeps the task first in the list; only the stored task's Id is
        // returned and the rest of the response is dropped.
        return cTasks.EditPost(activity, 0, 0, name, "", 1, "2024-1-1", false, new ModelAssignmentChips(false, "assignment", 0, null, Collections.singletonList(solo)), null, 0, "", "", 0, null, checklist, null, null, null, "#FFFFFF", false,
                null, null, false, null, null, 0).taskTaskEdit.Id;
    }

    /** The task as the server holds it now. */
    public static ModelTaskGet stored(Activity activity, int id) {
        // Fetched anew on every call, so it reflects changes made after posting.
        return cTasks.Get(activity, id).taskGet;
    }
}
