/*
 * Loads the mail list for one proposal entity on a background thread and merges it into a
 * pull-to-refresh list, with no progress dialog. onPostExecute first stops the list's refresh
 * indicator. It then redirects to login on a 401, shows a snackbar for status 0, 404 or 500, or
 * updates the adapter. An empty reply installs an empty-state view once, while any other reply
 * appends the mails, clearing the adapter first when a full refresh was requested. The listener
 * receives no data, only the signal that handling has finished.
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

import controllers.cProposals;

import fragments.fProposalEmails;

import models.ModelResult;

import org.joda.time.DateTime;

public class TaskProposalMails extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Takes no arguments and is not called after a 401, because that path returns early.
     */
    public interface AsyncListenerProposalMails {
        void onComplete();
    }
    public AsyncListenerProposalMails listener;

    private PullToRefreshListView fList;
    private fProposalEmails.ArrayAdapterExtension adapter;
    private Integer entityId;
    /**
     * When true, existing rows are removed before the reply is applied, so the list is replaced
     * instead of extended.
     */
    private Boolean clearAdapterToCompleteRefresh;

    private long startTime;
    private Activity activity;

    public void setListener(AsyncListenerProposalMails listener) {
        Log.d("TEAMGRAM","TaskProposalMails - setListener fired");
        this.listener = listener;
    }

    public TaskProposalMails(AsyncListenerProposalMails asyncListener, Activity activity, int entityId
            , PullToRefreshListView fList, fProposalEmails.ArrayAdapterExtension adapter, Boolean clearAdapterToCompleteRefresh) {
        this.setListener(asyncListener);
        this.activity = activity;
        this.fList = fList;
        this.adapter = adapter;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
        this.entityId = entityId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM","TaskProposalMails - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM","TaskProposalMails - doInBackground - calling controllers.cProposals.GetMails");
        startTime = System.currentTimeMillis();
        // The activity itself is passed as the controller's context.
        ModelResult result = cProposals.GetMails(activity, this.entityId);
        return result;
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long endTime = System.currentTimeMillis();
        long timeElapsed = endTime - startTime;

        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Proposal").setValue(timeElapsed).setVariable("ProposalGetMails").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskProposalMails - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + timeElapsed);

        // Stopping the refresh animation and stamping the last-updated label happen before any
        // status check, so the list header resets even when the request failed or a 401 follows.
        fList.onRefreshComplete();
        fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());

        if (result.httpCode == 401) {
            Intent i = new Intent(activity, LoginActivity.class);
            if (result.isLockedout){
                i.putExtra("error401locked", true);
            }
            else{
                i.putExtra("error401", true);
            }
            activity.startActivity(i);
            return;
        }
        if (result.httpCode == 0) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_SHORT).show();
        }
        else if (result.httpCode == 404) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_SHORT).show();
        }
        else if(result.httpCode == 500){
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_SHORT).show();
        }
        else {

            // Only a non-null, zero-length mail list takes this branch. A null proposalMails or
            // Mails falls through to the else branch, where a full refresh still clears the
            // adapter but nothing is added.
            if (result.proposalMails != null
                    && result.proposalMails.Mails != null
                    && result.proposalMails.Mails.size() == 0) {
                if(clearAdapterToCompleteRefresh){
                    adapter.clear();
                }
                // The empty view is built only once per list: later empty replies find it already
                // installed and leave it alone.
                if (fList.getRefreshableView().getEmptyView() == null) {
                // Create a TextView programmatically.
                TextView tv = new TextView(this.activity.getApplicationContext());
                // Create a LayoutParams for TextView
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, // Width of TextView
                        ViewGroup.LayoutParams.MATCH_PARENT); // Height of TextView
                // The view starts as GONE; after setEmptyView, the list itself switches it to
                // visible only while the adapter has no rows.
                tv.setLayoutParams(lp);
                // Set the text for TextView
                tv.setText(R.string.empty_maillist);
                //Set the text size for TextView
                tv.setTextSize(20);
                // Set the text color for TextView
                tv.setTextColor(Color.parseColor("#bababa"));
                // Hide the TextView
                tv.setVisibility(View.GONE);
                tv.setGravity(Gravity.CENTER);
                // Finally, add the TextView to layout
                ((ViewGroup) fList.getParent()).addView(tv);

                // The TextView is added to the list's parent, which must be a ViewGroup, so it
                // shares the list's container and can take the list's place when empty.
                fList.setEmptyView(tv);
                }
            }
            else {

                // On a full refresh the adapter is cleared before the new rows are added.
                if(clearAdapterToCompleteRefresh){
                    adapter.clear();
                }
                if(result.proposalMails != null
                        && result.proposalMails.Mails != null) {
                    // Rows are appended after any already in the adapter, so without a clear,
                    // successive replies accumulate.
                    adapter.addAll(result.proposalMails.Mails);
                }
            }

        }
        // Runs for every outcome except a 401, including status 0, 404 and 500, so the list's
        // load-more state is reset after failed fetches too.
        fList.loadMoreComplete();

        Log.d("TEAMGRAM","TaskProposalMails - calling Listener.onComplete");
        listener.onComplete();
    }
}
