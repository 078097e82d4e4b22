/*
 * Looks up a phone number through the search controller in the background and tells the listener
 * whether the lookup succeeded, passing the search results with it. No UI is shown. Statuses 401,
 * 0, 404 and 500 report failure with null results, and every other status counts as success.
 * Unlike the list tasks here, a 401 does not open the login screen.
 */
package asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.syvivik.MyApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import models.ModelResult;
import models.ModelSearchResults;

public class TaskCallLogEntityCheck extends AsyncTask<Void, Void, ModelResult> {   //  <Params, Progress, Result>
    public AsyncListenerCallLogEntityCheck listener;

    private Context ctx;
    private String incomingNumber;
	private long startTime;

    public void setListener(AsyncListenerCallLogEntityCheck listener) {
        Log.d("TEAMGRAM", "TaskCallLogEntityCheck - setListener fired");
        this.listener=listener;
    }

    public TaskCallLogEntityCheck(AsyncListenerCallLogEntityCheck listener, Context ctx, String phoneNumber){
        this.setListener(listener);
        this.ctx = ctx;
        this.incomingNumber = phoneNumber;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskCallLogEntityCheck - doInBackground - calling controllers.cSearch.QuickGet");
        startTime = System.currentTimeMillis();
        // The number is the search text; the remaining arguments are fixed values passed as they
        // stand.
        return controllers.cSearch.Get(ctx, this.incomingNumber, null, "", true, true, false, false, false, false, false, false, false, false, false, false);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - startTime;
        Tracker t = MyApplication.getGaTracker();
        t.send(new HitBuilders.TimingBuilder()
                .setCategory("Search")
                .setValue(loadTime)
                .setVariable("CallLogEntityCheck")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskCallLogEntityCheck - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);
		
		// With no listener the timing hit is still sent, but the outcome is dropped.
		if (listener== null){
            return;
        }

        // Each failure status passes null results, so the listener must cope with a null
        // ModelSearchResults.
        if (result.httpCode == 401) {
            listener.onComplete(false, null);
        }else if (result.httpCode == 0) {   // no response
            listener.onComplete(false, null);
        } else if (result.httpCode == 404) {
            listener.onComplete(false, null);
        } else if (result.httpCode == 500) {
            listener.onComplete(false, null);
        } else {
            Log.d("TEAMGRAM", "TaskCallLogEntityCheck - calling Listener.onComplete");
            // Any status outside the four failure codes, including codes not listed, is reported
            // as success with result.searchResults.
            listener.onComplete(true, result.searchResults);
        }
    }


    public interface AsyncListenerCallLogEntityCheck {
        void onComplete(Boolean success, ModelSearchResults results);
    }
}
