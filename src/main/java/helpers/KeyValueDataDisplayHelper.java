/*
 * Builds key/value rows for detail screens in code: each row is a RelativeLayout holding an icon
 * container and a text block, attached either to a TableLayout (wrapped in a TableRow) or stacked
 * inside a RelativeLayout. prepareTableRowWithData is the single row builder that every other
 * method feeds. The show* methods turn lists of security entries, tags, related records and
 * metadata into comma-joined SpannableStringBuilder values with a clickable span per name, then
 * call it once per row. Security-right entries are resolved against a
 * ModelScheduledRequestsMetadata object that Gson parses from the value Config reads out of the
 * default SharedPreferences, so that stored value must be present for org boxes and individuals to
 * show. showEntityMetadata can create its rows hidden and let a tap on a RelativeLayout header
 * toggle them while a private helper rotates an arrow ImageView.
 */
package helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.syvivik.R;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import models.ModelOwnIndividual;
import models.ModelRelatedEntities;
import models.ModelRelatedEntitiesCrmEntity;
import models.ModelScheduledRequestsMetadata;

import org.joda.time.DateTime;

/**
 * Holds only static methods and keeps no state, so each call builds fresh views, a fresh Config
 * and, where needed, parses the metadata JSON again.
 */
public class KeyValueDataDisplayHelper {

