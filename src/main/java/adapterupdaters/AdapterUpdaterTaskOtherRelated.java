/*
 * Runs a quick search off the UI thread for the text typed into a chip-style completion view. It
 * refills that view's adapter with one relation chip per hit, then may append up to two chips
 * offering to create a new record from the typed text. doInBackground cleans the text and calls
 * cSearch.QuickGet. onPostExecute, back on the UI thread, reads the cleaned text from the shared
 * searchString field and rebuilds the adapter only when the HTTP code is 200. It then rewires the
 * view's focus listener so that regaining focus reopens the drop-down.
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

import java.lang.ref.WeakReference;

import models.ModelQuickSearchResultsResult;
import models.ModelRelationChips;
import models.ModelResult;

public class AdapterUpdaterTaskOtherRelated extends AsyncTask<Void, Void, ModelResult> {
    private Context context;
    /**
     * Written by doInBackground and read by onPostExecute to label the add-new chips; AsyncTask
     * runs onPostExecute only after doInBackground returns, so by then it holds the cleaned text.
     */
    private String searchString="";

    private ContactsCompletionView multiAutoCompleteTextView_otherrelated;
    private String multiAutoCompleteTextView_otherrelatedText;

    private ArrayAdapter<ModelRelationChips> adapter_otherrelated;
    /**
     * Kept alongside the plain context field; the branch with hits reads the context through this
     * reference and stops if it has been cleared.
     */
    private WeakReference<Context> weakContext;

    public AdapterUpdaterTaskOtherRelated(Context context,
                                          ContactsCompletionView multiAutoCompleteTextView_otherrelated,
                                          ArrayAdapter<ModelRelationChips> adapter_otherrelated,
                                          String multiAutoCompleteTextView_otherrelatedText) {
        this.context = context;
        this.multiAutoCompleteTextView_otherrelated = multiAutoCompleteTextView_otherrelated;
        this.multiAutoCompleteTextView_otherrelatedText = multiAutoCompleteTextView_otherrelatedText;
        this.adapter_otherrelated = adapter_otherrelated;
        this.weakContext = new WeakReference<>(context);
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        // Trim, remove every ",," pair, then trim again: " Acme,, " becomes "Acme,,", then "Acme";
        // " ,, " becomes ",," and then an empty string, so no search runs.
        searchString = multiAutoCompleteTextView_otherrelatedText;
        searchString = searchString.trim();
        searchString = searchString.replace(",,", "");
        searchString = searchString.trim();

        Log.d("TEAMGRAM", "AdapterUpdaterTaskOtherRelated doInBackground - searchString: " + searchString);

        // An empty cleaned string returns null without calling the server, and onPostExecute
        // treats null as nothing to do, so the adapter is left untouched.
        if (searchString != null && !searchString.isEmpty()) {
            return cSearch.QuickGet(this.context, searchString, true, true,
                    false, false, false,
                    false, false, false, false, false, false);
        }
        else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // Null comes only from the empty-text case in doInBackground.
        if (result == null) {
            return;
        }

        Log.d("TEAMGRAM", "AdapterUpdaterTaskOtherRelated onPostExecute - result.httpCode: " + result.httpCode);

        // Any code other than 200 leaves the adapter and the focus listener as they were.
        if (result.httpCode == 200) {
            int size = result.quickSearchResults.QuickResults.size();
            Crashlytics.log( "D", "TEAMGRAM", "AdapterUpdaterTaskOtherRelated onPostExecute - size: " + size);

            // With hits, the adapter is rebuilt from them plus the add-new chips; with zero hits,
            // it is cleared so that only the add-new chips remain.
            if (size > 0) {
                if (this.adapter_otherrelated == null) {
                    Crashlytics.log( "E", "TEAMGRAM", "AdapterUpdaterTaskOtherRelated onPostExecute - adapter_otherrelated == null, do nothing, return");
                    return;
                }

                // The context is needed for preferences and string resources below; a cleared
                // reference ends the update before the adapter is cleared.
                Context context = this.weakContext.get();
                if (context == null) {
                    Crashlytics.log( "E", "TEAMGRAM", "AdapterUpdaterTaskOtherRelated onPostExecute - context == null, do nothing, return");
                    return;
                }

                // Any exception from here on is logged and swallowed, so a failure part-way can
                // leave the adapter partly filled.
                try {
                    // Cleared first so that chips from an earlier query do not mix with this one.
                    this.adapter_otherrelated.clear();

                    for (ModelQuickSearchResultsResult res : result.quickSearchResults.QuickResults) {
                        // Each hit becomes a chip built with false and "related" as its first two
                        // arguments, copying the hit's id, name, company name, type and title.
                        this.adapter_otherrelated.add(new ModelRelationChips(false, "related", res.id, res.name, res.companyName, res.type, res.title));

                        Log.d("TEAMGRAM", "AdapterUpdaterTaskOtherRelated onPostExecute - res.name: " + res.name);
                    }

                    //after for, add option to add new company and/or contact
                    SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    // Config reads the default shared preferences; GetCantRecordsCreate is asked
                    // once for "Party" and once for "Individual", and each false answer appends
                    // the matching add-new chip.
                    Config cfg = new Config(mSharedPreferences);

                    //option to add COMPANY
                    Boolean can_add_party = cfg.GetCantRecordsCreate("Party");

                    //option to add CONTACT
                    Boolean can_add_contact = cfg.GetCantRecordsCreate("Individual");

                    // The company chip gets id 0 and type "Party", and its label is the
                    // company_addnew string, a space and the search text, e.g. the prefix plus "
                    // Acme"; its extra last constructor argument carries the search text itself.
                    if (!can_add_party) {
                        ModelQuickSearchResultsResult q = new ModelQuickSearchResultsResult();

                        q.id = 0;
                        q.name = context.getString(R.string.company_addnew) + " " + searchString;
                        q._inputtext = searchString;
                        q.type = "Party";

                        //set "to be created" company name
                        this.adapter_otherrelated.add(new ModelRelationChips(false, "related", q.id, q.name, q.companyName, q.type, q.title, searchString));
                    }

                    //option to add CONTACT
                    if (!can_add_contact) {
                        ModelQuickSearchResultsResult q = new ModelQuickSearchResultsResult();

                        // The contact chip gets id -1 and type "Individual", so the two appended
                        // chips differ in id as well as type; companyName and title keep whatever
                        // the new result object starts with.
                        q.id = -1;
                        q.name = context.getString(R.string.contact_addnew) + " " + searchString;
                        q._inputtext = searchString;
                        q.type = "Individual";

                        //set "to be created" contact name
                        this.adapter_otherrelated.add(new ModelRelationChips(false, "related", q.id, q.name, q.companyName, q.type, q.title, searchString));
                    }

                    // Tells the view to redraw the list once, after all the adds.
                    this.adapter_otherrelated.notifyDataSetChanged();

                    // Replaces any earlier focus listener on the view, so each completed task
                    // leaves one listener that reopens the drop-down when focus returns.
                    this.multiAutoCompleteTextView_otherrelated.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                multiAutoCompleteTextView_otherrelated.showDropDown();
                            }
                        }
                    });
                }
                catch(Exception e) {
                    Crashlytics.log( "E", "TEAMGRAM", "AdapterUpdaterTaskOtherRelated onPostExecute - exception: " + e.toString());
                }
            }
            else {
                // Zero hits: runs the same add-new logic as the hit branch, but uses the task's
                // plain context field instead of the weak reference, so no cleared-context check
                // runs here.
                try {
                    this.adapter_otherrelated.clear();
                    //add option to add new company and/or contact
                    SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
                    Config cfg = new Config(mSharedPreferences);

                    //option to add COMPANY
                    Boolean can_add_party = cfg.GetCantRecordsCreate("Party");

                    //option to add CONTACT
                    Boolean can_add_contact = cfg.GetCantRecordsCreate("Individual");

                    // Uses the same ids 0 and -1 and the same labels as the hit branch, so with
                    // both answers false the list holds just the two add-new chips.
                    if (!can_add_party) {
                        ModelQuickSearchResultsResult q = new ModelQuickSearchResultsResult();

                        q.id = 0;
                        q.name = this.context.getString(R.string.company_addnew) + " " + searchString;
                        q._inputtext = searchString;
                        q.type = "Party";

                        //set "to be created" company name
                        this.adapter_otherrelated.add(new ModelRelationChips(false, "related", q.id, q.name, q.companyName, q.type, q.title, searchString));
                    }

                    //option to add CONTACT
                    if (!can_add_contact) {
                        ModelQuickSearchResultsResult q = new ModelQuickSearchResultsResult();

                        q.id = -1;
                        q.name = context.getString(R.string.contact_addnew) + " " + searchString;
                        q._inputtext = searchString;
                        q.type = "Individual";

                        //set "to be created" contact name
                        this.adapter_otherrelated.add(new ModelRelationChips(false, "related", q.id, q.name, q.companyName, q.type, q.title, searchString));
                    }

                    this.adapter_otherrelated.notifyDataSetChanged();

                    this.multiAutoCompleteTextView_otherrelated.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                multiAutoCompleteTextView_otherrelated.showDropDown();
                            }
                        }
                    });
                }
                catch(Exception e) {
                    Crashlytics.log( "E", "TEAMGRAM", "AdapterUpdaterTaskOtherRelated onPostExecute - exception: " + e.toString());
                }
            }
        }
    }
}
