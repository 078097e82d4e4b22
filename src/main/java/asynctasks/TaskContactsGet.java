/*
 * Fetches one page of contacts, filtered by fid and a letter, and feeds it into a paging
 * pull-to-refresh list. doInBackground times and calls cContacts.Get. onPostExecute ends the
 * refresh and handles error codes. On success it fills the adapter or installs an empty view,
 * saves the returned filter list to preferences as JSON, and works out whether more pages exist.
 * The listener then receives the page number to request next, the has-more flag, the total count
 * and the contacts model, so the caller can start the next page's task.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvivik.BaseActivity;
import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import controllers.cContacts;

import fragments.fContacts;

import helpers.Config;

import models.ModelContacts;
import models.ModelResult;

import org.joda.time.DateTime;

public class TaskContactsGet extends AsyncTask<Void, Void, ModelResult> {
    private fContacts.ArrayAdapterExtension adapter;
    private Context ctx;
    private Boolean clearAdapterToCompleteRefresh;
    private PullToRefreshListView fList;
    private Integer fid;
    private String letter;
    public AsyncListenerContacts listener;
    /**
     * Starts as the page to fetch. onPostExecute adds one when more rows remain, and this value is
     * what the listener receives.
     */
    private int page;
    private int pageSize;
    private long startTime;

    public interface AsyncListenerContacts {
        void onComplete(int page, Boolean hasMore, int totalCount, ModelContacts contacts);
    }

    public TaskContactsGet(AsyncListenerContacts callback, Context ctx, Integer page, Integer pageSize, PullToRefreshListView fList, fContacts.ArrayAdapterExtension adapter, Integer fid, String letter, Boolean clearAdapterToCompleteRefresh) {
        setListener(callback);
        this.ctx = ctx;
        this.page = page.intValue();
        this.pageSize = pageSize.intValue();
        this.fList = fList;
        this.adapter = adapter;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
        this.letter = letter;
        this.fid = fid;
    }

    public void setListener(AsyncListenerContacts callback) {
        Log.d("TEAMGRAM", "TaskContactsGet - setListener fired");
        this.listener = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskContactsGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskContactsGet - doInBackground - calling controllers.Contacts.Get");
        this.startTime = System.currentTimeMillis();
        return cContacts.Get(this.ctx, this.page, this.pageSize, this.fid, this.letter);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - this.startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Contacts").setValue(loadTime).setVariable("Contacts").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskContactsGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);
        // The context must be a BaseActivity, because this cast and the later Activity casts
        // depend on it.
        BaseActivity activity = (BaseActivity) this.ctx;
        this.fList.onRefreshComplete();
        this.fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());
        // These defaults survive the 0, 404 and 500 branches: has-more stays true, the total is 0
        // and page is unchanged, so the caller can request the same page again.
        Boolean callListenerContactsHasMore = Boolean.valueOf(true);
        Integer callListenerContactsTotalCount = Integer.valueOf(0);
        if (result.httpCode == 401) {
            Intent i = new Intent(activity, LoginActivity.class);
            if (result.isLockedout) {
                i.putExtra("error401locked", true);
            } else {
                i.putExtra("error401", true);
            }
            activity.startActivity(i);
            return;
        } else if (result.httpCode == 0) {
            Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), 0).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), 0).show();
        } else if (result.httpCode == 404) {
            Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), 0).show();
        } else {
            // A zero contactsCount turns paging off even if the total-count check below would
            // allow another page.
            if (result.contactsCount == 0) {
                callListenerContactsHasMore = Boolean.valueOf(false);
            }
            // A zero total clears the adapter whatever the refresh flag says, so rows from an
            // earlier load disappear. It then installs a full-size, initially hidden, centred
            // placeholder (8 is View.GONE, 17 is Gravity.CENTER) as the list's empty view.
            if (result.contactsTotalCount == 0) {
                callListenerContactsTotalCount = result.contactsTotalCount;
                this.adapter.clear();
                TextView emptyTextView = new TextView(activity.getApplicationContext());
                emptyTextView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                emptyTextView.setText(R.string.empty_contactlist);
                emptyTextView.setTextSize(20.0f);
                emptyTextView.setTextColor(Color.parseColor("#bababa"));
                emptyTextView.setVisibility(8);
                emptyTextView.setGravity(17);
                ((ViewGroup) this.fList.getParent()).addView(emptyTextView);
                this.fList.setEmptyView(emptyTextView);
            } else {
                // The flag chooses between replacing the list (refresh) and appending to it (load
                // more).
                if (this.clearAdapterToCompleteRefresh.booleanValue()) {
                    this.adapter.clear();
                }
                callListenerContactsTotalCount = result.contactsTotalCount;
                this.adapter.addAll(result.contacts.Contacts);
            }
            // Dates inside the filters are written with the yyyy-MM-dd'T'HH:mm:ss pattern. The
            // save runs after empty results as well as full ones.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            new Config(PreferenceManager.getDefaultSharedPreferences(activity)).SaveContactFilterList(gson.toJson(result.contacts.Filters));
            // No more pages once the loaded pages cover the total count
            if (this.page * this.pageSize > callListenerContactsTotalCount.intValue()) {
                callListenerContactsHasMore = Boolean.valueOf(false);
            } else {
                this.page++;
            }
        }
        // Runs on every outcome except 401, which returned earlier without calling
        // loadMoreComplete or the listener.
        this.fList.loadMoreComplete();
        Log.d("TEAMGRAM", "TaskContactsGet - calling Listener.onComplete");
        this.listener.onComplete(this.page, callListenerContactsHasMore, callListenerContactsTotalCount.intValue(), result.contacts);
    }
}
