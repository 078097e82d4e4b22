/*
 * Loads the e-mails of one contact off the UI thread and shows them in a pull-to-refresh list.
 * doInBackground records a start time and calls cContact.GetMails with the stored entity id.
 * onPostExecute runs on the UI thread and sends the elapsed time to analytics, then ends the
 * list's refresh state. It then branches on the HTTP code: 401 opens the login screen, 0, 404 and
 * 500 show a snackbar, and any other code fills the adapter or installs an empty-list placeholder.
 */
package asynctasks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import controllers.cContact;

import fragments.fContactEmails;

import models.ModelResult;

import org.joda.time.DateTime;

public class TaskContactMails extends AsyncTask<Void, Void, ModelResult> {
    private fContactEmails.ArrayAdapterExtension adapter;
    private Activity activity;
    /**
     * When true, the adapter is emptied before new rows are added, so a refresh replaces the list
     * instead of appending to it. It is unboxed in onPostExecute, so it must not be null.
     */
    private Boolean clearAdapterToCompleteRefresh;
    private Integer entityId;
    private PullToRefreshListView fList;
    public AsyncListenerContactMails listener;
    /**
     * Written in doInBackground and read in onPostExecute, so the timing covers the background
     * call plus the hand-off back to the UI thread.
     */
    private long startTime;

    public interface AsyncListenerContactMails {
        void onComplete();
    }

    public TaskContactMails(AsyncListenerContactMails callback, Activity activity, int entityId, PullToRefreshListView fList, fContactEmails.ArrayAdapterExtension adapter, Boolean clearAdapterToCompleteRefresh) {
        setListener(callback);
        this.activity = activity;
        this.fList = fList;
        this.adapter = adapter;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
        this.entityId = Integer.valueOf(entityId);
    }

    public void setListener(AsyncListenerContactMails callback) {
        Log.d("TEAMGRAM", "TaskContactMails - setListener fired");
        this.listener = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskContactMails - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskContactMails - doInBackground - calling controllers.cContact.GetMails");
        this.startTime = System.currentTimeMillis();
        return cContact.GetMails(this.activity, this.entityId.intValue());
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - this.startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Contact").setValue(loadTime).setVariable("ContactGetMails").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskContactMails - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);
        this.fList.onRefreshComplete();
        this.fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());
        // A 401 opens LoginActivity with an extra that separates a locked-out account from a plain
        // unauthorised one. It then returns at once, so loadMoreComplete and the listener are both
        // skipped on this path.
        if (result.httpCode == 401) {
            Intent i = new Intent(this.activity, LoginActivity.class);
            if (result.isLockedout) {
                i.putExtra("error401locked", true);
            } else {
                i.putExtra("error401", true);
            }
            this.activity.startActivity(i);
            return;
        } else if (result.httpCode == 0) {
            Snackbar.make(this.activity.findViewById(android.R.id.content), this.activity.getString(R.string.noresponse), 0).show();
        } else if (result.httpCode == 404) {
            Snackbar.make(this.activity.findViewById(android.R.id.content), this.activity.getString(R.string.errorfromserver), 0).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(this.activity.findViewById(android.R.id.content), this.activity.getString(R.string.errorfromserver), 0).show();
        } else if (result.contactMails == null || result.contactMails.Mails == null || result.contactMails.Mails.size() != 0) {
            if (this.clearAdapterToCompleteRefresh.booleanValue()) {
                this.adapter.clear();
            }
            if (!(result.contactMails == null || result.contactMails.Mails == null)) {
                this.adapter.addAll(result.contactMails.Mails);
            }
        } else {
            // The placeholder is built in code: -1 is MATCH_PARENT, 8 is View.GONE and 17 is
            // Gravity.CENTER. setEmptyView lets the list decide when to show it. It is added to
            // the list's parent, which must be a ViewGroup for the cast to hold.
            TextView emptyTextView = new TextView(this.activity.getApplicationContext());
            emptyTextView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            emptyTextView.setText(R.string.empty_maillist);
            emptyTextView.setTextSize(20.0f);
            emptyTextView.setTextColor(Color.parseColor("#bababa"));
            emptyTextView.setVisibility(8);
            emptyTextView.setGravity(17);
            ((ViewGroup) this.fList.getParent()).addView(emptyTextView);
            this.fList.setEmptyView(emptyTextView);
        }
        // Runs on every outcome except 401, including the error snackbars, so the list leaves its
        // load-more state before the listener is told.
        this.fList.loadMoreComplete();
        Log.d("TEAMGRAM", "TaskContactMails - calling Listener.onComplete");
        this.listener.onComplete();
    }
}
