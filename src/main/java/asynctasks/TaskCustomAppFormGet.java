/*
 * Loads one custom-application document by id and either renders it into the given view or, when
 * isCopy is set, opens an edit fragment prefilled with it. There is no dialog; onPostExecute hides
 * the page progress bar first and then branches on httpCode. On the display path the document is
 * copied into a tab-setup model and passed to TabHelpers. The info table is then filled with tags,
 * custom field rows in numbered order, the first region and the first relationship type, and the
 * metadata table gets entered, modified, owner and access data. On the copy path the document is
 * serialized to JSON and handed to fCustomAppEdit, which replaces content_frame on the back stack.
 * The listener is optional and null-checked; on success it receives the loaded document.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import controllers.cCustomApplications;

import fragments.fCustomAppEdit;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.CustomFieldDataDisplayHelper;
import helpers.KeyValueDataDisplayHelper;
import helpers.TabHelpers;

import java.util.List;

import models.ModelCustomFieldDatas;
import models.ModelDocumentOfApp;
import models.ModelResult;
import models.ModelSetupTabsForCustomAppDocument;

public class TaskCustomAppFormGet extends AsyncTask<Void, Void, ModelResult> {
    /**
     * Document id sent to GetDocument.
     */
    private int id;
    private Context ctx;
    /**
     * Root view of the hosting screen; it must contain progressbar_page, and for the display path
     * also tl_documentinfos, tl_metadata and the expandable header views.
     */
    private View view;
    private FragmentManager fragmentManager;
    /**
     * Chooses both the controller call's mode and which success branch onPostExecute takes.
     */
    private boolean isCopy;
    public AsyncListenerFormGet listener;
    private long startTime;
    /**
     * Built once from the default shared preferences; it supplies SelectedDomain to the copy
     * bundle and the config for tab setup.
     */
    private Config myConfigHelper;

    public interface AsyncListenerFormGet {
        void onComplete(Boolean success, ModelDocumentOfApp modelDocumentOfApp);
    }

    /**
     * Runs on the caller's thread, so shared preferences are read there, not in the background.
     */
    public TaskCustomAppFormGet(FragmentManager fragmentManager2Set, AsyncListenerFormGet listener2Set, Context context, int idNew, View viewNew, boolean isCopyNew) {
        ctx = context;
        id=idNew;
        view=viewNew;
        isCopy=isCopyNew;
        setListener(listener2Set);
        fragmentManager = fragmentManager2Set;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        myConfigHelper = new Config(sharedPref);
    }

    public void setListener(AsyncListenerFormGet listener2Set) {
        Log.d("TEAMGRAM","TaskCustomAppFormGet - setListener fired");
        this.listener = listener2Set;
    }

    /**
     * No UI is prepared here; the only progress indicator is the one inside view that
     * onPostExecute hides.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM","TaskCustomAppFormGet - onPreExecute fired");
    }

    protected ModelResult doInBackground(Void... values) {
        Log.d("TEAMGRAM","TaskCustomAppFormGet - doInBackground - calling controllers.cCustomApplications.GetDocument");
        startTime = System.currentTimeMillis();
        // isCopy is forwarded to the controller, and onPostExecute also reads it.
        return cCustomApplications.GetDocument(ctx, id, isCopy);
    }

    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - startTime;
        Tracker mTracker = MyApplication.getGaTracker();
        mTracker.send(new HitBuilders.TimingBuilder()
                .setCategory("CustomApplication")
                .setValue(loadTime)
                .setVariable("GetDocument")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM","TaskCustomAppFormGet - onPostExecute - result.httpCode:"+result.httpCode+" - loadTime:"+loadTime);
        Activity activity = (Activity) ctx;

        // The bar is hidden before any branch, 401 included, so it is gone whatever the outcome.
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar_page);
        progressBar.setVisibility(View.GONE);

        // The early return means a listener never hears about a rejected session.
        if (result.httpCode == 401) {
            // Sessiyon düşmüş. Kullanıcıya uyarı vererek tekrar Login ekranına yönlendiriyoruz
            Intent i = new Intent(activity, LoginActivity.class);
            if (result.isLockedout == true) {
                i.putExtra("error401locked", true);
            } else {
                i.putExtra("error401", true);
            }
            activity.startActivity(i);
            return;
        }

        if (result.httpCode == 0) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_SHORT).show();
            if (this.listener != null) {
                listener.onComplete(false, null);
            }
        } else if (result.httpCode == 500) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_SHORT).show();
            if (this.listener != null) {
                listener.onComplete(false, null);
            }
        } else if (result.httpCode == 404) {
            if (this.listener != null) {
                listener.onComplete(false, null);
            }
        } else {
            // Every code other than 0, 401, 404 and 500 is treated as success, and
            // customApplication_document and its Application are read directly from here on.
            String customApp_document_IconUrl = result.customApplication_document.Application.Icon;
            String customApp_document_iconName = CommonFunctions.normalizePictureUrl(customApp_document_IconUrl, "");
            // Dates in all JSON built below use this pattern, with no zone or milliseconds, so
            // readers of these strings need the same format.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            if (!isCopy) {

                // Collects everything TabHelpers needs, because the tabs are set up from this
                // model rather than from the result.
                ModelSetupTabsForCustomAppDocument modelSetupTabsForCustomAppDocument = new ModelSetupTabsForCustomAppDocument();
                modelSetupTabsForCustomAppDocument.activity = activity;
                modelSetupTabsForCustomAppDocument.view = view;
                modelSetupTabsForCustomAppDocument.fragmentManager = fragmentManager;
                modelSetupTabsForCustomAppDocument.config = myConfigHelper;
                modelSetupTabsForCustomAppDocument.picturekeyid = customApp_document_iconName;
                modelSetupTabsForCustomAppDocument.customAppId = result.customApplication_document.Application.Id;
                modelSetupTabsForCustomAppDocument.customAppName = result.customApplication_document.Application.Name;
                modelSetupTabsForCustomAppDocument.documentId = result.customApplication_document.Id;
                modelSetupTabsForCustomAppDocument.documentName = result.customApplication_document.Name;
                modelSetupTabsForCustomAppDocument.documentStatusColor = result.customApplication_document.StatusColor;
                modelSetupTabsForCustomAppDocument.documentStatus = result.customApplication_document.Status;
                modelSetupTabsForCustomAppDocument.documentCanApprove = result.customApplication_document.CanApprove;
                modelSetupTabsForCustomAppDocument.documentApplicationApproval = result.customApplication_document.Application.Approval;
                // ApprovedBy may be absent; then the approver name stays null rather than
                // throwing.
                modelSetupTabsForCustomAppDocument.documentApprovedByName = result.customApplication_document.ApprovedBy != null ? result.customApplication_document.ApprovedBy.Name : null;
                modelSetupTabsForCustomAppDocument.documentApproveDate = result.customApplication_document.ApproveDate;
                // Reader and writer id maps are serialized on their own, besides being part of the
                // full document JSON below.
                modelSetupTabsForCustomAppDocument.jsonReadersIdToString = gson.toJson(result.customApplication_document.ReadersIdToString);
                modelSetupTabsForCustomAppDocument.jsonWritersIdToString = gson.toJson(result.customApplication_document.WritersIdToString);

                String jsonCustomApplication_document = gson.toJson(result.customApplication_document);
                modelSetupTabsForCustomAppDocument.jsonCustomApplication_document = jsonCustomApplication_document;
                modelSetupTabsForCustomAppDocument.tabname = "info";

                // Tabs are set up before the info and metadata tables are filled.
                TabHelpers.setupTabsForCustomAppDocument(modelSetupTabsForCustomAppDocument);

                // ************************ INFO TAB ************************
                // now fill TableLayout ********* tl_documentinfos for document info and CustomFieldDatas
                TableLayout tableLayout = (TableLayout) view.findViewById(R.id.tl_documentinfos);

                // Tags go into the info table first, ahead of the custom field rows.
                KeyValueDataDisplayHelper.showTags(activity, tableLayout, result.customApplication_document.Tags, false);

                // add a Order property for sorting CustomFieldDatas
                int i = 0;
                // Numbers fields 1-based in list order, overwriting any server value; three fields
                // get Order 1, 2 and 3, which the display helper can sort by.
                for (ModelCustomFieldDatas modelCustomFieldDatas : result.customApplication_document.CustomFieldDatas) {
                    i++;
                    modelCustomFieldDatas.Order = i;
                }

                List<ModelCustomFieldDatas> CFDList = result.customApplication_document.CustomFieldDatas;
                CustomFieldDataDisplayHelper.showCustomFieldDataRows(activity, fragmentManager, tableLayout, CFDList, false);

                // Only the first region is shown; a null list, an empty list or a null first
                // element adds no row.
                if (result.customApplication_document.Regions != null && result.customApplication_document.Regions.size()>0 && result.customApplication_document.Regions.get(0)!=null) {
                    // add Region
                    KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tableLayout, null, ctx.getString(R.string.region), result.customApplication_document.Regions.get(0).Name, R.drawable.contactinfo_black_region, null, false, false, false, true);
                }

                // Same rule as regions: only the first relationship type, and only when the list
                // and that element are non-null.
                if (result.customApplication_document.RelationshipTypes != null && result.customApplication_document.RelationshipTypes.size()>0 && result.customApplication_document.RelationshipTypes.get(0)!=null) {
                    // add RelationshipType
                    KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tableLayout, null, ctx.getString(R.string.relationship_type), result.customApplication_document.RelationshipTypes.get(0).Name, R.drawable.contactinfo_black_relationshiptype, null, false, false, false, true);
                }

                // ****************Metatdata tab *********************
                RelativeLayout expandableViewClickableContent = (RelativeLayout) view.findViewById(R.id.expandable_view_clickable_content);
                // The expandable header and its icon are passed to the metadata helper together
                // with the table.
                ImageView expandableViewRightIcon = (ImageView) view.findViewById(R.id.expandable_view_right_icon);
                TableLayout tableLayout_Metadata = (TableLayout) view.findViewById(R.id.tl_metadata);
                // set metadata here
                KeyValueDataDisplayHelper.showEntityMetadata(activity, fragmentManager, tableLayout_Metadata, result.customApplication_document.EnteredDate, result.customApplication_document.EnteredBy, result.customApplication_document.ModifiedDate, result.customApplication_document.ModifiedBy, result.customApplication_document.LastActivityDate, result.customApplication_document.Owner, result.customApplication_document.WritersIdToString, result.customApplication_document.ReadersIdToString, false, expandableViewClickableContent, expandableViewRightIcon);

            } else {
                // open fCustomAppEdit with the copied document
                fCustomAppEdit fCustomAppEdit = new fCustomAppEdit();
                // The whole document, including its CustomFieldDatas, is serialized with the date
                // pattern above and passed as a string argument.
                String jsonCustomApplication_document = gson.toJson(result.customApplication_document);
                Log.d("TEAMGRAM","fCustomAppDetail copy onComplete. jsonCustomApplication_document:"+jsonCustomApplication_document);
                // copythis marks the edit screen as working on a copy, and selectedDomainOfId
                // carries the current domain from config.
                Bundle bundle = new Bundle();
                bundle.putString("jsonCustomApplication_document", jsonCustomApplication_document);
                bundle.putString("selectedDomainOfId", myConfigHelper.SelectedDomain());
                bundle.putBoolean("copythis", true);
                fCustomAppEdit.setArguments(bundle);
                // Replaces whatever fills content_frame, under the tag customAppEdit.
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.content_frame, fCustomAppEdit, "customAppEdit");
                // Adding to the back stack lets Back return to the screen that started the copy.
                ft.addToBackStack(null);
                // commitAllowingStateLoss does not throw when the activity has already saved its
                // state, but the transaction can then be lost on restore.
                ft.commitAllowingStateLoss();
            }

            // On success this listener is called only when set, like in the error branches
            // above.
            if (this.listener != null) {
                // Both paths pass the document as loaded, not the JSON copy sent to the edit
                // fragment.
                this.listener.onComplete(true, result.customApplication_document);
            }
        }
    }
}
