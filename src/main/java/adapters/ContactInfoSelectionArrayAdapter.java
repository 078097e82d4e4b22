/*
 * Shows contact-info entries as single text rows from the contactinfolist_row layout. Every row
 * uses one view type, so any recycled row can serve any position. Entries whose subtype is
 * "Delivery" get a grey, localised delivery-address label in front of their value.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvivik.R;

import java.util.List;

import models.ModelContactInfoList;

public final class ContactInfoSelectionArrayAdapter extends ArrayAdapter<ModelContactInfoList.ContactInfo> {
    private Context context;

    public ContactInfoSelectionArrayAdapter(Context context, List<ModelContactInfoList.ContactInfo> values) {
        super(context, 0, values);
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

       // Inflates only when no recycled row is passed in; a recycled row is fully overwritten
       // below because its text is rebuilt from scratch.
       if (convertView == null) {
           convertView = inflater.inflate(R.layout.contactinfolist_row, parent, false);
       }

       ModelContactInfoList.ContactInfo info = getItem(position);

       TextView tv_line = (TextView) convertView.findViewById(R.id.tv_line);

       String line = info.Value;

        SpannableStringBuilder finalText = new SpannableStringBuilder();
        // The null check comes first so entries with no subtype skip the label instead of
        // throwing; the match is case-sensitive.
        if( info.ContactinfoTypeSubType != null && info.ContactinfoTypeSubType.equals("Delivery")) {
            // grey "delivery address" label before the value
            String txt = context.getString(R.string.company_deliveryaddress)+": ";
            finalText.append(txt);
            // The span covers only the label, so the value appended next keeps the default colour;
            // for an 18-character label the span runs from 0 to 18.
            finalText.setSpan(new ForegroundColorSpan(Color.parseColor("#aaaaaa")), 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        finalText.append(line);
        // SPANNABLE keeps the colour span when the builder is handed to the TextView.
        tv_line.setText(finalText, TextView.BufferType.SPANNABLE);

       return convertView;
    }
}
