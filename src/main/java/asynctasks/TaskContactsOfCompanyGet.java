/*
 * Fetches one page of the contacts that belong to one company entity and feeds it into a paging
 * pull-to-refresh list. doInBackground times and calls cContactsOfCompany.Get with the entity id,
 * page, page size and letter. onPostExecute ends the refresh, turns error codes into a login
 * redirect or a snackbar, and fills the adapter or installs an empty view. It also decides whether
 * another page exists. The listener gets the page to request next, the has-more flag, the total
 * and the model, and the caller uses them to launch the following page's task.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvivik.BaseActivity;
import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import controllers.cContactsOfCompany;

import fragments.fContactsOfCompany;

import models.ModelContactsOfCompany;
import models.ModelResult;

import org.joda.time.DateTime;

public class TaskContactsOfCompanyGet extends AsyncTask<Void, Void, ModelResult> {
    private fContactsOfCompany.ArrayAdapterExtension adapter;
    private Context ctx;
    private Boolean clearAdapterToCompleteRefresh;
    private int entityId;
    private PullToRefreshListView fList;
    public AsyncListenerContactsOfCompany listener;
    private String letter;
    private int page;
    private int pageSize;
    private long startTime;

    public interface AsyncListenerContactsOfCompany {
        void onComplete(int page, Boolean hasMore, int totalCount, ModelContactsOfCompany contactsOfCompany);
    }

    /**
     * page and pageSize are unboxed here, so neither may be null. entityId and letter go unchanged
     * to cContactsOfCompany.Get.
     */
    public TaskContactsOfCompanyGet(AsyncListenerContactsOfCompany callback, Context ctx, Integer page, Integer pageSize, PullToRefreshListView fList, fContactsOfCompany.ArrayAdapterExtension adapter, int entityId, String letter, Boolean clearAdapterToCompleteRefresh) {
        setListener(callback);
        this.ctx = ctx;
        this.page = page.intValue();
        this.pageSize = pageSize.intValue();
        this.fList = fList;
        this.adapter = adapter;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
        this.entityId = entityId;
        this.letter = letter;
    }

    public void setListener(AsyncListenerContactsOfCompany callback) {
        Log.d("TEAMGRAM", "TaskContactsOfCompanyGet - setListener fired");
        this.listener = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskContactsOfCompanyGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskContactsOfCompanyGet - doInBackground - calling controllers.ContactsOfCompany.Get");
        this.startTime = System.currentTimeMillis();
        return cContactsOfCompany.Get(this.ctx, this.entityId, this.page, this.pageSize, this.letter);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - this.startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("ContactsOfCompany").setValue(loadTime).setVariable("ContactsOfCompanyGet").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskContactsOfCompanyGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);
        // The context must be a BaseActivity, because this cast and the later Activity casts
        // depend on it.
        BaseActivity activity = (BaseActivity) this.ctx;
        this.fList.onRefreshComplete();
        this.fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());
        // These defaults survive the 0, 500 and 404 branches: has-more stays true, the total is 0
        // and page is unchanged, so the same page can be requested again.
        Boolean callListenerContactsOfCompanyHasMore = Boolean.valueOf(true);
        Integer callListenerContactsOfCompanyTotalCount = Integer.valueOf(0);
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
            // A zero contactsOfCompanyCount turns paging off even when the page arithmetic below
            // would allow another page.
            if (result.contactsOfCompanyCount == 0) {
                callListenerContactsOfCompanyHasMore = Boolean.valueOf(false);
            }
            // With a zero total the adapter is cleared, so rows from an earlier load are removed
            // and the empty view shows.
            if (result.contactsOfCompanyCountTotalCount == 0) {
                this.adapter.clear();
                callListenerContactsOfCompanyTotalCount = result.contactsOfCompanyCountTotalCount;
                // The placeholder fills its parent (-1 is MATCH_PARENT), starts hidden (8 is
                // View.GONE) and is centred (17 is Gravity.CENTER). It is added to the list's
                // parent, which must be a ViewGroup, and the list shows it when the adapter is
                // empty.
                TextView emptyTextView = new TextView(activity.getApplicationContext());
                emptyTextView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                emptyTextView.setText(R.string.empty_contacts);
                emptyTextView.setTextSize(20.0f);
                emptyTextView.setTextColor(Color.parseColor("#bababa"));
                emptyTextView.setVisibility(8);
                emptyTextView.setGravity(17);
                ((ViewGroup) this.fList.getParent()).addView(emptyTextView);
                this.fList.setEmptyView(emptyTextView);
            } else {
                // When the total is non-zero, the flag chooses between replacing the rows
                // (refresh) and appending them (load more).
                if (this.clearAdapterToCompleteRefresh.booleanValue()) {
                    this.adapter.clear();
                }
                callListenerContactsOfCompanyTotalCount = result.contactsOfCompanyCountTotalCount;
                this.adapter.addAll(result.contactsOfCompany.Contacts);
            }
            // No more pages once the loaded pages cover the total count
            if (this.page * this.pageSize > callListenerContactsOfCompanyTotalCount.intValue()) {
                callListenerContactsOfCompanyHasMore = Boolean.valueOf(false);
            } else {
                this.page++;
            }
        }
        // Runs on every outcome except 401, so the list's load-more state is reset before the
        // listener fires.
        this.fList.loadMoreComplete();
        Log.d("TEAMGRAM", "TaskContactsOfCompanyGet - calling Listener.onComplete");
        // The page passed here is already advanced when more rows remain, so the caller can pass
        // it straight into the next task.
        this.listener.onComplete(this.page, callListenerContactsOfCompanyHasMore, callListenerContactsOfCompanyTotalCount.intValue(), result.contactsOfCompany);
    }
}
