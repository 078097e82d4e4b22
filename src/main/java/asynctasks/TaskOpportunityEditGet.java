/*
 * Loads an opportunity's data for editing off the main thread. doInBackground calls
 * cOpportunity.EditGet with the id, and onPostExecute records timing with the analytics tracker,
 * hides the page's progress bar and reports success or failure to the listener. The context must
 * be an Activity and the view must contain R.id.progressbar_page, since both are used without
 * checks. A 401 opens LoginActivity and, unlike the other statuses, leaves the listener uncalled.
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
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import controllers.cOpportunity;

import java.net.HttpURLConnection;

import models.ModelOpportunityEditGet;
import models.ModelResult;

public class TaskOpportunityEditGet extends AsyncTask<Void, Void, ModelResult> {

    private Context ctx;
    private int id;
    private View view;
    private long startTime;

    /**
     * Receives whether usable data arrived plus the loaded model, which is null whenever the flag
     * is false.
     */
    public interface AsyncListenerEditGet{
        void onComplete(Boolean _Result, ModelOpportunityEditGet modelOpportunityEditGet);
    }
    public AsyncListenerEditGet listener;

    public void setListener(AsyncListenerEditGet listener){
        Log.d("TEAMGRAM", "TaskOpportunityEditGet - setListener fired");
        this.listener = listener;
    }

    public TaskOpportunityEditGet(AsyncListenerEditGet mListener, Context ctx, int id, View v) {
        this.ctx = ctx;
        this.id = id;
        view = v;
        setListener(mListener);
    }

    /**
     * Shows nothing itself; the progress bar in the given view is only hidden, in onPostExecute.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskOpportunityEditGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskOpportunityEditGet - doInBackground - calling controllers.cOpportunity.EditGet");
        // Taken on the worker thread right before the request, so the timing sent later also
        // includes the wait for the main thread.
        startTime = System.currentTimeMillis();
        return cOpportunity.EditGet(ctx, id);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadtime = (System.currentTimeMillis() - startTime);
        // analytic icin timing
        Tracker t = MyApplication.getGaTracker();
        t.send(new HitBuilders.TimingBuilder().setCategory("Opportunity").setValue(loadtime).setVariable("OpportunityEditGet").setLabel(null).build());
        // analytic

        Log.d("TEAMGRAM", "TaskOpportunityEditGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadtime);

        Activity a = (Activity) ctx;

        // Hidden before the status checks so it disappears on every outcome, including the 401
        // redirect.
        ProgressBar progressBar = view.findViewById(R.id.progressbar_page);
        progressBar.setVisibility(View.GONE);

        if (result.httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            Intent myIntent = new Intent(a, LoginActivity.class);
            if (result.isLockedout)
                myIntent.putExtra("error401locked", true);
            else
                myIntent.putExtra("error401", true);
            a.startActivity(myIntent);
        } else {
            // The null checks let the task run without a listener; a 404 reports failure silently,
            // with no snackbar.
            if (result.httpCode == 0) {
                Snackbar.make(a.findViewById(android.R.id.content), a.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
                if (listener != null) listener.onComplete(false, null);
            } else if (result.httpCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                Snackbar.make(a.findViewById(android.R.id.content), a.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
                if (listener != null) listener.onComplete(false, null);
            } else if (result.httpCode == HttpURLConnection.HTTP_NOT_FOUND) {
                if (listener != null) listener.onComplete(false, null);
            } else {
                // A 2xx status is passed on as success with result.opportunityEditGet; any other
                // status reports false with null data.
                boolean ok = result.httpCode >= 200 && result.httpCode < 300;
                if (listener != null) listener.onComplete(ok, ok ? result.opportunityEditGet : null);
            }
        }
    }
}
