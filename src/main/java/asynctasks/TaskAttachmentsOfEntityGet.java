/*
 * Loads one page of attachments belonging to an entity into a pull-to-refresh list. doInBackground
 * passes the entity id, page, page size and isOwn to controllers.cNote.GetAttachmentsOfEntity off
 * the UI thread. onPostExecute runs on the UI thread: it records the load time, stops the refresh
 * spinner, handles HTTP errors, and either fills the adapter or installs an empty view. It then
 * works out whether more pages may exist. The listener gets back the page number, advanced when
 * more rows may remain, for use in the next request.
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

import fragments.fAttachmentsOfEntity;

import models.ModelResult;

import org.joda.time.DateTime;

public class TaskAttachmentsOfEntityGet extends AsyncTask<Void, Void, ModelResult> {   //  <Params, Progress, Result>
    /**
     * Replaceable through setListener. onPostExecute calls it with no null check on every path
     * except a 401.
     */
    public AsyncListenerAttachmentsOfEntity listener;

    private Activity activity;
    private Integer entityId;
    /**
     * page is advanced in onPostExecute when more rows may remain and is reported to the listener;
     * pageSize is only read.
     */
    private int page, pageSize;
    private Boolean clearAdapterToCompleteRefresh;
    private PullToRefreshListView fList;
    /**
     * Passed unchanged to GetAttachmentsOfEntity; this task does not read it otherwise.
     */
    private Boolean isOwn;
    private fAttachmentsOfEntity.ArrayAdapterExtension adapter;
    private long startTime;

    public void setListener(AsyncListenerAttachmentsOfEntity listener) {
        Log.d("TEAMGRAM","TaskAttachmentsOfEntityGet - setListener fired");
        this.listener=listener;
    }

    /**
     * page and pageSize arrive as Integer and are unboxed into int fields, so passing null for
     * either throws here.
     */
    public TaskAttachmentsOfEntityGet(AsyncListenerAttachmentsOfEntity listener, Activity activity, Integer entityId, Integer page, Integer pageSize, PullToRefreshListView fList, fAttachmentsOfEntity.ArrayAdapterExtension adapter, Boolean clearAdapterToCompleteRefresh, Boolean isOwn){
        this.setListener(listener);
        this.activity = activity;
        this.page = page;
        this.pageSize = pageSize;
        this.fList = fList;
        this.adapter = adapter;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
        this.entityId = entityId;
        this.isOwn = isOwn;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Log.d("TEAMGRAM", "TaskAttachmentsOfEntityGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskAttachmentsOfEntityGet - doInBackground - calling controllers.cNote.GetAttachmentsOfEntity");
        // Timing starts just before the request, so queueing time before doInBackground is
        // excluded.
        startTime = System.currentTimeMillis();
        return controllers.cNote.GetAttachmentsOfEntity(activity, entityId, page, pageSize, isOwn);    // Get one page of attachments
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // write to UI proper error message or load received documents
        long loadTime = System.currentTimeMillis() - startTime;
        Tracker t = MyApplication.getGaTracker();
        // Sent before the status branches, so failed loads and 401 redirects are timed too.
        t.send(new HitBuilders.TimingBuilder()
                .setCategory("AttachmentsOfEntityGet")
                .setValue(loadTime)
                .setVariable("AttachmentsOfEntity")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskAttachmentsOfEntityGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // Refresh completion runs ahead of the status checks, so the spinner stops even on errors.
        fList.onRefreshComplete();
        fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());		// Call onRefreshComplete when the list has been refreshed.

        // Codes 0, 404 and 500 report these defaults: hasmore true, total 0 and the same page
        // number.
        Boolean hasmore =               true;
        Integer totalCount =            0;

        // A 401 opens the login screen with a lockout or unauthorized flag and returns early,
        // skipping loadMoreComplete and the listener.
        if (result.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout){
                intent.putExtra("error401locked", true);
            }else{
                intent.putExtra("error401", true);
            }
            activity.startActivity(intent);
            return;
        }else if (result.httpCode == 0) {   // no response
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 404) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else {
            // A page with no rows ends paging regardless of the total.
            if (result.attachmentsOfEntityCount == 0) {
                hasmore = false;
            }
            // A zero total adds an empty view; on a refresh the existing rows are cleared.
            if (result.attachmentsOfEntityTotalCount == 0) {
                if (clearAdapterToCompleteRefresh) {
                    adapter.clear();
                }
                // set an empty UI
                TextView emptyview = new TextView(activity.getApplicationContext());
                emptyview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                emptyview.setText(R.string.empty_attachmentlist);
                emptyview.setTextSize(20);
                emptyview.setTextColor(Color.parseColor("#bababa"));
                // The view stays hidden until the list, which holds it as its empty view, shows
                // it. Every zero-total result adds one more such view to the list's parent.
                emptyview.setVisibility(View.GONE);
                emptyview.setGravity(Gravity.CENTER);
                ((ViewGroup) fList.getParent()).addView(emptyview);
                fList.setEmptyView(emptyview);
            } else {
                // A refresh clears the old rows first; otherwise the new page is appended after
                // the rows already loaded.
                if (clearAdapterToCompleteRefresh) {
                    adapter.clear();
                }

                    adapter.addAll(result.attachmentsOfEntity.Attachments);

            }

            totalCount = result.attachmentsOfEntityTotalCount;
            // Example: page 2 with pageSize 15 and total 40 gives 30 > 40 false, so page becomes
            // 3. On page 3, 45 > 40 ends paging and page stays 3. If the product equals the total,
            // page still advances and hasmore stays true unless the page was empty.
            if ((page * pageSize) > totalCount) {
                hasmore = false;
            } else {
                page++;
            }

        }

        // Every path except the 401 reaches this, so the load-more footer is released after errors
        // as well.
        fList.loadMoreComplete();

        Log.d("TEAMGRAM", "TaskAttachmentsOfEntityGet - calling Listener.onComplete");
        listener.onComplete(page, hasmore, totalCount);
    }


    /**
     * The caller implements this to get the next page number, whether more pages may exist and the
     * total count.
     */
    public interface AsyncListenerAttachmentsOfEntity {
        void onComplete(int page, Boolean hasmoredataavailable, int total);
    }
}
