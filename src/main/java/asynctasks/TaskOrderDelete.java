/*
 * Deletes an order by id on a background thread and reports success or failure to a listener, with
 * a Snackbar anchored to a list-row view. doInBackground calls cOrders.Delete with the stored id.
 * onPostExecute sends a timing hit, then resolves the Context through a WeakReference. If the
 * Context has been collected, it logs the fact and returns without notifying anyone. Otherwise it
 * redirects to login on 401, maps 0, 404 and 500 to failure, and for other codes uses
 * orderDelete.Result to choose the message and the flag passed to the listener.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;

import controllers.cOrders;

import helpers.Config;
import helpers.Crashlytics;

import java.lang.ref.WeakReference;

import models.ModelResult;

public class TaskOrderDelete extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Checked in onPostExecute, so a Context that has already been collected ends handling early
     * instead of touching a dead screen.
     */
    private WeakReference<Context> weakContext;
    /**
     * Used for the controller call in doInBackground. UI work in onPostExecute goes through
     * weakContext instead.
     */
    private Context ctx;
    private int id;
    public AsyncListenerDeleteOrder listener;
    private long startTime;


    public interface AsyncListenerDeleteOrder {
        void onComplete(Boolean result);
    }

    /**
     * Unlike the sibling tasks, this constructor takes the Context first and the listener second.
     */
    public TaskOrderDelete(Context context, AsyncListenerDeleteOrder asyncTask, int idx) {
        setListener(asyncTask);
        this.ctx = context;
        this.id = idx;
        weakContext = new WeakReference<>(context);
    }

    public void setListener(AsyncListenerDeleteOrder listener) {
        Log.d("TEAMGRAM", "TaskOrderDelete - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskOrderDelete - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... arg0) {
        Log.d("TEAMGRAM", "TaskOrderDelete - doInBackground - calling controllers.cOrders.Delete");
        // The start time is taken on the worker thread, so the timing covers only the delete
        // request.
        startTime = System.currentTimeMillis();
        return cOrders.Delete(ctx, id);
    }

    @Override
    protected void onPostExecute(ModelResult modelResult) {
        // For example, a start at 2000 ms and an end at 2600 ms yields 600 ms for the OrderDelete
        // timing hit.
        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("OrderDelete").setValue(loadTime).setVariable("OrderDelete").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskOrderDelete - onPostExecute - result.httpCode:" + modelResult.httpCode + " - loadTime:" + loadTime);

        Context context = weakContext.get();

        // When the screen is gone, the listener is not called, for any HTTP code.
        if(context == null){
            Crashlytics.log("E", "TEAMGRAM", "TaskOrderDelete onPostExecute - context == null, do nothing, return");
            return;
        }

        // A 401 launches LoginActivity with a locked-out or plain 401 extra and returns before any
        // listener call.
        if (modelResult.httpCode == 401) {
            Intent iError = new Intent(context, LoginActivity.class);
            if (modelResult.isLockedout) {
                iError.putExtra("error401locked", true);
            } else {
                iError.putExtra("error401", true);
            }
            context.startActivity(iError);
            return;
        } else if (modelResult.httpCode == 0) {
            // The Context is cast to Activity, and the Snackbar is attached to the view with id
            // rl_listviewRow, so the hosting screen must contain that view.
            Snackbar.make(((Activity) context).findViewById(R.id.rl_listviewRow), context.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            listener.onComplete(false);
        } else if (modelResult.httpCode == 500) {
            Snackbar.make(((Activity) context).findViewById(R.id.rl_listviewRow), context.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            listener.onComplete(false);
        } else if (modelResult.httpCode == 404) {
            Snackbar.make(((Activity) context).findViewById(R.id.rl_listviewRow), context.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            listener.onComplete(false);
        } else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            Config cfg = new Config(sp);
            // Sent only when the request completed, with the selected domain as the action and the
            // order id as the label.
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("OrderDelete")
                            .setAction(cfg.SelectedDomain())
                            .setLabel(String.valueOf(this.id))
                            .build()
            );
            Log.d("TEAMGRAM", "TaskOrderDelete - calling Listener.onComplete - result.orderDelete.Result:" + modelResult.orderDelete.Result);
            // Any code outside 401, 0, 404 and 500, for example 200, reaches this check. Result
            // true shows the deleted message and reports true; false shows the not-deleted message
            // and reports false.
            if(modelResult.orderDelete.Result){
                Log.d("TEAMGRAM", "TaskOrderDelete - calling Listener.onComplete - result.orderDelete.Result:true - listener.onComplete(true)");
                Snackbar.make(((Activity) context).findViewById(R.id.rl_listviewRow), context.getString(R.string.order_deleted), Snackbar.LENGTH_LONG).show();
                listener.onComplete(true);
            } else {
                Log.d("TEAMGRAM", "TaskOrderDelete - calling Listener.onComplete - result.orderDelete.Result:false - listener.onComplete(false)");
                Snackbar.make(((Activity) context).findViewById(R.id.rl_listviewRow), context.getString(R.string.order_notdeleted), Snackbar.LENGTH_LONG).show();
                listener.onComplete(false);
            }

        }
    }

}
