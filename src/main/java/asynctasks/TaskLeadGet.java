/*
 * Loads one lead by id on a background thread, then fills the lead detail screen with it on the UI
 * thread. doInBackground times and runs cLeads.Get. onPostExecute reports the load time to Google
 * Analytics, hides the page progress bar and branches on the HTTP code of the returned
 * ModelResult. A 401 sends the user to LoginActivity, and 0, 500 and 404 report failure to the
 * listener. Any other code renders rows into the contact-info table and metadata into a second
 * table, then hands a ModelSetupTabsForLead bundle to TabHelpers before reporting success. The
 * context, view and fragment manager given to the constructor are shared by all of these steps.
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
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import controllers.cLeads;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.CustomFieldDataDisplayHelper;
import helpers.KeyValueDataDisplayHelper;
import helpers.Linkifiers;
import helpers.RelDate;
import helpers.TabHelpers;

import java.util.List;

import models.ModelContactInfos;
import models.ModelCustomFieldDatas;
import models.ModelLead;
import models.ModelRelatedEntities;
import models.ModelResult;
import models.ModelSetupTabsForLead;

import org.joda.time.DateTime;

/**
 * AsyncTask with no input or progress type; the ModelResult from the background call is the only
 * thing passed to the UI-thread step.
 */
public class TaskLeadGet extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Used both as a plain Context and, in onPostExecute, cast to Activity, so it must be an
     * Activity or that cast throws ClassCastException.
     */
    private Context ctx;
    /**
     * Root view searched for the progress bar, the contact-info and metadata tables and the
     * expandable header; it is also handed on to the tab setup.
     */
    private View view;
    /**
     * Lead id passed unchanged to cLeads.Get.
     */
    private int id;
    private FragmentManager fragmentManager;
    /**
     * Public and also settable through setListener. It is read only when onPostExecute runs, so
     * whichever listener is set at that moment is notified, and a null listener just skips the
     * callbacks.
     */
    public AsyncListenerLeadGet listener;
    /**
     * Written on the background thread in doInBackground and read on the UI thread in
     * onPostExecute; the AsyncTask framework orders these two calls.
     */
    private long startTime;
    /**
     * Built from the default shared preferences in the constructor and used here only as a field
     * of the tab setup bundle.
     */
    private Config config;

    /**
     * Stores its arguments and reads shared preferences at once; nothing is fetched until the task
     * is executed.
     */
    public TaskLeadGet(FragmentManager fragmentManager, AsyncListenerLeadGet listener, Context context, int leadid, View view) {
        this.ctx = context;
        this.id = leadid;
        this.view = view;
        setListener(listener);
        this.fragmentManager = fragmentManager;

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        config = new Config(sharedPrefs);
    }

    /**
     * Replaces the callback target; calling it after the task has started still takes effect,
     * since onPostExecute reads the field at the end.
     */
    public void setListener(AsyncListenerLeadGet listener) {
        Log.d("TEAMGRAM", "TaskLeadGet - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskLeadGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskLeadGet - doInBackground - calling controllers.cLeads.Get");
        // The timer starts here rather than in onPreExecute, so the measured time covers the
        // background call and the hand-off to the UI thread but not any wait in the executor
        // queue.
        startTime = System.currentTimeMillis();
        // Whatever ModelResult cLeads.Get returns is handed to onPostExecute as is.
        return cLeads.Get(ctx, id);
    }

    /**
     * Runs on the UI thread with the background result; result must be non-null, because its
     * httpCode is read before any check.
     */
    @Override
    protected void onPostExecute(ModelResult result) {
        // Elapsed milliseconds since doInBackground began; e.g. startTime 1000 and a current time
        // of 1350 give a loadTime of 350, sent as a timing hit with category Lead and variable
        // LeadGet.
        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Lead")
                .setValue(loadTime)
                .setVariable("LeadGet")
                .setLabel(null).build());

        Log.d("TEAMGRAM", "TaskLeadGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // Cast once here; every branch below uses this Activity for strings, intents and new
        // views.
        final Activity activity = (Activity) ctx;

        // Hidden before branching, so the spinner disappears on every outcome, including the 401
        // redirect.
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar_page);
        progressBar.setVisibility(View.GONE);

        // On 401 the listener is never called; the method returns right after starting
        // LoginActivity.
        if (result.httpCode == 401) {
            final Intent intent = new Intent(activity, LoginActivity.class);
            // isLockedout selects which extra key, error401locked or error401, is set to true;
            // only one of them is ever put on the intent.
            if (result.isLockedout) {
                intent.putExtra("error401locked", true);
            } else {
                intent.putExtra("error401", true);
            }
            activity.startActivity(intent);
            return;
        } else if (result.httpCode == 0) {
            // A code of 0 is shown as no response; the snackbar is attached to the activity's
            // content root, and the listener gets false with no lead.
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            if (listener != null) {
                listener.onComplete(false, null);
            }
        } else if (result.httpCode == 500) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            if (listener != null) {
                listener.onComplete(false, null);
            }
        } else if (result.httpCode == 404) {
            // 404 reports failure to the listener without any snackbar.
            if (listener != null) {
                listener.onComplete(false, null);
            }
        } else {
            // Every code not matched above reaches this branch, which reads result.leaddetail
            // throughout. This Gson is used only near the end, to turn the reader and writer id
            // lists into JSON strings; any Date values in them would be written in this pattern,
            // with no zone.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // All rows below, from source through custom fields, are appended to this one table in
            // code order, so the display order is fixed by these blocks and not by the order of
            // Contactinfos.
            TableLayout tl_contactinfos = (TableLayout) view.findViewById(R.id.tl_contactinfos);
            TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 0);
            TableRow newTableRow = new TableRow(activity);
            newTableRow.setPadding(20, 0, 20, 0);

            newTableRow.setLayoutParams(lp);

            boolean showSpacer = true;
            // A custom source takes precedence and its Source text is shown as is. Otherwise a
            // nonzero SourceId is turned into text by CommonFunctions.getLeadSourceText. With both
            // at 0, no source row appears.
            if (result.leaddetail.CustomSourceId != 0) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_contactinfos, null, ctx.getString(R.string.lead_newlead_source), result.leaddetail.Source, R.drawable.contactinfo_black_spacer, null, false, false, false, showSpacer);
            } else if (result.leaddetail.SourceId != 0) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_contactinfos, null, ctx.getString(R.string.lead_newlead_source), CommonFunctions.getLeadSourceText(activity, result.leaddetail.SourceId), R.drawable.contactinfo_black_spacer, null, false, false, false, showSpacer);
            }

            // showSpacer is reset to true before each zone, and no shown code sets it false, so
            // every row in this method passes true.
            showSpacer = true;    //phone zone
            // phoneOrder and phoneLabel live outside the loop. An entry whose subtype matches no
            // case gets order -1 and no new label, so it reuses the label of the previous phone
            // entry, or the empty string if it is the first.
            int phoneOrder = -1;
            String phoneLabel = "";
            if (result.leaddetail.Contactinfos != null) {
                for (ModelContactInfos contactinfos : result.leaddetail.Contactinfos) {
                    if (contactinfos.ContactinfoTypeName.contains("Phone")) {
                        // Fax entries are skipped in this pass and shown by the next loop; since
                        // HomeFax contains Fax, the first test alone already covers both.
                        if ((!contactinfos.ContactinfoTypeSubType.contains("Fax")) && (!contactinfos.ContactinfoTypeSubType.contains("HomeFax"))) {
                            // Two steps: subtype to a fixed order index, then index to a localized
                            // label; e.g. Direct gives 1, then the contacttype_phoneWorkDirect
                            // string.
                            switch (contactinfos.ContactinfoTypeSubType) {
                                case "Work":
                                    phoneOrder = 0;
                                    break;
                                case "Direct":
                                    phoneOrder = 1;
                                    break;
                                case "Mobile":
                                    phoneOrder = 2;
                                    break;
                                case "Home":
                                    phoneOrder = 3;
                                    break;
                                case "Other":
                                    phoneOrder = 4;
                                    break;
                                case "WhatsApp":
                                    phoneOrder = 5;
                                    break;
                                default:
                                    phoneOrder = -1;
                                    break;
                            }
                            switch (phoneOrder) {
                                case 0:
                                    phoneLabel = ctx.getString(R.string.contacttype_phoneWork);
                                    break;
                                case 1:
                                    phoneLabel = ctx.getString(R.string.contacttype_phoneWorkDirect);
                                    break;
                                case 2:
                                    phoneLabel = ctx.getString(R.string.contacttype_phoneMobile);
                                    break;
                                case 3:
                                    phoneLabel = ctx.getString(R.string.contacttype_phoneHome);
                                    break;
                                case 4:
                                    phoneLabel = ctx.getString(R.string.contacttype_phoneOther);
                                    break;
                                case 5:
                                    phoneLabel = ctx.getString(R.string.contacttype_phoneWhatsApp);
                                    break;
                            }

                            int imageindex = R.drawable.contactinfo_black_phone;
                            Linkifiers.UrlType urlType = Linkifiers.UrlType.PHONE;

                            // The phone icon and PHONE link type are the default; Mobile changes
                            // only the icon, while WhatsApp changes the icon and makes the value a
                            // WHATSAPP link.
                            if (contactinfos.ContactinfoTypeSubType.equals("Mobile")) {
                                imageindex = R.drawable.contactinfo_black_mobile;
                                urlType = Linkifiers.UrlType.PHONE;
                            } else if (contactinfos.ContactinfoTypeSubType.equals("WhatsApp")) {
                                imageindex = R.drawable.contactinfo_black_mobile;
                                urlType = Linkifiers.UrlType.WHATSAPP;
                            }

                            KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_contactinfos, null, phoneLabel, contactinfos.Value, imageindex, urlType, false, false, false, showSpacer);
                        }
                    }
                }
            }
            // Second pass over the same list for fax numbers, so all faxes follow all phones
            // whatever their position in Contactinfos. Fax maps to the work fax label and HomeFax
            // to the home fax label; any other subtype containing Fax keeps the previous label.
            showSpacer = true;
            phoneLabel = "";
            if (result.leaddetail.Contactinfos != null) {
                for (ModelContactInfos contactinfos : result.leaddetail.Contactinfos) {
                    if (contactinfos.ContactinfoTypeName.contains("Phone")) {
                        if ((contactinfos.ContactinfoTypeSubType.contains("Fax")) || (contactinfos.ContactinfoTypeSubType.contains("HomeFax"))) {
                            if (contactinfos.ContactinfoTypeSubType.equals("Fax")) {
                                phoneLabel = ctx.getString(R.string.contacttype_faxWork);
                            } else if (contactinfos.ContactinfoTypeSubType.equals("HomeFax")) {
                                phoneLabel = ctx.getString(R.string.contacttype_faxHome);
                            }
                            KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_contactinfos, null, phoneLabel, contactinfos.Value, R.drawable.contactinfo_black_fax, Linkifiers.UrlType.PHONE, false, false, false, showSpacer);
                        }
                    }
                }
            }

            showSpacer = true;    //email zone
            String emailLabel = "";
            if (result.leaddetail.Contactinfos != null) {
                for (ModelContactInfos contactinfos : result.leaddetail.Contactinfos) {
                    if (contactinfos.ContactinfoTypeName.contains("Email")) {
                        // Business, Personal and Other set the label; an unmatched subtype keeps
                        // the label from the previous email entry. Every email row is linked as
                        // EMAIL.
                        switch (contactinfos.ContactinfoTypeSubType) {
                            case "Business":
                                emailLabel = ctx.getString(R.string.contacttype_emailWork);
                                break;
                            case "Personal":
                                emailLabel = ctx.getString(R.string.contacttype_emailPersonal);
                                break;
                            case "Other":
                                emailLabel = ctx.getString(R.string.contacttype_emailOther);
                                break;
                        }
                        KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_contactinfos, null, emailLabel, contactinfos.Value, R.drawable.contactinfo_black_email, Linkifiers.UrlType.EMAIL, false, false, false, showSpacer);
                    }
                }

            }

            showSpacer = true;    //web zone
            String webLabel = "";
            if (result.leaddetail.Contactinfos != null) {
                for (ModelContactInfos contactinfos : result.leaddetail.Contactinfos) {
                    if (contactinfos.ContactinfoTypeName.contains("Web")) {
                        // Only the Website subtype sets a label; other Web entries are still
                        // shown, with the last label set or an empty one.
                        if (contactinfos.ContactinfoTypeSubType.equals("Website")) {
                            webLabel = ctx.getString(R.string.contacttype_webWebsite);
                        }
                        KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_contactinfos, null, webLabel, contactinfos.Value, R.drawable.contactinfo_black_webaddress, Linkifiers.UrlType.WEB, false, false, false, showSpacer);
                    }
                }
            }

            showSpacer = true;    //address zone
            String addressLabel = "";
            if (result.leaddetail.Contactinfos != null) {
                for (ModelContactInfos contactinfos : result.leaddetail.Contactinfos) {
                    if (contactinfos.ContactinfoTypeName.contains("Address")) {
                        switch (contactinfos.ContactinfoTypeSubType) {
                            case "Business":
                                addressLabel = ctx.getString(R.string.contacttype_addressWork);
                                break;
                            case "Other":
                                addressLabel = ctx.getString(R.string.contacttype_addressOther);
                                break;
                            case "Home":
                                addressLabel = ctx.getString(R.string.contacttype_addressHome);
                                break;
                        }
                        // The stored value goes through CommonFunctions.BrToNL before display and
                        // is linked as ADDRESS; labels follow the same carry-over rule as in the
                        // other zones.
                        String value = contactinfos.Value;
                        value = CommonFunctions.BrToNL(value);
                        KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_contactinfos, null, addressLabel, value, R.drawable.contactinfo_black_address, Linkifiers.UrlType.ADDRESS, false, false, false, showSpacer);
                    }
                }
            }

            showSpacer = true;    //special date zone
            if (result.leaddetail.Contactinfos != null) {
                for (ModelContactInfos contactinfos : result.leaddetail.Contactinfos) {
                    // For special dates the roles swap: the entry's Value becomes the row label,
                    // and SpecialDate, wrapped in a Joda DateTime and formatted by
                    // RelDate.DateViewer, becomes the row value.
                    if (contactinfos.ContactinfoTypeName.contains("Date") && (contactinfos.ContactinfoTypeSubType.equals("Special"))) {
                        KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_contactinfos, null, contactinfos.Value, RelDate.DateViewer(activity, new DateTime(contactinfos.SpecialDate), false, true, false, true), R.drawable.contactinfo_black_specialdate, null, false, false, false, showSpacer);
                    }
                }
            }

            // Tax number, tax office, reason and description each appear only when non-null and
            // non-empty.
            if (result.leaddetail.TaxNo != null && !result.leaddetail.TaxNo.isEmpty()) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_contactinfos, null, ctx.getString(R.string.contacttype_taxno), String.valueOf(result.leaddetail.TaxNo), R.drawable.contactinfo_black_tax, null, false, false, false, showSpacer);
            }
            if (result.leaddetail.TaxOffice != null && !result.leaddetail.TaxOffice.isEmpty()) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_contactinfos, null, ctx.getString(R.string.contacttype_taxoffice), String.valueOf(result.leaddetail.TaxOffice), R.drawable.contactinfo_black_tax, null, false, false, false, showSpacer);
            }
            // Keeps the value TextView of the reason row so the tab setup bundle can carry it; it
            // stays null when there is no reason, and the bundle then gets null too.
            TextView tv_leadStatusDescription = null;
            if (result.leaddetail.Reason != null && !result.leaddetail.Reason.isEmpty()) {
                tv_leadStatusDescription = (TextView) KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_contactinfos, null, ctx.getString(R.string.lead_reason), result.leaddetail.Reason, R.drawable.contactinfo_black_detail, null, false, false, false, showSpacer).findViewById(R.id.keyValueDataDisplayTextViewValue);
            }
            if (result.leaddetail.Description != null && !result.leaddetail.Description.isEmpty()) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_contactinfos, null, ctx.getString(R.string.contact_description), result.leaddetail.Description, R.drawable.contactinfo_black_detail, null, false, false, false, showSpacer);
            }
            // Only the first region and the first relationship type are displayed, and only when
            // the list is non-null and non-empty.
            if (result.leaddetail.Regions != null && result.leaddetail.Regions.size() > 0) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_contactinfos, null, ctx.getString(R.string.region), result.leaddetail.Regions.get(0).Name, R.drawable.contactinfo_black_region, null, false, false, false, showSpacer);
            }
            if (result.leaddetail.RelationshipTypes != null && result.leaddetail.RelationshipTypes.size() > 0) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_contactinfos, null, ctx.getString(R.string.relationship_type), result.leaddetail.RelationshipTypes.get(0).Name, R.drawable.contactinfo_black_relationshiptype, null, false, false, false, showSpacer);
            }

            // Tags, related records and custom fields are appended after the fixed rows, in this
            // order.
            KeyValueDataDisplayHelper.showTags(activity, tl_contactinfos, result.leaddetail.Tags, false);

            // Companies, contacts and opportunities go through the same helper with the same
            // flags, and each is skipped when its list is null.
            List<ModelRelatedEntities> companies = result.leaddetail.RelatedCompanies;
            if (companies != null) {
                KeyValueDataDisplayHelper.showRelatedRecords(activity, fragmentManager, tl_contactinfos, companies, false, false);
            }

            List<ModelRelatedEntities> contacts = result.leaddetail.RelatedContacts;
            if (contacts != null) {
                KeyValueDataDisplayHelper.showRelatedRecords(activity, fragmentManager, tl_contactinfos, contacts, false, false);
            }

            List<ModelRelatedEntities> opportunities = result.leaddetail.RelatedOpportunities;
            if (opportunities != null) {
                KeyValueDataDisplayHelper.showRelatedRecords(activity, fragmentManager, tl_contactinfos, opportunities, false, false);
            }

            // Custom field data is handed over as is, with no null test here.
            List<ModelCustomFieldDatas> customfieldsdatas = result.leaddetail.CustomFieldDatas;
            CustomFieldDataDisplayHelper.showCustomFieldDataRows(activity, fragmentManager, tl_contactinfos, customfieldsdatas, false);


            // Metadata goes into a separate table. The clickable header and arrow icon are passed
            // along with the entered, modified, last activity, owner, reader and writer data.
            RelativeLayout clickableView = (RelativeLayout) view.findViewById(R.id.expandable_view_clickable_content);
            ImageView arrowIcon = (ImageView) view.findViewById(R.id.expandable_view_right_icon);
            TableLayout tl_metadata = (TableLayout) view.findViewById(R.id.tl_metadata);
            KeyValueDataDisplayHelper.showEntityMetadata(activity, fragmentManager, tl_metadata, result.leaddetail.EnteredDate, result.leaddetail.EnteredByIndividual, result.leaddetail.ModifiedDate, result.leaddetail.ModifiedByIndividual, result.leaddetail.LastActivityDate, result.leaddetail.Owner, result.leaddetail.WritersIdToString, result.leaddetail.ReadersIdToString, false, clickableView, arrowIcon);

            // Stays empty when the lead has no ProfilePictures; otherwise the Medium picture URL
            // is normalized with the contact type.
            String pictureurl = "";
            if (result.leaddetail.ProfilePictures != null) {
                pictureurl = CommonFunctions.normalizePictureUrl(result.leaddetail.ProfilePictures.Medium, "contact");
            }

            // Gathers every value the tab setup needs into one bundle, mixing UI handles
            // (activity, view, fragment manager) with lead fields.
            ModelSetupTabsForLead tabSet = new ModelSetupTabsForLead();
            tabSet.activity = activity;
            tabSet.view = view;
            tabSet.fragmentManager = fragmentManager;
            tabSet.config = config;
            tabSet.picturekeyid = pictureurl;
            tabSet.leadId = result.leaddetail.Id;
            tabSet.leadName = result.leaddetail.Displayname;
            tabSet.isFavorite = result.leaddetail.IsFavorite;
            tabSet.companyName = result.leaddetail.CompanyName;
            tabSet.position = result.leaddetail.Position;
            tabSet.statusColor = result.leaddetail.StatusColor;
            tabSet.editable = result.leaddetail.Editable;
            tabSet.tv_leadStatusDescription = tv_leadStatusDescription;
            tabSet.leadStatusId = result.leaddetail.StatusId;
            tabSet.qualifiedDate = result.leaddetail.QualifiedDate;
            tabSet.qualifiedByDisplayname = result.leaddetail.QualifiedByDisplayname;
            tabSet.statusReason = result.leaddetail.Reason;
            // Rating is converted by CommonFunctions.getTgLeadRatingAsRatingBarVal rather than
            // copied.
            tabSet.rating = CommonFunctions.getTgLeadRatingAsRatingBarVal(result.leaddetail.Rating);
            tabSet.converted = result.leaddetail.Converted;
            // Reader and writer ids are also sent as JSON strings, made by the Gson instance
            // created at the start of this branch.
            tabSet.jsonReadersIdToString = gson.toJson((result.leaddetail.ReadersIdToString));
            tabSet.jsonWritersIdToString = gson.toJson((result.leaddetail.WritersIdToString));
            // The info tab name is set, and tab setup runs only after all rows are in both tables.
            tabSet.tabname = "info";
            TabHelpers.setupTabsForLead(tabSet);

            // Success is reported last, after the screen is filled, with the same ModelLead that
            // was rendered.
            if (listener != null) {
                listener.onComplete(true, result.leaddetail);
            }
        }
    }

    /**
     * Callback for the outcome: false with null on codes 0, 500 and 404, and true with the lead
     * after rendering; it is not called on 401.
     */
    public interface AsyncListenerLeadGet {
        void onComplete(Boolean success, ModelLead leadResponse);
    }
}
