/*
 * Saves one custom application document (field values, tags, approver, region, relationship type,
 * sharing rights and reminders) off the main thread and reports the outcome to a listener.
 * onPreExecute shows a blocking progress dialog, and doInBackground hands every stored field to
 * cCustomApplications.SaveDocument. onPostExecute then times the call, closes the dialog and
 * branches on the returned HTTP code. The Context passed in must be an Activity, because the UI
 * steps cast it. The listener gets true plus the save result on the success branch and false plus
 * null on 0, 404 or 500; it is not called on 401 or after a cancel.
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

import controllers.cCustomApplications;

import helpers.Config;

import java.util.List;

import models.ModelCustomFieldDataEditVo;
import models.ModelReminder;
import models.ModelResult;
import models.ModelSaveDocumentResult;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;

public class TaskCustomAppFormSave extends AsyncTask<Void, Void, ModelResult> {

    private Context ctx;
    private ProgressDialog dialog;

    /**
     * Captured once by the constructor and forwarded unchanged, in this order, to SaveDocument;
     * nothing here checks them.
     */
    private int id;
    private int appid;
    private List<ModelCustomFieldDataEditVo> customFieldDatas;
    private ModelSecurityRights modelSecurityRightsEditors;
    private ModelSecurityRights modelSecurityRightsReaders;
    private ModelSecurityRightsOwner modelSecurityRightsOwner;
    private Boolean canEditSharingRights;
    private String tagList;
    private int approvedById;
    private int iRegion;
    private int iRelationship_type;
    private List<ModelReminder> reminders;

    /**
     * Written on the worker thread when the request starts and read in onPostExecute to get the
     * elapsed milliseconds for analytics.
     */
    private long startTime;


    public AsyncListenerFormSave listener;

    /**
     * The second argument is null whenever the first is false.
     */
    public interface AsyncListenerFormSave {
        void onComplete(Boolean result, ModelSaveDocumentResult saveDocumentResult);
    }

    public TaskCustomAppFormSave(AsyncListenerFormSave listener, Context c,
                                 int id,
                                 int appid,
                                 List<ModelCustomFieldDataEditVo> customFieldDatas,
                                 String tagList,
                                 int approvedById,
                                 int iRegion,
                                 int iRelationship_type,
                                 ModelSecurityRights modelSecurityRightsEditors,
                                 ModelSecurityRights modelSecurityRightsReaders,
                                 ModelSecurityRightsOwner modelSecurityRightsOwner,
                                 Boolean canEditSharingRights,
                                 List<ModelReminder> reminders) {
        setListener(listener);
        this.ctx = c;
        this.id = id;
        this.appid = appid;
        this.customFieldDatas = customFieldDatas;
        this.modelSecurityRightsEditors = modelSecurityRightsEditors;
        this.modelSecurityRightsReaders = modelSecurityRightsReaders;
        this.modelSecurityRightsOwner = modelSecurityRightsOwner;
        this.canEditSharingRights = canEditSharingRights;
        this.tagList = tagList;
        this.approvedById = approvedById;
        this.iRegion = iRegion;
        this.iRelationship_type = iRelationship_type;
        this.reminders = reminders;
    }

    /**
     * The constructor calls this too, so whichever listener was set last before onPostExecute runs
     * is the one notified.
     */
    public void setListener(AsyncListenerFormSave listener) {
        Log.d("TEAMGRAM", "TaskCustomAppFormSave - setListener fired");
        this.listener = listener;
    }


    @Override
    protected void onPreExecute() {
        //progress dialog
        final Activity activity = (Activity) ctx;

        this.dialog = new ProgressDialog(ctx);
        this.dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        this.dialog.setMessage(ctx.getString(R.string.customapp_saving));
        this.dialog.setIndeterminate(true);
        // With cancelable off, back presses and outside taps leave the dialog open, so the
        // negative button is the only way to close it while the request runs.
        this.dialog.setCancelable(false);
        this.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel(true) interrupts the worker thread, and AsyncTask then skips
                // onPostExecute, so a cancelled save gets no listener call and no timing hit. The
                // snackbar only appears if the task had not finished yet.
                if (getStatus() != AsyncTask.Status.FINISHED) {
                    cancel(true);
                    Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        this.dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... voids) {

        Log.d("TEAMGRAM", "TaskCustomAppFormSave - doInBackground - calling controllers.cCustomApplications.SaveDocument");

        startTime = System.currentTimeMillis();
        return cCustomApplications.SaveDocument(ctx, id, appid, customFieldDatas, tagList, approvedById, iRegion, iRelationship_type, modelSecurityRightsEditors, modelSecurityRightsReaders, modelSecurityRightsOwner, canEditSharingRights, reminders);
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        // Example: a startTime of 10000 and a post time of 10850 give 850 ms. The timing hit is
        // sent before any branch, so 401 and error responses are timed too.
        long loadTime = System.currentTimeMillis() - startTime;

        //GA - analytics
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("CustomApplication")
                .setValue(loadTime)
                .setVariable("SaveDocument")
                .setLabel(null)
                .build());


        Log.d("TEAMGRAM", "TaskCustomAppFormSave - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        final Activity activity = (Activity) ctx;
        if (dialog != null && dialog.isShowing()) {
            // Any exception from dismiss is swallowed so the status handling below still runs.
            // Setting dialog to null means a second dismiss is never tried.
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception ex) {

            }
        }


        //httpCode == 401 ---> RE-LOGIN
        if (result.httpCode == 401) {
            // The extra tells LoginActivity whether the account is locked out or just needs a new
            // sign-in; the return skips the listener.
            Intent intent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout) {
                intent.putExtra("error401locked", true);
            } else {
                intent.putExtra("error401", true);
            }
            activity.startActivity(intent);
            return;
        }

        //httpCode == 0 ---> no internet connection
        if (result.httpCode == 0) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            listener.onComplete(false,null);
        }
        //httpCode == 404 or httpCode == 500 ---> an error occured from server side
        else if (result.httpCode == 404 || result.httpCode == 500) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            listener.onComplete(false,null);
        }
        //any other httpCode --> success
        else {
            //get preferences
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // Config reads the selected domain from the default shared preferences so the success
            // event can be tagged with it.
            final Config config = new Config(preferences);

            //GA - analytics
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("SaveDocument")
                    .setAction(config.SelectedDomain())
                    .setLabel("")
                    .build());

            // Every code other than 0, 401, 404 and 500 lands here, for example 200 or 403. It is
            // reported as true with whatever saveDocumentResult the controller filled in.
            listener.onComplete(true, result.saveDocumentResult);
        }

    }
}
