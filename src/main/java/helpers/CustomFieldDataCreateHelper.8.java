package helpers;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;
import java.util.List;
import models.ModelQuickSearchResultsResult;

import widgets.ClearableAutoCompleteTextView;

public class CustomFieldDataCreateHelper {

    public static class CustomAdapterWithFilter_single extends ArrayAdapter<ModelQuickSearchResultsResult> {

        private ClearableAutoCompleteTextView textview;
        private Integer customFieldType;
        private Context context;

        public CustomAdapterWithFilter_single(Context context, ClearableAutoCompleteTextView textview,
                Integer customFieldType) {
            super(context, 0);
            this.textview = textview;
            this.customFieldType = customFieldType;
            this.context = context;
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            ModelQuickSearchResultsResult obj = getItem(position);
            // A new TextView is built on every call and convertView is never reused, so each row
            // and dropdown item gets a fresh view.
            TextView txt = new TextView(context);
            // A fixed id lets setError find this TextView inside the row view passed to it. Both
            // must use the same value.
            txt.setId(898989);
            // Only when customFieldType is 8 is the company name appended, giving "name,
            // companyName". An empty or null companyName shows the name alone.
            if (customFieldType.equals(8)) {
                if (obj.companyName != null && !obj.companyName.isEmpty()) {
                    txt.setText(obj.name + ", " + obj.companyName);
                } else {
                    txt.setText(obj.name);
                }
            } else {
                txt.setText(obj.name);
            }
            // The tag holds the result's id, so the chosen entry's id can be read back from the
            // row view.
            txt.setTag(obj.id);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            txt.setPadding(15, 15, 15, 15);
            txt.setTextColor(Color.parseColor("#000000"));
            txt.setBackgroundColor(Color.parseColor("#f6f6f6"));
            return txt;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Expects a view built by getCustomView. Any other view makes findViewById return null,
         * and the call then throws.
         */
        public void setError(View x, CharSequence error) {
            TextView tv = (TextView) x.findViewById(898989);
            tv.setError(error);
        }

        @Override
        public Filter getFilter() {

            Filter myFilter = new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    Log.d("TEAMGRAM",
                            "CustomFieldDataCreateHelper CustomAdapterWithFilter_single Filter:" + constraint + " thread: " + Thread.currentThread());

                    // Searches start only from three characters. Shorter or null input clears the
                    // field's tag, and no search is posted for it.
                    if (constraint != null && constraint.length() > 2) {
                        Log.d("TEAMGRAM",
                                "CustomFieldDataCreateHelper CustomAdapterWithFilter_single Filter sendMesageDelayed search ..");
                        // restart the delay so the search only runs once typing pauses
                        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, constraint),
                                mAutoCompleteDelay);
                    } else {
                        textview.setTag("");
                    }

                    // Returning null means no results are published here. The adapter is filled
                    // later by AdapterUpdaterTask_single, not by publishResults.
                    return null;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                }

                private final static int MESSAGE_TEXT_CHANGED = 101;
                private final static int DEFAULT_AUTOCOMPLETE_DELAY = 1000;

                // Each keystroke cancels the pending message, so a search fires only after 1000 ms
                // with no further input.
                private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

                final Handler mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Log.d("TEAMGRAM",
                                "CustomFieldDataCreateHelper CustomAdapterWithFilter_single doing a search ..");
                        // msg.obj is the constraint captured when the message was posted, so the
                        // search uses the text as it was at that keystroke.
                        new AdapterUpdaterTask_single(context, textview, customFieldType,
                                CustomAdapterWithFilter_single.this, msg.obj.toString()).execute();

                    }
                };

            };
            return myFilter;
        }

    }

    /**
     * Plain string adapter. The closed field uses getCustomView, and the open list uses a padded,
     * background-filled row.
     */
    private static class MyAdapter extends ArrayAdapter<String> {

        private List<String> list;
        private Context context;

        public MyAdapter(Context c, List<String> list) {
            super(c, 0, list);
            this.list = list;
            this.context = c;
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            TextView txt = new TextView(context);
            // Must match the id that setError looks up below.
            txt.setId(989898);
            txt.setText(list.get(position));
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                ViewGroup parent) {
            TextView txt = new TextView(context);
            txt.setId(989898);
            txt.setText(list.get(position));
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            txt.setPadding(8, 8, 8, 8);
            txt.setBackgroundColor(Color.parseColor("#f6f6f6"));
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            return getCustomView(i, view, viewgroup);
        }

        public void setError(View x, CharSequence error) {
            TextView tv = (TextView) x.findViewById(989898);
            tv.setError(error);
        }
    }

    /**
     * Mutable flag holder. Each has...TextAssigned flag starts false, while the nt_ fields start
     * null or 0 until they are set.
     */
    public static class ModelAssignedTextChecker {
        public Boolean hasProposalTextAssigned = false;
        public Boolean hasPurchaseTextAssigned = false;
        public Boolean hasOppTextAssigned = false;
        public Boolean hasOrderTextAssigned = false;
        public Boolean hasProductTextAssigned = false;
        public Boolean hasContactTextAssigned = false;
        public Boolean hasCompanyTextAssigned = false;
        public Boolean hasUserTextAssigned = false;
        public Boolean hasCustomApplicationDocumentTextAssigned = false;
        public Boolean hasLeadTextAssigned = false;

        public Boolean nt_bIsOwn;
        public String nt_Name;
        public String nt_entityType;
        public int nt_entityId;

    }

}
