/*
 * Runs a quick search off the UI thread for text from a company autocomplete field, then refills
 * that field's adapter on the UI thread. doInBackground cleans the text and calls
 * cSearch.QuickGet. For an HTTP 200 reply, onPostExecute clears the adapter, adds every hit, and
 * appends an add-new row when the stored Config allows creating Party records. A null result or
 * any other code leaves the adapter and the field as they were. The constructor's adapter, field
 * and text are the only inputs, and the task writes to the first two.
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

public class AdapterUpdaterTaskCompany extends AsyncTask<Void, Void, ModelResult> {

    private ClearableAutoCompleteTextView et_companynameauto;
    /**
     * Snapshot of the typed text taken at construction; the search uses it, not the field's live
     * text.
     */
    private String et_companynameautoText;
    private Context context;
    /**
     * Read only in the branch with hits, which returns early if the context has been collected;
     * the zero-hit branch uses the strong context field instead.
     */
    private WeakReference<Context> weakContext;

    /**
     * Written in doInBackground and read again in onPostExecute for the add-new label, so the
     * add-new row carries the cleaned text.
     */
    private String searchString = "";

    private ArrayAdapter<ModelQuickSearchResultsResult> adapter;

    public AdapterUpdaterTaskCompany(Context mycontext,
                                     ClearableAutoCompleteTextView mycompaynameauto,
                                     ArrayAdapter<ModelQuickSearchResultsResult> myadapter,
                                     String myet_companynameautoText) {
        context = mycontext;
        et_companynameauto = mycompaynameauto;
        et_companynameautoText = myet_companynameautoText;
        adapter = myadapter;
        weakContext = new WeakReference<>(mycontext);
    }

    protected ModelResult doInBackground(Void... results) {
        // Removes every ",," pair and then trims, e.g. " Acme,, " becomes " Acme " and then
        // "Acme".
        searchString = et_companynameautoText;
        searchString = searchString.replace(",,", "");
        searchString = searchString.trim();
        Log.d("TEAMGRAM", "AdapterUpdaterTaskCompany doInBackground - searchString: " + searchString);

        // Text that is empty after cleaning skips the request and returns null. Of the boolean
        // flags passed to QuickGet, only the second is true.
        if (searchString != null && !searchString.isEmpty())
            return cSearch.QuickGet(context, searchString, false, true, false, false, false, false, false, false, false, false, false);
        else
            return null;
    }

    @Override
    protected void onPostExecute(ModelResult ret) {
        // Null comes from empty input, and the adapter keeps whatever rows it already had.
        if (ret == null) return;
        Log.d("TEAMGRAM", "AdapterUpdaterTaskCompany onPostExecute - result.httpCode: " + ret.httpCode);

        // Any non-200 code falls through without touching the adapter or the field.
        if (ret.httpCode == 200) {
            int size = ret.quickSearchResults.QuickResults.size();
            Crashlytics.log("D", "TEAMGRAM", "AdapterUpdaterTaskCompany onPostExecute - size: " + size);

            if (size > 0) {
                if(adapter == null) {
                    Crashlytics.log("E", "TEAMGRAM", "AdapterUpdaterTaskCompany onPostExecute - adapter == null, do nothing, return");
                    return;
                }

                // Shadows the context field with the weakly held one, so this branch stops if that
                // context is gone.
                Context context = weakContext.get();
                if (context == null){
                    Crashlytics.log("E", "TEAMGRAM", "AdapterUpdaterTaskCompany onPostExecute - context == null, do nothing, return");
                    return;
                }

                try {
                    // Cleared first so rows from an earlier query do not mix with this one.
                    adapter.clear();

                    // Add search results to adapter
                    for (ModelQuickSearchResultsResult res : ret.quickSearchResults.QuickResults) {
                        adapter.add(res);
                        Log.d("TEAMGRAM", "AdapterUpdaterTaskCompany onPostExecute - res.name: " + res.name);
                    }

                    // Add text input as new entry option
                    SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
                    Config config = new Config(sharedpref);
                    // GetCantRecordsCreate reports a ban, so it is negated: false there means the
                    // add-new row is offered.
                    Boolean allowAdd = !config.GetCantRecordsCreate("Party");
                    if (allowAdd) {
                        ModelQuickSearchResultsResult res = new ModelQuickSearchResultsResult();
                        // Id 0 with type "Party" marks the create-company row. _inputtext keeps
                        // the bare search text apart from the prefixed label.
                        res.id = 0;
                        // Label is the company_addnew string, a space, then the cleaned text, so
                        // for "Acme" it ends in " Acme".
                        res.name = context.getString(R.string.company_addnew) + " " + searchString;
                        res._inputtext = searchString;
                        res.type = "Party";
                        adapter.add(res);
                    }

                    // One notify after all adds, so the list redraws once with the hits and the
                    // add-new row.
                    adapter.notifyDataSetChanged();

                    // Show the dropdown whenever the field gains focus
                    et_companynameauto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if (b) {
                                et_companynameauto.showDropDown();
                            }
                        }
                    });
                }
                catch (Exception e) {
                    Crashlytics.log("E", "TEAMGRAM", "AdapterUpdaterTaskCompany onPostExecute - exception: " + e.toString());
                }

                return;
            }
            else {
                try {
                    // Zero hits: after clearing, only the add-new row is left, and only if Party
                    // creation is allowed.
                    adapter.clear();

                    // Add text input as new entry option
                    SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(this.context);
                    Config config = new Config(sharedpref);

                    Boolean allowAdd = !config.GetCantRecordsCreate("Party");
                    if (allowAdd) {
                        ModelQuickSearchResultsResult res = new ModelQuickSearchResultsResult();
                        res.id = 0;
                        res.name = this.context.getString(R.string.company_addnew) + " " + searchString;
                        res._inputtext = searchString;
                        res.type = "Party";
                        adapter.add(res);
                    }

                    // Unlike the branch with hits, this one opens the list at once so the add-new
                    // row shows without a focus change.
                    adapter.notifyDataSetChanged();

                    // display the dropdown
                    et_companynameauto.showDropDown();
                }
                catch (Exception e) {
                    // Logs and swallows the failure; rows added before the throw stay in the
                    // adapter.
                    Crashlytics.log("E", "TEAMGRAM", "AdapterUpdaterTaskCompany onPostExecute - exception: " + e.toString());
                }
            }
        }
    }
}
