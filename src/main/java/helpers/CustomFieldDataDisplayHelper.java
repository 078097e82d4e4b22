/*
 * Turns a list of custom field records into rows appended to a TableLayout, each displayable field
 * becoming one row followed by a thin divider. For each record it first picks the string to render
 * (Value or Values depending on the integer type, falling back to WebFormValue). It then builds a
 * fixed nest of RelativeLayouts: a key label above a value view, placed beside a spacer image
 * whose side depends on isRight. The value view depends on the type: linked text, an image or
 * attachment grid parsed from JSON, related-record links drawn by KeyValueDataDisplayHelper, a
 * phone link, a location label that opens fMapDialog, or a comma-joined checkbox list. For the
 * related-record, location and checkbox types, a non-empty WebFormValue is shown as plain black
 * text instead of being parsed.
 */
package helpers;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.syvivik.ExpandableHeightGridView;
import com.syvivik.GridAdapter;
import com.syvivik.R;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import fragments.fMapDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import models.ApplicationViewHolder;
import models.ModelBasicEntity;
import models.ModelCustomFieldDataValueAttachment;
import models.ModelCustomFieldDatas;
import models.ModelMultipleCheckbox;
import models.ModelRelatedEntities;

import org.joda.time.DateTime;

/**
 * Holds one static method and no fields, so nothing carries over between calls.
 */
