/*
 * Shows a list of strings as plain black 16sp text rows in a spinner-style widget. Both the closed
 * view and the dropdown go through getCustomView, so they always look the same.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class AdapterDiscountTypes extends ArrayAdapter<String> {

    private List<String> list;
    private Context context;

    public AdapterDiscountTypes(Context context, List<String> list) {
        super(context, 0, list);
        this.list = list;
        this.context = context;
    }

    /**
     * Builds a new TextView on every call from the list entry at position; convertView and parent
     * are not used.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        TextView text = new TextView(context);
        text.setText(list.get(position));
        text.setTextSize(16);
        text.setPadding(15, 15, 15, 15);
        text.setTextColor(Color.parseColor("#000000"));
        return text;
    }

    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Acts only when the given view is a TextView, such as one returned by getView; any other view
     * is ignored without notice.
     */
    public void setError(View view, CharSequence charSequence)
    {
        if(view instanceof  TextView)
        {
            TextView msgView = (TextView) view;
            msgView.setError(charSequence);
        }
    }
}
