/*
 * Supplies autocomplete suggestions by geocoding the typed text. The Filter's performFiltering
 * runs Geocoder.getFromLocationName off the UI thread and wraps each returned address in a
 * GeoSearchResult. publishResults then replaces all of the adapter's rows with those results on
 * the UI thread.
 */
package adapters;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import models.GeoSearchResult;

/**
 * Suggestions for the place search field: the typed text is geocoded on the filter thread and the
 * found addresses are shown as GeoSearchResult rows.
 */
public class GeoAutoCompleteAdapter extends ArrayAdapter<GeoSearchResult> {

    /**
     * Upper bound passed to the geocoder for addresses per query.
     */
    private static final int MAX_RESULTS = 10;

    public GeoAutoCompleteAdapter(Context context) {
        super(context, android.R.layout.simple_dropdown_item_1line);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<GeoSearchResult> found = new ArrayList<>();
                try {
                    for (Address address : new Geocoder(getContext()).getFromLocationName(constraint.toString(), MAX_RESULTS)) {
                        found.add(new GeoSearchResult(address));
                    }
                } catch (IOException e) {
                    // A geocoder I/O failure is only logged; the empty list that follows clears
                    // the dropdown instead of leaving old suggestions.
                    Log.e("TEAMGRAM", "GeoAutoCompleteAdapter - geocoding failed: " + e);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Rows are fully replaced on each result, so suggestions from earlier text never
                // mix with new ones.
                clear();
                addAll((List<GeoSearchResult>) results.values);
            }
        };
    }
}
