/*
 * Runs a quick search off the main thread and refills a chip autocomplete adapter with the
 * matches, followed by "add new" entries for each record type the stored permissions allow.
 * doInBackground cleans the typed text and passes it to cSearch.QuickGet; onPostExecute then
 * handles the ModelResult on the main thread. A result with httpCode 200 clears the adapter and
 * adds any matches first, then up to five creation entries with ids 0 to -4, one per record type.
 * The dropdown is shown at once when insideDialog is true; otherwise a focus listener shows it
 * when the view gains focus. When there are matches, this display step is posted 100 ms later
 * through a Handler; when there are none, it runs at once.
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

import com.syvivik.ContactsCompletionView;
import com.syvivik.R;

import controllers.cSearch;

import helpers.Config;
import helpers.Crashlytics;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import models.ModelQuickSearchResultsResult;
import models.ModelRelationChips;
import models.ModelResult;

/**
 * AsyncTask to load quick search results for autocompletion
 */
public class AdapterUpdaterTaskFullSearch extends AsyncTask<Void, Void, ModelResult>
{

    /**
     * Strong reference used by doInBackground and by the no-matches branch of onPostExecute; the
     * branch with matches reads weakContext instead.
     */
    private Context context;
    /**
     * Built from the same context in the constructor; in the branch with matches, a cleared
     * reference ends the update before the adapter is touched.
     */
    private WeakReference<Context> weakContext;
    private ContactsCompletionView multiAutoCompleteTextView;
    private String multiAutoCompleteText;
    private ArrayAdapter<ModelRelationChips> adapter;
    /**
     * Written by doInBackground and read later by onPostExecute, so the "add new" labels and input
     * text use the cleaned text rather than the raw multiAutoCompleteText.
     */
    private String searchString = "";
    /**
     * Chooses between showing the dropdown directly and showing it through a focus listener.
     */
    private Boolean insideDialog = false; // true when the view is shown inside a dialog
    /**
     * Constructor for the class.
     * @param context Context of the activity calling this task
     * @param multiAutoCompleteTextView MultiAutoCompleteTextView to be updated with the results
     * @param adapter MultiAutoCompleteTextViewAdapter for updating
     * @param insideDialog whether the view is shown inside a dialog
     * @param multiAutoCompleteText text to search for
     */
    public AdapterUpdaterTaskFullSearch(Context context,
                                        ContactsCompletionView multiAutoCompleteTextView,
                                        ArrayAdapter<ModelRelationChips> adapter,
                                        Boolean insideDialog,
                                        String multiAutoCompleteText)
    {
        this.context = context;
        this.multiAutoCompleteTextView = multiAutoCompleteTextView;
        this.multiAutoCompleteText = multiAutoCompleteText;
        this.adapter = adapter;
        // Holds the same context weakly, so the delayed UI update can detect that the context has
        // been collected.
        this.weakContext = new WeakReference<>(context);
        this.insideDialog = insideDialog;
    }

    @Override
    protected ModelResult doInBackground(Void... params)
    {
        // trim the search string
        searchString = multiAutoCompleteText;
        // Each ",," pair is removed scanning left to right, then outer whitespace is trimmed; for
        // example "  Acme,, " becomes "Acme" and "a,,,b" becomes "a,b".
        searchString = searchString.replace(",,", "").trim();

        Log.d("TEAMGRAM", "AdapterUpdaterTaskFullSearch doInBackground - searchString: " + searchString);

        // return null if the search string is empty
        if(searchString == null || searchString.isEmpty())
            return null;

        // Uses the strong context field and sets all eleven boolean flags to true; the returned
        // ModelResult is handed to onPostExecute on the main thread.
        return cSearch.QuickGet(context, searchString, true, true, true, true, true, true, true, true, true, true, true);
    }

