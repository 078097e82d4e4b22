/*
 * Loads one task through cTasks.Get on a background thread. On success it fills the task detail
 * layout held in view on the UI thread: tabs and header through TabHelpers, then the description,
 * due date, tags, related records and custom fields into tl_taskinfos. Sub-items go into
 * tl_task_subItems when there are any, and entry metadata into tl_metadata; the task is then
 * passed to the listener. The page progress bar is hidden whatever the outcome. Codes 0, 404 and
 * 500 report failure with no message, and any other code apart from 401 is treated as success.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import androidx.fragment.app.FragmentManager;

import com.syvivik.LoginActivity;
import com.syvivik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import controllers.cTasks;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.CustomFieldDataDisplayHelper;
import helpers.KeyValueDataDisplayHelper;
import helpers.RelDate;
import helpers.TabHelpers;
import helpers.TaskSubItemsHelper;

import models.ModelResult;
import models.ModelTaskGet;

import org.joda.time.DateTime;

/**
 * Loads one task by id in the background, then fills the task detail screen (header, tabs, info
 * table, checklist, metadata) on the UI thread. ctx must be the hosting Activity and view the task
 * detail layout. On 401 the login screen opens and the listener is not called.
 */
public class TaskTaskGet extends AsyncTask<Void, Void, ModelResult> {
    public AsyncListenerTaskGet listener;
    private FragmentManager fragmentManager;
    /**
     * Cast to Activity in onPostExecute, so passing any other Context fails there.
     */
    private Context ctx;
    private int id;
    private View view;
    /**
     * Built in the constructor on the calling thread from the default preferences, then handed to
     * the tab setup.
     */
    private Config config;

    public interface AsyncListenerTaskGet {
        void onComplete(Boolean success, ModelTaskGet taskGet);
    }

    public TaskTaskGet(FragmentManager fragmentManager, AsyncListenerTaskGet listener, Context ctx, int id, View view) {
        this.fragmentManager = fragmentManager;
        this.listener = listener;
        this.ctx = ctx;
        this.id = id;
        this.view = view;
        this.config = new Config(PreferenceManager.getDefaultSharedPreferences(ctx));
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        // Unlike the accounting tasks, nothing is timed or sent to analytics here.
        return cTasks.Get(ctx, id);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        Activity activity = (Activity) ctx;
        // Hidden before branching, so the spinner goes away on failure and on login redirects too.
        view.findViewById(R.id.progressbar_page).setVisibility(View.GONE);
        if (result.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);
            // The extra name depends on isLockedout; the listener is not called.
            intent.putExtra(result.isLockedout ? "error401locked" : "error401", true);
            activity.startActivity(intent);
        } else if (result.httpCode == 0 || result.httpCode == 404 || result.httpCode == 500) {
            // No snackbar is shown; the listener alone decides how to report the failure.
            listener.onComplete(false, null);
        } else {
            ModelTaskGet taskdetail = result.taskGet;
            // The requested id overwrites whatever Id the response carried.
            taskdetail.Id = id;
            // Serializes related entities and reader/writer lists to JSON for the tab setup; any
            // Date fields inside use the yyyy-MM-dd'T'HH:mm:ss pattern.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // The drawable resource id for the activity type is passed as its decimal string.
            TabHelpers.setupTabsForTask(activity, view, fragmentManager, config,
                    String.valueOf(CommonFunctions.getTaskActivityTypeDrawableRes(taskdetail.ActivityType)), id, taskdetail.Name,
                    taskdetail.Priority, taskdetail.ActivityType, gson.toJson(taskdetail.RelatedEntities),
                    gson.toJson(taskdetail.ReadersIdToString), gson.toJson(taskdetail.WritersIdToString), "info");
            TableLayout tl_taskinfos = view.findViewById(R.id.tl_taskinfos);
            // The description row is added only when there is non-empty text.
            if (taskdetail.Description != null && !taskdetail.Description.isEmpty()) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_taskinfos, null, activity.getString(R.string.description),
                        taskdetail.Description, R.drawable.contactinfo_black_detail, null, false, false, false, true);
            }
            // The due date row is added only when DueDate is set, and it is wrapped in a Joda
            // DateTime for formatting.
            if (taskdetail.DueDate != null) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_taskinfos, null, activity.getString(R.string.task_duedate),
                        RelDate.DateViewer(activity, new DateTime(taskdetail.DueDate), false, true, true, false), R.drawable.contactinfo_black_date, null, false, false, false, true);
            }
            KeyValueDataDisplayHelper.showTags(activity, tl_taskinfos, taskdetail.Tags, false);
            KeyValueDataDisplayHelper.showRelatedRecords(activity, fragmentManager, tl_taskinfos, taskdetail.RelatedEntities, false, false);
            CustomFieldDataDisplayHelper.showCustomFieldDataRows(activity, fragmentManager, tl_taskinfos, taskdetail.CustomFieldDatas, false);
            // SubItems must be non-null; an empty list leaves the checklist table untouched.
            if (!taskdetail.SubItems.isEmpty()) {
                TaskSubItemsHelper.showSubItems(activity, id, (TableLayout) view.findViewById(R.id.tl_task_subItems), taskdetail.SubItems,
                        R.drawable.contactinfo_black_subitem, true, false, true, 0, view, taskdetail.CanComplete);
            }
            KeyValueDataDisplayHelper.showEntityMetadata(activity, fragmentManager, (TableLayout) view.findViewById(R.id.tl_metadata),
                    taskdetail.EnteredDate, taskdetail.EnteredBy, taskdetail.ModifiedDate, taskdetail.ModifiedBy, taskdetail.LastActivityDate,
                    taskdetail.Owner, taskdetail.WritersIdToString, taskdetail.ReadersIdToString, false,
                    (RelativeLayout) view.findViewById(R.id.expandable_view_clickable_content), (ImageView) view.findViewById(R.id.expandable_view_right_icon));
            // The listener receives the same object that was displayed, with its Id already
            // replaced.
            listener.onComplete(true, taskdetail);
        }
    }
}
