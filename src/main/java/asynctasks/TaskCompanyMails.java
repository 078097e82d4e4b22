/*
 * Loads a company's mails on a worker thread through cCompany.GetMails and feeds them into a
 * pull-to-refresh list. The caller supplies the list, its adapter and a flag saying whether to
 * clear the adapter first, so the same task serves a full refresh and an append. onPostExecute
 * runs on the UI thread. It sends a timing hit and ends the list's refresh state. It then sends
 * 401 to LoginActivity, shows a Snackbar for 0, 404 and 500, and otherwise fills the adapter or
 * installs an empty view, telling the listener last.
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

import controllers.cCompany;

import fragments.fCompanyEmails;

import models.ModelResult;

import org.joda.time.DateTime;

public class TaskCompanyMails extends AsyncTask<Void, Void, ModelResult> {
    /**
     * Public and replaceable through setListener; it must be non-null by the time onPostExecute
     * reaches its final call.
     */
    public AsyncListenerCompanyMails listener;
    private Activity activity;
    private Integer entityId;
    private PullToRefreshListView fList;
    private fCompanyEmails.ArrayAdapterExtension adapter;
    /**
     * When true, a non-empty successful result replaces the adapter contents; when false, it is
     * appended to the existing rows.
     */
    private Boolean clearAdapterToCompleteRefresh;
    /**
     * Written on the worker thread in doInBackground and read in onPostExecute; AsyncTask makes
     * that write visible to the UI thread.
     */
    private long startTime;

    public TaskCompanyMails(AsyncListenerCompanyMails listener, Activity activity, int entityId, PullToRefreshListView fList, fCompanyEmails.ArrayAdapterExtension adapter, Boolean clearAdapterToCompleteRefresh){
        setListener(listener);
        this.activity = activity;
        this.fList = fList;
        this.adapter = adapter;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
        this.entityId = entityId;
    }

    public void setListener(AsyncListenerCompanyMails listener){
        Log.d("TEAMGRAM", "TaskCompanyMails - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Log.d("TEAMGRAM", "TaskCompanyMails - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskCompanyMails - doInBackground - calling controllers.cCompany.GetMails");
        // Timing starts here rather than in onPreExecute, so time spent waiting in the executor
        // queue is left out of loadTime.
        startTime = System.currentTimeMillis();
        return cCompany.GetMails(activity, entityId);
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        Tracker gaTracker = MyApplication.getGaTracker();
        // Example: a start of 1000 ms and a finish of 1450 ms give a loadTime of 450, sent under
        // the CompanyGetMails variable.
        long loadTime = System.currentTimeMillis() - startTime;
        gaTracker.send(new HitBuilders.TimingBuilder()
                .setCategory("Company")
                .setValue(loadTime)
                .setVariable("CompanyGetMails")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskCompanyMails - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // The refresh state ends before any status branch, so the spinner stops on errors and on
        // 401 too.
        fList.onRefreshComplete();
        fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());

        // A 401 opens the login screen, marking a locked-out account with a separate extra, and
        // returns early, so neither loadMoreComplete nor the listener runs on this path.
        if(result.httpCode == 401){
            Intent transStart = new Intent(activity, LoginActivity.class);
            if(result.isLockedout)
                transStart.putExtra("error401locked", true);
            else
                transStart.putExtra("error401", true);
            activity.startActivity(transStart);
            return;
        }
        else if(result.httpCode == 0){
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        }
        else if(result.httpCode == 404){
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }
        else if(result.httpCode == 500){
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }
        else{
            // Only a present but empty Mails list reaches this branch; a null companyMails or
            // Mails goes to the else branch instead. Here the adapter is left as it was, even when
            // clearing was requested.
            if(result.companyMails != null && result.companyMails.Mails != null && result.companyMails.Mails.size() == 0){
                TextView emptyTextView = new TextView(activity.getApplicationContext());
                emptyTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                emptyTextView.setText(R.string.empty_maillist);
                emptyTextView.setTextSize(20);
                emptyTextView.setTextColor(Color.parseColor("#bababa"));
                // Starts GONE; setEmptyView lets the list show it only while the adapter has no
                // items.
                emptyTextView.setVisibility(View.GONE);
                emptyTextView.setGravity(Gravity.CENTER);

                ((ViewGroup) fList.getParent()).addView(emptyTextView);
                // The view is added to the list's parent first, because an empty view outside the
                // view hierarchy would never be drawn.
                fList.setEmptyView(emptyTextView);
            }
            else{
                // Example: with the flag true and 3 mails returned, the adapter ends with exactly
                // those 3; with it false, they follow the rows already shown.
                if(clearAdapterToCompleteRefresh)
                    adapter.clear();

                // Guards against a null companyMails or Mails, in which case the adapter keeps
                // only what survived the optional clear.
                if(result.companyMails != null && result.companyMails.Mails != null)
                    adapter.addAll(result.companyMails.Mails);
            }
        }
        // Runs for every status except 401 and ends any load-more indicator.
        fList.loadMoreComplete();

        Log.d("TEAMGRAM", "TaskCompanyMails - calling Listener.onComplete");
        listener.onComplete();
    }

    public interface AsyncListenerCompanyMails {
        void onComplete();
    }
}
