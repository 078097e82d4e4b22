/*
 * Loads one page of documents for a custom application and merges them into a pull-to-refresh
 * list. doInBackground calls cCustomApplications.GetDocumentsOfApp with the app id, entity id,
 * page, page size and fid. onPostExecute stops the refresh indicator, stamps the last-updated
 * label and branches on httpCode. On success it fills or clears the adapter, saves the returned
 * filters as JSON through Config keyed by appid, and works out whether more pages exist. Every
 * path except 401 ends with loadMoreComplete and listener.onComplete, which receives the page to
 * request next, the hasMore flag and the total.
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

import controllers.cCustomApplications;

import fragments.fCustomApplications;

import helpers.Config;

import models.ModelDocumentsOfApp;
import models.ModelResult;

import org.joda.time.DateTime;

public class TaskGetDocumentsOfApp extends AsyncTask<Void, Void, ModelResult> {

	public AsyncListenerGetDocumentsOfApp listener;
	private long startTime;
	private Activity activity;
	private int appid;
	private int nt_entityId;
	private int fid;
	private int page;
	private int pageSize;
	private PullToRefreshListView fList;
	private fCustomApplications.ArrayAdapterExtension adapter;
	/**
	 * When true, the adapter is emptied before the new page is added. This gives a full refresh
	 * instead of appending to the existing rows.
	 */
	private Boolean clearAdapterToCompleteRefresh;

	public interface AsyncListenerGetDocumentsOfApp {
		void onComplete(int page, Boolean hasMore, int total, ModelDocumentsOfApp models);
	}

	public TaskGetDocumentsOfApp(AsyncListenerGetDocumentsOfApp listener, Activity activity, Integer appid, Integer nt_entityId, Integer page, Integer pageSize, int fid, PullToRefreshListView fList, fCustomApplications.ArrayAdapterExtension adapter, Boolean clearAdapterToCompleteRefresh) {
		setListener(listener);
		this.activity = activity;
		this.page = page;
		this.pageSize = pageSize;
		this.appid = appid;
		this.nt_entityId = nt_entityId;
		this.fid = fid;
		this.fList = fList;
		this.adapter = adapter;
		this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
	}


	public void setListener(AsyncListenerGetDocumentsOfApp listener) {
		Log.d("TEAMGRAM", "TaskGetDocumentsOfApp - setListener fired");
		this.listener = listener;
	}


	@Override
	protected ModelResult doInBackground(Void... params) {
		Log.d("TEAMGRAM", "TaskGetDocumentsOfApp - doInBackground - calling controllers.cCustomApplications.GetDocumentsOfApp");

		startTime = System.currentTimeMillis();
		return cCustomApplications.GetDocumentsOfApp(activity, appid, nt_entityId, page, pageSize, fid);
	}

	@Override
	protected void onPostExecute(ModelResult result) {
		long stopTime = System.currentTimeMillis();
		long elapsedTime = stopTime - startTime;

		MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("CustomApplications").setValue(elapsedTime).setVariable("GetDocumentsOfApp").setLabel(null).build());

		Log.d("TEAMGRAM", "TaskGetDocumentsOfApp - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + elapsedTime);

		// Starts true, so on 0, 404 or 500 the listener still reports more pages with the page
		// number unchanged, and the caller asks for the same page again.
		Boolean hasMore = true;
		// The indicator is stopped before branching, so it ends even on the 401 path that returns
		// early.
		this.fList.onRefreshComplete();
		this.fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());

		Integer total = 0;

		if (result.httpCode == 401) {
			Intent i = new Intent(activity, LoginActivity.class);
			if (result.isLockedout)
				i.putExtra("error401locked", true);
			else
				i.putExtra("error401", true);

			activity.startActivity(i);
			// This return skips loadMoreComplete and the listener call at the end of the method.
			return;

		} else if (result.httpCode == 0) {
			Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();

		} else if (result.httpCode == 404) {
			Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();

		} else if (result.httpCode == 500) {
			Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();

		} else {
			// A page with no documents ends paging, even when the total count suggests that more
			// exist.
			if (result.customApplicationDocumentsCount == 0)
				hasMore = false;

			// With a total of zero, a grey centred label is added to the list's parent as its
			// empty view, and the adapter is cleared so rows from earlier loads disappear.
			if (result.customApplicationDocumentsTotalCount == 0) {
				TextView myEmptyView = new TextView(this.activity.getApplicationContext());
				myEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				myEmptyView.setText(R.string.empty_documentlist);
				myEmptyView.setTextSize(20);
				myEmptyView.setTextColor(Color.parseColor("#bababa"));
				myEmptyView.setVisibility(View.GONE);
				myEmptyView.setGravity(Gravity.CENTER);

				ViewGroup v = (ViewGroup) (fList.getParent());
				v.addView(myEmptyView);
				fList.setEmptyView(myEmptyView);

				adapter.clear();
			} else {
				if (clearAdapterToCompleteRefresh)
					adapter.clear();

				adapter.addAll(result.customApplicationDocuments.forms);
			}

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
			Config config = new Config(sp);

			// Date fields in the filters are written in the yyyy-MM-dd'T'HH:mm:ss pattern with no
			// time zone.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
			String json = gson.toJson(result.customApplicationDocuments.filters);

			config.SaveCustomAppFilterList(appid, json);
			total = result.customApplicationDocumentsTotalCount;

			// Example with page 2 and pageSize 20: a total of 35 gives 40 > 35, so hasMore becomes
			// false and page stays 2. A total of 50 advances page to 3. With a total of exactly
			// 40, page also advances, and the next, empty response clears hasMore through the
			// count check above.
			if (page * pageSize > total)
				hasMore = false;
			else
				page = page + 1;
		}

		fList.loadMoreComplete();

		Log.d("TEAMGRAM", "TaskGetDocumentsOfApp - calling Listener.onComplete");
		// The model is passed only when both the documents wrapper and its forms list exist;
		// otherwise the listener gets null with the same paging values.
		if (result.customApplicationDocuments != null && result.customApplicationDocuments.forms != null)
			listener.onComplete(page, hasMore, total, result.customApplicationDocuments);
		else
			listener.onComplete(page, hasMore, total, null);
	}

	@Override
	protected void onPreExecute() {
	}
}
