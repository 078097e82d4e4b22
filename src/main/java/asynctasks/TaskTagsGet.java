/*
 * Loads the full tag list off the UI thread through cTags.Get. On the UI thread it stops an
 * optional pull-to-refresh list, fills an optional adapter and reports the tags to an optional
 * listener. The list, adapter and listener are each checked for null before use, so any of them
 * may be omitted. onPostExecute sends a timing hit, then handles the result through one else-if
 * chain. A 401 opens LoginActivity, codes 0, 404 and 500 show a snackbar, and only the remaining
 * outcomes reach the adapter and listener.
 */
package asynctasks;

import adapters.TagsArrayAdapterExtension;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvivik.BaseActivity;
import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import controllers.cTags;

import models.ModelResult;
import models.ModelTagList;

import org.joda.time.DateTime;

public class TaskTagsGet extends AsyncTask<Void, Void, ModelResult> {

    // This is the listener that will be told when this task is finished
    private AsyncListenerTags listener;
    /**
     * Must be a BaseActivity at run time, because onPostExecute casts it before building intents,
     * snackbars and the empty view.
     */
    private Context ctx;
    private TagsArrayAdapterExtension adapter;
    private PullToRefreshListView fList;
    private long startTime;

    // This is the method that the calling activity will use to set the listener
    public void setListener(AsyncListenerTags listener) {
        Log.d("TEAMGRAM", "TaskTagsGet - setListener fired");
        this.listener = listener;
    }

    /**
     * The listener, list and adapter may be null; each use below is guarded.
     */
    public TaskTagsGet(
            AsyncListenerTags listener,
            Context context,
            final PullToRefreshListView fList,
            final TagsArrayAdapterExtension adapter){

        super();
        this.setListener(listener);
        this.ctx = context;
        this.fList = fList;
        this.adapter = adapter;
    }


    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskTagsGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskTagsGet - doInBackground - calling controllers.cTags.Get");
        startTime = System.currentTimeMillis();
        return cTags.Get(this.ctx);
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        // Elapsed time from the start of doInBackground, sent as a Tags timing hit.
        long loadTimeMilliseconds = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Tags")
                .setValue(loadTimeMilliseconds)
                .setVariable("Tags")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskTagsGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTimeMilliseconds);

        BaseActivity ctx = (BaseActivity) this.ctx;

        // Only a caller that supplied a pull-to-refresh list gets its indicator stopped and its
        // last-updated label set.
        if (this.fList != null){
            fList.onRefreshComplete();
            fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());
        }

        // Unlike the other tasks there is no return here. Because the branches form one else-if
        // chain, a 401 still skips the adapter and listener.
        if (result.httpCode == 401) {
            Intent inte = new Intent(ctx, LoginActivity.class);
            if (result.isLockedout) {
                inte.putExtra("error401locked", true);
            } else {
                inte.putExtra("error401", true);
            }
            ctx.startActivity(inte);
        } else if (result.httpCode == 0) {
            Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), ctx.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), ctx.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 404) {
            Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), ctx.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }  else if (result.tagsCount == 0) {

            // Taken when the server reports tagsCount 0. The test uses that count rather than the
            // length of result.tags, and the adapter is emptied so stale tags disappear.
            if (this.adapter != null){
                this.adapter.clear();
            }

            if (this.fList != null){
                // Builds a centred grey placeholder that starts GONE and is set as the list's
                // empty view. Each pass adds another TextView to the list's parent, which must be
                // a ViewGroup.
                TextView tv = new TextView(ctx.getApplicationContext());
                tv.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                tv.setText(R.string.empty_taglist);
                tv.setTextSize(20);
                tv.setTextColor(Color.parseColor("#bababa"));
                tv.setVisibility(View.GONE);
                tv.setGravity(Gravity.CENTER);
                ((ViewGroup) fList.getParent()).addView(tv);
                fList.setEmptyView(tv);
            }

            if (this.listener != null) {
                Log.d("TEAMGRAM", "TaskTagsGet - calling Listener.onComplete");
                // Passes an empty array rather than null, so a listener can iterate the result
                // without checking it.
                listener.onComplete(new ModelTagList[0]);
            }
        }
        else {

            // Clearing before addAll replaces the adapter's contents, so a refresh never
            // duplicates tags.
            if (this.adapter != null){
                this.adapter.clear();
                this.adapter.addAll(result.tags);
            }

            if (this.listener != null) {
                Log.d("TEAMGRAM", "TaskTagsGet - calling Listener.onComplete");
                // The listener receives the same array that was added to the adapter.
                listener.onComplete(result.tags);
            }
        }

    }

    //This is the interface that we use to communicate from an activity to the caller
    public interface AsyncListenerTags {
        void onComplete(ModelTagList[] tags);
    }
}
