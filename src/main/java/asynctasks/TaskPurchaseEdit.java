/*
 * Saves an edited purchase. The constructor stores every form value, and onPreExecute shows a
 * blocking progress dialog with a Cancel button. doInBackground forwards all values to
 * cPurchases.EditPost. onPostExecute then dismisses the dialog, sends timing and event hits, shows
 * a snackbar for the outcome and passes the returned purchaseEdit to the listener. The context
 * must be an Activity, since both UI callbacks cast it. Cancelling through the dialog stops
 * onPostExecute from running, so neither its dialog cleanup nor its listener call happen; the
 * click handler dismisses the dialog itself.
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

import controllers.cPurchases;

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

public class TaskPurchaseEdit extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Called without a null check at the end of onPostExecute, so it must be set for every result
     * except a 401.
     */
    public AsyncListenerPurchaseEdit listener;
    private Context ctx;
    /**
     * Created in onPreExecute and set to null once it has been dismissed in onPostExecute.
     */
    private ProgressDialog dialog;
    private int id;
    private int parentProposalId;
    private int iTemplateId;
    private String subject;
    private String customerId;
    private String orderdateValue;
    private String scheduled_fulfillmentValue;
    private String attnId;
    private String discountCurrencyName;
    private Double discountVal;
    private int discountTypeId;
    private int iStatus;
    private String description;
    private ArrayList<ModelRelationChips> relationChipsOtherRelated;
    private String relatedOppId;
    private String relatedOrderId;
    private List<ModelOrderAddProduct> orderAddProductList;
    private int iVatType;
    private int iStage;
    private Integer iCustomStage;
    private String deliveryAddress;
    private String billingAddress;
    private String customerPhone;
    private String supplierAddress;
    private int approvedById;
    private String tagList;
    private ModelSecurityRights modelSecurityRightsEditors;
    private ModelSecurityRights modelSecurityRightsReaders;
    private Boolean canEditSharingRights;
    private ModelSecurityRightsOwner modelSecurityRightsOwner;
    private List<ModelCustomFieldDataEditVo> customFieldDatasToSave;
    private List<ModelReminder> reminders;

    private long startTime;


    /**
     * Values are stored by reference, so lists such as orderAddProductList and reminders are not
     * copied; whatever they hold when doInBackground runs is what gets sent.
     */
    public TaskPurchaseEdit(AsyncListenerPurchaseEdit listener, Context ctx, int id, int parentProposalId, int iTemplateId, String customerId, String attnId, String subject, String orderdateValue, String scheduled_fulfillmentValue, Double discountVal, int discountTypeId, int iStatus, int iStage, Integer iCustomStage, String discountCurrencyName, String description,  String deliveryAddress, String billingAddress, String customerPhone, String supplierAddress, ArrayList<ModelRelationChips> relationChipsOtherRelated, String relatedOppId, String relatedOrderId, List<ModelOrderAddProduct> orderAddProductList, int iVatType, String tagList, ModelSecurityRights modelSecurityRightsEditors, ModelSecurityRights modelSecurityRightsReaders, Boolean canEditSharingRights, ModelSecurityRightsOwner modelSecurityRightsOwner, List<ModelCustomFieldDataEditVo> customFieldDatasToSave, int approvedById, List<ModelReminder> reminders) {
        setListener(listener);
        this.ctx = ctx;
        this.id = id;
        this.parentProposalId = parentProposalId;
        this.customerId = customerId;
        this.attnId = attnId;
        this.subject = subject;
        this.orderdateValue = orderdateValue;
        this.scheduled_fulfillmentValue = scheduled_fulfillmentValue;
        this.discountVal = discountVal;
        this.discountTypeId = discountTypeId;
        this.iStatus = iStatus;
        this.iStage = iStage;
        this.iCustomStage = iCustomStage;
        this.discountCurrencyName = discountCurrencyName;
        this.description = description;
        this.relationChipsOtherRelated = relationChipsOtherRelated;
        this.relatedOppId = relatedOppId;
        this.relatedOrderId = relatedOrderId;
        this.orderAddProductList = orderAddProductList;
        this.deliveryAddress = deliveryAddress;
        this.billingAddress = billingAddress;
        this.supplierAddress = supplierAddress;
        this.customerPhone = customerPhone;
        this.tagList = tagList;
        this.modelSecurityRightsEditors = modelSecurityRightsEditors;
        this.modelSecurityRightsReaders = modelSecurityRightsReaders;
        this.canEditSharingRights = canEditSharingRights;
        this.modelSecurityRightsOwner = modelSecurityRightsOwner;
        this.customFieldDatasToSave = customFieldDatasToSave;
        this.iVatType = iVatType;
        this.iTemplateId = iTemplateId;
        this.approvedById = approvedById;
        this.reminders = reminders;
    }

    public void setListener(AsyncListenerPurchaseEdit listener) {
        Log.d("TEAMGRAM", "TaskPurchaseEdit - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // convert the context to activity
        final Activity activity = (Activity) ctx;
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.order_saving));
        dialog.setIndeterminate(true);
        // Not cancelable, so a back press or an outside touch cannot dismiss it; the Cancel button
        // is the only way to close it before the result arrives.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the task has already finished, the button only closes the dialog and no
                // cancellation message is shown.
                if(getStatus() != Status.FINISHED) {
                    // cancel(true) interrupts the worker thread, and AsyncTask then calls
                    // onCancelled instead of onPostExecute, so the listener receives nothing.
                    cancel(true);
                    Snackbar.make(
                            ((Activity) ctx).findViewById(android.R.id.content),
                            activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG)
                            .show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskPurchaseEdit - doInBackground - calling controllers.cPurchases.EditPost");

        // Start of the span that onPostExecute turns into the PurchaseEdit timing hit; for
        // example, 2000 then 2600 gives 600 ms.
        startTime = System.currentTimeMillis();
        return cPurchases.EditPost(ctx, id, parentProposalId, iTemplateId, customerId, attnId, subject, orderdateValue, scheduled_fulfillmentValue, discountVal, discountTypeId, iStatus, iStage, iCustomStage, discountCurrencyName, description, deliveryAddress, billingAddress, customerPhone, supplierAddress, relationChipsOtherRelated, relatedOppId, relatedOrderId, orderAddProductList, iVatType, tagList, modelSecurityRightsEditors, modelSecurityRightsReaders, canEditSharingRights, modelSecurityRightsOwner, customFieldDatasToSave, approvedById, reminders);

    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // calculate how long it took to get the response in milliseconds
        long loadTime = System.currentTimeMillis() - startTime;
        // send the load time to google analytics
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Purchase")
                .setValue(loadTime)
                .setVariable("PurchaseEdit")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskPurchaseEdit - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // convert the context to activity
        final Activity ctx_act = (Activity) ctx;

        // Dismiss the progressbar
        if (dialog != null && dialog.isShowing()) {
            // Any exception from dismiss is swallowed so that the status handling and listener
            // call below still run.
            try {
                dialog.dismiss();
                // Cleared so that a later check finds no dialog.
                dialog = null;
            } catch (Exception e) {}
        }

        // 401 opens LoginActivity, flagging a locked-out account separately, and returns early;
        // this is the only path that skips the listener.
        if(result.httpCode == 401) {
            Intent login_intent = new Intent(ctx_act, LoginActivity.class);
            if(result.isLockedout) { login_intent.putExtra("error401locked",true); }
            else { login_intent.putExtra("error401",true); }
            ctx_act.startActivity(login_intent);
            return;
        } else if (result.httpCode == 0) {
            Snackbar.make(
                    ((Activity) ctx).findViewById(android.R.id.content),
                    ctx_act.getString(R.string.noresponse), Snackbar.LENGTH_LONG)
                    .show();
        } else if (result.httpCode == 404) {
            // 404 and 500 share the same server-error message.
            Snackbar.make(
                    ((Activity) ctx).findViewById(android.R.id.content),
                    ctx_act.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG)
                    .show();
        } else if (result.httpCode == 500) {
            Snackbar.make(
                    ((Activity) ctx).findViewById(android.R.id.content),
                    ctx_act.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG)
                    .show();
        } else {
            // Reached for any other code, including success. The event is sent before the body is
            // checked, so it counts completed requests rather than successful saves.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            Config config = new Config(prefs);

            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("PurchaseEdit")
                    .setAction(config.SelectedDomain())
                    .setLabel("")
                    .build());

            // The saved message needs both a non-null purchaseEdit and a true Result; otherwise no
            // snackbar is shown on this path.
            if (result.purchaseEdit != null && result.purchaseEdit.Result) {
                Snackbar.make(
                        ((Activity) ctx).findViewById(android.R.id.content),
                        ctx_act.getString(R.string.order_saved), Snackbar.LENGTH_LONG)
                        .show();
            }
        }

        Log.d("TEAMGRAM", "TaskPurchaseEdit - calling Listener.onComplete");
        // On 0, 404 and 500 the listener still gets whatever purchaseEdit the result holds, so it
        // must handle a failed or absent save.
        listener.onComplete(result.purchaseEdit);
    }

    public interface AsyncListenerPurchaseEdit {
        void onComplete(ModelPostNoteResult purchaseEdit);
    }

}
