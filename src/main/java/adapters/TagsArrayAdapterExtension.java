/*
 * Shows tags in tags_row rows and filters them by name. getFilter takes a snapshot of the full tag
 * list when it is called: from originalData if a filter was already published, otherwise from the
 * current rows. The first publishResults saves that snapshot in originalData before replacing the
 * rows. Later filters therefore still search all tags, and revertToOriginalData can restore them.
 */
package adapters;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.syvivik.R;

import helpers.CustomSpans;

import java.util.ArrayList;
import java.util.List;

import models.ModelTagList;

/**
 * Tag list rows (tags_row, its check box hidden): the tag name, optionally as a link to a tag
 * search. getFilter narrows the rows to names containing the typed text;
 * revertToOriginalData brings back the rows from before the filter.
 */
public class TagsArrayAdapterExtension extends ArrayAdapter<ModelTagList> {

    private final Activity activity;
    private final boolean linkToTagSearch;
    /**
     * Null while the rows are unfiltered; holds the full tag list once a filter result has been
     * shown.
     */
    private List<ModelTagList> originalData;

    public TagsArrayAdapterExtension(Activity activity, List<ModelTagList> values, boolean linkToTagSearch) {
        super(activity, R.layout.tags_row, R.id.tv_header, values);
        this.activity = activity;
        this.linkToTagSearch = linkToTagSearch;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ModelTagList tag = getItem(position);

        TextView tv_header = (TextView) view.findViewById(R.id.tv_header);
        if (linkToTagSearch) {
            SpannableStringBuilder link = new SpannableStringBuilder(tag.Name);
            // The span covers the whole name, so any tap on the text opens the tag search for that
            // name.
            link.setSpan(new CustomSpans.CustomURLSpanSearchTags(activity, tag.Name), 0, link.length(), 0);
            // Without a LinkMovementMethod the TextView ignores taps on the span.
            tv_header.setMovementMethod(LinkMovementMethod.getInstance());
            tv_header.setText(link, TextView.BufferType.SPANNABLE);
        } else {
            tv_header.setText(tag.Name);
        }

        // The check box in tags_row is hidden on every bind, so recycled rows never show it.
        view.findViewById(R.id.chkTag).setVisibility(View.GONE);
        return view;
    }

    public void revertToOriginalData() {
        // Does nothing when no filter has been shown.
        if (originalData == null) return;
        clear();
        addAll(originalData);
        // Reset so that the next getFilter builds its snapshot from the restored rows.
        originalData = null;
    }

    @Override
    public Filter getFilter() {
        final List<ModelTagList> allTags = new ArrayList<>();
        if (originalData != null) allTags.addAll(originalData);
        else for (int i = 0; i < getCount(); i++) allTags.add(getItem(i));

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Removes each ",," pair, then trims and lowercases: "  Sales,, " becomes "sales".
                // An empty result matches every tag, because contains("") is true.
                String text = constraint.toString().replace(",,", "").trim().toLowerCase();
                List<ModelTagList> matches = new ArrayList<>();
                for (ModelTagList tag : allTags) {
                    if (tag.Name.toLowerCase().contains(text)) matches.add(tag);
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the first publish saves the snapshot; later ones keep it, so originalData
                // stays the unfiltered list.
                if (originalData == null) originalData = allTags;
                clear();
                addAll((List<ModelTagList>) results.values);
            }
        };
    }
}
