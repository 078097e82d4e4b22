/*
 * Fills a product auto-complete drop-down from a quick search on the text typed into it, run off
 * the UI thread. doInBackground sends the typed text to cSearch.QuickGet. On a 200 response,
 * onPostExecute clears the adapter, adds each hit as is and may append an add-new product row. It
 * then refreshes the list and sets a focus listener that reopens the drop-down. Unlike the
 * relation-chip tasks, the text is not trimmed and an empty string still reaches the search.
 */
package adapterupdaters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import com.syvivik.R;

import controllers.cSearch;

import helpers.Config;
import helpers.Crashlytics;

import java.lang.ref.WeakReference;

import models.ModelQuickSearchResultsResult;
import models.ModelResult;

import widgets.ClearableAutoCompleteTextView;

public class AdapterUpdaterTaskProductName extends AsyncTask<Void, Void, ModelResult> {
    private Context context;

    /**
     * The adapter holds the search result objects themselves, so the appended add-new row has the
     * same type as the hits.
     */
    private ArrayAdapter<ModelQuickSearchResultsResult> adapterProductName;
    private ClearableAutoCompleteTextView et_product_auto;
    private String et_product_autoText;

    private WeakReference<Context> weakContext;

    public AdapterUpdaterTaskProductName(Context context,
                                         ClearableAutoCompleteTextView et_product_auto,
                                         ArrayAdapter<ModelQuickSearchResultsResult> adapterProductName,
                                         String et_product_autoText) {
        this.et_product_auto = et_product_auto;
        this.context = context;
        this.et_product_autoText = et_product_autoText;
        this.adapterProductName = adapterProductName;
        this.weakContext = new WeakReference<>(context);
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        // The text is sent exactly as given, with no trimming or empty check.
        return cSearch.QuickGet(context, et_product_autoText, false, false, false,
                false, false, true, false, false, false, false, false);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        Log.d("TEAMGRAM", "AdapterUpdaterTaskProductName onPostExecute - result.httpCode: " + result.httpCode);

        // Non-200 responses leave the adapter unchanged.
        if (result.httpCode == 200) {
            // A null hit list counts as zero hits, which still clears the adapter and may leave
            // only the add-new row.
            int size = 0;
            if(result.quickSearchResults.QuickResults != null)
                size = result.quickSearchResults.QuickResults.size();

            Crashlytics.log( "D", "TEAMGRAM", "AdapterUpdaterTaskProductName onPostExecute - size: " + size);

            // Checked before either branch, so a cleared context stops both the refill and the
            // zero-hit clear.
            Context context = this.weakContext.get();
            if (context == null) {
                Crashlytics.log( "E", "TEAMGRAM", "AdapterUpdaterTaskProductName onPostExecute - context == null, do nothing, return");

                return;
            }

            if (size > 0) {
                if(this.adapterProductName == null) {
                    Crashlytics.log( "E", "TEAMGRAM", "AdapterUpdaterTaskProductName onPostExecute - adapterProductName == null, do nothing, return");

                    return;
                }

                try {
                    // Cleared so that results of an earlier query are replaced, not appended.
                    this.adapterProductName.clear();

                    for (ModelQuickSearchResultsResult res : result.quickSearchResults.QuickResults) {
                        this.adapterProductName.add(res);

                        Log.d("TEAMGRAM", "AdapterUpdaterTaskProductName onPostExecute - res.name: " + res.name);
                    }

                    //after for, add option to add new product
                    SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    // A false answer from GetCantRecordsCreate for "Product" appends the add-new
                    // row; a true answer leaves only the hits.
                    Config cfg = new Config(mSharedPreferences);

                    //option to add PRODUCT
                    Boolean can_add_product = cfg.GetCantRecordsCreate("Product");

                    if (!can_add_product) {
                        ModelQuickSearchResultsResult q = new ModelQuickSearchResultsResult();

                        // The add-new row gets id -1, a label made of the product_addnew string, a
                        // space and the typed text, and keeps the typed text in _inputtext.
                        q.id = -1;
                        q.name = context.getString(R.string.product_addnew) + " " + et_product_autoText;
                        q._inputtext = et_product_autoText;
                        adapterProductName.add(q);
                    }

                    this.adapterProductName.notifyDataSetChanged();

                    // Replaces the view's focus listener on each update, so focusing the field
                    // again reopens the drop-down with these rows.
                    this.et_product_auto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                et_product_auto.showDropDown();
                            }
                        }
                    });
                }
                catch(Exception e) {
                    // Exceptions are logged and swallowed, so the adapter may be left partly
                    // updated.
                    Crashlytics.log( "E", "TEAMGRAM", "AdapterUpdaterTaskProductName onPostExecute - exception: " + e.toString());
                }
            }
            else {
                // Zero hits: the list is emptied and then holds at most the add-new row.
                try {
                    this.adapterProductName.clear();
                    //add option to add new product
                    SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    Config cfg = new Config(mSharedPreferences);

                    //option to add PRODUCT
                    Boolean can_add_product = cfg.GetCantRecordsCreate("Product");

                    if (!can_add_product) {
                        ModelQuickSearchResultsResult q = new ModelQuickSearchResultsResult();

                        q.id = -1;
                        q.name = context.getString(R.string.product_addnew) + " " + et_product_autoText;
                        q._inputtext = et_product_autoText;
                        this.adapterProductName.add(q);
                    }

                    this.adapterProductName.notifyDataSetChanged();

                    this.et_product_auto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                et_product_auto.showDropDown();
                            }
                        }
                    });
                }
                catch(Exception e) {
                    Crashlytics.log( "E", "TEAMGRAM", "AdapterUpdaterTaskProductName onPostExecute - exception: " + e.toString());
                }
            }
        }
    }
}
