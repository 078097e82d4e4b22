/*
 * Backs a currency spinner. Both the closed view and the drop-down rows are plain black 16-size
 * text views, created fresh on each call. Each shows the currency name and carries the currency ID
 * as both its view id and its tag. getIndexByKeyValue maps a currency name back to its position in
 * the list. setError lets callers mark a view as invalid.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import helpers.Currency;

import java.util.ArrayList;

public class MyAdapterSpinnerPrice extends ArrayAdapter<Currency> {

    private ArrayList<Currency> list;
    private Context context;

    public MyAdapterSpinnerPrice(Context context, ArrayList<Currency> list) {
        super(context, 0, list);
        this.list = list;
        this.context = context;
    }

    /**
     * convertView is ignored, so every call creates a new TextView instead of recycling one.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        TextView theTextView = new TextView(context);
        theTextView.setId(list.get(position).getID());
        theTextView.setText(list.get(position).getCurrencyName());
        theTextView.setTag(list.get(position).getID());
        theTextView.setTextSize(16);
        theTextView.setPadding(15, 15, 15, 15);
        theTextView.setTextColor(Color.parseColor("#000000"));
        return theTextView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Only a TextView can show the error; any other view is ignored.
     */
    public void setError(View v, CharSequence s) {
        if (v instanceof TextView)
            ((TextView) v).setError(s);
    }

    /**
     * Returns the first position whose currency name exactly and case-sensitively equals key. It
     * returns -1 for a null key or when nothing matches. With names A, B and key B, the loop
     * returns 1.
     */
    public int getIndexByKeyValue(String key){
        if(key == null) return -1;
            // compare each item's currency name with the given key
            // if matched, return the index
            for(int index = 0; index < list.size(); index++) {
                if(list.get(index).getCurrencyName().equals(key)) {
                    return index;
                }
            }            // if the given key hasn't matched, return -1

        return -1;
    }
}
