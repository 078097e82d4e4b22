/*
 * Shows custom-application document names as rows of the customapplist_row layout, each with the
 * name and the same bundled documents icon. One view type covers every row, so a recycled row is
 * simply refilled.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import models.ModelCustomAppDocNames;

public final class CustomApplicationDocNamesArrayAdapterExtension extends ArrayAdapter<ModelCustomAppDocNames.CustomAppDocNamesItem> {
    private Context context;

    public CustomApplicationDocNamesArrayAdapterExtension(Context context, List<ModelCustomAppDocNames.CustomAppDocNamesItem> values) {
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

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.customapplist_row, parent, false);
        }

        ModelCustomAppDocNames.CustomAppDocNamesItem view = getItem(position);

        TextView tv_header = (TextView) convertView.findViewById(R.id.tv_header);
        ImageView iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);

        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.documents, iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());

        tv_header.setText(view.name);
        // The header carries the whole item as its tag, so code that holds the view can reach the
        // data without knowing the position.
        tv_header.setTag(view);

        return convertView;
    }
}
