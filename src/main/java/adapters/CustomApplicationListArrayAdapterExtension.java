/*
 * Lists custom applications from scheduled-request metadata as rows with an icon and a name,
 * reusing the customapplist_row layout. Each row's icon comes from the item's Icon value. That
 * value is turned into a loadable URL before the image loader fetches it.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvivik.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import helpers.CommonFunctions;

import java.util.List;

import models.ModelScheduledRequestsMetadata;

public final class CustomApplicationListArrayAdapterExtension extends ArrayAdapter<ModelScheduledRequestsMetadata.CustomApplications> {
    private Context context;

    public CustomApplicationListArrayAdapterExtension(Context context, List<ModelScheduledRequestsMetadata.CustomApplications> values) {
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

        ModelScheduledRequestsMetadata.CustomApplications view = getItem(position);

        TextView tv_header = (TextView) convertView.findViewById(R.id.tv_header);
        ImageView iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);

        // The raw Icon value goes through CommonFunctions.normalizePictureUrl with an empty second
        // argument. The result is then loaded with the loader's default display options.
        String trueURL = CommonFunctions.normalizePictureUrl(view.Icon, "");
        ImageLoader.getInstance().displayImage(trueURL, iv_picture);

        tv_header.setText(view.Name);
        // The tag holds the whole CustomApplications item, so a handler on the header can read it
        // directly.
        tv_header.setTag(view);

        return convertView;
    }
}
