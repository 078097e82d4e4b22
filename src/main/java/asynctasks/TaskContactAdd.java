/*
 * Creates a contact through cContact.Save from the form strings, picture paths, security rights
 * and custom field values the caller passes in. The constructor copies every input into a field,
 * and doInBackground hands them all to the controller while a non-cancelable progress dialog with
 * a cancel button covers the screen. onPostExecute dismisses the dialog and sends a timing hit. It
 * sends 401 to LoginActivity and shows a Snackbar for 0, 404 and 500. For any other code it logs
 * an add event, then passes result.createContactResult to the listener. ctx is cast to Activity in
 * both UI callbacks, so it must be one.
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

import controllers.cContact;

import helpers.Config;

import java.util.List;

import models.ModelCreateContactResult;
import models.ModelCustomFieldDataEditVo;
import models.ModelResult;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;

public class TaskContactAdd extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Must be non-null when onPostExecute finishes for any status other than 401.
     */
    public AsyncListenerContactAdd listener;
    /**
     * Passed through untouched; defaultDueDays stays a String here, and tagList is a single String
     * rather than a list.
     */
    private String name,lastname,companyname,position,emailwork,phonework,phonemobile,phonewhatsapp,emailpersonal,phonefaxwork,website,identityno,addresswork,description, defaultDueDays, tagList, profilePicPath, scannedCardPath;
    private int iRegion, iRelationship_type;
    /**
     * Forwarded to cContact.Save right after profilePicPath; the task itself never reads it.
     */
    private boolean copyProfilePicture;
    /**
     * The editor, reader and owner rights are forwarded as given and not inspected by this task.
     */
    private ModelSecurityRights modelSecurityRightsEditors;
    private ModelSecurityRights modelSecurityRightsReaders;
    private ModelSecurityRightsOwner modelSecurityRightsOwner;
    /**
     * Custom field values to store with the contact, passed as the last argument to cContact.Save.
     */
    private List<ModelCustomFieldDataEditVo> customFieldDatasToSave;

    private ProgressDialog dialog;
    private Context ctx;
    private long startTime;

    /**
     * The parameter order here differs from the field order and from the cContact.Save argument
     * order. For example, addresswork comes before emailpersonal here but after identityno in the
     * Save call. Callers must follow this signature exactly, and a new field must be threaded
     * through the constructor, the field list and the Save call.
     */
    public TaskContactAdd(AsyncListenerContactAdd listener, Context ctx, String name, String lastname, String companyname, String position, String emailwork, String phonework, String phonemobile, String phonewhatsapp, String addresswork, String emailpersonal, String phonefaxwork, String website, String description, String identityno, String tagList, String profilePicPath, boolean copyProfilePicture, String defaultDueDays, int iRegion, int iRelationship_type, String scannedCardPath, ModelSecurityRights modelSecurityRightsEditors, ModelSecurityRights modelSecurityRightsReaders, ModelSecurityRightsOwner modelSecurityRightsOwner, List<ModelCustomFieldDataEditVo> customFieldDatasToSave)
    {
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
        this.emailpersonal = emailpersonal;
        this.phonefaxwork = phonefaxwork;
        this.website = website;
        this.description = description;
        this.identityno = identityno;
        this.addresswork = addresswork;
        this.defaultDueDays = defaultDueDays;
        this.tagList = tagList;
        this.profilePicPath = profilePicPath;
        this.copyProfilePicture = copyProfilePicture;
        this.scannedCardPath = scannedCardPath;
        this.modelSecurityRightsEditors = modelSecurityRightsEditors;
        this.modelSecurityRightsReaders = modelSecurityRightsReaders;
        this.modelSecurityRightsOwner = modelSecurityRightsOwner;
        this.customFieldDatasToSave = customFieldDatasToSave;
        this.iRegion = iRegion;
        this.iRelationship_type = iRelationship_type;
    }

    public void setListener(AsyncListenerContactAdd listener)
    {
        Log.d("TEAMGRAM", "TaskContactAdd - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Held final so the cancel button's anonymous listener can reach it for the Snackbar text.
        final Activity activity = (Activity) ctx;

        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.contact_saving));
        dialog.setIndeterminate(true);
        // With back-press dismissal blocked, the negative button is the only way for the user to
        // close the dialog early.
        dialog.setCancelable(false);
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ctx.getString(R.string.cancel),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // A task that has already finished is not cancelled, so a late tap only
                        // closes the dialog. cancel(true) interrupts the worker, and AsyncTask
                        // then skips onPostExecute in favour of onCancelled.
                        if (!(TaskContactAdd.this.getStatus() == AsyncTask.Status.FINISHED))
                        {
                            TaskContactAdd.this.cancel(true);
                            Snackbar.make(((Activity) TaskContactAdd.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskContactAdd - doInBackground - calling controllers.cContact.Save");
        // Timing starts on the worker thread, so queue time before execution is not counted.
        startTime = System.currentTimeMillis();
        // Arguments follow the order cContact.Save expects rather than the constructor order;
        // iRegion and iRelationship_type go in as ints.
        return cContact.Save(ctx, name, lastname, companyname, position, emailwork, phonework, phonemobile, phonewhatsapp, description, identityno, addresswork, emailpersonal, phonefaxwork, website, tagList, defaultDueDays, iRegion, iRelationship_type, profilePicPath, copyProfilePicture, scannedCardPath, modelSecurityRightsEditors, modelSecurityRightsReaders, modelSecurityRightsOwner, customFieldDatasToSave);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        Tracker gaTracker = MyApplication.getGaTracker();
        // Example: a start of 5000 ms and a finish of 5800 ms give a loadTime of 800, sent as the
        // ContactAdd timing.
        long loadTime = System.currentTimeMillis() - startTime;
        gaTracker.send(new HitBuilders.TimingBuilder()
                .setCategory("Contact")
                .setValue(loadTime)
                .setVariable("ContactAdd")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskContactAdd - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        final Activity activity = (Activity) ctx;

        // The dialog may already be closed by the cancel button. Errors from dismiss are caught
        // and ignored, and the field is nulled afterwards.
        if(dialog != null && dialog.isShowing()){
            try{
                dialog.dismiss();
                dialog = null;
            }
            catch (Exception e){}
        }

        // A 401 opens the login screen, marking a locked-out account separately, and returns
        // before the listener is called.
        if(result.httpCode == 401){
            Intent transStart = new Intent(activity, LoginActivity.class);
            if(result.isLockedout)
                transStart.putExtra("error401locked", true);
            else
                transStart.putExtra("error401", true);
            activity.startActivity(transStart);
            return;
        }
        else if(result.httpCode == 0){
            Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        }
        else if(result.httpCode == 404){
            Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }
        else if(result.httpCode == 500){
            Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }
        else{
            // Reached for every code other than 401, 0, 404 and 500. The event action is the
            // selected domain read through Config from the default shared preferences.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            Config config = new Config(prefs);
            Tracker gaTracker1 = MyApplication.getGaTracker();
            gaTracker1.send(new HitBuilders.EventBuilder().setCategory("ContactAdd").setAction(config.SelectedDomain()).setLabel("").build());
        }

        Log.d("TEAMGRAM", "TaskContactAdd - calling Listener.onComplete");
        // Runs after the error Snackbars too, so the listener receives whatever
        // createContactResult the controller set for that status.
        listener.onComplete(result.createContactResult);
    }

    public interface AsyncListenerContactAdd
    {
        void onComplete(ModelCreateContactResult createContactResult);
    }
}
