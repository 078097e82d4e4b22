/*
 * Fetches the mails of one order through cOrders.GetMails and loads them into the caller's
 * pull-to-refresh list. onPostExecute first ends the refresh animation and stamps the update time.
 * On 401 it leaves for the login screen, and on 0, 404 or 500 it shows a Snackbar. Otherwise it
 * fills the adapter, clearing it first when a full refresh was requested. When the server returns
 * an empty mail list, a grey centered text view is attached once as the list's empty view, and
 * every path except 401 ends with loadMoreComplete and the listener call.
 */
package asynctasks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import controllers.cOrders;

import fragments.fOrderEmails;

import models.ModelResult;

import org.joda.time.DateTime;

public class TaskOrderMails extends AsyncTask<Void, Void, ModelResult> {

	public AsyncListenerOrderMails listener;
	/**
	 * Adapter owned by fOrderEmails; this task only clears it and appends to it, both on the UI
	 * thread in onPostExecute.
	 */
	private fOrderEmails.ArrayAdapterExtension adapter;
	private Activity activity;
	private PullToRefreshListView fList;
	private Integer entityId;
	/**
	 * Unboxed in onPostExecute, so a null here throws there; true empties the adapter before new
	 * data is applied, false keeps existing rows and appends.
	 */
	private Boolean clearAdapterToCompleteRefresh;
	private long startTime;
	
	public TaskOrderMails(AsyncListenerOrderMails listener, Activity activity, int id, PullToRefreshListView fList, fOrderEmails.ArrayAdapterExtension adapter,
	       Boolean clearAdapterToCompleteRefresh)
	{
		setListener(listener);
		this.activity = activity;
		this.fList = fList;
		this.adapter = adapter;
		this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
		this.entityId = id;
	}
	
	public void setListener(AsyncListenerOrderMails listener)
	{
		Log.d("TEAMGRAM", "TaskOrderMails - setListener fired");
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskOrderMails - onPreExecute fired");
	}
	
	@Override
	protected ModelResult doInBackground(Void... args)
	{
		Log.d("TEAMGRAM", "TaskOrderMails - doInBackground - calling controllers.cOrders.GetMails");

		startTime = System.currentTimeMillis();

		// The Activity serves as the Context for the request made on the background thread.
		return cOrders.GetMails(activity, entityId);
	}
	
	@Override
	protected void onPostExecute(ModelResult result) {
		long loadTime = System.currentTimeMillis() - startTime;

		MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
				.setCategory("Order")
				.setValue(loadTime)
				.setVariable("OrderGetMails")
				.setLabel(null)
				.build());

		Log.d("TEAMGRAM", "TaskOrderMails - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

		// Runs before the status checks, so the refresh indicator stops on every outcome, 401
		// included; the label is the current Joda DateTime in its default ISO-8601 text.
		fList.onRefreshComplete();
		fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());

		if (result.httpCode == 401) {
			Intent oIntent = new Intent(activity, LoginActivity.class);
			if (result.isLockedout) {
				oIntent.putExtra("error401locked", true);
			} else {
				oIntent.putExtra("error401", true);
			}
			activity.startActivity(oIntent);
			// Returning here skips loadMoreComplete and the listener.
			return;
        } else {
            if (result.httpCode == 0) {
                Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            } else if (result.httpCode == 404) {
                Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            } else if (result.httpCode == 500) {
                Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            } else {
                // An empty Mails list adds nothing; the adapter is cleared only on a full refresh,
                // so a non-refresh load keeps the rows it already shows.
                if (result.orderMails != null && result.orderMails.Mails != null && result.orderMails.Mails.size() == 0) {
                    if (clearAdapterToCompleteRefresh) {
                        adapter.clear();
                    }
                    // The empty view is built only when the list has none, so repeated empty loads
                    // do not stack views in the parent; it starts GONE, and setEmptyView lets the
                    // list show it whenever the adapter is empty.
                    if (fList.getRefreshableView().getEmptyView() == null) {
                        TextView emptyView = new TextView(activity.getApplicationContext());
                        // The view is added to the list's parent, which must be a ViewGroup for
                        // the cast below to succeed.
                        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        ((ViewGroup) fList.getParent()).addView(emptyView);
                        emptyView.setText(R.string.empty_maillist);
                        emptyView.setTextSize(20);
                        emptyView.setTextColor(Color.parseColor("#bababa"));
                        emptyView.setVisibility(View.GONE);
                        emptyView.setGravity(Gravity.CENTER);
                        fList.setEmptyView(emptyView);
                    }
                } else {
                    if (clearAdapterToCompleteRefresh) {
                        adapter.clear();
                    }
                    // A null orderMails or Mails also reaches this branch; the adapter may then be
                    // cleared but receives no items.
                    if (result.orderMails != null && result.orderMails.Mails != null) {
                        adapter.addAll(result.orderMails.Mails);
                    }
                }
            }
		}
		
		fList.loadMoreComplete();
	    Log.d("TEAMGRAM", "TaskOrderMails - calling Listener.onComplete");
	    // Called without a null check, so a listener must be set before a non-401 result arrives.
	    listener.onComplete();				
	}
	
	public interface AsyncListenerOrderMails
	{
		void onComplete();
	}
	
}
