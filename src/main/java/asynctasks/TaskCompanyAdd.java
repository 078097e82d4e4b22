/*
 * Creates a company record in the background while a blocking progress dialog is shown, then
 * reports the outcome on the UI thread. The constructor copies every form value into fields, and
 * doInBackground hands them to cCompany.Save in a fixed order and returns its ModelResult.
 * onPostExecute records timing, closes the dialog, turns the HTTP code into a login redirect or a
 * Snackbar, and passes the created-company payload to the listener. The Context passed in must be
 * an Activity, because both UI callbacks cast it. As with any AsyncTask, an instance can be
 * executed only once.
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

import controllers.cCompany;

import helpers.Config;

import java.util.List;

import models.ModelCreateCompanyResult;
import models.ModelCustomFieldDataEditVo;
import models.ModelResult;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;

public class TaskCompanyAdd extends AsyncTask<Void, Void, ModelResult> {
    /**
     * Public, and also set through setListener from the constructor, so a caller may replace it
     * before the result arrives. It is invoked on every outcome except the 401 redirect and a
     * cancelled task.
     */
    public AsyncListenerCompanyAdd listener;
    private Context ctx;
    private ProgressDialog dialog;
    /**
     * Stamped at the start of doInBackground, so the measured time covers the server call and
     * result delivery but not the dialog setup.
     */
    private long startTime;

    private String name;
    private String tradingname;
    private String phonework;
    private String mailwork;
    private String phonemobile;
    private String phonewhatsapp;
    private String phonefax;
    private String address;
    private String website;
    private String description;
    private String taxno;
    private String taxoffice;
    private String tagList;
    private String defaultDueDays;
    private String profilePicPath;
    private String geoTag;
    private Boolean publish;
    private ModelSecurityRights modelSecurityRightsEditors;
    private ModelSecurityRights modelSecurityRightsReaders;
    private ModelSecurityRightsOwner modelSecurityRightsOwner;
    private List<ModelCustomFieldDataEditVo> customFieldDatasToSave;

    private String contactname;
    private String contactlastname;
    private int iRegion;
    private int iRelationship_type;
    /**
     * Filled from the constructor's pAddress2 argument and sent to Save right after address.
     */
    private String deliveryaddress;

    /**
     * Only stores its arguments, with no checks. The list and security-rights objects are handed
     * to Save as they stand when doInBackground runs. Many neighbouring parameters are Strings, so
     * swapping two of them compiles without error but saves values into the wrong fields.
     */
    public TaskCompanyAdd(
            AsyncListenerCompanyAdd pListener
            , Context pContext
            , String pName
            , String pTradingname
            , String pPhonework
            , String pMailwork
            , String pPhonemobile
            , String pPhonewhatsapp
            , String pPhonefax
            , String pAddress
            , String pAddress2
            , String pWebsite
            , String pDescription
            , String pTaxno
            , String pTaxoffice
            , String pTagList
            , String pProfilePicPath
            , Boolean pPublish
            , String pDefaultDueDays
            , String pGeoTag
            , int pRegion
            , int pRelationship_type
            , ModelSecurityRights pModelSecurityRightsEditors
            , ModelSecurityRights pModelSecurityRightsReaders
            , ModelSecurityRightsOwner pModelSecurityRightsOwner
            , List<ModelCustomFieldDataEditVo> pCustomFieldDatasToSave
            , String pContactname
            , String pContactlastname){
        setListener(pListener);
        ctx = pContext;
        name = pName;
        tradingname = pTradingname;
        phonework = pPhonework;
        mailwork = pMailwork;
        phonemobile = pPhonemobile;
        phonewhatsapp = pPhonewhatsapp;
        phonefax = pPhonefax;
        address = pAddress;
        website = pWebsite;
        description = pDescription;
        taxno = pTaxno;
        taxoffice = pTaxoffice;
        tagList = pTagList;
        defaultDueDays = pDefaultDueDays;
        profilePicPath = pProfilePicPath;
        geoTag = pGeoTag;
        publish = pPublish;
        modelSecurityRightsEditors = pModelSecurityRightsEditors;
        modelSecurityRightsReaders = pModelSecurityRightsReaders;
        modelSecurityRightsOwner = pModelSecurityRightsOwner;
        customFieldDatasToSave = pCustomFieldDatasToSave;
        contactname=pContactname;
        contactlastname=pContactlastname;
        iRegion=pRegion;
        iRelationship_type=pRelationship_type;
        deliveryaddress=pAddress2;
    }
    public interface AsyncListenerCompanyAdd {
        void onComplete(ModelCreateCompanyResult result);
    }
    public void setListener (AsyncListenerCompanyAdd pListener){
        Log.d("TEAMGRAM", "TaskCompanyAdd - setListener fired");
        listener = pListener;
    }

    @Override
    protected void onPreExecute() {
        // Cast here and captured by the cancel handler; a Context that is not an Activity fails
        // with ClassCastException before the dialog appears.
        final Activity activity = (Activity) ctx;
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.company_saving));
        dialog.setIndeterminate(true);
        // Back press cannot close the dialog, so the negative button is the only way the user can
        // leave it before the result arrives.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // If the task has already finished, the click only dismisses the dialog. Otherwise
                // cancel(true) interrupts the worker thread and AsyncTask calls onCancelled
                // instead of onPostExecute, so the listener is never notified.
                if (getStatus() == Status.FINISHED) {

                } else {
                    cancel(true);
                    Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi),
                            Snackbar.LENGTH_LONG).show();
                }
                dialogInterface.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... voids) {
        Log.d("TEAMGRAM", "TaskCompanyAdd - doInBackground - calling controllers.cContact.Save");
        startTime = System.currentTimeMillis();
        // Runs on the worker thread, and the argument order must match cCompany.Save exactly. For
        // example, deliveryaddress sits between address and website, and the two contact names
        // come last.
        return cCompany.Save(
                ctx
                , name
                , tradingname
                , phonework
                , mailwork
                , phonemobile
                , phonewhatsapp
                , phonefax
                , address
                , deliveryaddress
                , website
                , description
                , taxno
                , taxoffice
                , tagList
                , profilePicPath
                , publish
                , defaultDueDays
                , geoTag
                , iRegion
                , iRelationship_type
                , modelSecurityRightsEditors
                , modelSecurityRightsReaders
                , modelSecurityRightsOwner
                , customFieldDatasToSave
                , contactname
                , contactlastname);
    }

    @Override
    protected void onPostExecute(ModelResult result){

        // Elapsed milliseconds since doInBackground began. A start at 10 000 and an arrival here
        // at 10 750 give 750, which is sent as a timing hit before any outcome is handled.
        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Company")
                .setValue(loadTime)
                .setVariable("CompanyAdd")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskCompanyAdd - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        final Activity activity=(Activity)ctx;

        // Checked because the dialog may no longer be showing; any exception from dismiss is
        // swallowed so the result is still handled.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog=null;
            } catch (Exception e) {
                // nothing
            }
        }

        // A 401 opens LoginActivity, with a separate extra for a locked-out account, and returns
        // without calling the listener.
        if (result.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout)
                intent.putExtra("error401locked", true);
            else
                intent.putExtra("error401", true);
            ctx.startActivity(intent);
            return;
        } else if (result.httpCode == 0) {
            // A code of 0 means no response was received; 404 and 500 both show the server-error
            // message. All three still fall through to the listener below.
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 404) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else {
            // Any other code, such as 200 or 400, counts as success here. It logs a CompanyAdd
            // event whose action is the domain selected in preferences, and no Snackbar is shown.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            Config cfg=new Config(prefs);
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("CompanyAdd").setAction(cfg.SelectedDomain()).setLabel("").build());
        }

        Log.d("TEAMGRAM", "TaskCompanyAdd - calling Listener.onComplete");
        // Reached for every code except 401, so the listener also receives createCompanyResult
        // from error responses and must handle whatever value they carry.
        listener.onComplete(result.createCompanyResult);
    }
}