    public static TableRow prepareTableRowWithData(final Context activity, TableLayout tableLayout, RelativeLayout relativeLayout, String key, SpannableStringBuilder value, int iconText, Linkifiers.UrlType clickableText, Boolean disableColon, Boolean expandable, Boolean colorVersion, Boolean showLines) {
        // These params are never set on tr; they are handed to tableLayout.addView further down,
        // so they only take effect in the TableLayout path.
        TableLayout.LayoutParams tablerowparams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 30 above and below the row and 20 on its right.
        tablerowparams.setMargins(0, 30, 20, 30);

        // rowparams goes on tr itself and carries no margins.
        TableRow.LayoutParams rowparams = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        rowparams.setMargins(0, 0, 0, 0);

        TableRow tr = new TableRow(activity);
        // The mirrored layout gets 20 px of horizontal padding on the row itself.
        if (colorVersion) {
            tr.setPadding(20, 0, 20, 0);
        }
        tr.setLayoutParams(rowparams);
        // tr_rl is the real content of the row. tr only wraps it for the TableLayout path; the
        // RelativeLayout path adds tr_rl directly.
        RelativeLayout tr_rl = new RelativeLayout(activity);
        TableRow.LayoutParams rlparams = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        rlparams.setMargins(0, 0, 0, 0);
        tr_rl.setLayoutParams(rlparams);
        tr_rl.setGravity(Gravity.CENTER_VERTICAL);
        // tr_rl_tv2 holds the key and value containers as one text block beside the icon,
        // WRAP_CONTENT wide and as tall as tr_rl.
        RelativeLayout tr_rl_tv2 = new RelativeLayout(activity);
        tr_rl_tv2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams tv2arams = (RelativeLayout.LayoutParams) tr_rl_tv2.getLayoutParams();
        tv2arams.setMargins(0, 0, 0, 0);
        // The text block is placed relative to the icon container by id.
        // R.id.contact_ll_icon_container is reused in every row, which works because
        // RelativeLayout resolves these rules only among children of the same tr_rl.
        if (colorVersion) {
            tv2arams.addRule(RelativeLayout.LEFT_OF, R.id.contact_ll_icon_container);
        } else {
            tv2arams.addRule(RelativeLayout.RIGHT_OF, R.id.contact_ll_icon_container);
        }

        // tr_rl_tv1 holds the key label and tr_rl_tv1_wrapper holds the value. The ids on both are
        // what the BELOW rule links.
        RelativeLayout tr_rl_tv1 = new RelativeLayout(activity);
        tr_rl_tv1.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        tr_rl_tv1.setId(R.id.contact_ll_keys);
        RelativeLayout tr_rl_tv1_wrapper = new RelativeLayout(activity);
        RelativeLayout.LayoutParams tr_rl_tv1_wrapper_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tr_rl_tv1_wrapper_params.setMargins(0, 0, 0, 0);

        tr_rl_tv1_wrapper.setLayoutParams(tr_rl_tv1_wrapper_params);
        tr_rl_tv1_wrapper.setId(R.id.contact_ll_vals);
        // The value is stacked under the key only when the key container will actually be added.
        // With disableColon the key container is left out further down, and the value wrapper sits
        // at the top of the text block.
        if (!disableColon) {
            RelativeLayout.LayoutParams tr_rl_tv1_wrapper_params_ = (RelativeLayout.LayoutParams) tr_rl_tv1_wrapper.getLayoutParams();
            tr_rl_tv1_wrapper_params_.addRule(RelativeLayout.BELOW, R.id.contact_ll_keys);
        }
        TextView tv_key;
        // Expandable keys use the link color so they stand apart from plain labels.
        if (expandable) {
            tv_key = getTextView(activity, key, Gravity.START, Color.parseColor("#0b7bc0"), false, true, 13);
        } else {
            tv_key = getTextView(activity, key, Gravity.START, Color.parseColor("#000000"), false, true, 13);
        }
        // For expandable rows, the HTML-parsed text that getTextView set is replaced by the raw
        // key with an underline over its full length, so any markup in key shows as literal
        // characters here.
        if (expandable) {
            SpannableStringBuilder key_ssb = new SpannableStringBuilder(key);
            key_ssb.setSpan(new UnderlineSpan(), 0, key_ssb.length(), 0);
            tv_key.setText(key_ssb, TextView.BufferType.SPANNABLE);
        }

        tr_rl_tv1.addView(tv_key);
        // LinkMovementMethod is what lets the ClickableSpans placed by the show* methods react to
        // taps; without it the spans render but ignore touches.
        TextView tv_value = new TextView(activity);
        tv_value.setId(R.id.keyValueDataDisplayTextViewValue);
        tv_value.setLinksClickable(true);
        tv_value.setMovementMethod(LinkMovementMethod.getInstance());
        // BufferType.SPANNABLE keeps the spans from the builder, and the same builder object is
        // also stored as the view's tag.
        tv_value.setText(value, TextView.BufferType.SPANNABLE);
        tv_value.setTag(value);
        // The value text is 17 sp in a fixed color, whatever colorVersion is.
        tv_value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tv_value.setTextColor(Color.parseColor("#000000"));
        TableRow.LayoutParams textviewparams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        textviewparams.setMargins(0, 0, 0, 0);
        tv_value.setLayoutParams(textviewparams);
        tv_value.setPadding(0, 0, 0, 0);
        // The value is multi-line so long comma-joined lists wrap instead of being cut off.
        tv_value.setSingleLine(false);
        // The URL type is passed on together with the value's plain string and the view, after the
        // text has been set. All rows built by the show* methods pass null and skip this step.
        if (clickableText != null) {
            Linkifiers.createSpannableText(activity, value.toString(), tv_value, clickableText);
        }
        // Expandable rows start collapsed: the value is GONE and the text block is centered in
        // tr_rl, so only the key label shows.
        if (expandable) {
            tv2arams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
            tv_value.setVisibility(View.GONE);
        }
        tr_rl_tv2.setLayoutParams(tv2arams);

        // The value always goes into its wrapper. The key container is added only when
        // disableColon is false, which matches the BELOW rule set earlier.
        tr_rl_tv1_wrapper.addView(tv_value);
        if (!disableColon) {
            tr_rl_tv2.addView(tr_rl_tv1);
        }
        tr_rl_tv2.addView(tr_rl_tv1_wrapper);
        // Both listeners run the same toggle, so a tap on the label or on the opened value
        // switches state. isShown is true only when the value and all its ancestors are visible,
        // so a collapsed value opens and an open one closes. The key is hidden while the value is
        // open, which is why the value needs its own listener to close again.
        if (expandable) {
            tv_key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tv_value.isShown()) {
                        // slide_up is given the context and the value while the value is still
                        // visible; the value is set GONE only afterwards.
                        Fx.slide_up(activity, tv_value);
                        tv_value.setVisibility(View.GONE);
                        tv_key.setVisibility(View.VISIBLE);
                    } else {
                        // slide_down is started on the value before it is made visible and the key
                        // is hidden.
                        Fx.slide_down(activity, tv_value);
                        tv_value.setVisibility(View.VISIBLE);
                        tv_key.setVisibility(View.GONE);
                    }
                }
            });
            tv_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tv_value.isShown()) {
                        Fx.slide_up(activity, tv_value);
                        tv_value.setVisibility(View.GONE);
                        tv_key.setVisibility(View.VISIBLE);
                    } else {
                        Fx.slide_down(activity, tv_value);
                        tv_value.setVisibility(View.VISIBLE);
                        tv_key.setVisibility(View.GONE);
                    }
                }
            });
        }

        // The icon container fills the row height and centers its image vertically. Its id is the
        // anchor that the text block's LEFT_OF or RIGHT_OF rule points to.
        RelativeLayout icon_container = new RelativeLayout(activity);
        icon_container.setId(R.id.contact_ll_icon_container);
        icon_container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        icon_container.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams iconcontainerparams = (RelativeLayout.LayoutParams) icon_container.getLayoutParams();
        // The icon sits at the right edge in the mirrored layout and at the left edge otherwise,
        // on the opposite side from the text.
        if (colorVersion) {
            iconcontainerparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        } else {
            iconcontainerparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        }
        icon_container.setLayoutParams(iconcontainerparams);

        // The icon keeps its own size and is centered within its container.
        ImageView tr_iv = new ImageView(activity);
        RelativeLayout.LayoutParams ivparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Right margin in pixels between icon and text: 100 in the mirrored layout, 10 otherwise.
        if (colorVersion) {
            ivparams.setMargins(0, 0, 100, 0);
        } else {
            ivparams.setMargins(0, 0, 10, 0);
        }
        ivparams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        tr_iv.setLayoutParams(ivparams);
        // When showRelatedRecordsInternal stacks rows into a RelativeLayout, it passes 0 here in
        // place of a drawable id.
        tr_iv.setImageResource(iconText);
        icon_container.addView(tr_iv);
        // The order of these addView calls does not decide placement inside tr_rl; the
        // LEFT_OF/RIGHT_OF rule and the ALIGN_PARENT rule do.
        tr_rl.addView(tr_rl_tv2);
        tr_rl.addView(icon_container);
        // For a TableLayout the row is added with the 30/20 px margins. When no TableLayout is
        // given, tr stays empty and is still returned, so callers that pass only a RelativeLayout
        // get back a TableRow with no children.
        if (tableLayout != null) {
            tr.addView(tr_rl);
            tableLayout.addView(tr, tablerowparams);
        }
        if (relativeLayout != null) {
            // Each row is placed below the previous row that this helper added to the same layout.
            RelativeLayout.LayoutParams rowInRelativeParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The backward scan finds the most recent row that carries the keyed tag and skips any
            // other children the layout already had. If no marked row exists, the params get no
            // BELOW rule and the new row sits at the top. Example: children [header, rowA, rowB],
            // with rowA and rowB tagged, give BELOW rowB's id.
            for (int i = relativeLayout.getChildCount() - 1; i >= 0; i--) {
                View previousRow = relativeLayout.getChildAt(i);
                if (previousRow.getTag(R.id.keyValueDataDisplayTextViewValue) != null) {
                    rowInRelativeParams.addRule(RelativeLayout.BELOW, previousRow.getId());
                    break;
                }
            }
            // The next row's BELOW rule refers to this generated id, and its scan looks for this
            // tag. Both must be set before the next call for the rows to chain.
            tr_rl.setId(View.generateViewId());
            tr_rl.setTag(R.id.keyValueDataDisplayTextViewValue, Boolean.TRUE);
            relativeLayout.addView(tr_rl, rowInRelativeParams);
        }
        // The divider is a one-pixel-high view in Color.rgb(51, 51, 51). It is added only to
        // tableLayout, so rows in a RelativeLayout get no divider even when showLines is true.
        if (showLines) {
            View view_below_row = new View(activity);
            TableRow.LayoutParams view_below_row_params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1);
            view_below_row.setLayoutParams(view_below_row_params);
            view_below_row.setBackgroundColor(Color.rgb(51, 51, 51));
            if (tableLayout != null) {
                tableLayout.addView(view_below_row);
            }
        }
        return tr;
    }

    /**
     * Plain-string overload: it wraps value in a SpannableStringBuilder with no spans and
     * delegates, so the result equals passing that builder directly.
     */
    public static TableRow prepareTableRowWithData(final Context activity, TableLayout tableLayout, RelativeLayout relativeLayout, String key, String value, int iconText, Linkifiers.UrlType clickableText, Boolean disableColon, Boolean expandable, Boolean colorVersion, Boolean showLines) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(value);
        return prepareTableRowWithData(activity, tableLayout, relativeLayout, key, ssb, iconText, clickableText, disableColon, expandable, colorVersion, showLines);
    }

    /**
     * Makes a label TextView whose text is key parsed as HTML, so tags and entities in key are
     * interpreted instead of shown. dotdotdot makes it single-line with an ellipsis at the end,
     * fontsize is in sp and bold switches to the default bold typeface. bold and dotdotdot are
     * unboxed and must not be null.
     */
    public static TextView getTextView(Context activity, String key, int gravity, int color, Boolean bold, Boolean dotdotdot, int fontsize) {
        TextView tv = new TextView(activity);
        tv.setText(Html.fromHtml(key));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
        if (dotdotdot) {
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setSingleLine();
        }
        tv.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        tv.setTextColor(color);
        tv.setGravity(gravity);
        if (bold) {
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        return tv;
    }

    /**
     * Adds up to two rows, editors first and then readers, and skips each one when its list is
     * null or empty. Every entry ends in a type suffix. '|WholeCompany' becomes the localized
     * all-users text, while '<id>|OrgBox' and '<id>|Individual' are looked up by id in the stored
     * metadata. Entries with any other suffix, or whose id is not found, add no text. bold selects
     * the alternate icon and is also passed as colorVersion.
     */
    public static void showSecurityRights(final Activity activity, final FragmentManager fragmentManager, TableLayout tableLayout, List<String> editors, List<String> reader, Boolean bold) {
        SpannableStringBuilder ssb = new SpannableStringBuilder("");
        // Config is built over the default SharedPreferences and supplies the serialized metadata
        // used for the id lookups.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        final Config config = new Config(sharedPref);

        String ownIndividliuallist = config.ScheduledRequestsMetadata();
        // Gson parses the stored JSON into ModelScheduledRequestsMetadata and reads Date fields in
        // the yyyy-MM-dd'T'HH:mm:ss pattern. The result may be null, and the checks below handle
        // that case.
        ModelScheduledRequestsMetadata modelScheduledRequestsMetadata = (ModelScheduledRequestsMetadata) new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(ownIndividliuallist, ModelScheduledRequestsMetadata.class);

        Boolean displayIndividuals = false;
        Boolean displayOrgBox = false;
        // These two flags guard each lookup loop, so a missing metadata object or list skips those
        // entries instead of iterating over null.
        if (modelScheduledRequestsMetadata != null && modelScheduledRequestsMetadata.OwnIndividualList != null) {
            displayIndividuals = true;
        }
        if (modelScheduledRequestsMetadata != null && modelScheduledRequestsMetadata.OrgBoxList != null) {
            displayOrgBox = true;
        }

        if (editors != null && editors.size() > 0) {
            ssb = new SpannableStringBuilder();

            // first flips after the first entry so every later entry is prefixed with ', '.
            // Example: with entries A and B the builder becomes 'A' and then 'A, B'.
            boolean first = false;
            for (final String item : editors) {
                String text = ", ";
                if (!first) {
                    text = "";
                    first = true;
                }
                // Entries are classified only by their ending, tested in the order WholeCompany,
                // then OrgBox, then Individual.
                if (item.endsWith("|WholeCompany")) {
                    ssb.append(text).append(activity.getString(R.string.securityrights_allusers));
                } else if (item.endsWith("|OrgBox")) {
                    if (displayOrgBox) {
                        // replace strips the suffix, so '12|OrgBox' becomes '12' and parses to 12.
                        // A non-numeric remainder makes parseInt throw NumberFormatException, and
                        // nothing in this method catches it.
                        int itemid = Integer.parseInt(item.replace("|OrgBox", ""));
                        // This is a linear search by Id. break stops at the first match, so
                        // duplicate ids show the first name. Org boxes get plain text here, with
                        // no clickable span.
                        for (ModelScheduledRequestsMetadata.OrgBoxList model : modelScheduledRequestsMetadata.OrgBoxList) {
                            if (model.Id == itemid) {
                                ssb.append(text).append(model.Name);
                                break;
                            }
                        }
                    }
                } else if (item.endsWith("|Individual")) {
                    if (displayIndividuals) {
                        // The suffix is stripped the same way as for org boxes: '7|Individual'
                        // parses to 7.
                        int individualId = Integer.parseInt(item.replace("|Individual", ""));
                        for (ModelOwnIndividual item_list : modelScheduledRequestsMetadata.OwnIndividualList) {
                            if (item_list.Id == individualId) {
                                ssb.append(text).append(item_list.Name);
                                // The span covers only the name just appended: its start is the
                                // new length minus the name length. Example: builder 'A' (length
                                // 1) plus ', ' and 'Xyz' reaches length 6, so the span runs from 3
                                // to 6 and leaves the separator unlinked.
                                ssb.setSpan(new CustomSpans.CustomURLSpanRelations(fragmentManager, config, item_list.Controller, item_list.Id, item_list.Own, false, "#0b7bc0"), ssb.length() - item_list.Name.length(), ssb.length(), 0);
                                break;
                            }
                        }
                    }
                }
            }


            // The icon follows bold. The row gets no URL type, keeps its key label, is not
            // expandable, uses bold as colorVersion and always asks for a divider.
            int icon = R.drawable.contactinfo_black_user;
            if (bold) {
                icon = R.drawable.contactinfo_blue_user;
            }
            // Passing null for relativeLayout keeps this row in tableLayout only.
            prepareTableRowWithData(activity, tableLayout, null, activity.getString(R.string.securityrights_editors), ssb, icon, null, false, false, bold, true);
        }
        // Readers are formatted exactly like editors, but into a fresh builder, so none of the
        // editors' spans carry over.
        if (reader != null && reader.size() > 0) {
            ssb = new SpannableStringBuilder();
            boolean first = false;
            for (final String item : reader) {
                String text = ", ";
                if (!first) {
                    text = "";
                    first = true;
                }
                if (item.endsWith("|WholeCompany")) {
                    ssb.append(text).append(activity.getString(R.string.securityrights_allusers));
                } else if (item.endsWith("|OrgBox")) {
                    if (displayOrgBox) {
                        int itemid = Integer.parseInt(item.replace("|OrgBox", ""));
                        for (ModelScheduledRequestsMetadata.OrgBoxList model : modelScheduledRequestsMetadata.OrgBoxList) {
                            if (model.Id == itemid) {
                                ssb.append(text).append(model.Name);
                                break;
                            }
                        }
                    }
                } else if (item.endsWith("|Individual")) {
                    if (displayIndividuals) {
                        int individualId = Integer.parseInt(item.replace("|Individual", ""));
                        for (ModelOwnIndividual item_list : modelScheduledRequestsMetadata.OwnIndividualList) {
                            if (item_list.Id == individualId) {
                                ssb.append(text).append(item_list.Name);
                                ssb.setSpan(new CustomSpans.CustomURLSpanRelations(fragmentManager, config, item_list.Controller, item_list.Id, item_list.Own, false, "#0b7bc0"), ssb.length() - item_list.Name.length(), ssb.length(), 0);
                                break;
                            }
                        }
                    }
                }
            }
            int icon = R.drawable.contactinfo_black_user;
            if (bold) {
                icon = R.drawable.contactinfo_blue_user;
            }
            prepareTableRowWithData(activity, tableLayout, null, activity.getString(R.string.securityrights_readers), ssb, icon, null, false, false, bold, true);
        }
    }

    /**
     * Adds one tags row when tags is non-empty. The tags are joined with ', ' and each is wrapped
     * in its own search span built from the activity and the tag text. Example: ['red', 'blue']
     * gives 'red, blue' with spans from 0 to 3 and from 5 to 9. colorVersion picks the alternate
     * tag icon and the mirrored layout.
     */
    public static void showTags(final Activity activity, TableLayout tableLayout, List<String> tags, Boolean colorVersion) {
        SpannableStringBuilder ssb = new SpannableStringBuilder("");
        if (tags != null && tags.size() > 0) {
            ssb = new SpannableStringBuilder();
            boolean first = false;
            // There is no lookup here, unlike the security rows, so every tag in the list appears
            // in the text.
            for (final String item : tags) {
                String text = ", ";
                if (!first) {
                    text = "";
                    first = true;
                }
                ssb.append(text).append(item);
                ssb.setSpan(new CustomSpans.CustomURLSpanSearchTags(activity, item), ssb.length() - item.length(), ssb.length(), 0);
            }
            int icon = R.drawable.contactinfo_black_tag;
            if (colorVersion) {
                icon = R.drawable.contactinfo_blue_tag;
            }
            prepareTableRowWithData(activity, tableLayout, null, activity.getString(R.string.tags), ssb, icon, null, false, false, colorVersion, true);
        }
    }

    /**
     * Adapts CRM entities to ModelRelatedEntities: it copies Id and Own, maps Displayname to Name
     * and ClassName to Controller, then renders them through the TableLayout overload.
     * relatedRecords is iterated directly and must be non-null.
     */
    public static void showRelatedRecordsCrmEntity(final Activity activity, FragmentManager fragmentManager, TableLayout tableLayout, List<ModelRelatedEntitiesCrmEntity> relatedRecords, Boolean colorVersion, Boolean disableColon) {
        List<ModelRelatedEntities> modelRelatedEntitiesNew = new ArrayList<ModelRelatedEntities>();
        for (ModelRelatedEntitiesCrmEntity e : relatedRecords) {
            ModelRelatedEntities modelRelatedEntity = new ModelRelatedEntities();
            modelRelatedEntity.Id = e.Id;
            modelRelatedEntity.Name = e.Displayname;
            modelRelatedEntity.Controller = e.ClassName;
            modelRelatedEntity.Own = e.Own;
            modelRelatedEntitiesNew.add(modelRelatedEntity);
        }
        showRelatedRecords(activity, fragmentManager, tableLayout, modelRelatedEntitiesNew, colorVersion, disableColon);
    }

    /**
     * RelativeLayout variant: rows are stacked into relativeLayout, and colorVersion is fixed to
     * false.
     */
    public static void showRelatedRecords(final Activity activity, FragmentManager fragmentManager, RelativeLayout relativeLayout, List<ModelRelatedEntities> relatedRecords, Boolean disableColon) {
        showRelatedRecordsInternal(activity, fragmentManager, relatedRecords, false, null, relativeLayout, disableColon);
    }

    /**
     * TableLayout variant: rows go into tableLayout with the caller's colorVersion.
     */
    public static void showRelatedRecords(final Activity activity, FragmentManager fragmentManager, TableLayout tableLayout, List<ModelRelatedEntities> relatedRecords, Boolean colorVersion, Boolean disableColon) {
        showRelatedRecordsInternal(activity, fragmentManager, relatedRecords, colorVersion, tableLayout, null, disableColon);
    }

    /**
     * Sorts relatedRecords into one bucket per type by exact, case-sensitive Controller string. It
     * then adds one comma-joined, clickable row per non-empty bucket in a fixed order: leads,
     * companies, contacts, the merged company-and-contact bucket, products, opportunities, orders,
     * purchases, proposals, custom applications and tasks. Records whose Controller matches none
     * of the listed strings are not shown, and a null Controller throws from equals. The public
     * overloads pass null for one of the two containers.
     */
    private static void showRelatedRecordsInternal(final Activity activity, FragmentManager fragmentManager, List<ModelRelatedEntities> relatedRecords, Boolean colorVersion, TableLayout tableLayout, RelativeLayout relativeLayout, Boolean disableColon) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        final Config config = new Config(sharedPref);
        SpannableStringBuilder ssb = new SpannableStringBuilder("");
        List<ModelRelatedEntities> modelRelatedEntitiesCompany = new ArrayList<ModelRelatedEntities>();
        List<ModelRelatedEntities> modelRelatedEntitiesContact = new ArrayList<ModelRelatedEntities>();
        List<ModelRelatedEntities> modelRelatedEntitiesCompanyAndContact = new ArrayList<ModelRelatedEntities>();
        List<ModelRelatedEntities> modelRelatedEntitiesProduct = new ArrayList<ModelRelatedEntities>();
        List<ModelRelatedEntities> modelRelatedEntitiesOpportunities = new ArrayList<ModelRelatedEntities>();
        List<ModelRelatedEntities> modelRelatedEntitiesOrder = new ArrayList<ModelRelatedEntities>();
        List<ModelRelatedEntities> modelRelatedEntitiesProposal = new ArrayList<ModelRelatedEntities>();
        List<ModelRelatedEntities> modelRelatedEntitiesCustomApplications = new ArrayList<ModelRelatedEntities>();
        List<ModelRelatedEntities> modelRelatedEntitiesTask = new ArrayList<ModelRelatedEntities>();
        List<ModelRelatedEntities> modelRelatedEntitiesPurchase = new ArrayList<ModelRelatedEntities>();
        List<ModelRelatedEntities> modelRelatedEntitiesLead = new ArrayList<ModelRelatedEntities>();

        // When both a company and a contact are related, they are shown together in one row
        Boolean justOneCompanyOrContact = false;
        // Merging is possible only when disableColon is true; with false, companies and contacts
        // always get separate rows.
        if (disableColon) {
            Boolean hasCompany = false;
            Boolean hasPerson = false;
            for (final ModelRelatedEntities item : relatedRecords) {
                // Each group accepts three spellings: Company, Parties and Party for companies,
                // and Contact, Individuals and Individual for people.
                if (item.Controller.equals("Company") || item.Controller.equals("Parties") || item.Controller.equals("Party")) {
                    hasCompany = true;
                }
                if (item.Controller.equals("Contact") || item.Controller.equals("Individuals") || item.Controller.equals("Individual")) {
                    hasPerson = true;
                }
            }
            if (hasCompany && hasPerson) {
                justOneCompanyOrContact = true;
            }
        }

        // In merge mode companies and contacts share one list in their original order, so a single
        // row can alternate between the two kinds.
        for (final ModelRelatedEntities item : relatedRecords) {
            if (justOneCompanyOrContact) {
                if (item.Controller.equals("Company") || item.Controller.equals("Parties") || item.Controller.equals("Party")) {
                    modelRelatedEntitiesCompanyAndContact.add(item);
                }
                if (item.Controller.equals("Contact") || item.Controller.equals("Individuals") || item.Controller.equals("Individual")) {
                    modelRelatedEntitiesCompanyAndContact.add(item);
                }
            } else {
                if (item.Controller.equals("Company") || item.Controller.equals("Parties") || item.Controller.equals("Party")) {
                    modelRelatedEntitiesCompany.add(item);
                }

                if (item.Controller.equals("Contact") || item.Controller.equals("Individuals") || item.Controller.equals("Individual")) {
                    modelRelatedEntitiesContact.add(item);
                }
            }
            // The other types are bucketed the same way in both modes, each matched by two
            // spellings. No string appears in two tests, so a record lands in at most one bucket.
            if (item.Controller.equals("Opportunity") || item.Controller.equals("Opportunities")) {
                modelRelatedEntitiesOpportunities.add(item);
            }
            if (item.Controller.equals("Product") || item.Controller.equals("Products")) {
                modelRelatedEntitiesProduct.add(item);
            }
            if (item.Controller.equals("Order") || item.Controller.equals("Orders")) {
                modelRelatedEntitiesOrder.add(item);
            }
            if (item.Controller.equals("Purchase") || item.Controller.equals("Purchases")) {
                modelRelatedEntitiesPurchase.add(item);
            }
            if (item.Controller.equals("Proposal") || item.Controller.equals("Proposals")) {
                modelRelatedEntitiesProposal.add(item);
            }
            if (item.Controller.equals("CustomApplications") || item.Controller.equals("CustomApplicationForm")) {
                modelRelatedEntitiesCustomApplications.add(item);
            }
            if (item.Controller.equals("Task") || item.Controller.equals("Tasks")) {
                modelRelatedEntitiesTask.add(item);
            }
            if (item.Controller.equals("Lead") || item.Controller.equals("Leads")) {
                modelRelatedEntitiesLead.add(item);
            }
        }

        // Every bucket below follows the same pattern. The names are joined with ', ', each name
        // gets a span built from the record's Controller, Id and Own, and then the label, icon and
        // colon flag are chosen.
        if (modelRelatedEntitiesLead.size() > 0) {
            ssb = new SpannableStringBuilder();
            boolean first = false;
            for (final ModelRelatedEntities item : modelRelatedEntitiesLead) {
                String text = ", ";
                if (!first) {
                    text = "";
                    first = true;
                }
                ssb.append(text).append(item.Name);
                ssb.setSpan(new CustomSpans.CustomURLSpanRelations(fragmentManager, config, item.Controller, item.Id, item.Own, false, "#0b7bc0"), ssb.length() - item.Name.length(), ssb.length(), 0);
            }
            // When stacking into a RelativeLayout, the key label is suppressed and the icon is 0,
            // so those rows show only the linked names.
            Boolean disableColon_ = false;
            if (relativeLayout != null) {
                disableColon_ = true;
            }
            int icon = R.drawable.contactinfo_black_lead;
            if (relativeLayout != null) {
                icon = 0;
            }
            // showLines is true for every related row, but prepareTableRowWithData draws the
            // divider only into tableLayout.
            prepareTableRowWithData(activity, tableLayout, relativeLayout, activity.getString(R.string.task_related_leads), ssb, icon, null, disableColon_, false, colorVersion, true);
        }

        // In merge mode this bucket stays empty, so the separate companies row appears only when
        // the two kinds are not merged.
        if (modelRelatedEntitiesCompany.size() > 0) {
            ssb = new SpannableStringBuilder();
            boolean first = false;
            for (final ModelRelatedEntities item : modelRelatedEntitiesCompany) {
                String text = ", ";
                if (!first) {
                    text = "";
                    first = true;
                }
                ssb.append(text).append(item.Name);
                ssb.setSpan(new CustomSpans.CustomURLSpanRelations(fragmentManager, config, item.Controller, item.Id, item.Own, false, "#0b7bc0"), ssb.length() - item.Name.length(), ssb.length(), 0);
            }
            Boolean disableColon_ = false;
            if (relativeLayout != null) {
                disableColon_ = true;
            }
            int icon = R.drawable.contactinfo_black_company;
            if (relativeLayout != null) {
                icon = 0;
            }
            prepareTableRowWithData(activity, tableLayout, relativeLayout, activity.getString(R.string.task_related_companies), ssb, icon, null, disableColon_, false, colorVersion, true);
        }

        if (modelRelatedEntitiesContact.size() > 0) {
            ssb = new SpannableStringBuilder();
            boolean first = false;
            for (final ModelRelatedEntities item : modelRelatedEntitiesContact) {
                String text = ", ";
                if (!first) {
                    text = "";
                    first = true;
                }
                ssb.append(text).append(item.Name);
                ssb.setSpan(new CustomSpans.CustomURLSpanRelations(fragmentManager, config, item.Controller, item.Id, item.Own, false, "#0b7bc0"), ssb.length() - item.Name.length(), ssb.length(), 0);
            }
            Boolean disableColon_ = false;
            if (relativeLayout != null) {
                disableColon_ = true;
            }
            int icon = R.drawable.contactinfo_black_contact;
            if (relativeLayout != null) {
                icon = 0;
            }
            prepareTableRowWithData(activity, tableLayout, relativeLayout, activity.getString(R.string.task_related_contacts), ssb, icon, null, disableColon_, false, colorVersion, true);
        }

        // This bucket is filled only in merge mode, so it never appears together with the separate
        // company and contact rows.
        if (modelRelatedEntitiesCompanyAndContact.size() > 0) {
            ssb = new SpannableStringBuilder();
            boolean first = false;
            for (final ModelRelatedEntities item : modelRelatedEntitiesCompanyAndContact) {
                String text = ", ";
                if (!first) {
                    text = "";
                    first = true;
                }
                ssb.append(text).append(item.Name);
                ssb.setSpan(new CustomSpans.CustomURLSpanRelations(fragmentManager, config, item.Controller, item.Id, item.Own, false, "#0b7bc0"), ssb.length() - item.Name.length(), ssb.length(), 0);
            }
            Boolean disableColon_ = false;
            if (relativeLayout != null) {
                disableColon_ = true;
            }
            int icon = R.drawable.contactinfo_black_company;
            if (relativeLayout != null) {
                icon = 0;
            }
            // The merged bucket reuses the companies label and the company icon even though it
            // also holds contacts.
            prepareTableRowWithData(activity, tableLayout, relativeLayout, activity.getString(R.string.task_related_companies), ssb, icon, null, disableColon_, false, colorVersion, true);
        }

        if (modelRelatedEntitiesProduct.size() > 0) {
            ssb = new SpannableStringBuilder();
            boolean first = false;
            for (final ModelRelatedEntities item : modelRelatedEntitiesProduct) {
                String text = ", ";
                if (!first) {
                    text = "";
                    first = true;
                }
                ssb.append(text).append(item.Name);
                ssb.setSpan(new CustomSpans.CustomURLSpanRelations(fragmentManager, config, item.Controller, item.Id, item.Own, false, "#0b7bc0"), ssb.length() - item.Name.length(), ssb.length(), 0);
            }
            Boolean disableColon_ = false;
            if (relativeLayout != null) {
                disableColon_ = true;
            }
            int icon = R.drawable.contactinfo_black_product;
            if (relativeLayout != null) {
                icon = 0;
            }
            prepareTableRowWithData(activity, tableLayout, relativeLayout, activity.getString(R.string.task_related_products), ssb, icon, null, disableColon_, false, colorVersion, true);
        }

        if (modelRelatedEntitiesOpportunities.size() > 0) {
            ssb = new SpannableStringBuilder();
            boolean first = false;
            for (final ModelRelatedEntities item : modelRelatedEntitiesOpportunities) {
                String text = ", ";
                if (!first) {
                    text = "";
                    first = true;
                }
                ssb.append(text).append(item.Name);
                ssb.setSpan(new CustomSpans.CustomURLSpanRelations(fragmentManager, config, item.Controller, item.Id, item.Own, false, "#0b7bc0"), ssb.length() - item.Name.length(), ssb.length(), 0);
            }
            Boolean disableColon_ = false;
            if (relativeLayout != null) {
                disableColon_ = true;
            }
            int icon = R.drawable.contactinfo_black_opportunity;
            if (relativeLayout != null) {
                icon = 0;
            }
            prepareTableRowWithData(activity, tableLayout, relativeLayout, activity.getString(R.string.task_related_opportunities), ssb, icon, null, disableColon_, false, colorVersion, true);
        }

        if (modelRelatedEntitiesOrder.size() > 0) {
            ssb = new SpannableStringBuilder();
            boolean first = false;
            for (final ModelRelatedEntities item : modelRelatedEntitiesOrder) {
                String text = ", ";
                if (!first) {
                    text = "";
                    first = true;
                }
                ssb.append(text).append(item.Name);
                ssb.setSpan(new CustomSpans.CustomURLSpanRelations(fragmentManager, config, item.Controller, item.Id, item.Own, false, "#0b7bc0"), ssb.length() - item.Name.length(), ssb.length(), 0);
            }
            Boolean disableColon_ = false;
            if (relativeLayout != null) {
                disableColon_ = true;
            }
            int icon = R.drawable.contactinfo_black_order;
            if (relativeLayout != null) {
                icon = 0;
            }
            prepareTableRowWithData(activity, tableLayout, relativeLayout, activity.getString(R.string.task_related_orders), ssb, icon, null, disableColon_, false, colorVersion, true);
        }

        if (modelRelatedEntitiesPurchase.size() > 0) {
            ssb = new SpannableStringBuilder();
            boolean first = false;
            for (final ModelRelatedEntities item : modelRelatedEntitiesPurchase) {
                String text = ", ";
                if (!first) {
                    text = "";
                    first = true;
                }
                ssb.append(text).append(item.Name);
                ssb.setSpan(new CustomSpans.CustomURLSpanRelations(fragmentManager, config, item.Controller, item.Id, item.Own, false, "#0b7bc0"), ssb.length() - item.Name.length(), ssb.length(), 0);
            }
            Boolean disableColon_ = false;
            if (relativeLayout != null) {
                disableColon_ = true;
            }
            int icon = R.drawable.contactinfo_black_purchase;
            if (relativeLayout != null) {
                icon = 0;
            }
            prepareTableRowWithData(activity, tableLayout, relativeLayout, activity.getString(R.string.task_related_purchases), ssb, icon, null, disableColon_, false, colorVersion, true);
        }

        if (modelRelatedEntitiesProposal.size() > 0) {
            ssb = new SpannableStringBuilder();
            boolean first = false;
            for (final ModelRelatedEntities item : modelRelatedEntitiesProposal) {
                String text = ", ";
                if (!first) {
                    text = "";
                    first = true;
                }
                ssb.append(text).append(item.Name);
                ssb.setSpan(new CustomSpans.CustomURLSpanRelations(fragmentManager, config, item.Controller, item.Id, item.Own, false, "#0b7bc0"), ssb.length() - item.Name.length(), ssb.length(), 0);
            }
            Boolean disableColon_ = false;
            if (relativeLayout != null) {
                disableColon_ = true;
            }
            int icon = R.drawable.contactinfo_black_proposal;
            if (relativeLayout != null) {
                icon = 0;
            }
            prepareTableRowWithData(activity, tableLayout, relativeLayout, activity.getString(R.string.task_related_proposals), ssb, icon, null, disableColon_, false, colorVersion, true);
        }

        if (modelRelatedEntitiesCustomApplications.size() > 0) {
            ssb = new SpannableStringBuilder();
            boolean first = false;
            for (final ModelRelatedEntities item : modelRelatedEntitiesCustomApplications) {
                String text = ", ";
                if (!first) {
                    text = "";
                    first = true;
                }
                ssb.append(text).append(item.Name);
                ssb.setSpan(new CustomSpans.CustomURLSpanRelations(fragmentManager, config, item.Controller, item.Id, item.Own, false, "#0b7bc0"), ssb.length() - item.Name.length(), ssb.length(), 0);
            }
            Boolean disableColon_ = false;
            if (relativeLayout != null) {
                disableColon_ = true;
            }
            int icon = R.drawable.contactinfo_black_customapp;
            if (relativeLayout != null) {
                icon = 0;
            }
            // Custom application records use the generic related-records label.
            prepareTableRowWithData(activity, tableLayout, relativeLayout, activity.getString(R.string.task_related_records), ssb, icon, null, disableColon_, false, colorVersion, true);
        }


        if (modelRelatedEntitiesTask.size() > 0) {
            ssb = new SpannableStringBuilder();
            boolean first = false;
            for (final ModelRelatedEntities item : modelRelatedEntitiesTask) {
                String text = ", ";
                if (!first) {
                    text = "";
                    first = true;
                }
                ssb.append(text).append(item.Name);
                ssb.setSpan(new CustomSpans.CustomURLSpanRelations(fragmentManager, config, item.Controller, item.Id, item.Own, false, "#0b7bc0"), ssb.length() - item.Name.length(), ssb.length(), 0);
            }
            Boolean disableColon_ = false;
            if (relativeLayout != null) {
                disableColon_ = true;
            }
            int icon = R.drawable.contactinfo_black_task;
            if (relativeLayout != null) {
                icon = 0;
            }
            prepareTableRowWithData(activity, tableLayout, relativeLayout, activity.getString(R.string.task_related_tasks), ssb, icon, null, disableColon_, false, colorVersion, true);
        }
    }

    /**
     * Overload that takes the owner as a CRM entity: it converts the owner field by field, as
     * showRelatedRecordsCrmEntity does, and delegates. owner is dereferenced here, so it must be
     * non-null in this overload.
     */
    public static void showEntityMetadata(Activity activity, FragmentManager fragmentManager, TableLayout tableLayout, Date actualDate, ModelRelatedEntities actualBy, Date closingDate, ModelRelatedEntities closingBy, Date lastActivityDate, ModelRelatedEntitiesCrmEntity owner, List<String> editors, List<String> reader, Boolean colorVersion, RelativeLayout relativeLayout, ImageView expandIcon) {
        ModelRelatedEntities owner_ = new ModelRelatedEntities();
        owner_.Id = owner.Id;
        owner_.Name = owner.Displayname;
        owner_.Own = owner.Own;
        owner_.Controller = owner.ClassName;
        showEntityMetadata(activity, fragmentManager, tableLayout, actualDate, actualBy, closingDate, closingBy, lastActivityDate, owner_, editors, reader, colorVersion, relativeLayout, expandIcon);
    }

    /**
     * Overload without the product fields: it passes null for the critical-inventory and logo-id
     * strings, so those two rows are never created.
     */
    public static void showEntityMetadata(Activity activity, FragmentManager fragmentManager, TableLayout tableLayout, Date actualDate, ModelRelatedEntities actualBy, Date closingDate, ModelRelatedEntities closingBy, Date lastActivityDate, ModelRelatedEntities owner, List<String> editors, List<String> reader, Boolean colorVersion, RelativeLayout relativeLayout, ImageView expandIcon) {
        showEntityMetadata(activity, fragmentManager, tableLayout, actualDate, actualBy, closingDate, closingBy, lastActivityDate, owner, editors, reader, colorVersion, relativeLayout, expandIcon, null, null);
    }

    /**
     * Adds metadata rows to tableLayout in this order: critical inventory, logo id, entered date,
     * modified date, last activity, owner, editors, readers. Each row is added only when its input
     * is present, and a divider ends the section. With a relativeLayout, every row starts GONE and
     * a tap on relativeLayout toggles them all and rotates expandIcon. Without one, the rows stay
     * visible and expandIcon is never touched. tableLayout must be non-null.
     */
    public static void showEntityMetadata(Activity activity, FragmentManager fragmentManager, TableLayout tableLayout, Date actualDate, ModelRelatedEntities actualBy, Date closingDate, ModelRelatedEntities closingBy, Date lastActivityDate, ModelRelatedEntities owner, List<String> editors, List<String> reader, Boolean colorVersion, RelativeLayout relativeLayout, ImageView expandIcon, String criticalInventoryString, String logoIdString) {
        // This single false value is passed for disableColon, expandable, colorVersion and
        // showLines of most rows. Those rows keep their label, are not expandable, are not
        // mirrored and have no divider of their own.
        Boolean disableColon = false;
        // The header and the table are made visible up front, even when no row ends up being
        // created.
        if (relativeLayout != null) {
            relativeLayout.setVisibility(View.VISIBLE);
        }
        tableLayout.setVisibility(View.VISIBLE);
        SpannableStringBuilder ssb = new SpannableStringBuilder("");
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        final Config config = new Config(sharedPref);
        TableRow criticalInventoryTableRow = null;
        // Null and empty strings both skip the row. The plain-string overload is used because
        // these values need no spans.
        if (criticalInventoryString != null && !criticalInventoryString.isEmpty()) {
            criticalInventoryTableRow = prepareTableRowWithData(activity, tableLayout, null, activity.getString(R.string.product_criticalinventory), criticalInventoryString, R.drawable.contactinfo_black_spacer, null, disableColon, disableColon, disableColon, disableColon);
            if (relativeLayout != null) {
                // The row is hidden right after creation so the section starts collapsed; the tap
                // listener below shows it again.
                criticalInventoryTableRow.setVisibility(View.GONE);
            }
        }
        TableRow logoIdTableRow = null;
        if (logoIdString != null && !logoIdString.isEmpty()) {
            logoIdTableRow = prepareTableRowWithData(activity, tableLayout, null, activity.getString(R.string.product_logoid), logoIdString, R.drawable.contactinfo_black_spacer, null, disableColon, disableColon, disableColon, disableColon);
            if (relativeLayout != null) {
                logoIdTableRow.setVisibility(View.GONE);
            }
        }
        TableRow tv_actualdate = null;
        if (actualDate != null) {
            // The Date is wrapped in a Joda DateTime and turned into display text by
            // RelDate.DateViewer, with the same flag arguments for all three date rows.
            String connectionStatusString = RelDate.DateViewer(activity, new DateTime(actualDate), true, false, true, false);
            SpannableStringBuilder ssb_ = new SpannableStringBuilder(connectionStatusString);
            // actualBy is appended in parentheses with a span on the name only. Example: a
            // 10-character date plus ' ' and '(' reaches 12, the name 'Xy' brings it to 14 with a
            // span from 12 to 14, and ')' ends at 15.
            if (actualBy != null) {
                ssb_.append(" (");
                ssb_.append(actualBy.Name);
                ssb_.setSpan(new CustomSpans.CustomURLSpanRelations(fragmentManager, config, actualBy.Controller, actualBy.Id, actualBy.Own, false, "#0b7bc0"), ssb_.length() - actualBy.Name.length(), ssb_.length(), 0);
                ssb_.append(")");
            }
            tv_actualdate = prepareTableRowWithData(activity, tableLayout, null, activity.getString(R.string.entereddate), ssb_, R.drawable.contactinfo_black_date, null, disableColon, disableColon, disableColon, disableColon);
            if (relativeLayout != null) {
                tv_actualdate.setVisibility(View.GONE);
            }
        }
        TableRow tv_actualdate1 = null;
        // Built the same way as the entered-date row, from closingDate and closingBy, under the
        // modified-date label.
        if (closingDate != null) {
            String connectionStatusString = RelDate.DateViewer(activity, new DateTime(closingDate), true, false, true, false);
            SpannableStringBuilder ssb_ = new SpannableStringBuilder(connectionStatusString);
            if (closingBy != null) {
                ssb_.append(" (");
                ssb_.append(closingBy.Name);
                ssb_.setSpan(new CustomSpans.CustomURLSpanRelations(fragmentManager, config, closingBy.Controller, closingBy.Id, closingBy.Own, false, "#0b7bc0"), ssb_.length() - closingBy.Name.length(), ssb_.length(), 0);
                ssb_.append(")");
            }
            tv_actualdate1 = prepareTableRowWithData(activity, tableLayout, null, activity.getString(R.string.modifieddate), ssb_, R.drawable.contactinfo_black_date, null, disableColon, disableColon, disableColon, disableColon);
            if (relativeLayout != null) {
                tv_actualdate1.setVisibility(View.GONE);
            }
        }
        TableRow tvLastActivityDate = null;
        if (lastActivityDate != null) {
            String connectionStatusString = RelDate.DateViewer(activity, new DateTime(lastActivityDate), true, false, true, false);
            // Last activity has no linked person, so the plain-string overload is used.
            tvLastActivityDate = prepareTableRowWithData(activity, tableLayout, null, activity.getString(R.string.lastactivitydate), connectionStatusString, R.drawable.contactinfo_black_date, null, disableColon, disableColon, disableColon, disableColon);
            if (relativeLayout != null) {
                tvLastActivityDate.setVisibility(View.GONE);
            }
        }
        TableRow tv_owner = null;
        if (owner != null) {
            // The span covers the whole owner name, because the length minus the name length is 0.
            SpannableStringBuilder ssb_ = new SpannableStringBuilder(owner.Name);
            ssb_.setSpan(new CustomSpans.CustomURLSpanRelations(fragmentManager, config, owner.Controller, owner.Id, owner.Own, false, "#0b7bc0"), ssb_.length() - owner.Name.length(), ssb_.length(), 0);
            tv_owner = prepareTableRowWithData(activity, tableLayout, null, activity.getString(R.string.owner), ssb_, R.drawable.contactinfo_black_user, null, disableColon, disableColon, disableColon, disableColon);
            if (relativeLayout != null) {
                tv_owner.setVisibility(View.GONE);
            }
        }

        // The metadata JSON is parsed again here, the same way as in showSecurityRights, for the
        // editor and reader lookups.
        String ownIndividliuallist = config.ScheduledRequestsMetadata();
        ModelScheduledRequestsMetadata modelScheduledRequestsMetadata = (ModelScheduledRequestsMetadata) new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(ownIndividliuallist, ModelScheduledRequestsMetadata.class);

        Boolean displayIndividuals = false;
        Boolean displayOrgBox = false;
        if (modelScheduledRequestsMetadata != null && modelScheduledRequestsMetadata.OwnIndividualList != null) {
            displayIndividuals = true;
        }
        if (modelScheduledRequestsMetadata != null && modelScheduledRequestsMetadata.OrgBoxList != null) {
            displayOrgBox = true;
        }
        TableRow tv_editors = null;
        if (editors != null && editors.size() > 0) {
            ssb = new SpannableStringBuilder();
            boolean first = false;
            for (final String item : editors) {
                String text = ", ";
                if (!first) {
                    text = "";
                    first = true;
                }
                if (item.endsWith("|WholeCompany")) {
                    ssb.append(text).append(activity.getString(R.string.securityrights_allusers));
                } else if (item.endsWith("|OrgBox")) {
                    if (displayOrgBox) {
                        int itemid = Integer.parseInt(item.replace("|OrgBox", ""));
                        for (ModelScheduledRequestsMetadata.OrgBoxList model : modelScheduledRequestsMetadata.OrgBoxList) {
                            if (model.Id == itemid) {
                                ssb.append(text).append(model.Name);
                                // Unlike in showSecurityRights, org boxes here get a clickable
                                // span. It is built with the fixed controller 'Department', the
                                // box's Id and Name, and an extra false flag.
                                ssb.setSpan(new CustomSpans.CustomURLSpanRelations(fragmentManager, config, "Department", model.Id, model.Name, false, false ,"#0b7bc0"), ssb.length() - model.Name.length(), ssb.length(), 0);
                                break;
                            }
                        }
                    }
                } else if (item.endsWith("|Individual")) {
                    if (displayIndividuals) {
                        int individualId = Integer.parseInt(item.replace("|Individual", ""));
                        for (ModelOwnIndividual item_list : modelScheduledRequestsMetadata.OwnIndividualList) {
                            if (item_list.Id == individualId) {
                                ssb.append(text).append(item_list.Name);
                                ssb.setSpan(new CustomSpans.CustomURLSpanRelations(fragmentManager, config, item_list.Controller, item_list.Id, item_list.Own, false, "#0b7bc0"), ssb.length() - item_list.Name.length(), ssb.length(), 0);
                                break;
                            }
                        }
                    }
                }
            }

            int icon = R.drawable.contactinfo_black_user;
            if (colorVersion) {
                icon = R.drawable.contactinfo_blue_user;
            }
            // Only the editors and readers rows pass colorVersion, so only these two follow the
            // mirrored layout and can use the alternate icon.
            tv_editors = prepareTableRowWithData(activity, tableLayout, null, activity.getString(R.string.securityrights_editors), ssb, icon, null, disableColon, disableColon, colorVersion, disableColon);
            if (relativeLayout != null) {
                tv_editors.setVisibility(View.GONE);
            }
        }
        TableRow tv_reader = null;
        if (reader != null && reader.size() > 0) {
            ssb = new SpannableStringBuilder();
            boolean first = false;
            for (final String item : reader) {
                String text = ", ";
                if (!first) {
                    text = "";
                    first = true;
                }
                if (item.endsWith("|WholeCompany")) {
                    ssb.append(text).append(activity.getString(R.string.securityrights_allusers));
                } else if (item.endsWith("|OrgBox")) {
                    if (displayOrgBox) {
                        int itemid = Integer.parseInt(item.replace("|OrgBox", ""));
                        for (ModelScheduledRequestsMetadata.OrgBoxList model : modelScheduledRequestsMetadata.OrgBoxList) {
                            if (model.Id == itemid) {
                                ssb.append(text).append(model.Name);
                                ssb.setSpan(new CustomSpans.CustomURLSpanRelations(fragmentManager, config, "Department", model.Id, model.Name, false, false, "#0b7bc0"), ssb.length() - model.Name.length(), ssb.length(), 0);
                                break;
                            }
                        }
                    }
                } else if (item.endsWith("|Individual")) {
                    if (displayIndividuals) {
                        int individualId = Integer.parseInt(item.replace("|Individual", ""));
                        for (ModelOwnIndividual item_list : modelScheduledRequestsMetadata.OwnIndividualList) {
                            if (item_list.Id == individualId) {
                                ssb.append(text).append(item_list.Name);
                                ssb.setSpan(new CustomSpans.CustomURLSpanRelations(fragmentManager, config, item_list.Controller, item_list.Id, item_list.Own, false, "#0b7bc0"), ssb.length() - item_list.Name.length(), ssb.length(), 0);
                                break;
                            }
                        }
                    }
                }
            }

            int icon = R.drawable.contactinfo_black_user;
            if (colorVersion) {
                icon = R.drawable.contactinfo_blue_user;
            }
            tv_reader = prepareTableRowWithData(activity, tableLayout, null, activity.getString(R.string.securityrights_readers), ssb, icon, null, disableColon, disableColon, colorVersion, disableColon);
            if (relativeLayout != null) {
                tv_reader.setVisibility(View.GONE);
            }
        }
        // The rows are copied to final locals so the anonymous listener can capture them. Rows
        // that were never created stay null, and each toggle skips them.
        if (relativeLayout != null) {
            final TableRow finalTv_actualdate = tv_actualdate;
            final TableRow finalTv_actualdate1 = tv_actualdate1;
            final TableRow finaltvLastActivityDate = tvLastActivityDate;
            final TableRow finalTv_owner = tv_owner;
            final TableRow finalTv_editors = tv_editors;
            final TableRow finalTv_reader = tv_reader;
            final TableRow finalCriticalInventoryTableRow = criticalInventoryTableRow;
            final TableRow finalLogoIdTableRow = logoIdTableRow;
            // setOnClickListener replaces any earlier listener on relativeLayout. If this method
            // runs twice on the same header, taps control only the rows from the latest call.
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow direction is decided from the entered-date row alone, before any
                    // toggling: if that row is GONE the arrow turns open, otherwise it turns back.
                    // When there is no entered-date row, every tap runs collapseAnimation.
                    if (finalTv_actualdate != null && finalTv_actualdate.getVisibility() == View.GONE) {
                        expandAnimation(expandIcon);
                    } else {
                        collapseAnimation(expandIcon);
                    }
                    // Each row flips between GONE and VISIBLE on its own, and because all rows
                    // start GONE together they stay in step. A row set INVISIBLE elsewhere matches
                    // neither branch and is left as it is.
                    if (finalTv_actualdate != null && finalTv_actualdate.getVisibility() == View.GONE) {
                        finalTv_actualdate.setVisibility(View.VISIBLE);
                    } else if (finalTv_actualdate != null && finalTv_actualdate.getVisibility() == View.VISIBLE) {
                        finalTv_actualdate.setVisibility(View.GONE);
                    }

                    if (finalTv_actualdate1 != null && finalTv_actualdate1.getVisibility() == View.GONE) {
                        finalTv_actualdate1.setVisibility(View.VISIBLE);
                    } else if (finalTv_actualdate1 != null && finalTv_actualdate1.getVisibility() == View.VISIBLE) {
                        finalTv_actualdate1.setVisibility(View.GONE);
                    }

                    if (finaltvLastActivityDate != null && finaltvLastActivityDate.getVisibility() == View.GONE) {
                        finaltvLastActivityDate.setVisibility(View.VISIBLE);
                    } else if (finaltvLastActivityDate != null && finaltvLastActivityDate.getVisibility() == View.VISIBLE) {
                        finaltvLastActivityDate.setVisibility(View.GONE);
                    }

                    if (finalTv_owner != null && finalTv_owner.getVisibility() == View.GONE) {
                        finalTv_owner.setVisibility(View.VISIBLE);
                    } else if (finalTv_owner != null && finalTv_owner.getVisibility() == View.VISIBLE) {
                        finalTv_owner.setVisibility(View.GONE);
                    }

                    if (finalTv_editors != null && finalTv_editors.getVisibility() == View.GONE) {
                        finalTv_editors.setVisibility(View.VISIBLE);
                    } else if (finalTv_editors != null && finalTv_editors.getVisibility() == View.VISIBLE) {
                        finalTv_editors.setVisibility(View.GONE);
                    }

                    if (finalTv_reader != null && finalTv_reader.getVisibility() == View.GONE) {
                        finalTv_reader.setVisibility(View.VISIBLE);
                    } else if (finalTv_reader != null && finalTv_reader.getVisibility() == View.VISIBLE) {
                        finalTv_reader.setVisibility(View.GONE);
                    }

                    if (finalCriticalInventoryTableRow != null && finalCriticalInventoryTableRow.getVisibility() == View.GONE) {
                        finalCriticalInventoryTableRow.setVisibility(View.VISIBLE);
                    } else if (finalCriticalInventoryTableRow != null && finalCriticalInventoryTableRow.getVisibility() == View.VISIBLE) {
                        finalCriticalInventoryTableRow.setVisibility(View.GONE);
                    }

                    if (finalLogoIdTableRow != null && finalLogoIdTableRow.getVisibility() == View.GONE) {
                        finalLogoIdTableRow.setVisibility(View.VISIBLE);
                    } else if (finalLogoIdTableRow != null && finalLogoIdTableRow.getVisibility() == View.VISIBLE) {
                        finalLogoIdTableRow.setVisibility(View.GONE);
                    }


                }
            });
        }

        // One divider closes the section in tableLayout and is added on every call, whether or not
        // any rows were created.
        View view_below_row = new View(activity);
        TableRow.LayoutParams view_below_row_params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1);
        view_below_row.setLayoutParams(view_below_row_params);
        view_below_row.setBackgroundColor(Color.rgb(51, 51, 51));
        tableLayout.addView(view_below_row);
    }

    /**
     * Rotates expandIcon from 0 to 180 degrees about its center in 400 ms at constant speed. The
     * pivot comes from the measured pixel size, so a 48 by 48 view pivots at (24, 24). A view not
     * yet measured reports 0 and pivots at its top-left corner.
     */
    private static void expandAnimation(ImageView expandIcon) {
        int cx = (expandIcon.getMeasuredWidth()) / 2;
        int cy = (expandIcon.getMeasuredHeight()) / 2;
        // A half-turn in degrees, measured from the drawn orientation at 0.
        float degree = 180;
        RotateAnimation rotateAnimation = new RotateAnimation(0, degree, cx, cy);
        LinearInterpolator lin = new LinearInterpolator();

        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setRepeatCount(0);
        // setFillAfter holds the icon at 180 degrees after the animation ends; without it the icon
        // would snap back to its drawn orientation.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(400);
        expandIcon.startAnimation(rotateAnimation);
    }

    /**
     * Mirror of expandAnimation: rotates from 180 back to 0 with the same pivot, timing and
     * interpolation. It always starts from 180, so it plays a full half-turn even when the icon
     * already rests at 0.
     */
    private static void collapseAnimation(ImageView expandIcon) {
        int cx = (expandIcon.getMeasuredWidth()) / 2;
        int cy = (expandIcon.getMeasuredHeight()) / 2;
        float degree = 180;
        RotateAnimation rotateAnimation = new RotateAnimation(degree, 0, cx, cy);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(400);
        expandIcon.startAnimation(rotateAnimation);
    }

}
