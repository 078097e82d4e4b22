/*
 * Deletes one note behind a modal progress dialog and reports whether the server confirmed the
 * deletion. onPreExecute shows a dialog that only its Cancel button can close; that button cancels
 * the task. doInBackground calls cNote.Delete. onPostExecute sends a timing hit, dismisses the
 * dialog, and then handles the result. A 401 opens the login screen, while 0, 404 and 500 show a
 * snackbar. For any other code it logs an analytics event with the selected domain and note id,
 * then calls the listener with true only when resulttext is "true". The listener is not called on
 * the four error codes.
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
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import controllers.cNote;

import helpers.Config;

import models.ModelResult;

public class TaskNoteDelete extends AsyncTask<Void, Void, ModelResult> {
	public AsyncListenerDeleteNote listener;
	private Context ctx;
	private int noteId;
	private long startTime;
	/**
	 * Created in onPreExecute, then dismissed and set to null in onPostExecute.
	 */
	private ProgressDialog dialog;

	public interface AsyncListenerDeleteNote {
		public void onComplete(Boolean success);
	}

	// pass the activity (Context) for displaying the loading spinner
	public TaskNoteDelete(AsyncListenerDeleteNote l, Context _ctx, Integer _noteId) {
		setListener(l);
		// ctx must be an Activity, because onPreExecute and onPostExecute both cast it to one.
		this.ctx = _ctx;

		this.noteId = _noteId;
	}

	public void setListener(AsyncListenerDeleteNote l) {
		Log.d("TEAMGRAM", "TaskNoteDelete - setListener fired");
		this.listener = l;
	}

	@Override
	protected void onPreExecute() {
		final Activity activity = (Activity) ctx;
		dialog = new ProgressDialog(ctx);
		dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
		dialog.setMessage(ctx.getString(R.string.notedeleting));
		dialog.setIndeterminate(true);
		// With this setting, the back button and outside taps do not close the dialog; only the
		// Cancel button does.
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// cancel(true) interrupts the background thread. A cancelled AsyncTask calls
				// onCancelled instead of onPostExecute, so the listener is never notified.
				if(getStatus() != Status.FINISHED) {
					cancel(true);
					Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected ModelResult doInBackground(Void... voids) {
		Log.d("TEAMGRAM", "TaskNoteDelete - doInBackground - calling controllers.cNote.Delete");
		startTime = System.currentTimeMillis();
		return cNote.Delete(ctx, noteId);
	}

	@Override
	protected void onPostExecute(final ModelResult result) {
		long loadTime = System.currentTimeMillis() - startTime;
		Tracker t = MyApplication.getGaTracker();
		t.send(new HitBuilders.TimingBuilder().setCategory("Note").setValue(loadTime).setVariable("NoteDelete").setLabel(null).build());
		Log.d("TEAMGRAM", "TaskNoteDelete - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

		Activity ctx = (Activity) this.ctx;
		// Exceptions from dismiss are ignored so that the result is still handled.
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
				dialog = null;
			} catch (Exception e) {
			}
		}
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
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			final Config cfg = new Config(prefs);
			Tracker mTracker = MyApplication.getGaTracker();
			// This event is sent for every non-error code, before resulttext is checked, so
			// unconfirmed deletions are counted as well.
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("NoteDelete")
					.setAction(cfg.SelectedDomain())
					.setLabel(String.valueOf(noteId))
					.build());

			// This is an exact string comparison: a resulttext of "True" or "1" goes to the
			// failure branch and calls onComplete(false).
			if (result.resulttext.equals("true")) {
				Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), ctx.getString(R.string.notedeleted), Snackbar.LENGTH_LONG).show();
				listener.onComplete(true);
			} else {
				Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), ctx.getString(R.string.notenotdeleted), Snackbar.LENGTH_LONG).show();
				listener.onComplete(false);
			}
		}
	}
}
