/*
 * Saves edits to a proposal on a background thread and reports the outcome on the UI thread. The
 * constructor captures every form value. onPreExecute shows a blocking progress dialog, and
 * doInBackground hands all captured values to cProposals.EditPost. onPostExecute then dismisses
 * the dialog, records timing and events with the analytics tracker, turns the HTTP status into a
 * login redirect or a snackbar, and passes result.proposalEdit to the listener. The context must
 * be an Activity, because both UI-thread callbacks cast it.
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

import controllers.cProposals;

import helpers.Config;

import java.util.ArrayList;
import java.util.List;

import models.ModelCustomFieldDataEditVo;
import models.ModelOrderAddProduct;
import models.ModelPostNoteResult;
import models.ModelRelationChips;
import models.ModelReminder;
import models.ModelResult;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;

public class TaskProposalEdit extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Called on the UI thread after every completed request except a 401, so callers are told
     * about failed saves too and must inspect the payload themselves.
     */
    public interface AsyncListenerProposalEdit {
        void onComplete(ModelPostNoteResult result);
    }
    /**
     * Public and also set through the constructor; whatever listener is here when onPostExecute
     * runs is the one that receives onComplete.
     */
    public AsyncListenerProposalEdit listener;

    private ProgressDialog dialog;
    /**
     * Written at the start of doInBackground and read in onPostExecute, so the reported time
     * covers the server call and the handoff back to the UI thread, not the dialog setup.
     */
    private long startTime;
    private Context ctx;

    /**
     * Every field from here down is read only by doInBackground, which forwards each one unchanged
     * to cProposals.EditPost; the constructor's templateId parameter is stored as iTemplateId.
     */
    private int id;
    private int parentProposalId;
    private int iTemplateId;
    private String customerId;
    private String attnId;
    private String description;
    private List<ModelCustomFieldDataEditVo> customFieldDatasToSave;
    private String proposal_validuntilValue;
    private String customerAddress;
    private String customerPhone;
    private String customerEmail;
    private ArrayList<ModelRelationChips> relationChipsOtherRelated;
    private String relatedOppId;
    private String tagList;
    private List<ModelOrderAddProduct> salesAddProductList;
    private Double discountVal;
    private int discountTypeId;
    private String discountCurrencyName;
    private int iVatType;
    private Boolean bNoTotal;
    private ModelSecurityRights modelSecurityRightsEditors;
    private ModelSecurityRights modelSecurityRightsReaders;
    private Boolean canEditSharingRights;
    private ModelSecurityRightsOwner modelSecurityRightsOwner;
    private int approvedById;
    private List<ModelReminder> reminders;
    private int oppSync;

    public void setListener(AsyncListenerProposalEdit listener) {
        Log.d("TEAMGRAM","TaskProposalEdit - setListener fired");
        this.listener = listener;
    }

    /**
     * Only stores references to its arguments, with no validation, so lists passed in stay shared
     * with the caller until the request is built.
     */
    public TaskProposalEdit(AsyncListenerProposalEdit asyncListener, Context context,
                              int id, int parentProposalId, int templateId, String customerId, String attnId, String description
                            , List<ModelCustomFieldDataEditVo> customFieldDatasToSave, String proposal_validuntilValue
                            , String customerAddress, String customerPhone, String customerEmail, ArrayList<ModelRelationChips> relationChipsOtherRelated
                            , String relatedOppId, String tagList
                            , List<ModelOrderAddProduct> salesAddProductList
                            , Double discountVal, int discountTypeId, String discountCurrencyName, int iVatType
                            , Boolean bNoTotal
                            , ModelSecurityRights modelSecurityRightsEditors, ModelSecurityRights modelSecurityRightsReaders, Boolean canEditSharingRights, ModelSecurityRightsOwner modelSecurityRightsOwner
                            , int approvedById, List<ModelReminder> reminders, int oppSync) {
        this.setListener(asyncListener);
        this.ctx = context;
        this.id = id;
        this.parentProposalId = parentProposalId;
        this.iTemplateId = templateId;
        this.customerId = customerId;
        this.attnId = attnId;
        this.description = description;
        this.customFieldDatasToSave = customFieldDatasToSave;
        this.proposal_validuntilValue = proposal_validuntilValue;
        this.customerAddress = customerAddress;
        this.customerPhone = customerPhone;
        this.customerEmail = customerEmail;
        this.relationChipsOtherRelated = relationChipsOtherRelated;
        this.relatedOppId = relatedOppId;
        this.tagList = tagList;

        this.salesAddProductList = salesAddProductList;
        this.discountVal = discountVal;
        this.discountTypeId = discountTypeId;
        this.discountCurrencyName = discountCurrencyName;
        this.iVatType = iVatType;

        this.bNoTotal = bNoTotal;

        this.modelSecurityRightsEditors = modelSecurityRightsEditors;
        this.modelSecurityRightsReaders = modelSecurityRightsReaders;
        this.canEditSharingRights = canEditSharingRights;
        this.modelSecurityRightsOwner = modelSecurityRightsOwner;
        this.approvedById = approvedById;

        this.reminders = reminders;

        this.oppSync = oppSync;
    }

    @Override
    protected void onPreExecute() {
        // Cast up front and captured as final so the Cancel handler can reach the activity; a
        // non-Activity context fails here with ClassCastException before any dialog appears.
        final Activity activity = (Activity)ctx;

        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.proposal_saving));
        dialog.setIndeterminate(true);
        // Back presses and outside taps cannot close the dialog, so the Cancel button is the
        // user's only way out while saving.
        dialog.setCancelable(false);

        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel acts only while the task is unfinished; after cancel(true), AsyncTask
                // calls onCancelled instead of onPostExecute, so the listener never hears about a
                // cancelled save.
                if (getStatus() != Status.FINISHED) {
                    cancel(true);
                    Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        ModelResult result;
        Log.d("TEAMGRAM","TaskProposalEdit - doInBackground - calling controllers.cProposals.EditPost");
        startTime = System.currentTimeMillis();
        // The argument order differs from the constructor: bNoTotal comes before the discount
        // values here, so this call must be kept in step with EditPost's parameter list whenever
        // either changes.
        result = cProposals.EditPost(ctx, this.id, this.parentProposalId, this.iTemplateId, this.customerId, this.attnId, this.description
                , this.customFieldDatasToSave, this.proposal_validuntilValue, this.customerAddress, this.customerPhone, this.customerEmail, this.relationChipsOtherRelated, this.relatedOppId, this.tagList
                , this.salesAddProductList, this.bNoTotal, this.discountVal, this.discountTypeId, this.discountCurrencyName, this.iVatType
                , this.modelSecurityRightsEditors, this.modelSecurityRightsReaders, this.canEditSharingRights, this.modelSecurityRightsOwner, this.approvedById
                , this.reminders, this.oppSync);
        return result;
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long endTime = System.currentTimeMillis();
        long timeElapsed = endTime - startTime;
        // The timing hit is sent under category "Proposal" and variable "ProposalEdit" for every
        // response, including errors and a 401.
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Proposal").setValue(timeElapsed).setVariable("ProposalEdit").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskProposalEdit - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + timeElapsed);
        
        Activity activity = ((Activity) ctx);

        // Exceptions from dismiss are swallowed so that a dialog whose window is already gone
        // cannot stop the result handling below.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception exc) {
            }
        }

        // A 401 opens LoginActivity with either the locked-out flag or the plain unauthorized
        // flag, then returns early, so the listener is skipped.
        if (result.httpCode == 401) {
            Intent i = new Intent(activity, LoginActivity.class);
            if (result.isLockedout){
                i.putExtra("error401locked", true);
            }
            else{
                i.putExtra("error401", true);
            }
            activity.startActivity(i);
            return;
        }
        // Status 0 means no response arrived. 404 and 500 both show the same server-error message,
        // and the listener still runs after each of them.
        if (result.httpCode == 0) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_SHORT).show();
        }
        else if (result.httpCode == 404) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_SHORT).show();
        }
        else if(result.httpCode == 500){
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_SHORT).show();
        }
        else {
            // Any other status is treated as a server reply. The event, tagged with the selected
            // domain, is sent before the Result flag is checked, so it is logged whether or not
            // the save succeeded.
            SharedPreferences _sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            Config cfg = new Config(_sp);
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("ProposalEdit").setAction(cfg.SelectedDomain()).setLabel("").build());

            // The saved message appears only when the server marks the edit as successful; a false
            // Result shows nothing here and is left to the listener.
            if(result.proposalEdit.Result){
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.proposal_saved), Snackbar.LENGTH_SHORT).show();
            }
        }

        Log.d("TEAMGRAM","TaskProposalEdit - calling Listener.onComplete");
        // Reached for status 0, 404, 500 and every other non-401 status, so proposalEdit holds
        // whatever the controller put there for that outcome.
        listener.onComplete(result.proposalEdit);
    }
}
