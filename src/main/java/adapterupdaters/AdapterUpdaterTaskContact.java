/*
 * Runs a quick search for text from a contact autocomplete field on a background thread and
 * rebuilds the field's adapter from the reply on the UI thread. On an HTTP 200 reply the adapter
 * is cleared and filled with every hit. An add-new row with id -1 and type "Individual" is added
 * when Config allows creating Individual records. With hits, the notify and focus-listener setup
 * are posted 100 ms later through a Handler. With zero hits they run at once.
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

public class AdapterUpdaterTaskContact extends AsyncTask<Void, Void, ModelResult> {

    private ClearableAutoCompleteTextView et_contact_auto;
    /**
     * Used exactly as passed: it is not trimmed or checked for empty before the request.
     */
    private String et_contact_autoText;
    private Context context;
    private WeakReference<Context> weakContext;

    private ArrayAdapter<ModelQuickSearchResultsResult> adapterCustomerName;

    public AdapterUpdaterTaskContact(Context mycontext,
                                     ClearableAutoCompleteTextView myet_contact_auto,
                                     ArrayAdapter<ModelQuickSearchResultsResult> myadapterCustomerName,
                                     String myet_contact_autoText) {
        et_contact_auto = myet_contact_auto;
        context = mycontext;
        et_contact_autoText = myet_contact_autoText;
        adapterCustomerName = myadapterCustomerName;
        weakContext = new WeakReference<>(mycontext);
    }

    protected ModelResult doInBackground(Void... results) {
        // Of the boolean flags passed to QuickGet, only the first is true. Its ModelResult goes
        // straight to onPostExecute.
        return cSearch.QuickGet(context, et_contact_autoText, true, false, false, false, false, false, false, false, false, false, false);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        Log.d("TEAMGRAM", "AdapterUpdaterTaskContact onPostExecute - result.httpCode: " + result.httpCode);

        // Any non-200 code leaves the adapter and the field unchanged.
        if (result.httpCode == 200) {
            int size = result.quickSearchResults.QuickResults.size();
            Crashlytics.log("D", "TEAMGRAM", "AdapterUpdaterTaskContact onPostExecute - size: " + size);

            if (size > 0) {
                if (adapterCustomerName == null) {
                    Crashlytics.log("E", "TEAMGRAM", "AdapterUpdaterTaskContact onPostExecute - adapterCustomerName == null, do nothing, return");
                    return;
                }

                // Shadows the context field with the weakly held one and stops if that context has
                // been collected.
                Context context = weakContext.get();
                if (context == null){
                    Crashlytics.log("E", "TEAMGRAM", "AdapterUpdaterTaskContact onPostExecute - context == null, do nothing, return");
                    return;
                }

                try {
                    // Clears earlier rows so the list shows only this reply.
                    adapterCustomerName.clear();

                    // Add search results to adapter
                    for (ModelQuickSearchResultsResult res : result.quickSearchResults.QuickResults) {
                        adapterCustomerName.add(res);
                        Log.d("TEAMGRAM", "AdapterUpdaterTaskContact onPostExecute - res.name: " + res.name);
                    }

                    // Add text input as new entry option
                    SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
                    Config config = new Config(sharedpref);
                    // Negates the ban flag for "Individual", so the add-new row appears unless
                    // Config reports a ban.
                    Boolean allowAdd = !config.GetCantRecordsCreate("Individual");
                    if (allowAdd) {
                        ModelQuickSearchResultsResult res = new ModelQuickSearchResultsResult();
                        // Id -1 with type "Individual" marks the create-contact row. The company
                        // task uses id 0 with type "Party".
                        res.id = -1;
                        // Label is the contact_addnew string, a space, then the raw typed text, so
                        // any surrounding spaces in the input appear in the label too.
                        res.name = context.getString(R.string.contact_addnew) + " " + et_contact_autoText;
                        res._inputtext = et_contact_autoText;
                        res.type = "Individual";
                        adapterCustomerName.add(res);
                    }

                    // Refresh the adapter and attach the focus listener after a short delay
                    int delay = 100; // ms
                    // Handler() binds to the current thread's looper, which is the UI thread in
                    // onPostExecute. The rows are already in the adapter, and only the notify and
                    // listener setup wait 100 ms. Exceptions thrown inside run happen after the
                    // try block has exited, so the catch below does not see them.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            adapterCustomerName.notifyDataSetChanged();

                            // Show the dropdown whenever the field gains focus
                            et_contact_auto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View view, boolean b) {
                                    if (b) {
                                        et_contact_auto.showDropDown();
                                    }
                                }
                            });
                        }
                    }, delay);
                }
                catch (Exception e) {
                    Crashlytics.log("E", "TEAMGRAM", "AdapterUpdaterTaskContact onPostExecute - exception: " + e.toString());
                }

                return;
            }
            else {
                try {
                    // Zero hits: the adapter ends empty or holds just the add-new row.
                    adapterCustomerName.clear();

                    // Add text input as new entry option
                    SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(this.context);
                    Config config = new Config(sharedpref);
                    Boolean allowAdd = !config.GetCantRecordsCreate("Individual");
                    if (allowAdd) {
                        ModelQuickSearchResultsResult res = new ModelQuickSearchResultsResult();
                        res.id = -1;
                        res.name = this.context.getString(R.string.contact_addnew) + " " + et_contact_autoText;
                        res._inputtext = et_contact_autoText;
                        res.type = "Individual";
                        adapterCustomerName.add(res);
                    }

                    // Notifies at once here, with no Handler delay.
                    adapterCustomerName.notifyDataSetChanged();

                    // Show the dropdown whenever the field gains focus
                    et_contact_auto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if (b) {
                                et_contact_auto.showDropDown();
                            }
                        }
                    });
                }
                catch (Exception e) {
                    // Logs and swallows the failure; rows added before it remain.
                    Crashlytics.log("E", "TEAMGRAM", "AdapterUpdaterTaskContact onPostExecute - exception: " + e.toString());
                }
            }
        }
    }
}
