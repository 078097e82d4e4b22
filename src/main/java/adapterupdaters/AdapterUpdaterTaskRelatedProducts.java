/*
 * Runs a product quick search off the main thread and refills a chip dropdown adapter with the
 * matches. doInBackground cleans the text captured at construction and stores it in searchString.
 * onPostExecute later reads that field on the main thread for the add-new label, which works
 * because AsyncTask runs the two in that order. On a 200 response the adapter is cleared and
 * refilled with related-product chips. When products may be created, an add-new entry goes last,
 * and the view opens its dropdown whenever it gains focus.
 */
package adapterupdaters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import com.syvivik.ContactsCompletionView;
import com.syvivik.R;

import controllers.cSearch;

import helpers.Config;
import helpers.Crashlytics;

import models.ModelQuickSearchResultsResult;
import models.ModelRelationChips;
import models.ModelResult;

public class AdapterUpdaterTaskRelatedProducts extends AsyncTask<Void, Void, ModelResult> {
    private Context context;
    private ContactsCompletionView multiAutoCompleteTextView_relatedproducts;
    private ArrayAdapter<ModelRelationChips> adapter_relatedproducts;
    /**
     * searchString is written in doInBackground and read in onPostExecute; the other string is the
     * raw input as it was when the task was built.
     */
    private String searchString, multiAutoCompleteTextView_relatedproductsText;

    public AdapterUpdaterTaskRelatedProducts(Context context, ContactsCompletionView multiAutoCompleteTextView_relatedproducts, ArrayAdapter<ModelRelationChips> adapter_relatedproducts, String multiAutoCompleteTextView_relatedproductsText) {
        this.context = context;
        this.multiAutoCompleteTextView_relatedproducts = multiAutoCompleteTextView_relatedproducts;
        this.multiAutoCompleteTextView_relatedproductsText = multiAutoCompleteTextView_relatedproductsText;
        this.adapter_relatedproducts = adapter_relatedproducts;
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        // Trims, removes every ",," pair, then trims again, so " ,,lamp " becomes ",,lamp" and
        // then "lamp"; input such as ",, " ends up empty.
        searchString = multiAutoCompleteTextView_relatedproductsText.trim();
        searchString = searchString.replace(",,","");
        searchString = searchString.trim();
        Log.d("TEAMGRAM", "AdapterUpdaterTaskRelatedProducts doInBackground - searchString: " + searchString);

        // An empty cleaned string skips the search and returns null, which onPostExecute treats as
        // nothing to do.
        if (searchString != null && !searchString.isEmpty()) {
            ModelResult result = cSearch.QuickGet(context,searchString,false,false,false,false,false,true,false,false,false,false,false);

            return result;
        } else
            return null;
    }

    protected void onPostExecute(ModelResult result) {
        // Null means the search was skipped, so the adapter keeps its current entries; non-200
        // responses below leave it untouched too.
        if (result == null) return;

        Log.d("TEAMGRAM", "AdapterUpdaterTaskRelatedProducts onPostExecute - result.httpCode: " + result.httpCode);
        if (result.httpCode == 200) {
            // A null QuickResults list counts as zero matches and goes to the else branch, which
            // offers only the add-new entry.
            int size = (result.quickSearchResults.QuickResults != null) ? result.quickSearchResults.QuickResults.size() : 0;
            Log.d("TEAMGRAM", "AdapterUpdaterTaskRelatedProducts onPostExecute - size: " + size);
            if (size > 0) {
                try {
                    adapter_relatedproducts.clear();

                    for (ModelQuickSearchResultsResult res : result.quickSearchResults.QuickResults) {
                        adapter_relatedproducts.add(new ModelRelationChips(false, "related", res.id, res.name, res.companyName, res.type, res.title));
                        Log.d("TEAMGRAM", "AdapterUpdaterTaskRelatedProducts onPostExecute - res.name: " + res.name);
                    }
                    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
                    Config config = new Config(preferences);
                    // The add-new entry is added after all matches, so it sits last; it is left
                    // out when Config reports that Product records can't be created.
                    if (!config.GetCantRecordsCreate("Product")) {
                        ModelQuickSearchResultsResult res = new ModelQuickSearchResultsResult();
                        res.id = -2;//means add new "Product" button
                        // The label is the localised add-new prefix, a space and the cleaned text,
                        // so searching "lamp" ends the label with " lamp". The same text is also
                        // passed as the chip's last constructor argument.
                        res.name = context.getString(R.string.product_addnew) + " " + searchString;
                        res._inputtext = searchString;
                        res.type = "Product";
                        adapter_relatedproducts.add(new ModelRelationChips(false, "related", res.id, res.name, res.companyName, res.type, res.title, searchString));
                    }
                    adapter_relatedproducts.notifyDataSetChanged();
                    // The view keeps only one focus listener, so each run replaces the one set by
                    // the previous run.
                    multiAutoCompleteTextView_relatedproducts.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                multiAutoCompleteTextView_relatedproducts.showDropDown();
                            }
                        }
                    });
                } catch (Exception ex) {
                    // A failure while filling the adapter is only logged; entries added before it
                    // stay in the adapter.
                    Crashlytics.log("E", "TEAMGRAM","AdapterUpdaterTaskRelatedProducts onPostExecute - exception: " + ex.toString());
                }
            } else {
                try {
                    // With no matches the old suggestions are cleared, so the adapter holds at
                    // most the add-new entry.
                    adapter_relatedproducts.clear();
                    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
                    Config config = new Config(preferences);
                    if (!config.GetCantRecordsCreate("Product")) {
                        ModelQuickSearchResultsResult resa = new ModelQuickSearchResultsResult();
                        resa.id = -2;//means add new "Product" button
                        resa.name = context.getString(R.string.product_addnew) + " " + searchString;
                        resa._inputtext = searchString;
                        resa.type = "Product";
                        adapter_relatedproducts.add(new ModelRelationChips(false, "related", resa.id, resa.name, resa.companyName, resa.type, resa.title, searchString));
                    }
                    adapter_relatedproducts.notifyDataSetChanged();
                    multiAutoCompleteTextView_relatedproducts.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                multiAutoCompleteTextView_relatedproducts.showDropDown();
                            }
                        }
                    });
                } catch (Exception ex) {
                    Crashlytics.log("E", "TEAMGRAM","AdapterUpdaterTaskRelatedProducts onPostExecute - exception: " + ex.toString());
                }



            }
        }
    }

}
