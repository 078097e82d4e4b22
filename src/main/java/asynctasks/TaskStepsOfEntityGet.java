/*
 * Loads the list of next steps for one entity off the UI thread through
 * cTasks.WhatsNextListOfAnEntity and passes it to a listener. doInBackground records the start
 * time and makes the call. onPostExecute sends a timing hit and turns a 401 into a redirect to
 * LoginActivity, returning without notifying the listener. Codes 0, 404 and 500 show a snackbar
 * and then still reach the listener.
 */
package asynctasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;

import controllers.cTasks;

import fragments.fStepsOfEntity;

import models.ModelResult;
import models.ModelWhatsNextList;

public class TaskStepsOfEntityGet extends AsyncTask<Void, Void, ModelResult> {

    // This is the listener that will be told when this task is finished
    public AsyncListenerStepsOfEntity listener;
    private Activity activity;
    private fStepsOfEntity.ArrayAdapterExtension adapter;
    private RecyclerView fList;
    /**
     * Identifier of the entity whose next steps are requested, sent to the controller together
     * with the activity.
     */
    private int entityId;
    private long startTime;

    // This is the method that the calling activity will use to set the listener
    public void setListener(AsyncListenerStepsOfEntity listener) {
        Log.d("TEAMGRAM", "TaskStepsOfEntityGet - setListener fired");
        this.listener = listener;
    }

    public TaskStepsOfEntityGet(AsyncListenerStepsOfEntity listener, Activity activity, int entityId,
                                final RecyclerView fList, final fStepsOfEntity.ArrayAdapterExtension adapter) {
        this.setListener(listener);
        this.activity = activity;
        this.fList = fList;
        this.adapter = adapter;
        this.entityId = entityId;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskStepsOfEntityGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskStepsOfEntityGet - doInBackground - calling controllers.cTasks.WhatsNextListOfAnEntity");
        startTime = System.currentTimeMillis();
        // The result is used in onPostExecute without a null check, so the controller is expected
        // to always return an object.
        return cTasks.WhatsNextListOfAnEntity(activity, entityId);
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        long loadTimeMilliseconds = System.currentTimeMillis() - startTime;
        // Elapsed time from the start of doInBackground, sent under the StepsOfEntityGet category.
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("StepsOfEntityGet")
                .setValue(loadTimeMilliseconds)
                .setVariable("StepsOfEntity")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskStepsOfEntityGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTimeMilliseconds);

        // A 401 opens the login screen with a locked-out or plain error extra and returns before
        // the listener is called.
        if (result.httpCode == 401) {
            Intent inte = new Intent(activity, LoginActivity.class);
            if (result.isLockedout) {
                inte.putExtra("error401locked", true);
            } else {
                inte.putExtra("error401", true);
            }
            activity.startActivity(inte);
            return;
        } else if (result.httpCode == 0) {
            // Codes 0, 404 and 500 show a snackbar only. Control then falls through to the
            // listener, which receives whatever list the failed result holds.
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 404) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }

        Log.d("TEAMGRAM", "TaskStepsOfEntityGet - calling Listener.onComplete");
        // The listener is called without a null check. It receives whatsNextListOfAnEntity for
        // every code except 401.
        listener.onComplete(result.whatsNextListOfAnEntity);
    }

    //This is the interface that we use to communicate from an activity to the caller
    public interface AsyncListenerStepsOfEntity {
        void onComplete(ModelWhatsNextList whatsnextlist);
    }
}
