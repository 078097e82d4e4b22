/*
 * Creates a lead on the server from form values and returns the server's create result through a
 * listener. The constructor copies every argument into a field. onPreExecute always shows a
 * blocking progress dialog whose only button cancels the task. doInBackground times a single
 * cLeads.Save call. onPostExecute sends a timing hit, dismisses the dialog and branches on the
 * HTTP code. A 401 opens LoginActivity and returns without calling the listener. Codes 0, 404 and
 * 500 show a Snackbar, any other code sends an analytics event, and every non-401 result is passed
 * on as result.createLeadResult.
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

import controllers.cLeads;

import helpers.Config;

import java.util.List;

import models.ModelCreateLeadResult;
import models.ModelCustomFieldDataEditVo;
import models.ModelResult;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;

public class TaskLeadAdd extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Public and replaceable through setListener; it is called without a null check, so one must
     * be set before the task finishes.
     */
    public AsyncListenerLeadAdd listener;
    /**
     * Cast to Activity in both UI callbacks, so callers must pass an Activity, not an application
     * context.
     */
    private Context ctx;
    /**
     * Created in onPreExecute and set to null after a successful dismiss, so a second dismiss
     * attempt is skipped by the null check.
     */
    private ProgressDialog dialog;
    private String name;
    private String taxno;
    private String taxoffice;
    private int iRegion;
    private String lastname;
    private String companyname;
    private String addresswork;
    private String phonework;
    private String website;
    private String emailwork;
    private String description;
    private String position;
    private String emailpersonal;
    private String phonemobile;
    private String phonewhatsapp;
    private String phonefaxwork;
    private String profilePicPath;
    /**
     * The editor, reader and owner rights are not read here; they are forwarded unchanged to
     * cLeads.Save.
     */
    private ModelSecurityRights modelSecurityRightsEditors;
    private ModelSecurityRights modelSecurityRightsReaders;
    private ModelSecurityRightsOwner modelSecurityRightsOwner;
    /**
     * Custom field values collected by the caller; this task only forwards the list.
     */
    private List<ModelCustomFieldDataEditVo> customFieldDatasToSave;
    private String scannedCardPath;
    private int iRelationship_type;
    private int iStatus;
    private int iSource;
    /**
     * Boxed, unlike iSource, so a null value is forwarded unchanged to cLeads.Save; rating is
     * handled the same way.
     */
    private Integer iCustomSource;
    /**
     * Set on the worker thread just before the save, so the timing covers only the request.
     */
    private long startTime;
    private String tagList;
    private Integer rating;

    /**
     * Most parameters are consecutive Strings, so two swapped arguments still compile and end up
     * in the wrong lead fields; callers must keep this exact order.
     */
    public TaskLeadAdd(
            AsyncListenerLeadAdd listener,
            Context ctx,
            String name,
            String lastname,
            String companyname,
            String position,
            String emailwork,
            String phonework,
            String phonemobile,
            String phonewhatsapp,
            String description,
            String addresswork,
            String emailpersonal,
            String phonefaxwork,
            String website,
            String tagList,
            String profilePicPath,
            int iStatus,
            int iSource,
            Integer iCustomSource,
            Integer rating,
            int iRegion,
            int iRelationship_type,
            String taxno,
            String taxoffice,
            String scannedCardPath,
            ModelSecurityRights modelSecurityRightsEditors,
            ModelSecurityRights modelSecurityRightsReaders,
            ModelSecurityRightsOwner modelSecurityRightsOwner,
            List<ModelCustomFieldDataEditVo> customFieldDatasToSave) {
        setListener(listener);
        this.ctx = ctx;
        this.name = name;
        this.lastname = lastname;
        this.companyname = companyname;
        this.position = position;
        this.emailwork = emailwork;
        this.phonework = phonework;
        this.phonemobile = phonemobile;
        this.phonewhatsapp = phonewhatsapp;
        this.description = description;
        this.addresswork = addresswork;
        this.emailpersonal = emailpersonal;
        this.phonefaxwork = phonefaxwork;
        this.website = website;
        this.tagList = tagList;
        this.profilePicPath = profilePicPath;
        this.iStatus = iStatus;
        this.iSource = iSource;
        this.iCustomSource = iCustomSource;
        this.rating = rating;
        this.scannedCardPath = scannedCardPath;
        this.modelSecurityRightsEditors = modelSecurityRightsEditors;
        this.modelSecurityRightsReaders = modelSecurityRightsReaders;
        this.modelSecurityRightsOwner = modelSecurityRightsOwner;
        this.customFieldDatasToSave = customFieldDatasToSave;
        this.iRegion = iRegion;
        this.iRelationship_type = iRelationship_type;
        this.taxno = taxno;
        this.taxoffice = taxoffice;
    }

    public void setListener(AsyncListenerLeadAdd listener) {
        Log.d("TEAMGRAM", "TaskLeadAdd - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        final Activity activity = (Activity) ctx;

        // Unlike the inventory delete task, no flag controls this dialog; it is shown on every run
        // and blocks the screen until onPostExecute or the cancel button dismisses it.
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.lead_saving));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        // With a non-cancelable dialog this button is the only exit. cancel(true) interrupts the
        // save, and a cancelled task skips onPostExecute, so the listener receives no result.
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After the task has finished the cancel and its message are skipped, but the
                // dialog is still closed.
                if (getStatus() != Status.FINISHED) {
                    cancel(true);
                    Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    protected ModelResult doInBackground(Void... arg0) {
        Log.d("TEAMGRAM", "TaskLeadAdd - doInBackground - calling controllers.cLead.Save");

        startTime = System.currentTimeMillis();

        // The argument order mirrors the constructor, not the field declarations; any new field
        // must be added in the same position in the constructor, this call and cLeads.Save.
        return cLeads.Save(ctx,
                name,
                lastname,
                companyname,
                position,
                emailwork,
                phonework,
                phonemobile,
                phonewhatsapp,
                description,
                addresswork,
                emailpersonal,
                phonefaxwork,
                website,
                tagList,
                profilePicPath,
                iStatus,
                iSource,
                iCustomSource,
                rating,
                iRegion,
                iRelationship_type,
                taxno,
                taxoffice,
                scannedCardPath,
                modelSecurityRightsEditors,
                modelSecurityRightsReaders,
                modelSecurityRightsOwner,
                customFieldDatasToSave);
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        long loadTime = System.currentTimeMillis() - startTime;

        // Analytics: load timing
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Lead")
                .setValue(loadTime)
                .setVariable("LeadAdd").setLabel(null).build());

        Log.d("TEAMGRAM", "TaskLeadAdd - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        final Activity activity = (Activity) ctx;
        // remove progressdialog
        if (dialog != null && dialog.isShowing()) {
            // A failed dismiss, for example when the window is gone, is ignored so result handling
            // continues.
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception ignored) {
            }
        }

        // isLockedout decides which flag LoginActivity receives to explain the logout.
        if (result.httpCode == 401) {
            // session expired / invalid token
            Intent intent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout) {
                intent.putExtra("error401locked", true);
            } else {
                intent.putExtra("error401", true);
            }
            activity.startActivity(intent);
            // Returning here is the only path that skips the listener.
            return;
        } else if (result.httpCode == 0) {
            // The error Snackbars anchor on the activity's content root, so they work with any
            // layout.
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 404) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else {

            // Any code not matched above is counted as a success: the event carries the selected
            // domain as its action and an empty label.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            final Config config = new Config(preferences);

            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("LeadAdd")
                    .setAction(config.SelectedDomain())
                    .setLabel("")
                    .build());
        }

        Log.d("TEAMGRAM", "TaskLeadAdd - calling Listener.onComplete");
        // Also reached after codes 0, 404 and 500, so being called does not mean the lead was
        // created; the listener must check what it receives.
        listener.onComplete(result.createLeadResult);
    }

    public interface AsyncListenerLeadAdd {
        void onComplete(ModelCreateLeadResult createLeadResult);
    }

}
