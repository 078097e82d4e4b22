/*
 * Saves a new status, stage and completion date for one order on a background thread behind a
 * blocking progress dialog. onPreExecute shows the dialog and needs ctx to be an Activity.
 * doInBackground times and forwards the fields to cOrders.UpdateStatus. onPostExecute closes the
 * dialog, reports errors or the saved state through a Snackbar or a login redirect, and hands
 * orderUpdateStatus to the listener.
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

import controllers.cOrders;

import helpers.Config;

import models.ModelResult;
import models.ModelUpdateStatus;

/**
 * The ModelResult carries httpCode, isLockedout and orderUpdateStatus.
 */
public class TaskOrderUpdateStatus extends AsyncTask<Void, Void, ModelResult> {
	/**
	 * Written on the worker thread before the request, read back in onPostExecute to compute the
	 * elapsed time.
	 */
	private long startTime;

	private ProgressDialog dialog;
	public AsyncListenerOrderUpdateStatus listener;

	public interface AsyncListenerOrderUpdateStatus {
		void onComplete(ModelUpdateStatus models);
	}

    private Context ctx;
    private int id;
    private int iStatus;
    private int iStage;
    private String ordercompletedateValue;

    /**
     * The first argument is the listener; the completion date is passed on to cOrders.UpdateStatus
     * as the given string.
     */
    public TaskOrderUpdateStatus(AsyncListenerOrderUpdateStatus context, Context ctx, int id, int iStatus, int iStage, String ordercompletedateValue) {
		setListener(context);
        this.ctx = ctx;
        this.id = id;
        this.iStatus = iStatus;
        this.iStage = iStage;
        this.ordercompletedateValue = ordercompletedateValue;
	}

	public void setListener(AsyncListenerOrderUpdateStatus listener) {
        Log.d("TEAMGRAM", "TaskOrderUpdateStatus - setListener fired");
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		// Cast fails with ClassCastException unless ctx is an Activity.
		final Activity activity = (Activity) ctx;

		dialog = new ProgressDialog(ctx);
		dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
		dialog.setMessage(ctx.getString(R.string.order_saving));
		dialog.setIndeterminate(true);
		// Only the Cancel button below can close the dialog while the save runs.
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (TaskOrderUpdateStatus.this.getStatus() != Status.FINISHED) {
					// After cancel(true), AsyncTask skips onPostExecute, so neither the result
					// Snackbar nor the listener fires.
					TaskOrderUpdateStatus.this.cancel(true);
					Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskOrderUpdateStatus - doInBackground - calling controllers.cOrders.UpdateStatus");
		startTime = System.currentTimeMillis();
        return cOrders.UpdateStatus(this.ctx, this.id, this.iStatus, this.iStage, this.ordercompletedateValue);
	}

	@Override
	protected void onPostExecute(final ModelResult result) {
		//Google Analytics - Send Timing
		final long loadTime = System.currentTimeMillis() - startTime;
		// Example: a request taking 1200 ms is sent as value 1200 under variable
		// "OrderUpdateStatus".
		MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
				.setCategory("Order")
				.setValue(loadTime)
				.setVariable("OrderUpdateStatus").setLabel(null)
				.build());

		Log.d("TEAMGRAM", "TaskOrderUpdateStatus - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

		Activity activity = (Activity) ctx;

		//Dismiss dialog
		if(dialog!=null && dialog.isShowing()){
			// Dismissing after the owning window is gone can throw; the exception is ignored so
			// the result still gets shown.
			try{
				dialog.dismiss();
				dialog = null;
			}
			catch(Exception exception){}
		}
		// A 401 sends the user to LoginActivity, flagging a locked account separately, and returns
		// without calling the listener.
		if (result.httpCode == 401) {
			Intent i = new Intent(activity, LoginActivity.class);
			if (result.isLockedout) {
				i.putExtra("error401locked", true);
			} else {
				i.putExtra("error401", true);}
			activity.startActivity(i);
			return;
		} else if(result.httpCode == 0){
			Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
		} else if (result.httpCode == 404) {
			Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
		} else if (result.httpCode == 500) {
			Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
		} else {
			SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
			Config config = new Config(mySharedPreferences);
			//GoogleAnalytics - Send Event
			Tracker t = MyApplication.getGaTracker();
			t.send(new HitBuilders.EventBuilder()
							.setCategory("OrderUpdateStatus")
							.setAction(config.SelectedDomain())
							.setLabel("")
							.build()
			);

			// A missing orderUpdateStatus counts as not saved, same as Result being false.
			if (result.orderUpdateStatus != null && result.orderUpdateStatus.Result) {
				//Show message
				Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.order_saved), Snackbar.LENGTH_LONG).show();
			} else {
				Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.order_notsaved), Snackbar.LENGTH_LONG).show();
			}
		}

		Log.d("TEAMGRAM", "TaskOrderUpdateStatus - calling Listener.onComplete");
		// Runs after every branch except 401, so the listener may receive the update result after
		// an error code.
		if (listener != null) {
			listener.onComplete(result.orderUpdateStatus);
		}
	}
}
