/*
 * Loads the e-mails of one purchase into a pull-to-refresh list. doInBackground calls
 * cPurchases.GetMails with the activity and entity id. onPostExecute sends a timing hit, ends the
 * pull-to-refresh state and maps the HTTP code to a snackbar or a login redirect. On other codes
 * it either fills the adapter or installs an empty-list message. The clearAdapterToCompleteRefresh
 * flag decides whether new mails replace the adapter contents or are appended to them. Unless the
 * code is 401, it then ends the load-more state and notifies the listener.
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

import controllers.cPurchases;

import fragments.fOrderEmails;

import models.ModelResult;

import org.joda.time.DateTime;

public class TaskPurchaseMails extends AsyncTask<Void, Void, ModelResult> {

    public AsyncListenerOrderMails listener;
    private Activity activity;
    /**
     * Shared with its owner; this task updates its refresh state, its last-updated label and its
     * empty view, and changes its rows through the adapter.
     */
    private PullToRefreshListView fList;
    private fOrderEmails.ArrayAdapterExtension adapter;
    private Integer entityId;
    /**
     * When true, old rows are cleared before any new ones are added; when false, existing rows are
     * kept and new mails are appended.
     */
    private Boolean clearAdapterToCompleteRefresh;

    private long startTime;

    public TaskPurchaseMails(AsyncListenerOrderMails listener
            , Activity activity
            , int entityId
            , PullToRefreshListView fList
            , fOrderEmails.ArrayAdapterExtension adapter
            , Boolean clearAdapterToCompleteRefresh) {
        // set context variables if required
        this.activity = activity;
        this.fList = fList;
        this.adapter = adapter;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
        this.entityId = entityId;
        setListener(listener);
    }

    public void setListener(AsyncListenerOrderMails listener) {
        Log.d("TEAMGRAM", "TaskPurchaseMails - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskPurchaseMails - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskPurchaseMails - doInBackground - calling controllers.cPurchases.GetMails");

        startTime = System.currentTimeMillis();

        return cPurchases.GetMails(activity, entityId);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // calculate how long it took to get the response in milliseconds
        long loadTime = System.currentTimeMillis() - startTime;
        // send the load time to google analytics
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Purchase")
                .setValue(loadTime)
                .setVariable("PurchaseGetMails")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskPurchaseMails - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // Runs before the code is examined, so the refresh indicator stops on every path,
        // including 401.
        fList.onRefreshComplete();
        // The label shows the current time as Joda's default ISO-8601 string.
        fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());

        // 401 opens LoginActivity and returns before loadMoreComplete and the listener call.
        if(result.httpCode == 401) {
            Intent login_intent = new Intent(activity, LoginActivity.class);
            if(result.isLockedout) { login_intent.putExtra("error401locked",true); }
            else { login_intent.putExtra("error401",true); }
            activity.startActivity(login_intent);
            return;
        } else if (result.httpCode == 0) {
            Snackbar.make(
                    activity.findViewById(android.R.id.content),
                    activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG)
                    .show();
        } else if (result.httpCode == 404) {
            Snackbar.make(
                    activity.findViewById(android.R.id.content),
                    activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG)
                    .show();
        } else if (result.httpCode == 500) {
            Snackbar.make(
                    activity.findViewById(android.R.id.content),
                    activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG)
                    .show();
        } else {
            // An empty list is handled separately: on a refresh the old rows are cleared, which
            // lets the empty view appear.
            if(result.purchaseMails != null && result.purchaseMails.Mails != null && result.purchaseMails.Mails.size() == 0) {
                if(clearAdapterToCompleteRefresh) { adapter.clear(); }
                // The empty-state TextView is added to the list's parent on the first empty
                // response only. It starts GONE, and setEmptyView controls when it is shown.
                if (fList.getRefreshableView().getEmptyView() == null) {
                TextView empty_emailList = new TextView(activity.getApplicationContext());
                empty_emailList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                empty_emailList.setText(R.string.empty_maillist);
                empty_emailList.setTextSize(20);
                empty_emailList.setTextColor(Color.parseColor("#bababa"));
                empty_emailList.setVisibility(View.GONE);
                empty_emailList.setGravity(Gravity.CENTER);
                ((ViewGroup)fList.getParent()).addView(empty_emailList);
                fList.setEmptyView(empty_emailList);
                }
            } else {
                // Also reached when purchaseMails or its Mails list is null; a refresh then clears
                // the rows and adds nothing.
                if(clearAdapterToCompleteRefresh) { adapter.clear(); }
                if(result.purchaseMails != null && result.purchaseMails.Mails != null) { adapter.addAll(result.purchaseMails.Mails); }
            }
        }

        // Runs for 0, 404, 500 and every other non-401 code.
        fList.loadMoreComplete();

        Log.d("TEAMGRAM", "TaskPurchaseMails - calling Listener.onComplete");
        // Called without a null check, so a listener must be set; it receives no result, only the
        // signal that the list has been handled.
        listener.onComplete();
    }

    public interface AsyncListenerOrderMails {
        void onComplete();
    }

}
