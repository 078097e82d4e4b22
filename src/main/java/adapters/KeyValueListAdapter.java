package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import models.ModelSpinnerKeyValue;

/**
 * KeyValueSpinnerAdapter for a plain list: every row is drawn as a dropdown row.
 */
public class KeyValueListAdapter extends KeyValueSpinnerAdapter {

    public KeyValueListAdapter(Context context, List<ModelSpinnerKeyValue> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed view also uses the dropdown layout, so every row looks the same.
        return getDropDownView(position, convertView, parent);
    }
}
