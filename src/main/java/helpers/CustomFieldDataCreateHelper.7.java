package helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.syvivik.ContactsCompletionView;
import com.syvivik.R;

import controllers.cSearch;
import java.lang.ref.WeakReference;
import models.ModelQuickSearchResultsResult;
import models.ModelRelationChips;
import models.ModelResult;

public class CustomFieldDataCreateHelper {

    /**
     * This class loads QuickSearch and sets the adapter for multiple option ContactsCompletionView.
     */
    public static class AdapterUpdaterTask_multiple extends AsyncTask<Void, Void, ModelResult> {

        private ContactsCompletionView tv_values;
        private Integer customFieldType;
        private Context context;

        /**
         * A weak reference is kept so the task does not hold the context alive after it is gone;
         * onPostExecute stops when the reference has been cleared. The strong context field is
         * still passed to the search call.
         */
        private WeakReference<Context> weakContext;

        private ArrayAdapter<ModelRelationChips> adapter;
        private String tv_valuesText;

        public AdapterUpdaterTask_multiple(Context context, ContactsCompletionView tv_values, int customFieldType, ArrayAdapter<ModelRelationChips> adapter, String tv_valuesText) {
            this.tv_values = tv_values;
            // Doubled commas are removed before trimming, so for example " acme,, " becomes
            // "acme". The replace call runs before any null check, so a null text throws here, and
            // the later null test in doInBackground can only see a non-null value.
            this.tv_valuesText = tv_valuesText.replace(",,", "").trim();
            this.customFieldType = customFieldType;
            this.adapter = adapter;
            this.context = context;

            weakContext = new WeakReference<>(context);
        }

        @Override
        protected ModelResult doInBackground(Void... data) {
            // A field type without a branch below, or empty text, leaves this null, and
            // onPostExecute then only logs and returns.
            ModelResult res = null;

            if(tv_valuesText != null && !tv_valuesText.isEmpty()) {
                // Each field type turns on a different single flag of QuickGet, except type 12,
                // which turns on the first two flags together, combining the contacts search with
                // the companies search.
                if (customFieldType.equals(7)) { //Companies
                    res = cSearch.QuickGet(context, tv_valuesText, false, true, false, false, false, false, false, false, false, false, false);
                }
                else if (customFieldType.equals(8)) { //Contacts
                    res = cSearch.QuickGet(context, tv_valuesText, true, false, false, false, false, false, false, false, false, false, false);
                }
                else if (customFieldType.equals(10)) { //Products
                    res = cSearch.QuickGet(context, tv_valuesText, false, false, false, false, false, true, false, false, false, false, false);
                }
                else if (customFieldType.equals(11)) { //Opportunities
                    res = cSearch.QuickGet(context, tv_valuesText, false, false, false, true, false, false, false, false, false, false, false);
                }
                else if (customFieldType.equals(12)) { //Contacts + Companies
                    res = cSearch.QuickGet(context, tv_valuesText, true, true, false, false, false, false, false, false, false, false, false);
                }
                else if (customFieldType.equals(15)) {
                    res = cSearch.QuickGet(context, tv_valuesText, false, false, false, false, false, false, true, false, false, false, false);
                }
                else if (customFieldType.equals(18)) {
                    res = cSearch.QuickGet(context, tv_valuesText, false, false, false, false, false, false, false, false, false, true, false);
                }
                else if (customFieldType.equals(16)) {
                    res = cSearch.QuickGet(context, tv_valuesText, false, false, false, false, false, false, false, true, false, false, false);
                }
                else if (customFieldType.equals(20)) {
                    res = cSearch.QuickGet(context, tv_valuesText, false, false, false, false, true, false, false, false, false, false, false);
                }
                else if (customFieldType.equals(21)) {
                    res = cSearch.QuickGet(context, tv_valuesText, false, false, false, false, false, false, false, false, false, false, true);
                }
            }

            return res;
        }

