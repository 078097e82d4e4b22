/*
 * Saves edits to an order in the background. The constructor captures every field of the edited
 * order, and onPreExecute shows a blocking progress dialog with a cancel button. doInBackground
 * hands all captured values to cOrders.EditPost, and onPostExecute closes the dialog, reports
 * timing and the outcome, then passes result.orderEdit to the listener. The context given to the
 * constructor is cast to Activity in both UI callbacks, so it must be an Activity. startTime is
 * written on the background thread and read in onPostExecute, which AsyncTask runs after
 * doInBackground returns.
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

import controllers.cOrders;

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

/**
 * An AsyncTask instance can be executed only once, so each save needs a new TaskOrderEdit built
 * with the current field values.
 */
public class TaskOrderEdit extends AsyncTask<Void, Void, ModelResult> {
	
	/**
	 * Set through setListener; onPostExecute calls it without a null check, so it must be non-null
	 * by the time a non-401 result arrives.
	 */
	public AsyncListenerOrderEdit listener;
	private Context ctx;
	private ProgressDialog dialog;
	/**
	 * Set at the start of doInBackground, so the measured time covers only the EditPost call and
	 * excludes the dialog setup in onPreExecute.
	 */
	private long startTime;
	
	private int id;
	private int parentProposalId;
	private String customerId;
	private String attnId;
	private String subject;
	private String orderdateValue;
	private String scheduled_fulfillmentValue;
	private Double discountVal;
	private int discountTypeId;
	private int iStatus;
	private int iStage;
	private Integer iCustomStage;
	private String discountCurrencyName;
	private String description;
	private ArrayList<ModelRelationChips> relationChipsOtherRelated;
	private String relatedOppId;
	private List<ModelOrderAddProduct> orderAddProductList;
	private String deliveryAddress;
	private String billingAddress;
	private String customerPhone;
	private String tagList;
	private ModelSecurityRights modelSecurityRightsEditors;
	private ModelSecurityRights modelSecurityRightsReaders;
	private Boolean canEditSharingRights;
	private ModelSecurityRightsOwner modelSecurityRightsOwner;
	private List<ModelCustomFieldDataEditVo> customFieldDatasToSave;
	private int iVatType;
	private int iTemplateId;
	private int approvedById;
	private double deposit;
	private List<ModelReminder> reminders;

    public void setListener(AsyncListenerOrderEdit listener)
	{
		Log.d("TEAMGRAM", "TaskOrderEdit - setListener fired");
		this.listener = listener;
	}
	
	/**
	 * Only stores references, so the lists and security-rights objects passed in are shared with
	 * the caller until doInBackground hands them to cOrders.EditPost.
	 */
	public TaskOrderEdit(AsyncListenerOrderEdit listener, Context ctx, int id, int parentProposalId, int iTemplateId,
                         String customerId, String attnId, String subject, String orderdateValue, String scheduled_fulfillmentValue,
                         Double discountVal, int discountTypeId,
                         int iStatus, int iStage, Integer iCustomStage,
						 String discountCurrencyName, String description,
						 String deliveryAddress, String billingAddress, String customerPhone,
						 ArrayList<ModelRelationChips> relationChipsOtherRelated,
                         String relatedOppId,  List<ModelOrderAddProduct> orderAddProductList, int iVatType, double deposit,
                         String tagList, ModelSecurityRights modelSecurityRightsEditors, ModelSecurityRights modelSecurityRightsReaders,
						 Boolean canEditSharingRights, ModelSecurityRightsOwner modelSecurityRightsOwner,
                         List<ModelCustomFieldDataEditVo> customFieldDatasToSave, int approvedById,
                         List<ModelReminder> reminders)
	{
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
		this.orderAddProductList = orderAddProductList;
		this.deliveryAddress = deliveryAddress;
		this.billingAddress = billingAddress;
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
		this.deposit = deposit;
		this.reminders = reminders;
	}
	
