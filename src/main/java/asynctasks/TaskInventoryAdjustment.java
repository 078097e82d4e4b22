/*
 * Submits a stock adjustment for one product behind a blocking progress dialog and passes the
 * server's result to a listener. onPreExecute shows the dialog, whose Cancel button can cancel the
 * task. doInBackground sends the product id, date, quantity, reason code and description through
 * cProduct.InventoryAdjustment. onPostExecute dismisses the dialog, records timing, opens
 * LoginActivity and returns on 401, and shows a Snackbar on 0, 404 or 500. On success it sends an
 * analytics event tagged with the selected domain. After any code but 401, the listener receives
 * result.inventoryAdjustmentResult, on error codes too.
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

import controllers.cProduct;

import helpers.Config;

import models.ModelInventoryAdjustmentResult;
import models.ModelResult;

public class TaskInventoryAdjustment extends AsyncTask<Void, Void, ModelResult> {

	public AsyncListenerInventoryAdjustment listener;
	private long startTime;
	private Context ctx;
	private int productID;
	private String date;
	private Double quantity;
	private int reason;
	private String description;
	private ProgressDialog dialog;

	public interface AsyncListenerInventoryAdjustment {
		void onComplete(ModelInventoryAdjustmentResult adjustmentResult);
	}

	public TaskInventoryAdjustment(AsyncListenerInventoryAdjustment listener, Context ctx, int productID, String date, Double quantity, int reason, String description) {
		this.setListener(listener);
		this.ctx = ctx;
		this.productID = productID;
		this.date = date;
		this.quantity = quantity;
		this.reason = reason;
		this.description = description;
	}

	public void setListener(AsyncListenerInventoryAdjustment listener) {
		Log.d("TEAMGRAM", "TaskInventoryAdjustment - setListener fired");
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		final Activity activity = (Activity) ctx;

		this.dialog = new ProgressDialog(ctx);
		this.dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
		this.dialog.setMessage(ctx.getString(R.string.product_inventory_saving));
		this.dialog.setIndeterminate(true);
		// Back presses and outside touches cannot close the dialog, so only the Cancel button or
		// task completion removes it.
		this.dialog.setCancelable(false);
		this.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// If the task has already finished, no cancel is attempted and no cancellation
				// Snackbar is shown; the dialog is dismissed either way.
				if (getStatus() != Status.FINISHED) {
					// cancel(true) interrupts the worker thread, and AsyncTask then calls
					// onCancelled instead of onPostExecute. A cancelled adjustment therefore never
					// reaches the listener.
					cancel(true);
					Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
				}

				dialog.dismiss();
			}
		});
		this.dialog.show();
	}

	@Override
	protected ModelResult doInBackground(Void... params) {
		Log.d("TEAMGRAM", "TaskInventoryAdjustment - doInBackground - calling controllers.cProduct.InventoryAdjustment");

		startTime = System.currentTimeMillis();
		return cProduct.InventoryAdjustment(ctx, productID, date, quantity, reason, description);
	}

	@Override
	protected void onPostExecute(ModelResult result) {
		long stopTime = System.currentTimeMillis();
		long elapsedTime = stopTime - startTime;

		MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Product").setValue(elapsedTime).setVariable("InventoryAdjustment").setLabel(null).build());

		Log.d("TEAMGRAM", "TaskInventoryAdjustment - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + elapsedTime);

		final Activity activity = (Activity) ctx;

		// The dialog may already be closed by Cancel, and dismiss can throw when the owning
		// activity's window is gone. The isShowing check and the empty catch keep a late dismissal
		// from crashing the callback.
		if (this.dialog != null && this.dialog.isShowing()) {
			try {
				this.dialog.dismiss();
				this.dialog = null;
			} catch (Exception e) {
			}
		}


		if (result.httpCode == 401) {
			Intent i = new Intent(activity, LoginActivity.class);
			if (result.isLockedout)
				i.putExtra("error401locked", true);
			else
				i.putExtra("error401", true);

			activity.startActivity(i);
			// Returning here skips the listener, so a 401 produces no onComplete call.
			return;
		} else if (result.httpCode == 0) {
			Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
		} else if (result.httpCode == 404) {
			Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
		} else if (result.httpCode == 500) {
			Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
		} else {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
			Config config = new Config(sp);
			// This event is sent only for successful codes; its action is the domain currently
			// selected in Config and its label is empty.
			MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("InventoryAdjustment").setAction(config.SelectedDomain()).setLabel("").build());
		}

		Log.d("TEAMGRAM", "TaskInventoryAdjustment - calling Listener.onComplete");
		// Also reached for 0, 404 and 500, so the listener must tell a failed request from a real
		// result by inspecting the model it receives.
		listener.onComplete(result.inventoryAdjustmentResult);
	}
}
