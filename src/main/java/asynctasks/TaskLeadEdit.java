/*
 * Runs a lead update off the UI thread. The constructor stores every field of the edited lead.
 * onPreExecute shows a progress dialog with a Cancel button, and doInBackground passes the stored
 * values to cLeads.Update. onPostExecute closes the dialog, sends timing and event hits to Google
 * Analytics, then maps the HTTP code to a login redirect or a Snackbar. The context must be an
 * Activity, because both UI callbacks cast it, and the listener gets result.createLeadResult
 * unless the code is 401.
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
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import controllers.cLeads;

import helpers.Config;

import java.util.List;

import models.ModelContactInfos;
import models.ModelCreateLeadResult;
import models.ModelCustomFieldDataEditVo;
import models.ModelResult;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;

public class TaskLeadEdit extends AsyncTask<Void, Void, ModelResult> {
    /**
     * Created in onPreExecute and set to null in onPostExecute once it has been dismissed.
     */
    private ProgressDialog dialog;
    private Context ctx;
    /**
     * Public and replaceable through setListener; onPostExecute calls it with no null check, so it
     * must be non-null by the time the task completes.
     */
    public AsyncListenerLeadEdit listener;
    private String name;
    private String lastname;
    private String companyname;
    private String position;
    private List<ModelContactInfos> leadContactinfos;
    private String description;
    private String tagList;
    private String profilePicPath;
    private Boolean clearProfilePhoto;
    private int iStatus;
    private int iSource;
    private Integer iCustomSource;
    private Integer rating;
    private ModelSecurityRights modelSecurityRightsEditors;
    private ModelSecurityRights modelSecurityRightsReaders;
    private Boolean canEditSharingRights;
    private ModelSecurityRightsOwner modelSecurityRightsOwner;
    private List<ModelCustomFieldDataEditVo> customFieldDatasToSave;
    private int iRegion;
    private int iRelationship_type;
    private String taxno;
    private String taxoffice;
    private int Id;
    /**
     * Written on the worker thread just before the server call and read in onPostExecute, so the
     * reported time covers the Update call and its handoff back, not the dialog setup.
     */
    private long startTime;

    public TaskLeadEdit(AsyncListenerLeadEdit listener, Context ctx, int Id, String name, String lastname,
                        String companyname, String position, List<ModelContactInfos> leadContactinfos, String description, String tagList,
                        String profilePicPath, Boolean clearProfilePhoto, int iStatus, int iSource, Integer iCustomSource, Integer rating,
                        int iRegion, int iRelationship_type, String taxno, String taxoffice,
                        ModelSecurityRights modelSecurityRightsEditors, ModelSecurityRights modelSecurityRightsReaders,
                        Boolean canEditSharingRights, ModelSecurityRightsOwner modelSecurityRightsOwner,
                        List<ModelCustomFieldDataEditVo> customFieldDatasToSave)
    {

        // Routed through setListener rather than assigned directly, so that this assignment is
        // logged too.
        this.setListener(listener);
        this.ctx = ctx;

        this.Id = Id;
        this.name = name;
        this.lastname = lastname;
        this.companyname = companyname;
        this.position = position;
        this.leadContactinfos = leadContactinfos;
        this.description = description;
        this.tagList = tagList;
        this.profilePicPath = profilePicPath;
        this.clearProfilePhoto = clearProfilePhoto;
        this.iStatus = iStatus;
        this.iSource = iSource;
        this.iCustomSource = iCustomSource;
        this.rating = rating;

        this.modelSecurityRightsEditors = modelSecurityRightsEditors;
        this.modelSecurityRightsReaders = modelSecurityRightsReaders;
        this.canEditSharingRights = canEditSharingRights;
        this.modelSecurityRightsOwner = modelSecurityRightsOwner;

        this.customFieldDatasToSave = customFieldDatasToSave;

        this.iRegion = iRegion;
        this.iRelationship_type = iRelationship_type;
        this.taxno = taxno;
        this.taxoffice = taxoffice;
    }

    public void setListener(AsyncListenerLeadEdit listener) {
        Log.d("TEAMGRAM", "TaskLeadEdit - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Cast once and kept final so the anonymous cancel handler can use it; a context that is
        // not an Activity fails here with ClassCastException.
        final Activity activity = (Activity) ctx;
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.lead_saving));
        dialog.setIndeterminate(true);
        // Back and outside touches cannot close the dialog, so it goes away only through the
        // Cancel button or the completion path.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The status check stops a late click from cancelling a finished task or showing
                // the cancelled message; cancel(true) interrupts the worker, and AsyncTask then
                // runs onCancelled instead of onPostExecute, so the listener is not called.
                if (getStatus() != AsyncTask.Status.FINISHED) {
                    cancel(true);
                    Snackbar.make((((Activity) (ctx)).findViewById(android.R.id.content)), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                }
                // Dismissed whether or not a cancel happened, so the button always closes the
                // dialog.
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskLeadEdit - doInBackground - calling controllers.cContact.Update");
        startTime = System.currentTimeMillis();
        // onPostExecute reads result fields without a null check, so this call must return a
        // ModelResult even when the request fails.
        return cLeads.Update(ctx, Id, name, lastname, companyname, position, leadContactinfos, description, tagList, profilePicPath,
                clearProfilePhoto, iStatus, iSource, iCustomSource,rating, iRegion, iRelationship_type, taxno, taxoffice,
                modelSecurityRightsEditors, modelSecurityRightsReaders, canEditSharingRights, modelSecurityRightsOwner,
                customFieldDatasToSave);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // For example, a startTime of 1000 and a current time of 1350 give a 350 ms timing hit
        // under category Lead and variable LeadEdit.
        long loadTime = System.currentTimeMillis() - startTime;
        Tracker t = MyApplication.getGaTracker();

        // Build and send timing.
        t.send(new HitBuilders.TimingBuilder()
                .setCategory("Lead")
                .setValue(loadTime)
                .setVariable("LeadEdit")
                .setLabel(null) // Optional
                .build());

        Log.d("TEAMGRAM", "TaskLeadEdit - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);
        Activity activity = (Activity) ctx;
        // Skipped if the dialog is already gone; any exception from dismiss is ignored so that the
        // result still reaches the listener.
        if((dialog != null) && dialog.isShowing())
        {
            try {
                dialog.dismiss();
                dialog = null;
            }
            catch (Exception e)
            {

            }
        }

        // A 401 opens the login screen, with an extra that tells a locked-out account apart from
        // an ordinary auth failure, and returns before the listener is called.
        if (result.httpCode == 401)
        {
            Intent i = new Intent(ctx, LoginActivity.class);
            if(result.isLockedout)
                i.putExtra("error401locked", true);
            else
                i.putExtra("error401", true);
            activity.startActivity(i);
            return;
        }
        else if (result.httpCode == 0)
            Snackbar.make((((Activity) (ctx)).findViewById(android.R.id.content)), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        else if (result.httpCode == 500)
            Snackbar.make((((Activity) (ctx)).findViewById(android.R.id.content)), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        else if (result.httpCode == 404)
            Snackbar.make((((Activity) (ctx)).findViewById(android.R.id.content)), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();

        //Google Analytics
        else
        {
            // Reached only for codes other than 401, 0, 500 and 404; the event action is the
            // domain read from the default shared preferences.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            Config cfg = new Config(sharedPref);

            Tracker t2 = MyApplication.getGaTracker();

            // Build and send an Event.
            t2.send(new HitBuilders.EventBuilder()
                    .setCategory("LeadEdit")
                    .setAction(cfg.SelectedDomain())
                    .setLabel("")
                    .build());
        }

        // Reached for every code except 401, including 0, 404 and 500, so the listener also gets
        // createLeadResult from failed requests.
        Log.d("TEAMGRAM", "TaskLeadEdit - calling Listener.onComplete");
        listener.onComplete(result.createLeadResult);
    }

    /**
     * Implemented by the caller to receive the create-lead result on the UI thread after the edit
     * finishes.
     */
    public interface AsyncListenerLeadEdit {
        void onComplete(ModelCreateLeadResult result);
    }
}
