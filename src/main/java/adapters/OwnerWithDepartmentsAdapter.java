/*
 * Spinner adapter for owners grouped under department headers, all held in one flat list. Header
 * entries are disabled so they cannot be picked. In the drop-down, headers are drawn bold, while
 * owners are drawn in normal weight and indented by three spaces. Both getView and getDropDownView
 * inflate spinner_owner_row only when no view is given, then fill tv_name.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvivik.R;

import java.util.List;

import models.ModelSpinnerOwner;

public class OwnerWithDepartmentsAdapter extends ArrayAdapter<ModelSpinnerOwner> {

    private List<ModelSpinnerOwner> owners;
    private Context context;

    public OwnerWithDepartmentsAdapter(Context context, List<ModelSpinnerOwner> list) {
        super(context, 0, list);

        this.owners = list;
        this.context = context;
    }

    /**
     * Returning false makes the list ask isEnabled for each position, which is what keeps header
     * rows from being selectable.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // if item is header, then it is not enabled
        if (owners.get(position).isHeader()) {
            return false;
        } else {
            return true;
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // if view is null, inflate it
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_owner_row, null);
        }
        final TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);

        // The closed spinner view shows the plain name, without the bold or indent used in the
        // drop-down.
        tv_name.setText(owners.get(position).getName());

        return convertView;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // if view is null, inflate it
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_owner_row, null);
        }

        final TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);

        ModelSpinnerOwner currentItem = owners.get(position);

        tv_name.setText(currentItem.getName());

        // if item is header make bold
        if (currentItem.isHeader()) {
            // The typeface is set in both branches because a recycled row keeps the style of the
            // item it last showed. Without the reset, owners drawn in a former header row would
            // stay bold.
            tv_name.setTypeface(null, Typeface.BOLD);

        } else {
            // make regular
            tv_name.setTypeface(null, Typeface.NORMAL);
            // The prefix is applied to the name just set, so each bind indents exactly once, even
            // on a recycled row.
            tv_name.setText("   " + tv_name.getText());
        }

        return convertView;
    }

    public void setError(View v, CharSequence s) {
        if (v instanceof TextView)
            ((TextView) v).setError(s);
    }
}
