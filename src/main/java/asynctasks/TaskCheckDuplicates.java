/*
 * Runs a duplicate check off the main thread by passing an entity type and a query to
 * cCommon.CheckDuplicates, then reports the outcome on the main thread. doInBackground records the
 * start time, and onPostExecute uses it to send a timing hit before acting on the HTTP status. The
 * status leads either to the login screen or to a single listener callback. A 401 never reaches
 * the listener, and every other status ends in exactly one onComplete call.
 */
package asynctasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.google.android.gms.analytics.HitBuilders;

import controllers.cCommon;

import models.ModelCheckDuplicates;
import models.ModelResult;

public class TaskCheckDuplicates extends AsyncTask<Void, Void, ModelResult> {
    /**
     * Receives the outcome. It must be set before the task runs, because onPostExecute calls it
     * with no null check.
     */
    public AsyncListenerCheckDuplicates listener;
    private String query;
    private String entityType;
    private Context ctx;
    private long startTime;

    public TaskCheckDuplicates(AsyncListenerCheckDuplicates context, Context ctxx, String entityTypex, String queryx) {
        setListener(context);
        ctx = ctxx;
        entityType = entityTypex;
        query = queryx;
    }

    public void setListener(AsyncListenerCheckDuplicates listener) {
        Log.d("TEAMGRAM", "TaskCheckDuplicates - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected ModelResult doInBackground(Void... voids) {
        Log.d("TEAMGRAM", "CheckDuplicates - doInBackground - calling controllers.cCommon.CheckDuplicates");
        // Taken when the background work starts, so the reported time covers the server call and
        // the hand-off back to the main thread.
        startTime = System.currentTimeMillis();
        return cCommon.CheckDuplicates(ctx, entityType, query);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("CheckDuplicates").setValue(loadTime).setVariable("CheckDuplicates").setLabel(null).build());

        Log.d("TEAMGRAM", "TaskCheckDuplicates - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // A 401 sends the user to LoginActivity with one of two boolean extras and skips the
        // listener, so the caller gets no callback in this case.
        if (result.httpCode == 401) {
            //401 yetkisiz erişim.
            Intent loginIntent = new Intent(ctx, LoginActivity.class);

            if (result.isLockedout) {
                //eğer lockout=true gelmişse başarısız girişleri nedeniyle engellenmiş anlamına geliyor. Bu parametreyi gönderiyoruz.
                loginIntent.putExtra("error401locked", true);
            } else {
                loginIntent.putExtra("error401", true);
            }

            ctx.startActivity(loginIntent);
        } else if (result.httpCode == 0) {
            //server response yanıtı gelmedi.
            listener.onComplete(false, null);
        } else if (result.httpCode == 404) {
            //404 ile error verdi request, bunu da sunucu hatası olarak algılıyoruz
            listener.onComplete(false, null);
        } else if (result.httpCode == 500) {
            //500 ile error verdi request, bunu da sunucu hatası olarak algılıyoruz
            listener.onComplete(false, null);
        } else {
            // Any other status counts as success only when a duplicate model came back, including
            // codes not listed above such as 403. Otherwise the listener gets false and null.
            if (result.checkDuplicates != null) {
                Log.d("TEAMGRAM", "TaskCheckDuplicates - calling Listener.onComplete");
                listener.onComplete(true, result.checkDuplicates);
            } else {
                listener.onComplete(false, null);
            }
        }
    }

    /**
     * Callback contract: checkDuplicates is non-null exactly when success is true.
     */
    public interface AsyncListenerCheckDuplicates {
        void onComplete(Boolean success, ModelCheckDuplicates checkDuplicates);
    }
}
