/*
 * Saves edits to an existing contact on a background thread and reports the server's outcome to a
 * listener on the UI thread. The constructor only stores the values. onPreExecute shows a blocking
 * progress dialog, and doInBackground records the start time and forwards every stored value to
 * cContact.Update. onPostExecute dismisses the dialog, sends a timing hit, and maps the HTTP
 * status to a login redirect, a snackbar or an analytics event before handing the edit result to
 * the listener. The Context passed in must be an Activity, because both UI callbacks cast it.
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

import controllers.cContact;

import helpers.Config;

import java.util.List;

import models.ModelCreateContactResult;
import models.ModelCustomFieldDataEditVo;
import models.ModelResult;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;

public class TaskContactEdit extends AsyncTask<Void, Void, ModelResult> {
    /**
     * Public and replaceable through setListener. onPostExecute calls it without a null check, so
     * it must be set before the task completes unless the result is a 401.
     */
    public AsyncListenerContactEdit listener;
    private ProgressDialog dialog;
    private Context ctx;
    /**
     * Set at the start of doInBackground and read in onPostExecute, so the timing hit covers the
     * Update call and the hop back to the UI thread, not the time the dialog was on screen
     * beforehand.
     */
    private long startTime;
    /**
     * Each int field ending in Id is stored next to the string field after it, and both are passed
     * to cContact.Update in that order without being read here.
     */
    private int Id;
private
String name;
private
String lastname;
private
String companyname;
private
String position;
private
int phoneworkId;
private
String phonework;
private
int phonemobileId;
private
String phonemobile;
private
int phonewhatsappId;
private
String phonewhatsapp;
private
int emailworkId;
private
String emailwork;
private
int addressWorkId;
private
String addresswork;
private
int emailpersonalId;
private
String emailpersonal;
private
int phonefaxworkId;
private
String phonefaxwork;
private
int websiteId;
private
String website;
private
String description;
private
String identityno;
private
Boolean notemployed;
private
String defaultDueDays;
private
String tagList;
private
        String profilePicPath;
private
        Boolean clearProfilePhoto;
private
        ModelSecurityRights modelSecurityRightsEditors;
private
        ModelSecurityRights modelSecurityRightsReaders;
private
        Boolean canEditSharingRights;
private
        ModelSecurityRightsOwner modelSecurityRightsOwner;
/**
 * The constructor stores the caller's list reference, so any change the caller makes to it before
 * doInBackground runs is what gets sent.
 */
private
        List<ModelCustomFieldDataEditVo> customFieldDatasToSave;
