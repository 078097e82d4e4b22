/*
 * Fetches the status history of an order, proposal or purchase off the UI thread and hands the
 * list to a listener. The entityType strings "Order", "Proposal" and "Purchase" choose the
 * controller in doInBackground. onPostExecute sends a timing hit and handles the HTTP code. A 401
 * opens LoginActivity and returns without calling the listener; codes 0, 404 and 500 show a
 * snackbar and still pass result.statusLog on.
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
import com.google.android.material.snackbar.Snackbar;

import controllers.cOrders;
import controllers.cProposals;
import controllers.cPurchases;

import java.util.List;

import models.ModelResult;
import models.ModelStatusLog;

public class TaskStatusLog extends AsyncTask<Void, Void, ModelResult> {

    // This is the listener that will be told when this task is finished
    public AsyncListenerStatusLog listener;
    private String entityType;
    /**
     * Identifier of the entity whose status log is requested, passed unchanged to the chosen
     * controller.
     */
    private int entityId;
    private Activity activity;
    private long startTime;

    // This is the method that the calling activity will use to set the listener
    public void setListener(AsyncListenerStatusLog listener) {
        Log.d("TEAMGRAM", "TaskStatusLog - setListener fired");
        this.listener = listener;
    }

    public TaskStatusLog(AsyncListenerStatusLog listener, Activity activity, String entityType, int entityId) {
        this.setListener(listener);
        this.activity = activity;
        this.entityType = entityType;
        this.entityId = entityId;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskStatusLog - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {

        Log.d("TEAMGRAM", "TaskStatusLog - doInBackground - calling controllers.cOrders.GetMails");

        startTime = System.currentTimeMillis();

        // A switch on a String throws NullPointerException when entityType is null; only the three
        // exact, case-sensitive values below match.
        switch (entityType) {
            case "Order":
                return cOrders.StatusLog(this.activity, this.entityId);
            case "Proposal":
                return cProposals.StatusLog(this.activity, this.entityId);
            case "Purchase":
                return cPurchases.StatusLog(this.activity, this.entityId);
        }

        // Reached for any other entityType. onPostExecute then reads result.httpCode from this
        // null and throws NullPointerException.
        return null;
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        long loadTimeMilliseconds = System.currentTimeMillis() - startTime;
        // The category is entityType, so the StatusLog timings are grouped per entity type.
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory(entityType)
                .setValue(loadTimeMilliseconds)
                .setVariable("StatusLog")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskStatusLog - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTimeMilliseconds);

        // A 401 opens the login screen with a locked-out or plain error extra and returns, so the
        // listener never hears about this request.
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
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 404) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }

        // Reached for every code except 401, including 0, 404 and 500. The listener receives
        // whatever statusLog the result carries and is called without a null check.
        listener.onComplete(result.statusLog);
    }

    //This is the interface that we use to communicate from an activity to the caller
    public interface AsyncListenerStatusLog {
        void onComplete(List<ModelStatusLog> statuslogList);
    }
}
