/*
 * Loads a task's edit data from the server in the background, for a screen whose page progress bar
 * it hides once the reply arrives. No dialog is shown. doInBackground times cTasks.EditGet for the
 * stored id, and onPostExecute reports the timing, hides the progress bar inside the given view
 * and routes on the HTTP code. A 401 opens the login screen without notifying the listener. Codes
 * 0 and 500 show a snackbar, and 0, 404 and 500 all report false with no data; every other code
 * goes through the 2xx check at the end.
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

import controllers.cTasks;

import models.ModelResult;
import models.ModelTaskEditGet;

public class TaskTaskEditGet extends AsyncTask<Void, Void, ModelResult> {
    private Context ctx;
    private int id;
    /**
     * This view must contain R.id.progressbar_page. onPostExecute hides that bar before any
     * branching, so a missing bar throws and no branch runs.
     */
    private View view;
    public AsyncListenerEditGet listener;
    private long startTime;

    public interface AsyncListenerEditGet {
        void onComplete(Boolean b, ModelTaskEditGet aEditGet);
    }

    /**
     * The listener may be null, because every call to it below is guarded.
     */
    public TaskTaskEditGet(AsyncListenerEditGet listener, Context context, int id, View view) {
        ctx = context;
        this.id = id;
        this.view = view;
        setListener(listener);
    }

    public void setListener(AsyncListenerEditGet listener) {
        Log.d("TEAMGRAM", "TaskTaskEditGet - setListener fired");

        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM","TaskTaskEditGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskTaskEditGet - doInBackground - calling controllers.cTasks.EditGet");
        // The timer starts on the worker thread and is read in onPostExecute.
        startTime = System.currentTimeMillis();
        return cTasks.EditGet(ctx, id);
    }

    @Override
    protected void onPostExecute(ModelResult r) {
        long loadTime = System.currentTimeMillis() - startTime;

        // Build and send timing.
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Task")
                .setValue(loadTime)
                .setVariable("TaskEditGet")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskTaskEditGet - onPostExecute - result.httpCode:" + r.httpCode + " - loadTime:"+loadTime);
        // The context must be an Activity for this cast and for the login redirect.
        final Activity activity = (Activity) ctx;

        ProgressBar progressbarPage = (ProgressBar) view.findViewById(R.id.progressbar_page);
        progressbarPage.setVisibility(View.GONE);

        if (r.httpCode == 401) {
            final Intent intent = new Intent(activity, LoginActivity.class);

            if (r.isLockedout)
                intent.putExtra("error401locked", true);
            else
                intent.putExtra("error401", true);

            activity.startActivity(intent);
        } else if (r.httpCode == 0) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();

            if (listener!=null)
                listener.onComplete(false, null);
        }
        else if (r.httpCode == 500) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();

            if (listener!=null)
                listener.onComplete(false, null);
        }
        else if (r.httpCode == 404) {
            // A 404 reports failure without any snackbar, unlike 0 and 500.
            if (listener!=null)
                listener.onComplete(false, null);
        }
        else
        {
            // A 2xx code counts as success; any other code reports false with null data. The
            // listener is optional here and is null-checked.
            boolean ok = r.httpCode >= 200 && r.httpCode < 300;
            if (listener!=null)
                listener.onComplete(ok, ok ? r.taskEditGet : null);
        }

    }
}
