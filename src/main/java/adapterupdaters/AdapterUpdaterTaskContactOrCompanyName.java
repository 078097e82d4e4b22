/*
 * Runs a quick search for text from a customer autocomplete field in the background and rebuilds
 * the field's adapter with the hits. Unlike the single-type tasks, it can add two add-new rows:
 * one for "Individual" with id -1, then one for "Party" with id 0. Each row depends on its own
 * Config ban flag. On an HTTP 200 reply with hits, the adapter is filled at once, and the notify
 * and focus-listener setup are posted 100 ms later. With zero hits both happen immediately. A
 * non-200 reply changes nothing.
 */
package adapterupdaters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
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

public class AdapterUpdaterTaskContactOrCompanyName extends AsyncTask<Void, Void, ModelResult> {

    private ClearableAutoCompleteTextView et_customer_auto;
    /**
     * Snapshot of the input taken at construction. It is sent and shown untrimmed.
     */
    private String et_customer_autoText;
    private Context context;
    private WeakReference<Context> weakContext;

    private ArrayAdapter<ModelQuickSearchResultsResult> adapterCustomerName;

    public AdapterUpdaterTaskContactOrCompanyName(Context mycontext,
                                                  ClearableAutoCompleteTextView myet_customer_auto,
                                                  ArrayAdapter<ModelQuickSearchResultsResult> myadapterCustomerName,
                                                  String myet_customer_autoText) {
        et_customer_auto = myet_customer_auto;
        context = mycontext;
        et_customer_autoText = myet_customer_autoText;
        adapterCustomerName = myadapterCustomerName;
        weakContext = new WeakReference<>(mycontext);
    }

    protected ModelResult doInBackground(Void... results) {
        // Both the first and the second boolean flags passed to QuickGet are true, the rest false.
        return cSearch.QuickGet(context, et_customer_autoText, true, true, false, false, false, false, false, false, false, false, false);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        Log.d("TEAMGRAM", "AdapterUpdaterTaskContactOrCompanyName onPostExecute - result.httpCode: " + result.httpCode);

        // A non-200 code leaves the adapter and the field untouched.
        if (result.httpCode == 200) {
            int size = result.quickSearchResults.QuickResults.size();
            Crashlytics.log("D", "TEAMGRAM", "AdapterUpdaterTaskContactOrCompanyName onPostExecute - size: " + size);

            if (size > 0) {
                if (adapterCustomerName == null) {
                    Crashlytics.log("E", "TEAMGRAM", "AdapterUpdaterTaskContactOrCompanyName onPostExecute - adapterCustomerName == null, do nothing, return");
                    return;
                }

                // Takes the weakly held context and stops if it has been collected; the zero-hit
                // branch below does not do this.
                Context context = weakContext.get();
                if (context == null){
                    Crashlytics.log("E", "TEAMGRAM", "AdapterUpdaterTaskContactOrCompanyName onPostExecute - context == null, do nothing, return");
                    return;
                }

                try {
                    // Clears rows from an earlier query first.
                    adapterCustomerName.clear();

                    // Add search results to adapter
                    for (ModelQuickSearchResultsResult res : result.quickSearchResults.QuickResults) {
                        adapterCustomerName.add(res);
                        Log.d("TEAMGRAM", "AdapterUpdaterTaskContactOrCompanyName onPostExecute - res.name: " + res.name);
                    }

                    // Add text input as new entry option
                    SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
                    Config config = new Config(sharedpref);

                    // Read before the contact row is built, but applied after it, so the company
                    // option always follows the contact option.
                    Boolean cantCreateCompany = config.GetCantRecordsCreate("Party");

                    // Negates the "Individual" ban: the contact row is added unless Config reports
                    // that ban.
                    Boolean allowAdd = !config.GetCantRecordsCreate("Individual");
                    if (allowAdd) {
                        ModelQuickSearchResultsResult res = new ModelQuickSearchResultsResult();
                        // Id -1 with type "Individual" marks the create-contact row, and id 0 with
                        // type "Party" below marks the create-company row.
                        res.id = -1;
                        res.name = context.getString(R.string.contact_addnew) + " " + et_customer_autoText;
                        res._inputtext = et_customer_autoText;
                        res.type = "Individual";
                        adapterCustomerName.add(res);
                    }

                    // With n hits and both kinds allowed, the adapter holds n + 2 rows: the hits,
                    // then the contact row, then the company row. With both banned it holds n. For
                    // example, 3 hits with only the Party ban set gives 4 rows.
                    if (!cantCreateCompany) {
                        ModelQuickSearchResultsResult resC = new ModelQuickSearchResultsResult();
                        resC.id = 0;
                        // Label is the company_addnew string, a space and the raw text; _inputtext
                        // holds the text without the prefix.
                        resC.name =context.getString(R.string.company_addnew) + " " + et_customer_autoText;
                        resC._inputtext = et_customer_autoText;
                        resC.type = "Party";
                        adapterCustomerName.add(resC);
                    }

                    // Refresh the adapter and attach the focus listener after a short delay
                    int delay = 100; // ms
                    // Posted on a Handler for the UI thread's looper. The adds are done now; only
                    // the notify and listener setup wait 100 ms and run outside this try block.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            adapterCustomerName.notifyDataSetChanged();

                            // Show the dropdown whenever the field gains focus
                            et_customer_auto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View view, boolean b) {
                                    if (b) {
                                        et_customer_auto.showDropDown();
                                    }
                                }
                            });
                        }
                    }, delay);
                }
                catch (Exception e) {
                    Crashlytics.log("E", "TEAMGRAM", "AdapterUpdaterTaskContactOrCompanyName onPostExecute - exception: " + e.toString());
                }

                return;
            }
            else {
                try {
                    // Zero hits: the adapter ends with zero, one or two add-new rows, depending on
                    // the two bans.
                    adapterCustomerName.clear();

                    // Add text input as new entry option
                    SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(this.context);
                    Config config = new Config(sharedpref);

                    // Same order as the branch with hits: the contact row first, then the company
                    // row.
                    Boolean cantCreateCompany = config.GetCantRecordsCreate("Party");

                    Boolean allowAdd = !config.GetCantRecordsCreate("Individual");
                    if (allowAdd) {
                        ModelQuickSearchResultsResult res = new ModelQuickSearchResultsResult();
                        res.id = -1;
                        res.name = this.context.getString(R.string.contact_addnew) + " " + et_customer_autoText;
                        res._inputtext = et_customer_autoText;
                        res.type = "Individual";
                        adapterCustomerName.add(res);
                    }

                    // The company row is added only when Config does not ban Party creation.
                    if (!cantCreateCompany) {
                        ModelQuickSearchResultsResult resC = new ModelQuickSearchResultsResult();
                        resC.id = 0;
                        resC.name = this.context.getString(R.string.company_addnew) + " " + et_customer_autoText;
                        resC._inputtext = et_customer_autoText;
                        resC.type = "Party";
                        adapterCustomerName.add(resC);
                    }

                    // Notifies immediately, with no Handler delay in this branch.
                    adapterCustomerName.notifyDataSetChanged();

                    // Show the dropdown whenever the field gains focus
                    et_customer_auto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if (b) {
                                et_customer_auto.showDropDown();
                            }
                        }
                    });
                }
                catch (Exception e) {
                    // Logs and swallows the failure, keeping any rows already added.
                    Crashlytics.log("E", "TEAMGRAM", "AdapterUpdaterTaskContactOrCompanyName onPostExecute - exception: " + e.toString());
                }
            }
        }
    }
}
