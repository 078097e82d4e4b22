package helpers;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskCustomAppArchive;
import com.syvivik.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import fragments.fAttachmentsOfEntity;
import fragments.fCustomAppDetail;
import fragments.fCustomAppEdit;
import fragments.fCustomAppEmails;
import fragments.fNewsFeed;
import fragments.fOpportunitiesOfEntity;
import fragments.fOrders;
import fragments.fProposals;
import fragments.fPurchases;
import fragments.fTasks;
import models.ModelCustomApplicationArchive;
import models.ModelDocumentOfApp;
import models.ModelScheduledRequestsMetadata;
import models.ModelSetupTabsForCustomAppDocument;

import org.joda.time.DateTime;

public class TabHelpers {



    /**
     * Fills the header of a custom application document from the model and builds its tab strip.
     * Each tab swaps R.id.content_frame for the matching fragment. The model's view, activity,
     * config, fragmentManager and tabname must be non-null, because all of them are dereferenced
     * without checks.
     */
    public static void setupTabsForCustomAppDocument(final ModelSetupTabsForCustomAppDocument model) {
        //header
        final RelativeLayout rl_containerheader = (RelativeLayout) model.view.findViewById(R.id.rl_containerheader);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so every
        // hex literal here and every documentStatusColor from the model must be a valid colour.
        rl_containerheader.setBackgroundColor(Color.parseColor("#f6f7f8"));
        final TextView tv_header = (TextView) model.view.findViewById(R.id.tv_header);
        tv_header.setText(model.documentName);

        ImageView iv_pictureDoc = (ImageView) model.view.findViewById(R.id.iv_pictureDoc);
        // The image loader fills the view asynchronously, so the header does not wait for the
        // picture to arrive.
        ImageLoader.getInstance().displayImage(model.picturekeyid, iv_pictureDoc);


        final RelativeLayout rl_containerheader2 = (RelativeLayout) model.view.findViewById(R.id.rl_containerheader2);
        final TextView tv_headerDocumentStage = (TextView) model.view.findViewById(R.id.tv_headerDocumentStage);
        final TextView tv_headerDocumentStageChange = (TextView) model.view.findViewById(R.id.tv_headerDocumentStageChange);
        final TextView widget_color_documentstatus = (TextView) model.view.findViewById(R.id.widget_color_documentstatus);
        final TextView tv_isarchived = (TextView) model.view.findViewById(R.id.tv_isarchived);
        final TextView tv_archiveoperation = (TextView) model.view.findViewById(R.id.tv_archiveoperation);

        // The second header row is shown only when approval applies to the application. The
        // verification block further down can show it too, even when approval is off.
        if (model.documentApplicationApproval) {
            String tvApprovedBy = "";
            rl_containerheader2.setVisibility(View.VISIBLE);
            // Only statuses 0 to 3 are handled. Any other value leaves the stage text empty and
            // keeps the colour strip's current background.
            switch (model.documentStatus) {
                case 0: { //Draft
                    tvApprovedBy = model.activity.getString(R.string.customapp_approve_status_draft);
                    // A colour sent by the server wins over the built-in default for each status.
                    // The default is used only when documentStatusColor is null.
                    widget_color_documentstatus.setBackgroundColor(Color.parseColor(model.documentStatusColor != null ? model.documentStatusColor : "#CCCCCC"));
                    }
                    break;
                case 1: { //WaitingForApproval
                    tvApprovedBy = model.activity.getString(R.string.customapp_approve_status_waitingforapproval)+": "+model.documentApprovedByName;
                    widget_color_documentstatus.setBackgroundColor(Color.parseColor(model.documentStatusColor != null ? model.documentStatusColor : "#fec107"));
                    }
                    break;
                case 2: { //Approved
                    // documentApproveDate is passed straight to the DateTime constructor. Joda
                    // reads null as the current instant, so a missing date shows as now rather
                    // than failing.
                    String s_dateTime = RelDate.DateViewer(model.activity, new DateTime(model.documentApproveDate), true, false, true, false);
                    tvApprovedBy = model.activity.getString(R.string.customapp_approve_status_approved)+": "+s_dateTime+" ("+model.documentApprovedByName+")";
                    widget_color_documentstatus.setBackgroundColor(Color.parseColor(model.documentStatusColor != null ? model.documentStatusColor : "#67B82A"));
                    }
                    break;
                case 3: { //Rejected
                    String s_dateTime = RelDate.DateViewer(model.activity, new DateTime(model.documentApproveDate), true, false, true, false);
                    tvApprovedBy = model.activity.getString(R.string.customapp_approve_status_rejected)+": "+s_dateTime+" ("+model.documentApprovedByName+")";
                    widget_color_documentstatus.setBackgroundColor(Color.parseColor(model.documentStatusColor != null ? model.documentStatusColor : "#ee5b5f"));
                }
            }
            tv_headerDocumentStage.setText(tvApprovedBy);
            // The current status is kept on the view's tag, so the quick state change dialog can
            // read the shown state from the view itself.
            tv_headerDocumentStage.setTag(model.documentStatus);

            // Without approval rights the change link is removed with GONE rather than INVISIBLE,
            // so it also takes no space in the row.
            if (model.documentCanApprove) {
                tv_headerDocumentStageChange.setVisibility(View.VISIBLE);
                // The underline flag is OR-ed onto the existing paint flags so that other flags
                // already set on the TextView survive.
                tv_headerDocumentStageChange.setPaintFlags(tv_headerDocumentStageChange.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                tv_headerDocumentStageChange.setText(R.string.changelink);
                tv_headerDocumentStageChange.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The dialog gets the same three views, so it can rewrite the status text,
                        // the link and the colour in place once the state changes.
                        showQuickStateChangeForCustomApp(model,tv_headerDocumentStage,tv_headerDocumentStageChange,widget_color_documentstatus);

                    }
                });
            } else {
                tv_headerDocumentStageChange.setVisibility(View.GONE);
            }
        }


        // This date pattern has no time zone or milliseconds. Dates in the document JSON must
        // match it exactly, or Gson fails to parse them.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        // Gson returns null for a null or empty string. In that case the whole verification and
        // archive block below is skipped, and no archive action is offered.
        final ModelDocumentOfApp customApplication_document = gson.fromJson(model.jsonCustomApplication_document, ModelDocumentOfApp.class);
        if (customApplication_document != null) {
            // These are boxed Booleans because fields missing from the JSON stay null. Checking
            // for null first avoids an unboxing NullPointerException.
            if ((customApplication_document.VerificationRequired != null) && (customApplication_document.VerificationRequired)) {
                // This runs after the approval block and overwrites its text, its colour and, when
                // CanProcess is set, its click listener. Pending verification therefore takes
                // priority over the approval status.
                rl_containerheader2.setVisibility(View.VISIBLE);
                widget_color_documentstatus.setBackgroundColor(Color.parseColor("#ee5f5b"));
                tv_headerDocumentStage.setText(model.activity.getString(R.string.customapp_webform_process_waiting));

                if ((customApplication_document.CanProcess != null) && (customApplication_document.CanProcess)) {
                    tv_headerDocumentStageChange.setVisibility(View.VISIBLE);
                    tv_headerDocumentStageChange.setPaintFlags(tv_headerDocumentStageChange.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    tv_headerDocumentStageChange.setText(R.string.customapp_webform_process);
                    tv_headerDocumentStageChange.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            fCustomAppEdit f = new fCustomAppEdit();
                            Bundle bundle = new Bundle();
                            // The edit fragment gets the raw JSON string, not the parsed object,
                            // so it parses the document again itself.
                            bundle.putString("jsonCustomApplication_document", model.jsonCustomApplication_document);
                            bundle.putString("selectedDomainOfId", model.config.SelectedDomain());
                            f.setArguments(bundle);
                            FragmentManager fragmentManager = model.fragmentManager;
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            // The "customAppEdit" tag lets other code look up this fragment
                            // through the FragmentManager. The info and the other tab fragments
                            // are added without a tag.
                            fragmentTransaction.replace(R.id.content_frame, f, "customAppEdit");
                            // Adding to the back stack lets the back button return to this
                            // document view.
                            fragmentTransaction.addToBackStack(null);
                            // commitAllowingStateLoss does not throw if the activity state is
                            // already saved. The cost is that this transaction can be lost on
                            // restore.
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                } else {
                    tv_headerDocumentStageChange.setVisibility(View.GONE);
                }
            }


            tv_archiveoperation.setVisibility(View.VISIBLE);

            // The initial label and state come from the parsed document. CanEdit is passed through
            // so the helper can decide whether the archive operation applies.
            setupTabsForCustomAppDocument_ArchiveInit(customApplication_document.IsArchived,tv_header,tv_isarchived,tv_archiveoperation,model,customApplication_document.CanEdit);

            tv_archiveoperation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    TaskCustomAppArchive.AsyncListenerCustomAppArchive CustomAppArchiveListener = new TaskCustomAppArchive.AsyncListenerCustomAppArchive() {
                        // The same helper refreshes the views with the archive flag returned by
                        // the server. CanEdit still comes from the document parsed when the screen
                        // was built.
                        public void onComplete(ModelCustomApplicationArchive customApplicationArchive) {
                            // On failure nothing changes, so the header keeps showing the previous
                            // archive state.
                            if (customApplicationArchive.Success) {
                                setupTabsForCustomAppDocument_ArchiveInit(customApplicationArchive.IsArchived,tv_header,tv_isarchived,tv_archiveoperation,model,customApplication_document.CanEdit);
                            }
                        }
                    };
                    // The task is created per click. An AsyncTask instance can run only once, so a
                    // new one is needed for every archive toggle.
                    TaskCustomAppArchive taskGetCustomApplications = new TaskCustomAppArchive(CustomAppArchiveListener, model.activity, model.documentId);
                    taskGetCustomApplications.execute();

                }
            });


        }

        //section names and visibility come from the scheduled requests metadata
        ModelScheduledRequestsMetadata modelScheduledRequestsMetadata = gson.fromJson(model.config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);

        // This flag is always false here, so every section name below is built the same way.
        boolean acronymntofusingCrm365 = false;
        // Section names are looked up once, before the tabs are built. The tab labels follow the
        // metadata that was read at that moment.
        String senderNameTasks = CommonFunctions.getSectionName(model.activity, "Tasks", modelScheduledRequestsMetadata, acronymntofusingCrm365);
        String senderNameProposals = CommonFunctions.getSectionName(model.activity, "Proposals", modelScheduledRequestsMetadata, acronymntofusingCrm365);
        String senderNameOrders = CommonFunctions.getSectionName(model.activity, "Orders", modelScheduledRequestsMetadata, acronymntofusingCrm365);
        String senderNameOpportunities = CommonFunctions.getSectionName(model.activity, "Opportunities", modelScheduledRequestsMetadata, acronymntofusingCrm365);
        String senderNamePurchases = CommonFunctions.getSectionName(model.activity, "Purchases", modelScheduledRequestsMetadata, acronymntofusingCrm365);

        //custom tabs

        TabLayout financialTabLayout = (TabLayout) model.view.findViewById(R.id.tabLayoutCustomAppDoc);
        // The tab strip is shown unconditionally. Info, notes and emails are always added, so it
        // is never empty.
        financialTabLayout.setVisibility(View.VISIBLE);

        financialTabLayout.setVisibility(View.VISIBLE);
        // Scrollable mode is used because up to nine tabs can appear, and a fixed layout would
        // squeeze them.
        financialTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Each tab's tag is the key the selection listener switches on. A tag changed here must
        // change in the listener too.
        TabLayout.Tab tabinfo = financialTabLayout.newTab().setText(R.string.info);
        tabinfo.setTag("info");
        // addTab with true selects the tab whose tag equals model.tabname. If no tag matches,
        // TabLayout keeps its first added tab, info, selected. tabname must be non-null or equals
        // throws.
        financialTabLayout.addTab(tabinfo, model.tabname.equals("info"));

        TabLayout.Tab tabnotes = financialTabLayout.newTab().setText(R.string.notes);
        tabnotes.setTag("notes");
        financialTabLayout.addTab(tabnotes, model.tabname.equals("notes"));

        // Tasks, opportunities, proposals, orders and purchases appear only when the metadata
        // grants visibility for that section. Their order here sets their order on screen.
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(model.activity, "Tasks",modelScheduledRequestsMetadata)) {
            TabLayout.Tab tab2 = financialTabLayout.newTab().setText(senderNameTasks);
            tab2.setTag("tasks");
            financialTabLayout.addTab(tab2, model.tabname.equals("tasks"));
        }

        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(model.activity, "Opportunities",modelScheduledRequestsMetadata)) {
            TabLayout.Tab tab = financialTabLayout.newTab().setText(senderNameOpportunities);
            tab.setTag("opportunities");
            financialTabLayout.addTab(tab, model.tabname.equals("opportunities"));
        }
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(model.activity, "Proposals",modelScheduledRequestsMetadata)) {
            TabLayout.Tab tab2 = financialTabLayout.newTab().setText(senderNameProposals);
            tab2.setTag("proposals");
            financialTabLayout.addTab(tab2, model.tabname.equals("proposals"));
        }
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(model.activity, "Orders",modelScheduledRequestsMetadata)) {
            TabLayout.Tab tab3 = financialTabLayout.newTab().setText(senderNameOrders);
            tab3.setTag("orders");
            financialTabLayout.addTab(tab3, model.tabname.equals("orders"));
        }
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(model.activity, "Purchases",modelScheduledRequestsMetadata)) {
            TabLayout.Tab tab4 = financialTabLayout.newTab().setText(senderNamePurchases);
            tab4.setTag("purchases");
            financialTabLayout.addTab(tab4, model.tabname.equals("purchases"));
        }

        TabLayout.Tab tabemaildetails = financialTabLayout.newTab().setText(R.string.sales_tab_email);
        tabemaildetails.setTag("emails");
        financialTabLayout.addTab(tabemaildetails, model.tabname.equals("emails"));

        // Files visibility is checked without the scheduled requests metadata, unlike the sections
        // above.
        if (CommonFunctions.hasSectionVisibilityRight(model.activity, "Files")) {
            TabLayout.Tab tab6 = financialTabLayout.newTab().setText(R.string.nav_attachments);
            tab6.setTag("attachments");
            financialTabLayout.addTab(tab6, model.tabname.equals("attachments"));
        }

        // Handler() binds to the current thread's Looper, so this method must run on the main
        // thread.
        Handler handler = new Handler();
        // The delayed re-select runs after the listener below has been registered. The addTab
        // calls above selected a tab before any listener existed, so no fragment was loaded for it
        // then.
        handler.postDelayed(new Runnable() {
            public void run() {
                // getSelectedTabPosition returns -1 when no tab is selected. In that case getTabAt
                // returns null here. With info and notes always added, a tab is selected.
                financialTabLayout.getTabAt(financialTabLayout.getSelectedTabPosition()).select();
            }
        }, 100);

        // The listener is attached after all addTab calls, so the initial selections do not
        // trigger fragment transactions.
        financialTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("CRMAPP", "TabHelpers - selected tab:" + tab.getTag());
                // Tags are compared with equals on the tag object. Every tab added above sets a
                // String tag, so getTag is never null for them.
                if (tab.getTag().equals("info")) {
                    fCustomAppDetail fragment = new fCustomAppDetail();
                    Bundle args = new Bundle();
                    // The info fragment receives plain id, app id and app name keys, while the
                    // other tabs use the nt_ keys below.
                    args.putInt("id", model.documentId);
                    args.putInt("appid", model.customAppId);
                    args.putString("appname", model.customAppName);
                    args.putString("selectedDomainOfId", model.config.SelectedDomain());
                    fragment.setArguments(args);
                    FragmentManager fragmentManager = model.fragmentManager;
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).
                            addToBackStack(null).commitAllowingStateLoss();

                } else if (tab.getTag().equals("notes")) {
                    fNewsFeed fragment = new fNewsFeed();
                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", model.config.SelectedDomain());
                    args.putInt("nt_entityId", model.documentId);
                    // The entity type "CustomApplication" tells the shared feed fragment what kind
                    // of record nt_entityId refers to. The same value is sent by every tab.
                    args.putString("nt_entityType", "CustomApplication");
                    args.putString("nt_Name", model.documentName);
                    args.putString("nt_ProfilePictureFileKey", model.picturekeyid);
                    // The reader and writer lists stay as JSON strings. The receiving fragment
                    // parses them.
                    args.putString("nt_jsonReadersIdToString", model.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", model.jsonWritersIdToString);

                    // The nt_customappdoc_ values carry the full header state, so the child
                    // fragment can rebuild this same header and tab strip on its own screen.
                    args.putInt("nt_customappdoc_customAppId", model.customAppId);
                    args.putString("nt_customappdoc_customAppName", model.customAppName);
                    args.putString("nt_customappdoc_documentStatusColor", model.documentStatusColor);
                    args.putInt("nt_customappdoc_documentStatus", model.documentStatus);
                    args.putBoolean("nt_customappdoc_documentCanApprove", model.documentCanApprove);
                    args.putBoolean("nt_customappdoc_documentApplicationApproval", model.documentApplicationApproval);
                    args.putString("nt_customappdoc_documentApprovedByName", model.documentApprovedByName);
                    // The approve date goes in as a Serializable. Its type must implement
                    // Serializable, or the Bundle cannot be saved with the fragment's state.
                    args.putSerializable("nt_customappdoc_documentApproveDate", model.documentApproveDate);

                    // The raw document JSON is passed along so the child can repeat the
                    // verification and archive checks done above.
                    args.putString("jsonCustomApplication_document", model.jsonCustomApplication_document);
                    fragment.setArguments(args);
                    FragmentManager fragmentManager = model.fragmentManager;
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).
                            addToBackStack(null).commitAllowingStateLoss();

                } else if (tab.getTag().equals("tasks")) {
                    // The bundle keys from here on match the notes tab one for one. A fragment
                    // that reads them relies on these exact names.
                    fTasks fragmentTasks = new fTasks();
                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", model.config.SelectedDomain());
                    args.putInt("nt_entityId", model.documentId);
                    args.putString("nt_entityType", "CustomApplication");
                    args.putString("nt_Name", model.documentName);
                    args.putString("nt_ProfilePictureFileKey", model.picturekeyid);
                    args.putString("nt_jsonReadersIdToString", model.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", model.jsonWritersIdToString);

                    args.putInt("nt_customappdoc_customAppId", model.customAppId);
                    args.putString("nt_customappdoc_customAppName", model.customAppName);
                    args.putString("nt_customappdoc_documentStatusColor", model.documentStatusColor);
                    args.putInt("nt_customappdoc_documentStatus", model.documentStatus);
                    args.putBoolean("nt_customappdoc_documentCanApprove", model.documentCanApprove);
                    args.putBoolean("nt_customappdoc_documentApplicationApproval", model.documentApplicationApproval);
                    args.putString("nt_customappdoc_documentApprovedByName", model.documentApprovedByName);
                    args.putSerializable("nt_customappdoc_documentApproveDate", model.documentApproveDate);

                    args.putString("jsonCustomApplication_document", model.jsonCustomApplication_document);
                    fragmentTasks.setArguments(args);
                    FragmentManager fragmentManager = model.fragmentManager;
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragmentTasks).
                            addToBackStack(null).commitAllowingStateLoss();

                } else if (tab.getTag().equals("proposals")) {
                    fProposals fragmentTasks = new fProposals();
                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", model.config.SelectedDomain());
                    args.putInt("nt_entityId", model.documentId);
                    args.putString("nt_entityType", "CustomApplication");
                    args.putString("nt_Name", model.documentName);
                    args.putString("nt_ProfilePictureFileKey", model.picturekeyid);
                    args.putString("nt_jsonReadersIdToString", model.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", model.jsonWritersIdToString);

                    args.putInt("nt_customappdoc_customAppId", model.customAppId);
                    args.putString("nt_customappdoc_customAppName", model.customAppName);
                    args.putString("nt_customappdoc_documentStatusColor", model.documentStatusColor);
                    args.putInt("nt_customappdoc_documentStatus", model.documentStatus);
                    args.putBoolean("nt_customappdoc_documentCanApprove", model.documentCanApprove);
                    args.putBoolean("nt_customappdoc_documentApplicationApproval", model.documentApplicationApproval);
                    args.putString("nt_customappdoc_documentApprovedByName", model.documentApprovedByName);
                    args.putSerializable("nt_customappdoc_documentApproveDate", model.documentApproveDate);

                    args.putString("jsonCustomApplication_document", model.jsonCustomApplication_document);
                    fragmentTasks.setArguments(args);
                    FragmentManager fragmentManager = model.fragmentManager;
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragmentTasks).
                            addToBackStack(null).commitAllowingStateLoss();

                } else if (tab.getTag().equals("orders")) {
                    fOrders fragmentTasks = new fOrders();
                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", model.config.SelectedDomain());
                    args.putInt("nt_entityId", model.documentId);
                    args.putString("nt_entityType", "CustomApplication");
                    args.putString("nt_Name", model.documentName);
                    args.putString("nt_ProfilePictureFileKey", model.picturekeyid);
                    args.putString("nt_jsonReadersIdToString", model.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", model.jsonWritersIdToString);

                    args.putInt("nt_customappdoc_customAppId", model.customAppId);
                    args.putString("nt_customappdoc_customAppName", model.customAppName);
                    args.putString("nt_customappdoc_documentStatusColor", model.documentStatusColor);
                    args.putInt("nt_customappdoc_documentStatus", model.documentStatus);
                    args.putBoolean("nt_customappdoc_documentCanApprove", model.documentCanApprove);
                    args.putBoolean("nt_customappdoc_documentApplicationApproval", model.documentApplicationApproval);
                    args.putString("nt_customappdoc_documentApprovedByName", model.documentApprovedByName);
                    args.putSerializable("nt_customappdoc_documentApproveDate", model.documentApproveDate);

                    args.putString("jsonCustomApplication_document", model.jsonCustomApplication_document);
                    fragmentTasks.setArguments(args);
                    FragmentManager fragmentManager = model.fragmentManager;
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragmentTasks).
                            addToBackStack(null).commitAllowingStateLoss();

                } else if (tab.getTag().equals("purchases")) {
                    fPurchases fragmentTasks = new fPurchases();
                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", model.config.SelectedDomain());
                    args.putInt("nt_entityId", model.documentId);
                    args.putString("nt_entityType", "CustomApplication");
                    args.putString("nt_Name", model.documentName);
                    args.putString("nt_ProfilePictureFileKey", model.picturekeyid);
                    args.putString("nt_jsonReadersIdToString", model.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", model.jsonWritersIdToString);

                    args.putInt("nt_customappdoc_customAppId", model.customAppId);
                    args.putString("nt_customappdoc_customAppName", model.customAppName);
                    args.putString("nt_customappdoc_documentStatusColor", model.documentStatusColor);
                    args.putInt("nt_customappdoc_documentStatus", model.documentStatus);
                    args.putBoolean("nt_customappdoc_documentCanApprove", model.documentCanApprove);
                    args.putBoolean("nt_customappdoc_documentApplicationApproval", model.documentApplicationApproval);
                    args.putString("nt_customappdoc_documentApprovedByName", model.documentApprovedByName);
                    args.putSerializable("nt_customappdoc_documentApproveDate", model.documentApproveDate);

                    args.putString("jsonCustomApplication_document", model.jsonCustomApplication_document);
                    fragmentTasks.setArguments(args);
                    FragmentManager fragmentManager = model.fragmentManager;
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragmentTasks).
                            addToBackStack(null).commitAllowingStateLoss();

                } else if (tab.getTag().equals("opportunities")) {
                    fOpportunitiesOfEntity fragmentTasks = new fOpportunitiesOfEntity();
                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", model.config.SelectedDomain());
                    args.putInt("nt_entityId", model.documentId);
                    args.putString("nt_entityType", "CustomApplication");
                    args.putString("nt_Name", model.documentName);
                    args.putString("nt_ProfilePictureFileKey", model.picturekeyid);
                    args.putString("nt_jsonReadersIdToString", model.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", model.jsonWritersIdToString);

                    args.putInt("nt_customappdoc_customAppId", model.customAppId);
                    args.putString("nt_customappdoc_customAppName", model.customAppName);
                    args.putString("nt_customappdoc_documentStatusColor", model.documentStatusColor);
                    args.putInt("nt_customappdoc_documentStatus", model.documentStatus);
                    args.putBoolean("nt_customappdoc_documentCanApprove", model.documentCanApprove);
                    args.putBoolean("nt_customappdoc_documentApplicationApproval", model.documentApplicationApproval);
                    args.putString("nt_customappdoc_documentApprovedByName", model.documentApprovedByName);
                    args.putSerializable("nt_customappdoc_documentApproveDate", model.documentApproveDate);

                    args.putString("jsonCustomApplication_document", model.jsonCustomApplication_document);
                    fragmentTasks.setArguments(args);
                    FragmentManager fragmentManager = model.fragmentManager;
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragmentTasks).
                            addToBackStack(null).commitAllowingStateLoss();

                } else if (tab.getTag().equals("emails")) {
                    fCustomAppEmails fragmentTasks = new fCustomAppEmails();
                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", model.config.SelectedDomain());
                    args.putInt("nt_entityId", model.documentId);
                    args.putString("nt_entityType", "CustomApplication");
                    args.putString("nt_Name", model.documentName);
                    args.putString("nt_ProfilePictureFileKey", model.picturekeyid);
                    args.putString("nt_jsonReadersIdToString", model.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", model.jsonWritersIdToString);

                    args.putInt("nt_customappdoc_customAppId", model.customAppId);
                    args.putString("nt_customappdoc_customAppName", model.customAppName);
                    args.putString("nt_customappdoc_documentStatusColor", model.documentStatusColor);
                    args.putInt("nt_customappdoc_documentStatus", model.documentStatus);
                    args.putBoolean("nt_customappdoc_documentCanApprove", model.documentCanApprove);
                    args.putBoolean("nt_customappdoc_documentApplicationApproval", model.documentApplicationApproval);
                    args.putString("nt_customappdoc_documentApprovedByName", model.documentApprovedByName);
                    args.putSerializable("nt_customappdoc_documentApproveDate", model.documentApproveDate);

                    args.putString("jsonCustomApplication_document", model.jsonCustomApplication_document);
                    fragmentTasks.setArguments(args);
                    FragmentManager fragmentManager = model.fragmentManager;
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragmentTasks).
                            addToBackStack(null).commitAllowingStateLoss();

                } else if (tab.getTag().equals("attachments")) {
                    fAttachmentsOfEntity fragmentTasks = new fAttachmentsOfEntity();
                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", model.config.SelectedDomain());
                    args.putInt("nt_entityId", model.documentId);
                    args.putString("nt_entityType", "CustomApplication");
                    args.putString("nt_Name", model.documentName);
                    args.putString("nt_ProfilePictureFileKey", model.picturekeyid);
                    args.putString("nt_jsonReadersIdToString", model.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", model.jsonWritersIdToString);

                    args.putInt("nt_customappdoc_customAppId", model.customAppId);
                    args.putString("nt_customappdoc_customAppName", model.customAppName);
                    args.putString("nt_customappdoc_documentStatusColor", model.documentStatusColor);
                    args.putInt("nt_customappdoc_documentStatus", model.documentStatus);
                    args.putBoolean("nt_customappdoc_documentCanApprove", model.documentCanApprove);
                    args.putBoolean("nt_customappdoc_documentApplicationApproval", model.documentApplicationApproval);
                    args.putString("nt_customappdoc_documentApprovedByName", model.documentApprovedByName);
                    args.putSerializable("nt_customappdoc_documentApproveDate", model.documentApproveDate);

                    args.putString("jsonCustomApplication_document", model.jsonCustomApplication_document);
                    fragmentTasks.setArguments(args);
                    FragmentManager fragmentManager = model.fragmentManager;
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragmentTasks).
                            addToBackStack(null).commitAllowingStateLoss();
                }

            }
            // Unselecting does nothing. The next selection replaces the content frame anyway.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Tapping the active tab again does nothing, so the current fragment is not rebuilt.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }
	
}