public class CustomFieldDataDisplayHelper {
    /**
     * Only adds views to sourceTable and returns nothing. fm is used only for related records and
     * the map dialog. isRight is unboxed in several checks, so it must be non-null. True mirrors
     * the row so the spacer sits on the right with extra padding and margin; false puts it on the
     * left.
     */
    public static void showCustomFieldDataRows(Activity activity, FragmentManager fm, TableLayout sourceTable,
                                               List<ModelCustomFieldDatas> customFieldDatasList, Boolean isRight) {
        // A null list adds nothing. An empty list also adds nothing, since the loop below never
        // runs.
        if (customFieldDatasList == null) {
            return;
        }
        // One params object is shared by every row added to the table: full width, content height,
        // and 30 px of margin above and below each row.
        TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        tableLayoutParams.setMargins(0, 30, 0, 30);

        TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        tableRowLayoutParams.setMargins(0, 0, 0, 0);

        for (ModelCustomFieldDatas customFieldDatas : customFieldDatasList) {
            String displayTextKey = customFieldDatas.CustomFieldName;
            String displayTextValue = customFieldDatas.Value;
            int customFieldType = customFieldDatas.CustomFieldType;
            String webFormFieldValue = customFieldDatas.WebFormValue;

            // A record is shown only when its type is 19 or when Value or WebFormValue is
            // non-empty. The test reads Value, not Values. So a list-type field whose Value and
            // WebFormValue are both empty is skipped even when Values holds data. Type 19 passes
            // even with every value empty.
            if (customFieldType == 19 || ((displayTextValue != null && !displayTextValue.isEmpty()) || (webFormFieldValue != null && !webFormFieldValue.isEmpty()))) {
                // USE AFTERWARDS FOR MOST OF THEM
                String customFieldValue = "";

                // Single-value types take Value, while list, related and checkbox types take
                // Values. Each falls back to WebFormValue when its preferred source is null or
                // empty. Example: type 8 with Values empty and WebFormValue set renders
                // WebFormValue.
                switch (customFieldType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 19:
                        if (customFieldDatas.Value != null && !customFieldDatas.Value.isEmpty())
                            customFieldValue = customFieldDatas.Value;
                        else
                            customFieldValue = customFieldDatas.WebFormValue;

                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 20:
                    case 21:
                    case 22:
                        if (customFieldDatas.Values != null && !customFieldDatas.Values.isEmpty())
                            customFieldValue = customFieldDatas.Values;
                        else
                            customFieldValue = customFieldDatas.WebFormValue;
                        break;
                    case 13:
                    case 14:
                        if (customFieldDatas.Value != null && !customFieldDatas.Value.isEmpty())
                            customFieldValue = customFieldDatas.Value;
                        else
                            customFieldValue = customFieldDatas.WebFormValue;
                        break;
                    case 15:
                    case 16:
                    case 18:
                        if (customFieldDatas.Values != null && !customFieldDatas.Values.isEmpty())
                            customFieldValue = customFieldDatas.Values;
                        else
                            customFieldValue = customFieldDatas.WebFormValue;
                        break;
                    case 17:
                        if (customFieldDatas.Value != null && !customFieldDatas.Value.isEmpty())
                            customFieldValue = customFieldDatas.Value;
                        else
                            customFieldValue = customFieldDatas.WebFormValue;
                        break;
                    // Every code from 0 to 22 has a case above, so only values outside that range
                    // land here, and no row or divider is built for them.
                    default:
                        // unknown field types are not shown
                        continue;
                }

                // Each row nests a TableRow, an outer RelativeLayout, and inside that an inner
                // container (key above value) placed beside a spacer container. The spacer
                // container's id anchors the inner container's position.
                TableRow tablerowContainer = new TableRow(activity);
                // Horizontal padding of 20 px is added only in the mirrored layout.
                if (isRight)
                    tablerowContainer.setPadding(20, 0, 20, 0);

                tablerowContainer.setLayoutParams(tableRowLayoutParams);
                /* TableRow Container */

                /* RelativeLayout Container */
                RelativeLayout rlContainer = new RelativeLayout(activity);
                rlContainer.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                rlContainer.setGravity(Gravity.CENTER_VERTICAL);
                /* RelativeLayout Container */

                /* Inner RelativeLayout Container */
                RelativeLayout rlInnerContainer = new RelativeLayout(activity);
                RelativeLayout.LayoutParams rlInnerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                rlInnerContainer.setLayoutParams(rlInnerLayoutParams);
                // The inner container sits on the far side of the spacer container, which is found
                // by its id. RelativeLayout resolves ids among siblings, so every row reusing the
                // same ids does not clash. addRule changes the params object already attached, and
                // setting it again below makes the view take up the rule.
                if (isRight)
                    rlInnerLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.contact_ll_icon_container);
                else
                    rlInnerLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.contact_ll_icon_container);
                rlInnerContainer.setLayoutParams(rlInnerLayoutParams);
                /* Inner RelativeLayout Container */

                /* Key Layout Container */
                RelativeLayout.LayoutParams temp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout rlKeyContainer = new RelativeLayout(activity);

                rlKeyContainer.setLayoutParams(temp);
                // The value container's BELOW rule refers to this id.
                rlKeyContainer.setId(R.id.contact_ll_keys);
                /* Key Layout Container */

                /* Value Layout Container */
                RelativeLayout.LayoutParams rlnewlp;
                rlnewlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout rlValueContainer = new RelativeLayout(activity);
                rlValueContainer.setLayoutParams(rlnewlp);
                rlValueContainer.setId(R.id.contact_ll_vals);

                // getLayoutParams returns the same object set just above, so adding the rule to it
                // takes effect without another setLayoutParams call.
                RelativeLayout.LayoutParams rlValueLayoutParams = (RelativeLayout.LayoutParams) rlValueContainer.getLayoutParams();
                rlValueLayoutParams.addRule(RelativeLayout.BELOW, R.id.contact_ll_keys);
                /* Value Layout Container */

                TextView textView;
                textView = KeyValueDataDisplayHelper.getTextView(activity, displayTextKey, Gravity.START, Color.parseColor("#000000"), false, true, 13);

                // Type 19 rows show only this label, in bold, because their value container is
                // never attached further down.
                if(customFieldType == 19) {
                    textView.setTypeface(null, Typeface.BOLD);
                } else {
                    textView.setTypeface(null, Typeface.NORMAL);
                }

                rlKeyContainer.addView(textView);

                /* Value views according to CustomFieldType */
                switch (customFieldType) {
                    // plain text, or an image link shown as a grid
                    case 0:
                        // A case 0 value is treated as an image only if it starts with http and
                        // ends with jpg, jpeg, jfif or png. The check is case-sensitive and looks
                        // only at the suffix. So a value ending in .JPG, or a URL with text after
                        // the extension, goes to the text path.
                        if (customFieldValue.startsWith("http") && (customFieldValue.endsWith("jpg") || customFieldValue.endsWith("jpeg") || customFieldValue.endsWith("jfif") || customFieldValue.endsWith("png"))) {
                            // Id and ContentSize are zero and KeyName is empty. Only ContentType,
                            // FileName and Url carry data, all taken from the URL itself.
                            ModelCustomFieldDataValueAttachment[] modelCustomFieldDataValueAttachments = {
                                    new ModelCustomFieldDataValueAttachment()
                            };
                            modelCustomFieldDataValueAttachments[0].Id = 0;
                            modelCustomFieldDataValueAttachments[0].KeyName = "";
                            modelCustomFieldDataValueAttachments[0].ContentSize = 0;
                            // jpg, jpeg and jfif map to image/jpg, and png maps to image/png. The
                            // outer test guarantees one of the two branches runs.
                            if (customFieldValue.endsWith("jpg") || customFieldValue.endsWith("jpeg") || customFieldValue.endsWith("jfif"))
                                modelCustomFieldDataValueAttachments[0].ContentType = "image/jpg";
                            else if (customFieldValue.endsWith("png"))
                                modelCustomFieldDataValueAttachments[0].ContentType = "image/png";

                            modelCustomFieldDataValueAttachments[0].Description = null;
                            modelCustomFieldDataValueAttachments[0].FileName = customFieldValue;
                            modelCustomFieldDataValueAttachments[0].Url = customFieldValue;

                            // A one-column grid holds the single image. Unlike the attachments
                            // grid below, it gets no item click listener.
                            ExpandableHeightGridView gridView = new ExpandableHeightGridView(activity);
                            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            gridView.setLayoutParams(layoutParams);
                            gridView.setNumColumns(1);
                            gridView.setStretchMode(ExpandableHeightGridView.STRETCH_COLUMN_WIDTH);
                            gridView.setExpanded(true);

                            GridAdapter adapter = new GridAdapter(activity, false, null, null, gridView, 1);
                            adapter.setListItems(modelCustomFieldDataValueAttachments);
                            gridView.setAdapter(adapter);
                            rlValueContainer.addView(gridView);
                        } else {
                            // Linkify wraps any web URLs inside the value in spans.
                            // LinkMovementMethod is what lets taps on those spans open them;
                            // without it the links render but ignore taps.
                            TextView tvValue = new TextView(activity);
                            SpannableStringBuilder spannable = new SpannableStringBuilder(customFieldValue);
                            Linkify.addLinks(spannable, Linkify.WEB_URLS);
                            tvValue.setLinksClickable(true);
                            tvValue.setMovementMethod(LinkMovementMethod.getInstance());
                            tvValue.setText(spannable, TextView.BufferType.SPANNABLE);

                            tvValue.setTag(customFieldValue);
                            tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                            tvValue.setTextColor(Color.parseColor("#000000"));
                            tvValue.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

                            rlValueContainer.addView(tvValue);
                        }

                        break;
                    case 1 :
                    case 2 :
                    case 3 :
                    case 4 :
                    case 5 :
                    // Types 1 to 5, plus the two types with no case of their own here (13 and 19),
                    // show the picked value as plain black 17sp text. For type 19 this view is
                    // built but its container is never attached.
                    default:
                        TextView textView2 = new TextView(activity);
                        textView2.setText(customFieldValue);
                        textView2.setTag(customFieldValue);
                        textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        textView2.setTextColor(Color.parseColor("#000000"));
                        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                        textView2.setLayoutParams(layoutParams);

                        rlValueContainer.addView(textView2);
                        break;
                    case 6 ://Attached File (Multiple)
                        // The value is expected to be a JSON array of attachments. Dates use the
                        // yyyy-MM-dd'T'HH:mm:ss format. Text that is not valid JSON, such as a
                        // plain web form value, is shown as plain text.
                        final ModelCustomFieldDataValueAttachment[] modelCustomFieldDataValueAttachments;
                        // Gson parses the value into attachment models, reading date fields in the
                        // stated pattern. JsonParseException also covers Gson's syntax errors. The
                        // break inside the catch leaves the switch, which also keeps the final
                        // array definitely assigned for the grid code below.
                        try {
                            modelCustomFieldDataValueAttachments = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(customFieldValue, ModelCustomFieldDataValueAttachment[].class);
                        } catch (JsonParseException e) {
                            TextView tvValue6 = new TextView(activity);
                            tvValue6.setText(customFieldValue);
                            tvValue6.setTag(customFieldValue);
                            tvValue6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                            tvValue6.setTextColor(Color.parseColor("#000000"));
                            tvValue6.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                            rlValueContainer.addView(tvValue6);
                            break;
                        }

                        ExpandableHeightGridView gridView = new ExpandableHeightGridView(activity);

                        AbsListView.LayoutParams layoutParams2 = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        gridView.setLayoutParams(layoutParams2);

                        // The grid has two columns in portrait and three in any other orientation.
                        // This is decided once, when the row is built.
                        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                            gridView.setNumColumns(2);
                        else
                            gridView.setNumColumns(3);

                        gridView.setStretchMode(ExpandableHeightGridView.STRETCH_COLUMN_WIDTH);
                        gridView.setExpanded(true);

                        GridAdapter adapter = new GridAdapter(activity, false, null, null, gridView, 1);
                        adapter.setListItems(modelCustomFieldDataValueAttachments);
                        gridView.setAdapter(adapter);
                        // A tap on a grid cell fires the first ClickableSpan in the cell's title,
                        // so the whole cell acts as its link. It relies on each cell's tag being
                        // an ApplicationViewHolder whose title text is a Spannable. A title with
                        // no spans makes the tap do nothing.
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                ApplicationViewHolder viewHolder = (ApplicationViewHolder) view.getTag();

                                Spannable buffer = (Spannable) viewHolder.getTitle().getText();
                                ClickableSpan[] spans = buffer.getSpans(0, viewHolder.getTitle().getText().length(), ClickableSpan.class);
                                if (spans.length != 0) {
                                    spans[0].onClick(viewHolder.getTitle());
                                }
                            }
                        });

                        rlValueContainer.addView(gridView);
                        break;
                    // related records given as JSON
                    case 18 :
                    case 11 :
                    case 12 :
                    case 15 :
                    case 16 :
                    case 10 :
                    case 9  :
                    case 8  :
                    case 7  :
                    case 20 :
                    case 21 :
                        // Related-record types. This text view is styled here, and whether it is
                        // attached depends on the branch below.
                        TextView tvValue7 = new TextView(activity);
                        tvValue7.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        TableRow.LayoutParams TableRowParams7 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                        tvValue7.setLayoutParams(TableRowParams7);

                        // This test looks at WebFormValue being non-empty, not at which source the
                        // first switch picked. So when Values and WebFormValue are both set, the
                        // Values string is shown as raw black text rather than parsed.
                        if(customFieldDatas.WebFormValue != null && !customFieldDatas.WebFormValue.isEmpty()) {
                            //set color black for web form
                            tvValue7.setTextColor(Color.parseColor("#000000"));
                            tvValue7.setText(customFieldValue);
                            rlValueContainer.addView(tvValue7);
                        } else {
                            //set color for primary color
                            tvValue7.setTextColor(Color.parseColor("#0b7bc0"));

                            // The JSON is parsed into basic entities and copied field by field
                            // (Id, Name, Controller, Own) into the list type that
                            // KeyValueDataDisplayHelper.showRelatedRecords draws into the value
                            // container.
                            ModelBasicEntity[] modelBasicEntity = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(customFieldValue, ModelBasicEntity[].class);
                            // If Values and WebFormValue are both empty, the picked value is null
                            // or empty and Gson returns null. Then nothing is added and only the
                            // label shows.
                            if (modelBasicEntity != null) {
                                List<ModelRelatedEntities> modelRelatedEntitiesList = new ArrayList<>();
                                int size = modelBasicEntity.length;
                                for (int i = 0; i < size; i++) {
                                    ModelRelatedEntities modelRelatedEntity = new ModelRelatedEntities();
                                    modelRelatedEntity.Id = modelBasicEntity[i].Id;
                                    modelRelatedEntity.Name = modelBasicEntity[i].Name;
                                    modelRelatedEntity.Controller = modelBasicEntity[i].Controller;
                                    modelRelatedEntity.Own = modelBasicEntity[i].Own;

                                    modelRelatedEntitiesList.add(modelRelatedEntity);
                                }

                                KeyValueDataDisplayHelper.showRelatedRecords(activity, fm, rlValueContainer, modelRelatedEntitiesList, true);
                            }
                        }

                        break;
                    case 14 ://phone number
                        TextView textView4 = new TextView(activity);
                        textView4.setText(customFieldValue);
                        // The plain text is set first. Linkifiers.createSpannableText then
                        // receives the same value with the PHONE type to make it tappable.
                        Linkifiers.createSpannableText(activity, customFieldValue, textView4, Linkifiers.UrlType.PHONE);
                        textView4.setTag(customFieldValue);
                        textView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        textView4.setTextColor(Color.parseColor("#000000"));
                        TableRow.LayoutParams TableRowParam = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                        textView4.setLayoutParams(TableRowParam);
                        rlValueContainer.addView(textView4);
                        break;
                    case 17 ://location as latitude|longitude|zoom|date
                        // The label starts as the note_location string. The web form branch
                        // replaces it with the raw value, and the parsed branch may append a
                        // relative date.
                        final TextView tvValueLocation = new TextView(activity);
                        tvValueLocation.setText(R.string.note_location);
                        tvValueLocation.setTag(customFieldValue);
                        tvValueLocation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        TableRow.LayoutParams TableRowParam2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                        tvValueLocation.setLayoutParams(TableRowParam2);

                        if(customFieldDatas.WebFormValue != null && !customFieldDatas.WebFormValue.isEmpty()) {
                            //set color black for web form
                            tvValueLocation.setTextColor(Color.parseColor("#000000"));
                            tvValueLocation.setText(customFieldValue);
                            rlValueContainer.addView(tvValueLocation);
                        } else {
                            //set color for primary color
                            tvValueLocation.setTextColor(Color.parseColor("#0b7bc0"));

                            // The value is split on the pipe character. Example: 10.5|20.25|12
                            // gives latitude 10.5, longitude 20.25 and zoom 12. Reading parts[3]
                            // then throws inside the inner try and is caught there, so no date is
                            // shown. If the second part is missing or not a number, the outer
                            // catch leaves longitude 0 and zoom 1.
                            String[] parts = customFieldValue.split("\\|");
                            double latitude = 0;
                            double longitude = 0;
                            float zoomLevel = 1;
                            String updatedDateText = "";
                            try {
                                latitude = Double.parseDouble(parts[0]);
                                longitude = Double.parseDouble(parts[1]);
                                zoomLevel = Float.parseFloat(parts[2]);

                                try {
                                    // The fourth part must match yyyy-MM-dd HH:mm and is read in
                                    // the device's default time zone. It is wrapped in a Joda
                                    // DateTime and turned into display text by RelDate.DateViewer.
                                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    String dateTimeUpdated = parts[3];
                                    Date date = dateTimeFormat.parse(dateTimeUpdated);
                                    DateTime dateTime = new DateTime(date);
                                    updatedDateText = RelDate.DateViewer(activity, dateTime, true, false, true, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                // malformed location keeps the values parsed so far
                            }

                            // These are final copies so the click listener can capture them. They
                            // hold whatever parsing reached, defaults included.
                            final double finalLatitude = latitude;
                            final double finalLongitude = longitude;
                            final float finalZoomLevel = zoomLevel;
                            // The date is appended in parentheses only when one was parsed and
                            // formatted.
                            if(!updatedDateText.isEmpty()) {
                                tvValueLocation.setText(activity.getString(R.string.note_location) + " (" + updatedDateText + ")");
                            }
                            Log.d("TEAMGRAM", "CustomFieldDataDisplayHelper showCustomFieldDataRows - customFieldType:17 - GeoLocation - customFieldValue: " + customFieldValue + " - lat:" + finalLatitude + " - lng:" + finalLongitude + " - zoom:" + finalZoomLevel);
                            // Each tap builds a new fMapDialog styled with the platform Theme. Its
                            // arguments carry the coordinates, the zoom and HasCircle set to
                            // false, and it is shown through fm under the tag fMapDialog.
                            tvValueLocation.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putDouble("Latitude", finalLatitude);
                                    bundle.putDouble("Longitude", finalLongitude);
                                    bundle.putFloat("ZoomLevel", finalZoomLevel);
                                    bundle.putBoolean("HasCircle", false);

                                    fMapDialog f = new fMapDialog();
                                    f.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme);
                                    f.setArguments(bundle);
                                    f.show(fm, "fMapDialog");
                                }
                            });

                            rlValueContainer.addView(tvValueLocation);
                        }

                        break;
                    case 22 ://multiple checkboxes
                        TextView tvValue22 = new TextView(activity);
                        tvValue22.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        TableRow.LayoutParams TableRowParams22 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                        tvValue22.setLayoutParams(TableRowParams22);

                        if(customFieldDatas.WebFormValue != null && !customFieldDatas.WebFormValue.isEmpty()) {
                            //set color black for web form
                            tvValue22.setTextColor(Color.parseColor("#000000"));
                            tvValue22.setText(customFieldValue);
                            rlValueContainer.addView(tvValue22);
                        } else {
                            //set color for primary color
                            tvValue22.setTextColor(Color.parseColor("#0b7bc0"));

                            ModelMultipleCheckbox[] modelMultipleCheckboxes = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(customFieldValue, ModelMultipleCheckbox[].class);
                            if (modelMultipleCheckboxes != null) {
                                List<ModelRelatedEntities> multipleCheckboxList = new ArrayList<>();
                                // Example: entries (Id 3, Value A) and (Id 7, Value B) build
                                // strValue as A, B, with a trailing space and strId as 3,7, with
                                // no space. trim drops the trailing space, so both strings end in
                                // a comma when handed to CommonFunctions.removeLastChar. An empty
                                // array leaves both strings empty, fails the length check and
                                // shows blank text.
                                String strValue = "";
                                String strId = "";
                                for (ModelMultipleCheckbox entity : modelMultipleCheckboxes) {
                                    strValue += entity.Value + ", ";
                                    strId += entity.Id + ",";
                                }
                                String trimmedValue = strValue.trim();
                                if(trimmedValue.length() > 1)
                                    trimmedValue = CommonFunctions.removeLastChar(trimmedValue);

                                String trimmedId = strId.trim();
                                if(trimmedId.length() > 1)
                                    trimmedId = CommonFunctions.removeLastChar(trimmedId);

                                tvValue22.setText(trimmedValue);
                                // The tag carries the joined ids while the text carries the joined
                                // values.
                                tvValue22.setTag(trimmedId);
                                tvValue22.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                                // The color is reset to black here, replacing the primary color
                                // set before parsing.
                                tvValue22.setTextColor(Color.parseColor("#000000"));
                                TableRow.LayoutParams TableRowParams6 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                                tvValue22.setLayoutParams(TableRowParams6);

                                rlValueContainer.addView(tvValue22);
                            }
                        }

                        break;
                }
                // The key container is always attached. The value container is left out for type
                // 19, so any view built into it above is discarded.
                rlInnerContainer.addView(rlKeyContainer);
                if(customFieldType != 19) {
                    rlInnerContainer.addView(rlValueContainer);
                }
                /* Inner RelativeLayout Container */

                /* Inner RelativeLayout Spaces Container */
                RelativeLayout.LayoutParams rlSpacesLayout;
                // This id is the anchor the inner container was positioned against, so it must
                // stay R.id.contact_ll_icon_container.
                RelativeLayout rlSpacesContainer = new RelativeLayout(activity);
                rlSpacesContainer.setId(R.id.contact_ll_icon_container);
                rlSpacesContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                rlSpacesContainer.setGravity(Gravity.CENTER_VERTICAL);
                rlSpacesLayout = (RelativeLayout.LayoutParams) rlSpacesContainer.getLayoutParams();

                // The spacer is pinned to the right edge in mirrored mode and to the left edge
                // otherwise, matching the LEFT_OF or RIGHT_OF rule on the inner container.
                if (isRight)
                    rlSpacesLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                else
                    rlSpacesLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);

                rlSpacesContainer.setLayoutParams(rlSpacesLayout);

                ImageView imageView = new ImageView(activity);
                RelativeLayout.LayoutParams rlSpacesParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Mirrored rows set the spacer image 50 px in from the right.
                if (isRight)
                    rlSpacesParams.setMargins(0, 0, 50, 0);
                else
                    rlSpacesParams.setMargins(0, 0, 0, 0);

                // This rule goes on the spacer container's own params, not the image's. Because
                // that object is already attached, the rule applies without another
                // setLayoutParams call.
                rlSpacesLayout.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

                imageView.setLayoutParams(rlSpacesParams);
                imageView.setImageResource(R.drawable.contactinfo_black_spacer);

                rlSpacesContainer.addView(imageView);
                /* Inner RelativeLayout Spaces Container */

                rlContainer.addView(rlInnerContainer);
                rlContainer.addView(rlSpacesContainer);

                tablerowContainer.addView(rlContainer);
                // The row goes into the table with the shared params. The divider after it uses
                // its own params.
                sourceTable.addView(tablerowContainer, tableLayoutParams);

                // A 1 px dark grey divider follows every added row, including the last one.
                View view = new View(activity);
                view.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1));
                view.setBackgroundColor(Color.rgb(51, 51, 51));
                sourceTable.addView(view);
            }
        }
    }
}
