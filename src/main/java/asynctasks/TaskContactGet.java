/*
 * Loads one contact by id off the UI thread, then fills the contact screen on the UI thread.
 * doInBackground notes a start time and calls cContact.Get. onPostExecute sends the elapsed time
 * as an analytics timing hit and hides the page spinner. It then branches on result.httpCode: 401
 * opens LoginActivity, 0 and 500 show a snackbar and report failure, 404 reports failure with no
 * message, and any other code builds the tabs and info rows and reports success with the contact.
 * The constructor's ctx must be an Activity and view must hold the page's widgets, because
 * onPostExecute casts the first and looks up views in the second.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.fragment.app.FragmentManager;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import controllers.cContact;

import helpers.Config;
import helpers.CustomFieldDataDisplayHelper;
import helpers.KeyValueDataDisplayHelper;
import helpers.Linkifiers;
import helpers.RelDate;

import java.util.List;

import models.ModelContact;
import models.ModelCustomFieldDatas;
import models.ModelRelatedEntities;
import models.ModelResult;

import org.joda.time.DateTime;

/**
 * Single-use AsyncTask, so each contact load needs a new instance. The result type is the shared
 * ModelResult, and onPostExecute reads httpCode, isLockedout and contactdetail from it.
 */
public class TaskContactGet extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Called with false and null after a 0, 500 or 404 response, and with true and the filled
     * contact on the last branch. It is not called on the 401 path, so a caller waiting on it gets
     * no completion when the login screen is opened.
     */
    public interface AsyncListenerContactGet {
        void onComplete(Boolean success, ModelContact contact);
    }
    /**
     * May be null. Every call site checks it before calling onComplete.
     */
    public AsyncListenerContactGet listener;
    private Context ctx;
    private int id;
    private View view;
    /**
     * Only passed through to TabHelpers.setupTabsForContact.
     */
    private boolean showstats;
    /**
     * Built once in the constructor from the default shared preferences and handed to the tab
     * setup.
     */
    private Config config;
    /**
     * Unboxed in two if statements in onPostExecute, so it must not be null. When true, the
     * department, primary email, role and extension rows are added. When false, the metadata
     * section is filled.
     */
    private Boolean bIsOwn;
    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask runs these in that order, so
     * the measured time starts when the background work begins and excludes any time spent waiting
     * in the executor queue.
     */
    private long startTime;
    /**
     * Shared by the tab setup, related records, custom fields and metadata helpers.
     */
    private FragmentManager fragmentManager;

    /**
     * The id is used for the request and also overwrites the returned contact's Id, so the screen
     * and the listener see the id that was asked for.
     */
    public TaskContactGet(FragmentManager fragmentManager, AsyncListenerContactGet listener, Context ctx, int id, View view, Boolean bIsOwn, boolean showstats) {
        this.ctx = ctx;
        this.id = id;
        this.showstats=showstats;
        this.view = view;
        this.setListener(listener);
        this.fragmentManager=fragmentManager;
        this.bIsOwn=bIsOwn;
        // Preferences are read once here, and changes made while the task runs are not seen.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        config = new helpers.Config(sharedPref);
    }

    /**
     * Also lets the caller swap or clear the listener before the result arrives, since
     * onPostExecute reads the field only at the end.
     */
    public void setListener(AsyncListenerContactGet listener) {
        Log.d("TEAMGRAM", "TaskContactGet - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskContactGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskContactGet - doInBackground - calling controllers.Contact.Get");
        // Example: a start of 1000 ms and a finish in onPostExecute at 1350 ms gives a loadTime of
        // 350 ms.
        startTime = System.currentTimeMillis();
        // Blocking network call. The returned ModelResult is handed to onPostExecute on the UI
        // thread.
        return cContact.Get(ctx, id);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - startTime;
        Tracker tracker = MyApplication.getGaTracker();
        // Timing hit with category "Contact", variable "ContactGet" and no label, sent before any
        // branch so every outcome is measured.
        tracker.send(new HitBuilders.TimingBuilder().setCategory("Contact").setValue(loadTime).setVariable("ContactGet").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskContactGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // Throws ClassCastException if ctx is not an Activity.
        final Activity act = (Activity) ctx;
        ProgressBar spinner;
        // The spinner is hidden before the branch, so it disappears on every outcome, including
        // the 401 redirect.
        spinner = this.view.findViewById(R.id.progressbar_page);
        spinner.setVisibility(View.GONE);

        // LoginActivity gets exactly one of two boolean extras, chosen by result.isLockedout. The
        // listener is not called here.
        if (result.httpCode == 401) { // Unauthorized
            Intent intent = new Intent(act, LoginActivity.class);
            if (result.isLockedout) {
                intent.putExtra("error401locked", true);
            } else {
                intent.putExtra("error401", true);
            }
            act.startActivity(intent);
        } else if (result.httpCode == 0) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), act.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            if (listener != null) listener.onComplete(false, null);
        } else if (result.httpCode == 500) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), act.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            if (listener != null) listener.onComplete(false, null);
        } else if (result.httpCode == 404) {
            if (listener != null) listener.onComplete(false, null);
        } else {
            result.contactdetail.Id=id;
            // The picture URL is derived from ProfilePictureFileKey with the "contact" kind.
            String picurl  = helpers.CommonFunctions.normalizePictureUrl(result.contactdetail.ProfilePictureFileKey,"contact");

            // Only used to turn ReadersIdToString and WritersIdToString into JSON strings for the
            // tab setup.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();

            // The tabs are set up before any row is appended to tl_contactinfos. The rows below
            // appear in the order they are added: fixed fields, then contact infos grouped by
            // kind, then the remaining fields.
            helpers.TabHelpers.setupTabsForContact(act, view, fragmentManager, config,
                    picurl, showstats,
                    result.contactdetail.Id,
                    result.contactdetail.Name,
                    result.contactdetail.Position,
                    result.contactdetail.CompanyId,
                    result.contactdetail.CompanyName,
                    result.contactdetail.NotEmployed,
                    result.contactdetail.IsOwn,
                    result.contactdetail.IsFavorite,
                    gson.toJson(result.contactdetail.ReadersIdToString),
                    gson.toJson(result.contactdetail.WritersIdToString),
                    "info");


            TableLayout tlDetail;
            TableRow.LayoutParams layoutParamsrow;
            TableRow row;

            tlDetail = view.findViewById(R.id.tl_contactinfos);

            layoutParamsrow = new TableRow.LayoutParams(android.widget.TableRow.LayoutParams.MATCH_PARENT, android.widget.TableRow.LayoutParams.WRAP_CONTENT);
            layoutParamsrow.setMargins(0, 0, 0, 0);
            row = new TableRow(act);
            row.setPadding(20, 0, 20, 0);
            row.setLayoutParams(layoutParamsrow);

            // defaultduedays
            if (result.contactdetail.DefaultDueDays != null) {
                // Shown for any contact whose DefaultDueDays is not null. The number is shown as
                // text through String.valueOf.
                helpers.KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tlDetail, null, ctx.getString(R.string.contact_defaultduedays), String.valueOf(result.contactdetail.DefaultDueDays), R.drawable.contactinfo_black_spacer, null, false,false,false,true);
            }

            // Fields shown only when bIsOwn is true. Each is skipped when null but shown when it
            // is an empty string.
            if (bIsOwn) {

                // department
                if (result.contactdetail.OrgBoxName != null) {
                    helpers.KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tlDetail, null, ctx.getString(R.string.contact_department), result.contactdetail.OrgBoxName, R.drawable.contactinfo_black_department, null, false,false,false,true);
                }

                // primary email
                if (result.contactdetail.PrimaryEmail != null) {
                    helpers.KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tlDetail, null, ctx.getString(R.string.contact_primarymail), result.contactdetail.PrimaryEmail, R.drawable.contactinfo_black_email, Linkifiers.UrlType.EMAIL, false,false,false,true);
                }

                // role
                if (result.contactdetail.RoleName != null) {
                    helpers.KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tlDetail, null, ctx.getString(R.string.contact_role), result.contactdetail.RoleName, R.drawable.contactinfo_black_role, null, false,false,false,true);
                }

                // extension
                if (result.contactdetail.Extension != null) {
                    helpers.KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tlDetail, null, ctx.getString(R.string.contact_extension), result.contactdetail.Extension, R.drawable.contactinfo_black_phone, null, false,false,false,true);
                }

            }

            // phone (work, direct, mobile, whatsapp, home, other) but not fax (even if it's 'phone')
            if (result.contactdetail.Contactinfos != null) {
                // These locals live outside the loop, so a phone subtype not in the switch reuses
                // the previous row's label. Example: a list of Work then Pager gives the Pager row
                // the Work label, and a first unknown subtype gets "".
                String detailText = "";
                int icon = 0;
                helpers.Linkifiers.UrlType linkType = null;
                for (ModelContact.Contactinfos contactinfo : result.contactdetail.Contactinfos) {
                    // Because "HomeFax" contains "Fax", the first SubType test alone already keeps
                    // both fax kinds out of this loop.
                    if (contactinfo.ContactinfoType.Name.contains("Phone") && !contactinfo.ContactinfoType.SubType.contains("Fax") && !contactinfo.ContactinfoType.SubType.contains("HomeFax")) {
                        switch (contactinfo.ContactinfoType.SubType) {
                            case "Work":
                                detailText = ctx.getString(R.string.contacttype_phoneWork);
                                break;
                            case "Direct":
                                detailText = ctx.getString(R.string.contacttype_phoneWorkDirect);
                                break;
                            case "WhatsApp":
                                detailText = ctx.getString(R.string.contacttype_phoneWhatsApp);
                                break;
                            case "Mobile":
                                detailText = ctx.getString(R.string.contacttype_phoneMobile);
                                break;
                            case "Home":
                                detailText = ctx.getString(R.string.contacttype_phoneHome);
                                break;
                            case "Other":
                                detailText = ctx.getString(R.string.contacttype_phoneOther);
                                break;
                        }
                        // Mobile uses the mobile icon with a PHONE link, WhatsApp uses the mobile
                        // icon with a WHATSAPP link, and every other subtype uses the phone icon
                        // with a PHONE link.
                        if (contactinfo.ContactinfoType.SubType.equals("Mobile")) {
                            icon = R.drawable.contactinfo_black_mobile;
                            linkType = Linkifiers.UrlType.PHONE;
                        } else if (contactinfo.ContactinfoType.SubType.equals("WhatsApp")) {
                            icon = R.drawable.contactinfo_black_mobile;
                            linkType = Linkifiers.UrlType.WHATSAPP;
                        } else {
                            icon = R.drawable.contactinfo_black_phone;
                            linkType=Linkifiers.UrlType.PHONE;
                        }
                        helpers.KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tlDetail, null, detailText, contactinfo.Value, icon, linkType, false,false,false,true);
                    }
                }
            }

            // fax
            if (result.contactdetail.Contactinfos != null) {
                String detailText = "";
                for (ModelContact.Contactinfos contactinfo : result.contactdetail.Contactinfos) {
                    // Picks the entries the phone loop skipped: a Phone type whose SubType
                    // contains "Fax". Any other subtype containing "Fax" reuses the previous label
                    // or "".
                    if (contactinfo.ContactinfoType.Name.contains("Phone") && (contactinfo.ContactinfoType.SubType.contains("Fax") || contactinfo.ContactinfoType.SubType.contains("HomeFax"))) {
                        if (contactinfo.ContactinfoType.SubType.equals("Fax")) {
                            detailText = ctx.getString(R.string.contacttype_faxWork);
                        } else if (contactinfo.ContactinfoType.SubType.equals("HomeFax")) {
                            detailText = ctx.getString(R.string.contacttype_faxHome);
                        }
                        // Fax numbers are linked as PHONE with the fax icon.
                        helpers.KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tlDetail, null, detailText, contactinfo.Value, R.drawable.contactinfo_black_fax, Linkifiers.UrlType.PHONE, false,false,false,true);
                    }
                }
            }

            // email (business, personal, other)
            if (result.contactdetail.Contactinfos != null) {
                String detailText = "";
                for (ModelContact.Contactinfos contactinfo : result.contactdetail.Contactinfos) {
                    // Labels Business, Personal and Other, and any other subtype keeps the label
                    // from the previous email row.
                    if (contactinfo.ContactinfoType.Name.contains("Email")) {
                        switch (contactinfo.ContactinfoType.SubType) {
                            case "Business":
                                detailText = ctx.getString(R.string.contacttype_emailWork);
                                break;
                            case "Personal":
                                detailText = ctx.getString(R.string.contacttype_emailPersonal);
                                break;
                            case "Other":
                                detailText = ctx.getString(R.string.contacttype_emailOther);
                                break;
                        }
                        helpers.KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tlDetail, null, detailText, contactinfo.Value, R.drawable.contactinfo_black_email, Linkifiers.UrlType.EMAIL, false,false,false,true);
                    }
                }
            }

            // web
            if (result.contactdetail.Contactinfos != null) {
                String detailText = "";
                for (ModelContact.Contactinfos contactinfo : result.contactdetail.Contactinfos) {
                    // Only the Website subtype gets a label, so any other Web subtype shows "" or
                    // a previous label.
                    if (contactinfo.ContactinfoType.Name.contains("Web")) {
                        switch (contactinfo.ContactinfoType.SubType) {
                            case "Website":
                                detailText = ctx.getString(R.string.contacttype_webWebsite);
                                break;
                        }
                        helpers.KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tlDetail, null, detailText, contactinfo.Value, R.drawable.contactinfo_black_webaddress, Linkifiers.UrlType.WEB, false,false,false,true);
                    }
                }
            }

            // address
            if (result.contactdetail.Contactinfos != null) {
                String detailText = "";
                for (ModelContact.Contactinfos contactinfo : result.contactdetail.Contactinfos) {
                    if (contactinfo.ContactinfoType.Name.contains("Address")) {
                        switch (contactinfo.ContactinfoType.SubType) {
                            case "Business":
                                detailText = ctx.getString(R.string.contacttype_addressWork);
                                break;
                            case "Home":
                                detailText = ctx.getString(R.string.contacttype_addressHome);
                                break;
                            case "Other":
                                detailText = ctx.getString(R.string.contacttype_addressOther);
                                break;
                        }
                        // The address value goes through CommonFunctions.BrToNL before display and
                        // is linked as ADDRESS.
                        helpers.KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tlDetail, null, detailText, helpers.CommonFunctions.BrToNL(contactinfo.Value), R.drawable.contactinfo_black_address, Linkifiers.UrlType.ADDRESS, false,false,false,true);
                    }
                }
            }

            // special dates
            if (result.contactdetail.Contactinfos != null) {
                for (ModelContact.Contactinfos contactinfo : result.contactdetail.Contactinfos) {
                    // Unlike the other rows, the entry's Value is the row label and the formatted
                    // SpecialDate is the value. SubType must be exactly "Special".
                    if (contactinfo.ContactinfoType.Name.contains("Date") && contactinfo.ContactinfoType.SubType.equals("Special")) {
                        DateTime dt = new DateTime(contactinfo.SpecialDate);
                        String date = RelDate.DateViewer(ctx, dt,false,true,false,true);
                        KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tlDetail, null, contactinfo.Value, date, R.drawable.contactinfo_black_specialdate, null, false,false,false,true);
                    }
                }
            }

            // gender
            if (result.contactdetail.Gender != null) {
                String key, value;
                int icon;
                // "M" and "F" choose a label and icon. Any other non-null value still adds a row,
                // with an empty label and icon 0. The label goes in the value position, with "" in
                // the key position and the first flag set to true, unlike the other rows.
                if (result.contactdetail.Gender.equals("M")) {
                    key = ctx.getString(R.string.male);
                    icon = R.drawable.contactinfo_black_male;
                } else if (result.contactdetail.Gender.equals("F")) {
                    key = ctx.getString(R.string.female);
                    icon = R.drawable.contactinfo_black_female;
                } else {
                    icon = 0;
                    key = "";
                }
                value = "";
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tlDetail, null, value, key, icon, null, true,false,false,true);
            }

            // identity no
            if (result.contactdetail.IdentityNo != null && !result.contactdetail.IdentityNo.isEmpty()) {
                // Unlike the earlier rows, IdentityNo and Description are also skipped when empty.
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tlDetail, null, ctx.getString(R.string.contact_identity), result.contactdetail.IdentityNo, R.drawable.contactinfo_black_tax, null, false,false,false,true);
            }

            // description
            if (result.contactdetail.Description != null && !result.contactdetail.Description.isEmpty()) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tlDetail, null, ctx.getString(R.string.contact_description), result.contactdetail.Description, R.drawable.contactinfo_black_detail, null, false,false,false,true);
            }

            // region
            if (result.contactdetail.Regions != null) {
                // Only the first region is shown, even when the list holds more.
                if (result.contactdetail.Regions.size() > 0) {
                    KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tlDetail, null, ctx.getString(R.string.region), result.contactdetail.Regions.get(0).Name, R.drawable.contactinfo_black_region, null, false,false,false,true);
                }
            }

            // relationship type
            if (result.contactdetail.RelationshipTypes != null) {
                if (result.contactdetail.RelationshipTypes.size() > 0) {
                    // Only the first relationship type is shown.
                    KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tlDetail, null, ctx.getString(R.string.relationship_type), result.contactdetail.RelationshipTypes.get(0).Name, R.drawable.contactinfo_black_relationshiptype, null, false,false,false,true);
                }
            }

            // tags
            KeyValueDataDisplayHelper.showTags(act, tlDetail, result.contactdetail.Tags,false);

            // related leads
            List<ModelRelatedEntities> relatedentities = result.contactdetail.RelatedLeads;
            KeyValueDataDisplayHelper.showRelatedRecords(act, fragmentManager, tlDetail, relatedentities,false,false);

            // Custom field data
            List<ModelCustomFieldDatas> customfielddata = result.contactdetail.CustomFieldDatas;
            CustomFieldDataDisplayHelper.showCustomFieldDataRows(act, fragmentManager, tlDetail, customfielddata, false);

            // show entity metadata
            if (!bIsOwn) {
                // The metadata for contacts that are not the user's own goes into the separate
                // tl_metadata table, with the expandable header layout and icon passed so the
                // helper can drive them.
                RelativeLayout headerLayout = view.findViewById(R.id.expandable_view_clickable_content);
                ImageView headerImage = view.findViewById(R.id.expandable_view_right_icon);
                TableLayout tlDetail2 = view.findViewById(R.id.tl_metadata);
                KeyValueDataDisplayHelper.showEntityMetadata(act, fragmentManager, tlDetail2, result.contactdetail.EnteredDate, result.contactdetail.EnteredBy, result.contactdetail.ModifiedDate, result.contactdetail.ModifiedBy, result.contactdetail.LastActivityDate, result.contactdetail.Owner, result.contactdetail.WritersIdToString, result.contactdetail.ReadersIdToString,false, headerLayout, headerImage);
            }

            // Success is reported last, after every view is filled, with the contact whose Id was
            // overwritten above.
            if (listener != null) listener.onComplete(true, result.contactdetail);

        }
    }
}