    @Override
    protected void onPostExecute(final ModelResult result)
    {
        // nothing to show without a result
        if(result == null)
            return;

        // A null result, which includes every blank search, returns before the dropdown is
        // dismissed, so the list already on screen stays as it was.
        Log.d("TEAMGRAM", "AdapterUpdaterTaskFullSearch onPostExecute - result.httpCode: " + result.httpCode);

        // dismiss the dropdown before updating
        this.multiAutoCompleteTextView.dismissDropDown();

        // Only a 200 code rebuilds the list; any other code leaves the adapter contents unchanged,
        // but the dropdown has already been dismissed above.
        if(result.httpCode == 200)
        {
            // The match count selects the branch: above zero, matches plus creation options with a
            // delayed display; zero, creation options only with an immediate display.
            int size = result.quickSearchResults.QuickResults.size();

            Crashlytics.log("D", "TEAMGRAM", "AdapterUpdaterTaskFullSearch onPostExecute - size: " + size);
            if(size > 0)
            {
                // Any exception inside is logged and swallowed, so the adapter can keep whatever
                // entries were added before the failure.
                try
                {
                    // return if the adapter is null
                    if(adapter == null)
                    {
                        Crashlytics.log("E", "TEAMGRAM", "AdapterUpdaterTaskFullSearch onPostExecute - adapter == null, do nothing, return");
                        return;
                    }

                    // get the weak-reference context
                    Context context = weakContext.get();

                    // The local context shadows the field for the rest of this branch, so the
                    // string lookups and preferences below use the weakly held context.
                    if(context == null)
                    {
                        Crashlytics.log("E", "TEAMGRAM", "AdapterUpdaterTaskFullSearch onPostExecute - context == null, do nothing, return");
                        return;
                    }

                    // clear the adapter
                    adapter.clear();

                    // add the search results from quick search
                    for(ModelQuickSearchResultsResult res : result.quickSearchResults.QuickResults)
                    {
                        // Matches use the constructor without a search-string argument, unlike the
                        // creation entries below, which also pass the typed text.
                        adapter.add(new ModelRelationChips(false, "related", res.id, res.name, res.companyName, res.type, res.title));
                        Log.d("TEAMGRAM", "AdapterUpdaterTaskFullSearch onPostExecute - res.name: " + res.name);
                    }

                    // The create permissions come from the default SharedPreferences, read through
                    // Config.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    Config perms = new Config(prefs);

                    // A true value bars creating that record type, so its "add new" entry is left
                    // out; each flag is unboxed by the negations below.
                    Boolean cantPartiesCreate = perms.GetCantRecordsCreate("Party");
                    Boolean cantIndividualsCreate = perms.GetCantRecordsCreate("Individual");
                    Boolean cantProductsCreate = perms.GetCantRecordsCreate("Product");
                    Boolean cantLeadsCreate = perms.GetCantRecordsCreate("Lead");
                    Boolean cantOpportunitiesCreate = perms.GetCantRecordsCreate("Opportunity");

                    // add the options to create new records using the search string
                    if(!cantPartiesCreate)
                    {
                        // Each creation entry gets a fixed id by type: Party 0, Individual -1,
                        // Product -2, Lead -3, Opportunity -4. With the search "Acme", the name is
                        // the company_addnew string followed by " Acme". companyName and title
                        // keep whatever values a new ModelQuickSearchResultsResult has.
                        ModelQuickSearchResultsResult option = new ModelQuickSearchResultsResult();
                        option.id = 0;
                        option.name = context.getString(R.string.company_addnew) + " " + searchString;
                        option._inputtext = searchString;
                        option.type = "Party";

                        adapter.add(new ModelRelationChips(false, "related", option.id, option.name, option.companyName, option.type, option.title, searchString));
                    }

                    // Same pattern as above, producing the Individual entry with id -1 and the
                    // contact_addnew label.
                    if(!cantIndividualsCreate)
                    {
                        ModelQuickSearchResultsResult option = new ModelQuickSearchResultsResult();
                        option.id = -1;
                        option.name = context.getString(R.string.contact_addnew) + " " + searchString;
                        option._inputtext = searchString;
                        option.type = "Individual";

                        adapter.add(new ModelRelationChips(false, "related", option.id, option.name, option.companyName, option.type, option.title, searchString));
                    }

                    // Product entry, id -2, product_addnew label.
                    if(!cantProductsCreate)
                    {
                        ModelQuickSearchResultsResult option = new ModelQuickSearchResultsResult();
                        option.id = -2;
                        option.name = context.getString(R.string.product_addnew) + " " + searchString;
                        option._inputtext = searchString;
                        option.type = "Product";

                        adapter.add(new ModelRelationChips(false, "related", option.id, option.name, option.companyName, option.type, option.title, searchString));
                    }

                    // Lead entry, id -3, lead_addnew label.
                    if(!cantLeadsCreate)
                    {
                        ModelQuickSearchResultsResult option = new ModelQuickSearchResultsResult();
                        option.id = -3;
                        option.name = context.getString(R.string.lead_addnew) + " " + searchString;
                        option._inputtext = searchString;
                        option.type = "Lead";

                        adapter.add(new ModelRelationChips(false, "related", option.id, option.name, option.companyName, option.type, option.title, searchString));
                    }

                    // Opportunity entry, id -4, opportunity_addnew label.
                    if(!cantOpportunitiesCreate)
                    {
                        ModelQuickSearchResultsResult option = new ModelQuickSearchResultsResult();
                        option.id = -4;
                        option.name = context.getString(R.string.opportunity_addnew) + " " + searchString;
                        option._inputtext = searchString;
                        option.type = "Opportunity";

                        adapter.add(new ModelRelationChips(false, "related", option.id, option.name, option.companyName, option.type, option.title, searchString));
                    }

                    // notify the adapter after a short delay
                    Handler handler = new Handler();
                    // The Handler is created without a Looper argument on the main thread, so the
                    // runnable runs there about 100 ms after onPostExecute returns. Exceptions
                    // thrown inside it are not caught by the surrounding try block.
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The adapter was filled without notifications in between; this single
                            // call tells the view that the whole list changed.
                            adapter.notifyDataSetChanged();

                            // show the dropdown only if we are inside dialog
                            if(insideDialog)
                            {
                                // force request focus
                                multiAutoCompleteTextView.requestFocus();
                                // Focus is requested first, then the dropdown is shown directly,
                                // without waiting for a focus change.
                                multiAutoCompleteTextView.showDropDown();
                            }
                            else
                            {
                                // otherwise show the dropdown once the view gets focus
                                multiAutoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        // setOnFocusChangeListener keeps one listener per view, so
                                        // this replaces any earlier one. The listener stays
                                        // attached, so every later focus gain on the view reopens
                                        // the dropdown.
                                        if (hasFocus) {
                                            multiAutoCompleteTextView.showDropDown();
                                        }
                                    }
                                });
                                // force request focus
                                multiAutoCompleteTextView.requestFocus();
                            }
                        }
                    }, 100);
                }
                catch(Exception e)
                {
                    // Only exceptions raised before the runnable is posted reach this handler.
                    Crashlytics.log("E", "TEAMGRAM", "AdapterUpdaterTaskFullSearch onPostExecute - exception: " + e.toString());
                }
            }
            else
            {
                try
                {
                    // clear the adapter
                    adapter.clear();

                    // This branch reads the strong context field without a null check, unlike the
                    // weak-reference check in the branch with matches.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    Config perms = new Config(prefs);

                    Boolean cantPartiesCreate = perms.GetCantRecordsCreate("Party");
                    Boolean cantIndividualsCreate = perms.GetCantRecordsCreate("Individual");
                    Boolean cantProductsCreate = perms.GetCantRecordsCreate("Product");
                    Boolean cantLeadsCreate = perms.GetCantRecordsCreate("Lead");
                    Boolean cantOpportunitiesCreate = perms.GetCantRecordsCreate("Opportunity");

                    // add the options to create new records using the search string
                    if(!cantPartiesCreate)
                    {
                        // Builds the same five permission-gated creation entries with the same ids
                        // as the branch with matches, so the list holds only these options.
                        ModelQuickSearchResultsResult option = new ModelQuickSearchResultsResult();
                        option.id = 0;
                        option.name = context.getString(R.string.company_addnew) + " " + searchString;
                        option._inputtext = searchString;
                        option.type = "Party";

                        adapter.add(new ModelRelationChips(false, "related", option.id, option.name, option.companyName, option.type, option.title, searchString));
                    }

                    if(!cantIndividualsCreate)
                    {
                        ModelQuickSearchResultsResult option = new ModelQuickSearchResultsResult();
                        option.id = -1;
                        option.name = context.getString(R.string.contact_addnew) + " " + searchString;
                        option._inputtext = searchString;
                        option.type = "Individual";

                        adapter.add(new ModelRelationChips(false, "related", option.id, option.name, option.companyName, option.type, option.title, searchString));
                    }

                    if(!cantProductsCreate)
                    {
                        ModelQuickSearchResultsResult option = new ModelQuickSearchResultsResult();
                        option.id = -2;
                        option.name = context.getString(R.string.product_addnew) + " " + searchString;
                        option._inputtext = searchString;
                        option.type = "Product";

                        adapter.add(new ModelRelationChips(false, "related", option.id, option.name, option.companyName, option.type, option.title, searchString));
                    }

                    if(!cantLeadsCreate)
                    {
                        ModelQuickSearchResultsResult option = new ModelQuickSearchResultsResult();
                        option.id = -3;
                        option.name = context.getString(R.string.lead_addnew) + " " + searchString;
                        option._inputtext = searchString;
                        option.type = "Lead";

                        adapter.add(new ModelRelationChips(false, "related", option.id, option.name, option.companyName, option.type, option.title, searchString));
                    }

                    if(!cantOpportunitiesCreate)
                    {
                        ModelQuickSearchResultsResult option = new ModelQuickSearchResultsResult();
                        option.id = -4;
                        option.name = context.getString(R.string.opportunity_addnew) + " " + searchString;
                        option._inputtext = searchString;
                        option.type = "Opportunity";

                        adapter.add(new ModelRelationChips(false, "related", option.id, option.name, option.companyName, option.type, option.title, searchString));
                    }

                    // Notifies the adapter immediately rather than through a delayed Handler post.
                    adapter.notifyDataSetChanged();

                    // show the dropdown right away inside a dialog, otherwise once the view gets focus
                    if(insideDialog)
                    {
                        // Inside a dialog the dropdown is shown without requesting focus, unlike
                        // the delayed path, which requests focus first.
                        multiAutoCompleteTextView.showDropDown();
                    }
                    else
                        {
                        // The listener is attached before focus is requested, so if the view gains
                        // focus at this moment, that change is seen by this new listener.
                        multiAutoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    multiAutoCompleteTextView.showDropDown();
                                }
                            }
                        });
                        // Requesting focus here can trigger the listener just attached, which then
                        // opens the dropdown.
                        multiAutoCompleteTextView.requestFocus();
                    }

                }
                catch(Exception e)
                {
                    Crashlytics.log("E", "TEAMGRAM", "AdapterUpdaterTaskFullSearch onPostExecute - exception: " + e.toString());
                }
            }
        }
    }
}
