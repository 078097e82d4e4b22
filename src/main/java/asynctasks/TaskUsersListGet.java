/*
 * Loads the individuals of one department through cOwnIndividual.Get on a background thread and
 * fills a pull-to-refresh list adapter with them. onPostExecute first sends a timing hit, calls
 * onRefreshComplete and sets a last-updated label, so these happen whatever the reply. The HTTP
 * code then decides: 401 opens LoginActivity, and 0, 404 and 500 show a snackbar, each returning
 * early, while any other code either adds the rows or, when none came back, attaches a text view
 * as the list's empty view. No listener is called; the adapter and the list are the only outputs.
 */
package asynctasks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import controllers.cOwnIndividual;

import fragments.fUsers;

import models.ModelResult;

import org.joda.time.DateTime;

public class TaskUsersListGet extends AsyncTask<Void, Void, ModelResult> {
    private int departmentId;
    /**
     * Serves as the Context for the controller call, the host for snackbars and the starting point
     * for LoginActivity.
     */
    private Activity activity;
    /**
     * Used without null checks, so a caller has to pass an adapter.
     */
    private fUsers.ArrayAdapterExtensionUsers adapter;
    private PullToRefreshListView fList;
    /**
     * Unboxed in onPostExecute, so it must not be null; true empties the adapter before the reply
     * is applied.
     */
    private Boolean clearAdapterToCompleteRefresh;
    private long startTime;

    public TaskUsersListGet(
            Activity activity,
            PullToRefreshListView fList, fUsers.ArrayAdapterExtensionUsers adapter, int departmentId, Boolean clearAdapterToCompleteRefresh) {

        this.activity = activity;
        this.fList = fList;
        this.adapter = adapter;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
        this.departmentId = departmentId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskUsersListGet - onPreExecute fired");

    }

    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskUsersListGet - doInBackground - calling controllers.cOwnIndividual.Get");
        // Read back in onPostExecute to time the request for analytics.
        startTime = System.currentTimeMillis();
        return cOwnIndividual.Get(this.activity, departmentId);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long durationStartToFinish = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("OwnIndividual").setValue(durationStartToFinish).setVariable("OwnIndividual").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskUsersListGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + durationStartToFinish);

        fList.onRefreshComplete();
        // Joda's DateTime.toString gives the current time as ISO-8601 text in the default time
        // zone.
        String label = DateTime.now().toString();
        fList.getLoadingLayoutProxy().setLastUpdatedLabel(label);

        if(result.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);
            if(result.isLockedout){
                intent.putExtra("error401locked", true);
            } else {
                intent.putExtra("error401", true);
            }
            activity.startActivity(intent);
            return;
        } else if(result.httpCode == 0) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            return;
        } else if(result.httpCode == 404) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            return;
        } else if(result.httpCode == 500) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            return;
        } else {
            // A missing model, a missing list or an empty list all count as no data.
            if (result.ownindividual == null || result.ownindividual.Individuals == null || result.ownindividual.Individuals.size() == 0) {
                // Without a full refresh the rows already shown are kept.
                if (clearAdapterToCompleteRefresh) {
                    this.adapter.clear();
                }
                // Built in code, added to the list's parent view and passed to setEmptyView; it
                // starts as GONE rather than being shown directly.
                TextView tv = new TextView(activity.getApplicationContext());
                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tv.setText(R.string.empty_ownindividuallist);
                tv.setTextSize(20);
                tv.setTextColor(Color.parseColor("#bababa"));
                tv.setVisibility(View.GONE);
                tv.setGravity(Gravity.CENTER);

                ViewGroup group = (ViewGroup) fList.getParent();
                group.addView(tv);
                fList.setEmptyView(tv);
            } else {
                // The old rows are cleared before the new rows are added when a full refresh is
                // requested.
                if (clearAdapterToCompleteRefresh) {
                    this.adapter.clear();
                }

                Log.d("TEAMGRAM", "TaskUsersListGet - onPostExecute - result.ownindividual.Individuals:" + result.ownindividual.Individuals);
                Log.d("TEAMGRAM", "TaskUsersListGet - onPostExecute - result.ownindividual.Individuals.size():" + result.ownindividual.Individuals.size());
                // When clearAdapterToCompleteRefresh is false these are appended after the rows
                // kept from earlier loads.
                this.adapter.addAll(result.ownindividual.Individuals);
            }
        }
    }
}
