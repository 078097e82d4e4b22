/*
 * Loads the hashtag list and writes it straight into a pull-to-refresh list's adapter, with no
 * listener. doInBackground calls cTags.GetHashTags. onPostExecute records timing, then ends the
 * refresh spinner and sets the last-updated label before branching, so the spinner stops for every
 * response code. A 401 opens LoginActivity. Codes 0, 404 and 500 show a Snackbar and leave the
 * adapter's rows as they were. Any other code replaces the adapter's contents or shows the empty
 * label.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvivik.BaseActivity;
import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import controllers.cTags;

import fragments.fHashTags;

import models.ModelResult;

import org.joda.time.DateTime;

public class TaskHashTagsGet extends AsyncTask<Void, Void, ModelResult> {


	private long startTime;
	private Context ctx;
	private PullToRefreshListView fList;
	private fHashTags.ArrayAdapterExtension adapter;

	public TaskHashTagsGet(Context ctx, PullToRefreshListView fList, fHashTags.ArrayAdapterExtension adapter) {
		this.ctx = ctx;
		this.fList = fList;
		this.adapter = adapter;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d("TEAMGRAM", "TaskHashTagsGet - onPreExecute fired");
	}

	@Override
	protected ModelResult doInBackground(Void... params) {
		Log.d("TEAMGRAM", "TaskHashTagsGet - doInBackground - calling controllers.cTags.GetHashTags");

		startTime = System.currentTimeMillis();
		return cTags.GetHashTags(ctx);
	}

	@Override
	protected void onPostExecute(ModelResult result) {
		long stopTime = System.currentTimeMillis();
		long elapsedTime = stopTime - startTime;

		MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("HashTags").setValue(elapsedTime).setVariable("HashTags").setLabel(null).build());

		Log.d("TEAMGRAM", "TaskHashTagsGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + elapsedTime);

		// The cast requires ctx to be a BaseActivity; any other Context throws ClassCastException
		// before the list is touched.
		final BaseActivity activity = (BaseActivity) ctx;

		// This runs before the branch, so the spinner also ends when the login screen is opened.
		fList.onRefreshComplete();
		fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());

		if (result.httpCode == 401) {
			Intent i = new Intent(activity, LoginActivity.class);
			if (result.isLockedout)
				i.putExtra("error401locked", true);
			else
				i.putExtra("error401", true);

			activity.startActivity(i);
		} else if (result.httpCode == 0) {
			// On error codes the adapter is not changed, so the user keeps the previously loaded
			// tags.
			Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
		} else if (result.httpCode == 500) {
			Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
		} else if (result.httpCode == 404) {
			Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
		} else {
			// On an empty result the adapter is cleared, so tags from an earlier load are removed.
			// The empty label is created and attached only once.
			if (result.hashtagsCount == 0) {
				adapter.clear();
				if (fList.getRefreshableView().getEmptyView() == null) {
					TextView myEmptyView = new TextView(activity.getApplicationContext());
					myEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					myEmptyView.setText(R.string.empty_taglist);
					myEmptyView.setTextSize(20);
					myEmptyView.setTextColor(Color.parseColor("#bababa"));
					myEmptyView.setVisibility(View.GONE);
					myEmptyView.setGravity(Gravity.CENTER);

					ViewGroup v = (ViewGroup) (fList.getParent());
					v.addView(myEmptyView);
					fList.setEmptyView(myEmptyView);
				}
			} else {
				// Clearing before addAll replaces the rows, so a repeated pull-to-refresh does not
				// duplicate tags.
				adapter.clear();
				adapter.addAll(result.hashtags);
			}
		}
	}
}
