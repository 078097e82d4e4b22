/*
 * Saves an edited task by sending all of its fields to the server in the background, then hands
 * the server's reply to the caller. The constructor only copies its arguments into fields, and
 * doInBackground forwards them to cTasks.EditPost while timing the call. onPreExecute always shows
 * a non-cancelable progress dialog whose Cancel button aborts the task. onPostExecute records the
 * timing, closes the dialog and maps the HTTP code to a login redirect, an error snackbar, or a
 * success snackbar with an analytics event. The listener receives r.taskTaskEdit after every
 * outcome except a 401 or a cancellation.
 */
package asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;

import controllers.cTasks;

import helpers.Config;

import java.util.ArrayList;
import java.util.List;

import models.ModelAssignmentChips;
import models.ModelCustomFieldDataEditVo;
import models.ModelPostNoteResult;
import models.ModelRelationChips;
import models.ModelReminder;
import models.ModelResult;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;
import models.ModelTaskSubItem;

public class TaskTaskEdit extends AsyncTask<Void, Void, ModelResult> {
    private Context ctx;
    private ProgressDialog dialog;
    /**
     * Holds the id of the task being edited; it is passed to EditPost straight after the context.
     */
    private int Id;
    private int activityType;
    private String subject;
    private String description;
    private int iPriority;
    private String duedateValue;
    private Boolean completed;
    private ModelAssignmentChips assignmentChips;
    private String startdateValue;
    private int iProgress;
    private String tagList;
    private int iRepeat;
    private List<ModelReminder> reminders;
    private List<ModelTaskSubItem> subItems;
    private String primaryRelationId;
    private String location;
    private String geoTag;
    private String selectedColor;
    private Boolean publish;
    private ModelSecurityRights modelSecurityRightsEditors;
    private ModelSecurityRights modelSecurityRightsReaders;
    private Boolean canEditSharingRights;
    private ModelSecurityRightsOwner modelSecurityRightsOwner;
    private List<ModelCustomFieldDataEditVo> customFieldDatasToSave;
    private int relNoteId;
    private ArrayList<ModelRelationChips> relationChips;

    public AsyncListenerTaskEdit listener;
    private long startTime;

    public interface AsyncListenerTaskEdit {
        void onComplete(ModelPostNoteResult p);
    }

    /**
     * The argument order differs from the field order: listener comes before context, and
     * relationChips and selectedColor sit in the middle of the list. Lists and chip objects are
     * stored by reference, so any change the caller makes to them before doInBackground runs is
     * sent too.
     */
    public TaskTaskEdit(AsyncListenerTaskEdit listener, Context context, int id, int activityType,
                        String subject, String description, int iPriority, String duedateValue,
                        Boolean completed, ModelAssignmentChips assignmentChips,
                        ArrayList<ModelRelationChips> relationChips, int iProgress,
                        String startdateValue, String tagList, int iRepeat, List<ModelReminder> reminders,
                        List<ModelTaskSubItem> subItems, String primaryRelationId,
                        String location, String geoTag, String selectedColor, Boolean publish, ModelSecurityRights modelSecurityRightsEditors,
                        ModelSecurityRights modelSecurityRightsReaders, Boolean canEditSharingRights,
                        ModelSecurityRightsOwner modelSecurityRightsOwner, List<ModelCustomFieldDataEditVo> customFieldDatasToSave, int relNoteId) {
        setListener(listener);
        ctx = context;
        Id = id;
        this.activityType = activityType;
        this.subject = subject;
        this.description = description;
        this.iPriority = iPriority;
        this.duedateValue = duedateValue;
        this.completed = completed;
        this.assignmentChips = assignmentChips;
        this.relationChips = relationChips;
        this.startdateValue = startdateValue;
        this.iProgress = iProgress;
        this.tagList = tagList;
        this.iRepeat = iRepeat;
        this.reminders = reminders;
        this.subItems = subItems;
        this.primaryRelationId = primaryRelationId;
        this.location = location;
        this.geoTag = geoTag;
        this.publish = publish;
        this.modelSecurityRightsEditors=modelSecurityRightsEditors;
        this.modelSecurityRightsReaders=modelSecurityRightsReaders;
        this.canEditSharingRights=canEditSharingRights;
        this.modelSecurityRightsOwner=modelSecurityRightsOwner;
        this.customFieldDatasToSave=customFieldDatasToSave;
        this.relNoteId=relNoteId;
        this.selectedColor=selectedColor;
    }

