/*
 * Fetches the primary contact list for one customer id in the background and reports it to a
 * listener as a success flag plus the list. It shows no dialog or messages of its own.
 * onPostExecute sends timing, opens the login screen on a 401 and otherwise maps the status to
 * success or failure.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import controllers.cContact;

import models.ModelPrimaryContactList;
import models.ModelResult;

public class TaskPrimaryContactList extends AsyncTask<Void, Void, ModelResult> {
    private Context ctx;
    private int customerId;
    private long startTime;


    public TaskPrimaryContactList(AsyncListenerPrimaryContactList asyncListener, Context context, int cId) {
        ctx = context;
        customerId = cId;
        setListener(asyncListener);
    }

    public void setListener(AsyncListenerPrimaryContactList asyncListener) {
        Log.d("TEAMGRAM", "TaskPrimaryContactList - setListener fired");
        this.listener = asyncListener;
    }

    /**
     * The listener is null-checked before each call, so the task can run without one.
     */
    public AsyncListenerPrimaryContactList listener;

    public interface AsyncListenerPrimaryContactList {
        void onComplete(Boolean success, ModelPrimaryContactList primaryContactList);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskPrimaryContactList - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... voids) {
        Log.d("TEAMGRAM", "TaskPrimaryContactList - doInBackground - calling controllers.cContact.PrimaryContactList");
        startTime = System.currentTimeMillis();
        return cContact.PrimaryContactList(ctx, customerId);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - startTime;
        Tracker mTracker = MyApplication.getGaTracker();
        mTracker.send(new HitBuilders.TimingBuilder().setCategory("PrimaryContactList").setValue(loadTime).setVariable("PrimaryContactList").setLabel(null).build());

        Log.d("TEAMGRAM", "TaskPrimaryContactList - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);
        // ctx must be an Activity here even though it only builds the login Intent.
        final Activity act = (Activity) ctx;
        // On a 401 no callback runs; the caller learns of the failure only through the login
        // screen.
        if (result.httpCode == 401) {
            Intent i = new Intent(act, LoginActivity.class);
            if (result.isLockedout)
                i.putExtra("error401locked", true);
            else
                i.putExtra("error401", true);
            ctx.startActivity(i);
        } else {
            // Only these three codes count as failure. Any other status, such as 403 or 302,
            // reports success with whatever result.primaryContactList holds.
            if (result.httpCode == 0 || result.httpCode == 500 || result.httpCode == 404) //no response or a server error
            {
                if (listener != null)
                    listener.onComplete(false, null);
            } else {
                if (listener != null)
                    listener.onComplete(true, result.primaryContactList);
            }
        }

    }
}
