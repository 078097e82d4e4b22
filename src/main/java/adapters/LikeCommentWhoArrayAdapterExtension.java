/*
 * Fills each row of a liker list with the person's name and a large profile picture. getView
 * reuses the row view it is handed, or inflates users_row when there is none, and then reads the
 * item at that position. The picture URL is built from two values: the selected domain, read from
 * default shared preferences, and the liker's Id. The image loader then fetches the picture into
 * the row's image view asynchronously.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvivik.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import helpers.Config;

import java.util.List;

import models.ModelLikers;

public final class LikeCommentWhoArrayAdapterExtension extends ArrayAdapter<ModelLikers.Likers> {

    private Context context;

    public LikeCommentWhoArrayAdapterExtension(Context _context, List<ModelLikers.Likers> _list) {
        super(_context, 0, _list);
        context = _context;
    }
    /**
     * One view type, with type 0 for every position, tells the list that any recycled row may be
     * reused for any item.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }
    @Override
    public int getItemViewType(int _position) {
        return 0;
    }

    @Override
    public View getView(final int _position, final View _rowView, ViewGroup _parent) {

        // The inflater is only used when no recycled row is handed in.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = _rowView;
        if (v == null) {
            v = inflater.inflate(R.layout.users_row, _parent, false);
        }

        final ModelLikers.Likers rowData = getItem(_position);

        final TextView tv_header = (TextView) v.findViewById(R.id.tv_header);
        final ImageView iv_picture = (ImageView) v.findViewById(R.id.iv_picture);

        tv_header.setText(rowData.Name);

        // Preferences are read again on every bind, so a domain change applies to any row bound
        // afterwards.
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(SP);
        String selectedDomain = config.SelectedDomain();

        String getProfileImageWithIdUrl = String.format("https://api.crm-platform.example/%s/Attachment/GetProfileImageWithId?id=%s&size=%s", selectedDomain, rowData.Id, "large");
        Log.d("CRMAPP", "LikeCommentWhoArrayAdapterExtension - getProfileImageWithIdUrl: " +getProfileImageWithIdUrl);
        ImageLoader.getInstance().displayImage(getProfileImageWithIdUrl, iv_picture);

        return v;
    }
}
