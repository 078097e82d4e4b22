/*
 * Loads one page of orders on a background thread and merges it into a pull-to-refresh list.
 * doInBackground times and forwards page, pageSize and the filter ids to cOrders.Index.
 * onPostExecute ends the refresh indicators, fills or clears the adapter, caches the filter list
 * as JSON through Config, and advances the page counter. The listener then gets the next page
 * number, whether more rows exist, the total count and the orders model. No dialog is shown;
 * onPreExecute only logs.
 */
package asynctasks;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import controllers.cOrders;

import fragments.fOrders;

import helpers.Config;

import models.ModelOrders;
import models.ModelResult;

import org.joda.time.DateTime;

public class TaskOrdersGet extends AsyncTask<Void, Void, ModelResult> {
	private long startTime;

    private Activity activity;
	/**
	 * page is incremented in onPostExecute when more rows remain, so the value passed to the
	 * listener is the next page to request.
	 */
	private int page;
	private int pageSize;

	private fOrders.ArrayAdapterExtension adapter;
	private PullToRefreshListView fList;
	/**
	 * True for a pull-to-refresh, where old rows are dropped before the new page is added; false
	 * appends to the rows already shown.
	 */
	private Boolean clearAdapterToCompleteRefresh;
	private String letter;
	private Integer fid;

	public AsyncListenerOrders listener;
	private Integer ofid;
	private Boolean own;

	public interface AsyncListenerOrders {
		/**
		 * hasMore is false once a page comes back empty or page times pageSize passes the total.
		 */
		void onComplete(int nextPage, Boolean hasMore, int totalCount, ModelOrders orders);
	}

    public TaskOrdersGet(AsyncListenerOrders listener, Activity activity, Integer page, Integer pageSize,
					   PullToRefreshListView fList,
					   fOrders.ArrayAdapterExtension adapter,
					   String letter,
					   Boolean clearAdapterToCompleteRefresh,
					   Integer fid, Integer ofid, Boolean own
	) {
		super();
		// The listener is required: onPostExecute calls it without a null check.
		setListener(listener);
        this.activity = activity;
		this.page = page;
		this.pageSize = pageSize;
		this.fList = fList;
		this.adapter = adapter;
		this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
		this.letter = letter;
		this.fid = fid;
		this.ofid = ofid;
		this.own = own;
	}

	public void setListener(AsyncListenerOrders listener) {
        Log.d("TEAMGRAM", "TaskOrdersGet - setListener fired");
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
        Log.d("TEAMGRAM", "TaskOrdersGet - onPreExecute fired");
	}

	@Override
	protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskOrdersGet - doInBackground - calling controllers.cOrders.Get");
		startTime = System.currentTimeMillis();
        return cOrders.Index(this.activity, this.page, this.pageSize, this.ofid, this.own, this.fid);
	}

	@Override
	protected void onPostExecute(final ModelResult result) {
		//Google Analytics - Send Timing
		final long loadTime = System.currentTimeMillis() - startTime;
		MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
				.setCategory("Orders")
				.setValue(loadTime)
				.setVariable("Orders").setLabel(null)
				.build());

		Log.d("TEAMGRAM", "TaskOrdersGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

		// Runs before the HTTP code is checked, so the pull-to-refresh spinner stops on every
		// outcome, including 401.
		this.fList.onRefreshComplete();
		this.fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());

		// On 0, 404 and 500 these defaults (true, 0) reach the listener, along with result.orders.
		Boolean hasMore = true;
		Integer totalCount = 0;

		// A 401 opens LoginActivity and returns before loadMoreComplete and before the listener.
		if (result.httpCode == 401) {
			Intent i = new Intent(activity, LoginActivity.class);
			if (result.isLockedout) {
				i.putExtra("error401locked", true);
			} else {
				i.putExtra("error401", true);}
			activity.startActivity(i);
			return;
		} else if(result.httpCode == 0){
			Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
		} else if (result.httpCode == 404) {
			Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
		} else if (result.httpCode == 500) {
			Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
		} else {
			// An empty page means no more rows, whatever the total says.
			if (result.ordersCount == 0) hasMore = false;

			// With zero orders the adapter is emptied, and a centered grey message view is added
			// to the list's parent and set as the list's empty view.
			if(result.ordersTotalCount==0){
				this.adapter.clear();
				TextView textView = new TextView(activity.getApplicationContext());
				textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				textView.setText(R.string.empty_orderlist);
				textView.setTextSize(20);
				textView.setTextColor(Color.parseColor("#bababa"));
				textView.setVisibility(View.GONE);
				textView.setGravity(Gravity.CENTER);
				((ViewGroup) fList.getParent()).addView(textView);
				fList.setEmptyView(textView);
			}else{
				// Refresh replaces the list; otherwise the new page is appended to the rows
				// already shown.
				if (this.clearAdapterToCompleteRefresh) this.adapter.clear();
				this.adapter.addAll(result.orders.List);
			}

			//Filter List Cache
			Gson gsonFiltersList = new GsonBuilder()
					.setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
					.create();
			// Filters are stored as JSON with the yyyy-MM-dd'T'HH:mm:ss date format, replacing any
			// earlier cached list.
			SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
			Config config = new Config(mySharedPreferences);
			config.SaveOrderFilterList(gsonFiltersList.toJson(result.orders.Filters));

			totalCount = result.ordersTotalCount;
			// Examples with pageSize 20 and page 2: total 35 gives 40 > 35, so hasMore is false
			// and page stays 2; total 45 gives 40 ≤ 45, so page becomes 3. With a total of exactly
			// 40, page becomes 3, and the next fetch returns an empty page that sets hasMore
			// false.
			if (this.page * this.pageSize > totalCount) {
				hasMore = false;
			} else {
				this.page++;
			}
		}

		// Ends the load-more indicator on every path except 401.
		this.fList.loadMoreComplete();

		Log.d("TEAMGRAM", "TaskOrdersGet - calling Listener.onComplete");
		listener.onComplete(this.page, hasMore, totalCount, result.orders);
	}
}
