/*
 * Sends a favorite request for one entity in the background and turns the HTTP outcome into UI
 * feedback and a listener callback. doInBackground passes only the entity id to cCommon.Favorite.
 * onPostExecute logs timing, then on 401 opens LoginActivity and returns without calling the
 * listener. Codes 0, 404 and 500 show a snackbar and report failure. Any other code reports the
 * server's success flag and sends an analytics event labelled with the entity id. The favorite
 * status given to the constructor is passed back unchanged in every callback.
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
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import controllers.cCommon;

import helpers.Config;

import models.ModelResult;

public class TaskFavorite extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Called without a null check on every path except 401, so it must be set before the task
     * completes.
     */
    public AsyncListenerFavorite listener;
    private Context ctx;
    private long startTime;
    private int entityId = 0;
    /**
     * Not sent to the server; returned as-is to the listener.
     */
    private Boolean favStatus;

    // Define the AsyncListener interface
    public interface AsyncListenerFavorite {
        void onComplete(Boolean success, Boolean favoriteStatus);
    }

    public TaskFavorite(Context ctx, AsyncListenerFavorite listener, int id, Boolean fStatus) {
        this.setListener(listener);
        this.ctx = ctx;
        this.entityId = id;
        this.favStatus = fStatus;
    }

    public void setListener(AsyncListenerFavorite listener) {
        Log.d("CRMAPP", "TaskFavorite - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("CRMAPP", "TaskFavorite - doInBackground - calling controllers.cCommon.Favorite");
        startTime = System.currentTimeMillis();

        // The request carries only the context and entityId; favStatus plays no part in it.
        return cCommon.Favorite(this.ctx, this.entityId);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // Milliseconds since doInBackground started, sent as a timing hit.
        long loadTime = System.currentTimeMillis() - startTime;

        // tracker
        Tracker t = MyApplication.getGaTracker();
        t.send(new HitBuilders.TimingBuilder()
                .setCategory("Common")
                .setValue(loadTime)
                .setVariable("Favorite")
                .setLabel(null)
                .build());

        //noinspection ConstantConditions
        Log.d("CRMAPP", "TaskFavorite - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // The cast requires ctx to be an Activity, both for starting LoginActivity and for finding
        // the snackbar's content view.
        Activity act = (Activity) ctx;

        // On 401 the login screen receives error401locked when result.isLockedout is set and
        // error401 otherwise. The early return means the listener never hears about this case.
        if (result.httpCode == 401) {
            // go to login page and display warning
            Intent intent = new Intent(act, LoginActivity.class);
            if (result.isLockedout) {
                intent.putExtra("error401locked", true);
            }
            else {
                intent.putExtra("error401", true);
            }

            act.startActivity(intent);
            return;
        }

        // httpCode 0 is treated as getting no response at all.
        if (result.httpCode == 0) {
            Snackbar.make(act.findViewById(android.R.id.content), ctx.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            listener.onComplete(false, this.favStatus);
        }
        else if (result.httpCode == 404) {
            Snackbar.make(act.findViewById(android.R.id.content), ctx.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            listener.onComplete(false, this.favStatus);
        }
        else if (result.httpCode == 500) {
            Snackbar.make(act.findViewById(android.R.id.content), ctx.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            listener.onComplete(false, this.favStatus);
        }
        else {
            // Every code other than 0, 401, 404 and 500 reaches here, so result.favoriteResult
            // must be non-null for those codes.
            listener.onComplete(result.favoriteResult.Success, this.favStatus);

            // tracker
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(act);            //to get values
            Config config = new Config(sharedPreferences);

            // The event is sent only on this path, with the entity id as its label.
            t.send(new HitBuilders.EventBuilder()
                            .setCategory("Favorite")
                            .setAction(config.SelectedDomain())
                            .setLabel(String.valueOf(entityId))
                            .build()
            );
        }
    }
}
