/*
 * Deletes one opportunity by id on a worker thread while a blocking progress dialog is shown, then
 * reports success or failure to AsyncListenerDeleteOpportunity. onPreExecute shows the dialog with
 * a Cancel button that cancels the task, and doInBackground calls cOpportunity.Delete.
 * onPostExecute dismisses the dialog, records timing and a delete event for analytics, and maps
 * the HTTP code and result text to a Snackbar and to onComplete(true) or onComplete(false). The
 * context must be an Activity containing a view with id rl_listviewRow, since the context is cast
 * and that view anchors every Snackbar.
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

import controllers.cOpportunity;

import helpers.Config;

import models.ModelResult;

public class TaskOpportunityDelete extends AsyncTask<Void, Void, ModelResult> {

	/**
	 * Gets true only when the server's result text is true, and false for every other handled
	 * outcome. It is not called on 401 or after a cancel.
	 */
	public AsyncListenerDeleteOpportunity listener;

	/**
	 * Must be an Activity, because it is cast both in onPreExecute and in onPostExecute.
	 */
	private Context ctx;
	private int oppId;
	/**
	 * Created in onPreExecute and set back to null after a successful dismiss.
	 */
	private ProgressDialog dialog;
	private long startTime;

	public TaskOpportunityDelete(AsyncListenerDeleteOpportunity context, Context ctx, Integer oppId) {
		setListener(context);
		this.ctx = ctx;
		this.oppId = oppId;
	}

	public void setListener(AsyncListenerDeleteOpportunity listener) {

		Log.d("TEAMGRAM", "TaskOpportunityDelete - setListener fired");

		this.listener = listener;

	}

	@Override
	protected void onPreExecute() {
		// Kept as a final local so that the cancel button's listener below can reach the activity.
		final Activity activity = ((Activity) ctx);

		dialog = new ProgressDialog(ctx);
		dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
		dialog.setMessage(ctx.getString(R.string.opportunity_deleting));
		dialog.setIndeterminate(true);
		// The back button and outside taps cannot close the dialog; before the result arrives, the
		// Cancel button is the only way out.
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Only a task that is still running is cancelled. cancel(true) may interrupt the
				// worker thread, and a cancelled AsyncTask skips onPostExecute, so the listener is
				// then never called.
				if (getStatus() != Status.FINISHED) {
					cancel(true);
					Snackbar.make(activity.findViewById(R.id.rl_listviewRow), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
				}
				dialogInterface.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected ModelResult doInBackground(Void... voids) {

		Log.d("TEAMGRAM", "TaskOpportunityDelete - doInBackground - calling controllers.cOpportunity.Delete");
		startTime = System.currentTimeMillis();

		// This call blocks the worker thread; the whole result handling below depends on its
		// httpCode and resulttext.
		ModelResult result = cOpportunity.Delete(ctx, oppId);

		return result;

	}

	@Override
	protected void onPostExecute(ModelResult result) {

		long endTime = System.currentTimeMillis();
		long loadTime = endTime - startTime;

		MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
				.setCategory("Opportunity")
				.setValue(loadTime)
				.setVariable("OpportunityDelete")
				.setLabel(null)
				.build());

		Log.d("TEAMGRAM", "TaskOpportunityDelete - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

		Activity ctx = (Activity) this.ctx;

		// A missing or hidden dialog is skipped, and any exception from dismiss is ignored, so the
		// result is still handled.
		if (dialog != null) {
			if (dialog.isShowing()) {
				try {
					dialog.dismiss();
					dialog = null;
				} catch (Exception e) {
				}
			}
		}

		// A 401 opens the login screen, with a separate extra for a locked account, and returns
		// without calling the listener.
		if (result.httpCode == 401) {

			Intent intent = new Intent(ctx, LoginActivity.class);
			if (result.isLockedout == true) {
				//Kullanıcı hesabı askıda
				intent.putExtra("error401locked", true);
			} else {
				intent.putExtra("error401", true);
			}
			ctx.startActivity(intent);
			return;

		} else if (result.httpCode == 0) {
			//Response gelmemiş
			Snackbar.make(((Activity) this.ctx).findViewById(R.id.rl_listviewRow), ctx.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
			listener.onComplete(false);
		} else if (result.httpCode == 404) {
			// A 404 is reported as a failed deletion rather than as a server error.
			Snackbar.make(((Activity) this.ctx).findViewById(R.id.rl_listviewRow), ctx.getString(R.string.opportunity_notdeleted), Snackbar.LENGTH_LONG).show();
			listener.onComplete(false);
		} else if (result.httpCode == 500) {
			//Server Error
			Snackbar.make(((Activity) this.ctx).findViewById(R.id.rl_listviewRow), ctx.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
			listener.onComplete(false);
		} else {

			// Reached for any code other than 401, 0, 404 and 500, including other codes that are
			// not successes.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			Config cfg = new Config(prefs);

			// This event is sent before the result text is checked, so it counts every delete that
			// reached this branch. It carries the opportunity id as label and the selected domain
			// from Config as action.
			MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
					.setCategory("OpportunityDelete")
					.setAction(cfg.SelectedDomain())
					.setLabel(String.valueOf(oppId))
					.build());

			//Json result sonuçları alınsın
			if (result.resulttext.equals("true")) {
				// Success needs resulttext to equal exactly true; any other text is treated as not
				// deleted.
				Snackbar.make(((Activity) this.ctx).findViewById(R.id.rl_listviewRow), ctx.getString(R.string.opportunity_deleted), Snackbar.LENGTH_LONG).show();
				listener.onComplete(true);
			} else {
				Snackbar.make(((Activity) this.ctx).findViewById(R.id.rl_listviewRow), ctx.getString(R.string.opportunity_notdeleted), Snackbar.LENGTH_LONG).show();
				listener.onComplete(false);
			}
		}
	}

	/**
	 * result is true only for a confirmed deletion.
	 */
	public static interface AsyncListenerDeleteOpportunity {
		void onComplete(Boolean result);
	}
}
