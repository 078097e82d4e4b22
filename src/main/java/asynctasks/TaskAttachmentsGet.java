/*
 * Loads one page of attachments into a pull-to-refresh list. The caller passes the page number,
 * page size, list, adapter and whether this load replaces the rows already shown. doInBackground
 * asks controllers.cNote.GetAttachments for that page off the UI thread. onPostExecute runs on the
 * UI thread: it times the request, stops the refresh spinner, handles HTTP errors, fills or clears
 * the adapter, and decides whether more pages may exist. It then hands the possibly advanced page
 * number back to the listener.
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

import fragments.fAttachments;

import models.ModelResult;

import org.joda.time.DateTime;

public class TaskAttachmentsGet extends AsyncTask<Void, Void, ModelResult> {   //  <Params, Progress, Result>
    /**
     * Set through setListener. onPostExecute calls it with no null check on every path except a
     * 401.
     */
    public AsyncListenerNoteAttachments listener;

    private Activity activity;
    /**
     * page is incremented in onPostExecute when more rows may remain and is what the listener
     * receives; pageSize is only read.
     */
    private int page, pageSize;
    private Boolean clearAdapterToCompleteRefresh;
    private PullToRefreshListView fList;
    private fAttachments.ArrayAdapterExtension adapter;
    private long startTime;
    public void setListener(AsyncListenerNoteAttachments listener) {
        Log.d("TEAMGRAM", "TaskAttachmentsGet - setListener fired");
        this.listener = listener;
    }

    /**
     * No entity id is passed, so the request depends only on the activity and the paging values.
     */
    public TaskAttachmentsGet(AsyncListenerNoteAttachments listener, Activity activity, int page, int pageSize, PullToRefreshListView fList, fAttachments.ArrayAdapterExtension adapter, Boolean clearAdapterToCompleteRefresh){
        this.setListener(listener);
        this.activity = activity;
        this.page = page;
        this.pageSize = pageSize;
        this.fList = fList;
        this.adapter = adapter;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Log.d("TEAMGRAM", "TaskAttachmentsGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskAttachmentsGet - doInBackground - calling controllers.cNote.GetAttachments");
        // Stamped right before the request, so the reported time covers the request and the return
        // to the UI thread, not any wait before the task started.
        startTime = System.currentTimeMillis();
        return controllers.cNote.GetAttachments(activity, page,pageSize);    // Get one page of attachments
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // write to UI proper error message or load received documents
        long loadTime = System.currentTimeMillis() - startTime;
        Tracker t = MyApplication.getGaTracker();

       // The timing is sent before the status is examined, so errors and redirects are timed as
       // well.
       t.send(new HitBuilders.TimingBuilder()
                .setCategory("NoteAttachmentsGet")
                .setValue(loadTime)
                .setVariable("NoteAttachments")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskAttachmentsGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);


        // Refresh completion runs ahead of the status checks, so the spinner stops on errors too.
        fList.onRefreshComplete();
        fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());		// Call onRefreshComplete when the list has been refreshed.

        // Codes 0, 404 and 500 leave these as they are: hasmore true, total 0 and the page number
        // unchanged.
        Boolean hasmore =               true;
        Integer totalCount =            0;

        // A 401 opens the login screen, marking lockout separately, and returns early without
        // loadMoreComplete or the listener.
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
            // An empty page turns hasmore off even if the total is larger.
            if (result.attachmentsCount == 0) {
                hasmore = false;
            }
            // With a zero total a refresh clears the adapter, so no old rows remain.
            if (result.attachmentsTotalCount == 0) {
                if (clearAdapterToCompleteRefresh) {
                    adapter.clear();
                }
                // set an empty UI
                TextView emptyview = new TextView(activity.getApplicationContext());
                emptyview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                emptyview.setText(R.string.empty_attachmentlist);
                emptyview.setTextSize(20);
                emptyview.setTextColor(Color.parseColor("#bababa"));
                // The view is hidden at first and then set as the list's empty view, which leaves
                // its visibility to the list. Each zero-total result adds another such view to the
                // list's parent.
                emptyview.setVisibility(View.GONE);
                emptyview.setGravity(Gravity.CENTER);
                ((ViewGroup) fList.getParent()).addView(emptyview);
                fList.setEmptyView(emptyview);
            } else {
                // On a refresh the earlier rows are dropped before the new page is appended;
                // otherwise the page is added after them.
                if (clearAdapterToCompleteRefresh) {
                    adapter.clear();
                }
                adapter.addAll(result.attachments.Attachments);
            }

            totalCount = result.attachmentsTotalCount;
            // Example: page 1 with pageSize 10 and total 25 gives 10 > 25 false, so page becomes
            // 2. On page 3, 30 > 25 stops paging and page stays 3. A total equal to the product
            // still advances the page.
            if ((page * pageSize) > totalCount) {
                hasmore = false;
            } else {
                page++;
            }

        }

        // Runs on every path but the 401, so the load-more footer is released after errors.
        fList.loadMoreComplete();

        Log.d("TEAMGRAM", "TaskAttachmentsGet - calling Listener.onComplete");
        listener.onComplete(page, hasmore, totalCount);
    }


    /**
     * The caller implements this to get the next page number, whether more pages may exist and the
     * server's total.
     */
    public interface AsyncListenerNoteAttachments {
        void onComplete(int page, Boolean hasmoredataavailable, int total);
    }
}
