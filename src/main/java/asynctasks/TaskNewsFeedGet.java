/*
 * Loads one filtered page of the news feed, merges it into a RecyclerView adapter and reports the
 * paging state to a listener. doInBackground calls cNewsFeed.Get with the page, page size, entity
 * id, fid, type filter, relations flag, date range and department id. onPostExecute sends a timing
 * hit and sends a 401 to the login screen, returning early. It shows a snackbar for 0, 404 and
 * 500. For any other code it fills the adapter, finds the index of the note matching
 * notificationNoteId, advances the page and decides hasMore. The listener then receives the next
 * page, hasMore, total count, current individual id, note index and the raw result.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.syvivik.BaseActivity;
import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import controllers.cNewsFeed;

import fragments.fNewsFeed;

import models.ModelNoteBase;
import models.ModelResult;

public class TaskNewsFeedGet extends AsyncTask<Void, Void, ModelResult> {
	public AsyncListenerNewsFeed listener;

	private Context ctx;
	private int page, pageSize;
	private int entityId, nt_departmentId = 0;
	private Integer fid;
	private RecyclerView fList;
	private fNewsFeed.ArrayAdapterExtension adapter;
	/**
	 * notificationNoteIndex stays 0 when no matching note is found, so the listener receives 0 in
	 * that case.
	 */
	private int notificationNoteId = 0, notificationNoteIndex = 0;
	private long startTime;
	/**
	 * When true, the adapter is emptied before the new page is added, so a full refresh replaces
	 * the old notes instead of appending to them.
	 */
	private Boolean clearAdapterToCompleteRefresh;
	private Integer filter_nType;
	private String filter_startdateValue;
	private String filter_enddateValue;
	private boolean filter_withoutRelations;

	public interface AsyncListenerNewsFeed {
		public void onComplete(int mSelectedPage, Boolean mHasMore, int mTotalCount, int yourIndividualId, int notificationNoteIndex, ModelResult result);
	}

	public TaskNewsFeedGet(AsyncListenerNewsFeed l, Context _ctx, Integer _page, Integer _pageSize, RecyclerView _fList, fNewsFeed.ArrayAdapterExtension _adapter, int _notificationNoteId, int entityId, Integer fid, Integer nType,
						   boolean filter_withoutRelations, String filter_startdateValue, String filter_enddateValue, int nt_departmentId, Boolean _clearAdapterToCompleteRefresh) {
		setListener(l);
		this.ctx = _ctx;
		this.page = _page;
		this.pageSize = _pageSize;
		this.fList = _fList;
		this.adapter = _adapter;
		this.notificationNoteId = _notificationNoteId;
		this.clearAdapterToCompleteRefresh = _clearAdapterToCompleteRefresh;
		this.entityId = entityId;
		this.fid = fid;
		this.filter_nType = nType;
		this.filter_withoutRelations = filter_withoutRelations;
		this.nt_departmentId = nt_departmentId;
		this.filter_startdateValue = filter_startdateValue;
		this.filter_enddateValue = filter_enddateValue;
	}

	public void setListener(AsyncListenerNewsFeed l) {
		Log.d("TEAMGRAM", "TaskNewsFeedGet - setListener fired");
		this.listener = l;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d("TEAMGRAM", "TaskNewsFeedGet - onPreExecute fired");
	}

	@Override
	protected ModelResult doInBackground(Void... voids) {
		Log.d("TEAMGRAM", "TaskNewsFeedGet - doInBackground - calling controllers.NewsFeed.Get");
		startTime = System.currentTimeMillis();
		return cNewsFeed.Get(ctx, page, pageSize, entityId, fid, filter_nType, filter_withoutRelations, filter_startdateValue, filter_enddateValue, nt_departmentId);
	}

	@Override
	protected void onPostExecute(final ModelResult result) {
		long loadTime = System.currentTimeMillis() - startTime;
		Tracker t = MyApplication.getGaTracker();
		t.send(new HitBuilders.TimingBuilder().setCategory("NewsFeed").setValue(loadTime).setVariable("NewsFeedGet").setLabel(null).build());
		Log.d("TEAMGRAM", "TaskNewsFeedGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

		final BaseActivity ctx = (BaseActivity) this.ctx;

		// The error branches keep these defaults: hasMore true, total 0, and an unchanged page.
		// This lets the caller request the same page again.
		Boolean hasMore = true;
		int noteTotalCount = 0;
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
		} else {

			Log.d("TEAMGRAM", "TaskNewsFeedGet - onPostExecute - result.noteCount:" + result.noteCount + " - result.noteTotalCount:" + result.noteTotalCount);
			int dataLength = result.noteCount;
			// A noteCount of 0 ends paging even before the Notes list is checked.
			if (dataLength == 0) {
				hasMore = false;
			}
			// An empty first page forces both totals to zero, so the caller shows the empty-feed
			// state and not a stale count.
			if (page == 1 && result.newsfeed != null && result.newsfeed.Notes != null && result.newsfeed.Notes.size() == 0) {
				// no more data! show good empty text
				result.newsfeed.NoteTotalCount = 0;
				result.noteTotalCount = 0;
			}
			// An empty first page clears the adapter, which removes notes left over from an
			// earlier load.
			if (page == 1 && result.newsfeed != null && result.newsfeed.Notes != null && result.newsfeed.Notes.size() == 0) {
				adapter.clear();
			} else {
				if (clearAdapterToCompleteRefresh) {
					adapter.clear();
				}
				// This branch reads result.newsfeed.Notes directly, so newsfeed must be non-null
				// here.
				adapter.addAll(result.newsfeed.Notes);
				// The loop stops at getItemCount() - 2, and the first match wins. For example,
				// with 5 items it compares indexes 0 through 3.
				for (int i = 0; i < (adapter.getItemCount() - 1); i++) {
					if (((ModelNoteBase) adapter.getList().get(i)).Id == notificationNoteId) {
						notificationNoteIndex = i;
						break;
					}
				}
			}
			noteTotalCount = result.noteTotalCount;
			// An empty Notes list on any page stops paging. Otherwise the page is advanced so the
			// listener receives the next page to request: page 2 with notes returned gives 3.
			if (page >= 1 && result.newsfeed != null && result.newsfeed.Notes != null && result.newsfeed.Notes.size() == 0) {
				hasMore = false;
			} else {
				page++;
			}
		}

		Log.d("TEAMGRAM", "TaskNewsFeedGet - calling Listener.onComplete");
		// The listener is called without a null check, so it must be set. It is not reached on the
		// 401 path.
		listener.onComplete(page, hasMore, noteTotalCount, result.currentIndividualId, notificationNoteIndex, result);
	}

}
