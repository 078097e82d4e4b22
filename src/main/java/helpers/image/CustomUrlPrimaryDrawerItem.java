/*
 * Drawer item that, after the library's own binding, shows its icon view and has the icon holder
 * load into it a URL set through withIcon.
 */
package helpers.image;

import android.view.View;
import android.widget.ImageView;

import com.mikepenz.materialdrawer.R;
import com.mikepenz.materialdrawer.holder.ImageHolder;
import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem;

import java.util.List;

/**
 * Primary drawer item whose icon may also be a picture URL, loaded through DrawerImageLoader.
 */
public class CustomUrlPrimaryDrawerItem extends AbstractBadgeableDrawerItem<CustomUrlPrimaryDrawerItem> {

    public CustomUrlPrimaryDrawerItem withIcon(String url) {
        this.icon = new ImageHolder(url);
        return this;
    }

    @Override
    public void bindView(ViewHolder viewHolder, List payloads) {
        super.bindView(viewHolder, payloads);
        // Icons without a URI keep the library's binding untouched.
        if (getIcon() != null && getIcon().getUri() != null) {
            ImageView iv_icon = viewHolder.itemView.findViewById(R.id.material_drawer_icon);
            iv_icon.setVisibility(View.VISIBLE);
            // customUrlItem is the tag handed along with the image request.
            getIcon().applyTo(iv_icon, "customUrlItem");
        }
    }
}
