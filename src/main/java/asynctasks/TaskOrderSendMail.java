/*
 * Sends an e-mail about one order on a background thread while a progress dialog blocks the
 * screen. onPreExecute builds the dialog from ctx, which must be an Activity. doInBackground times
 * the request and hands it to cOrders.SendMail. onPostExecute closes the dialog, turns the HTTP
 * code into a login redirect or a Snackbar, and passes the mail result to the listener. The
 * constructor fields are the only input and are read on the background thread.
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
import android.text.TextUtils;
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
import models.ModelSalesSendMail;

/**
 * The ModelResult carries httpCode, isLockedout and the mail outcome in salesSendMail.
 */
public class TaskOrderSendMail extends AsyncTask<Void, Void, ModelResult> {
	/**
	 * Set in doInBackground and read in onPostExecute; AsyncTask runs these two in that order.
	 */
	private long startTime;

	private ProgressDialog dialog;
	public AsyncListenerOrderSendMail listener;
	public interface AsyncListenerOrderSendMail {
		void onComplete(ModelSalesSendMail models);
	}

    private Context ctx;
    private int id;
    private String toemail;
    private String subject;
    private String body;
    private boolean addSignature;
    private boolean trackemail;
    private boolean addasnote;

    /**
     * The first parameter is the listener despite its name; ctx is cast to Activity in both UI
     * callbacks, so passing an application context would throw ClassCastException.
     */
    public TaskOrderSendMail(AsyncListenerOrderSendMail context, Context ctx, int id, String toemail, String subject, String body, boolean addSignature, boolean trackemail, boolean addasnote) {
		setListener(context);
        this.ctx = ctx;
        this.id = id;
        this.toemail = toemail;
        this.subject = subject;
        this.body = body;
        this.addSignature = addSignature;
        this.trackemail = trackemail;
        this.addasnote = addasnote;
	}

	public void setListener(AsyncListenerOrderSendMail listener) {
        Log.d("TEAMGRAM", "TaskOrderSendMail - setListener fired");
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		final Activity activity = (Activity) ctx;

		dialog = new ProgressDialog(ctx);
		dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
		dialog.setMessage(ctx.getString(R.string.sales_mailsending));
		dialog.setIndeterminate(true);
		// Back and outside touches cannot close the dialog, so the Cancel button is the only way
		// out before the task ends.
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// cancel(true) interrupts the background thread, and AsyncTask then calls
				// onCancelled instead of onPostExecute, so a cancelled send never reaches the
				// listener.
				if (TaskOrderSendMail.this.getStatus() != Status.FINISHED) {
					TaskOrderSendMail.this.cancel(true);
					Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskOrderSendMail - doInBackground - calling controllers.cOrders.SendMail");
		// Timing starts on the worker thread, so dialog setup is not counted.
		startTime = System.currentTimeMillis();
        return cOrders.SendMail(this.ctx, this.id, this.toemail, this.subject, this.body, this.addSignature, this.trackemail, this.addasnote);
	}

	@Override
	protected void onPostExecute(final ModelResult result) {
		//Google Analytics - Send Timing
		final long loadTime = System.currentTimeMillis() - startTime;
		// Worked example: start at 1000 ms and finish at 1850 ms gives loadTime 850, sent as an
		// "OrderSendMail" timing hit.
		MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
				.setCategory("Order")
				.setValue(loadTime)
				.setVariable("OrderSendMail").setLabel(null)
				.build());

		Log.d("TEAMGRAM", "TaskOrderSendMail - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

		Activity activity = (Activity) ctx;

		//Dismiss dialog
		if (dialog != null && dialog.isShowing()) {
			// dismiss can throw if the window that owns the dialog is gone; the exception is
			// swallowed so the result handling still runs.
			try{
				dialog.dismiss();
				dialog = null;
			}
			catch(Exception exception){}
		}
		// A 401 opens LoginActivity with a locked or plain 401 flag and returns early, so the
		// listener is not called.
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
			// Config reads the selected domain from default shared preferences; it becomes the
			// analytics event action.
			SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
			Config config = new Config(mySharedPreferences);
			//GoogleAnalytics - Send Event
			Tracker t = MyApplication.getGaTracker();
			t.send(new HitBuilders.EventBuilder()
							.setCategory("OrderSendMail")
							.setAction(config.SelectedDomain())
							.setLabel("")
							.build()
			);

			// Three outcomes: success shows the sent message; a failure with a non-empty server
			// message shows that text; otherwise a generic not-sent message.
			if (result.salesSendMail.success) {
				//Show message
				Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.sales_mailsent), Snackbar.LENGTH_LONG).show();
			} else if (!TextUtils.isEmpty(result.salesSendMail.message)) {
				Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), result.salesSendMail.message, Snackbar.LENGTH_LONG).show();
			} else {
				Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.sales_mailnotsent), Snackbar.LENGTH_LONG).show();
			}
		}

		Log.d("TEAMGRAM", "TaskOrderSendMail - calling Listener.onComplete");
		// Reached after the 0, 404, 500 and success branches, so the listener also gets
		// salesSendMail after server errors.
		if (listener != null) {
			listener.onComplete(result.salesSendMail);
		}
	}
}
