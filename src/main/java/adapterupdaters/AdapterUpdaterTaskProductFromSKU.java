/*
 * Looks up products matching a SKU off the UI thread and hands the outcome to a listener instead
 * of touching any view. doInBackground passes the SKU to cSearch.QuickGet. onPostExecute reports
 * true with the whole hit list when the HTTP code is 200 and the list is non-empty, and reports
 * false with null otherwise.
 */
package adapterupdaters;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import controllers.cSearch;

import helpers.Crashlytics;

import java.util.List;

import models.ModelQuickSearchResultsResult;
import models.ModelResult;

public class AdapterUpdaterTaskProductFromSKU extends AsyncTask<Void, Void, ModelResult> {
    private Context context;

    private String sku;

    public AsyncListenerSKUSearch listener;

    /**
     * Callback for the lookup result; in the calls made below, hasData is true exactly when
     * searchResults is a non-empty list.
     */
    public interface AsyncListenerSKUSearch {
        void onComplete(Boolean hasData, List<ModelQuickSearchResultsResult> searchResults);
    }

    public void setListener(AsyncListenerSKUSearch listener) {
        Log.d("TEAMGRAM", "AdapterUpdaterTaskProductFromSKU - setListener fired");

        this.listener = listener;
    }

    public AdapterUpdaterTaskProductFromSKU(AsyncListenerSKUSearch listener, Context context, String sku) {

        // The listener is set in the constructor, before the task can run, so onPostExecute has it
        // to report to.
        this.setListener(listener);

        this.context = context;
        this.sku = sku;
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        return cSearch.QuickGet(this.context, sku, false, false, false,
                false, false, true, false, false, false, false, false);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        Log.d("TEAMGRAM", "AdapterUpdaterTaskProductName onPostExecute - result.httpCode: " + result.httpCode);

        if (result.httpCode == 200) {
            int size = 0;
            // A null hit list counts as zero hits and goes to the false branch.
            if(result.quickSearchResults.QuickResults != null)
                size = result.quickSearchResults.QuickResults.size();

            Crashlytics.log( "D", "TEAMGRAM", "AdapterUpdaterTaskProductName onPostExecute - size: " + size);

            if (size > 0) {
                if(listener != null) {
                    // onComplete fires once with the whole list, however many hits there are.
                    listener.onComplete(true, result.quickSearchResults.QuickResults);
                }
            }
            else {
                listener.onComplete(false, null);
            }
        }
        else
            listener.onComplete(false, null);
    }
}