	@Override
	protected void onPreExecute()
	{
		// INDETERMINATE PROGRESS DIALOG OLUŞTURULUYOR VE GÖSTERİLİYOR
		final Activity activity = (Activity) ctx;
		dialog = new ProgressDialog(ctx);
		dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
		dialog.setMessage(ctx.getString(R.string.order_saving));
		dialog.setIndeterminate(true);
		// Not cancelable, so the back key and outside taps leave the dialog open and the negative
		// button is the only way for the user to stop the save.
		dialog.setCancelable(false);
		dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	    		// cancel(true) interrupts the background thread and makes AsyncTask call
	    		// onCancelled instead of onPostExecute, so after a cancel the listener is not told
	    		// and no result Snackbar appears; the status check skips the cancel message once
	    		// the task has finished.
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
	protected ModelResult doInBackground(Void... args)
	{
		Log.d("TEAMGRAM", "TaskOrderEdit - doInBackground - calling controllers.cOrders.EditPost");

		startTime = System.currentTimeMillis();

		return cOrders.EditPost(ctx, id, parentProposalId, iTemplateId,
                customerId, attnId,subject, orderdateValue, scheduled_fulfillmentValue, discountVal, discountTypeId, iStatus, iStage,
				iCustomStage, discountCurrencyName, description,
				deliveryAddress, billingAddress, customerPhone,
				relationChipsOtherRelated, relatedOppId, orderAddProductList,iVatType, deposit, tagList,
				modelSecurityRightsEditors, modelSecurityRightsReaders, canEditSharingRights,
                modelSecurityRightsOwner, customFieldDatasToSave, approvedById, reminders);
	}
	
	@Override
	protected void onPostExecute(ModelResult result)
	{
		// Example: startTime 10000 and a current time of 10450 give loadTime 450, sent as the
		// timing value in milliseconds under category Order.
		long loadTime = System.currentTimeMillis() - startTime;

		MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
			.setCategory("Order")
			.setValue(loadTime)
			.setVariable("OrderEdit")
			.setLabel(null)
			.build());

		Log.d("TEAMGRAM", "TaskOrderEdit - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);
		final Activity activity = (Activity) ctx;

		// dialog kapanıyor
		if (dialog != null) {
			if (dialog.isShowing()) {
				// Dismissing after the owning window has gone can throw, so the exception is
				// swallowed to let result handling continue; dialog is nulled only after a
				// successful dismiss.
				try { 
					dialog.dismiss();
					dialog = null;
				} catch (Exception e) {	}
			}
		}

		// A 401 opens LoginActivity with one of two boolean extras, which separate a locked-out
		// account from a plain auth failure, and returns before the listener is called.
		if (result.httpCode == 401)
		{
			Intent oIntent = new Intent(activity, LoginActivity.class);
			if (result.isLockedout)
			{
				oIntent.putExtra("error401locked", true);
			}
			else
			{
				oIntent.putExtra("error401", true);
			}
			activity.startActivity(oIntent);
			return;
		}
		
		// Status 0 means no response was received; 404 and 500 share the server-error message, and
		// every other code, non-2xx ones included, falls to the final branch.
		if (result.httpCode == 0) {
			Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
		} else if (result.httpCode == 404) {
			Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();

		} else if (result.httpCode == 500) {
			Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
		} else {

			// Config reads the default shared preferences, and its selected domain becomes the
			// action of the OrderEdit analytics event.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
			Config oConfig = new Config(sp);

			MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
				.setCategory("OrderEdit")
				.setAction(oConfig.SelectedDomain())
				.setLabel("")
				.build());
				
			// edit yapılmış ise
			if (result.orderEdit != null && result.orderEdit.Result) {
				// The saved message appears only when a body was parsed and its Result flag is
				// true; a reply with Result false shows nothing here and leaves handling to the
				// listener.
				Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.order_saved), Snackbar.LENGTH_LONG).show();
			}

		}
		// Every outcome except 401 reaches the listener, including 0, 404 and 500, with
		// result.orderEdit null when no body was parsed.
		Log.d("TEAMGRAM", "TaskOrderEdit - calling Listener.onComplete");
		listener.onComplete(result.orderEdit);				
	}
	
	/**
	 * Receives the parsed save outcome, or null when none was parsed.
	 */
	public interface AsyncListenerOrderEdit
	{
		void onComplete(ModelPostNoteResult orderEdit);
	}
	
}
