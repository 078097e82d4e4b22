/*
 * Deletes one purchase by id in the background and reports whether it worked. doInBackground calls
 * cPurchases.Delete with the strong context. onPostExecute reads the context through a
 * WeakReference and, if it has been collected, logs to Crashlytics and stops. Otherwise it sends a
 * timing hit and maps the HTTP code to a snackbar and a boolean for the listener. For codes other
 * than 0, 401, 404 and 500 it also sends an analytics event keyed by the selected domain and the
 * id, then relies on the purchaseDelete flag in the body. Every snackbar is anchored on the view
 * the activity finds under R.id.rl_listviewRow.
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

import controllers.cPurchases;

import helpers.Config;
import helpers.Crashlytics;

import java.lang.ref.WeakReference;

import models.ModelResult;

public class TaskPurchaseDelete extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Called without a null check in every notifying branch, so a listener must be set before the
     * task completes with any code other than 401.
     */
    public AsyncListenerDeletePurchase listener;
    private Context ctx;
    /**
     * Lets onPostExecute detect that the context has been garbage collected; it wraps the same
     * object held in ctx.
     */
    private WeakReference<Context> weakContext;
    /**
     * Purchase id sent to the server and also used as the label of the success analytics event.
     */
    private int id;

    private long startTime;

    public TaskPurchaseDelete(Context ctx, AsyncListenerDeletePurchase listener, int id) {

        setListener(listener);

        // set context variables if required
        this.ctx = ctx;
        this.id = id;

        weakContext = new WeakReference<>(ctx);
    }

    public void setListener(AsyncListenerDeletePurchase listener) {
        Log.d("TEAMGRAM", "TaskPurchaseDelete - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskPurchaseDelete - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskPurchaseDelete - doInBackground - calling controllers.cPurchases.Delete");

        // Start of the timed span; it is taken on the worker thread, so time spent waiting for the
        // task to be scheduled is not counted.
        startTime = System.currentTimeMillis();

        return cPurchases.Delete(ctx, id);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // calculate how long it took to get the response in milliseconds
        long loadTime = System.currentTimeMillis() - startTime;
        // send the load time to google analytics
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("PurchaseDelete")
                .setValue(loadTime)
                .setVariable("PurchaseDelete")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskPurchaseDelete - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // Resolved once; if it is null, the task returns before touching any view and the listener
        // is never called.
        Context context = weakContext.get();
        if (context == null) {
            Crashlytics.log("E", "TEAMGRAM", "TaskPurchaseDelete onPostExecute - context == null, do nothing, return");
            return;
        }
        else {
            // 401 opens LoginActivity, flagging a locked-out account separately, and skips the
            // listener.
            if (result.httpCode == 401) {
                Intent login_intent = new Intent(context, LoginActivity.class);
                if(result.isLockedout) { login_intent.putExtra("error401locked",true); }
                else { login_intent.putExtra("error401",true); }
                context.startActivity(login_intent);
            } else if (result.httpCode == 0) {
                Snackbar.make(((Activity) context).findViewById(R.id.rl_listviewRow),
                        context.getString(R.string.noresponse), Snackbar.LENGTH_LONG)
                        .show();
                listener.onComplete(false);
            } else if (result.httpCode == 500) {
                Snackbar.make(((Activity) context).findViewById(R.id.rl_listviewRow),
                        context.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG)
                        .show();
                listener.onComplete(false);
            } else if (result.httpCode == 404){
                // 404 shows the same server-error text as 500 and reports failure.
                Snackbar.make(((Activity) context).findViewById(R.id.rl_listviewRow),
                        context.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG)
                        .show();
                listener.onComplete(false);
            } else {
                // Reached for any code other than 0, 401, 404 and 500; the preferences are read
                // only here, to name the selected domain in the analytics event.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                Config config = new Config(prefs);

                MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("PurchaseDelete")
                        .setAction(config.SelectedDomain())
                        .setLabel(String.valueOf(id))
                        .build());

                Log.d("TEAMGRAM", "TaskPurchaseDelete - calling Listener.onComplete - result.purchaseDelete.Result:" + result.purchaseDelete.Result);

                // An HTTP success can still carry Result false, which is treated as a failed
                // delete with its own message.
                if (result.purchaseDelete.Result) {
                    Log.d("TEAMGRAM", "TaskPurchaseDelete - calling Listener.onComplete - result.purchaseDelete.Result:true - listener.onComplete(true)");
                    Snackbar.make(((Activity) context).findViewById(R.id.rl_listviewRow),
                            context.getString(R.string.order_deleted), Snackbar.LENGTH_LONG)
                            .show();
                    listener.onComplete(true);
                } else {
                    Log.d("TEAMGRAM", "TaskPurchaseDelete - calling Listener.onComplete - result.purchaseDelete.Result:false - listener.onComplete(false)");

                    Snackbar.make(((Activity) context).findViewById(R.id.rl_listviewRow),
                            context.getString(R.string.order_notdeleted), Snackbar.LENGTH_LONG)
                            .show();
                    listener.onComplete(false);
                }
            }
        }
    }

    public interface AsyncListenerDeletePurchase {
        void onComplete(Boolean success);
    }

}