        @Override
        protected void onPostExecute(ModelResult result) {
            if(result == null) {
                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper AdapterUpdaterTask onPostExecute - result is null");
                return;
            }

            Log.d("TEAMGRAM", "CustomFieldDataCreateHelper AdapterUpdaterTask onPostExecute - result.httpCode: " + result.httpCode);

            // Responses with a code other than 200 are ignored, and the adapter keeps its earlier
            // contents and the drop-down is not opened.
            if(result.httpCode == 200) {
                int size = result.quickSearchResults.QuickResults.size();
                Crashlytics.log("D", "TEAMGRAM", "CustomFieldDataCreateHelper AdapterUpdaterTask onPostExecute - size: " + size);

                Context context = weakContext.get();
                if(context == null) {
                    Crashlytics.log("E", "TEAMGRAM", "CustomFieldDataCreateHelper AdapterUpdaterTask onPostExecute - context == null, do nothing, return");
                    return;
                }

                // When there are hits, the adapter is cleared for every field type before the
                // results are added; the "add new" entries are appended after the hits.
                if(size > 0) {
                    adapter.clear();

                    for(ModelQuickSearchResultsResult res : result.quickSearchResults.QuickResults) {
                        ModelRelationChips new_val = new ModelRelationChips(false, "related", res.id, res.name, res.companyName, res.type, "");
                        adapter.add(new_val);
                        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper AdapterUpdaterTask onPostExecute - res.name: " + res.name);
                    }

                    // Add extra options for Relations: company, contact, product
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    Config config = new Config(prefs);

                    // Check what records we can create
                    Boolean cantCreate_Party = config.GetCantRecordsCreate("Party");
                    Boolean cantCreate_Individual = config.GetCantRecordsCreate("Individual");
                    Boolean cantCreate_Product = config.GetCantRecordsCreate("Product");

                    // Only types 7, 8, 10 and 12 get extra create entries, each guarded by its
                    // permission setting. An id of 0 on such an entry, together with the typed
                    // text in the last argument, marks a record that does not exist yet.
                    if (customFieldType.equals(7)) { // Companies
                        if(!cantCreate_Party) {
                            ModelQuickSearchResultsResult res2 = new ModelQuickSearchResultsResult();
                            res2.id = 0;
                            String text = tv_valuesText;
                            res2.name = context.getString(R.string.company_addnew) + " " + text;
                            res2._inputtext = text;
                            res2.type = "Party";

                            ModelRelationChips new_val2 = new ModelRelationChips(false, "related", res2.id, res2.name, "", res2.type, "", res2._inputtext);
                            adapter.add(new_val2);
                        }
                    }
                    else if (customFieldType.equals(8)) { // Contacts
                        if(!cantCreate_Individual) {
                            ModelQuickSearchResultsResult res2 = new ModelQuickSearchResultsResult();
                            res2.id = 0;
                            String text = tv_valuesText;
                            res2.name = context.getString(R.string.contact_addnew)  + " " + text;
                            res2._inputtext = text;
                            res2.type = "Individual";

                            ModelRelationChips new_val2 = new ModelRelationChips(false, "related", res2.id, res2.name, "", res2.type, "", res2._inputtext);
                            adapter.add(new_val2);
                        }
                    }
                    else if (customFieldType.equals(10)) { // Products
                        if(!cantCreate_Product) {
                            ModelQuickSearchResultsResult res2 = new ModelQuickSearchResultsResult();
                            res2.id = 0;
                            String text = tv_valuesText;
                            res2.name = context.getString(R.string.product_addnew)  + " " + text;
                            res2._inputtext = text;
                            res2.type = "Product";

                            ModelRelationChips new_val2 = new ModelRelationChips(false, "related", res2.id, res2.name, "", res2.type, "", res2._inputtext);
                            adapter.add(new_val2);
                        }
                    }
                    else if (customFieldType.equals(12)) { // Contacts + Companies
                        if(!cantCreate_Individual) {
                            ModelQuickSearchResultsResult res2 = new ModelQuickSearchResultsResult();
                            // Here the new-contact entry uses id -1 while the new-company entry
                            // uses 0, so both "add new" rows in one list carry different ids.
                            res2.id = -1;
                            String text = tv_valuesText;
                            res2.name = context.getString(R.string.contact_addnew)  + " " + text;
                            res2._inputtext = text;
                            res2.type = "Individual";

                            ModelRelationChips new_val2 = new ModelRelationChips(false, "related", res2.id, res2.name, "", res2.type, "", res2._inputtext);
                            adapter.add(new_val2);
                        }
                        if(!cantCreate_Party) {
                            ModelQuickSearchResultsResult res3 = new ModelQuickSearchResultsResult();
                            res3.id = 0;
                            String text = tv_valuesText;
                            res3.name = context.getString(R.string.company_addnew)  + " " + text;
                            res3._inputtext = text;
                            res3.type = "Party";

                            ModelRelationChips new_val3 = new ModelRelationChips(false, "related", res3.id, res3.name, "", res3.type, "", res3._inputtext);
                            adapter.add(new_val3);
                        }
                    }
                }
                else {
                    // With no results, the tag on the view is cleared so an id picked before does
                    // not stay attached to the new text.
                    tv_values.setTag(""); // empty result, clear the previous ID
                    // size == 0, add options to create new records, if allowed
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    Config config = new Config(prefs);
                    // Check what records we can create
                    Boolean cantCreate_Party = config.GetCantRecordsCreate("Party");
                    Boolean cantCreate_Individual = config.GetCantRecordsCreate("Individual");
                    Boolean cantCreate_Product = config.GetCantRecordsCreate("Product");

                    // In the empty case the adapter is cleared only inside the branches, so for
                    // types like 15, 16, 18, 20 or 21 the earlier suggestions stay and are shown
                    // again.
                    if (customFieldType.equals(7)) { // Companies
                        adapter.clear();

                        if(!cantCreate_Party) {
                            ModelQuickSearchResultsResult res2 = new ModelQuickSearchResultsResult();
                            res2.id = 0;
                            String text = tv_valuesText;
                            res2.name = context.getString(R.string.company_addnew) + " " + text;
                            res2._inputtext = text;
                            res2.type = "Party";

                            ModelRelationChips new_val2 = new ModelRelationChips(false, "related", res2.id, res2.name, "", res2.type, "", res2._inputtext);
                            adapter.add(new_val2);
                        }
                    }
                    else if (customFieldType.equals(8)) { // Contacts
                        adapter.clear();

                        if(!cantCreate_Individual) {
                            ModelQuickSearchResultsResult res2 = new ModelQuickSearchResultsResult();
                            res2.id = 0;
                            String text = tv_valuesText;
                            res2.name = context.getString(R.string.contact_addnew)  + " " + text;
                            res2._inputtext = text;
                            res2.type = "Individual";

                            ModelRelationChips new_val2 = new ModelRelationChips(false, "related", res2.id, res2.name, "", res2.type, "", res2._inputtext);
                            adapter.add(new_val2);
                        }
                    }
                    else if (customFieldType.equals(10)) { // Products
                        adapter.clear();

                        if(!cantCreate_Product) {
                            ModelQuickSearchResultsResult res2 = new ModelQuickSearchResultsResult();
                            res2.id = 0;
                            String text = tv_valuesText;
                            res2.name = context.getString(R.string.product_addnew)  + " " + text;
                            res2._inputtext = text;
                            res2.type = "Product";

                            ModelRelationChips new_val2 = new ModelRelationChips(false, "related", res2.id, res2.name, "", res2.type, "", res2._inputtext);
                            adapter.add(new_val2);
                        }
                    }
                    else if (customFieldType.equals(11)) { // Opportunities, only a no-results entry
                        // Opportunities cannot be created from here, so a single row with the
                        // no-results text is shown. It still has id 0 and the typed text.
                        adapter.clear();

                        ModelQuickSearchResultsResult res2 = new ModelQuickSearchResultsResult();
                        res2.id = 0;
                        String text = tv_valuesText;
                        res2.name = context.getString(R.string.opportunity_noresults);
                        res2._inputtext = text;
                        res2.type = "Opportunity";

                        ModelRelationChips new_val2 = new ModelRelationChips(false, "related", res2.id, res2.name, "", res2.type, "", res2._inputtext);
                        adapter.add(new_val2);
                    }
                    else if (customFieldType.equals(12)) { // Contacts + Companies
                        adapter.clear();

                        if(!cantCreate_Individual) {
                            ModelQuickSearchResultsResult res2 = new ModelQuickSearchResultsResult();
                            res2.id = -1;
                            String text = tv_valuesText;
                            res2.name = context.getString(R.string.contact_addnew)  + " " + text;
                            res2._inputtext = text;
                            res2.type = "Individual";

                            ModelRelationChips new_val2 = new ModelRelationChips(false, "related", res2.id, res2.name, "", res2.type, "", res2._inputtext);
                            adapter.add(new_val2);
                        }
                        if(!cantCreate_Party) {
                            ModelQuickSearchResultsResult res3 = new ModelQuickSearchResultsResult();
                            res3.id = 0;
                            String text = tv_valuesText;
                            res3.name = context.getString(R.string.company_addnew)  + " " + text;
                            res3._inputtext = text;
                            res3.type = "Party";

                            ModelRelationChips new_val3 = new ModelRelationChips(false, "related", res3.id, res3.name, "", res3.type, "", res3._inputtext);
                            adapter.add(new_val3);
                        }
                    }
                }
                // This is reached for every 200 response, including ones where no branch changed
                // the adapter, so the drop-down always opens after a successful search.
                adapter.notifyDataSetChanged();

                tv_values.showDropDown();
            }
        }
    }

