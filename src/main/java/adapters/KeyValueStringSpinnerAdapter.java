/*
 * Spinner adapter over ModelSpinnerStringKeyValue items that shows each item's getValue() text in
 * both the closed spinner and the dropdown, using the platform spinner layouts.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import models.ModelSpinnerStringKeyValue;

/**
 * Spinner adapter over String-keyed pairs: shows each pair's Value.
 */
public class KeyValueStringSpinnerAdapter extends ArrayAdapter<ModelSpinnerStringKeyValue> {

    public KeyValueStringSpinnerAdapter(Context context, List<ModelSpinnerStringKeyValue> list) {
        super(context, android.R.layout.simple_spinner_item, list);
        // Without this the dropdown list would reuse the closed-spinner layout.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter first writes toString() into the row; that text is overwritten with
        // getValue(). The cast relies on the platform layout's root being a TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getValue());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getValue());
        return view;
    }
}
