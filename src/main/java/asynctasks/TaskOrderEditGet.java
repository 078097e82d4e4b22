/*
 * Loads an order's editable data for id through cOrders.EditGet in the background. In
 * onPostExecute it hides the page progress bar, handles auth and error statuses, and reports a
 * success flag plus the loaded ModelOrderEditGet to an optional listener. No dialog is shown. The
 * caller's view must contain a ProgressBar with id progressbar_page, which is hidden on every
 * outcome.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;

import controllers.cOrders;

import models.ModelOrderEditGet;
import models.ModelResult;

public class TaskOrderEditGet extends AsyncTask<Void, Void, ModelResult> {
	
	public AsyncListenerEditGet listener;
	private Context ctx;
	private int id;
	/**
	 * Root view searched in onPostExecute for the page progress bar; a view without that id makes
	 * findViewById return null and the hide call throw.
	 */
	private View view;
	private long startTime;

	public interface AsyncListenerEditGet {
		void onComplete(Boolean success, ModelOrderEditGet orderEditGet);
	}
	
	public TaskOrderEditGet(AsyncListenerEditGet listener, Context ctx, int id, View view) {
		this.ctx = ctx;
		this.id = id;
		this.view = view;
		setListener(listener);
	}

	public void setListener(AsyncListenerEditGet listener)
	{
		Log.d("TEAMGRAM", "TaskOrderEditGet - setListener fired");
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskOrderEditGet - onPreExecute fired");
	}
	
	@Override
	protected ModelResult doInBackground(Void... args)
	{
        Log.d("TEAMGRAM", "TaskOrderEditGet - doInBackground - calling controllers.cOrders.EditGet");

		startTime = System.currentTimeMillis();

		return cOrders.EditGet(ctx, id);
	}
	
	@Override
	protected void onPostExecute(ModelResult result) {
		long loadTime = System.currentTimeMillis() - startTime;

		MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
				.setCategory("Order")
				.setValue(loadTime)
				.setVariable("OrderEditGet")
				.setLabel(null)
				.build());

        Log.d("TEAMGRAM", "TaskOrderEditGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

		final Activity activity = (Activity) ctx;

        // progress bar kapanıyor
        final ProgressBar progress_view = (ProgressBar) view.findViewById(R.id.progressbar_page);
        // Hidden before the status checks, so the spinner also goes away on the 401 path that
        // leaves for the login screen.
        progress_view.setVisibility(View.GONE);

		// On 401 the listener is not called; the user is sent to LoginActivity with a flag that
		// separates lockout from a plain auth failure.
		if (result.httpCode == 401) {
			Intent oIntent = new Intent(activity, LoginActivity.class);
			if (result.isLockedout) {
				oIntent.putExtra("error401locked", true);
			} else {
				oIntent.putExtra("error401", true);
			}
			activity.startActivity(oIntent);
		} else {
            if (result.httpCode == 0) {
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
                // Each listener call is null-guarded, so the task may run without a listener; the
                // 0, 500 and 404 branches all report false with null data.
                if (listener != null) {
                    listener.onComplete(false, null);
                }
            } else if (result.httpCode == 500) {
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
                if (listener != null) {
                    listener.onComplete(false, null);
                }
            } else if (result.httpCode == 404) {
                // A 404 reports failure without any Snackbar, unlike 0 and 500.
                if (listener != null) {
                    listener.onComplete(false, null);
                }
            } else {
                // A 2xx status counts as success, with result.orderEditGet; any other status
                // reports false with null data.
                boolean ok = result.httpCode >= 200 && result.httpCode < 300;
                // For example, 204 delivers true with result.orderEditGet, while 302 delivers
                // false and null.
                if (listener != null) {
                    listener.onComplete(ok, ok ? result.orderEditGet : null);
                }
            }
        }
	}

}
