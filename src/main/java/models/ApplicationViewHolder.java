/*
 * Fills the title, icon and URL of one attachment row. setTitle builds a spannable file label
 * whose span depends on edit mode, setIcon swaps in a drawable, and setFileUrl loads a thumbnail
 * or falls back to a stub icon. mTitle and mIcon are public and must be assigned before any setter
 * runs.
 */
package models;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvivik.ExpandableHeightGridView;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import helpers.CommonFunctions;
import helpers.CustomSpans;

public class ApplicationViewHolder {

    public TextView mTitle;
    public ImageView mIcon;
    public String mUrl;

    public TextView getTitle() {
        return mTitle;
    }

    public ImageView getIcon() {
        return mIcon;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setTitle(Activity activity, boolean editing, Integer mParentId, ModelCustomFieldDataValueAttachment attachments[], ExpandableHeightGridView mAdapter, ModelCustomFieldDataValueAttachment att, int position) {
        final SpannableStringBuilder str = new SpannableStringBuilder("");

        // Edit mode shows only the file name; otherwise Byte2KB of ContentSize is appended in
        // parentheses.
        String templateName = (editing ? att.FileName : (att.FileName + " (" + CommonFunctions.Byte2KB(att.ContentSize) + ")"));

        str.append(templateName);
        // Without a URL the text is set with no span at all.
        if (att.Url != null) {
            if(editing) {
                // The span start is length minus templateName length, which is 0 because str
                // started empty, so the span covers the whole label.
                str.setSpan(new CustomSpans.CustomURLSpanAttachmentDelete(activity, att.Url,
                                mParentId, att.Id, attachments, null, mAdapter, position),
                        str.length() - templateName.length(), str.length(), 0);
            } else {
                str.setSpan(new CustomSpans.CustomURLSpanAttachments(activity, att.Url,
                                att.FileName, att.ContentType, att.ContentSize), str.length() - templateName.length(),
                        str.length(), 0);
            }
        }
        mTitle.setText(str, TextView.BufferType.SPANNABLE);
    }

    public void setIcon(Drawable icon) {
        // A null drawable keeps whatever image the view already shows.
        if (icon != null) {
            mIcon.setImageDrawable(icon);
        }
    }

    public void setFileUrl(String url) {
        if (url != null && !url.isEmpty()) {
            mUrl = url;
            String thumb = CommonFunctions.getThumbKey(url);
            Boolean isImage = CommonFunctions.isImage(thumb);

            // An empty thumbnail key or a non-image gets the stub drawable; a null or empty url
            // leaves both mIcon and mUrl unchanged.
            if (!thumb.isEmpty() && isImage)
                ImageLoader.getInstance().displayImage(thumb, mIcon, MyApplication.getDisplayImageOptionsStubFile());
            else
                mIcon.setImageResource(R.drawable.stubfile);
        }
    }
}