    public void setListener(AsyncListenerTaskEdit listener) {
        Log.d("TEAMGRAM", "TaskTaskEdit - setListener fired");

        this.listener = listener;
    }


    @Override
    protected void onPreExecute() {
        // Unlike the sibling tasks, super.onPreExecute is not called and the dialog is shown
        // unconditionally. The context must be an Activity for this cast.
        final Activity activity = (Activity) ctx;

        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.task_saving));
        dialog.setIndeterminate(true);
        // Back and outside touches cannot close the dialog; only the Cancel button ends it early.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After cancel(true), onPostExecute does not run, so neither the saved
                        // snackbar nor the listener call happens.
                        if (getStatus() != AsyncTask.Status.FINISHED) {
                            cancel(true);
                            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                        }

                        dialog.dismiss();

                    }
                });
        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskTaskEdit - doInBackground - calling controllers.cTasks.EditPost");
        // The timer starts on the worker thread and is read in onPostExecute, so it measures only
        // the server call and delivery.
        startTime = System.currentTimeMillis();
        // The argument order must match cTasks.EditPost exactly, because many neighbours share a
        // type and a swap would still compile. Examples are subject and description (both String),
        // iPriority and iProgress (both int), and the editor and reader rights objects.
        return cTasks.EditPost(ctx, Id, activityType, subject, description, iPriority, duedateValue, completed,
                assignmentChips, relationChips, iProgress, startdateValue, tagList, iRepeat, reminders, subItems,
                primaryRelationId, location, geoTag, selectedColor, publish, modelSecurityRightsEditors, modelSecurityRightsReaders,
                canEditSharingRights, modelSecurityRightsOwner, customFieldDatasToSave, relNoteId);
    }


    @Override
    protected void onPostExecute(ModelResult r) {
        long loadTime = System.currentTimeMillis() - startTime;

        // Build and send timing.
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Task")
                .setValue(loadTime)
                .setVariable("TaskEdit")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskTaskEdit - onPostExecute - result.httpCode:" + r.httpCode + " - loadTime:"+loadTime);

        // Only Activity is needed here, unlike the sibling tasks that cast to BaseActivity.
        Activity activity = (Activity) ctx;

        if (dialog != null && dialog.isShowing()) {
            // Any exception from dismiss is swallowed so the result handling continues.
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
            }
        }

        if (r.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);

            if (r.isLockedout)
                intent.putExtra("error401locked", true);
            else
                intent.putExtra("error401", true);

            activity.startActivity(intent);
            // This return skips the listener call at the end, so a 401 is the only reply the
            // listener never sees.
            return;
        } else if (r.httpCode == 0)
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        else if (r.httpCode == 404)
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        else if (r.httpCode == 500)
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        else if (r.httpCode < 200 || r.httpCode >= 300)
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        else {
            // Reached only for codes 200 to 299. For example, 204 shows the saved snackbar and
            // sends the event, while 302 falls into the range check above and shows the server
            // error snackbar instead.
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(ctx);
            Config _config = new Config(spref);

            // Build and send an Event.
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("TaskEdit").setAction(_config.SelectedDomain()).setLabel("").build());

            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.task_saved), Snackbar.LENGTH_LONG).show();
        }
        Log.d("TEAMGRAM", "TaskTaskEdit - calling Listener.onComplete");
        // Called after failures as well as successes, including codes 0, 404, 500 and other
        // non-2xx codes, so the listener must not assume the save worked.
        listener.onComplete(r.taskTaskEdit);
    }
}
