package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import models.ModelSpinnerKeyValue;

/**
 * Spinner adapter over int-keyed pairs: shows each pair's Value and finds positions by key or by
 * value.
 */
public class KeyValueSpinnerAdapter extends ArrayAdapter<ModelSpinnerKeyValue> {

    public KeyValueSpinnerAdapter(Context context, List<ModelSpinnerKeyValue> list) {
        // Both layouts are a single TextView, which the casts in getView and getDropDownView rely
        // on.
        super(context, android.R.layout.simple_spinner_item, list);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Replaces the item's toString text with its Value.
        view.setText(getItem(position).getValue());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getValue());
        return view;
    }

    /**
     * Returns the position of the first pair with this key, or -1 when there is none.
     */
    public int getIndexByKeyId(int keyId) {
        // Linear scan. With duplicate keys, the first match wins.
        for (int index = 0; index < getCount(); index++) {
            if (getItem(index).getKeyId() == keyId) return index;
        }
        return -1;
    }

    /**
     * Returns the position of the first pair whose Value equals value, or -1 when there is none.
     */
    public int getIndexByKeyValue(String value) {
        for (int index = 0; index < getCount(); index++) {
            // A null value matches no item.
            if (getItem(index).getValue().equals(value)) return index;
        }
        return -1;
    }
}
