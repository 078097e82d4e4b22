/*
 * Fetches the mail list for one entity on a worker thread and shows it in a pull-to-refresh list.
 * The constructor stores the list view, its adapter, the activity and the id. doInBackground calls
 * cLeads.GetMails. onPostExecute then runs on the UI thread: it sends a timing hit and ends the
 * refresh spinner. It then routes to login, shows an error Snackbar, attaches an empty-list view
 * or fills the adapter. The listener is told on every path except the 401 redirect, which returns
 * before reaching it.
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
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import controllers.cLeads;

import fragments.fLeadEmails;

import models.ModelResult;

import org.joda.time.DateTime;

public class TaskLeadMails extends AsyncTask<Void, Void, ModelResult> {
    private PullToRefreshListView fList;
    private fLeadEmails.ArrayAdapterExtension adapter;
    private Activity activity;
    private long startTime;
    private Integer entityId;
    /**
     * When true, the adapter is emptied before the new mails are added, so a refresh replaces the
     * rows instead of appending to them.
     */
    private Boolean clearAdapterToCompleteRefresh;
    public AsyncListenerLeadMails listener;
    public interface AsyncListenerLeadMails {
        void onComplete();
    }
    public TaskLeadMails(AsyncListenerLeadMails mail, Activity act, int id, PullToRefreshListView pullToRefreshListView, fLeadEmails.ArrayAdapterExtension arrayAdapterExtension, Boolean clearAdapterToRefreshComplete) {
        setListener(mail);
        activity = act;
        fList = pullToRefreshListView;
        adapter = arrayAdapterExtension;
        clearAdapterToCompleteRefresh = clearAdapterToRefreshComplete;
        entityId = id;
    }

    public void setListener(AsyncListenerLeadMails mail) {
        Log.d("TEAMGRAM", "TaskLeadMails - setListener fired");
        this.listener = mail;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskLeadMails - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskLeadMails - doInBackground - calling controllers.cLeads.GetMails");
        // Set on the worker thread and read in onPostExecute. The reported time therefore runs
        // from the start of the request to the UI-thread handling of its result.
        startTime = System.currentTimeMillis();
        return cLeads.GetMails(activity, entityId);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - startTime;
        Tracker t = MyApplication.getGaTracker();
        t.send(new HitBuilders.TimingBuilder().setCategory("Lead").setValue(loadTime).setVariable("LeadGetMails").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskLeadMails - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // The refresh indicator is stopped before the status check, so it ends on every path,
        // including the 401 redirect below.
        fList.onRefreshComplete();
        fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());

        // A 401 opens the login screen with a flag saying whether the account is locked out. It
        // then returns, so loadMoreComplete and the listener are not reached.
        if (result.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout)
                intent.putExtra("error401locked", true);
            else
                intent.putExtra("error401", true);
            activity.startActivity(intent);
            return;
        } else if (result.httpCode == 0) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 404) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else {
            // A non-null but empty Mails list adds a centred grey placeholder to the list's parent
            // and sets it as the list's empty view. The adapter is not cleared in this case.
            if (result.leadMails != null && result.leadMails.Mails != null && result.leadMails.Mails.size() == 0) {
                TextView emptyView = new TextView(activity.getApplicationContext());
                emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                emptyView.setText(R.string.empty_maillist);
                emptyView.setTextSize(20);
                emptyView.setTextColor(Color.parseColor("#bababa"));
                emptyView.setVisibility(View.GONE);
                emptyView.setGravity(Gravity.CENTER);
                ((ViewGroup) fList.getParent()).addView(emptyView);
                fList.setEmptyView(emptyView);
            } else {
                if (clearAdapterToCompleteRefresh)
                    adapter.clear();
                // Mails are added only when both leadMails and its list exist. A null list leaves
                // the adapter as cleared above, or unchanged if no clear was requested.
                if (result.leadMails != null && result.leadMails.Mails != null)
                    adapter.addAll(result.leadMails.Mails);
            }
        }
        fList.loadMoreComplete();
        Log.d("TEAMGRAM", "TaskLeadMails - calling Listener.onComplete");
        listener.onComplete();
    }
}
