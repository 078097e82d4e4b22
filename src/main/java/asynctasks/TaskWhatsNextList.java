/*
 * Loads a whatsnext list for an entity type and owner in the background without showing any
 * dialog, then hands result.whatsNextList to a listener. doInBackground times cTasks.WhatsNextList
 * with the stored Activity as context. onPostExecute sends that timing to the analytics tracker
 * and then acts on the HTTP status. A 401 redirects to LoginActivity and ends without a callback,
 * and every other status reaches the listener, after a snackbar for 0, 404 and 500.
 */
package asynctasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import controllers.cTasks;

import models.ModelResult;
import models.ModelWhatsNextList;

public class TaskWhatsNextList extends AsyncTask<Void, Void, ModelResult> {
    /**
     * Held as an Activity, so no cast is needed when it is used for snackbars, strings and the
     * login intent.
     */
    private Activity activity;
    private String entitytype;
    private int selectedOwnerId;
    public AsyncListenerWhatsNextList listener;
    private long startTime;

    public interface AsyncListenerWhatsNextList {
        void onComplete(ModelWhatsNextList model);
    }

    public void setListener(AsyncListenerWhatsNextList listener) {
        Log.d("TEAMGRAM", "TaskWhatsNextList - setListener fired");
        this.listener = listener;
    }

    public TaskWhatsNextList(AsyncListenerWhatsNextList listener, Activity activity, String entitytype, int selectedOwnerId) {
        this.setListener(listener);
        this.activity = activity;
        this.entitytype = entitytype;
        this.selectedOwnerId = selectedOwnerId;
    }

    @Override
    protected void onPreExecute() {
        // No dialog is shown, so the screen stays usable while the list loads.
        Log.d("TEAMGRAM", "TaskWhatsNextList - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskWhatsNextList - doInBackground - calling controllers.cTasks.WhatsNextList");
        // Set on the worker thread just before the call, so loadTime covers only
        // cTasks.WhatsNextList.
        startTime = System.currentTimeMillis();
        return cTasks.WhatsNextList(activity, entitytype, selectedOwnerId);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - startTime;
        Tracker gaTracker = MyApplication.getGaTracker();
        HitBuilders.TimingBuilder timingBuilder = new HitBuilders.TimingBuilder().setCategory("WhatsNextList").setValue(loadTime).setVariable("WhatsNextList").setLabel(null);
        gaTracker.send(timingBuilder.build());
        Log.d("TEAMGRAM", "TaskWhatsNextList - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);
        // A 401 opens LoginActivity with error401locked for a locked-out account or error401
        // otherwise, and returns before the listener.
        if (result.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout) intent.putExtra("error401locked", true);
            else intent.putExtra("error401", true);
            activity.startActivity(intent);
            return;
        } else if (result.httpCode == 0) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 404) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else {
            // Every other status, 200 included, only logs here; no snackbar or event is sent.
            Log.d("TEAMGRAM", "TaskWhatsNextList - calling Listener.onComplete");
        }
        // There is no null check, so a listener is required; it is also called after the error
        // snackbars above.
        listener.onComplete(result.whatsNextList);
    }
}
