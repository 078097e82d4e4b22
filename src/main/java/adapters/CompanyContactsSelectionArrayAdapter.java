/*
 * Shows each PrimaryContact of a list as one contactinfolist_row row, with the contact's Name in
 * tv_line.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvivik.R;

import java.util.List;

import models.ModelPrimaryContactList;

/**
 * Lists a company's contacts by name, one per row, for the contact picker dialog.
 */
public final class CompanyContactsSelectionArrayAdapter extends ArrayAdapter<ModelPrimaryContactList.PrimaryContact> {

    public CompanyContactsSelectionArrayAdapter(Context context, List<ModelPrimaryContactList.PrimaryContact> values) {
        // tv_line is named as the text field so the base adapter binds into it; getView then
        // replaces the toString text it wrote with Name.
        super(context, R.layout.contactinfolist_row, R.id.tv_line, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.tv_line)).setText(getItem(position).Name);
        return view;
    }
}
