/*
 * Fetches the list of users who liked one comment and shows them in a pull-to-refresh list.
 * doInBackground records a start time and calls cComment.LikeCommentWho. onPostExecute runs on the
 * UI thread: it reports the elapsed time to Google Analytics, stops the refresh spinner, and then
 * branches on result.httpCode. A 401 opens the login screen and stops, 0, 404 and 500 show a
 * snackbar, and any other code replaces the adapter's contents with the likers. On every path
 * except 401, the optional listener then receives the likers model.
 */
package asynctasks;

import adapters.LikeCommentWhoArrayAdapterExtension;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.syvivik.BaseActivity;
import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import controllers.cComment;

import models.ModelLikers;
import models.ModelResult;

import org.joda.time.DateTime;

public class TaskLikeCommentWhoGet extends AsyncTask<Void, Void, ModelResult> {
	public AsyncListenerLikeCommentWho listener;
	private Context ctx;
	private PullToRefreshListView fList;
	private int commentId;
	private LikeCommentWhoArrayAdapterExtension adapter;
	/**
	 * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the UI
	 * thread.
	 */
	private long startTime;

	public interface AsyncListenerLikeCommentWho {
		public void onComplete(ModelLikers likes);
	}

	/**
	 * _ctx must be a BaseActivity, because onPostExecute casts it to one.
	 */
	public TaskLikeCommentWhoGet(AsyncListenerLikeCommentWho l, Context _ctx, PullToRefreshListView _fList, LikeCommentWhoArrayAdapterExtension _adapter, int _commentId) {
		setListener(l);
		this.ctx = _ctx;
		this.fList = _fList;
		this.adapter = _adapter;
		this.commentId = _commentId;
	}

	public void setListener(AsyncListenerLikeCommentWho l) {
		Log.d("TEAMGRAM", "TaskLikeCommentWhoGet - setListener fired");
		this.listener = l;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d("TEAMGRAM", "TaskLikeCommentWhoGet - onPreExecute fired");
	}

	@Override
	protected ModelResult doInBackground(Void... voids) {
		Log.d("TEAMGRAM", "TaskLikeCommentWhoGet - doInBackground - calling controllers.cComment.LikeCommentWho");
		startTime = System.currentTimeMillis();
		return cComment.LikeCommentWho(ctx, commentId);
	}

	@Override
	protected void onPostExecute(final ModelResult result) {
		// The time covers the controller call plus the wait for the UI thread to run this method.
		long loadTime = System.currentTimeMillis() - startTime;
		Tracker t = MyApplication.getGaTracker();
		t.send(new HitBuilders.TimingBuilder().setCategory("Comment").setValue(loadTime).setVariable("WhoLike").setLabel(null).build());
		Log.d("TEAMGRAM", "TaskLikeCommentWhoGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

		final BaseActivity ctx = (BaseActivity) this.ctx;

		// The spinner is stopped before the status check, so it also ends on the 401 path that
		// returns early.
		fList.onRefreshComplete();
		fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());

		// A locked-out 401 adds the extra "error401locked" and any other 401 adds "error401". The
		// return skips loadMoreComplete and the listener.
		if (result.httpCode == 401) {
			Intent i = new Intent(ctx, LoginActivity.class);
			if (result.isLockedout) {
				i.putExtra("error401locked", true);
			} else {
				i.putExtra("error401", true);
			}
			ctx.startActivity(i);
			return;
		} else if (result.httpCode == 0) {
			Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), ctx.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
		} else if (result.httpCode == 404) {
			Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), ctx.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
		} else if (result.httpCode == 500) {
			Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), ctx.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
		}else {
			// Clearing first makes a refresh show exactly the latest likers instead of appending
			// them to the old rows.
			adapter.clear();
			adapter.addAll(result.likeCommentWhoResult.Likers);
		}
		fList.loadMoreComplete();

		// The listener is optional. On the 0, 404 and 500 paths it still receives whatever
		// likeCommentWhoResult holds.
		if (listener != null) {
			Log.d("TEAMGRAM", "TaskLikeCommentWhoGet - calling Listener.onComplete");
			listener.onComplete(result.likeCommentWhoResult);
		}
	}
}
