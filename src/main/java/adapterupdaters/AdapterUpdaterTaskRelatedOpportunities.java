/*
 * Searches, off the UI thread, for records matching the text typed into a chip-style completion
 * view and replaces that view's adapter contents with one relation chip per hit. doInBackground
 * cleans the text and calls cSearch.QuickGet with its own pattern of flags. onPostExecute rebuilds
 * the adapter only for a 200 response with at least one hit, then sets a focus listener that
 * reopens the drop-down. No add-new rows are offered here.
 */
package adapterupdaters;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import com.syvivik.ContactsCompletionView;

import controllers.cSearch;

import helpers.Crashlytics;

import models.ModelQuickSearchResultsResult;
import models.ModelRelationChips;
import models.ModelResult;

public class AdapterUpdaterTaskRelatedOpportunities extends AsyncTask<Void, Void, ModelResult> {
    private Context context;

    private ContactsCompletionView multiAutoCompleteTextView_relatedopportunities;
    private String multiAutoCompleteTextView_relatedopportunitiesText;

    private ArrayAdapter<ModelRelationChips> adapter_relatedopportunities;

    public AdapterUpdaterTaskRelatedOpportunities(Context context,
                                                  ContactsCompletionView multiAutoCompleteTextView_relatedopportunities,
                                                  ArrayAdapter<ModelRelationChips> adapter_relatedopportunities,
                                                  String multiAutoCompleteTextView_relatedopportunitiesText) {
        this.context = context;
        this.multiAutoCompleteTextView_relatedopportunities = multiAutoCompleteTextView_relatedopportunities;
        this.multiAutoCompleteTextView_relatedopportunitiesText = multiAutoCompleteTextView_relatedopportunitiesText;
        this.adapter_relatedopportunities = adapter_relatedopportunities;
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        // Uses the same cleaning as the other relation task: trim, remove each ",", trim again;
        // "Deal,, " becomes "Deal,," and then "Deal".
        String searchString = multiAutoCompleteTextView_relatedopportunitiesText;
        searchString = searchString.trim();
        searchString = searchString.replace(",,", "");
        searchString = searchString.trim();

        Log.d("TEAMGRAM", "AdapterUpdaterTaskRelatedOpportunities doInBackground - searchString: " + searchString);

        // Empty text yields null, which onPostExecute ignores.
        if (searchString != null && !searchString.isEmpty()) {
            return cSearch.QuickGet(this.context, searchString, false, false,
                    false, true, false, false, false, false, false, false, false);
        }
        else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        if (result == null) {
            return;
        }

        Log.d("TEAMGRAM", "AdapterUpdaterTaskRelatedOpportunities onPostExecute - result.httpCode: " + result.httpCode);

        if (result.httpCode == 200) {
            int size = result.quickSearchResults.QuickResults.size();
            Log.d("TEAMGRAM", "AdapterUpdaterTaskRelatedOpportunities onPostExecute - size: " + size);

            // Zero hits leave the previous suggestions in place, because the adapter is cleared
            // only inside this branch.
            if (size > 0) {
                try {
                    this.adapter_relatedopportunities.clear();

                    for (ModelQuickSearchResultsResult res : result.quickSearchResults.QuickResults) {
                        // Each hit is wrapped in a chip with false and "related" as its first two
                        // arguments, copying the hit's id, name, company name, type and title.
                        this.adapter_relatedopportunities.add(new ModelRelationChips(false, "related", res.id, res.name, res.companyName, res.type, res.title));

                        Log.d("TEAMGRAM", "AdapterUpdaterTaskRelatedOpportunities onPostExecute - res.name: " + res.name);
                    }

                    this.adapter_relatedopportunities.notifyDataSetChanged();

                    // Set again on every successful update, replacing any earlier listener on the
                    // view.
                    this.multiAutoCompleteTextView_relatedopportunities.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                multiAutoCompleteTextView_relatedopportunities.showDropDown();
                            }
                        }
                    });
                }
                catch(Exception e) {
                    // Exceptions are logged and swallowed, so the adapter may be left partly
                    // filled.
                    Crashlytics.log( "E", "TEAMGRAM", "AdapterUpdaterTaskRelatedOpportunities onPostExecute - exception: " + e.toString());
                }
            }
        }
    }
}
