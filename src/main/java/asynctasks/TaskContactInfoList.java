/*
 * Runs a contact-info search off the UI thread and reports the resulting list to a listener.
 * doInBackground forwards the customer id, attn id, info type and own flag to
 * cSearch.ContactInfoList. onPostExecute sends a timing hit, then on 401 opens LoginActivity
 * without calling the listener. It reports failure with a null list on 0, 500 or 404 and success
 * with result.contactInfoList otherwise. No UI other than the login redirect is touched.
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

import controllers.cSearch;

import models.ModelContactInfoList;
import models.ModelResult;

public class TaskContactInfoList extends AsyncTask<Void, Void, ModelResult> {

    public interface AsyncListenerContactInfoGet {
        void onComplete(Boolean success, ModelContactInfoList contactInfos);
    }

    public AsyncListenerContactInfoGet listener;
    private Context ctx;
    private long startTime;
    /**
     * Passed unchanged to cSearch.ContactInfoList, as are contactinfoType and own.
     */
    private int customerId, attnId;
    private String contactinfoType;
    private boolean own;

    public TaskContactInfoList(AsyncListenerContactInfoGet listener, Context ctx, int customerId, int attnId, String contactinfoType, boolean own) {
        this.ctx = ctx;
        this.customerId = customerId;
        this.attnId = attnId;
        this.contactinfoType = contactinfoType;
        this.own = own;
        this.setListener(listener);
    }

    public void setListener(AsyncListenerContactInfoGet listener) {
        Log.d("TEAMGRAM", "TaskContactInfoList - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskContactInfoList - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskContactInfoList - doInBackground - calling controllers.cSearch.ContactInfoList");
        // The clock starts when the background work begins, so executor queue time is excluded
        // from loadTime.
        startTime = System.currentTimeMillis();
        return cSearch.ContactInfoList(ctx, customerId, attnId, contactinfoType, own);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - startTime;
        Tracker tracker = MyApplication.getGaTracker();
        tracker.send(new HitBuilders.TimingBuilder().setCategory("ContactInfo").setValue(loadTime).setVariable("ContactInfoGet").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskContactInfoList - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // Throws ClassCastException if ctx is not an Activity. It is needed only to start
        // LoginActivity.
        final Activity act = (Activity) ctx;

        if (result.httpCode == 401) { // Unauthorized
            Intent intent = new Intent(act, LoginActivity.class);
            if (result.isLockedout) {
                intent.putExtra("error401locked", true);
            } else {
                intent.putExtra("error401", true);
            }
            act.startActivity(intent);
        } else if (result.httpCode == 0) {
            if (listener != null) listener.onComplete(false, null);
        } else if (result.httpCode == 500) {
            if (listener != null) listener.onComplete(false, null);
        } else if (result.httpCode == 404) {
            if (listener != null) listener.onComplete(false, null);
        } else {
            if (listener != null) listener.onComplete(true, result.contactInfoList);
        }
    }
}
