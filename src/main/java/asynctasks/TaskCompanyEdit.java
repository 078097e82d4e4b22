/*
 * Sends edits to an existing company to the server in the background while a blocking progress
 * dialog runs, then signals completion with no payload. Most editable values are stored with an
 * int id beside them. doInBackground passes the record id, these pairs and the remaining settings
 * to cCompany.Update in one fixed order. onPostExecute records timing, closes the dialog, and
 * either redirects to login on 401 or shows a Snackbar for the outcome before calling the
 * listener. The Context must be an Activity, because both UI callbacks cast it.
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

import models.ModelCustomFieldDataEditVo;
import models.ModelResult;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;

public class TaskCompanyEdit extends AsyncTask<Void, Void, ModelResult> {
    public AsyncListenerCompanyEdit listener;
    private Context ctx;
    private ProgressDialog dialog;
    private long startTime;

    /**
     * Id of the company being updated; it is the first argument to Update after the context.
     */
    private int Id;
    private String name;
    private String tradingname;
    /**
     * Each of these int id fields travels next to its value, as phoneworkId does with phonework,
     * and the two are passed to Update side by side.
     */
    private int phoneworkId;
    private String phonework;
    private int mailworkId;
    private String mailwork;
    private int phonemobileId;
    private String phonemobile;
    private int phonewhatsappId;
    private String phonewhatsapp;
    private int phonefaxId;
    private String phonefax;
    private int addressId;
    private String address;
    private int websiteId;
    private String website;
    private String description;
    private String taxno;
    private String taxoffice;
    private Boolean isAvailable;
    private String defaultDueDays;
    private String geoTag;
    private String  tagList;
    private String profilePicPath;
    private Boolean clearProfilePhoto;
    private ModelSecurityRights modelSecurityRightsEditors;
    private ModelSecurityRights modelSecurityRightsReaders;
    private Boolean canEditSharingRights;
    private ModelSecurityRightsOwner modelSecurityRightsOwner;
    private List<ModelCustomFieldDataEditVo> customFieldDatasToSave;
    private int iRegion;
    private int iRelationship_type;
    /**
     * Filled from the constructor's pAddress2 and pAddress2Id. Update receives deliveryaddressId
     * and then deliveryaddress right after address.
     */
    private String deliveryaddress;
    private int deliveryaddressId;

    /**
     * Stores its arguments only. Parameters come in id/value pairs with the id first. Swapping two
     * neighbours of the same type, such as pPhoneworkId and pMailworkId, compiles without error
     * but updates the wrong field, so callers must keep this order.
     */
    public TaskCompanyEdit(
            AsyncListenerCompanyEdit pListener
            , Context pContext
            , int pId
            , String pName
            , String pTradingname
            , int pPhoneworkId
            , String pPhonework
            , int pMailworkId
            , String pMailwork
            , int pPhonemobileId
            , String pPhonemobile
            , int pPhonewhatsappId
            , String pPhonewhatsapp
            , int pPhonefaxId
            , String pPhonefax
            , int pAddressId
            , String pAddress
            , int pAddress2Id
            , String pAddress2
            , int pWebsiteId
            , String pWebsite
            , String pDescription
            , String pTaxno
            , String pTaxoffice
            , Boolean pIsAvailable
            , String pDefaultDueDays
            , String pGeoTag
            , int pRegion
            , int pRelationship_type
            , String pTagList
            , String pProfilePicPath
            , Boolean pClearProfilePhoto
            , ModelSecurityRights pModelSecurityRightsEditors
            , ModelSecurityRights pModelSecurityRightsReaders
            , Boolean pCanEditSharingRights
            , ModelSecurityRightsOwner pModelSecurityRightsOwner
            , List<ModelCustomFieldDataEditVo> pCustomFieldDatasToSave){
        setListener(pListener);
        ctx = pContext;
        Id = pId;
        name = pName;
        tradingname = pTradingname;
        phoneworkId = pPhoneworkId;
        phonework = pPhonework;
        mailworkId = pMailworkId;
        mailwork = pMailwork;
        phonemobileId = pPhonemobileId;
        phonemobile = pPhonemobile;
        phonewhatsappId = pPhonewhatsappId;
        phonewhatsapp = pPhonewhatsapp;
        phonefaxId = pPhonefaxId;
        phonefax = pPhonefax;
        addressId = pAddressId;
        address = pAddress;
        websiteId = pWebsiteId;
        website = pWebsite;
        description = pDescription;
        taxno = pTaxno;
        taxoffice = pTaxoffice;
        isAvailable = pIsAvailable;
        defaultDueDays = pDefaultDueDays;
        geoTag = pGeoTag;
        tagList = pTagList;
        profilePicPath = pProfilePicPath;
        clearProfilePhoto = pClearProfilePhoto;
        modelSecurityRightsEditors = pModelSecurityRightsEditors;
        modelSecurityRightsReaders = pModelSecurityRightsReaders;
        canEditSharingRights = pCanEditSharingRights;
        modelSecurityRightsOwner = pModelSecurityRightsOwner;
        customFieldDatasToSave = pCustomFieldDatasToSave;
        iRegion=pRegion;
        iRelationship_type=pRelationship_type;
        deliveryaddress=pAddress2;
        deliveryaddressId=pAddress2Id;
    }
    /**
     * onComplete carries no success flag, so the listener cannot tell a saved edit apart from a 0,
     * 404 or 500 response.
     */
    public interface AsyncListenerCompanyEdit {
        void onComplete();
    }
    public void setListener (AsyncListenerCompanyEdit pListener){
        Log.d("TEAMGRAM", "TaskCompanyEdit - setListener fired");
        listener = pListener;
    }
    @Override
    protected void onPreExecute() {
        // Cast here and captured by the cancel handler; a Context that is not an Activity fails
        // with ClassCastException before the dialog is shown.
        final Activity activity = (Activity) ctx;
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.company_saving));
        dialog.setIndeterminate(true);
        // Back press cannot close the dialog, leaving the negative button as the only way out
        // before the result arrives.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // After completion the click just dismisses the dialog. Otherwise cancel(true)
                // interrupts the worker, and AsyncTask then runs onCancelled rather than
                // onPostExecute, so neither a Snackbar nor the listener fires.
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
        Log.d("TEAMGRAM", "TaskCompanyEdit - doInBackground - calling controllers.cContact.Update");
        startTime = System.currentTimeMillis();
        // Argument order mirrors cCompany.Update. iRegion and iRelationship_type sit between
        // geoTag and tagList, and clearProfilePhoto comes right after profilePicPath, so adding a
        // field means editing the constructor, the fields and this call together.
        return cCompany.Update(
                ctx
                , Id
                , name
                , tradingname
                , phoneworkId
                , phonework
                , mailworkId
                , mailwork
                , phonemobileId
                , phonemobile
                , phonewhatsappId
                , phonewhatsapp
                , phonefaxId
                , phonefax
                , addressId
                , address
                , deliveryaddressId
                , deliveryaddress
                , websiteId
                , website
                , description
                , taxno
                , taxoffice
                , isAvailable
                , defaultDueDays
                , geoTag
                , iRegion
                , iRelationship_type
                , tagList
                , profilePicPath
                , clearProfilePhoto
                , modelSecurityRightsEditors
                , modelSecurityRightsReaders
                , canEditSharingRights
                , modelSecurityRightsOwner
                , customFieldDatasToSave);
    }

    @Override
    protected void onPostExecute(ModelResult response){

        // If doInBackground began at 2 000 ms and this runs at 3 200 ms, 1 200 is sent as the
        // CompanyEdit timing value.
        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Company")
                .setValue(loadTime)
                .setVariable("CompanyEdit")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskCompanyEdit - onPostExecute - result.httpCode:" + response.httpCode + " - loadTime:" + loadTime);

        final Activity activity=(Activity)ctx;

        // Guarded because the dialog may no longer be showing; an exception from dismiss is
        // ignored so the outcome is still reported.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog=null;
            } catch (Exception e) {
                // nothing
            }
        }

        // A 401 opens LoginActivity with a locked-out or plain 401 extra and returns before the
        // listener is called.
        if (response.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);
            if (response.isLockedout)
                intent.putExtra("error401locked", true);
            else
                intent.putExtra("error401", true);
            ctx.startActivity(intent);
            return;
        } else if (response.httpCode == 0) {
            // A code of 0 means no response; 404 and 500 below both show the server-error message.
            // The listener is still called afterwards.
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (response.httpCode == 404) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (response.httpCode == 500) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else {
            // Any code other than 0, 401, 404 and 500, for instance 200 or 409, is treated as
            // saved. An analytics event tagged with the selected domain is sent, and the saved
            // message is shown.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            Config cfg=new Config(prefs);
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("CompanyEdit").setAction(cfg.SelectedDomain()).setLabel("").build());
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.company_saved), Snackbar.LENGTH_LONG).show();
        }

        Log.d("TEAMGRAM", "TaskCompanyEdit - calling Listener.onComplete");
        // Runs on every path except the 401 redirect and a cancelled task.
        listener.onComplete();
    }
}