    /**
     * This class is responsible for looking up quick search results and setting the adapter for multiple option ContactsCompletionView.
     */
    public static class CustomAdapterWithFilter_multiple extends ArrayAdapter<ModelRelationChips> {

        /**
         * Adapter for the multiple-value completion view. Its getFilter starts
         * AdapterUpdaterTask_multiple, which fills this adapter, instead of filtering locally.
         */
        private ContactsCompletionView textview;
        private Integer customFieldType;
        private Context context;

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public CustomAdapterWithFilter_multiple(Context context, ContactsCompletionView textview, Integer customFieldType){
            // Resource 0 is never inflated, because getView and getDropDownView both build their
            // rows in getCustomView.
            super(context,0);

            this.textview = textview;
            this.customFieldType = customFieldType;
            this.context = context;
        }

        public void setError(View v, CharSequence txt) {
            // This looks up a view with the fixed id that getCustomView gives each row. It only
            // works on a view made by getCustomView, and it throws when no view has that id.
            TextView tv= v.findViewById(898989);
            tv.setError(txt);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            ModelRelationChips model = getItem(position); // Get the data item for this position

            // A new TextView is built for every row and convertView is never reused, so the style
            // set below is applied every time.
            TextView text1 = new TextView(context);
            text1.setId(898989); // id to get the textview so we can set error

            // Types not listed keep -1 and no case matches it below, so the row has no icon. A
            // null type would make the string switch throw.
            int modelType = -1;

            switch(model.getType()) {
                case "Individual": modelType = 0; break;
                case "Own": modelType = 1; break;
                case "Party": modelType = 2; break;
                case "Opportunity": modelType = 3; break;
                case "Product": modelType = 4; break;
                case "Proposal": modelType = 5; break;
                case "Order": modelType = 6; break;
                case "Purchase": modelType = 7; break;
                case "Task": modelType = 8; break;
                case "CustomApplicationForm": modelType = 9; break;
                case "Lead": modelType = 10; break;
            }

            // Only for contact fields is the company name shown on a second line, and only when it
            // is present and not empty.
            if (customFieldType.equals(8)) { // Contacts - add company name
                if(model.getCompanyName() != null && !model.getCompanyName().isEmpty()) {
                    text1.setText(model.getName() + "\n" + model.getCompanyName());
                }
                else {
                    text1.setText(model.getName());
                }
            }
            else {
                text1.setText(model.getName());
            }

            switch(modelType){
                case 0: text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_contacts,0,0,0); break;
                case 1: text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_users,0,0,0); break;
                case 2: text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_companies,0,0,0); break;
                case 3: text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_opportunities,0,0,0); break;
                case 4: text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_products,0,0,0); break;
                case 5: text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_proposals,0,0,0); break;
                case 6: text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_customer_orders,0,0,0); break;
                case 7: text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_supplier_orders,0,0,0); break;
                case 8: text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_tasks,0,0,0); break;
                case 9: text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_customapp,0,0,0); break;
                case 10: text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_leads,0,0,0); break;
            }

            // Now we can fill the layout with the right values
            text1.setTag(model.getId());
            text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            text1.setPadding(15,15,15,15);
            text1.setTextColor(Color.parseColor("#000000"));
            text1.setBackgroundColor(Color.parseColor("#f6f6f6"));

            return text1;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                // Each call to getFilter returns a new Filter with its own Handler, so only
                // messages posted through this same Filter instance are cancelled by
                // removeMessages; the 1000 ms delay debounces typing so a search starts only after
                // input pauses.
                private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000; // delay in ms to search after the user has done filling ....
                private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;
                private static final int MESSAGE_TEXT_CHANGED = 100;

                /**
                 * A handler used for delaying searching the adapter for a result.
                 */
                final Handler mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper CustomAdapterWithFilter doing a search ..");
                        new AdapterUpdaterTask_multiple(context, textview, customFieldType, CustomAdapterWithFilter_multiple.this, msg.obj.toString()).execute();
                    }
                };

                @Override
                protected Filter.FilterResults performFiltering(CharSequence constraint) {
                    Log.d("TEAMGRAM", "CustomFieldDataCreateHelper CustomAdapterWithFilter Filter:" + constraint + " thread: " + Thread.currentThread());
                    // Text of three or more characters is searched; shorter or null input clears
                    // the tag on the view, so it no longer refers to an earlier pick.
                    if (constraint != null && constraint.length() > 2) { // only search for longer than 2 characters
                        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper CustomAdapterWithFilter sendMesageDelayed search ..");

                        // reset the updater handler for the autocomplete messages
                        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);

                        // The constraint itself is the message object; handleMessage turns it into
                        // a String with toString, so a constraint that changes after posting is
                        // read as it is when the message fires.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(
                                MESSAGE_TEXT_CHANGED, constraint), mAutoCompleteDelay);
                    }
                    else {
                       textview.setTag("");
                    }

                    // Returning null and leaving publishResults empty means the filter never fills
                    // the adapter itself; AdapterUpdaterTask_multiple fills it later when the
                    // delayed search completes.
                    return null;
                }
                @Override
                protected void publishResults(CharSequence constraintvg, Filter.FilterResults results) {

                }
            };
        }
    }
}