private
int iRegion;
private
int iRelationship_type;

      /**
       * iRegion and iRelationship_type come between defaultDueDays and tagList here, unlike the
       * field list. This matches the argument order doInBackground passes to cContact.Update, so
       * callers must follow this signature, not the field order.
       */
      public TaskContactEdit(AsyncListenerContactEdit _listener, Context _ctx,
                             int Id,
                             String name,
                             String lastname,
                             String companyname,
                             String position,
                             int phoneworkId,
                             String phonework,
                             int phonemobileId,
                             String phonemobile,
                             int phonewhatsappId,
                             String phonewhatsapp,
                             int emailworkId,
                             String emailwork,
                             int addressWorkId,
                             String addresswork,
                             int emailpersonalId,
                             String emailpersonal,
                             int phonefaxworkId,
                             String phonefaxwork,
                             int websiteId,
                             String website,
                             String description,
                             String identityno,
                             Boolean notemployed,
                             String defaultDueDays,
                             int iRegion,
                             int iRelationship_type,
                                      String tagList,
                                      String profilePicPath,
                                      Boolean clearProfilePhoto,
                                      ModelSecurityRights modelSecurityRightsEditors,
                                      ModelSecurityRights modelSecurityRightsReaders,
                                      Boolean canEditSharingRights,
                                      ModelSecurityRightsOwner modelSecurityRightsOwner,
                                      List<ModelCustomFieldDataEditVo> customFieldDatasToSave) {
        this.setListener(_listener);
        ctx = _ctx;
        this.Id = Id;
        this.name = name;
        this.lastname = lastname;
        this.companyname = companyname;
        this.position = position;
        this.phoneworkId = phoneworkId;
        this.phonework = phonework;
        this.phonemobileId = phonemobileId;
        this.phonemobile = phonemobile;
        this.phonewhatsappId = phonewhatsappId;
        this.phonewhatsapp = phonewhatsapp;
        this.emailworkId = emailworkId;
        this.emailwork = emailwork;
        this.addressWorkId = addressWorkId;
        this.addresswork = addresswork;
        this.emailpersonalId = emailpersonalId;
        this.emailpersonal = emailpersonal;
        this.phonefaxworkId = phonefaxworkId;
        this.phonefaxwork = phonefaxwork;
        this.websiteId = websiteId;
        this.website = website;
        this.description = description;
        this.identityno = identityno;
        this.notemployed = notemployed;
        this.defaultDueDays = defaultDueDays;
        this.tagList = tagList;
        this.profilePicPath = profilePicPath;
        this.clearProfilePhoto=clearProfilePhoto;
        this.modelSecurityRightsEditors = modelSecurityRightsEditors;
        this.modelSecurityRightsReaders = modelSecurityRightsReaders;
        this.canEditSharingRights=canEditSharingRights;
        this.modelSecurityRightsOwner=modelSecurityRightsOwner;
        this.customFieldDatasToSave=customFieldDatasToSave;
        this.iRegion = iRegion;
        this.iRelationship_type = iRelationship_type;

    }

    public void setListener(AsyncListenerContactEdit _listener) {
        Log.d("TEAMGRAM","TaskContactEdit - setListener fired");
        this.listener = _listener;
    }


    @Override
    protected void onPreExecute() {
        // Captured for the cancel handler. The cast throws ClassCastException if ctx is not an
        // Activity, before any dialog is shown.
        final Activity activity = (Activity) ctx;
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));

        dialog.setMessage(ctx.getString(R.string.contact_saving));
        dialog.setIndeterminate(true);
        // Back press and outside touches cannot close the dialog, so the Cancel button is the only
        // way to close it before the save finishes.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Once the task has finished, the button only dismisses the dialog. Otherwise
                // cancel(true) requests interruption of the worker, and AsyncTask then skips
                // onPostExecute, so neither the status handling nor the listener runs for a
                // cancelled save.
                if (getStatus() != AsyncTask.Status.FINISHED) {
                    cancel(true);

                    Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG)
                            .show();
                }
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... unused) {
        Log.d("TEAMGRAM", "TaskContactEdit - doInBackground - calling controllers.cContact.Update");
        startTime = System.currentTimeMillis();
        // Runs on the worker thread. onPostExecute reads the returned ModelResult without a null
        // check, so Update is expected to return an object in every case.
        return cContact.Update(
                ctx,
                Id,
                name,
                lastname,
                companyname,
                position,
                phoneworkId,
                phonework,
                phonemobileId,
                phonemobile,
                phonewhatsappId,
                phonewhatsapp,
                emailworkId,
                emailwork,
                addressWorkId,
                addresswork,
                emailpersonalId,
                emailpersonal,
                phonefaxworkId,
                phonefaxwork,
                websiteId,
                website,
                description,
                identityno,
                notemployed,
                defaultDueDays,
                iRegion,
                iRelationship_type,
                tagList,
                profilePicPath,
                clearProfilePhoto,
                modelSecurityRightsEditors,
                modelSecurityRightsReaders,
                canEditSharingRights,
                modelSecurityRightsOwner,
                customFieldDatasToSave
        );
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // Elapsed time from the start of doInBackground. For example, a start at 1000 ms and
        // arrival here at 1750 ms sends 750 under category Contact with variable ContactEdit.
        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(
                new HitBuilders.TimingBuilder()
                        .setCategory("Contact")
                        .setValue(loadTime)
                        .setVariable("ContactEdit")
                        .setLabel(null)
                        .build());
        Log.d("TEAMGRAM", "TaskContactEdit - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);
        Activity activity = (Activity) ctx;
        // The dialog is dismissed before the status branches, so it is gone even on the 401 path,
        // which returns early.
        if (dialog != null && dialog.isShowing()) {
            // Any exception from dismiss is swallowed, so handling still continues to the status
            // checks and the listener.
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception d) {
            }
        }
        if (result.httpCode == 401) {
            // Session is no longer valid: send the user back to login without notifying the listener
            Intent login = new Intent(activity, LoginActivity.class);
            // isLockedout decides which extra LoginActivity receives, and exactly one of the two
            // flags is set to true.
            if (result.isLockedout) {
                login.putExtra("error401locked",true);
            } else {
                login.putExtra("error401",true);
            }
            activity.startActivity(login);
            return;
        } else if (result.httpCode == 0) {
            // Status 0 is reported as no response. Like 500 and 404, it still falls through to
            // notify the listener after the snackbar.
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), ctx.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), ctx.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 404) {
            // 404 shares the same server-error message as 500.
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), ctx.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else {
            // Reached by every other status, including 2xx and codes such as 400 or 403, which get
            // no snackbar. Each of these sends an event whose action is the domain returned by
            // Config.SelectedDomain.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
            Config cfg = new Config(pref);
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("ContactEdit")
                    .setAction(cfg.SelectedDomain())
                    .setLabel("")
                    .build());
        }
        Log.d("TEAMGRAM", "TaskContactEdit - calling Listener.onComplete");
        // Runs for every non-401 outcome, failures included, so the listener gets whatever
        // editContactResult the result carries and must handle failed saves itself.
        listener.onComplete(result.editContactResult);
    }

    /**
     * Single callback, invoked on the UI thread from onPostExecute.
     */
    public interface AsyncListenerContactEdit {
        void onComplete(ModelCreateContactResult editContactResult);
    }
}
