/*
 * Spinner adapter for individuals. Each item's Name is shown in a new black text view whose view
 * id is the item's Id. Drop-down rows match the closed view but add a white background, and
 * neither path reuses convertView. A null Name is replaced with an empty string on the model
 * itself, so list items are changed the first time they are drawn.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import models.ModelOwnIndividual;

public class OwnIndividualAdapter extends ArrayAdapter<ModelOwnIndividual>{

    private List<ModelOwnIndividual> list;
    private Context context;

    public OwnIndividualAdapter(Context context, List<ModelOwnIndividual> list) {
        super(context, 0, list);
        this.list = list;
        this.context = context;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        TextView theTextView = new TextView(context);
        theTextView.setId(list.get(position).Id);
        // This writes back into the shared list, so later reads of this item's Name get an empty
        // string instead of null.
        if(list.get(position).Name == null) list.get(position).Name = "";
        theTextView.setText(list.get(position).Name);
        theTextView.setTextSize(16);
        theTextView.setPadding(15, 15, 15, 15);
        theTextView.setTextColor(Color.parseColor("#000000"));
        return theTextView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView theTextView = new TextView(context);
        theTextView.setId(list.get(position).Id);
        if(list.get(position).Name == null) list.get(position).Name = "";
        theTextView.setText(list.get(position).Name);
        theTextView.setTextSize(16);
        theTextView.setPadding(15, 15, 15, 15);
        theTextView.setTextColor(Color.parseColor("#000000"));
        // The explicit white background is the only difference from getCustomView.
        theTextView.setBackgroundColor(Color.parseColor("#ffffff"));
        return theTextView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Views that are not TextViews are left unchanged.
     */
    public void setError(View v, CharSequence s) {
        if (v instanceof TextView)
            ((TextView) v).setError(s);
    }

}
