/*
 * Renders each opportunity row with a color strip, the display name, the related entity's name, a
 * status or stage label and a probability icon. getView reuses the row view handed in, or inflates
 * opportunities_row, binds the item at that position and returns the view. The status text comes
 * from a shared helper that takes the context and the row data. The probability icon is an
 * ImageSpan laid over a one-character placeholder, so it is drawn inside the TextView's text.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvivik.R;

import helpers.CommonFunctionsOpportunity;

import java.util.List;

import models.ModelOpportunityOfList;

public final class OpportunityArrayAdapterExtension extends ArrayAdapter<ModelOpportunityOfList> {

    private Context context;

    public OpportunityArrayAdapterExtension(Context _context, List<ModelOpportunityOfList> _list) {
        super(_context, 0, _list);
        context = _context;
    }
    /**
     * One view type, with type 0 for every position, lets any recycled row serve any opportunity.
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
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = _rowView;
        if (v == null) {
            v = inflater.inflate(R.layout.opportunities_row, _parent, false);
        }

        final ModelOpportunityOfList rowData = getItem(_position);

        final View widget_color_opportunity = v.findViewById(R.id.widget_color_opportunity);
        final TextView tv_header = (TextView) v.findViewById(R.id.tv_header);
        final TextView tv_related = (TextView) v.findViewById(R.id.tv_related);
        final TextView tv_probability = (TextView) v.findViewById(R.id.tv_probability);
        final TextView tv_status_opportunity = (TextView) v.findViewById(R.id.tv_status_opportunity);

        // Color.parseColor throws for a string it cannot parse. Catching that keeps one bad color
        // from failing the whole row, but the strip then keeps whatever background the reused view
        // already had.
        try {
            widget_color_opportunity.setBackgroundColor(Color.parseColor(rowData.Color));
        } catch (Exception e) {
            Log.e("CRMAPP", "OpportunityArrayAdapterExtension getView - widget_color error:" + e);
        }

        // The helper receives the whole row data, so it alone decides whether status or stage
        // wording is shown.
        tv_status_opportunity.setText(CommonFunctionsOpportunity.getOpportunityStatusStageText(context, rowData));
        tv_header.setText(rowData.Displayname);

        // With no RelatedEntity, tv_related is cleared.
        if(rowData.RelatedEntity != null) {
            tv_related.setText(rowData.RelatedEntity.Name);
        } else {
            tv_related.setText("");
        }

        Bitmap realImage;
        ImageSpan imageSpan;

        // The asterisk is a placeholder. Each branch covers it, from length - 1 to length, with an
        // ImageSpan so the bitmap is drawn in place of the character.
        SpannableStringBuilder builder = new SpannableStringBuilder("*");

        // A null Probability shows fish_none. Only the exact values 0, 25, 50, 75 and 100 get
        // their own image. Any other value, for example 30, sets no span and leaves the plain
        // asterisk visible.
        if(rowData.Probability == null) {
            realImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.fish_none);
            imageSpan = new ImageSpan(context, realImage);
            builder.setSpan(imageSpan, builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            if(rowData.Probability == 0 ) {
                realImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.fish_0);
                imageSpan = new ImageSpan(context, realImage);
                builder.setSpan(imageSpan, builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            else if(rowData.Probability == 25 ) {
                realImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.fish_25);
                imageSpan = new ImageSpan(context, realImage);
                builder.setSpan(imageSpan, builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            else if(rowData.Probability == 50 ) {
                realImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.fish_50);
                imageSpan = new ImageSpan(context, realImage);
                builder.setSpan(imageSpan, builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            else if(rowData.Probability == 75 ) {
                realImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.fish_75);
                imageSpan = new ImageSpan(context, realImage);
                builder.setSpan(imageSpan, builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            else if(rowData.Probability == 100 ) {
                realImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.fish_100);
                imageSpan = new ImageSpan(context, realImage);
                builder.setSpan(imageSpan, builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        // BufferType.SPANNABLE keeps the image span attached when the builder is stored in the
        // TextView.
        tv_probability.setText(builder, TextView.BufferType.SPANNABLE);

        return v;
    }
}
