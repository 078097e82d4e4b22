/*
 * Sends a like for one note on the selected domain and refreshes that note's in-memory likers from
 * the server response. doInBackground calls cNote.Like. onPostExecute sends a timing hit and
 * handles 401, 0, 404 and 500 in the same way as the other tasks. For any other code it rebuilds
 * noteData.Likes from result.likeResult. It then calls the listener with true, the two TextViews
 * and the updated note so the caller can redraw that row. Finally it sends an analytics event.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import controllers.cNote;

import fragments.fNewsFeed;

import helpers.Config;

import models.ModelLike;
import models.ModelNoteBase;
import models.ModelResult;

public class TaskNoteLike extends AsyncTask<Void, Void, ModelResult> {
	public AsyncListenerLikeNote listener;
	private Context ctx;
	private int noteId;
	private long startTime;
	private String selectedDomain;
	private fNewsFeed.ArrayAdapterExtension adapter;
	/**
	 * These views are not changed here; they are handed back in onComplete so the caller can
	 * update the row that started the like.
	 */
	private TextView tv_actionbuttons1, tv_likes;
	private ModelNoteBase noteData;

	public interface AsyncListenerLikeNote {
		public void onComplete(Boolean success, TextView tv_actionbuttons1, TextView tv_likes, ModelNoteBase noteData);
	}

	public TaskNoteLike(Context _ctx, AsyncListenerLikeNote l, Integer _noteId, String _selectedDomain, fNewsFeed.ArrayAdapterExtension _adapter, TextView _tv_actionbuttons1, TextView _tv_likes, ModelNoteBase _noteData) {
		setListener(l);
		this.ctx = _ctx;
		this.noteId = _noteId;
		this.selectedDomain = _selectedDomain;
		this.adapter = _adapter;
		this.tv_actionbuttons1 = _tv_actionbuttons1;
		this.tv_likes = _tv_likes;
		this.noteData = _noteData;
	}

	public void setListener(AsyncListenerLikeNote l) {
		Log.d("TEAMGRAM", "TaskNoteLike - setListener fired");
		this.listener = l;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ModelResult doInBackground(Void... voids) {
		Log.d("TEAMGRAM", "TaskNoteLike - doInBackground - calling controllers.Note.Like");
		startTime = System.currentTimeMillis();
		return cNote.Like(ctx, selectedDomain, noteId);
	}

	@Override
	protected void onPostExecute(final ModelResult result) {
		long loadTime = System.currentTimeMillis() - startTime;
		Tracker t = MyApplication.getGaTracker();
		t.send(new HitBuilders.TimingBuilder().setCategory("Note").setValue(loadTime).setVariable("NoteLike").setLabel(null).build());
		Log.d("TEAMGRAM", "TaskNoteLike - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

		// ctx must be an Activity because of this cast. Its findViewById supplies the snackbar
		// anchor below.
		Activity ctx = (Activity) this.ctx;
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
			Snackbar.make(ctx.findViewById(android.R.id.content), ctx.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
		} else if (result.httpCode == 404) {
			Snackbar.make(ctx.findViewById(android.R.id.content), ctx.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
		} else if (result.httpCode == 500) {
			Snackbar.make(ctx.findViewById(android.R.id.content), ctx.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
		} else {
			// When likeResult is null, the existing Likes are kept and the listener still reports
			// true.
			if (result.likeResult != null) {
				// removeAll on the list itself empties it in place, so any other holder of the
				// same list object sees the new likers. For example, [A, B] followed by a server
				// response of [A, B, C] leaves three entries.
				noteData.Likes.removeAll(noteData.Likes);
				for (final ModelLike.Like like : result.likeResult.Likes) {
					// Each server like is converted into the note's own Like type, copying only Id
					// and Name.
					ModelNoteBase.Like l = new ModelNoteBase.Like();
					l.Id = like.Id;
					l.Name = like.Name;
					noteData.Likes.add(l);
				}
			}
			// The listener is called before the analytics event and without a null check, so it
			// must be set.
			listener.onComplete(true, tv_actionbuttons1, tv_likes, noteData);
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			final Config cfg = new Config(prefs);
			Tracker mTracker = MyApplication.getGaTracker();
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("NoteLike")
					.setAction(cfg.SelectedDomain())
					.setLabel(String.valueOf(noteId))
					.build());
		}
	}
}
