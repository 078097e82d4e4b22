/*
 * Fetches a company's detail record in the background and builds its read-only detail screen on
 * the UI thread. doInBackground calls cCompany.Get. onPostExecute logs the load time to analytics,
 * hides the progress bar and branches on the HTTP code. On the success path it sets up the company
 * tabs, then appends rows to the contact-info table in a fixed order: due days, phones, faxes,
 * emails, web, addresses, geolocation, tax data, description, region, relationship type, tags and
 * custom fields. After that it fills the metadata table and finally passes the model to the
 * listener.
 */
package asynctasks;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import controllers.cCompany;

import fragments.fMapDialog;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.CustomFieldDataCreateHelper;
import helpers.CustomFieldDataDisplayHelper;
import helpers.KeyValueDataDisplayHelper;
import helpers.Linkifiers;
import helpers.RelDate;
import helpers.TabHelpers;

import java.util.List;

import models.ModelCompany;
import models.ModelCustomFieldDatas;
import models.ModelResult;

import org.joda.time.DateTime;

/**
 * Takes no input and publishes no progress; the ModelResult from the controller drives all view
 * building.
 */
public class TaskCompanyGet extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Passed to the permission request helper when the map row is tapped, so the permission result
     * can be delivered to that fragment.
     */
    private Fragment fragment;
    public AsyncListenerCompanyGet listener;
    private Context ctx;
    private int id;
    private View view;
    private long startTime;
    /**
     * Used for the tabs, the custom-field rows, the metadata rows and for showing the map dialog.
     */
    private FragmentManager fragmentManager;
    /**
     * Built once in the constructor from the default shared preferences and handed to the tab
     * setup.
     */
    private Config config;

    public interface AsyncListenerCompanyGet {
        void onComplete(Boolean success, ModelCompany company);
    }

    /**
     * ctx must be an Activity, because onPostExecute casts it, and view must hold the progress bar
     * and both tables that onPostExecute looks up.
     */
    public TaskCompanyGet(FragmentManager fragmentManager, AsyncListenerCompanyGet listener, Context ctx, int id, View view, Fragment fragment) {
        this.ctx = ctx;
        this.id = id;
        this.view = view;
        setListener(listener);

        this.fragmentManager = fragmentManager;

        this.fragment = fragment;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        this.config = new Config(prefs);
    }

    public void setListener(AsyncListenerCompanyGet listener) {
        Log.d("TEAMGRAM", "TaskCompanyGet - setListener fired");

        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        Log.d("TEAMGRAM", "TaskCompanyGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {

        Log.d("TEAMGRAM", "TaskCompanyGet - doInBackground - calling controllers.Company.Get");
        // Stamped on the worker thread and read in onPostExecute to compute the load time sent to
        // analytics.
        startTime = System.currentTimeMillis();

        return cCompany.Get(ctx, id);
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        final long loadTime = (System.currentTimeMillis() - startTime);
        HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder()
                .setCategory("Company")
                .setValue(loadTime)
                .setVariable("CompanyGet")
                .setLabel(null);
        MyApplication.getGaTracker().send(builder.build());

        Log.d("TEAMGRAM", "TaskCompanyGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // Get reference to Activity in order to access the resources:
        final Activity ctx = ((Activity) this.ctx);

        // Unlike the edit task, the progress bar is not null-checked, so the layout must contain
        // R.id.progressbar_page.
        ProgressBar pb = this.view.findViewById(R.id.progressbar_page);
        pb.setVisibility(View.GONE);

        // 401 - Unauthorized
        if (result.httpCode == 401) {
            // Redirect to LoginActivity:
            Intent intent = new Intent (ctx, LoginActivity.class);
            // Locked-out and ordinary 401 responses get different extras for LoginActivity; the
            // listener is not called on this path.
            if (result.isLockedout)
                intent.putExtra("error401locked", true);
            else
                intent.putExtra("error401", true);
            ctx.startActivity(intent);
        }
        // 0 - No response at all:
        else if (result.httpCode == 0) {
            Snackbar.make(ctx.findViewById(android.R.id.content), ctx.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            if (this.listener != null) this.listener.onComplete(false, null);
        }
        // 500 - Server error:
        else if (result.httpCode == 500) {
            // A 500 shows the same noresponse message as code 0.
            Snackbar.make(ctx.findViewById(android.R.id.content), ctx.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            if (this.listener != null) this.listener.onComplete(false, null);
        }
        // 404 - Object not found:
        else if (result.httpCode == 404) {
            // Not found is reported only to the listener, with no snackbar.
            if (this.listener != null) this.listener.onComplete(false, null);
        }
        // 200 and other:
        else {
            // Any code other than 0, 401, 404 and 500 reaches this branch, which reads
            // companydetail directly and stamps it with the id this task was started with.
            result.companydetail.Id = this.id;

            // normalize profile picture url of entity:
            String tmpProfilePicUrl = CommonFunctions.normalizePictureUrl(result.companydetail.ProfilePictureFileKey, "company");

            // The date format set here only affects dates Gson serializes; below it turns the
            // reader and writer id fields into JSON strings for the tab setup.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();

            TabHelpers.setupTabsForCompany(
                    ctx,
                    this.view,
                    this.fragmentManager,
                    this.config,
                    tmpProfilePicUrl,
                    result.companydetail.Id,
                    result.companydetail.Name,
                    result.companydetail.TradingName,
                    result.companydetail.NotAvailable,
                    result.companydetail.IsFavorite,
                    gson.toJson(result.companydetail.ReadersIdToString),
                    gson.toJson(result.companydetail.WritersIdToString),
                    "info");

            // contactinfo - start

            TableLayout tl_contactinfos = view.findViewById(R.id.tl_contactinfos);

            // company default due days:
            if (null != result.companydetail.DefaultDueDays) {
                // DefaultDueDays is checked against null, so a company without a value gets no row
                // at all.
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tl_contactinfos, null, ctx.getString(R.string.company_defaultduedays), String.valueOf(result.companydetail.DefaultDueDays), R.drawable.contactinfo_black_spacer, null, false, false, false, true);
            }

            // Phone - Start

            String hhContactLabel = "";
            // Each contact category walks the whole Contactinfos list again, so rows come out
            // grouped by category in this order whatever the list order is. Example: a list of
            // [Email, Phone Work] yields the phone row first and then the email row.
            if (result.companydetail.Contactinfos != null) {
                for (ModelCompany.Contactinfos oneContactInfo : result.companydetail.Contactinfos) {
                    // Any subtype containing Fax is left out here, and the fax section below picks
                    // those entries up.
                    if (oneContactInfo.ContactinfoType.Name.contains("Phone")
                            && !oneContactInfo.ContactinfoType.SubType.contains("Fax")
                            && !oneContactInfo.ContactinfoType.SubType.contains("HomeFax")) {
                        // hhContactLabel is reset only before each category loop, not for each
                        // entry, so a subtype matching no case reuses the label of the previous
                        // phone row, or an empty label for the first one.
                        switch (oneContactInfo.ContactinfoType.SubType) {
                            case "Work":
                                hhContactLabel = ctx.getString(R.string.contacttype_phoneWork);
                                break;
                            case "Mobile":
                                hhContactLabel = ctx.getString(R.string.contacttype_phoneMobile);
                                break;
                            case "WhatsApp":
                                hhContactLabel = ctx.getString(R.string.contacttype_phoneWhatsApp);
                                break;
                            case "Other":
                                hhContactLabel = ctx.getString(R.string.contacttype_phoneOther);
                                break;
                        }
                        // Only the Mobile subtype gets the mobile icon; Work, WhatsApp, Other and
                        // unknown subtypes use the plain phone icon.
                        int iconId = R.drawable.contactinfo_black_phone;
                        if (oneContactInfo.ContactinfoType.SubType.equals("Mobile")) {
                            iconId = R.drawable.contactinfo_black_mobile;
                        }
                        // The PHONE url type is passed so the helper can make the number linkable.
                        KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tl_contactinfos, null, hhContactLabel, oneContactInfo.Value, iconId, Linkifiers.UrlType.PHONE, false, false, false, true);
                    }
                }
            }

            // Phone - End

            // Fax - Start

            hhContactLabel = "";
            if (result.companydetail.Contactinfos != null) {
                for (ModelCompany.Contactinfos oneContactInfo : result.companydetail.Contactinfos) {
                    if (oneContactInfo.ContactinfoType.Name.contains("Phone")
                            && oneContactInfo.ContactinfoType.SubType.contains("Fax")) {
                        // Only the exact Fax subtype sets a label; other fax subtypes such as
                        // HomeFax keep whatever label came before in this loop.
                        if (oneContactInfo.ContactinfoType.SubType.equals("Fax")) {
                            hhContactLabel = ctx.getString(R.string.contacttype_faxWork);
                        }
                        KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tl_contactinfos, null, hhContactLabel, oneContactInfo.Value, R.drawable.contactinfo_black_fax, Linkifiers.UrlType.PHONE, false, false, false, true);
                    }
                }
            }

            // Fax - End

            // Email - Start

            hhContactLabel = "";
            if (result.companydetail.Contactinfos != null) {
                for (ModelCompany.Contactinfos oneContactInfo : result.companydetail.Contactinfos) {
                    if (oneContactInfo.ContactinfoType.Name.contains("Email")) {
                        // Only Business sets the email label; other email subtypes reuse the
                        // previous label or stay empty.
                        if (oneContactInfo.ContactinfoType.SubType.equals("Business")) {
                            hhContactLabel = ctx.getString(R.string.contacttype_emailWork);
                        }
                        KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tl_contactinfos, null, hhContactLabel, oneContactInfo.Value, R.drawable.contactinfo_black_email, Linkifiers.UrlType.EMAIL, false, false, false, true);
                    }
                }
            }

            // Email - End

            // Web - Start

            hhContactLabel = "";
            if (result.companydetail.Contactinfos != null) {
                for (ModelCompany.Contactinfos oneContactInfo : result.companydetail.Contactinfos) {
                    if (oneContactInfo.ContactinfoType.Name.contains("Web")) {
                        // Only Website sets a label for web entries.
                        if (oneContactInfo.ContactinfoType.SubType.equals("Website")) {
                            hhContactLabel = ctx.getString(R.string.contacttype_webWebsite);
                        }
                        KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tl_contactinfos, null, hhContactLabel, oneContactInfo.Value, R.drawable.contactinfo_black_webaddress, Linkifiers.UrlType.WEB, false, false, false, true);
                    }
                }
            }

            // Web - End

            // Address - Start

            hhContactLabel = "";
            if (result.companydetail.Contactinfos != null) {
                for (ModelCompany.Contactinfos oneContactInfo : result.companydetail.Contactinfos) {
                    // Business and Delivery addresses get their own labels; any other address
                    // subtype reuses the label of the previous address row.
                    if (oneContactInfo.ContactinfoType.Name.contains("Address")) {
                        if (oneContactInfo.ContactinfoType.SubType.equals("Business")) {
                            hhContactLabel = ctx.getString(R.string.contacttype_addressWork);
                        }
                        else if (oneContactInfo.ContactinfoType.SubType.equals("Delivery")) {
                            hhContactLabel = ctx.getString(R.string.contacttype_addressDelivery);
                        }

                        // The address value is parsed as HTML into a spannable; a null value still
                        // produces a row, with empty text.
                        SpannableStringBuilder addressRowText = new SpannableStringBuilder();
                        if (oneContactInfo.Value != null) {
                            addressRowText.append(Html.fromHtml(oneContactInfo.Value));
                        }
                        KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tl_contactinfos, null, hhContactLabel, addressRowText, R.drawable.contactinfo_black_address, Linkifiers.UrlType.ADDRESS, false, false, false, true);
                    }
                }
            }

            // Address - End

            // Geolocation:
            if (result.companydetail.GeoLocationInfos != null && result.companydetail.GeoLocationInfos.size() > 0) {
                // Only the first geolocation entry is shown; any further ones are ignored.
                final ModelCompany.GeoLocationInfo geoloc = result.companydetail.GeoLocationInfos.get(0);
                String hhGeolocationContactLabel = ctx.getString(R.string.geolocation);
                // Time info:
                String tmpLastLocationTime = "";
                try {
                    // If the date cannot be parsed or formatted, the exception is printed and
                    // tmpLastLocationTime stays empty, so the label gets no time suffix.
                    tmpLastLocationTime = RelDate.DateViewer(ctx, new DateTime(geoloc.InDate), true, false, true, false);
                }
                catch(Exception exc) {
                    try {
                        exc.printStackTrace();
                    }
                    catch(Exception innerexc) { }
                }
                // Example: with a relative time of 5 minutes ago, the label becomes the
                // geolocation string followed by that text in parentheses.
                if (!tmpLastLocationTime.isEmpty()) {
                    hhGeolocationContactLabel += " (" + tmpLastLocationTime + ")";
                }

                // The label text is passed as both key and value, so the clickable value cell
                // shows the same text as its key.
                TableRow currentTableRow = KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tl_contactinfos, null, hhGeolocationContactLabel, hhGeolocationContactLabel, R.drawable.contactinfo_black_address, null, true, false, false, true);
                final TextView currentTextViewValue = currentTableRow.findViewById(R.id.keyValueDataDisplayTextViewValue);
                // The link colour marks the value as tappable; the click handler is attached to
                // the value TextView rather than to the whole row.
                currentTextViewValue.setTextColor(Color.parseColor("#0b7bc0"));
                currentTextViewValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Check for ACCESS_FINE_LOCATION:
                        if (ContextCompat.checkSelfPermission(MyApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {// Permission is not granted
                            // Without fine-location permission the tap only requests it and does
                            // not open the map, so the user has to tap again after granting it.
                            CustomFieldDataCreateHelper.requestPermission_ACCESS_FINE_LOCATION(ctx, fragment);

                        }
                        else {
                            // Passes the stored coordinates and zoom to the map dialog; geoloc is
                            // final so that this anonymous listener can capture it.
                            Bundle args = new Bundle();
                            // geolocation fields:
                            args.putDouble("Latitude", geoloc.Latitude);
                            args.putDouble("Longitude", geoloc.Longitude);
                            args.putFloat("ZoomLevel", geoloc.Zoom);
                            args.putBoolean("HasCircle", false);

                            fMapDialog frag = new fMapDialog();
                            // The full-screen platform theme makes the map dialog cover the whole
                            // window.
                            frag.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme);
                            frag.setArguments(args);
                            frag.show(fragmentManager, "fMapDialog");
                        }
                    }
                });
            }

            // contactinfo - end

            // Tax Registration No:
            if (result.companydetail.TaxNo != null && !result.companydetail.TaxNo.isEmpty()) {
                // Tax number and tax office rows are added only when their strings are non-null
                // and non-empty.
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tl_contactinfos, null, ctx.getString(R.string.contacttype_taxno), String.valueOf(result.companydetail.TaxNo), R.drawable.contactinfo_black_tax, null, false, false, false, true);
            }

            // TaxOffice:
            if (result.companydetail.TaxOffice != null && !result.companydetail.TaxOffice.isEmpty()) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tl_contactinfos, null, ctx.getString(R.string.contacttype_taxoffice), String.valueOf(result.companydetail.TaxOffice), R.drawable.contactinfo_black_tax, null, false, false, false, true);
            }

            // Description:
            if (result.companydetail.Description != null && !result.companydetail.Description.isEmpty()) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tl_contactinfos, null, ctx.getString(R.string.company_description), result.companydetail.Description, R.drawable.contactinfo_black_detail, null, false, false, false, true);
            }

            // Region:
            if (result.companydetail.Regions != null && result.companydetail.Regions.size() > 0) {
                // Only the first region is shown, and likewise only the first relationship type
                // below.
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tl_contactinfos, null, ctx.getString(R.string.region), result.companydetail.Regions.get(0).Name, R.drawable.contactinfo_black_region, null, false, false, false, true);
            }

            // relationship type:
            if (result.companydetail.RelationshipTypes != null && result.companydetail.RelationshipTypes.size() > 0) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tl_contactinfos, null, ctx.getString(R.string.relationship_type), result.companydetail.RelationshipTypes.get(0).Name, R.drawable.contactinfo_black_relationshiptype, null, false, false, false, true);
            }

            // tags:
            KeyValueDataDisplayHelper.showTags(ctx, tl_contactinfos, result.companydetail.Tags, false);

            // custom fields:
            List<ModelCustomFieldDatas> tmpCustomFieldDatas = result.companydetail.CustomFieldDatas;
            // Custom-field rows are appended to the same table after the tags, so they appear last
            // in the contact-info section.
            CustomFieldDataDisplayHelper.showCustomFieldDataRows(ctx, this.fragmentManager, tl_contactinfos, tmpCustomFieldDatas, false);

            // additional security metadata like entered by, etc.:
            RelativeLayout rl_expandable_content = view.findViewById(R.id.expandable_view_clickable_content);
            ImageView iv_expandablearrow = view.findViewById(R.id.expandable_view_right_icon);
            TableLayout tl_metadata = view.findViewById(R.id.tl_metadata);
            // Audit data goes into a separate metadata table; the expandable header layout and
            // arrow are passed along so the helper can wire up the collapsing section.
            KeyValueDataDisplayHelper.showEntityMetadata(ctx, this.fragmentManager, tl_metadata, result.companydetail.EnteredDate, result.companydetail.EnteredBy, result.companydetail.ModifiedDate, result.companydetail.ModifiedBy, result.companydetail.LastActivityDate, result.companydetail.Owner, result.companydetail.WritersIdToString, result.companydetail.ReadersIdToString, false, rl_expandable_content, iv_expandablearrow);

            // The listener runs only after every view has been filled, so the receiver sees a
            // fully built screen together with the model.
            if (this.listener != null) this.listener.onComplete(true, result.companydetail);
        }

    }

}
