/*
 * Loads the orgbox list through cCommon.OrgBoxList on a background thread and puts it into the
 * adapter of a pull-to-refresh list. It shows no progress dialog. Instead, onPostExecute ends the
 * pull-to-refresh animation and stamps the last-updated label before looking at the HTTP code. A
 * 401 opens LoginActivity; 0, 404 and 500 show a Snackbar. For any other code, a null department
 * list installs an empty-state TextView, and a non-null list is appended to the adapter, which is
 * cleared first when the refresh flag is set.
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

import controllers.cCommon;

import fragments.fDepartments;

import models.ModelResult;

import org.joda.time.DateTime;

public class TaskDepartmentsList extends AsyncTask<Void, Void, ModelResult> {

    private Activity activity;
    private PullToRefreshListView fList;
    private fDepartments.ArrayAdapterExtensionDepartments adapter;
    /**
     * Unboxed at the adapter.clear check, so a null value throws there, but only when a department
     * list actually arrives.
     */
    private Boolean clearAdapterToCompleteRefresh;
    private long startTime = 0;

    public TaskDepartmentsList(Activity a, PullToRefreshListView l, fDepartments.ArrayAdapterExtensionDepartments ad, Boolean pClearAdapterToCompleteRefresh) {
        activity = a;
        fList = l;
        adapter = ad;
        clearAdapterToCompleteRefresh = pClearAdapterToCompleteRefresh;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskDepartmentsList - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskDepartmentsList - doInBackground - calling controllers.cCommon.OrgBoxList");
        // The timer starts just before the network call and is read back on the UI thread in
        // onPostExecute.
        startTime = System.currentTimeMillis();
        // The returned object is dereferenced in onPostExecute without a null check, so OrgBoxList
        // has to return a result even on failure.
        ModelResult result = cCommon.OrgBoxList(activity);
        return result;
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        //Calculating the load time
        long loadTime = System.currentTimeMillis() - startTime;
        // Google Analytics
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Departments")
                .setValue(loadTime)
                .setVariable("Departments")
                .setLabel(null)
                .build());
        Log.d("TEAMGRAM", "TaskDepartmentsList - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // This runs before any HTTP check, so the refresh animation stops even on the 401 path
        // that returns early.
        fList.onRefreshComplete();
        // Joda's DateTime.toString produces an ISO-8601 timestamp, which becomes the label text.
        fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());

        // A 401 leaves the adapter untouched. isLockedout picks which extra LoginActivity
        // receives.
        if (result.httpCode == 401) {
            Intent loginIntent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout) {
                loginIntent.putExtra("error401locked", true);
            } else {
                loginIntent.putExtra("error401", true);
            }
            activity.startActivity(loginIntent);
            return;
        } else if (result.httpCode == 0) {
            final Snackbar mSnackBar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG);
            mSnackBar.show();
        }
        else if (result.httpCode == 404) {
            final Snackbar mSnackBar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG);
            mSnackBar.show();
        }
        else if (result.httpCode == 500) {
            final Snackbar mSnackBar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG);
            mSnackBar.show();
        }
        else if (result.departmentlist == null) {
                // create an empty view in case the list comes empty
                TextView emptyText = new TextView(activity.getApplicationContext());
                // The view is built with the application context and sized to fill its parent, so
                // the message is centred over the list area.
                emptyText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                emptyText.setText(R.string.empty_departmentlist);
                emptyText.setTextSize(20);
                emptyText.setTextColor(Color.parseColor("#bababa"));
                // The view starts hidden; once it is passed to setEmptyView, the list decides when
                // to show it.
                emptyText.setVisibility(View.GONE);
                emptyText.setGravity(Gravity.CENTER);
                ((ViewGroup) fList.getParent()).addView(emptyText);
                // The view is first added to the list's parent layout, because the list itself
                // cannot host it. The parent is cast to ViewGroup for that.
                fList.setEmptyView(emptyText);
            } else {
                // When the flag is true the new list replaces the old one; when false it is
                // appended. For example, with 5 rows shown and 3 returned, true leaves 3 rows and
                // false leaves 8.
                if (clearAdapterToCompleteRefresh) {
                    adapter.clear();
                }
                Log.d("TEAMGRAM", "TaskDepartmentsList - onPostExecute - result.departmentlist.OrgBoxList:" + result.departmentlist.OrgBoxList);
                // OrgBoxList is assumed non-null whenever departmentlist is, since size() and
                // addAll are called on it directly.
                Log.d("TEAMGRAM", "TaskDepartmentsList - onPostExecute - result.departmentlist.OrgBoxList.size():" + result.departmentlist.OrgBoxList.size());
                adapter.addAll(result.departmentlist.OrgBoxList);
        }
    }
}
