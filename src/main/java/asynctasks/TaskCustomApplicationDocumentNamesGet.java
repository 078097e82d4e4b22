/*
 * Loads one page of document names for a custom application and appends them to a list adapter
 * while tracking paging. No progress dialog is shown. doInBackground calls
 * cCustomApplications.GetDocumentsOfAppForCustomField with the current page and page size.
 * onPostExecute times the call, handles the HTTP code, fills the adapter, decides whether more
 * pages remain and advances the page number. The listener then receives the possibly incremented
 * page, the load-more flag, the total count and the page's items. A 401 sends the user to login
 * and skips the listener.
 */
package asynctasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;

import controllers.cCustomApplications;

import helpers.CustomFieldDataCreateHelper;

import java.util.List;

import models.ModelCustomAppDocNames;
import models.ModelResult;

public class TaskCustomApplicationDocumentNamesGet extends AsyncTask<Void, Void, ModelResult> {

    private Activity activity;

    private int appid;
    private int page;
    private int pageSize;

    private RecyclerView fList;
    private CustomFieldDataCreateHelper.CustomApplicationDocNamesArrayAdapterExtension adapter;
    /**
     * Unboxed in the if below, so null would throw; when true the adapter is emptied before the
     * new page is added.
     */
    private Boolean clearAdapterToCompleteRefresh;

    private long startTime;

    public AsyncListenerCustomAppDocNames listener;

    public interface AsyncListenerCustomAppDocNames {
        void onComplete(int page, Boolean loadMore, int totalCount, List<ModelCustomAppDocNames.CustomAppDocNamesItem> forms);
    }

    public TaskCustomApplicationDocumentNamesGet(AsyncListenerCustomAppDocNames listener, final Activity a, Integer page, Integer pageSize,
                                                 RecyclerView fList,
                                          CustomFieldDataCreateHelper.CustomApplicationDocNamesArrayAdapterExtension adapter,
                                          Boolean clearAdapterToCompleteRefresh,
                                                 int appid) {
        setListener(listener);
        this.activity = a;
        // page and pageSize arrive as Integer and are unboxed into int fields here, so passing
        // null throws NullPointerException.
        this.page = page;
        this.pageSize = pageSize;
        this.fList = fList;
        this.adapter = adapter;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
        this.appid = appid;
    }

    public void setListener(AsyncListenerCustomAppDocNames listener) {
        Log.d("TEAMGRAM", "TaskCustomApplicationDocumentNamesGet - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Log.d("TEAMGRAM", "TaskCustomApplicationDocumentNamesGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... voids) {

        Log.d("TEAMGRAM", "TaskCustomApplicationDocumentNamesGet - doInBackground - calling controllers.cCustomApplications.GetDocumentsOfAppForCustomField");

        startTime = System.currentTimeMillis();
        // Runs on a worker thread, using the Activity as the Context for the request.
        return cCustomApplications.GetDocumentsOfAppForCustomField(activity, page, pageSize, appid);
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        // Elapsed time from the request start to this callback; it is sent before the status
        // check, so failed loads are timed too.
        long loadTime = System.currentTimeMillis() - startTime;

        //GA - analytics
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("CustomApplications")
                .setValue(loadTime)
                .setVariable("GetDocumentsOfAppForCustomField")
                .setLabel(null)
                .build());


        Log.d("TEAMGRAM", "TaskCustomApplicationDocumentNamesGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // These defaults reach the listener on 0, 404 or 500: loadMore true, total 0 and the page
        // unchanged.
        Boolean loadMoreState = true;
        int totalcount = 0;

        //httpCode == 401 ---> RE-LOGIN
        if (result.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout) {
                intent.putExtra("error401locked", true);
            } else {
                intent.putExtra("error401", true);
            }
            activity.startActivity(intent);
            return;
        }

        //httpCode == 0 ---> no internet connection
        if (result.httpCode == 0) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        }
        //httpCode == 404 or httpCode == 500 ---> an error occured from server side
        else if (result.httpCode == 404 || result.httpCode == 500) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }
        //any other httpCode --> success
        else {

            //check if end of list
            loadMoreState = (result.customApplicationDocNamesCount == 0) ? false : true;

            //totalcount
            totalcount = result.customApplicationDocNamesTotalCount;

            // The adapter is only changed when the total is non-zero, so a refresh that reports a
            // total of 0 leaves the existing rows in place. An empty page (count 0) has already
            // turned loadMoreState off just above.
            if (totalcount != 0) {
                //clear and add
                if (clearAdapterToCompleteRefresh) {
                    adapter.clear();
                }
                Log.d("TEAMGRAM", "TaskCustomApplicationDocumentNamesGet - onPostExecute - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh + " - forms.size():" + result.customApplicationDocNames.forms.size());
                adapter.addAll(result.customApplicationDocNames.forms);
            }

            //check if end of the list, otherwise move to the next page
            if ((page * pageSize) > totalcount) {
                // Example with pageSize 20 and a total of 35: page 1 gives 20, not over 35, so
                // page moves to 2; page 2 gives 40 > 35, so paging stops with page still 2. With a
                // total of exactly 40, page 2 gives 40, not over 40, so page moves to 3.
                loadMoreState = false;
            } else {
                page++;
            }
        }

        Log.d("TEAMGRAM", "TaskCustomApplicationDocumentNamesGet - calling Listener.onComplete");

        // This check lets responses without a doc-names body still reach the listener, with null
        // forms, instead of failing on a dereference.
        if (result.customApplicationDocNames != null) {
            listener.onComplete(this.page, loadMoreState, totalcount, result.customApplicationDocNames.forms);
        } else {
            listener.onComplete(this.page, loadMoreState, totalcount, null);
        }
    }
}
