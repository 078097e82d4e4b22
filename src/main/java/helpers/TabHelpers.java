package helpers;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.syvivik.R;
import com.google.android.material.tabs.TabLayout;
import fragments.fAttachmentsOfEntity;
import fragments.fNewsFeed;
import fragments.fTaskDetail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import fragments.fApplicationsOfEntity;
import fragments.fOrderDetail;
import fragments.fOrderEmails;
import fragments.fOrderTransactions;
import fragments.fPurchases;
import fragments.fTasks;
import models.ModelRelatedEntities;
import models.ModelScheduledRequestsMetadata;
import models.ModelSetupTabsForOrder;
import org.joda.time.DateTime;
import fragments.fPurchaseDetail;
import fragments.fPurchaseEmails;
import models.ModelSetupTabsForPurchase;
import asynctasks.TaskFavorite;
import fragments.fOpportunityDetail;
import fragments.fOpportunityEmails;
import fragments.fOrders;
import fragments.fProposals;
import models.ModelSetupTabsForOpportunity;
import com.syvivik.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import fragments.fInventoryOfEntity;
import fragments.fOpportunitiesOfEntity;
import fragments.fProductDetail;
import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import fragments.fLeadDetail;
import fragments.fLeadEmails;
import models.ModelSetupTabsForLead;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import com.mikepenz.materialdrawer.view.BezelImageView;
import fragments.fAccountingOfEntity;
import fragments.fCompanyDetail;
import fragments.fContactDetail;
import fragments.fContactEmails;
import fragments.fLeads;
import fragments.fUserDetail;
import fragments.fUsersStats;
import fragments.fCompanyEmails;
import fragments.fContactsOfCompany;
import fragments.fProposalDetail;
import fragments.fProposalEmails;
import models.ModelRelatedEntitiesCrmEntity;
import models.ModelSetupTabsForProposal;
import asynctasks.TaskCustomAppArchive;
import fragments.fCustomAppDetail;
import fragments.fCustomAppEdit;
import fragments.fCustomAppEmails;
import models.ModelCustomApplicationArchive;
import models.ModelDocumentOfApp;
import models.ModelSetupTabsForCustomAppDocument;
import fragments.fUsers;
import adapters.KeyValueSpinnerAdapter;
import adapters.MyAdapterSpinnerPrice;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import asynctasks.TaskOpportunityUpdateStatus;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import models.ModelSpinnerKeyValue;
import models.ModelUpdateStatus;
import asynctasks.TaskLeadUpdateStatus;
import asynctasks.TaskProposalSyncWithOpp;
import asynctasks.TaskProposalUpdateStatus;
import models.ModelProposalSyncWithOpp;
import models.ModelUpdateStatusLead;
import android.widget.ArrayAdapter;
import asynctasks.TaskOrderUpdateStatus;
import android.annotation.SuppressLint;
import asynctasks.TaskPurchaseUpdateStatus;
import adapters.ExpListApprovalsAdapter;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import asynctasks.TaskCustomAppUpdateStatus;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import models.ModelSecurityRights;
import org.joda.time.DateTimeZone;
import asynctasks.TaskUpdateApprovalStatus;
import models.ModelApproveStatus;
import android.widget.ExpandableListAdapter;

/**
 * Builds the header and content tabs of the proposal screen from one ModelSetupTabsForProposal. It
 * holds no state; everything it needs comes in with the model.
 *
 * Tab helpers, including the quick status-change dialog for custom app
 * documents: it builds the approval list, the status spinner, and the save
 * and cancel actions.
 */
public class TabHelpers {

    /**
     * Builds the header and tab strip for a task screen: colours and fills the priority and title views,
     * wires the picture and title to open the task detail, and sets up the info, notes and attachments tabs.
     */
    public static void setupTabsForTask(Activity thisactivity, View viewOfInflatedLayout, FragmentManager fm, Config config, String picturekeyid, int taskGetId, String taskGetName, int taskGetPriority, int taskActivityType, String jsonRelatedEntities, String jsonReadersIdToString, String jsonWritersIdToString, String selectedTabTag){
        RelativeLayout taskContainer = (RelativeLayout) viewOfInflatedLayout.findViewById(R.id.rl_containerTaskMain);
        taskContainer.setBackgroundColor(Color.parseColor("#2196f3"));

        // The activity type text gets a " - " suffix so the priority can follow it, for example
        // "Call - High".
        String sActivityType = CommonFunctions.getTaskActivityTypeText(thisactivity,taskActivityType) + " - ";
        TextView headerPriorityView = (TextView) viewOfInflatedLayout.findViewById(R.id.tv_headerPriority);
        // priority: 0 = low, 1 = medium, 2 = high
        if (taskGetPriority == 2) {
            headerPriorityView.setBackgroundColor(Color.parseColor("#c10000"));
            headerPriorityView.setText(sActivityType + thisactivity.getString(R.string.task_priority_high));
        } else if (taskGetPriority == 0) {
            headerPriorityView.setBackgroundColor(Color.parseColor("#b8b8b8"));
            headerPriorityView.setText(sActivityType + thisactivity.getString(R.string.task_priority_low));
        } else if (taskGetPriority == 1) {
            headerPriorityView.setBackgroundColor(Color.parseColor("#004aa9"));
            headerPriorityView.setText(sActivityType + thisactivity.getString(R.string.task_priority_medium));
        }

        TextView headerTaskView = (TextView) viewOfInflatedLayout.findViewById(R.id.tv_headerTask);
        headerTaskView.setText(taskGetName);
        // The view tag carries the task id for the click handler. The cast in onClick unboxes it
        // back to an int, so the tag must stay an Integer.
        headerTaskView.setTag(taskGetId);
        headerTaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = (int) v.getTag();

                fTaskDetail fragment = new fTaskDetail();
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                bundle.putString("selectedDomainOfId", config.SelectedDomain());
                fragment.setArguments(bundle);

                FragmentTransaction trans = fm.beginTransaction();
                // Only the header clicks register the fragment under the tag "task"; the info tab
                // at the bottom replaces it without a tag.
                trans.replace(R.id.content_frame, fragment,"task");
                // Each navigation goes on the back stack, so back returns to the screen that was
                // showing before.
                trans.addToBackStack(null);
                // The transaction commits even after the activity state is saved, so a click
                // landing at that point still navigates, but the change may be lost if the
                // activity is restored.
                trans.commitAllowingStateLoss();
            }
        });

        ImageView headerTaskPicture = (ImageView) viewOfInflatedLayout.findViewById(R.id.iv_pictureTask);
        headerTaskPicture.setTag(taskGetId);

        // go to task detail fragment
        headerTaskPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = (int) v.getTag();

                fTaskDetail fragment = new fTaskDetail();
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                bundle.putString("selectedDomainOfId", config.SelectedDomain());
                fragment.setArguments(bundle);

                FragmentTransaction trans = fm.beginTransaction();
                trans.replace(R.id.content_frame, fragment,"task");
                trans.addToBackStack(null);
                trans.commitAllowingStateLoss();
            }
        });

        // picturekeyid must hold a decimal integer, which is used directly as a drawable resource
        // id. Any other text throws NumberFormatException here. The same string is passed on
        // unchanged to the notes and attachments fragments.
        headerTaskPicture.setBackgroundResource((int) Integer.valueOf(picturekeyid));

        final TabLayout tabLayoutTask = (TabLayout) viewOfInflatedLayout.findViewById(R.id.tabLayoutTask);
        tabLayoutTask.setVisibility(View.VISIBLE);
        tabLayoutTask.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayoutTask.setTabMode(TabLayout.MODE_FIXED);

        TabLayout.Tab tabInfo = tabLayoutTask.newTab();
        tabInfo.setText(R.string.info);
        tabInfo.setTag("info");
        // selectedTabTag must not be null, because equals is called on it. Only the tab whose tag
        // matches it is added as selected.
        tabLayoutTask.addTab(tabInfo, selectedTabTag.equals("info"));

        TabLayout.Tab tabNotes = tabLayoutTask.newTab();
        tabNotes.setText(R.string.notes);
        tabNotes.setTag("notes");
        tabLayoutTask.addTab(tabNotes, selectedTabTag.equals("notes"));

        // The attachments tab exists only with the "Files" visibility right. Without that right
        // only two tabs are shown, and a selectedTabTag of "attachments" selects nothing.
        if (CommonFunctions.hasSectionVisibilityRight(thisactivity, "Files")) {
            TabLayout.Tab tabAttachments = tabLayoutTask.newTab();
            tabAttachments.setText(R.string.nav_attachments);
            tabAttachments.setTag("attachments");
            tabLayoutTask.addTab(tabAttachments, selectedTabTag.equals("attachments"));
        }

        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                int pos = tabLayoutTask.getSelectedTabPosition();
                tabLayoutTask.getTabAt(pos).select();
            }
        };
        // The runnable runs 100 ms later, after the listener below has been attached, so tab
        // selection can reach a listener that did not exist when the tabs were added. It reads the
        // current position rather than the tag, so it acts on whatever tab is selected at that
        // moment.
        handler.postDelayed(r, 100);

        // Attach this listener only after all tabs are added, so that adding a tab with
        // setSelected true opens no fragment during setup.
        tabLayoutTask.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                Log.d("TEAMGRAM", "TabHelpers - selected tab:" + tab.getTag());
                // These tags must match the ones set when the tabs were created ("info", "notes",
                // "attachments"). A tab with any other tag opens nothing.
                if (tab.getTag().equals("info")) {
                    fTaskDetail fragment = new fTaskDetail();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", taskGetId);
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());
                    fragment.setArguments(bundle);
                    FragmentTransaction trans = fm.beginTransaction();
                    trans.replace(R.id.content_frame, fragment);
                    trans.addToBackStack(null);
                    trans.commitAllowingStateLoss();

                } else if (tab.getTag().equals("notes")) {
                    fNewsFeed fragment = new fNewsFeed();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());
                    // The notes and attachments fragments get the same "nt_" keys describing the
                    // task, so they can rebuild this header themselves.
                    bundle.putInt("nt_entityId", taskGetId);
                    bundle.putString("nt_entityType", "Task");
                    bundle.putString("nt_Name", taskGetName);
                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);
                    bundle.putInt("nt_task_priority", taskGetPriority);
                    bundle.putInt("nt_task_activitytype", taskActivityType);
                    bundle.putString("nt_task_jsonRelatedEntities", jsonRelatedEntities);
                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    fragment.setArguments(bundle);
                    FragmentTransaction trans = fm.beginTransaction();
                    trans.replace(R.id.content_frame, fragment);
                    trans.addToBackStack(null);
                    trans.commitAllowingStateLoss();
                } else if (tab.getTag().equals("attachments")) {
                    fAttachmentsOfEntity fragment = new fAttachmentsOfEntity();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());
                    bundle.putInt("nt_entityId", taskGetId);
                    bundle.putString("nt_entityType", "Task");
                    bundle.putString("nt_Name", taskGetName);
                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);
                    bundle.putInt("nt_task_priority", taskGetPriority);
                    bundle.putInt("nt_task_activitytype", taskActivityType);
                    bundle.putString("nt_task_jsonRelatedEntities", jsonRelatedEntities);
                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    fragment.setArguments(bundle);
                    FragmentTransaction trans = fm.beginTransaction();
                    trans.replace(R.id.content_frame, fragment);
                    trans.addToBackStack(null);
                    trans.commitAllowingStateLoss();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    // Sets up the header and the tab bar of the order screen.
    public static void setupTabsForOrder(final ModelSetupTabsForOrder m) {
        // The header and tab bar are rebuilt from the fields of m on every call. Every view looked
        // up here must exist in m.view, or the calls that follow throw a NullPointerException.
        RelativeLayout rl_containerOrderMain = (RelativeLayout) m.view.findViewById(R.id.rl_containerOrderMain);
        rl_containerOrderMain.setBackgroundColor(Color.parseColor("#ff5900"));
        final RelativeLayout rl_containerMain2 = (RelativeLayout) m.view.findViewById(R.id.rl_containerOrderMain2);
        // m.nt_order_color is parsed with no fallback, so it must be a valid colour string like
        // "#RRGGBB".
        rl_containerMain2.setBackgroundColor(Color.parseColor(m.nt_order_color));
        TextView tv_headerOrderName = (TextView) m.view.findViewById(R.id.tv_headerOrderName);
        final TextView tv_headerOrderRelatedEntity = (TextView) m.view.findViewById(R.id.tv_headerOrderRelatedEntity);
        final TextView tv_headerOrderStage = (TextView) m.view.findViewById(R.id.tv_headerOrderStage);
        final TextView tv_headerOrderStageChange = (TextView) m.view.findViewById(R.id.tv_headerOrderStageChange);
        final TextView tv_headerOrderAttn = (TextView) m.view.findViewById(R.id.tv_headerOrderAttn);

        // Dates are serialized and parsed as "yyyy-MM-dd'T'HH:mm:ss" with no zone. The tag JSON at
        // line 99 uses this same format.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        // A null or empty attn string hides the attn line without parsing.
        if (m.orderJsonAttn != null && !m.orderJsonAttn.isEmpty()) {

            // Gson returns null for a literal JSON null, which is why the result is checked.
            // Malformed JSON throws JsonSyntaxException instead of reaching the else branch.
            ModelRelatedEntities relation = gson.fromJson(m.orderJsonAttn, ModelRelatedEntities.class);
            if (relation != null) {
                tv_headerOrderAttn.setVisibility(View.VISIBLE);
                tv_headerOrderAttn.setLinksClickable(true);
                tv_headerOrderAttn.setMovementMethod(LinkMovementMethod.getInstance());
                // insert clickable part
                SpannableStringBuilder ssb = new SpannableStringBuilder(m.activity.getString(R.string.attn) + ": ");
                ssb.append(relation.Name);
                // The span covers only the appended name, not the "Attn: " label. For example,
                // with a 6-character label and the name "Ann", ssb has length 9 and the span runs
                // from 9 - 3 = 6 to 9. relation.Name must be non-null here, or append and length()
                // fail.
                ssb.setSpan(new CustomSpans.CustomURLSpanRelations(m.fragmentManager, m.config, relation.Controller, relation.Id, relation.Own, true, "#ffffff"), ssb.length() - relation.Name.length(), ssb.length(), 0);
                tv_headerOrderAttn.setText(ssb,
                        TextView.BufferType.SPANNABLE);
            } else {
                tv_headerOrderAttn.setVisibility(View.GONE);
            }
        } else {
            tv_headerOrderAttn.setVisibility(View.GONE);
        }

        final RelativeLayout rl_containerOrderMain3 = (RelativeLayout) m.view.findViewById(R.id.rl_containerOrderMain3);
        final TextView tv_headerorderstatus = (TextView) m.view.findViewById(R.id.tv_headerorderstatus);
        final TextView tv_headerorderstatusChange = (TextView) m.view.findViewById(R.id.tv_headerorderstatusChange);

        // The approval bar's visibility is set only when approval applies. Otherwise it keeps
        // whatever visibility the layout gave it.
        if (m.nt_order_documentApplicationApproval) {
            rl_containerOrderMain3.setVisibility(View.VISIBLE);
            String tv_ApprovalDescription = "";
            // Only statuses 0 to 3 are handled. Any other value leaves the description empty and
            // the background unchanged from its layout colour. Each case uses the server colour
            // when one is given and its own fallback otherwise. A server colour string must still
            // be something Color.parseColor accepts, or it throws IllegalArgumentException.
            switch (m.nt_order_documentStatus) {
                case 0:
                    tv_ApprovalDescription = m.activity.getString(R.string.customapp_approve_status_draft);
                    rl_containerOrderMain3.setBackgroundColor(Color.parseColor(m.nt_order_documentStatusColor != null ? m.nt_order_documentStatusColor : "#CCCCCC"));
                    break;
                case 1:
                    tv_ApprovalDescription = m.activity.getString(R.string.approve_status_waitingforapproval) + ": " + m.nt_order_documentApprovedByName;
                    rl_containerOrderMain3.setBackgroundColor(Color.parseColor(m.nt_order_documentStatusColor != null ? m.nt_order_documentStatusColor : "#fec107"));
                    break;
                case 2:
                    // new DateTime(...) receives the approval date as given. The rendered date is
                    // then wrapped into the "approved" text with the approver's name in brackets
                    // on the next line.
                    tv_ApprovalDescription = RelDate.DateViewer(m.activity, new DateTime(m.nt_order_documentApproveDate), true, false, true, false);
                    tv_ApprovalDescription = m.activity.getString(R.string.approve_status_approved) + ": " + tv_ApprovalDescription + " (" + m.nt_order_documentApprovedByName + ")";
                    rl_containerOrderMain3.setBackgroundColor(Color.parseColor(m.nt_order_documentStatusColor != null ? m.nt_order_documentStatusColor : "#67B82A"));
                    break;
                case 3://Rejected
                    // Same layout as status 2, using the rejected label.
                    tv_ApprovalDescription = RelDate.DateViewer(m.activity, new DateTime(m.nt_order_documentApproveDate), true, false, true, false);
                    tv_ApprovalDescription = m.activity.getString(R.string.approve_status_rejected) + ": " + tv_ApprovalDescription + " (" + m.nt_order_documentApprovedByName + ")";
                    rl_containerOrderMain3.setBackgroundColor(Color.parseColor(m.nt_order_documentStatusColor != null ? m.nt_order_documentStatusColor : "#ee5b5f"));
                    break;
            }

            tv_headerorderstatus.setText(tv_ApprovalDescription);
            // The tag holds the whole model serialized as JSON with the date format set at line
            // 48. Anything that reads this tag back gets a snapshot of m at setup time, so later
            // changes to m are not reflected in it.
            tv_headerorderstatus.setTag(gson.toJson(m));
            // if has rights 
            if (m.nt_order_documentCanApprove) {
                // The change link is underlined by adding UNDERLINE_TEXT_FLAG to the existing
                // paint flags, so other flags are kept.
                tv_headerorderstatusChange.setVisibility(View.VISIBLE);
                tv_headerorderstatusChange.setPaintFlags(tv_headerorderstatusChange.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                tv_headerorderstatusChange.setText(R.string.changelink);

                tv_headerorderstatusChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The last and fifth view arguments are both tv_headerorderstatus. The
                        // description passed is the field m.tv_ApprovalDescription, not the local
                        // string built above.
                        showQuickApprovalChangeForOrder(m, tv_headerorderstatus, tv_headerorderstatusChange, rl_containerOrderMain3, m.tv_ApprovalDescription, tv_headerOrderStage, tv_headerOrderStageChange, rl_containerMain2, tv_headerorderstatus);
                    }
                });
            } else {
                // Without approve rights the link is hidden, but the status text stays visible.
                tv_headerorderstatusChange.setVisibility(View.GONE);
            }
        }

        // The flag is read from config for the "Order" entity type each time the header is built.
        Boolean hasApproval = m.config.GetHasApproval("Order");
        // The stage can only be changed when the order is editable and either approval is not
        // configured for "Order" or the document status is 2, which is the status shown as
        // approved. Unboxing hasApproval requires GetHasApproval to return a non-null value.
        if (m.nt_order_canEdit && (!hasApproval || m.nt_order_documentStatus == 2)) {
            tv_headerOrderStageChange.setVisibility(View.VISIBLE);
            tv_headerOrderStageChange.setPaintFlags(tv_headerOrderStageChange.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            tv_headerOrderStageChange.setText(R.string.changelink);

            tv_headerOrderStageChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An order already added to account needs a yes/no confirmation before the
                    // stage dialog opens. "No" only cancels the dialog.
                    if (m.nt_order_addedToAccount) {
                        new AlertDialog.Builder(m.activity)
                                .setTitle(m.activity.getString(R.string.order_addedtoaccount_warningtitle))
                                .setMessage(m.activity.getString(R.string.order_addedtoaccount_warning))
                                .setPositiveButton(m.activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        showQuickStateChangeForOrder(m, rl_containerMain2, tv_headerOrderStage, tv_headerorderstatus);
                                    }
                                })
                                .setNegativeButton(m.activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                }).show();
                    } else {
                        showQuickStateChangeForOrder(m, rl_containerMain2, tv_headerOrderStage, tv_headerorderstatus);
                    }
                }
            });
        } else {
            // The stage link is hidden whenever the condition at line 118 fails, including while
            // approval is pending.
            tv_headerOrderStageChange.setVisibility(View.GONE);
        }

        tv_headerOrderName.setText(m.orderGetName);
        tv_headerOrderName.setTag(m.orderGetId);
        tv_headerOrderName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag was set at line 150 from m.orderGetId. The cast expects an Integer
                // there, so storing any other type in that tag throws ClassCastException.
                int itemId = ((Integer) v.getTag());

                fOrderDetail fOrderDetail = new fOrderDetail();
                Bundle args = new Bundle();
                args.putInt("id", itemId);
                args.putString("selectedDomainOfId", m.config.SelectedDomain());

                fOrderDetail.setArguments(args);

                FragmentTransaction ft = m.fragmentManager.beginTransaction();
                // Unlike the tab handlers, this replace uses the "orderDetail" tag. Each tap
                // pushes a new back-stack entry.
                ft.replace(R.id.content_frame, fOrderDetail, "orderDetail");
                ft.addToBackStack(null);
                // commitAllowingStateLoss lets the swap happen even after the activity saved its
                // state. The cost is that the transaction may be dropped if the state is restored.
                ft.commitAllowingStateLoss();
            }
        });

        // CustomURLSpan - setup for clickable related entity inside text
        tv_headerOrderRelatedEntity.setLinksClickable(true);
        tv_headerOrderRelatedEntity.setMovementMethod(LinkMovementMethod.getInstance());
        // insert clickable part
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(m.nt_order_RelatedEntityName);
        // The builder starts empty, so the span runs from 0 to the end and covers the whole
        // related-entity name. m.nt_order_RelatedEntityName must be non-null for append and
        // length() to work.
        ssb.setSpan(new CustomSpans.CustomURLSpanRelations(m.fragmentManager, m.config, m.nt_order_RelatedEntityController, m.nt_order_RelatedEntityId, m.nt_order_RelatedEntityOwn, true, "#ffffff"), ssb.length() - m.nt_order_RelatedEntityName.length(), ssb.length(), 0);
        tv_headerOrderRelatedEntity.setText(ssb,
                TextView.BufferType.SPANNABLE);

        tv_headerOrderStage.setText(m.nt_order_stage);

        // The section metadata is parsed once and reused for the section names and for every
        // visibility check below.
        ModelScheduledRequestsMetadata sr = gson.fromJson(m.config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);
        // The section names are computed even when the matching tab is later hidden.
        String tasksname = CommonFunctions.getSectionName(m.activity, "Tasks", sr, false);
        String purchasesname = CommonFunctions.getSectionName(m.activity, "Purchases", sr, false);

        final TabLayout tabLayout = (TabLayout) m.view.findViewById(R.id.tabLayoutOrder);
        tabLayout.setVisibility(View.VISIBLE);
        // Scrollable mode is used because up to nine tabs can be present once the optional ones
        // are added.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Each tag set here must equal a string checked in onTabSelected. A tab whose tag matches
        // no branch opens nothing.
        TabLayout.Tab tabinfo = tabLayout.newTab().setText(R.string.info);
        tabinfo.setTag("info");
        // Tab order is fixed by the order of addTab calls: info, notes, the optional tasks,
        // purchases and attachments, then applications, the optional accounting, and emails. The
        // second argument selects the tab named by m.tabname.
        tabLayout.addTab(tabinfo, m.tabname.equals("info"));

        TabLayout.Tab tabnotes = tabLayout.newTab().setText(R.string.notes);
        tabnotes.setTag("notes");
        tabLayout.addTab(tabnotes, m.tabname.equals("notes"));

        // Tasks, Purchases and Files are shown only when the visibility right check passes for
        // that section.
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(m.activity, "Tasks", sr)) {
            TabLayout.Tab tabTasks = tabLayout.newTab().setText(tasksname);
            tabTasks.setTag("tasks");
            tabLayout.addTab(tabTasks, m.tabname.equals("tasks"));
        }
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(m.activity, "Purchases", sr)) {
            TabLayout.Tab tabPurchases = tabLayout.newTab().setText(purchasesname);
            tabPurchases.setTag("purchases");
            tabLayout.addTab(tabPurchases, m.tabname.equals("purchases"));
        }
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(m.activity, "Files", sr)) {
            TabLayout.Tab tabFiles = tabLayout.newTab().setText(R.string.nav_attachments);
            tabFiles.setTag("attachments");
            tabLayout.addTab(tabFiles, m.tabname.equals("attachments"));
        }

        TabLayout.Tab tabApplications = tabLayout.newTab().setText(R.string.nav_applications);
        tabApplications.setTag("applications");
        tabLayout.addTab(tabApplications, m.tabname.equals("applications"));

        boolean usesAccounting = m.config.GetUsesAccounting();
        // Accounting needs both the section right and the accounting setting in the config.
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(m.activity, "Accounting", sr) && usesAccounting) {
            TabLayout.Tab tabAccounting = tabLayout.newTab().setText(R.string.nav_accounting);
            tabAccounting.setTag("accounting");
            tabLayout.addTab(tabAccounting, m.tabname.equals("accounting"));
        }

        // The emails tab is always present and is added last.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.sales_tab_email).setTag("emails"), m.tabname.equals("emails"));

        // The tabs are added before the listener is attached at line 234, so selecting a tab
        // through addTab raises no onTabSelected call. This delayed select() runs after the
        // listener is in place and acts on whatever tab is selected then. It relies on m.tabname
        // matching one of the tags above. If nothing is selected, getSelectedTabPosition() returns
        // -1, getTabAt(-1) returns null, and calling select() on it throws.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).select();
            }
        }, 100);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The log line records each tab switch with its tag.
                Log.d("CRMAPP", "TabHelpers - selected tab:" + tab.getTag());

                // The tag is compared with equals, so every tab must carry a non-null tag, or
                // getTag().equals throws.
                if (tab.getTag().equals("info")) {

                    fOrderDetail fOrderDetail = new fOrderDetail();
                    Bundle args = new Bundle();
                    args.putInt("id", m.orderGetId);
                    args.putString("selectedDomainOfId", m.config.SelectedDomain());

                    fOrderDetail.setArguments(args);
                    FragmentTransaction ft = m.fragmentManager.beginTransaction();
                    // Every branch replaces content_frame and adds a back-stack entry, so each tab
                    // switch is one back press.
                    ft.replace(R.id.content_frame, fOrderDetail)
                            .addToBackStack(null).commitAllowingStateLoss();
                } else if (tab.getTag().equals("notes")) {
                    fNewsFeed fNewsFeed = new fNewsFeed();
                    Bundle args = new Bundle();

                    args.putString("selectedDomainOfId", m.config.SelectedDomain());

                    // The same set of keys is written for notes, emails, attachments, tasks,
                    // purchases, applications and accounting. A key renamed here must be renamed
                    // in all of these branches and in the fragment that reads it.
                    args.putInt("nt_entityId", m.orderGetId);
                    args.putString("nt_entityType", "Order");
                    args.putString("nt_Name", m.orderGetName);

                    args.putString("nt_order_stage", m.nt_order_stage);
                    args.putInt("nt_order_RelatedEntityId", m.nt_order_RelatedEntityId);
                    args.putString("nt_order_RelatedEntityName", m.nt_order_RelatedEntityName);
                    args.putString("nt_order_RelatedEntityController", m.nt_order_RelatedEntityController);
                    // A null Boolean is stored as false, because putBoolean takes a primitive and
                    // unboxing null would throw.
                    args.putBoolean("nt_order_RelatedEntityOwn", m.nt_order_RelatedEntityOwn == null ? false : m.nt_order_RelatedEntityOwn);

                    args.putInt("nt_order_StageId", m.orderStageId);
                    args.putInt("nt_order_Status", m.orderStatus);
                    args.putInt("nt_order_CustomStageId", m.orderCustomStageId);
                    args.putString("nt_order_color", m.nt_order_color);

                    args.putString("nt_jsonReadersIdToString", m.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", m.jsonWritersIdToString);

                    args.putInt("nt_order_relatedEntityOpportunityId", m.nt_order_relatedEntityOpportunityId);
                    args.putString("nt_order_relatedEntityOpportunityDisplayname", m.nt_order_relatedEntityOpportunityDisplayname);
                    args.putString("nt_order_relatedEntityOpportunityClassName", m.nt_order_relatedEntityOpportunityClassName);
                    // Same null-to-false mapping as the related-entity own flag.
                    args.putBoolean("nt_order_relatedEntityOpportunityOwn", m.nt_order_relatedEntityOpportunityOwn == null ? false : m.nt_order_relatedEntityOpportunityOwn);

                    args.putBoolean("nt_order_canEdit", m.nt_order_canEdit);

                    args.putBoolean("nt_order_addedToAccount", m.nt_order_addedToAccount);
                    // Date values go in as Serializable, so the receiving fragment must read them
                    // with getSerializable.
                    args.putSerializable("nt_order_FullfilledDate", m.orderFullfilledDate);

                    //Approval
                    args.putInt("nt_order_documentStatus", m.nt_order_documentStatus);
                    args.putBoolean("nt_order_documentCanApprove", m.nt_order_documentCanApprove);
                    args.putBoolean("nt_order_documentApplicationApproval", m.nt_order_documentApplicationApproval);
                    args.putString("nt_order_documentApprovedByName", m.nt_order_documentApprovedByName);
                    args.putSerializable("nt_order_documentApproveDate", m.nt_order_documentApproveDate);
                    args.putString("nt_order_documentStatusColor", m.nt_order_documentStatusColor);
                    args.putString("nt_order_documentApprovalDescription", m.nt_order_documentApprovalDescription);

                    // The raw attn JSON is passed through unparsed, so the receiving fragment can
                    // rebuild the header the same way.
                    args.putString("nt_order_JsonAttn", m.orderJsonAttn);

                    // The full order JSON is passed so the fragment can work from the same order
                    // data without fetching it again.
                    args.putString("jsonOrderGet", m.jsonOrderGet);

                    fNewsFeed.setArguments(args);

                    FragmentTransaction ft = m.fragmentManager.beginTransaction();
                    ft.replace(R.id.content_frame, fNewsFeed)
                            .addToBackStack(null).commitAllowingStateLoss();
                } else if (tab.getTag().equals("emails")) {
                    fOrderEmails fOrderEmails = new fOrderEmails();
                    Bundle args = new Bundle();

                    args.putString("selectedDomainOfId", m.config.SelectedDomain());

                    args.putInt("nt_entityId", m.orderGetId);
                    args.putString("nt_entityType", "Order");
                    args.putString("nt_Name", m.orderGetName);

                    args.putString("nt_order_stage", m.nt_order_stage);
                    args.putInt("nt_order_RelatedEntityId", m.nt_order_RelatedEntityId);
                    args.putString("nt_order_RelatedEntityName", m.nt_order_RelatedEntityName);
                    args.putString("nt_order_RelatedEntityController", m.nt_order_RelatedEntityController);
                    // Same null-to-false mapping as in the notes branch.
                    args.putBoolean("nt_order_RelatedEntityOwn", m.nt_order_RelatedEntityOwn == null ? false : m.nt_order_RelatedEntityOwn);

                    args.putInt("nt_order_StageId", m.orderStageId);
                    args.putInt("nt_order_Status", m.orderStatus);
                    args.putInt("nt_order_CustomStageId", m.orderCustomStageId);
                    args.putString("nt_order_color", m.nt_order_color);

                    args.putString("nt_jsonReadersIdToString", m.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", m.jsonWritersIdToString);

                    args.putInt("nt_order_relatedEntityOpportunityId", m.nt_order_relatedEntityOpportunityId);
                    args.putString("nt_order_relatedEntityOpportunityDisplayname", m.nt_order_relatedEntityOpportunityDisplayname);
                    args.putString("nt_order_relatedEntityOpportunityClassName", m.nt_order_relatedEntityOpportunityClassName);
                    // Same null-to-false mapping as in the notes branch.
                    args.putBoolean("nt_order_relatedEntityOpportunityOwn", m.nt_order_relatedEntityOpportunityOwn == null ? false : m.nt_order_relatedEntityOpportunityOwn);

                    args.putBoolean("nt_order_canEdit", m.nt_order_canEdit);

                    args.putBoolean("nt_order_addedToAccount", m.nt_order_addedToAccount);
                    args.putSerializable("nt_order_FullfilledDate", m.orderFullfilledDate);

                    //Approval
                    args.putInt("nt_order_documentStatus", m.nt_order_documentStatus);
                    args.putBoolean("nt_order_documentCanApprove", m.nt_order_documentCanApprove);
                    args.putBoolean("nt_order_documentApplicationApproval", m.nt_order_documentApplicationApproval);
                    args.putString("nt_order_documentApprovedByName", m.nt_order_documentApprovedByName);
                    args.putSerializable("nt_order_documentApproveDate", m.nt_order_documentApproveDate);
                    args.putString("nt_order_documentStatusColor", m.nt_order_documentStatusColor);
                    args.putString("nt_order_documentApprovalDescription", m.nt_order_documentApprovalDescription);

                    args.putString("nt_order_JsonAttn", m.orderJsonAttn);

                    args.putString("jsonOrderGet", m.jsonOrderGet);

                    fOrderEmails.setArguments(args);
                    FragmentTransaction ft = m.fragmentManager.beginTransaction();
                    ft.replace(R.id.content_frame, fOrderEmails)
                            .addToBackStack(null).commitAllowingStateLoss();
                } else if (tab.getTag().equals("attachments")) {
                    fAttachmentsOfEntity fAttachmentsOfEntity = new fAttachmentsOfEntity();
                    Bundle args = new Bundle();

                    args.putString("selectedDomainOfId", m.config.SelectedDomain());

                    args.putInt("nt_entityId", m.orderGetId);
                    args.putString("nt_entityType", "Order");
                    args.putString("nt_Name", m.orderGetName);

                    args.putString("nt_order_stage", m.nt_order_stage);
                    args.putInt("nt_order_RelatedEntityId", m.nt_order_RelatedEntityId);
                    args.putString("nt_order_RelatedEntityName", m.nt_order_RelatedEntityName);
                    args.putString("nt_order_RelatedEntityController", m.nt_order_RelatedEntityController);
                    // Same null-to-false mapping as in the notes branch.
                    args.putBoolean("nt_order_RelatedEntityOwn", m.nt_order_RelatedEntityOwn == null ? false : m.nt_order_RelatedEntityOwn);

                    args.putInt("nt_order_StageId", m.orderStageId);
                    args.putInt("nt_order_Status", m.orderStatus);
                    args.putInt("nt_order_CustomStageId", m.orderCustomStageId);
                    args.putString("nt_order_color", m.nt_order_color);

                    args.putString("nt_jsonReadersIdToString", m.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", m.jsonWritersIdToString);

                    args.putInt("nt_order_relatedEntityOpportunityId", m.nt_order_relatedEntityOpportunityId);
                    args.putString("nt_order_relatedEntityOpportunityDisplayname", m.nt_order_relatedEntityOpportunityDisplayname);
                    args.putString("nt_order_relatedEntityOpportunityClassName", m.nt_order_relatedEntityOpportunityClassName);
                    args.putBoolean("nt_order_relatedEntityOpportunityOwn", m.nt_order_relatedEntityOpportunityOwn == null ? false : m.nt_order_relatedEntityOpportunityOwn);

                    args.putBoolean("nt_order_canEdit", m.nt_order_canEdit);

                    args.putBoolean("nt_order_addedToAccount", m.nt_order_addedToAccount);
                    args.putSerializable("nt_order_FullfilledDate", m.orderFullfilledDate);

                    //Approval
                    args.putInt("nt_order_documentStatus", m.nt_order_documentStatus);
                    args.putBoolean("nt_order_documentCanApprove", m.nt_order_documentCanApprove);
                    args.putBoolean("nt_order_documentApplicationApproval", m.nt_order_documentApplicationApproval);
                    args.putString("nt_order_documentApprovedByName", m.nt_order_documentApprovedByName);
                    args.putSerializable("nt_order_documentApproveDate", m.nt_order_documentApproveDate);
                    args.putString("nt_order_documentStatusColor", m.nt_order_documentStatusColor);
                    args.putString("nt_order_documentApprovalDescription", m.nt_order_documentApprovalDescription);

                    args.putString("nt_order_JsonAttn", m.orderJsonAttn);

                    args.putString("jsonOrderGet", m.jsonOrderGet);

                    fAttachmentsOfEntity.setArguments(args);
                    FragmentTransaction ft = m.fragmentManager.beginTransaction();
                    ft.replace(R.id.content_frame, fAttachmentsOfEntity)
                            .addToBackStack(null).commitAllowingStateLoss();
                } else if (tab.getTag().equals("tasks")) {
                    fTasks fTasks = new fTasks();
                    Bundle args = new Bundle();

                    args.putString("selectedDomainOfId", m.config.SelectedDomain());

                    args.putInt("nt_entityId", m.orderGetId);
                    args.putString("nt_entityType", "Order");
                    args.putString("nt_Name", m.orderGetName);

                    args.putString("nt_order_stage", m.nt_order_stage);
                    args.putInt("nt_order_RelatedEntityId", m.nt_order_RelatedEntityId);
                    args.putString("nt_order_RelatedEntityName", m.nt_order_RelatedEntityName);
                    args.putString("nt_order_RelatedEntityController", m.nt_order_RelatedEntityController);
                    // Same null-to-false mapping as in the notes branch.
                    args.putBoolean("nt_order_RelatedEntityOwn", m.nt_order_RelatedEntityOwn == null ? false : m.nt_order_RelatedEntityOwn);

                    args.putInt("nt_order_StageId", m.orderStageId);
                    args.putInt("nt_order_Status", m.orderStatus);
                    args.putInt("nt_order_CustomStageId", m.orderCustomStageId);
                    args.putString("nt_order_color", m.nt_order_color);

                    args.putString("nt_jsonReadersIdToString", m.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", m.jsonWritersIdToString);

                    args.putInt("nt_order_relatedEntityOpportunityId", m.nt_order_relatedEntityOpportunityId);
                    args.putString("nt_order_relatedEntityOpportunityDisplayname", m.nt_order_relatedEntityOpportunityDisplayname);
                    args.putString("nt_order_relatedEntityOpportunityClassName", m.nt_order_relatedEntityOpportunityClassName);
                    args.putBoolean("nt_order_relatedEntityOpportunityOwn", m.nt_order_relatedEntityOpportunityOwn == null ? false : m.nt_order_relatedEntityOpportunityOwn);

                    args.putBoolean("nt_order_canEdit", m.nt_order_canEdit);

                    args.putBoolean("nt_order_addedToAccount", m.nt_order_addedToAccount);
                    args.putSerializable("nt_order_FullfilledDate", m.orderFullfilledDate);

                    //Approval
                    args.putInt("nt_order_documentStatus", m.nt_order_documentStatus);
                    args.putBoolean("nt_order_documentCanApprove", m.nt_order_documentCanApprove);
                    args.putBoolean("nt_order_documentApplicationApproval", m.nt_order_documentApplicationApproval);
                    args.putString("nt_order_documentApprovedByName", m.nt_order_documentApprovedByName);
                    args.putSerializable("nt_order_documentApproveDate", m.nt_order_documentApproveDate);
                    args.putString("nt_order_documentStatusColor", m.nt_order_documentStatusColor);
                    args.putString("nt_order_documentApprovalDescription", m.nt_order_documentApprovalDescription);

                    args.putString("nt_order_JsonAttn", m.orderJsonAttn);

                    args.putString("jsonOrderGet", m.jsonOrderGet);

                    fTasks.setArguments(args);
                    FragmentTransaction ft = m.fragmentManager.beginTransaction();
                    ft.replace(R.id.content_frame, fTasks)
                            .addToBackStack(null).commitAllowingStateLoss();
                } else if (tab.getTag().equals("purchases")) {

                    fPurchases fPurchases = new fPurchases();
                    Bundle args = new Bundle();

                    args.putString("selectedDomainOfId", m.config.SelectedDomain());

                    args.putInt("nt_entityId", m.orderGetId);
                    args.putString("nt_entityType", "Order");
                    args.putString("nt_Name", m.orderGetName);

                    args.putString("nt_order_stage", m.nt_order_stage);
                    args.putInt("nt_order_RelatedEntityId", m.nt_order_RelatedEntityId);
                    args.putString("nt_order_RelatedEntityName", m.nt_order_RelatedEntityName);
                    args.putString("nt_order_RelatedEntityController", m.nt_order_RelatedEntityController);
                    // Same null-to-false mapping as in the notes branch.
                    args.putBoolean("nt_order_RelatedEntityOwn", m.nt_order_RelatedEntityOwn == null ? false : m.nt_order_RelatedEntityOwn);

                    args.putInt("nt_order_StageId", m.orderStageId);
                    args.putInt("nt_order_Status", m.orderStatus);
                    args.putInt("nt_order_CustomStageId", m.orderCustomStageId);
                    args.putString("nt_order_color", m.nt_order_color);

                    args.putString("nt_jsonReadersIdToString", m.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", m.jsonWritersIdToString);

                    args.putInt("nt_order_relatedEntityOpportunityId", m.nt_order_relatedEntityOpportunityId);
                    args.putString("nt_order_relatedEntityOpportunityDisplayname", m.nt_order_relatedEntityOpportunityDisplayname);
                    args.putString("nt_order_relatedEntityOpportunityClassName", m.nt_order_relatedEntityOpportunityClassName);
                    args.putBoolean("nt_order_relatedEntityOpportunityOwn", m.nt_order_relatedEntityOpportunityOwn == null ? false : m.nt_order_relatedEntityOpportunityOwn);

                    args.putBoolean("nt_order_canEdit", m.nt_order_canEdit);

                    args.putBoolean("nt_order_addedToAccount", m.nt_order_addedToAccount);
                    args.putSerializable("nt_order_FullfilledDate", m.orderFullfilledDate);

                    //Approval
                    args.putInt("nt_order_documentStatus", m.nt_order_documentStatus);
                    args.putBoolean("nt_order_documentCanApprove", m.nt_order_documentCanApprove);
                    args.putBoolean("nt_order_documentApplicationApproval", m.nt_order_documentApplicationApproval);
                    args.putString("nt_order_documentApprovedByName", m.nt_order_documentApprovedByName);
                    args.putSerializable("nt_order_documentApproveDate", m.nt_order_documentApproveDate);
                    args.putString("nt_order_documentStatusColor", m.nt_order_documentStatusColor);
                    args.putString("nt_order_documentApprovalDescription", m.nt_order_documentApprovalDescription);

                    args.putString("nt_order_JsonAttn", m.orderJsonAttn);

                    args.putString("jsonOrderGet", m.jsonOrderGet);

                    fPurchases.setArguments(args);
                    FragmentTransaction ft = m.fragmentManager.beginTransaction();
                    ft.replace(R.id.content_frame, fPurchases)
                            .addToBackStack(null).commitAllowingStateLoss();
                } else if (tab.getTag().equals("applications")) {

                    fApplicationsOfEntity fApplicationsOfEntity = new fApplicationsOfEntity();
                    Bundle args = new Bundle();

                    args.putString("selectedDomainOfId", m.config.SelectedDomain());

                    args.putInt("nt_entityId", m.orderGetId);
                    args.putString("nt_entityType", "Order");
                    args.putString("nt_Name", m.orderGetName);

                    args.putString("nt_order_stage", m.nt_order_stage);
                    args.putInt("nt_order_RelatedEntityId", m.nt_order_RelatedEntityId);
                    args.putString("nt_order_RelatedEntityName", m.nt_order_RelatedEntityName);
                    args.putString("nt_order_RelatedEntityController", m.nt_order_RelatedEntityController);
                    // Same null-to-false mapping as in the notes branch.
                    args.putBoolean("nt_order_RelatedEntityOwn", m.nt_order_RelatedEntityOwn == null ? false : m.nt_order_RelatedEntityOwn);

                    args.putInt("nt_order_StageId", m.orderStageId);
                    args.putInt("nt_order_Status", m.orderStatus);
                    args.putInt("nt_order_CustomStageId", m.orderCustomStageId);
                    args.putString("nt_order_color", m.nt_order_color);

                    args.putString("nt_jsonReadersIdToString", m.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", m.jsonWritersIdToString);

                    args.putInt("nt_order_relatedEntityOpportunityId", m.nt_order_relatedEntityOpportunityId);
                    args.putString("nt_order_relatedEntityOpportunityDisplayname", m.nt_order_relatedEntityOpportunityDisplayname);
                    args.putString("nt_order_relatedEntityOpportunityClassName", m.nt_order_relatedEntityOpportunityClassName);
                    args.putBoolean("nt_order_relatedEntityOpportunityOwn", m.nt_order_relatedEntityOpportunityOwn == null ? false : m.nt_order_relatedEntityOpportunityOwn);

                    args.putBoolean("nt_order_canEdit", m.nt_order_canEdit);

                    args.putBoolean("nt_order_addedToAccount", m.nt_order_addedToAccount);
                    args.putSerializable("nt_order_FullfilledDate", m.orderFullfilledDate);

                    //Approval
                    args.putInt("nt_order_documentStatus", m.nt_order_documentStatus);
                    args.putBoolean("nt_order_documentCanApprove", m.nt_order_documentCanApprove);
                    args.putBoolean("nt_order_documentApplicationApproval", m.nt_order_documentApplicationApproval);
                    args.putString("nt_order_documentApprovedByName", m.nt_order_documentApprovedByName);
                    args.putSerializable("nt_order_documentApproveDate", m.nt_order_documentApproveDate);
                    args.putString("nt_order_documentStatusColor", m.nt_order_documentStatusColor);
                    args.putString("nt_order_documentApprovalDescription", m.nt_order_documentApprovalDescription);

                    args.putString("nt_order_JsonAttn", m.orderJsonAttn);

                    args.putString("jsonOrderGet", m.jsonOrderGet);

                    fApplicationsOfEntity.setArguments(args);
                    FragmentTransaction ft = m.fragmentManager.beginTransaction();
                    ft.replace(R.id.content_frame, fApplicationsOfEntity)
                            .addToBackStack(null).commitAllowingStateLoss();
                } else if (tab.getTag().equals("accounting")) {
                    fOrderTransactions fOrderTransactions = new fOrderTransactions();
                    Bundle args = new Bundle();

                    args.putString("selectedDomainOfId", m.config.SelectedDomain());

                    args.putInt("nt_entityId", m.orderGetId);
                    args.putString("nt_entityType", "Order");
                    args.putString("nt_Name", m.orderGetName);

                    args.putString("nt_order_stage", m.nt_order_stage);
                    args.putInt("nt_order_RelatedEntityId", m.nt_order_RelatedEntityId);
                    args.putString("nt_order_RelatedEntityName", m.nt_order_RelatedEntityName);
                    args.putString("nt_order_RelatedEntityController", m.nt_order_RelatedEntityController);
                    // Same null-to-false mapping as in the notes branch.
                    args.putBoolean("nt_order_RelatedEntityOwn", m.nt_order_RelatedEntityOwn == null ? false : m.nt_order_RelatedEntityOwn);

                    args.putInt("nt_order_StageId", m.orderStageId);
                    args.putInt("nt_order_Status", m.orderStatus);
                    args.putInt("nt_order_CustomStageId", m.orderCustomStageId);
                    args.putString("nt_order_color", m.nt_order_color);

                    args.putString("nt_jsonReadersIdToString", m.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", m.jsonWritersIdToString);

                    args.putInt("nt_order_relatedEntityOpportunityId", m.nt_order_relatedEntityOpportunityId);
                    args.putString("nt_order_relatedEntityOpportunityDisplayname", m.nt_order_relatedEntityOpportunityDisplayname);
                    args.putString("nt_order_relatedEntityOpportunityClassName", m.nt_order_relatedEntityOpportunityClassName);
                    args.putBoolean("nt_order_relatedEntityOpportunityOwn", m.nt_order_relatedEntityOpportunityOwn == null ? false : m.nt_order_relatedEntityOpportunityOwn);

                    args.putBoolean("nt_order_canEdit", m.nt_order_canEdit);

                    args.putBoolean("nt_order_addedToAccount", m.nt_order_addedToAccount);
                    args.putSerializable("nt_order_FullfilledDate", m.orderFullfilledDate);

                    //Approval
                    args.putInt("nt_order_documentStatus", m.nt_order_documentStatus);
                    args.putBoolean("nt_order_documentCanApprove", m.nt_order_documentCanApprove);
                    args.putBoolean("nt_order_documentApplicationApproval", m.nt_order_documentApplicationApproval);
                    args.putString("nt_order_documentApprovedByName", m.nt_order_documentApprovedByName);
                    args.putSerializable("nt_order_documentApproveDate", m.nt_order_documentApproveDate);
                    args.putString("nt_order_documentStatusColor", m.nt_order_documentStatusColor);
                    args.putString("nt_order_documentApprovalDescription", m.nt_order_documentApprovalDescription);

                    args.putString("nt_order_JsonAttn", m.orderJsonAttn);

                    args.putString("jsonOrderGet", m.jsonOrderGet);

                    fOrderTransactions.setArguments(args);
                    FragmentTransaction ft = m.fragmentManager.beginTransaction();
                    ft.replace(R.id.content_frame, fOrderTransactions)
                            .addToBackStack(null).commitAllowingStateLoss();
                }

            }

            // Selecting the current tab again opens nothing new, so re-tapping a tab leaves the
            // shown fragment and the back stack as they are.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Nothing happens when a tab loses selection. The next onTabSelected does the fragment
            // swap.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    public static void setupTabsForPurchase(final ModelSetupTabsForPurchase modelSetupTabsForPurchase) {

        RelativeLayout rl_containerOrderMain = ((RelativeLayout) modelSetupTabsForPurchase.view.findViewById(R.id.rl_containerOrderMain));
        // Color.parseColor throws IllegalArgumentException on a null or malformed string.
        // nt_order_color at 43 is passed without a fallback, so it must be a valid color.
        rl_containerOrderMain.setBackgroundColor(Color.parseColor("#ff5900"));

        final RelativeLayout rl_containerMain2 = ((RelativeLayout) modelSetupTabsForPurchase.view.findViewById(R.id.rl_containerOrderMain2));
        rl_containerMain2.setBackgroundColor(Color.parseColor(modelSetupTabsForPurchase.nt_order_color));

        TextView tv_headerOrderName = (TextView) modelSetupTabsForPurchase.view.findViewById(R.id.tv_headerOrderName);
        TextView tv_headerOrderRelatedEntity = (TextView) modelSetupTabsForPurchase.view.findViewById(R.id.tv_headerOrderRelatedEntity);
        final TextView tv_headerOrderStage = (TextView) modelSetupTabsForPurchase.view.findViewById(R.id.tv_headerOrderStage);
        final TextView tv_headerOrderStageChange = (TextView) modelSetupTabsForPurchase.view.findViewById(R.id.tv_headerOrderStageChange);
        TextView tv_headerOrderAttn = (TextView) modelSetupTabsForPurchase.view.findViewById(R.id.tv_headerOrderAttn);

        // The date format is shared by the parse at 54 and 185 and by the toJson tag at 100. A
        // reader that parses the tag back needs this same pattern.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        // The attn line is shown only when the JSON is non-empty and parses to an object. Gson
        // returns null for JSON "null", and that case hides the view as well.
        if (modelSetupTabsForPurchase.orderJsonAttn!=null && !modelSetupTabsForPurchase.orderJsonAttn.isEmpty()) {
            ModelRelatedEntities attnData = gson.fromJson(modelSetupTabsForPurchase.orderJsonAttn, ModelRelatedEntities.class);
            if (attnData!=null) {
                tv_headerOrderAttn.setVisibility(View.VISIBLE);
                tv_headerOrderAttn.setLinksClickable(true);
                tv_headerOrderAttn.setMovementMethod(LinkMovementMethod.getInstance());
                SpannableStringBuilder ssb = new SpannableStringBuilder(modelSetupTabsForPurchase.activity.getString(R.string.attn) + ": ");
                ssb.append(attnData.Name);
                // The span covers only the name, not the localized "Attn: " prefix. For a prefix
                // of length 6 and the name "Acme", the range is 6..10. A null Name throws here.
                ssb.setSpan(new CustomSpans.CustomURLSpanRelations(modelSetupTabsForPurchase.fragmentManager, modelSetupTabsForPurchase.config,attnData.Controller, attnData.Id, attnData.Own,true,"#ffffff"), ssb.length() - attnData.Name.length(), ssb.length(), 0);
                tv_headerOrderAttn.setText(ssb, TextView.BufferType.SPANNABLE);
            }else {
                tv_headerOrderAttn.setVisibility(View.GONE);
            }
        }else {
            tv_headerOrderAttn.setVisibility(View.GONE);
        }

        final RelativeLayout rl_containerOrderMain3 = (RelativeLayout)modelSetupTabsForPurchase.view.findViewById(R.id.rl_containerOrderMain3);
        final TextView tv_headerorderstatus = (TextView)modelSetupTabsForPurchase.view.findViewById(R.id.tv_headerorderstatus);
        final TextView tv_headerorderstatusChange = (TextView) modelSetupTabsForPurchase.view.findViewById(R.id.tv_headerorderstatusChange);
        // This stays empty if nt_order_documentStatus is not 0 to 3. The status bar is then shown
        // with empty text and keeps its previous background.
        String headerText="";
        if (modelSetupTabsForPurchase.nt_order_documentApplicationApproval)
        {
            rl_containerOrderMain3.setVisibility(View.VISIBLE);


            switch (modelSetupTabsForPurchase.nt_order_documentStatus)
            {
                case 0:
                    headerText=modelSetupTabsForPurchase.activity.getString(R.string.customapp_approve_status_draft);
                    // The server-sent color, if present, overrides the per-status default in every
                    // case. It is not checked, so an invalid value throws.
                    rl_containerOrderMain3.setBackgroundColor(Color.parseColor(modelSetupTabsForPurchase.nt_order_documentStatusColor!=null?modelSetupTabsForPurchase.nt_order_documentStatusColor:"#CCCCCC"));
                    break;
                case 1:
                    headerText=modelSetupTabsForPurchase.activity.getString(R.string.approve_status_waitingforapproval)+": "+ modelSetupTabsForPurchase.nt_order_documentApprovedByName;
                    rl_containerOrderMain3.setBackgroundColor(Color.parseColor(modelSetupTabsForPurchase.nt_order_documentStatusColor!=null?modelSetupTabsForPurchase.nt_order_documentStatusColor:"#fec107"));
                    break;
                case 2:
                    // The approved and rejected texts need nt_order_documentApproveDate. A null
                    // value goes to new DateTime(...), which Joda treats as the current instant,
                    // so the current time would be shown.
                    headerText=modelSetupTabsForPurchase.activity.getString(R.string.approve_status_approved)+": "+ RelDate.DateViewer(modelSetupTabsForPurchase.activity, new DateTime(modelSetupTabsForPurchase.nt_order_documentApproveDate), true, false, true, false)+" ("+ modelSetupTabsForPurchase.nt_order_documentApprovedByName+")";
                    rl_containerOrderMain3.setBackgroundColor(Color.parseColor(modelSetupTabsForPurchase.nt_order_documentStatusColor!=null?modelSetupTabsForPurchase.nt_order_documentStatusColor:"#67B82A"));
                    break;
                case 3:
                    headerText=modelSetupTabsForPurchase.activity.getString(R.string.approve_status_rejected)+": "+ RelDate.DateViewer(modelSetupTabsForPurchase.activity, new DateTime(modelSetupTabsForPurchase.nt_order_documentApproveDate), true, false, true, false)+" ("+ modelSetupTabsForPurchase.nt_order_documentApprovedByName+")";
                    rl_containerOrderMain3.setBackgroundColor(Color.parseColor(modelSetupTabsForPurchase.nt_order_documentStatusColor!=null?modelSetupTabsForPurchase.nt_order_documentStatusColor:"#ee5b5f"));
                    break;

            }
            tv_headerorderstatus.setText(headerText);
            // The whole model is stored as JSON on the status view. This includes the activity,
            // view, fragmentManager and config fields, which Gson will try to serialize.
            tv_headerorderstatus.setTag(gson.toJson(modelSetupTabsForPurchase));
            if (modelSetupTabsForPurchase.nt_order_documentCanApprove)
            {
                tv_headerorderstatusChange.setVisibility(View.VISIBLE);
                tv_headerorderstatusChange.setPaintFlags(tv_headerorderstatusChange.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                tv_headerorderstatusChange.setText(R.string.changelink);
                tv_headerorderstatusChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // tv_headerorderstatus is passed twice, in two parameter positions. The
                        // views are handed over so the dialog can update the header in place after
                        // an approval change.
                        showQuickApprovalChangeForPurchase(modelSetupTabsForPurchase, tv_headerorderstatus, tv_headerorderstatusChange, rl_containerOrderMain3, modelSetupTabsForPurchase.tv_ApprovalDescription, tv_headerOrderStage,tv_headerOrderStageChange, rl_containerMain2, tv_headerorderstatus);
                    }
                });
            }else {
                tv_headerorderstatusChange.setVisibility(View.GONE);
            }
        }


        // This is a Boolean, not a boolean. A null from GetHasApproval unboxes in the next
        // condition and throws.
        Boolean hasApproval=modelSetupTabsForPurchase.config.GetHasApproval("Purchase");
        // Without approval, canEdit alone allows a stage change. With approval, the document must
        // also be approved (status 2).
        if (modelSetupTabsForPurchase.nt_order_canEdit && (!hasApproval || modelSetupTabsForPurchase.nt_order_documentStatus==2)) {
            tv_headerOrderStageChange.setVisibility(View.VISIBLE);
            tv_headerOrderStageChange.setPaintFlags(tv_headerOrderStageChange.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            tv_headerOrderStageChange.setText(R.string.changelink);
            tv_headerOrderStageChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // For an order already added to the account, a confirm dialog asks first, and
                    // showQuickStateChangeForPurchase runs only on "yes". "No" cancels without
                    // changes.
                    if (modelSetupTabsForPurchase.nt_order_addedToAccount) {
                        new AlertDialog.Builder(modelSetupTabsForPurchase.activity)
                                .setTitle(modelSetupTabsForPurchase.activity.getString(R.string.order_addedtoaccount_warningtitle))
                                .setMessage(modelSetupTabsForPurchase.activity.getString(R.string.order_addedtoaccount_warning))
                                .setPositiveButton(modelSetupTabsForPurchase.activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        showQuickStateChangeForPurchase(modelSetupTabsForPurchase,rl_containerMain2, tv_headerOrderStage, tv_headerorderstatus);
                                    }
                                })
                                .setNegativeButton(modelSetupTabsForPurchase.activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // canceled.
                                        dialog.cancel();
                                    }
                                }).show();
                    } else {
                        showQuickStateChangeForPurchase(modelSetupTabsForPurchase, rl_containerMain2, tv_headerOrderStage, tv_headerorderstatus);
                    }


                }
            });
        }else {
            tv_headerOrderStageChange.setVisibility(View.GONE);
        }

        tv_headerOrderName.setText(modelSetupTabsForPurchase.orderGetName);
        // The id is stored as a tag and read back in the click handler. The cast at 160 needs an
        // Integer tag, so orderGetId must stay an int or Integer.
        tv_headerOrderName.setTag(modelSetupTabsForPurchase.orderGetId);

        tv_headerOrderName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int current_id = (int) v.getTag();

                fPurchaseDetail fragment = new fPurchaseDetail();
                final Bundle args = new Bundle();
                args.putInt("id", current_id);
                args.putString("selectedDomainOfId", modelSetupTabsForPurchase.config.SelectedDomain());


                fragment.setArguments(args);
                FragmentTransaction ft = modelSetupTabsForPurchase.fragmentManager.beginTransaction();
                // The "orderDetail" tag applies only to this header click. The "info" tab at 252
                // replaces the same container without a tag.
                ft.replace(R.id.content_frame, fragment, "orderDetail");
                ft.addToBackStack(null);
                // commitAllowingStateLoss lets the commit go through after onSaveInstanceState. In
                // that case the transaction can be lost on restore instead of throwing.
                ft.commitAllowingStateLoss();
            }
        });

        // The attn header above uses the same span setup. The range start is ssb.length() minus
        // the name length, so the span covers only the appended name. For a name of 5 chars in a
        // 5-char builder, that is 0..5.
        tv_headerOrderRelatedEntity.setLinksClickable(true);
        tv_headerOrderRelatedEntity.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // There is no null guard, unlike the attn block. A null nt_order_RelatedEntityName makes
        // the .length() call in the next statement throw.
        ssb.append(modelSetupTabsForPurchase.nt_order_RelatedEntityName);
        ssb.setSpan(new CustomSpans.CustomURLSpanRelations(modelSetupTabsForPurchase.fragmentManager, modelSetupTabsForPurchase.config,modelSetupTabsForPurchase.nt_order_RelatedEntityController, modelSetupTabsForPurchase.nt_order_RelatedEntityId, modelSetupTabsForPurchase.nt_order_RelatedEntityOwn,true,"#ffffff"), ssb.length() - modelSetupTabsForPurchase.nt_order_RelatedEntityName.length(), ssb.length(), 0);
        tv_headerOrderRelatedEntity.setText(ssb, TextView.BufferType.SPANNABLE);

        tv_headerOrderStage.setText(modelSetupTabsForPurchase.nt_order_stage);

        // Tab visibility at 187 and 217 depends on this parsed metadata. The call is made whether
        // or not the parse returns an object.
        ModelScheduledRequestsMetadata serializeObjMetadata = gson.fromJson(modelSetupTabsForPurchase.config.ScheduledRequestsMetadata(),ModelScheduledRequestsMetadata.class);

        // The Tasks tab title comes from the section name configured for the domain, not from a
        // fixed string.
        final String taskSectionName = CommonFunctions.getSectionName(modelSetupTabsForPurchase.activity,"Tasks",serializeObjMetadata,false);

        final TabLayout tabLayout = (TabLayout)modelSetupTabsForPurchase.view.findViewById(R.id.tabLayoutOrder);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        TabLayout.Tab n1 = tabLayout.newTab().setText(R.string.info);
        n1.setTag("info");
        // addTab(tab, true) selects the tab as it is added. If tabname matches no added tag (for
        // example "tasks" without Tasks visibility rights), the first tab added stays selected,
        // which is "info".
        tabLayout.addTab(n1, modelSetupTabsForPurchase.tabname.equals("info"));

        TabLayout.Tab n2 = tabLayout.newTab().setText(R.string.notes);
        n2.setTag("notes");
        tabLayout.addTab(n2, modelSetupTabsForPurchase.tabname.equals("notes"));

        // Tasks and Files tabs appear only with section visibility rights. Accounting at 217 also
        // needs metadata rights and GetUsesAccounting. Tab order follows this add order: info,
        // notes, tasks, attachments, applications, accounting, emails.
        if (CommonFunctions.hasSectionVisibilityRight(modelSetupTabsForPurchase.activity,"Tasks")) {
            TabLayout.Tab n3  = tabLayout.newTab().setText(taskSectionName);
            n3.setTag("tasks");
            tabLayout.addTab(n3, modelSetupTabsForPurchase.tabname.equals("tasks"));
        }

        if (CommonFunctions.hasSectionVisibilityRight(modelSetupTabsForPurchase.activity,"Files")) {
            TabLayout.Tab n5 = tabLayout.newTab().setText(R.string.nav_attachments);
            n5.setTag("attachments");
            tabLayout.addTab(n5, modelSetupTabsForPurchase.tabname.equals("attachments"));
        }

        TabLayout.Tab n6 = tabLayout.newTab().setText(R.string.nav_applications);
        n6.setTag("applications");
        tabLayout.addTab(n6, modelSetupTabsForPurchase.tabname.equals("applications"));

        boolean usesAccounting = modelSetupTabsForPurchase.config.GetUsesAccounting();
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(modelSetupTabsForPurchase.activity,"Accounting", serializeObjMetadata) && usesAccounting) {
            TabLayout.Tab n4 = tabLayout.newTab().setText(R.string.nav_accounting);
            n4.setTag("accounting");
            tabLayout.addTab(n4, modelSetupTabsForPurchase.tabname.equals("accounting"));
        }

        TabLayout.Tab n7 = tabLayout.newTab().setText(R.string.sales_tab_email);
        n7.setTag("emails");
        tabLayout.addTab(n7, modelSetupTabsForPurchase.tabname.equals("emails"));

        // Select the current tab again shortly after setup
        final Handler handler = new Handler();
        // Re-selecting the current tab is what opens its first fragment, because the listener is
        // attached only after this is posted. After 100 ms on this thread's looper, setup has
        // returned and the listener exists. getTabAt returns null when no tab is selected, so
        // tab.select() would then throw.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
                tab.select();
            }
        }, 100);

        // Listener is set after all tabs are added, so the addTab(..., true) calls above select a
        // tab without opening its fragment. Only the delayed select at 229 opens the first screen.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                Log.d("TEAMGRAM", "TabHelpers - selected tab:" + tab.getTag());

                // Dispatch uses the string tag set on each tab. A tab added without a tag makes
                // getTag() null here and throws.
                if (tab.getTag().equals("info")) {

                    fPurchaseDetail fragment = new fPurchaseDetail();
                    final Bundle args = new Bundle();
                    args.putInt("id", modelSetupTabsForPurchase.orderGetId);
                    args.putString("selectedDomainOfId", modelSetupTabsForPurchase.config.SelectedDomain());
                    fragment.setArguments(args);

                    FragmentTransaction ft = modelSetupTabsForPurchase.fragmentManager.beginTransaction();
                    ft.replace(R.id.content_frame, fragment);
                    // Each tab switch adds a back-stack entry, so Back steps through previously
                    // viewed tabs. The TabLayout selection does not follow that.
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                } else if (tab.getTag().equals("notes")) {

                    // Notes, emails, attachments, tasks, accounting and applications all get the
                    // same argument keys under the same names. A key change must be made in every
                    // branch and in every receiving fragment.
                    fNewsFeed fragment = new fNewsFeed();
                    final Bundle args = new Bundle();

                    args.putString("selectedDomainOfId", modelSetupTabsForPurchase.config.SelectedDomain());

                    args.putInt("nt_entityId", modelSetupTabsForPurchase.orderGetId);
                    args.putString("nt_entityType", "Purchase");

                    args.putString("nt_Name", modelSetupTabsForPurchase.orderGetName);
                    args.putString("nt_order_stage", modelSetupTabsForPurchase.nt_order_stage);
                    args.putInt("nt_order_RelatedEntityId", modelSetupTabsForPurchase.nt_order_RelatedEntityId);
                    args.putString("nt_order_RelatedEntityName", modelSetupTabsForPurchase.nt_order_RelatedEntityName);
                    args.putString("nt_order_RelatedEntityController", modelSetupTabsForPurchase.nt_order_RelatedEntityController);

                    // The Boolean ownership flags can be null. null maps to false because
                    // putBoolean takes a primitive, and unboxing null would throw.
                    args.putBoolean("nt_order_RelatedEntityOwn", modelSetupTabsForPurchase.nt_order_RelatedEntityOwn==null?false:modelSetupTabsForPurchase.nt_order_RelatedEntityOwn);

                    args.putInt("nt_order_StageId", modelSetupTabsForPurchase.orderStageId);
                    args.putInt("nt_order_Status", modelSetupTabsForPurchase.orderStatus);
                    args.putInt("nt_order_CustomStageId", modelSetupTabsForPurchase.orderCustomStageId);
                    args.putString("nt_order_color", modelSetupTabsForPurchase.nt_order_color);

                    args.putString("nt_jsonReadersIdToString", modelSetupTabsForPurchase.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", modelSetupTabsForPurchase.jsonWritersIdToString);

                    args.putInt("nt_order_relatedEntityOpportunityId", modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityId);
                    args.putString("nt_order_relatedEntityOpportunityDisplayname", modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityDisplayname);
                    args.putString("nt_order_relatedEntityOpportunityClassName", modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityClassName);
                    args.putBoolean("nt_order_relatedEntityOpportunityOwn", modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityOwn==null?false:modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityOwn);

                    args.putBoolean("nt_order_canEdit",modelSetupTabsForPurchase.nt_order_canEdit);
                    args.putBoolean("nt_order_addedToAccount",modelSetupTabsForPurchase.nt_order_addedToAccount);
                    //documentApprove
                    args.putInt("nt_order_documentStatus", modelSetupTabsForPurchase.nt_order_documentStatus);
                    args.putBoolean("nt_order_documentCanApprove", modelSetupTabsForPurchase.nt_order_documentCanApprove);
                    args.putBoolean("nt_order_documentApplicationApproval", modelSetupTabsForPurchase.nt_order_documentApplicationApproval);
                    args.putString("nt_order_documentApprovedByName", modelSetupTabsForPurchase.nt_order_documentApprovedByName);
                    args.putSerializable("nt_order_documentApproveDate",modelSetupTabsForPurchase.nt_order_documentApproveDate);
                    args.putString("nt_order_documentStatusColor", modelSetupTabsForPurchase.nt_order_documentStatusColor);
                    args.putString("nt_order_documentApprovalDescription", modelSetupTabsForPurchase.nt_order_documentApprovalDescription);

                    args.putString("nt_order_JsonAttn",modelSetupTabsForPurchase.orderJsonAttn);
                    args.putString("jsonOrderGet",modelSetupTabsForPurchase.jsonOrderGet);
                    args.putSerializable("nt_order_FullfilledDate", modelSetupTabsForPurchase.orderFullfilledDate);

                    fragment.setArguments(args);

                    FragmentTransaction ft = modelSetupTabsForPurchase.fragmentManager.beginTransaction();
                    ft.replace(R.id.content_frame, fragment);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                } else if (tab.getTag().equals("emails")) {
                    fPurchaseEmails fragment = new fPurchaseEmails();
                    final Bundle args = new Bundle();

                    args.putString("selectedDomainOfId", modelSetupTabsForPurchase.config.SelectedDomain());

                    args.putInt("nt_entityId", modelSetupTabsForPurchase.orderGetId);
                    args.putString("nt_entityType", "Purchase");
                    args.putString("nt_Name", modelSetupTabsForPurchase.orderGetName);
                    args.putString("nt_order_stage", modelSetupTabsForPurchase.nt_order_stage);
                    args.putInt("nt_order_RelatedEntityId", modelSetupTabsForPurchase.nt_order_RelatedEntityId);
                    args.putString("nt_order_RelatedEntityName", modelSetupTabsForPurchase.nt_order_RelatedEntityName);
                    args.putString("nt_order_RelatedEntityController", modelSetupTabsForPurchase.nt_order_RelatedEntityController);

                    args.putBoolean("nt_order_RelatedEntityOwn", modelSetupTabsForPurchase.nt_order_RelatedEntityOwn==null?false:modelSetupTabsForPurchase.nt_order_RelatedEntityOwn);

                    args.putInt("nt_order_StageId", modelSetupTabsForPurchase.orderStageId);
                    args.putInt("nt_order_Status", modelSetupTabsForPurchase.orderStatus);
                    args.putInt("nt_order_CustomStageId", modelSetupTabsForPurchase.orderCustomStageId);
                    args.putString("nt_order_color", modelSetupTabsForPurchase.nt_order_color);

                    args.putString("nt_jsonReadersIdToString", modelSetupTabsForPurchase.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", modelSetupTabsForPurchase.jsonWritersIdToString);

                    args.putInt("nt_order_relatedEntityOpportunityId", modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityId);
                    args.putString("nt_order_relatedEntityOpportunityDisplayname", modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityDisplayname);
                    args.putString("nt_order_relatedEntityOpportunityClassName", modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityClassName);
                    args.putBoolean("nt_order_relatedEntityOpportunityOwn", modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityOwn!=null?modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityOwn:false);

                    args.putBoolean("nt_order_canEdit",modelSetupTabsForPurchase.nt_order_canEdit);
                    args.putBoolean("nt_order_addedToAccount",modelSetupTabsForPurchase.nt_order_addedToAccount);
                    //documentApprove
                    args.putInt("nt_order_documentStatus", modelSetupTabsForPurchase.nt_order_documentStatus);
                    args.putBoolean("nt_order_documentCanApprove", modelSetupTabsForPurchase.nt_order_documentCanApprove);
                    args.putBoolean("nt_order_documentApplicationApproval", modelSetupTabsForPurchase.nt_order_documentApplicationApproval);
                    args.putString("nt_order_documentApprovedByName", modelSetupTabsForPurchase.nt_order_documentApprovedByName);
                    args.putSerializable("nt_order_documentApproveDate",modelSetupTabsForPurchase.nt_order_documentApproveDate);
                    args.putString("nt_order_documentStatusColor", modelSetupTabsForPurchase.nt_order_documentStatusColor);
                    args.putString("nt_order_documentApprovalDescription", modelSetupTabsForPurchase.nt_order_documentApprovalDescription);

                    args.putString("nt_order_JsonAttn",modelSetupTabsForPurchase.orderJsonAttn);
                    args.putString("jsonOrderGet",modelSetupTabsForPurchase.jsonOrderGet);
                    args.putSerializable("nt_order_FullfilledDate", modelSetupTabsForPurchase.orderFullfilledDate);

                    fragment.setArguments(args);

                    FragmentTransaction ft = modelSetupTabsForPurchase.fragmentManager.beginTransaction();
                    ft.replace(R.id.content_frame, fragment);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                } else if (tab.getTag().equals("attachments")) {

                    fAttachmentsOfEntity fragment = new fAttachmentsOfEntity();


                    final Bundle args = new Bundle();

                    args.putString("selectedDomainOfId", modelSetupTabsForPurchase.config.SelectedDomain());

                    args.putInt("nt_entityId", modelSetupTabsForPurchase.orderGetId);
                    args.putString("nt_entityType", "Purchase");

                    args.putString("nt_Name", modelSetupTabsForPurchase.orderGetName);
                    args.putString("nt_order_stage", modelSetupTabsForPurchase.nt_order_stage);
                    args.putInt("nt_order_RelatedEntityId", modelSetupTabsForPurchase.nt_order_RelatedEntityId);
                    args.putString("nt_order_RelatedEntityName", modelSetupTabsForPurchase.nt_order_RelatedEntityName);
                    args.putString("nt_order_RelatedEntityController", modelSetupTabsForPurchase.nt_order_RelatedEntityController);

                    args.putBoolean("nt_order_RelatedEntityOwn", modelSetupTabsForPurchase.nt_order_RelatedEntityOwn==null?false:modelSetupTabsForPurchase.nt_order_RelatedEntityOwn);

                    args.putInt("nt_order_StageId", modelSetupTabsForPurchase.orderStageId);
                    args.putInt("nt_order_Status", modelSetupTabsForPurchase.orderStatus);
                    args.putInt("nt_order_CustomStageId", modelSetupTabsForPurchase.orderCustomStageId);
                    args.putString("nt_order_color", modelSetupTabsForPurchase.nt_order_color);

                    args.putString("nt_jsonReadersIdToString", modelSetupTabsForPurchase.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", modelSetupTabsForPurchase.jsonWritersIdToString);

                    args.putInt("nt_order_relatedEntityOpportunityId", modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityId);
                    args.putString("nt_order_relatedEntityOpportunityDisplayname", modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityDisplayname);
                    args.putString("nt_order_relatedEntityOpportunityClassName", modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityClassName);
                    args.putBoolean("nt_order_relatedEntityOpportunityOwn", modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityOwn==null?false:modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityOwn);

                    args.putBoolean("nt_order_canEdit",modelSetupTabsForPurchase.nt_order_canEdit);
                    args.putBoolean("nt_order_addedToAccount",modelSetupTabsForPurchase.nt_order_addedToAccount);
                    //documentApprove
                    args.putInt("nt_order_documentStatus", modelSetupTabsForPurchase.nt_order_documentStatus);
                    args.putBoolean("nt_order_documentCanApprove", modelSetupTabsForPurchase.nt_order_documentCanApprove);
                    args.putBoolean("nt_order_documentApplicationApproval", modelSetupTabsForPurchase.nt_order_documentApplicationApproval);
                    args.putString("nt_order_documentApprovedByName", modelSetupTabsForPurchase.nt_order_documentApprovedByName);
                    args.putSerializable("nt_order_documentApproveDate",modelSetupTabsForPurchase.nt_order_documentApproveDate);
                    args.putString("nt_order_documentStatusColor", modelSetupTabsForPurchase.nt_order_documentStatusColor);
                    args.putString("nt_order_documentApprovalDescription", modelSetupTabsForPurchase.nt_order_documentApprovalDescription);

                    args.putString("nt_order_JsonAttn",modelSetupTabsForPurchase.orderJsonAttn);
                    args.putString("jsonOrderGet",modelSetupTabsForPurchase.jsonOrderGet);
                    args.putSerializable("nt_order_FullfilledDate", modelSetupTabsForPurchase.orderFullfilledDate);

                    fragment.setArguments(args);

                    FragmentTransaction ft = modelSetupTabsForPurchase.fragmentManager.beginTransaction();
                    ft.replace(R.id.content_frame, fragment);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                } else if (tab.getTag().equals("tasks")) {

                    fTasks fragment = new fTasks();
                    final Bundle args = new Bundle();

                    args.putString("selectedDomainOfId", modelSetupTabsForPurchase.config.SelectedDomain());

                    args.putInt("nt_entityId", modelSetupTabsForPurchase.orderGetId);
                    args.putString("nt_entityType", "Purchase");

                    args.putString("nt_Name", modelSetupTabsForPurchase.orderGetName);
                    args.putString("nt_order_stage", modelSetupTabsForPurchase.nt_order_stage);
                    args.putInt("nt_order_RelatedEntityId", modelSetupTabsForPurchase.nt_order_RelatedEntityId);
                    args.putString("nt_order_RelatedEntityName", modelSetupTabsForPurchase.nt_order_RelatedEntityName);
                    args.putString("nt_order_RelatedEntityController", modelSetupTabsForPurchase.nt_order_RelatedEntityController);

                    args.putBoolean("nt_order_RelatedEntityOwn", modelSetupTabsForPurchase.nt_order_RelatedEntityOwn==null?false:modelSetupTabsForPurchase.nt_order_RelatedEntityOwn);

                    args.putInt("nt_order_StageId", modelSetupTabsForPurchase.orderStageId);
                    args.putInt("nt_order_Status", modelSetupTabsForPurchase.orderStatus);
                    args.putInt("nt_order_CustomStageId", modelSetupTabsForPurchase.orderCustomStageId);
                    args.putString("nt_order_color", modelSetupTabsForPurchase.nt_order_color);

                    args.putString("nt_jsonReadersIdToString", modelSetupTabsForPurchase.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", modelSetupTabsForPurchase.jsonWritersIdToString);

                    args.putInt("nt_order_relatedEntityOpportunityId", modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityId);
                    args.putString("nt_order_relatedEntityOpportunityDisplayname", modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityDisplayname);
                    args.putString("nt_order_relatedEntityOpportunityClassName", modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityClassName);
                    args.putBoolean("nt_order_relatedEntityOpportunityOwn", modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityOwn==null?false:modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityOwn);

                    args.putBoolean("nt_order_canEdit",modelSetupTabsForPurchase.nt_order_canEdit);
                    args.putBoolean("nt_order_addedToAccount",modelSetupTabsForPurchase.nt_order_addedToAccount);
                    //documentApprove
                    args.putInt("nt_order_documentStatus", modelSetupTabsForPurchase.nt_order_documentStatus);
                    args.putBoolean("nt_order_documentCanApprove", modelSetupTabsForPurchase.nt_order_documentCanApprove);
                    args.putBoolean("nt_order_documentApplicationApproval", modelSetupTabsForPurchase.nt_order_documentApplicationApproval);
                    args.putString("nt_order_documentApprovedByName", modelSetupTabsForPurchase.nt_order_documentApprovedByName);
                    args.putSerializable("nt_order_documentApproveDate",modelSetupTabsForPurchase.nt_order_documentApproveDate);
                    args.putString("nt_order_documentStatusColor", modelSetupTabsForPurchase.nt_order_documentStatusColor);
                    args.putString("nt_order_documentApprovalDescription", modelSetupTabsForPurchase.nt_order_documentApprovalDescription);

                    args.putString("nt_order_JsonAttn",modelSetupTabsForPurchase.orderJsonAttn);
                    args.putString("jsonOrderGet",modelSetupTabsForPurchase.jsonOrderGet);
                    args.putSerializable("nt_order_FullfilledDate", modelSetupTabsForPurchase.orderFullfilledDate);

                    fragment.setArguments(args);

                    FragmentTransaction ft = modelSetupTabsForPurchase.fragmentManager.beginTransaction();
                    ft.replace(R.id.content_frame, fragment);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                } else if (tab.getTag().equals("accounting")) {

                    fOrderTransactions fragment = new fOrderTransactions();
                    final Bundle args = new Bundle();

                    args.putString("selectedDomainOfId", modelSetupTabsForPurchase.config.SelectedDomain());

                    args.putInt("nt_entityId", modelSetupTabsForPurchase.orderGetId);
                    args.putString("nt_entityType", "Purchase");

                    args.putString("nt_Name", modelSetupTabsForPurchase.orderGetName);
                    args.putString("nt_order_stage", modelSetupTabsForPurchase.nt_order_stage);
                    args.putInt("nt_order_RelatedEntityId", modelSetupTabsForPurchase.nt_order_RelatedEntityId);
                    args.putString("nt_order_RelatedEntityName", modelSetupTabsForPurchase.nt_order_RelatedEntityName);
                    args.putString("nt_order_RelatedEntityController", modelSetupTabsForPurchase.nt_order_RelatedEntityController);

                    args.putBoolean("nt_order_RelatedEntityOwn", modelSetupTabsForPurchase.nt_order_RelatedEntityOwn==null?false:modelSetupTabsForPurchase.nt_order_RelatedEntityOwn);

                    args.putInt("nt_order_StageId", modelSetupTabsForPurchase.orderStageId);
                    args.putInt("nt_order_Status", modelSetupTabsForPurchase.orderStatus);
                    args.putInt("nt_order_CustomStageId", modelSetupTabsForPurchase.orderCustomStageId);
                    args.putString("nt_order_color", modelSetupTabsForPurchase.nt_order_color);

                    args.putString("nt_jsonReadersIdToString", modelSetupTabsForPurchase.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", modelSetupTabsForPurchase.jsonWritersIdToString);

                    args.putInt("nt_order_relatedEntityOpportunityId", modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityId);
                    args.putString("nt_order_relatedEntityOpportunityDisplayname", modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityDisplayname);
                    args.putString("nt_order_relatedEntityOpportunityClassName", modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityClassName);
                    args.putBoolean("nt_order_relatedEntityOpportunityOwn", modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityOwn==null?false:modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityOwn);

                    args.putBoolean("nt_order_canEdit",modelSetupTabsForPurchase.nt_order_canEdit);
                    args.putBoolean("nt_order_addedToAccount",modelSetupTabsForPurchase.nt_order_addedToAccount);
                    //documentApprove
                    args.putInt("nt_order_documentStatus", modelSetupTabsForPurchase.nt_order_documentStatus);
                    args.putBoolean("nt_order_documentCanApprove", modelSetupTabsForPurchase.nt_order_documentCanApprove);
                    args.putBoolean("nt_order_documentApplicationApproval", modelSetupTabsForPurchase.nt_order_documentApplicationApproval);
                    args.putString("nt_order_documentApprovedByName", modelSetupTabsForPurchase.nt_order_documentApprovedByName);
                    args.putSerializable("nt_order_documentApproveDate",modelSetupTabsForPurchase.nt_order_documentApproveDate);
                    args.putString("nt_order_documentStatusColor", modelSetupTabsForPurchase.nt_order_documentStatusColor);
                    args.putString("nt_order_documentApprovalDescription", modelSetupTabsForPurchase.nt_order_documentApprovalDescription);

                    args.putString("nt_order_JsonAttn",modelSetupTabsForPurchase.orderJsonAttn);
                    args.putString("jsonOrderGet",modelSetupTabsForPurchase.jsonOrderGet);
                    args.putSerializable("nt_order_FullfilledDate", modelSetupTabsForPurchase.orderFullfilledDate);

                    fragment.setArguments(args);

                    FragmentTransaction ft = modelSetupTabsForPurchase.fragmentManager.beginTransaction();
                    ft.replace(R.id.content_frame, fragment);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                } else if (tab.getTag().equals("applications")) {

                    fApplicationsOfEntity fragment = new fApplicationsOfEntity();
                    final Bundle args = new Bundle();

                    args.putString("selectedDomainOfId", modelSetupTabsForPurchase.config.SelectedDomain());

                    args.putInt("nt_entityId", modelSetupTabsForPurchase.orderGetId);
                    args.putString("nt_entityType", "Purchase");

                    args.putString("nt_Name", modelSetupTabsForPurchase.orderGetName);
                    args.putString("nt_order_stage", modelSetupTabsForPurchase.nt_order_stage);
                    args.putInt("nt_order_RelatedEntityId", modelSetupTabsForPurchase.nt_order_RelatedEntityId);
                    args.putString("nt_order_RelatedEntityName", modelSetupTabsForPurchase.nt_order_RelatedEntityName);
                    args.putString("nt_order_RelatedEntityController", modelSetupTabsForPurchase.nt_order_RelatedEntityController);

                    args.putBoolean("nt_order_RelatedEntityOwn", modelSetupTabsForPurchase.nt_order_RelatedEntityOwn==null?false:modelSetupTabsForPurchase.nt_order_RelatedEntityOwn);

                    args.putInt("nt_order_StageId", modelSetupTabsForPurchase.orderStageId);
                    args.putInt("nt_order_Status", modelSetupTabsForPurchase.orderStatus);
                    args.putInt("nt_order_CustomStageId", modelSetupTabsForPurchase.orderCustomStageId);
                    args.putString("nt_order_color", modelSetupTabsForPurchase.nt_order_color);

                    args.putString("nt_jsonReadersIdToString", modelSetupTabsForPurchase.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", modelSetupTabsForPurchase.jsonWritersIdToString);

                    args.putInt("nt_order_relatedEntityOpportunityId", modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityId);
                    args.putString("nt_order_relatedEntityOpportunityDisplayname", modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityDisplayname);
                    args.putString("nt_order_relatedEntityOpportunityClassName", modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityClassName);
                    args.putBoolean("nt_order_relatedEntityOpportunityOwn", modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityOwn==null?false:modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityOwn);

                    args.putBoolean("nt_order_canEdit",modelSetupTabsForPurchase.nt_order_canEdit);
                    args.putBoolean("nt_order_addedToAccount",modelSetupTabsForPurchase.nt_order_addedToAccount);
                    //documentApprove
                    args.putInt("nt_order_documentStatus", modelSetupTabsForPurchase.nt_order_documentStatus);
                    args.putBoolean("nt_order_documentCanApprove", modelSetupTabsForPurchase.nt_order_documentCanApprove);
                    args.putBoolean("nt_order_documentApplicationApproval", modelSetupTabsForPurchase.nt_order_documentApplicationApproval);
                    args.putString("nt_order_documentApprovedByName", modelSetupTabsForPurchase.nt_order_documentApprovedByName);
                    args.putSerializable("nt_order_documentApproveDate",modelSetupTabsForPurchase.nt_order_documentApproveDate);
                    args.putString("nt_order_documentStatusColor", modelSetupTabsForPurchase.nt_order_documentStatusColor);
                    args.putString("nt_order_documentApprovalDescription", modelSetupTabsForPurchase.nt_order_documentApprovalDescription);

                    args.putString("nt_order_JsonAttn",modelSetupTabsForPurchase.orderJsonAttn);
                    args.putString("jsonOrderGet",modelSetupTabsForPurchase.jsonOrderGet);
                    args.putSerializable("nt_order_FullfilledDate", modelSetupTabsForPurchase.orderFullfilledDate);

                    fragment.setArguments(args);

                    FragmentTransaction ft = modelSetupTabsForPurchase.fragmentManager.beginTransaction();
                    ft.replace(R.id.content_frame, fragment);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    // Builds the header and the tab strip of an opportunity screen; each tab opens its own fragment.
    public static void setupTabsForOpportunity(ModelSetupTabsForOpportunity modelSetupTabsForOpportunity) {
        RelativeLayout rl_containerOppMain = modelSetupTabsForOpportunity.view.findViewById(R.id.rl_containerOppMain);
        rl_containerOppMain.setBackgroundColor(Color.parseColor("#ff9900"));
        final RelativeLayout rl_containerOppMain2 = modelSetupTabsForOpportunity.view.findViewById(R.id.rl_containerOppMain2);
        // The opportunity colour must be a form Color.parseColor accepts, such as "#RRGGBB" or
        // "#AARRGGBB". Any other form throws IllegalArgumentException and stops the whole setup.
        rl_containerOppMain2.setBackgroundColor(Color.parseColor(modelSetupTabsForOpportunity.nt_opportunity_color));
        final TextView tv_headerOpp = modelSetupTabsForOpportunity.view.findViewById(R.id.tv_headerOpportunity);
        tv_headerOpp.setText(modelSetupTabsForOpportunity.oppGetName);
        // The click handler reads this tag back as an int, so oppGetId is stored as a boxed
        // Integer here.
        tv_headerOpp.setTag(modelSetupTabsForOpportunity.oppGetId);
        tv_headerOpp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This unboxes the Integer tag set above. A null tag would throw.
                int oppId = (int) view.getTag();

                fOpportunityDetail gcf_opp = new fOpportunityDetail();
                Bundle gcf_bundle = new Bundle();
                gcf_bundle.putInt("id", oppId);
                gcf_bundle.putString("selectedDomainOfId", modelSetupTabsForOpportunity.config.SelectedDomain());
                gcf_opp.setArguments(gcf_bundle);
                FragmentTransaction fragmentTransaction = modelSetupTabsForOpportunity.fragmentManager.beginTransaction();
                // This is tagged "opportunity", unlike the info tab, which replaces the same frame
                // with no tag, so a lookup by that tag finds only detail screens opened from the
                // header.
                fragmentTransaction.replace(R.id.content_frame, gcf_opp, "opportunity");
                // Adding to the back stack lets Back return to the screen this header belongs to.
                fragmentTransaction.addToBackStack(null);
                // This commits even after the activity has saved its state, so no
                // IllegalStateException is thrown. If the activity is later restored, this
                // transaction can be lost.
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        TextView tv_headerRelated = modelSetupTabsForOpportunity.view.findViewById(R.id.tv_headerRelated);
        // Null and empty names both clear the text. The view stays visible, only empty.
        if (modelSetupTabsForOpportunity.nt_opp_RelatedEntityName != null && !modelSetupTabsForOpportunity.nt_opp_RelatedEntityName.isEmpty()) {
            tv_headerRelated.setLinksClickable(true);
            tv_headerRelated.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableStringBuilder ssb_rel = new SpannableStringBuilder();
            ssb_rel.append(modelSetupTabsForOpportunity.nt_opp_RelatedEntityName);
            // The builder holds only the related name, so the start works out to 0 and the whole
            // text is the link. For example, a 7-char name spans 0 to 7.
            ssb_rel.setSpan(new CustomSpans.CustomURLSpanRelations(modelSetupTabsForOpportunity.fragmentManager, modelSetupTabsForOpportunity.config, modelSetupTabsForOpportunity.nt_opp_RelatedEntityController, modelSetupTabsForOpportunity.nt_opp_RelatedEntityId, modelSetupTabsForOpportunity.nt_opp_RelatedEntityOwn, true, "#ffffff"), ssb_rel.length() - modelSetupTabsForOpportunity.nt_opp_RelatedEntityName.length(), ssb_rel.length(), 0);
            tv_headerRelated.setText(ssb_rel, TextView.BufferType.SPANNABLE);
        } else {
            // This clears text left from an earlier setup of the same view.
            tv_headerRelated.setText(null);
        }

        TextView tv_headerDealAttn = modelSetupTabsForOpportunity.view.findViewById(R.id.tv_headerDealAttn);
        // One Gson instance parses the Attn, closed-by and metadata JSON. Dates in them must match
        // the pattern without a zone or fractional seconds, for example 2000-01-31T08:05:00.
        Gson gsonEntity = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelRelatedEntities modelRelatedEntities = null;
        // The Attn line appears only when the JSON is non-empty and parses to a non-null object.
        // Otherwise it is hidden, not blanked.
        if (modelSetupTabsForOpportunity.opportunityJsonAttn != null && !modelSetupTabsForOpportunity.opportunityJsonAttn.isEmpty()) {
            modelRelatedEntities = gsonEntity.fromJson(modelSetupTabsForOpportunity.opportunityJsonAttn, ModelRelatedEntities.class);
            if (modelRelatedEntities != null) {
                tv_headerDealAttn.setVisibility(View.VISIBLE);
                tv_headerDealAttn.setLinksClickable(true);
                tv_headerDealAttn.setMovementMethod(LinkMovementMethod.getInstance());
                SpannableStringBuilder ssb_attn = new SpannableStringBuilder(modelSetupTabsForOpportunity.activity.getString(R.string.attn) + ": ");
                ssb_attn.append(modelRelatedEntities.Name);
                // The span starts at the total length minus the name length, so the "Attn: "
                // prefix is not part of the link. For example, if the prefix is 6 chars and the
                // name 4, the link covers 6 to 10. Name must not be null.
                ssb_attn.setSpan(new CustomSpans.CustomURLSpanRelations(modelSetupTabsForOpportunity.fragmentManager, modelSetupTabsForOpportunity.config, modelRelatedEntities.Controller, modelRelatedEntities.Id, modelRelatedEntities.Own, true, "#ffffff"), ssb_attn.length() - modelRelatedEntities.Name.length(), ssb_attn.length(), 0);
                tv_headerDealAttn.setText(ssb_attn, TextView.BufferType.SPANNABLE);
            } else {
                tv_headerDealAttn.setVisibility(View.GONE);
            }
        } else {
            tv_headerDealAttn.setVisibility(View.GONE);
        }

        final TextView tv_headerOppStatus = modelSetupTabsForOpportunity.view.findViewById(R.id.tv_headerOppStatus);
        tv_headerOppStatus.setMovementMethod(LinkMovementMethod.getInstance());
        // When closeDate is null, only the plain status text shows, with no ": date" suffix.
        String statusText = modelSetupTabsForOpportunity.nt_opp_statusText;
        if (modelSetupTabsForOpportunity.closeDate != null)
            statusText += ": " + RelDate.DateViewer(modelSetupTabsForOpportunity.activity, new DateTime(modelSetupTabsForOpportunity.closeDate), false, true, true, false);
        SpannableStringBuilder ssb_statustext = new SpannableStringBuilder();
        ssb_statustext.append(statusText);
        // Statuses below 2 clear the closed-by JSON on the shared model itself. Every bundle built
        // later from this model then carries null for nt_opp_JsonClosedBy.
        if (modelSetupTabsForOpportunity.oppStatusId < 2) {
            modelSetupTabsForOpportunity.oppJsonClosedBy = null;
        } else {
            // The closing person is shown only when the current individual's Id is greater than 0.
            // oppJsonClosedBy must then hold JSON that Gson can parse into an object with a
            // non-null Name.
            if (modelSetupTabsForOpportunity.config.CurrentIndividual().Id > 0 && modelSetupTabsForOpportunity.oppStatusId >= 2) {
                ModelRelatedEntities modelRelatedEntitiesClosedBy = gsonEntity.fromJson(modelSetupTabsForOpportunity.oppJsonClosedBy, ModelRelatedEntities.class);
                ssb_statustext.append("\n(");
                ssb_statustext.append(modelRelatedEntitiesClosedBy.Name);
                // The span is set before ")" is appended, so it covers the name only. The "\n("
                // before it and ")" after it stay plain text. For example, status text of 10 chars
                // plus "\n(" gives 12 chars, and a 5-char name makes the span run from 12 to 17.
                ssb_statustext.setSpan(new CustomSpans.CustomURLSpanRelations(modelSetupTabsForOpportunity.fragmentManager, modelSetupTabsForOpportunity.config, modelRelatedEntitiesClosedBy.Controller, modelRelatedEntitiesClosedBy.Id, modelRelatedEntitiesClosedBy.Own, true, "#ffffff"), ssb_statustext.length() - modelRelatedEntitiesClosedBy.Name.length(), ssb_statustext.length(), 0);
                ssb_statustext.append(")");
            }
        }
        tv_headerOppStatus.setText(ssb_statustext, TextView.BufferType.SPANNABLE);

        TextView tv_headerOppStage = modelSetupTabsForOpportunity.view.findViewById(R.id.tv_headerOppStage);
        // stageText must not be null, since isEmpty() is called on it. Empty hides the stage line.
        if (!modelSetupTabsForOpportunity.nt_opp_stageText.isEmpty()) {
            tv_headerOppStage.setVisibility(View.VISIBLE);
            tv_headerOppStage.setText(modelSetupTabsForOpportunity.nt_opp_stageText);
        } else {
            tv_headerOppStage.setVisibility(View.GONE);
        }

        final TextView tv_headerOppStatusChange = modelSetupTabsForOpportunity.view.findViewById(R.id.tv_headerOppStatusChange);
        // Only editable opportunities show the change link. The dialog gets the background,
        // status, stage and lost-reason views so it can update them in place.
        if (modelSetupTabsForOpportunity.nt_opportunity_canEdit) {
            tv_headerOppStatusChange.setVisibility(View.VISIBLE);
            tv_headerOppStatusChange.setPaintFlags(tv_headerOppStatusChange.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            tv_headerOppStatusChange.setText(R.string.changelink);

            tv_headerOppStatusChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // show dialog for change status of opportunity
                    showQuickStateChangeForOpportunity(modelSetupTabsForOpportunity, rl_containerOppMain2, tv_headerOppStatus, tv_headerOppStage, modelSetupTabsForOpportunity.tvLostReason);
                }
            });
        } else {
            tv_headerOppStatusChange.setVisibility(View.GONE);
        }

        TextView tv_probability = modelSetupTabsForOpportunity.view.findViewById(R.id.tv_probability);
        // The probability string is passed through as it is. The helper builds the styled text.
        tv_probability.setText(CommonFunctionsOpportunity.getProbabilitySpannableString(modelSetupTabsForOpportunity.activity, modelSetupTabsForOpportunity.nt_opp_probability), TextView.BufferType.SPANNABLE);

        // ratestar
        final Boolean favStatus[] = new Boolean[1];
        favStatus[0] = modelSetupTabsForOpportunity.nt_opp_isFavorite;
        final ImageView iv_ratestar = modelSetupTabsForOpportunity.view.findViewById(R.id.iv_ratestar_oppdetail);
        iv_ratestar.setVisibility(View.VISIBLE);
        // The icon, the tag and favStatus start from the same flag. They must stay in step for the
        // toggle to choose the right branch.
        iv_ratestar.setImageResource((favStatus[0] ? R.drawable.rate_star_med_on_holo_light : R.drawable.rate_star_med_off_holo_light));
        iv_ratestar.setTag(favStatus[0]);

        iv_ratestar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The tag starts as a Boolean (set above) and later holds the Strings "true" or
                // "false". Appending "" turns either form into the same text. A null tag becomes
                // "null" and matches neither branch, so the icon and favStatus stay as they are,
                // but the task below still runs.
                String isTagFavorite = iv_ratestar.getTag() + "";
                if (!isTagFavorite.isEmpty() && isTagFavorite.toLowerCase().equals("true")) {
                    iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
                    iv_ratestar.setTag("false");
                    favStatus[0] = false;
                } else if (!isTagFavorite.isEmpty() && isTagFavorite.toLowerCase().equals("false")) {
                    iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
                    iv_ratestar.setTag("true");
                    favStatus[0] = true;
                }

                TaskFavorite.AsyncListenerFavorite asyncListener = new TaskFavorite.AsyncListenerFavorite() {
                    @Override
                    public void onComplete(Boolean result, Boolean favStatus) {
                        Log.d("TEAMGRAM", "setupTabsForOpportunity - asyncListener - result:" + result + " - favStatus:" + favStatus);

                        // When the request fails, the icon and tag go back to the opposite of the
                        // state that was sent. favStatus[0] is not touched here, so it keeps the
                        // toggled value.
                        if (!result) {
                            if (favStatus) {
                                iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
                                iv_ratestar.setTag("false");
                            } else {
                                iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
                                iv_ratestar.setTag("true");
                            }
                        }
                    }
                };

                // This sends the state the user just switched to, not the state from before the
                // click.
                TaskFavorite taskFavorite = new TaskFavorite(modelSetupTabsForOpportunity.activity, asyncListener, modelSetupTabsForOpportunity.oppGetId, favStatus[0]);
                taskFavorite.execute();
            }
        });

        // getting section names
        ModelScheduledRequestsMetadata modelScheduledRequestsMetadata = gsonEntity.fromJson(modelSetupTabsForOpportunity.config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);
        String inputTasks = CommonFunctions.getSectionName(modelSetupTabsForOpportunity.activity, "Tasks", modelScheduledRequestsMetadata, false);
        String inputSalesProposals = CommonFunctions.getSectionName(modelSetupTabsForOpportunity.activity, "Proposals", modelScheduledRequestsMetadata, false);
        String inputSalesOrders = CommonFunctions.getSectionName(modelSetupTabsForOpportunity.activity, "Orders", modelScheduledRequestsMetadata, false);
        String inputSalesPurchases = CommonFunctions.getSectionName(modelSetupTabsForOpportunity.activity, "Purchases", modelScheduledRequestsMetadata, false);

        // creating tabs
        final TabLayout tabLayout = (TabLayout) modelSetupTabsForOpportunity.view.findViewById(R.id.tabLayoutOpp);
        tabLayout.setVisibility(View.VISIBLE);
        // Scrollable mode keeps all tabs at their natural width when as many as nine are added.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Info and notes are always added first. Tasks, proposals, orders, purchases and files
        // depend on section rights. Applications and emails always come last. Tab positions
        // therefore shift with the user's rights.
        TabLayout.Tab tabLayout_info = tabLayout.newTab().setText(R.string.info);
        tabLayout_info.setTag("info");
        // Only the tab whose tag equals tabname is added as selected. The comparison is exact and
        // case-sensitive, and tabname must not be null.
        tabLayout.addTab(tabLayout_info, modelSetupTabsForOpportunity.tabname.equals("info"));

        TabLayout.Tab tabLayout_notes = tabLayout.newTab().setText(R.string.notes);
        tabLayout_notes.setTag("notes");
        tabLayout.addTab(tabLayout_notes, modelSetupTabsForOpportunity.tabname.equals("notes"));

        // Without the visibility right the tab is never created, so a tabname of "tasks" selects
        // nothing.
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(modelSetupTabsForOpportunity.activity, "Tasks", modelScheduledRequestsMetadata)) {
            TabLayout.Tab tabLayout_tasks = tabLayout.newTab().setText(inputTasks);
            tabLayout_tasks.setTag("tasks");
            tabLayout.addTab(tabLayout_tasks, modelSetupTabsForOpportunity.tabname.equals("tasks"));
        }

        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(modelSetupTabsForOpportunity.activity, "Proposals", modelScheduledRequestsMetadata)) {
            TabLayout.Tab tabLayout_proposals = tabLayout.newTab().setText(inputSalesProposals);
            tabLayout_proposals.setTag("proposals");
            tabLayout.addTab(tabLayout_proposals, modelSetupTabsForOpportunity.tabname.equals("proposals"));
        }

        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(modelSetupTabsForOpportunity.activity, "Orders", modelScheduledRequestsMetadata)) {
            TabLayout.Tab tabLayout_orders = tabLayout.newTab().setText(inputSalesOrders);
            tabLayout_orders.setTag("orders");
            tabLayout.addTab(tabLayout_orders, modelSetupTabsForOpportunity.tabname.equals("orders"));
        }

        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(modelSetupTabsForOpportunity.activity, "Purchases", modelScheduledRequestsMetadata)) {
            TabLayout.Tab tabLayout_purchases = tabLayout.newTab().setText(inputSalesPurchases);
            tabLayout_purchases.setTag("purchases");
            tabLayout.addTab(tabLayout_purchases, modelSetupTabsForOpportunity.tabname.equals("purchases"));
        }

        // The attachments tab depends on the "Files" right, not on a right named after the tab.
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(modelSetupTabsForOpportunity.activity, "Files", modelScheduledRequestsMetadata)) {
            TabLayout.Tab tabLayout_attachments = tabLayout.newTab().setText(R.string.nav_attachments);
            tabLayout_attachments.setTag("attachments");
            tabLayout.addTab(tabLayout_attachments, modelSetupTabsForOpportunity.tabname.equals("attachments"));
        }

        TabLayout.Tab tabLayout_applications = tabLayout.newTab().setText(R.string.nav_applications);
        tabLayout_applications.setTag("applications");
        tabLayout.addTab(tabLayout_applications, modelSetupTabsForOpportunity.tabname.equals("applications"));

        TabLayout.Tab tabLayout_emails = tabLayout.newTab().setText(R.string.sales_tab_email);
        tabLayout_emails.setTag("emails");
        tabLayout.addTab(tabLayout_emails, modelSetupTabsForOpportunity.tabname.equals("emails"));

        // Runs 100 ms after setup. By then the tab listener set further down is attached. The tabs
        // below are added with their selected flag before that listener exists, so selecting them
        // raised no event. Calling select() on the current tab here is the only later step that
        // touches it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).select();
            }
        }, 100);

        // Every tab's action lives in this listener. Each tag string set on a tab above must match
        // one of the equals() checks here, or that tab opens nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("TEAMGRAM", "TabHelpers - selected tab:" + tab.getTag());
                if (tab.getTag().equals("info")) {
                    fOpportunityDetail fragment = new fOpportunityDetail();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", modelSetupTabsForOpportunity.oppGetId);
                    bundle.putString("selectedDomainOfId", modelSetupTabsForOpportunity.config.SelectedDomain());
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = modelSetupTabsForOpportunity.fragmentManager.beginTransaction();
                    // Each tab opens a new fragment instance in content_frame and adds it to the
                    // back stack. Switching tabs several times leaves one back-stack entry per
                    // switch.
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commitAllowingStateLoss();
                } else if (tab.getTag().equals("notes")) {
                    // The notes, attachments, tasks, orders, purchases, proposals, applications
                    // and emails branches all send the same key set. Keep any new key in step
                    // across every branch, since each receiver can rebuild the header from these
                    // values.
                    fNewsFeed fragment = new fNewsFeed();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", modelSetupTabsForOpportunity.config.SelectedDomain());
                    bundle.putInt("nt_entityId", modelSetupTabsForOpportunity.oppGetId);
                    bundle.putString("nt_entityType", "Opportunity");
                    bundle.putString("nt_Name", modelSetupTabsForOpportunity.oppGetName);
                    bundle.putInt("nt_opp_RelatedEntityId", modelSetupTabsForOpportunity.nt_opp_RelatedEntityId);
                    bundle.putString("nt_opp_RelatedEntityName", modelSetupTabsForOpportunity.nt_opp_RelatedEntityName);
                    bundle.putString("nt_opp_RelatedEntityController", modelSetupTabsForOpportunity.nt_opp_RelatedEntityController);
                    // putBoolean takes a primitive, so a null Boolean is mapped to false here
                    // rather than unboxed, which would throw.
                    bundle.putBoolean("nt_opp_RelatedEntityOwn", ((modelSetupTabsForOpportunity.nt_opp_RelatedEntityOwn == null) ? false : modelSetupTabsForOpportunity.nt_opp_RelatedEntityOwn));
                    bundle.putString("nt_opp_owner_name", modelSetupTabsForOpportunity.nt_opp_owner_name);
                    bundle.putString("nt_opp_statusText", modelSetupTabsForOpportunity.nt_opp_statusText);
                    bundle.putString("nt_opp_probability", modelSetupTabsForOpportunity.nt_opp_probability);
                    bundle.putInt("nt_opp_statusId", modelSetupTabsForOpportunity.oppStatusId);
                    bundle.putString("nt_ProfilePictureFileKey", modelSetupTabsForOpportunity.nt_ProfilePictureFileKey);
                    bundle.putString("nt_jsonReadersIdToString", modelSetupTabsForOpportunity.jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", modelSetupTabsForOpportunity.jsonWritersIdToString);
                    bundle.putBoolean("nt_opportunity_canEdit", modelSetupTabsForOpportunity.nt_opportunity_canEdit);
                    bundle.putString("nt_opp_stageText", modelSetupTabsForOpportunity.nt_opp_stageText);
                    // closeDate goes in as Serializable and can be null. Receivers must handle a
                    // missing date.
                    bundle.putSerializable("nt_opp_closeDate", modelSetupTabsForOpportunity.closeDate);
                    bundle.putString("nt_opp_JsonClosedBy", modelSetupTabsForOpportunity.oppJsonClosedBy);
                    bundle.putInt("nt_opp_StageId", modelSetupTabsForOpportunity.oppStageId);
                    bundle.putInt("nt_opp_CustomStageId", modelSetupTabsForOpportunity.oppCustomStageId);
                    bundle.putString("nt_opportunity_color", modelSetupTabsForOpportunity.nt_opportunity_color);
                    // A null realized amount is stored as 0, so receivers cannot tell "none" from
                    // zero.
                    bundle.putDouble("nt_opp_realizedamount", (modelSetupTabsForOpportunity.nt_opp_realizedamount == null) ? 0 : modelSetupTabsForOpportunity.nt_opp_realizedamount);
                    bundle.putString("nt_opp_realizedcurrencyname", modelSetupTabsForOpportunity.nt_opp_realizedcurrencyname);
                    // This reads the live favourite flag, not the value the model was built with.
                    bundle.putBoolean("nt_opp_isFavorite", ((favStatus[0] == null) ? false : favStatus[0]));
                    bundle.putString("nt_opp_reason", modelSetupTabsForOpportunity.nt_opp_reason);
                    bundle.putString("nt_opp_reason_dropdown", modelSetupTabsForOpportunity.nt_opp_reason_dropdown);
                    bundle.putString("nt_opp_jsonOppDetail", modelSetupTabsForOpportunity.nt_opp_jsonOppDetail);
                    // The raw Attn JSON is passed on, so the receiving screen can rebuild the
                    // header the same way.
                    bundle.putString("nt_opp_JsonAttn", modelSetupTabsForOpportunity.opportunityJsonAttn);
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = modelSetupTabsForOpportunity.fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commitAllowingStateLoss();
                } else if (tab.getTag().equals("attachments")) {
                    fAttachmentsOfEntity fragment = new fAttachmentsOfEntity();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", modelSetupTabsForOpportunity.config.SelectedDomain());
                    bundle.putInt("nt_entityId", modelSetupTabsForOpportunity.oppGetId);
                    bundle.putString("nt_entityType", "Opportunity");
                    bundle.putString("nt_Name", modelSetupTabsForOpportunity.oppGetName);
                    bundle.putInt("nt_opp_RelatedEntityId", modelSetupTabsForOpportunity.nt_opp_RelatedEntityId);
                    bundle.putString("nt_opp_RelatedEntityName", modelSetupTabsForOpportunity.nt_opp_RelatedEntityName);
                    bundle.putString("nt_opp_RelatedEntityController", modelSetupTabsForOpportunity.nt_opp_RelatedEntityController);
                    bundle.putBoolean("nt_opp_RelatedEntityOwn", ((modelSetupTabsForOpportunity.nt_opp_RelatedEntityOwn == null) ? false : modelSetupTabsForOpportunity.nt_opp_RelatedEntityOwn));
                    bundle.putString("nt_opp_owner_name", modelSetupTabsForOpportunity.nt_opp_owner_name);
                    bundle.putString("nt_opp_statusText", modelSetupTabsForOpportunity.nt_opp_statusText);
                    bundle.putString("nt_opp_probability", modelSetupTabsForOpportunity.nt_opp_probability);
                    bundle.putInt("nt_opp_statusId", modelSetupTabsForOpportunity.oppStatusId);
                    bundle.putString("nt_ProfilePictureFileKey", modelSetupTabsForOpportunity.nt_ProfilePictureFileKey);
                    bundle.putString("nt_jsonReadersIdToString", modelSetupTabsForOpportunity.jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", modelSetupTabsForOpportunity.jsonWritersIdToString);
                    bundle.putBoolean("nt_opportunity_canEdit", modelSetupTabsForOpportunity.nt_opportunity_canEdit);
                    bundle.putString("nt_opp_stageText", modelSetupTabsForOpportunity.nt_opp_stageText);
                    bundle.putSerializable("nt_opp_closeDate", modelSetupTabsForOpportunity.closeDate);
                    bundle.putString("nt_opp_JsonClosedBy", modelSetupTabsForOpportunity.oppJsonClosedBy);
                    bundle.putInt("nt_opp_StageId", modelSetupTabsForOpportunity.oppStageId);
                    bundle.putInt("nt_opp_CustomStageId", modelSetupTabsForOpportunity.oppCustomStageId);
                    bundle.putString("nt_opportunity_color", modelSetupTabsForOpportunity.nt_opportunity_color);
                    bundle.putDouble("nt_opp_realizedamount", (modelSetupTabsForOpportunity.nt_opp_realizedamount == null) ? 0 : modelSetupTabsForOpportunity.nt_opp_realizedamount);
                    bundle.putString("nt_opp_realizedcurrencyname", modelSetupTabsForOpportunity.nt_opp_realizedcurrencyname);
                    bundle.putBoolean("nt_opp_isFavorite", ((favStatus[0] == null) ? false : favStatus[0]));
                    bundle.putString("nt_opp_reason", modelSetupTabsForOpportunity.nt_opp_reason);
                    bundle.putString("nt_opp_reason_dropdown", modelSetupTabsForOpportunity.nt_opp_reason_dropdown);
                    bundle.putString("nt_opp_jsonOppDetail", modelSetupTabsForOpportunity.nt_opp_jsonOppDetail);
                    bundle.putString("nt_opp_JsonAttn", modelSetupTabsForOpportunity.opportunityJsonAttn);
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = modelSetupTabsForOpportunity.fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commitAllowingStateLoss();
                } else if (tab.getTag().equals("tasks")) {
                    fTasks fragment = new fTasks();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", modelSetupTabsForOpportunity.config.SelectedDomain());
                    bundle.putInt("nt_entityId", modelSetupTabsForOpportunity.oppGetId);
                    bundle.putString("nt_entityType", "Opportunity");
                    bundle.putString("nt_Name", modelSetupTabsForOpportunity.oppGetName);
                    bundle.putInt("nt_opp_RelatedEntityId", modelSetupTabsForOpportunity.nt_opp_RelatedEntityId);
                    bundle.putString("nt_opp_RelatedEntityName", modelSetupTabsForOpportunity.nt_opp_RelatedEntityName);
                    bundle.putString("nt_opp_RelatedEntityController", modelSetupTabsForOpportunity.nt_opp_RelatedEntityController);
                    bundle.putBoolean("nt_opp_RelatedEntityOwn", ((modelSetupTabsForOpportunity.nt_opp_RelatedEntityOwn == null) ? false : modelSetupTabsForOpportunity.nt_opp_RelatedEntityOwn));
                    bundle.putString("nt_opp_owner_name", modelSetupTabsForOpportunity.nt_opp_owner_name);
                    bundle.putString("nt_opp_statusText", modelSetupTabsForOpportunity.nt_opp_statusText);
                    bundle.putString("nt_opp_probability", modelSetupTabsForOpportunity.nt_opp_probability);
                    bundle.putInt("nt_opp_statusId", modelSetupTabsForOpportunity.oppStatusId);
                    bundle.putString("nt_ProfilePictureFileKey", modelSetupTabsForOpportunity.nt_ProfilePictureFileKey);
                    bundle.putString("nt_jsonReadersIdToString", modelSetupTabsForOpportunity.jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", modelSetupTabsForOpportunity.jsonWritersIdToString);
                    bundle.putBoolean("nt_opportunity_canEdit", modelSetupTabsForOpportunity.nt_opportunity_canEdit);
                    bundle.putString("nt_opp_stageText", modelSetupTabsForOpportunity.nt_opp_stageText);
                    bundle.putSerializable("nt_opp_closeDate", modelSetupTabsForOpportunity.closeDate);
                    bundle.putString("nt_opp_JsonClosedBy", modelSetupTabsForOpportunity.oppJsonClosedBy);
                    bundle.putInt("nt_opp_StageId", modelSetupTabsForOpportunity.oppStageId);
                    bundle.putInt("nt_opp_CustomStageId", modelSetupTabsForOpportunity.oppCustomStageId);
                    bundle.putString("nt_opportunity_color", modelSetupTabsForOpportunity.nt_opportunity_color);
                    bundle.putDouble("nt_opp_realizedamount", (modelSetupTabsForOpportunity.nt_opp_realizedamount == null) ? 0 : modelSetupTabsForOpportunity.nt_opp_realizedamount);
                    bundle.putString("nt_opp_realizedcurrencyname", modelSetupTabsForOpportunity.nt_opp_realizedcurrencyname);
                    bundle.putBoolean("nt_opp_isFavorite", ((favStatus[0] == null) ? false : favStatus[0]));
                    bundle.putString("nt_opp_reason", modelSetupTabsForOpportunity.nt_opp_reason);
                    bundle.putString("nt_opp_reason_dropdown", modelSetupTabsForOpportunity.nt_opp_reason_dropdown);
                    bundle.putString("nt_opp_jsonOppDetail", modelSetupTabsForOpportunity.nt_opp_jsonOppDetail);
                    bundle.putString("nt_opp_JsonAttn", modelSetupTabsForOpportunity.opportunityJsonAttn);
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = modelSetupTabsForOpportunity.fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commitAllowingStateLoss();
                } else if (tab.getTag().equals("orders")) {
                    fOrders fragment = new fOrders();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", modelSetupTabsForOpportunity.config.SelectedDomain());
                    bundle.putInt("nt_entityId", modelSetupTabsForOpportunity.oppGetId);
                    bundle.putString("nt_entityType", "Opportunity");
                    bundle.putString("nt_Name", modelSetupTabsForOpportunity.oppGetName);
                    bundle.putInt("nt_opp_RelatedEntityId", modelSetupTabsForOpportunity.nt_opp_RelatedEntityId);
                    bundle.putString("nt_opp_RelatedEntityName", modelSetupTabsForOpportunity.nt_opp_RelatedEntityName);
                    bundle.putString("nt_opp_RelatedEntityController", modelSetupTabsForOpportunity.nt_opp_RelatedEntityController);
                    bundle.putBoolean("nt_opp_RelatedEntityOwn", ((modelSetupTabsForOpportunity.nt_opp_RelatedEntityOwn == null) ? false : modelSetupTabsForOpportunity.nt_opp_RelatedEntityOwn));
                    bundle.putString("nt_opp_owner_name", modelSetupTabsForOpportunity.nt_opp_owner_name);
                    bundle.putString("nt_opp_statusText", modelSetupTabsForOpportunity.nt_opp_statusText);
                    bundle.putString("nt_opp_probability", modelSetupTabsForOpportunity.nt_opp_probability);
                    bundle.putInt("nt_opp_statusId", modelSetupTabsForOpportunity.oppStatusId);
                    bundle.putString("nt_ProfilePictureFileKey", modelSetupTabsForOpportunity.nt_ProfilePictureFileKey);
                    bundle.putString("nt_jsonReadersIdToString", modelSetupTabsForOpportunity.jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", modelSetupTabsForOpportunity.jsonWritersIdToString);
                    bundle.putBoolean("nt_opportunity_canEdit", modelSetupTabsForOpportunity.nt_opportunity_canEdit);
                    bundle.putString("nt_opp_stageText", modelSetupTabsForOpportunity.nt_opp_stageText);
                    bundle.putSerializable("nt_opp_closeDate", modelSetupTabsForOpportunity.closeDate);
                    bundle.putString("nt_opp_JsonClosedBy", modelSetupTabsForOpportunity.oppJsonClosedBy);
                    bundle.putInt("nt_opp_StageId", modelSetupTabsForOpportunity.oppStageId);
                    bundle.putInt("nt_opp_CustomStageId", modelSetupTabsForOpportunity.oppCustomStageId);
                    bundle.putString("nt_opportunity_color", modelSetupTabsForOpportunity.nt_opportunity_color);
                    bundle.putDouble("nt_opp_realizedamount", (modelSetupTabsForOpportunity.nt_opp_realizedamount == null) ? 0 : modelSetupTabsForOpportunity.nt_opp_realizedamount);
                    bundle.putString("nt_opp_realizedcurrencyname", modelSetupTabsForOpportunity.nt_opp_realizedcurrencyname);
                    bundle.putBoolean("nt_opp_isFavorite", ((favStatus[0] == null) ? false : favStatus[0]));
                    bundle.putString("nt_opp_reason", modelSetupTabsForOpportunity.nt_opp_reason);
                    bundle.putString("nt_opp_reason_dropdown", modelSetupTabsForOpportunity.nt_opp_reason_dropdown);
                    bundle.putString("nt_opp_jsonOppDetail", modelSetupTabsForOpportunity.nt_opp_jsonOppDetail);
                    bundle.putString("nt_opp_JsonAttn", modelSetupTabsForOpportunity.opportunityJsonAttn);
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = modelSetupTabsForOpportunity.fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commitAllowingStateLoss();
                } else if (tab.getTag().equals("purchases")) {
                    fPurchases fragment = new fPurchases();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", modelSetupTabsForOpportunity.config.SelectedDomain());
                    bundle.putInt("nt_entityId", modelSetupTabsForOpportunity.oppGetId);
                    bundle.putString("nt_entityType", "Opportunity");
                    bundle.putString("nt_Name", modelSetupTabsForOpportunity.oppGetName);
                    bundle.putInt("nt_opp_RelatedEntityId", modelSetupTabsForOpportunity.nt_opp_RelatedEntityId);
                    bundle.putString("nt_opp_RelatedEntityName", modelSetupTabsForOpportunity.nt_opp_RelatedEntityName);
                    bundle.putString("nt_opp_RelatedEntityController", modelSetupTabsForOpportunity.nt_opp_RelatedEntityController);
                    bundle.putBoolean("nt_opp_RelatedEntityOwn", ((modelSetupTabsForOpportunity.nt_opp_RelatedEntityOwn == null) ? false : modelSetupTabsForOpportunity.nt_opp_RelatedEntityOwn));
                    bundle.putString("nt_opp_owner_name", modelSetupTabsForOpportunity.nt_opp_owner_name);
                    bundle.putString("nt_opp_statusText", modelSetupTabsForOpportunity.nt_opp_statusText);
                    bundle.putString("nt_opp_probability", modelSetupTabsForOpportunity.nt_opp_probability);
                    bundle.putInt("nt_opp_statusId", modelSetupTabsForOpportunity.oppStatusId);
                    bundle.putString("nt_ProfilePictureFileKey", modelSetupTabsForOpportunity.nt_ProfilePictureFileKey);
                    bundle.putString("nt_jsonReadersIdToString", modelSetupTabsForOpportunity.jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", modelSetupTabsForOpportunity.jsonWritersIdToString);
                    bundle.putBoolean("nt_opportunity_canEdit", modelSetupTabsForOpportunity.nt_opportunity_canEdit);
                    bundle.putString("nt_opp_stageText", modelSetupTabsForOpportunity.nt_opp_stageText);
                    bundle.putSerializable("nt_opp_closeDate", modelSetupTabsForOpportunity.closeDate);
                    bundle.putString("nt_opp_JsonClosedBy", modelSetupTabsForOpportunity.oppJsonClosedBy);
                    bundle.putInt("nt_opp_StageId", modelSetupTabsForOpportunity.oppStageId);
                    bundle.putInt("nt_opp_CustomStageId", modelSetupTabsForOpportunity.oppCustomStageId);
                    bundle.putString("nt_opportunity_color", modelSetupTabsForOpportunity.nt_opportunity_color);
                    bundle.putDouble("nt_opp_realizedamount", (modelSetupTabsForOpportunity.nt_opp_realizedamount == null) ? 0 : modelSetupTabsForOpportunity.nt_opp_realizedamount);
                    bundle.putString("nt_opp_realizedcurrencyname", modelSetupTabsForOpportunity.nt_opp_realizedcurrencyname);
                    bundle.putBoolean("nt_opp_isFavorite", ((favStatus[0] == null) ? false : favStatus[0]));
                    bundle.putString("nt_opp_reason", modelSetupTabsForOpportunity.nt_opp_reason);
                    bundle.putString("nt_opp_reason_dropdown", modelSetupTabsForOpportunity.nt_opp_reason_dropdown);
                    bundle.putString("nt_opp_jsonOppDetail", modelSetupTabsForOpportunity.nt_opp_jsonOppDetail);
                    bundle.putString("nt_opp_JsonAttn", modelSetupTabsForOpportunity.opportunityJsonAttn);
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = modelSetupTabsForOpportunity.fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commitAllowingStateLoss();
                } else if (tab.getTag().equals("proposals")) {
                    fProposals fragment = new fProposals();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", modelSetupTabsForOpportunity.config.SelectedDomain());
                    bundle.putInt("nt_entityId", modelSetupTabsForOpportunity.oppGetId);
                    bundle.putString("nt_entityType", "Opportunity");
                    bundle.putString("nt_Name", modelSetupTabsForOpportunity.oppGetName);
                    bundle.putInt("nt_opp_RelatedEntityId", modelSetupTabsForOpportunity.nt_opp_RelatedEntityId);
                    bundle.putString("nt_opp_RelatedEntityName", modelSetupTabsForOpportunity.nt_opp_RelatedEntityName);
                    bundle.putString("nt_opp_RelatedEntityController", modelSetupTabsForOpportunity.nt_opp_RelatedEntityController);
                    bundle.putBoolean("nt_opp_RelatedEntityOwn", ((modelSetupTabsForOpportunity.nt_opp_RelatedEntityOwn == null) ? false : modelSetupTabsForOpportunity.nt_opp_RelatedEntityOwn));
                    bundle.putString("nt_opp_owner_name", modelSetupTabsForOpportunity.nt_opp_owner_name);
                    bundle.putString("nt_opp_statusText", modelSetupTabsForOpportunity.nt_opp_statusText);
                    bundle.putString("nt_opp_probability", modelSetupTabsForOpportunity.nt_opp_probability);
                    bundle.putInt("nt_opp_statusId", modelSetupTabsForOpportunity.oppStatusId);
                    bundle.putString("nt_ProfilePictureFileKey", modelSetupTabsForOpportunity.nt_ProfilePictureFileKey);
                    bundle.putString("nt_jsonReadersIdToString", modelSetupTabsForOpportunity.jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", modelSetupTabsForOpportunity.jsonWritersIdToString);
                    bundle.putBoolean("nt_opportunity_canEdit", modelSetupTabsForOpportunity.nt_opportunity_canEdit);
                    bundle.putString("nt_opp_stageText", modelSetupTabsForOpportunity.nt_opp_stageText);
                    bundle.putSerializable("nt_opp_closeDate", modelSetupTabsForOpportunity.closeDate);
                    bundle.putString("nt_opp_JsonClosedBy", modelSetupTabsForOpportunity.oppJsonClosedBy);
                    bundle.putInt("nt_opp_StageId", modelSetupTabsForOpportunity.oppStageId);
                    bundle.putInt("nt_opp_CustomStageId", modelSetupTabsForOpportunity.oppCustomStageId);
                    bundle.putString("nt_opportunity_color", modelSetupTabsForOpportunity.nt_opportunity_color);
                    bundle.putDouble("nt_opp_realizedamount", (modelSetupTabsForOpportunity.nt_opp_realizedamount == null) ? 0 : modelSetupTabsForOpportunity.nt_opp_realizedamount);
                    bundle.putString("nt_opp_realizedcurrencyname", modelSetupTabsForOpportunity.nt_opp_realizedcurrencyname);
                    bundle.putBoolean("nt_opp_isFavorite", ((favStatus[0] == null) ? false : favStatus[0]));
                    bundle.putString("nt_opp_reason", modelSetupTabsForOpportunity.nt_opp_reason);
                    bundle.putString("nt_opp_reason_dropdown", modelSetupTabsForOpportunity.nt_opp_reason_dropdown);
                    bundle.putString("nt_opp_jsonOppDetail", modelSetupTabsForOpportunity.nt_opp_jsonOppDetail);
                    bundle.putString("nt_opp_JsonAttn", modelSetupTabsForOpportunity.opportunityJsonAttn);
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = modelSetupTabsForOpportunity.fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commitAllowingStateLoss();
                } else if (tab.getTag().equals("applications")) {
                    fApplicationsOfEntity fragment = new fApplicationsOfEntity();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", modelSetupTabsForOpportunity.config.SelectedDomain());
                    bundle.putInt("nt_entityId", modelSetupTabsForOpportunity.oppGetId);
                    bundle.putString("nt_entityType", "Opportunity");
                    bundle.putString("nt_Name", modelSetupTabsForOpportunity.oppGetName);
                    bundle.putInt("nt_opp_RelatedEntityId", modelSetupTabsForOpportunity.nt_opp_RelatedEntityId);
                    bundle.putString("nt_opp_RelatedEntityName", modelSetupTabsForOpportunity.nt_opp_RelatedEntityName);
                    bundle.putString("nt_opp_RelatedEntityController", modelSetupTabsForOpportunity.nt_opp_RelatedEntityController);
                    bundle.putBoolean("nt_opp_RelatedEntityOwn", ((modelSetupTabsForOpportunity.nt_opp_RelatedEntityOwn == null) ? false : modelSetupTabsForOpportunity.nt_opp_RelatedEntityOwn));
                    bundle.putString("nt_opp_owner_name", modelSetupTabsForOpportunity.nt_opp_owner_name);
                    bundle.putString("nt_opp_statusText", modelSetupTabsForOpportunity.nt_opp_statusText);
                    bundle.putString("nt_opp_probability", modelSetupTabsForOpportunity.nt_opp_probability);
                    bundle.putInt("nt_opp_statusId", modelSetupTabsForOpportunity.oppStatusId);
                    bundle.putString("nt_ProfilePictureFileKey", modelSetupTabsForOpportunity.nt_ProfilePictureFileKey);
                    bundle.putString("nt_jsonReadersIdToString", modelSetupTabsForOpportunity.jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", modelSetupTabsForOpportunity.jsonWritersIdToString);
                    bundle.putBoolean("nt_opportunity_canEdit", modelSetupTabsForOpportunity.nt_opportunity_canEdit);
                    bundle.putString("nt_opp_stageText", modelSetupTabsForOpportunity.nt_opp_stageText);
                    bundle.putSerializable("nt_opp_closeDate", modelSetupTabsForOpportunity.closeDate);
                    bundle.putString("nt_opp_JsonClosedBy", modelSetupTabsForOpportunity.oppJsonClosedBy);
                    bundle.putInt("nt_opp_StageId", modelSetupTabsForOpportunity.oppStageId);
                    bundle.putInt("nt_opp_CustomStageId", modelSetupTabsForOpportunity.oppCustomStageId);
                    bundle.putString("nt_opportunity_color", modelSetupTabsForOpportunity.nt_opportunity_color);
                    bundle.putDouble("nt_opp_realizedamount", (modelSetupTabsForOpportunity.nt_opp_realizedamount == null) ? 0 : modelSetupTabsForOpportunity.nt_opp_realizedamount);
                    bundle.putString("nt_opp_realizedcurrencyname", modelSetupTabsForOpportunity.nt_opp_realizedcurrencyname);
                    bundle.putBoolean("nt_opp_isFavorite", ((favStatus[0] == null) ? false : favStatus[0]));
                    bundle.putString("nt_opp_reason", modelSetupTabsForOpportunity.nt_opp_reason);
                    bundle.putString("nt_opp_reason_dropdown", modelSetupTabsForOpportunity.nt_opp_reason_dropdown);
                    bundle.putString("nt_opp_jsonOppDetail", modelSetupTabsForOpportunity.nt_opp_jsonOppDetail);
                    bundle.putString("nt_opp_JsonAttn", modelSetupTabsForOpportunity.opportunityJsonAttn);
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = modelSetupTabsForOpportunity.fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commitAllowingStateLoss();
                } else if (tab.getTag().equals("emails")) {
                    fOpportunityEmails fragment = new fOpportunityEmails();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", modelSetupTabsForOpportunity.config.SelectedDomain());
                    bundle.putInt("nt_entityId", modelSetupTabsForOpportunity.oppGetId);
                    bundle.putString("nt_entityType", "Opportunity");
                    bundle.putString("nt_Name", modelSetupTabsForOpportunity.oppGetName);
                    bundle.putInt("nt_opp_RelatedEntityId", modelSetupTabsForOpportunity.nt_opp_RelatedEntityId);
                    bundle.putString("nt_opp_RelatedEntityName", modelSetupTabsForOpportunity.nt_opp_RelatedEntityName);
                    bundle.putString("nt_opp_RelatedEntityController", modelSetupTabsForOpportunity.nt_opp_RelatedEntityController);
                    bundle.putBoolean("nt_opp_RelatedEntityOwn", ((modelSetupTabsForOpportunity.nt_opp_RelatedEntityOwn == null) ? false : modelSetupTabsForOpportunity.nt_opp_RelatedEntityOwn));
                    bundle.putString("nt_opp_owner_name", modelSetupTabsForOpportunity.nt_opp_owner_name);
                    bundle.putString("nt_opp_statusText", modelSetupTabsForOpportunity.nt_opp_statusText);
                    bundle.putString("nt_opp_probability", modelSetupTabsForOpportunity.nt_opp_probability);
                    bundle.putInt("nt_opp_statusId", modelSetupTabsForOpportunity.oppStatusId);
                    bundle.putString("nt_ProfilePictureFileKey", modelSetupTabsForOpportunity.nt_ProfilePictureFileKey);
                    bundle.putString("nt_jsonReadersIdToString", modelSetupTabsForOpportunity.jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", modelSetupTabsForOpportunity.jsonWritersIdToString);
                    bundle.putBoolean("nt_opportunity_canEdit", modelSetupTabsForOpportunity.nt_opportunity_canEdit);
                    bundle.putString("nt_opp_stageText", modelSetupTabsForOpportunity.nt_opp_stageText);
                    bundle.putSerializable("nt_opp_closeDate", modelSetupTabsForOpportunity.closeDate);
                    bundle.putString("nt_opp_JsonClosedBy", modelSetupTabsForOpportunity.oppJsonClosedBy);
                    bundle.putInt("nt_opp_StageId", modelSetupTabsForOpportunity.oppStageId);
                    bundle.putInt("nt_opp_CustomStageId", modelSetupTabsForOpportunity.oppCustomStageId);
                    bundle.putString("nt_opportunity_color", modelSetupTabsForOpportunity.nt_opportunity_color);
                    bundle.putDouble("nt_opp_realizedamount", (modelSetupTabsForOpportunity.nt_opp_realizedamount == null) ? 0 : modelSetupTabsForOpportunity.nt_opp_realizedamount);
                    bundle.putString("nt_opp_realizedcurrencyname", modelSetupTabsForOpportunity.nt_opp_realizedcurrencyname);
                    bundle.putBoolean("nt_opp_isFavorite", ((favStatus[0] == null) ? false : favStatus[0]));
                    bundle.putString("nt_opp_reason", modelSetupTabsForOpportunity.nt_opp_reason);
                    bundle.putString("nt_opp_reason_dropdown", modelSetupTabsForOpportunity.nt_opp_reason_dropdown);
                    bundle.putString("nt_opp_jsonOppDetail", modelSetupTabsForOpportunity.nt_opp_jsonOppDetail);
                    bundle.putString("nt_opp_JsonAttn", modelSetupTabsForOpportunity.opportunityJsonAttn);
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = modelSetupTabsForOpportunity.fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Builds the product header (name, picture, availability, favorite star) and the scrollable
     * tab strip inside parentView, and wires each tab to swap a fragment into R.id.content_frame.
     * selectedTabTag, notAvaliable and noInventory must be non-null, because they are dereferenced
     * or unboxed before any null check. productGetId is captured by every listener, so one call
     * configures the view for exactly one product.
     */
    public static void setupTabsForProduct(final Activity currentActivity, final View parentView,
                                           final FragmentManager fragmentManager, final Config config,
                                           final String picturekeyid, final int productGetId,
                                           final String productGetName, final Boolean notAvaliable,
                                           final String productUnit, final Double productPrice,
                                           final String productCurrencyName, final String nt_product_vat,
                                           final Boolean noInventory, final String nt_product_logoId,
                                           final Boolean favorite, final String jsonReadersIdToString,
                                           final String jsonWritersIdToString, final String jsonProductDetail,
                                           final String selectedTabTag)
    {
        // The container gets a fixed purple background each time this runs. Any color set for it
        // elsewhere is overwritten.
        RelativeLayout rl_containerProductMain = parentView.findViewById(R.id.rl_containerProductMain);
        rl_containerProductMain.setBackgroundColor(Color.parseColor("#9c28af"));

        final TextView tv_headerProductAvailability = parentView.findViewById(R.id.tv_headerProductAvailability);

        // notAvaliable is unboxed here, so a null throws. The tab listeners below map null to
        // false, but that only helps if this line is reached.
        if(notAvaliable){
            tv_headerProductAvailability.setText(R.string.product_notavailable);
        } else{
            // Clearing the text matters when the view is reused for an available product after an
            // unavailable one. Without it the old "not available" label would stay.
            tv_headerProductAvailability.setText(null);
        }

        final TextView tv_headerProduct = parentView.findViewById(R.id.tv_headerProduct);
        tv_headerProduct.setText(productGetName);
        // The id is stored as an Integer tag so the click listener can read it back with the int
        // cast below. Changing the tag to another type would make that cast throw.
        tv_headerProduct.setTag(productGetId);

        tv_headerProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads the tag set above rather than productGetId directly. Both hold the
                // same value unless the tag is changed elsewhere.
                int productId = (int) v.getTag();

                fProductDetail fPD = new fProductDetail();

                Bundle args = new Bundle();
                args.putInt("id", productId);
                args.putString("selectedDomainOfId", config.SelectedDomain());
                fPD.setArguments(args);

                // Insert the fragment by replacing any existing fragment
                FragmentTransaction ft = fragmentManager.beginTransaction();

                // Only this header click registers the detail fragment under the "product" tag.
                // The info tab replaces the content without a tag.
                ft.replace(R.id.content_frame, fPD, "product");
                ft.addToBackStack(null);
                // Committing allowing state loss avoids an exception if the click lands after the
                // activity saved its state. The transaction may then be lost when the activity is
                // recreated.
                ft.commitAllowingStateLoss();
            }
        });

        final ImageView iv = parentView.findViewById(R.id.iv_pictureProduct);
        iv.setTag(productGetId);
        // The picture is loaded asynchronously from picturekeyid with the product display options.
        // The id is also set as the view's tag.
        ImageLoader.getInstance().displayImage(picturekeyid, iv, MyApplication.getDisplayImageOptionsProduct());

        final ImageView iv_ratestar = parentView.findViewById(R.id.iv_ratestar);
        iv_ratestar.setVisibility(View.VISIBLE);
        // Array so the listeners below can update the current favorite state
        final Boolean[] favStatus = {favorite};
        // The initial icon and tag come from the favorite argument. Favorite is unboxed here, so a
        // null throws.
        if (favStatus[0]) {
            iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
        } else {
            iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
        }
        // The tag starts as a Boolean. After the first click it becomes the String "true" or
        // "false", and the click handler accepts both forms.
        iv_ratestar.setTag(favStatus[0]);

        iv_ratestar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Concatenating with "" turns either a Boolean or a String tag into text. For
                // example, Boolean.TRUE and "true" both become "true". A tag that is neither
                // leaves the icon and favStatus unchanged, but the request below is still sent.
                String status = "" + iv_ratestar.getTag();
                // The icon flips immediately, before the server answers. favStatus[0] is then the
                // state being requested, not the confirmed one.
                if(!status.isEmpty() && status.toLowerCase().equals("true")){
                    iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
                    iv_ratestar.setTag("false");
                    favStatus[0] = false;
                } else if(!status.isEmpty() && status.toLowerCase().equals("false")){
                    iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
                    iv_ratestar.setTag("true");
                    favStatus[0] = true;
                }
                // On failure the icon and tag are rolled back using the favStatus value reported
                // by the task. If true was requested, the star goes back to off, and the reverse.
                // favStatus[0] itself is not touched here, so the bundles built later still carry
                // the requested value.
                TaskFavorite.AsyncListenerFavorite al = new TaskFavorite.AsyncListenerFavorite() {
                    @Override
                    public void onComplete(Boolean result, Boolean favStatus) {
                        Log.d("TEAMGRAM","setupTabsForProduct - asyncListener - result:" + result + " - favStatus:" + favStatus);
                        if(!result){
                            if(favStatus){
                                iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
                                iv_ratestar.setTag("false");
                            } else{
                                iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
                                iv_ratestar.setTag("true");
                            }
                        }
                    }
                };
                // The task receives the new desired state. For example, clicking a lit star sends
                // false.
                TaskFavorite task = new TaskFavorite(currentActivity, al, productGetId, favStatus[0]);
                task.execute();
            }
        });

        // The date pattern matches timestamps without a zone or milliseconds, such as
        // 2020-01-31T08:15:00. Dates in any other shape inside the metadata JSON would fail to
        // parse.
        final GsonBuilder gsonb = new GsonBuilder();
        gsonb.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        final Gson gson = gsonb.create();

        // The scheduled requests metadata is parsed once and shared by the label lookups and the
        // visibility checks below. Both depend on whatever config.ScheduledRequestsMetadata()
        // holds at setup time.
        final ModelScheduledRequestsMetadata requestsMetadata = gson.fromJson(config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);

        // Section labels come from the metadata, so they can differ per domain. They are computed
        // even for sections whose tab ends up hidden.
        String stringTasks = CommonFunctions.getSectionName(currentActivity, "Tasks", requestsMetadata, false);
        String stringProposals = CommonFunctions.getSectionName(currentActivity, "Proposals", requestsMetadata, false);
        String stringOrders = CommonFunctions.getSectionName(currentActivity, "Orders", requestsMetadata, false);
        String stringPurchases = CommonFunctions.getSectionName(currentActivity, "Purchases", requestsMetadata, false);
        String stringOpportunities = CommonFunctions.getSectionName(currentActivity, "Opportunities", requestsMetadata, false);

        final TabLayout tabLayout = parentView.findViewById(R.id.tabLayoutProduct);
        tabLayout.setVisibility(View.VISIBLE);
        // The mode is scrollable because up to ten tabs may be added. In fixed mode their labels
        // would be squeezed.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Tabs are added in a fixed order: info, inventory, notes, tasks, opportunities,
        // proposals, orders, purchases, attachments, applications. Each tab's tag string is what
        // the selection listener matches on, so a tag here must match its branch below exactly.
        TabLayout.Tab tabInfo = tabLayout.newTab().setText(R.string.info);
        tabInfo.setTag("info");
        // addTab with a selection flag selects only the tab whose tag equals selectedTabTag. If no
        // tag matches, for example for a hidden section, no tab is marked selected by these calls.
        tabLayout.addTab(tabInfo, selectedTabTag.equals("info"));

        // UsesInventory is a string. Boolean.valueOf returns true only for "true", ignoring case,
        // and returns false for null. noInventory is unboxed, so a null throws. The inventory tab
        // appears only when the domain uses inventory and the product does not opt out.
        if(Boolean.valueOf(config.DomainInfo().UsesInventory) && !noInventory) {
            TabLayout.Tab tabInventory = tabLayout.newTab().setText(R.string.product_inventory);
            tabInventory.setTag("inventory");
            tabLayout.addTab(tabInventory, selectedTabTag.equals("inventory"));
        }

        TabLayout.Tab tabNotes = tabLayout.newTab().setText(R.string.notes);
        tabNotes.setTag("notes");
        tabLayout.addTab(tabNotes, selectedTabTag.equals("notes"));

        // Each of these tabs is shown only when the user has the visibility right for that section
        // in the metadata. The attachments tab is checked under the section name "Files", not
        // "Attachments".
        if(CommonFunctions.hasSectionVisibilityRightWithMetadata(currentActivity, "Tasks", requestsMetadata)) {
            TabLayout.Tab tabTasks = tabLayout.newTab().setText(stringTasks);
            tabTasks.setTag("tasks");
            tabLayout.addTab(tabTasks, selectedTabTag.equals("tasks"));
        }

        if(CommonFunctions.hasSectionVisibilityRightWithMetadata(currentActivity, "Opportunities", requestsMetadata)) {
            TabLayout.Tab tabOpportunities = tabLayout.newTab().setText(stringOpportunities);
            tabOpportunities.setTag("opportunities");
            tabLayout.addTab(tabOpportunities, selectedTabTag.equals("opportunities"));
        }

        if(CommonFunctions.hasSectionVisibilityRightWithMetadata(currentActivity, "Proposals", requestsMetadata)) {
            TabLayout.Tab tabProposals = tabLayout.newTab().setText(stringProposals);
            tabProposals.setTag("proposals");
            tabLayout.addTab(tabProposals, selectedTabTag.equals("proposals"));
        }

        if(CommonFunctions.hasSectionVisibilityRightWithMetadata(currentActivity, "Orders", requestsMetadata)) {
            TabLayout.Tab tabOrders = tabLayout.newTab().setText(stringOrders);
            tabOrders.setTag("orders");
            tabLayout.addTab(tabOrders, selectedTabTag.equals("orders"));
        }

        if(CommonFunctions.hasSectionVisibilityRightWithMetadata(currentActivity, "Purchases", requestsMetadata)){
            TabLayout.Tab tabPurchases = tabLayout.newTab().setText(stringPurchases);
            tabPurchases.setTag("purchases");
            tabLayout.addTab(tabPurchases, selectedTabTag.equals("purchases"));
        }

        if(CommonFunctions.hasSectionVisibilityRightWithMetadata(currentActivity, "Files", requestsMetadata)) {
            TabLayout.Tab tabAttachments = tabLayout.newTab().setText(R.string.nav_attachments);
            tabAttachments.setTag("attachments");
            tabLayout.addTab(tabAttachments, selectedTabTag.equals("attachments"));
        }

        // The applications tab is always added, with no rights check.
        TabLayout.Tab tabApplications = tabLayout.newTab().setText(R.string.nav_applications);
        tabApplications.setTag("applications");
        tabLayout.addTab(tabApplications, selectedTabTag.equals("applications"));

        // Select the currently selected tab again once the layout has settled
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TabLayout.Tab t = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
                if (t != null) {
                    t.select();
                }
            }
        }, 100);

        // The listener is attached only after all tabs are added. Adding and preselecting tabs
        // above therefore does not replace any fragment.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                Log.d("TEAMGRAM", "TabHelpers - selected tab:" + tab.getTag());

                // The tag names the fragment to show. A tab without a tag, or with an unknown tag,
                // falls through every branch and changes nothing.
                Object selectedTabTag = tab.getTag();

                if (selectedTabTag != null && selectedTabTag.equals("info")) {

                    fProductDetail fPD = new fProductDetail();

                    Bundle args = new Bundle();
                    args.putInt("id", productGetId);
                    args.putString("selectedDomainOfId", config.SelectedDomain());
                    fPD.setArguments(args);

                    // Insert the fragment by replacing any existing fragment
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    // Every tab switch adds a back stack entry. Pressing back therefore steps
                    // through previously shown tabs' fragments before leaving the product.
                    ft.replace(R.id.content_frame, fPD);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                } else if (selectedTabTag != null && selectedTabTag.equals("notes")) {

                    fNewsFeed fCE = new fNewsFeed();

                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", config.SelectedDomain());
                    args.putInt("nt_entityId", productGetId);
                    args.putString("nt_entityType", "Product");
                    args.putString("nt_Name", productGetName);
                    args.putString("nt_ProfilePictureFileKey", picturekeyid);
                    // Nullable wrapper arguments are defaulted before going into the bundle.
                    // notAvaliable and noInventory become false, and productPrice becomes 0. For
                    // example, a null price arrives as 0.0 in nt_product_price.
                    args.putBoolean("nt_product_notavaliable", notAvaliable == null ? false : notAvaliable);
                    // The id is also sent as a string under nt_product_id, next to the int under
                    // nt_entityId. Readers may use either key.
                    args.putString("nt_product_id", String.valueOf(productGetId));
                    args.putString("nt_product_displayname", productGetName);
                    args.putString("nt_product_unit", productUnit);
                    args.putDouble("nt_product_price", productPrice == null ? 0d : productPrice);
                    args.putString("nt_product_currencyname", productCurrencyName);
                    args.putString("nt_product_vat", nt_product_vat);
                    args.putString("nt_product_logoId", nt_product_logoId);
                    args.putBoolean("nt_product_noInventory", noInventory == null ? false : noInventory);
                    // The favorite flag comes from favStatus[0], not the original argument. A star
                    // toggled since setup is passed on in its requested state.
                    args.putBoolean("nt_product_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    // All entity fragments receive the same set of product keys, so any of them
                    // can rebuild the product header when shown. Adding a key means adding it in
                    // every branch.
                    args.putString("nt_product_jsonProductDetail", jsonProductDetail);
                    args.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    fCE.setArguments(args);

                    // Insert the fragment by replacing any existing fragment
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    ft.replace(R.id.content_frame, fCE);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();

                } else if (selectedTabTag != null && selectedTabTag.equals("attachments")) {

                    fAttachmentsOfEntity fCE = new fAttachmentsOfEntity();

                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", config.SelectedDomain());
                    args.putInt("nt_entityId", productGetId);
                    args.putString("nt_entityType", "Product");
                    args.putString("nt_Name", productGetName);
                    args.putString("nt_ProfilePictureFileKey", picturekeyid);
                    args.putBoolean("nt_product_notavaliable", notAvaliable == null ? false : notAvaliable);
                    args.putString("nt_product_id", String.valueOf(productGetId));
                    args.putString("nt_product_displayname", productGetName);
                    args.putString("nt_product_unit", productUnit);
                    args.putDouble("nt_product_price", productPrice == null ? 0d : productPrice);
                    args.putString("nt_product_currencyname", productCurrencyName);
                    args.putString("nt_product_vat", nt_product_vat);
                    args.putString("nt_product_logoId", nt_product_logoId);
                    args.putBoolean("nt_product_noInventory", noInventory == null ? false : noInventory);
                    args.putBoolean("nt_product_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    args.putString("nt_product_jsonProductDetail", jsonProductDetail);
                    args.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    fCE.setArguments(args);

                    // Insert the fragment by replacing any existing fragment
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    ft.replace(R.id.content_frame, fCE);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();

                } else if (selectedTabTag != null && selectedTabTag.equals("opportunities")) {

                    // The same argument set is used for opportunities. Only the fragment class
                    // differs.
                    fOpportunitiesOfEntity fOE = new fOpportunitiesOfEntity();

                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", config.SelectedDomain());
                    args.putInt("nt_entityId", productGetId);
                    args.putString("nt_entityType", "Product");
                    args.putString("nt_Name", productGetName);
                    args.putString("nt_ProfilePictureFileKey", picturekeyid);
                    args.putBoolean("nt_product_notavaliable", notAvaliable == null ? false : notAvaliable);
                    args.putString("nt_product_id", String.valueOf(productGetId));
                    args.putString("nt_product_displayname", productGetName);
                    args.putString("nt_product_unit", productUnit);
                    args.putDouble("nt_product_price", productPrice == null ? 0d : productPrice);
                    args.putString("nt_product_currencyname", productCurrencyName);
                    args.putString("nt_product_vat", nt_product_vat);
                    args.putString("nt_product_logoId", nt_product_logoId);
                    args.putBoolean("nt_product_noInventory", noInventory == null ? false : noInventory);
                    args.putBoolean("nt_product_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    args.putString("nt_product_jsonProductDetail", jsonProductDetail);
                    args.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    fOE.setArguments(args);

                    // Insert the fragment by replacing any existing fragment
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    ft.replace(R.id.content_frame, fOE);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                } else if (selectedTabTag != null && selectedTabTag.equals("applications")) {

                    fApplicationsOfEntity fAE = new fApplicationsOfEntity();

                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", config.SelectedDomain());
                    args.putInt("nt_entityId", productGetId);
                    args.putString("nt_entityType", "Product");
                    args.putString("nt_Name", productGetName);
                    args.putString("nt_ProfilePictureFileKey", picturekeyid);
                    args.putBoolean("nt_product_notavaliable", notAvaliable == null ? false : notAvaliable);
                    args.putString("nt_product_id", String.valueOf(productGetId));
                    args.putString("nt_product_displayname", productGetName);
                    args.putString("nt_product_unit", productUnit);
                    args.putDouble("nt_product_price", productPrice == null ? 0d : productPrice);
                    args.putString("nt_product_currencyname", productCurrencyName);
                    args.putString("nt_product_vat", nt_product_vat);
                    args.putString("nt_product_logoId", nt_product_logoId);
                    args.putBoolean("nt_product_noInventory", noInventory == null ? false : noInventory);
                    args.putBoolean("nt_product_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    args.putString("nt_product_jsonProductDetail", jsonProductDetail);
                    args.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    fAE.setArguments(args);

                    // Insert the fragment by replacing any existing fragment
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    ft.replace(R.id.content_frame, fAE);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();

                } else if (selectedTabTag != null && selectedTabTag.equals("tasks")) {

                    fTasks fT = new fTasks();

                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", config.SelectedDomain());
                    args.putInt("nt_entityId", productGetId);
                    args.putString("nt_entityType", "Product");
                    args.putString("nt_Name", productGetName);
                    args.putString("nt_ProfilePictureFileKey", picturekeyid);
                    args.putBoolean("nt_product_notavaliable", notAvaliable == null ? false : notAvaliable);
                    args.putString("nt_product_id", String.valueOf(productGetId));
                    args.putString("nt_product_displayname", productGetName);
                    args.putString("nt_product_unit", productUnit);
                    args.putDouble("nt_product_price", productPrice == null ? 0d : productPrice);
                    args.putString("nt_product_currencyname", productCurrencyName);
                    args.putString("nt_product_vat", nt_product_vat);
                    args.putString("nt_product_logoId", nt_product_logoId);
                    args.putBoolean("nt_product_noInventory", noInventory == null ? false : noInventory);
                    args.putBoolean("nt_product_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    args.putString("nt_product_jsonProductDetail", jsonProductDetail);
                    args.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    fT.setArguments(args);

                    // Insert the fragment by replacing any existing fragment
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    ft.replace(R.id.content_frame, fT);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();

                } else if (selectedTabTag != null && selectedTabTag.equals("orders")) {

                    fOrders fOrders = new fOrders();

                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", config.SelectedDomain());
                    args.putInt("nt_entityId", productGetId);
                    args.putString("nt_entityType", "Product");
                    args.putString("nt_Name", productGetName);
                    args.putString("nt_ProfilePictureFileKey", picturekeyid);
                    args.putBoolean("nt_product_notavaliable", notAvaliable == null ? false : notAvaliable);
                    args.putString("nt_product_id", String.valueOf(productGetId));
                    args.putString("nt_product_displayname", productGetName);
                    args.putString("nt_product_unit", productUnit);
                    args.putDouble("nt_product_price", productPrice == null ? 0d : productPrice);
                    args.putString("nt_product_currencyname", productCurrencyName);
                    args.putString("nt_product_vat", nt_product_vat);
                    args.putString("nt_product_logoId", nt_product_logoId);
                    args.putBoolean("nt_product_noInventory", noInventory == null ? false : noInventory);
                    args.putBoolean("nt_product_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    args.putString("nt_product_jsonProductDetail", jsonProductDetail);
                    args.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    fOrders.setArguments(args);

                    // Insert the fragment by replacing any existing fragment
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    ft.replace(R.id.content_frame, fOrders);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();

                } else if (selectedTabTag != null && selectedTabTag.equals("purchases")) {

                    fPurchases fPurchases = new fPurchases();

                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", config.SelectedDomain());
                    args.putInt("nt_entityId", productGetId);
                    args.putString("nt_entityType", "Product");
                    args.putString("nt_Name", productGetName);
                    args.putString("nt_ProfilePictureFileKey", picturekeyid);
                    args.putBoolean("nt_product_notavaliable", notAvaliable == null ? false : notAvaliable);
                    args.putString("nt_product_id", String.valueOf(productGetId));
                    args.putString("nt_product_displayname", productGetName);
                    args.putString("nt_product_unit", productUnit);
                    args.putDouble("nt_product_price", productPrice == null ? 0d : productPrice);
                    args.putString("nt_product_currencyname", productCurrencyName);
                    args.putString("nt_product_vat", nt_product_vat);
                    args.putString("nt_product_logoId", nt_product_logoId);
                    args.putBoolean("nt_product_noInventory", noInventory == null ? false : noInventory);
                    args.putBoolean("nt_product_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    args.putString("nt_product_jsonProductDetail", jsonProductDetail);
                    args.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    fPurchases.setArguments(args);

                    // Insert the fragment by replacing any existing fragment
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    ft.replace(R.id.content_frame, fPurchases);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();

                } else if (selectedTabTag != null && selectedTabTag.equals("proposals")) {

                    fProposals fProposals = new fProposals();

                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", config.SelectedDomain());
                    args.putInt("nt_entityId", productGetId);
                    args.putString("nt_entityType", "Product");
                    args.putString("nt_Name", productGetName);
                    args.putString("nt_ProfilePictureFileKey", picturekeyid);
                    args.putBoolean("nt_product_notavaliable", notAvaliable == null ? false : notAvaliable);
                    args.putString("nt_product_id", String.valueOf(productGetId));
                    args.putString("nt_product_displayname", productGetName);
                    args.putString("nt_product_unit", productUnit);
                    args.putDouble("nt_product_price", productPrice == null ? 0d : productPrice);
                    args.putString("nt_product_currencyname", productCurrencyName);
                    args.putString("nt_product_vat", nt_product_vat);
                    args.putString("nt_product_logoId", nt_product_logoId);
                    args.putBoolean("nt_product_noInventory", noInventory == null ? false : noInventory);
                    args.putBoolean("nt_product_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    args.putString("nt_product_jsonProductDetail", jsonProductDetail);
                    args.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    fProposals.setArguments(args);

                    // Insert the fragment by replacing any existing fragment
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    ft.replace(R.id.content_frame, fProposals);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();

                } else if (selectedTabTag != null && selectedTabTag.equals("inventory")) {

                    // The inventory branch only runs when the inventory tab was added, which
                    // requires the domain and product conditions checked above.
                    fInventoryOfEntity fIOE = new fInventoryOfEntity();

                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", config.SelectedDomain());
                    args.putInt("nt_entityId", productGetId);
                    args.putString("nt_entityType", "Product");
                    args.putString("nt_Name", productGetName);
                    args.putString("nt_ProfilePictureFileKey", picturekeyid);
                    args.putBoolean("nt_product_notavaliable", notAvaliable == null ? false : notAvaliable);
                    args.putString("nt_product_id", String.valueOf(productGetId));
                    args.putString("nt_product_displayname", productGetName);
                    args.putString("nt_product_unit", productUnit);
                    args.putDouble("nt_product_price", productPrice == null ? 0d : productPrice);
                    args.putString("nt_product_currencyname", productCurrencyName);
                    args.putString("nt_product_vat", nt_product_vat);
                    args.putString("nt_product_logoId", nt_product_logoId);
                    args.putBoolean("nt_product_noInventory", noInventory == null ? false : noInventory);
                    args.putBoolean("nt_product_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    args.putString("nt_product_jsonProductDetail", jsonProductDetail);
                    args.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    fIOE.setArguments(args);

                    // Insert the fragment by replacing any existing fragment
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    ft.replace(R.id.content_frame, fIOE);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                }
            }

            // Unselecting a tab does nothing. The next selection's replace swaps out the current
            // fragment.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting the current tab does nothing, so its fragment is not reloaded.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


    }

    public static void setupTabsForLead(ModelSetupTabsForLead model){
        //header
        RelativeLayout rl_containerLeadMain = (RelativeLayout) model.view.findViewById(R.id.rl_containerLeadMain);
        rl_containerLeadMain.setBackgroundColor(android.graphics.Color.parseColor("#cddc39"));

        final RelativeLayout rl_containerLeadMain2 = (RelativeLayout) model.view.findViewById(R.id.rl_containerLeadMain2);
        rl_containerLeadMain2.setBackgroundColor(android.graphics.Color.parseColor(model.statusColor));

        final TextView tv_headerLeadName = (TextView) model.view.findViewById(R.id.tv_headerLeadName);
        final TextView tv_headerPosition = (TextView) model.view.findViewById(R.id.tv_headerPosition);
        final TextView tv_headerLeadCompany = (TextView) model.view.findViewById(R.id.tv_headerLeadCompany);

        final TextView tv_headerLeadStatus = (TextView) model.view.findViewById(R.id.tv_headerLeadStatus);
        tv_headerLeadStatus.setLinksClickable(true);
        tv_headerLeadStatus.setMovementMethod(LinkMovementMethod.getInstance());

        final TextView tv_headerLeadStatusChange = (TextView) model.view.findViewById(R.id.tv_headerLeadStatusChange);

        final RatingBar rb_headerRatingValue = (RatingBar) model.view.findViewById(R.id.rb_headerRatingValue);
        final com.mikepenz.materialdrawer.view.BezelImageView iv_pictureLead = (com.mikepenz.materialdrawer.view.BezelImageView) model.view.findViewById(R.id.iv_pictureLead);

        rb_headerRatingValue.setVisibility(View.VISIBLE);

        boolean showStatusChangeLink = true;

        boolean leadStatusCannotBeChanged = model.config.GetLeadStatusCannotBeChangedIfQualified();
        // Status id 1 with this config flag set hides the change link. No other status id does.
        if(model.leadStatusId == 1 && leadStatusCannotBeChanged){
            showStatusChangeLink = false;
        }

        // The change link needs an editable lead that is not converted and a status that can be
        // changed. In any other case it is removed from layout with GONE.
        if(model.editable && !model.converted && showStatusChangeLink){
            tv_headerLeadStatusChange.setVisibility(View.VISIBLE);
            tv_headerLeadStatusChange.setPaintFlags(
                    tv_headerLeadStatusChange.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            tv_headerLeadStatusChange.setText(R.string.changelink);
            tv_headerLeadStatusChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same model is passed on, so the quick state change dialog works on this
                    // object and on the header views captured here.
                    ModelSetupTabsForLead mModelSetupTabsForLead = model;
                    showQuickStateChangeForLead(mModelSetupTabsForLead, rl_containerLeadMain2, tv_headerLeadStatus, mModelSetupTabsForLead.tv_leadStatusDescription, rb_headerRatingValue);
                }
            });
        }
        else{
            tv_headerLeadStatusChange.setVisibility(View.GONE);
        }

        // This Gson instance is used twice: to serialize the model for the status tag and to parse
        // the scheduled requests metadata. Dates use the pattern yyyy-MM-dd'T'HH:mm:ss with no
        // zone.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();

        final String jsonValueX = gson.toJson(model);

        // The status TextView carries the whole model as JSON in its tag, so code that only gets
        // this view can read the lead back.
        tv_headerLeadStatus.setTag(jsonValueX);

        tv_headerLeadName.setText(model.leadName);
        tv_headerLeadName.setTag(model.leadId);
        tv_headerLeadName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The tag was set to model.leadId, an int, so unboxing works. Another tag type
                // would throw ClassCastException.
                int leadid = (int)v.getTag();

                fLeadDetail mfLeadDetail = new fLeadDetail();
                Bundle args = new Bundle();
                args.putInt("id", leadid);
                args.putString("selectedDomainOfId", model.config.SelectedDomain());
                mfLeadDetail.setArguments(args);

                final FragmentTransaction ft = model.fragmentManager.beginTransaction();
                ft.replace(R.id.content_frame, mfLeadDetail, "leadDetail");
                ft.addToBackStack(null);
                // Allowing state loss lets the replace go ahead even after the activity has saved
                // its state. The transaction may then be lost if the activity is recreated.
                ft.commitAllowingStateLoss();
            }

        });

        tv_headerPosition.setText(model.position);
        tv_headerLeadCompany.setText(model.companyName);
        rb_headerRatingValue.setRating(model.rating);
        String statusText = CommonFunctions.getLeadStatusText(model.activity, model.leadStatusId);

        // A qualified date adds ": " and the relative date. With a null status text this gives
        // "null: ...", because Java string concatenation turns null into "null".
        if(model.qualifiedDate != null){
            org.joda.time.DateTime mDateTime = new org.joda.time.DateTime(model.qualifiedDate);

            statusText += ": " + RelDate.DateViewer(model.activity, mDateTime, true, true, true, false);
        }

        SpannableStringBuilder leadStatusText = new SpannableStringBuilder();

        // With no status text and no qualifier name, the view is set to empty text.
        if(statusText != null) {
            leadStatusText.append(statusText);
        }

        // The qualifier name goes on its own line in parentheses and is skipped when null or
        // empty. Example: "Qualified" plus a name gives "Qualified\n(name)".
        if(model.qualifiedByDisplayname != null && !model.qualifiedByDisplayname.isEmpty()){
            String name = "\n(" + model.qualifiedByDisplayname + ")";
            leadStatusText.append(name);
        }

        tv_headerLeadStatus.setText(leadStatusText, TextView.BufferType.SPANNABLE);
        //show lead picture
        ImageLoader.getInstance().displayImage(model.picturekeyid, iv_pictureLead);
        iv_pictureLead.setTag(model.leadId);
        iv_pictureLead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The tag holds the lead id and is used as the id in the profile image request.
                // Size is always "large".
                final int taskcontactid = (int) v.getTag();

                final Dialog nagDialog = new Dialog(model.activity,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The dialog cannot be cancelled with back. It closes only through a tap on the
                // image or the close button.
                nagDialog.setCancelable(false);
                nagDialog.setContentView(R.layout.preview_image);
                final Button btnClose = (Button)nagDialog.findViewById(R.id.btnIvClose);
                final ImageView ivPreview = (ImageView)nagDialog.findViewById(R.id.iv_preview_image);
                String urlImage = String.format("https://api.leadapp.example/%s/Attachment/GetProfileImageWithId?id=%s&size=%s", model.config.SelectedDomain(), taskcontactid, "large");
                ImageLoader.getInstance().displayImage(urlImage, ivPreview);
                ivPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nagDialog.dismiss();
                    }
                });
                btnClose.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        nagDialog.dismiss();
                    }
                });
                nagDialog.show();
            }

        });


        final ImageView iv_ratestar = (ImageView) model.view.findViewById(R.id.iv_ratestar_leaddetail);
        iv_ratestar.setVisibility(View.VISIBLE);

        // A one-element array, so the click listener can change the value and the tab listener can
        // read the latest favorite state. A captured local would have to stay final.
        final Boolean[] favStatus = new Boolean[] { model.isFavorite };

        iv_ratestar.setImageResource((favStatus[0]) ? R.drawable.rate_star_med_on_holo_light : R.drawable.rate_star_med_off_holo_light);
        // The tag first holds a Boolean, then the strings "true" and "false" after each click. The
        // click handler reads it through string concatenation, so both forms compare the same way.
        iv_ratestar.setTag(favStatus[0]);

        iv_ratestar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String value = iv_ratestar.getTag() + "";

                // An unrecognised tag leaves the state as it is, and the request below still sends
                // the current favStatus[0].
                if (!value.isEmpty() && value.toLowerCase().equals("true")) {
                    iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
                    iv_ratestar.setTag("false");
                    favStatus[0] = false;
                } else if (!value.isEmpty() && value.toLowerCase().equals("false")) {
                    iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
                    iv_ratestar.setTag("true");
                    favStatus[0] = true;
                }

                // The star is changed before the request runs. On failure the listener puts the
                // image and tag back, based on the favstatus value it receives. favStatus[0]
                // itself is not rolled back, so the tabs can still pass the requested value.
                TaskFavorite.AsyncListenerFavorite asyncListener = new TaskFavorite.AsyncListenerFavorite() {
                    @Override
                    public void onComplete(Boolean result, Boolean favstatus) {
                        android.util.Log.d("LEADAPP", "setupTabsForContact - asyncListener - result:" + result + " - favStatus:" + favstatus);
                        if(!result){
                            if(favstatus){
                                iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
                                iv_ratestar.setTag("false");
                            }
                            else{
                                iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
                                iv_ratestar.setTag("true");
                            }
                        }
                    }
                };

                // Each click starts its own task. Fast repeated clicks can send overlapping
                // requests that finish in any order.
                TaskFavorite nfTask = new TaskFavorite(model.activity, asyncListener, model.leadId, favStatus[0]);
                nfTask.execute();
            }
        });

        ModelScheduledRequestsMetadata scheduledRequestsMetadata = gson.fromJson(model.config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);
        // The section name is looked up once and used as the tasks tab label, in place of a fixed
        // string resource.
        String tasksSectionName = CommonFunctions.getSectionName(model.activity, "Tasks", scheduledRequestsMetadata, false);

        //tabs
        final TabLayout tabLayoutLead = (TabLayout) model.view.findViewById(R.id.tabLayoutLead);
        tabLayoutLead.setVisibility(View.VISIBLE);

        tabLayoutLead.setTabMode(TabLayout.MODE_SCROLLABLE);

        TabLayout.Tab infoTab = tabLayoutLead.newTab().setText(R.string.info);
        infoTab.setTag("info");
        // A tab is preselected when its tag matches model.tabname. If no tag matches, the first
        // tab, "info", stays selected. model.tabname must not be null, or equals throws.
        tabLayoutLead.addTab(infoTab, (model.tabname.equals("info")) ? true : false);
        // A converted lead gets only the info tab.
        if(!model.converted) {
            TabLayout.Tab notesTab = tabLayoutLead.newTab().setText(R.string.notes);
            notesTab.setTag("notes");
            tabLayoutLead.addTab(notesTab, (model.tabname.equals("notes")) ? true : false);

            // The tasks and files tabs appear only when the metadata grants visibility for that
            // section. The other tabs have no such check.
            if(CommonFunctions.hasSectionVisibilityRightWithMetadata(model.activity,"Tasks" ,scheduledRequestsMetadata)) {
                TabLayout.Tab tasksTab = tabLayoutLead.newTab().setText(tasksSectionName);
                tasksTab.setTag("tasks");
                tabLayoutLead.addTab(tasksTab, (model.tabname.equals("tasks")) ? true : false);
            }

            if(CommonFunctions.hasSectionVisibilityRightWithMetadata(model.activity,"Files" ,scheduledRequestsMetadata)) {
                TabLayout.Tab filesTab = tabLayoutLead.newTab().setText(R.string.nav_attachments);
                filesTab.setTag("attachments");
                tabLayoutLead.addTab(filesTab, (model.tabname.equals("attachments")) ? true : false);
            }

            TabLayout.Tab applicationsTab = tabLayoutLead.newTab().setText(R.string.nav_applications);
            applicationsTab.setTag("applications");
            tabLayoutLead.addTab(applicationsTab, (model.tabname.equals("applications")) ? true : false);

            TabLayout.Tab emailsTab = tabLayoutLead.newTab().setText(R.string.sales_tab_email);
            emailsTab.setTag("emails");
            tabLayoutLead.addTab(emailsTab, (model.tabname.equals("emails")) ? true : false);

        }

        new Handler().postDelayed(new Runnable(){
            public void run(){
                // Relies on a tab already being selected: addTab selects the first tab added when
                // none is selected yet, and "info" is always added first, so getTabAt never
                // returns null here. Selecting it again after the delay is meant to fire
                // onTabSelected once the listener below is attached.
                tabLayoutLead.getTabAt(tabLayoutLead.getSelectedTabPosition()).select();
            }
        }, 100);

        // Attached after every addTab call, so adding tabs with setSelected true opens no fragment
        // by itself. The listener only opens content for the tab chosen later, or for the delayed
        // select above.
        tabLayoutLead.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                android.util.Log.d("LEADAPP", "TabHelpers - selected tab:" + tab.getTag());

                // The tag strings set above are the routing keys here. Renaming one on only one
                // side leaves that tab with no content.
                if(tab.getTag().equals("info")){
                    fLeadDetail mfLeadDetail = new fLeadDetail();
                    Bundle args = new Bundle();
                    args.putInt("id", model.leadId);
                    args.putString("selectedDomainOfId", model.config.SelectedDomain());
                    mfLeadDetail.setArguments(args);

                    // Unlike the header name click, no fragment tag is given here.
                    model.fragmentManager.beginTransaction().replace(R.id.content_frame, mfLeadDetail).addToBackStack(null).commitAllowingStateLoss();
                }
                else if(tab.getTag().equals("notes")) {
                    fNewsFeed nf = new fNewsFeed();
                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", model.config.SelectedDomain());
                    args.putString("nt_entityType", "Lead");
                    args.putInt("nt_entityId", model.leadId);
                    args.putString("nt_Name", model.leadName);
                    args.putString("nt_ProfilePictureFileKey", model.picturekeyid);
                    args.putString("nt_lead_companyname", model.companyName);
                    args.putString("nt_lead_position", model.position);
                    // The favorite flag is read when the tab is selected, so it reflects clicks
                    // made since setup.
                    args.putBoolean("nt_lead_isfavorite", (favStatus[0] == null) ? false : favStatus[0]);
                    args.putString("nt_lead_statuscolor", model.statusColor);
                    args.putBoolean("nt_lead_editable", model.editable);
                    args.putInt("nt_lead_statusid", model.leadStatusId);
                    // The qualified date goes in as Serializable and may be null.
                    args.putSerializable("nt_lead_qualifieddate", model.qualifiedDate);
                    args.putString("nt_lead_qualifiedbydisplayname", model.qualifiedByDisplayname);
                    args.putString("nt_lead_statusReason", model.statusReason);
                    args.putInt("nt_lead_rating",model.rating);
                    args.putBoolean("nt_lead_converted", model.converted);
                    args.putString("nt_jsonReadersIdToString", model.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", model.jsonWritersIdToString);
                    nf.setArguments(args);
                    model.fragmentManager.beginTransaction().replace(R.id.content_frame, nf).addToBackStack(null).commitAllowingStateLoss();
                }
                else if(tab.getTag().equals("emails")) {
                    fLeadEmails fl = new fLeadEmails();
                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", model.config.SelectedDomain());
                    args.putString("nt_entityType", "Lead");
                    args.putInt("nt_entityId", model.leadId);
                    args.putString("nt_Name", model.leadName);
                    args.putString("nt_ProfilePictureFileKey", model.picturekeyid);
                    args.putString("nt_lead_companyname", model.companyName);
                    args.putString("nt_lead_position", model.position);
                    args.putBoolean("nt_lead_isfavorite", (favStatus[0] == null) ? false : favStatus[0]);
                    args.putString("nt_lead_statuscolor", model.statusColor);
                    args.putBoolean("nt_lead_editable", model.editable);
                    args.putInt("nt_lead_statusid", model.leadStatusId);
                    args.putSerializable("nt_lead_qualifieddate", model.qualifiedDate);
                    args.putString("nt_lead_qualifiedbydisplayname", model.qualifiedByDisplayname);
                    args.putString("nt_lead_statusReason", model.statusReason);
                    args.putInt("nt_lead_rating",model.rating);
                    args.putBoolean("nt_lead_converted", model.converted);
                    args.putString("nt_jsonReadersIdToString", model.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", model.jsonWritersIdToString);
                    fl.setArguments(args);
                    model.fragmentManager.beginTransaction().replace(R.id.content_frame, fl).addToBackStack(null).commitAllowingStateLoss();
                }
                else if(tab.getTag().equals("attachments")) {
                    fAttachmentsOfEntity fa = new fAttachmentsOfEntity();
                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", model.config.SelectedDomain());
                    args.putString("nt_entityType", "Lead");
                    args.putInt("nt_entityId", model.leadId);
                    args.putString("nt_Name", model.leadName);
                    args.putString("nt_ProfilePictureFileKey", model.picturekeyid);
                    args.putString("nt_lead_companyname", model.companyName);
                    args.putString("nt_lead_position", model.position);
                    args.putBoolean("nt_lead_isfavorite", (favStatus[0] == null) ? false : favStatus[0]);
                    args.putString("nt_lead_statuscolor", model.statusColor);
                    args.putBoolean("nt_lead_editable", model.editable);
                    args.putInt("nt_lead_statusid", model.leadStatusId);
                    args.putSerializable("nt_lead_qualifieddate", model.qualifiedDate);
                    args.putString("nt_lead_qualifiedbydisplayname", model.qualifiedByDisplayname);
                    args.putString("nt_lead_statusReason", model.statusReason);
                    args.putInt("nt_lead_rating",model.rating);
                    args.putBoolean("nt_lead_converted", model.converted);
                    args.putString("nt_jsonReadersIdToString", model.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", model.jsonWritersIdToString);
                    fa.setArguments(args);
                    model.fragmentManager.beginTransaction().replace(R.id.content_frame, fa).addToBackStack(null).commitAllowingStateLoss();
                }
                else if(tab.getTag().equals("tasks")) {
                    fTasks ft = new fTasks();
                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", model.config.SelectedDomain());
                    args.putString("nt_entityType", "Lead");
                    args.putInt("nt_entityId", model.leadId);
                    args.putString("nt_Name", model.leadName);
                    args.putString("nt_ProfilePictureFileKey", model.picturekeyid);
                    args.putString("nt_lead_companyname", model.companyName);
                    args.putString("nt_lead_position", model.position);
                    args.putBoolean("nt_lead_isfavorite", (favStatus[0] == null) ? false : favStatus[0]);
                    args.putString("nt_lead_statuscolor", model.statusColor);
                    args.putBoolean("nt_lead_editable", model.editable);
                    args.putInt("nt_lead_statusid", model.leadStatusId);
                    args.putSerializable("nt_lead_qualifieddate", model.qualifiedDate);
                    args.putString("nt_lead_qualifiedbydisplayname", model.qualifiedByDisplayname);
                    args.putString("nt_lead_statusReason", model.statusReason);
                    args.putInt("nt_lead_rating",model.rating);
                    args.putBoolean("nt_lead_converted", model.converted);
                    args.putString("nt_jsonReadersIdToString", model.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", model.jsonWritersIdToString);
                    ft.setArguments(args);
                    model.fragmentManager.beginTransaction().replace(R.id.content_frame, ft).addToBackStack(null).commitAllowingStateLoss();
                }
                else if(tab.getTag().equals("applications")) {
                    fApplicationsOfEntity fa = new fApplicationsOfEntity();
                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", model.config.SelectedDomain());
                    args.putString("nt_entityType", "Lead");
                    args.putInt("nt_entityId", model.leadId);
                    args.putString("nt_Name", model.leadName);
                    args.putString("nt_ProfilePictureFileKey", model.picturekeyid);
                    args.putString("nt_lead_companyname", model.companyName);
                    args.putString("nt_lead_position", model.position);
                    args.putBoolean("nt_lead_isfavorite", (favStatus[0] == null) ? false : favStatus[0]);
                    args.putString("nt_lead_statuscolor", model.statusColor);
                    args.putBoolean("nt_lead_editable", model.editable);
                    args.putInt("nt_lead_statusid", model.leadStatusId);
                    args.putSerializable("nt_lead_qualifieddate", model.qualifiedDate);
                    args.putString("nt_lead_qualifiedbydisplayname", model.qualifiedByDisplayname);
                    args.putString("nt_lead_statusReason", model.statusReason);
                    args.putInt("nt_lead_rating",model.rating);
                    args.putBoolean("nt_lead_converted", model.converted);
                    args.putString("nt_jsonReadersIdToString", model.jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", model.jsonWritersIdToString);

                    fa.setArguments(args);
                    model.fragmentManager.beginTransaction().replace(R.id.content_frame, fa).addToBackStack(null).commitAllowingStateLoss();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public static void setupTabsForContact(final Activity activity, View view, final FragmentManager fragmentManager, final Config config, String picturekeyid, boolean showstats, final Integer contactId, final String contactName, String contactPosition, final Integer contactCompanyId, String contactCompanyName, Boolean notEmployed, Boolean isOwn, Boolean isFavorite, String jsonReadersIdToString, String jsonWritersIdToString, String selectedTab) {
        RelativeLayout rl_containerContactDetail_main = (RelativeLayout) view.findViewById(R.id.rl_containerContactMain);
        rl_containerContactDetail_main.setBackgroundColor(Color.parseColor("#8bc24a"));

        TextView tv_header_Contact = (TextView) view.findViewById(R.id.tv_headerContact);
        TextView tv_position_contact = (TextView) view.findViewById(R.id.tv_headerPositionContact);
        TextView tv_header_contactsCompany = (TextView) view.findViewById(R.id.tv_headercontactsCompany);
        TextView tv_header_noLongerWorking = (TextView) view.findViewById(R.id.tv_headerNoLongerWorking);
        BezelImageView iv_picture_contact = (BezelImageView) view.findViewById(R.id.iv_pictureContact);
        tv_header_Contact.setText(contactName);
        tv_position_contact.setText(contactPosition);

        // isOwn is unboxed by == true, so it must not be null. Own profiles never show the company
        // link or the favourite star.
        if (isOwn == true) {
            tv_header_contactsCompany.setVisibility(View.GONE);
        } else if (contactCompanyId > 0) {
            tv_header_contactsCompany.setVisibility(View.VISIBLE);
            SpannableString content = new SpannableString(contactCompanyName);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            tv_header_contactsCompany.setText(content);
            // The id is carried on the view tag and read back on click as an int, so it must stay
            // an Integer.
            tv_header_contactsCompany.setTag(contactCompanyId);
            tv_header_contactsCompany.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int companyId = (int)v.getTag();

                    fCompanyDetail fragmentCompanyDetail = new fCompanyDetail();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", companyId);
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());
                    fragmentCompanyDetail.setArguments(bundle);

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // Replaces the main content with the company detail under the tag "company"
                    // and keeps the contact screen on the back stack. commitAllowingStateLoss lets
                    // the commit go through even after the activity state is saved, at the cost of
                    // losing it on restore.
                    transaction.replace(R.id.content_frame, fragmentCompanyDetail, "company");
                    transaction.addToBackStack(null); // this will allow the user to return to previous fragment using the back button
                    transaction.commitAllowingStateLoss();
                }
            });
        }

        // A null notEmployed counts as still employed, and the label is hidden.
        if (notEmployed != null && notEmployed == true) {
            tv_header_noLongerWorking.setText("(" + activity.getString(R.string.contact_notworking) + ")");
        } else {
            tv_header_noLongerWorking.setVisibility(View.GONE);
        }

        // picturekeyid is handed straight to the image loader as the image address for the small
        // header picture.
        ImageLoader.getInstance().displayImage(picturekeyid, iv_picture_contact);
        iv_picture_contact.setTag(contactId);
        iv_picture_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact id comes from the view tag, not the captured parameter. The tag is
                // set from contactId just above, so that must be non-null when the picture is
                // tapped.
                final int contactId = (int)v.getTag();

                final Dialog nagDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

                nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Not cancelable, so the back key does not close the preview. Tapping the image or
                // the close button does.
                nagDialog.setCancelable(false);
                nagDialog.setContentView(R.layout.preview_image);

                Button btnClose = (Button) nagDialog.findViewById(R.id.btnIvClose);
                ImageView ivPreview = (ImageView) nagDialog.findViewById(R.id.iv_preview_image);

                // Builds the large profile image address from the selected domain and the contact
                // id. The size is always "large".
                String getProfileImageWithIdUrl = String.format("https://api.crmservice.example/%s/Attachment/GetProfileImageWithId?id=%s&size=%s", config.SelectedDomain(), contactId, "large");
                Log.d("CRMAPP", "TabHelpers - setupTabsForContact - ArrayAdapterExtension - getProfileImageWithIdUrl: " + getProfileImageWithIdUrl);
                ImageLoader.getInstance().displayImage(getProfileImageWithIdUrl, ivPreview);
                ivPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nagDialog.dismiss();

                    }
                });
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        nagDialog.dismiss();
                    }
                });
                nagDialog.show();
            }
        });


        final ImageView iv_ratestar = (ImageView) view.findViewById(R.id.iv_ratestar_contactdetail);
        // The favourite star appears only for contacts that are not the user's own profile.
        if (isOwn == true) {
            iv_ratestar.setVisibility(View.GONE);
        } else {
            iv_ratestar.setVisibility(View.VISIBLE);
        }

        // A one-element array so the anonymous listeners below can both read and change the
        // favourite state. Every tab's bundle reads favStatus[0] when that tab is chosen, so
        // fragments get the state after any star toggles, not the value passed in.
        final Boolean[] favStatus = new Boolean[1];
        favStatus[0] = isFavorite;
        iv_ratestar.setImageResource(favStatus[0] == true ? R.drawable.rate_star_med_on_holo_light : R.drawable.rate_star_med_off_holo_light);
        // The tag starts as a Boolean, while the click handler writes the Strings "true" and
        // "false". The handler appends "" to the tag, so both forms compare the same way.
        iv_ratestar.setTag(favStatus[0]);

        iv_ratestar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null tag becomes "null", which matches neither branch. The icon then stays as
                // it is, but the task below still runs with the current favStatus[0].
                String value = iv_ratestar.getTag() + "";
                if (!value.isEmpty() && value.toLowerCase().equals("true")) {
                    iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
                    iv_ratestar.setTag("false");
                    favStatus[0] = false;
                } else if (!value.isEmpty() && value.toLowerCase().equals("false")) {
                    iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
                    iv_ratestar.setTag("true");
                    favStatus[0] = true;
                }

                // On failure, the icon and tag go back to the opposite of the status the task
                // reports, so the star again shows the state before the click. On success nothing
                // changes, because the icon was already switched optimistically. favStatus[0] is
                // not touched here.
                TaskFavorite.AsyncListenerFavorite asyncListener = new TaskFavorite.AsyncListenerFavorite() {
                    @Override
                    public void onComplete(Boolean result, Boolean favStatus) {
                        Log.d("CRMAPP", "setupTabsForContact - asyncListener - result:" + result + " - favStatus:" + favStatus);
                        if (result == false) {
                            if (favStatus == true) {
                                iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
                                iv_ratestar.setTag("false");
                            } else {
                                iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
                                iv_ratestar.setTag("true");
                            }
                        }
                    }
                };

                // The task is sent the new status, so it is asked to set the contact to the state
                // the star now shows.
                new TaskFavorite(activity, asyncListener, contactId, favStatus[0]).execute();
            }
        });

        // Config stores the scheduled-requests metadata as JSON. Dates in it are parsed with this
        // second-precision pattern without a zone offset, so a date in any other shape fails to
        // parse.
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);

        // The section names come from the metadata, so tab titles follow whatever labels the
        // metadata defines for each section.
        String secName_Tasks = CommonFunctions.getSectionName(activity, "Tasks", metadata, false);
        String secName_Opportunities = CommonFunctions.getSectionName(activity, "Opportunities", metadata, false);
        String secName_Proposals = CommonFunctions.getSectionName(activity, "Proposals", metadata, false);
        String secName_Orders = CommonFunctions.getSectionName(activity, "Orders", metadata, false);
        String secName_Purchases = CommonFunctions.getSectionName(activity, "Purchases", metadata, false);
        String secName_Accounting = CommonFunctions.getSectionName(activity, "Accounting", metadata, false);
        String secName_Leads = CommonFunctions.getSectionName(activity, "Leads", metadata, false);

        final TabLayout tabLayoutContact = (TabLayout) view.findViewById(R.id.tabLayoutContact);
        tabLayoutContact.setVisibility(View.VISIBLE);
        tabLayoutContact.setTabMode(TabLayout.MODE_SCROLLABLE);
        TabLayout.Tab tabInfo = tabLayoutContact.newTab().setText(R.string.info);
        tabInfo.setTag("info");
        // Each tab is added selected only when its tag equals selectedTab. Tags are unique, so at
        // most one tab starts selected. selectedTab must not be null, or equals throws here.
        tabLayoutContact.addTab(tabInfo, (selectedTab.equals("info")) ? true : false);

        // The stats tab appears only on the user's own profile and only when the caller asks for
        // stats.
        if (isOwn == true && showstats) {
            TabLayout.Tab tabStats = tabLayoutContact.newTab().setText(R.string.stats);
            tabStats.setTag("stats");
            tabLayoutContact.addTab(tabStats, (selectedTab.equals("stats")) ? true : false);
        }
        // Notes and applications are always added. The other section tabs depend on the visibility
        // rights in the metadata.
        TabLayout.Tab tabNotes = tabLayoutContact.newTab().setText(R.string.notes);
        tabNotes.setTag("notes");
        tabLayoutContact.addTab(tabNotes, (selectedTab.equals("notes")) ? true : false);

        if(CommonFunctions.hasSectionVisibilityRightWithMetadata(activity, "Tasks", metadata) == true) {
            TabLayout.Tab tabTasks = tabLayoutContact.newTab().setText(secName_Tasks);
            tabTasks.setTag("tasks");
            tabLayoutContact.addTab(tabTasks, (selectedTab.equals("tasks")) ? true : false);
        }
        // Leads appear only on the own profile. The listener checks finalIsOwn again before
        // opening it.
        if(CommonFunctions.hasSectionVisibilityRightWithMetadata(activity, "Leads", metadata) == true && isOwn == true) {
            TabLayout.Tab tabLeads = tabLayoutContact.newTab().setText(secName_Leads);
            tabLeads.setTag("leads");
            tabLayoutContact.addTab(tabLeads, (selectedTab.equals("leads")) ? true : false);
        }
        if(CommonFunctions.hasSectionVisibilityRightWithMetadata(activity, "Opportunities", metadata) == true) {
            TabLayout.Tab tabOpportunities = tabLayoutContact.newTab().setText(secName_Opportunities);
            tabOpportunities.setTag("opportunities");
            tabLayoutContact.addTab(tabOpportunities, (selectedTab.equals("opportunities")) ? true : false);
        }
        // Proposals, orders, purchases and accounting appear only for other contacts. Accounting
        // also needs the account to use accounting.
        if(CommonFunctions.hasSectionVisibilityRightWithMetadata(activity, "Proposals", metadata) == true && isOwn == false) {
            TabLayout.Tab tabProposals = tabLayoutContact.newTab().setText(secName_Proposals);
            tabProposals.setTag("proposals");
            tabLayoutContact.addTab(tabProposals, (selectedTab.equals("proposals")) ? true : false);
        }
        if(CommonFunctions.hasSectionVisibilityRightWithMetadata(activity, "Orders", metadata) == true && isOwn == false) {
            TabLayout.Tab tabOrders = tabLayoutContact.newTab().setText(secName_Orders);
            tabOrders.setTag("orders");
            tabLayoutContact.addTab(tabOrders, (selectedTab.equals("orders")) ? true : false);
        }
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(activity, "Purchases", metadata) && isOwn == false) {
            TabLayout.Tab tabPurchases = tabLayoutContact.newTab().setText(secName_Purchases);
            tabPurchases.setTag("purchases");
            tabLayoutContact.addTab(tabPurchases, (selectedTab.equals("purchases")) ? true : false);
        }
        boolean usesAccounting = config.GetUsesAccounting();
        if(CommonFunctions.hasSectionVisibilityRightWithMetadata(activity, "Accounting", metadata) && isOwn == false && usesAccounting) {
            TabLayout.Tab tabAccounting = tabLayoutContact.newTab().setText(secName_Accounting);
            tabAccounting.setTag("accounting");
            tabLayoutContact.addTab(tabAccounting, (selectedTab.equals("accounting")) ? true : false);
        }
        if(CommonFunctions.hasSectionVisibilityRightWithMetadata(activity, "Files", metadata) == true) {
            TabLayout.Tab tabAttachments = tabLayoutContact.newTab().setText(R.string.nav_attachments);
            tabAttachments.setTag("attachments");
            tabLayoutContact.addTab(tabAttachments, (selectedTab.equals("attachments")) ? true : false);
        }
        TabLayout.Tab tabApplications = tabLayoutContact.newTab().setText(R.string.nav_applications);
        tabApplications.setTag("applications");
        tabLayoutContact.addTab(tabApplications, (selectedTab.equals("applications")) ? true : false);


        // The emails tab goes to the end and only for contacts that are not the own profile.
        if (!isOwn) {
            // this one should always be last
            TabLayout.Tab tabEmails = tabLayoutContact.newTab().setText(R.string.sales_tab_email);
            tabEmails.setTag("emails");
            tabLayoutContact.addTab(tabEmails, (selectedTab.equals("emails")) ? true : false);
        }

        // Runs 100 ms later, after the tab listener below has been attached. If no added tab
        // matched selectedTab, the position is -1, getTabAt returns null and nothing happens.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                int selectedTabPosition = tabLayoutContact.getSelectedTabPosition();
                TabLayout.Tab tab = tabLayoutContact.getTabAt(selectedTabPosition);
                if (tab != null) {
                    tab.select();
                }
            }
        }, (100));

        // A final copy so the listener can read it. It is the same boxed value as isOwn.
        final Boolean finalIsOwn = isOwn;
        tabLayoutContact.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("CRMAPP", "TabHelpers - selected tab:" + tab.getTag());
                // Tabs without a tag are ignored. Every tab added above has one, so this only
                // guards against tabs added elsewhere.
                if (tab.getTag() == null) {
                    return;
                }
                if (tab.getTag().equals("info")) {

                    // The info tab opens the user detail for the own profile and the contact
                    // detail otherwise. Both get the same id, stats flag and domain.
                    if (finalIsOwn == true) {
                        fUserDetail fContact = new fUserDetail();
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", contactId);
                        bundle.putBoolean("showstats", showstats);
                        bundle.putString("selectedDomainOfId", config.SelectedDomain());
                        fContact.setArguments(bundle);

                        fragmentManager.beginTransaction()
                                .replace(R.id.content_frame, fContact)
                                .addToBackStack(null)
                                .commitAllowingStateLoss();
                    } else {
                        fContactDetail fContact = new fContactDetail();
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", contactId);
                        bundle.putBoolean("showstats", showstats);
                        bundle.putString("selectedDomainOfId", config.SelectedDomain());
                        fContact.setArguments(bundle);

                        fragmentManager.beginTransaction()
                                .replace(R.id.content_frame, fContact)
                                .addToBackStack(null)
                                .commitAllowingStateLoss();
                    }
                }
                else if (tab.getTag().equals("stats")) {
                    // Each section fragment receives the same contact header fields under "nt_"
                    // keys, so it can redraw the header. Nullable Booleans are stored as false.
                    // contactCompanyId is unboxed by putInt, so it must not be null when any of
                    // these tabs is opened.
                    fUsersStats fUserStats = new fUsersStats();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());
                    bundle.putInt("nt_entityId", contactId);
                    bundle.putString("nt_entityType", "Contact");
                    bundle.putString("nt_Name", contactName);
                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);
                    bundle.putString("nt_Position", contactPosition);
                    bundle.putInt("nt_CompanyId", contactCompanyId);
                    bundle.putString("nt_CompanyName", contactCompanyName);
                    bundle.putBoolean("nt_bIsOwn", finalIsOwn == null ? false : finalIsOwn);
                    bundle.putBoolean("nt_contact_notemployed", notEmployed == null ? false : notEmployed);
                    // Reads the live favourite state, so a star toggled earlier is passed on.
                    bundle.putBoolean("nt_contact_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    bundle.putBoolean("showstats", showstats);
                    fUserStats.setArguments(bundle);

                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fUserStats)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
                else if (tab.getTag().equals("notes")) {
                    fNewsFeed fNewsfeed = new fNewsFeed();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());
                    bundle.putInt("nt_entityId", contactId);
                    bundle.putString("nt_entityType", "Contact");
                    bundle.putString("nt_Name", contactName);
                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);
                    bundle.putString("nt_Position", contactPosition);
                    bundle.putInt("nt_CompanyId", contactCompanyId);
                    bundle.putString("nt_CompanyName", contactCompanyName);
                    bundle.putBoolean("nt_bIsOwn", finalIsOwn == null ? false : finalIsOwn);
                    bundle.putBoolean("nt_contact_notemployed", notEmployed == null ? false : notEmployed);
                    bundle.putBoolean("nt_contact_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    bundle.putBoolean("showstats", showstats);
                    fNewsfeed.setArguments(bundle);

                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fNewsfeed)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
                else if (tab.getTag().equals("attachments")) {
                    fAttachmentsOfEntity fAttachments = new fAttachmentsOfEntity();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());
                    bundle.putInt("nt_entityId", contactId);
                    bundle.putString("nt_entityType", "Contact");
                    bundle.putString("nt_Name", contactName);
                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);
                    bundle.putString("nt_Position", contactPosition);
                    bundle.putInt("nt_CompanyId", contactCompanyId);
                    bundle.putString("nt_CompanyName", contactCompanyName);
                    bundle.putBoolean("nt_bIsOwn", finalIsOwn == null ? false : finalIsOwn);
                    bundle.putBoolean("nt_contact_notemployed", notEmployed == null ? false : notEmployed);
                    bundle.putBoolean("nt_contact_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    bundle.putBoolean("showstats", showstats);
                    fAttachments.setArguments(bundle);

                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fAttachments)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
                else if (tab.getTag().equals("opportunities")) {
                    fOpportunitiesOfEntity fOpportunities = new fOpportunitiesOfEntity();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());
                    bundle.putInt("nt_entityId", contactId);
                    bundle.putString("nt_entityType", "Contact");
                    bundle.putString("nt_Name", contactName);
                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);
                    bundle.putString("nt_Position", contactPosition);
                    bundle.putInt("nt_CompanyId", contactCompanyId);
                    bundle.putString("nt_CompanyName", contactCompanyName);
                    bundle.putBoolean("nt_bIsOwn", finalIsOwn == null ? false : finalIsOwn);
                    bundle.putBoolean("nt_contact_notemployed", notEmployed == null ? false : notEmployed);
                    bundle.putBoolean("nt_contact_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    bundle.putBoolean("showstats", showstats);
                    fOpportunities.setArguments(bundle);

                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fOpportunities)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
                else if (tab.getTag().equals("applications")) {
                    fApplicationsOfEntity fTabApplications = new fApplicationsOfEntity();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());
                    bundle.putInt("nt_entityId", contactId);
                    bundle.putString("nt_entityType", "Contact");
                    bundle.putString("nt_Name", contactName);
                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);
                    bundle.putString("nt_Position", contactPosition);
                    bundle.putInt("nt_CompanyId", contactCompanyId);
                    bundle.putString("nt_CompanyName", contactCompanyName);
                    bundle.putBoolean("nt_bIsOwn", finalIsOwn == null ? false : finalIsOwn);
                    bundle.putBoolean("nt_contact_notemployed", notEmployed == null ? false : notEmployed);
                    bundle.putBoolean("nt_contact_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    bundle.putBoolean("showstats", showstats);
                    fTabApplications.setArguments(bundle);

                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fTabApplications)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
                else if (tab.getTag().equals("tasks")) {
                    fTasks fTabTasks = new fTasks();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());
                    bundle.putInt("nt_entityId", contactId);
                    bundle.putString("nt_entityType", "Contact");
                    bundle.putString("nt_Name", contactName);
                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);
                    bundle.putString("nt_Position", contactPosition);
                    bundle.putInt("nt_CompanyId", contactCompanyId);
                    bundle.putString("nt_CompanyName", contactCompanyName);
                    bundle.putBoolean("nt_bIsOwn", finalIsOwn == null ? false : finalIsOwn);
                    bundle.putBoolean("nt_contact_notemployed", notEmployed == null ? false : notEmployed);
                    bundle.putBoolean("nt_contact_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    bundle.putBoolean("showstats", showstats);
                    fTabTasks.setArguments(bundle);

                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fTabTasks)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
                else if (tab.getTag().equals("orders")) {
                    fOrders fTabOrders = new fOrders();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());
                    bundle.putInt("nt_entityId", contactId);
                    bundle.putString("nt_entityType", "Contact");
                    bundle.putString("nt_Name", contactName);
                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);
                    bundle.putString("nt_Position", contactPosition);
                    bundle.putInt("nt_CompanyId", contactCompanyId);
                    bundle.putString("nt_CompanyName", contactCompanyName);
                    bundle.putBoolean("nt_bIsOwn", finalIsOwn == null ? false : finalIsOwn);
                    bundle.putBoolean("nt_contact_notemployed", notEmployed == null ? false : notEmployed);
                    bundle.putBoolean("nt_contact_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    bundle.putBoolean("showstats", showstats);
                    fTabOrders.setArguments(bundle);

                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fTabOrders)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
                else if (tab.getTag().equals("purchases")) {
                    fPurchases fTabPurchases = new fPurchases();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());
                    bundle.putInt("nt_entityId", contactId);
                    bundle.putString("nt_entityType", "Contact");
                    bundle.putString("nt_Name", contactName);
                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);
                    bundle.putString("nt_Position", contactPosition);
                    bundle.putInt("nt_CompanyId", contactCompanyId);
                    bundle.putString("nt_CompanyName", contactCompanyName);
                    bundle.putBoolean("nt_bIsOwn", finalIsOwn == null ? false : finalIsOwn);
                    bundle.putBoolean("nt_contact_notemployed", notEmployed == null ? false : notEmployed);
                    bundle.putBoolean("nt_contact_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    bundle.putBoolean("showstats", showstats);
                    fTabPurchases.setArguments(bundle);

                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fTabPurchases)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
                else if (tab.getTag().equals("proposals")) {
                    fProposals fTabProposals = new fProposals();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());
                    bundle.putInt("nt_entityId", contactId);
                    bundle.putString("nt_entityType", "Contact");
                    bundle.putString("nt_Name", contactName);
                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);
                    bundle.putString("nt_Position", contactPosition);
                    bundle.putInt("nt_CompanyId", contactCompanyId);
                    bundle.putString("nt_CompanyName", contactCompanyName);
                    bundle.putBoolean("nt_bIsOwn", finalIsOwn == null ? false : finalIsOwn);
                    bundle.putBoolean("nt_contact_notemployed", notEmployed == null ? false : notEmployed);
                    bundle.putBoolean("nt_contact_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    bundle.putBoolean("showstats", showstats);
                    fTabProposals.setArguments(bundle);

                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fTabProposals)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
                else if (tab.getTag().equals("accounting")) {
                    fAccountingOfEntity fTabAccounting = new fAccountingOfEntity();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());
                    bundle.putInt("nt_entityId", contactId);
                    bundle.putString("nt_entityType", "Contact");
                    bundle.putString("nt_Name", contactName);
                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);
                    bundle.putString("nt_Position", contactPosition);
                    bundle.putInt("nt_CompanyId", contactCompanyId);
                    bundle.putString("nt_CompanyName", contactCompanyName);
                    bundle.putBoolean("nt_bIsOwn", finalIsOwn == null ? false : finalIsOwn);
                    bundle.putBoolean("nt_contact_notemployed", notEmployed == null ? false : notEmployed);
                    bundle.putBoolean("nt_contact_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    bundle.putBoolean("showstats", showstats);
                    fTabAccounting.setArguments(bundle);

                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fTabAccounting)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
                else if (tab.getTag().equals("leads") && finalIsOwn == true) {
                    fLeads fTabLeads = new fLeads();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());
                    bundle.putInt("nt_entityId", contactId);
                    bundle.putString("nt_entityType", "Contact");
                    bundle.putString("nt_Name", contactName);
                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);
                    bundle.putString("nt_Position", contactPosition);
                    bundle.putInt("nt_CompanyId", contactCompanyId);
                    bundle.putString("nt_CompanyName", contactCompanyName);
                    bundle.putBoolean("nt_bIsOwn", finalIsOwn == null ? false : finalIsOwn);
                    bundle.putBoolean("nt_contact_notemployed", notEmployed == null ? false : notEmployed);
                    bundle.putBoolean("nt_contact_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    bundle.putBoolean("showstats", showstats);
                    fTabLeads.setArguments(bundle);

                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fTabLeads)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
                else if (tab.getTag().equals("emails")) {
                    fContactEmails fTabEmails = new fContactEmails();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());
                    bundle.putInt("nt_entityId", contactId);
                    bundle.putString("nt_entityType", "Contact");
                    bundle.putString("nt_Name", contactName);
                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);
                    bundle.putString("nt_Position", contactPosition);
                    bundle.putInt("nt_CompanyId", contactCompanyId);
                    bundle.putString("nt_CompanyName", contactCompanyName);
                    bundle.putBoolean("nt_bIsOwn", finalIsOwn == null ? false : finalIsOwn);
                    bundle.putBoolean("nt_contact_notemployed", notEmployed == null ? false : notEmployed);
                    bundle.putBoolean("nt_contact_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    bundle.putBoolean("showstats", showstats);
                    fTabEmails.setArguments(bundle);

                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fTabEmails)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    public static void setupTabsForCompany(final Activity activity, final View view, final FragmentManager getSupportFragmentManager,
                                           final Config config, final  String picturekeyid,

                                           final Integer company_id, final String company_Name, final String company_TradingName,
                                           final Boolean company_notavaliable, final Boolean company_is_Favorite,

                                           final String jsonReadersIdToString,
                                           final String jsonWritersIdToString,

                                           final String itemToOpen
    ) {

        RelativeLayout rl_containerCompanyMain = view.findViewById(R.id.rl_containerCompanyMain);
        // The header background is fixed to this green whatever the company.
        rl_containerCompanyMain.setBackgroundColor(Color.parseColor("#4caf52"));

        TextView tv_headerAvalibility = view.findViewById(R.id.tv_headerCompanyAvailability);
        // company_notavaliable is unboxed here, so it must not be null even though later bundles
        // null-check it.
        if (company_notavaliable) {
            tv_headerAvalibility.setText(R.string.product_notavailable);
        } else {
            // Clears the label when the company is available, so a reused view shows no stale
            // text.
            tv_headerAvalibility.setText(null);
        }

        TextView tv_headerCompany = view.findViewById(R.id.tv_headerCompany);
        TextView tv_headerTradingName = view.findViewById(R.id.tv_headerTradingName);
        BezelImageView iv_pictureCompany = view.findViewById(R.id.iv_pictureCompany);

        tv_headerCompany.setText(company_Name);
        tv_headerTradingName.setText(company_TradingName);
        // The small header picture comes from picturekeyid. The tap preview is loaded by company
        // id instead.
        ImageLoader.getInstance().displayImage(picturekeyid, iv_pictureCompany);
        iv_pictureCompany.setTag(company_id);

        iv_pictureCompany.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // The tag was set to company_id above. The cast unboxes it, so a null company_id
                // would fail at this point, not when the tag was set.
                int commpanyIdForImage = (int) view.getTag();

                // Full-screen translucent dialog that can't be cancelled with back. It closes only
                // through the button or a tap on the image.
                final Dialog nagDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                nagDialog.setCancelable(false);
                nagDialog.setContentView(R.layout.preview_image);

                Button btnIvClose = (Button) nagDialog.findViewById(R.id.btnIvClose);
                ImageView iv_preview_image = (ImageView) nagDialog.findViewById(R.id.iv_preview_image);

                // Builds the large preview URL from the selected domain and the company id. For
                // example, domain "acme" and id 42 give
                // .../acme/Attachment/GetProfileImageWithId?id=42&size=large.
                String getProfileImageWithIdUrl =  String.format("https://api.crm-service.example/%s/Attachment/GetProfileImageWithId?id=%s&size=%s",
                        config.SelectedDomain(), commpanyIdForImage, "large");

                Log.d("CRMAPP", "TabHelpers - setupTabsForCompany - ArrayAdapterExtension - getProfileImageWithIdUrl: " + getProfileImageWithIdUrl);

                ImageLoader.getInstance().displayImage(getProfileImageWithIdUrl, iv_preview_image);

                iv_preview_image.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        nagDialog.dismiss();
                    }
                });

                btnIvClose.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        nagDialog.dismiss();
                    }
                });

                nagDialog.show();

            }
        });

        // Setup favorite.
        final ImageView iv_ratestar = (ImageView) view.findViewById(R.id.iv_ratestar);
        iv_ratestar.setVisibility(View.VISIBLE);

        // One-element array so the anonymous listeners can read and change the favorite flag; a
        // plain local would have to be effectively final.
        final Boolean[] favStatus = {company_is_Favorite};

        iv_ratestar.setImageResource(favStatus[0] ? R.drawable.rate_star_med_on_holo_light : R.drawable.rate_star_med_off_holo_light);
        // The first tag is a Boolean, but the click handler later stores the Strings "true" and
        // "false". Reading the tag through string concatenation handles both forms.
        iv_ratestar.setTag(favStatus[0]);
        iv_ratestar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Toggle the star at once; the request result reverts it on failure.
                String txtTagValue = iv_ratestar.getTag() + "";

                // Any other tag value leaves the star and favStatus unchanged, but the request
                // below is still sent with the current favStatus.
                if (!txtTagValue.isEmpty() && txtTagValue.toLowerCase().equals("true")) {

                    iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
                    iv_ratestar.setTag("false");
                    favStatus[0] = false;
                } else if (!txtTagValue.isEmpty() && txtTagValue.toLowerCase().equals("false")) {

                    iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
                    iv_ratestar.setTag("true");
                    favStatus[0] = true;
                }


                // status is the value the request tried to set. On failure the star is redrawn as
                // the opposite of status, which undoes the optimistic toggle shown on the screen.
                TaskFavorite.AsyncListenerFavorite asyncListener = new TaskFavorite.AsyncListenerFavorite() {
                    @Override
                    public void onComplete(Boolean result, Boolean status) {

                        Log.d("CRMAPP", "setupTabsForCompany - asyncListener - result:" + result + " - favStatus:" + status);

                        if (!result) {

                            if (status) {

                                iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
                                iv_ratestar.setTag("false");
                            } else {

                                iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
                                iv_ratestar.setTag("true");
                            }
                        }
                    }
                };

                // Sends the new state, not the old one. For example, a star that was on turns off
                // and the request carries false.
                new TaskFavorite(activity, asyncListener, company_id, favStatus[0]).execute();

            }
        });

        // ---- Custom section names

        // Get scheduled requests metadata.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();
        // If the stored metadata string is null or empty, Gson returns null. That null is then
        // passed to every getSectionName and visibility check below.
        ModelScheduledRequestsMetadata scheduledRequestsMetadata = gson.fromJson(
                config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);

        // Get custom section names.
        String taskSectionName = CommonFunctions.getSectionName(activity, "Tasks", scheduledRequestsMetadata, false);
        // Section names are looked up before any tab is built so each tab label can use the custom
        // name.
        String opportunitiesSectiontName = CommonFunctions.getSectionName(activity, "Opportunities", scheduledRequestsMetadata, false);
        String proposalsSectionName = CommonFunctions.getSectionName(activity, "Proposals", scheduledRequestsMetadata, false);
        String ordersSectionName = CommonFunctions.getSectionName(activity, "Orders", scheduledRequestsMetadata, false);
        String purchasesSectionName = CommonFunctions.getSectionName(activity, "Purchases", scheduledRequestsMetadata, false);
        String contactsSectionName = CommonFunctions.getSectionName(activity, "Contacts", scheduledRequestsMetadata, false);
        String accountingSectionName = CommonFunctions.getSectionName(activity, "Accounting", scheduledRequestsMetadata, false);

        // ---- Custom section names ended.

        // Tabs
        final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayoutCompany);

        tabLayout.setVisibility(View.VISIBLE);
        // Scrollable mode keeps tab labels readable when many optional sections are visible.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        TabLayout.Tab tabInfo = tabLayout.newTab().setText(R.string.info);
        tabInfo.setTag("info");
        // itemToOpen is compared with equals on itself, so it must not be null. Its value should
        // match one of the tag strings used here, or no tab is selected explicitly.
        tabLayout.addTab(tabInfo , itemToOpen.equals("info"));

        TabLayout.Tab tabNotes = tabLayout.newTab().setText(R.string.notes);
        tabNotes.setTag("notes");
        tabLayout.addTab(tabNotes, itemToOpen.equals("notes"));

        // Optional tabs are added only when the metadata grants visibility. Their order here is
        // the order on screen, and skipped tabs shift the positions of later ones.
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(activity, "Tasks", scheduledRequestsMetadata)) {
            TabLayout.Tab tab = tabLayout.newTab().setText(taskSectionName);
            tab.setTag("tasks");
            tabLayout.addTab(tab, itemToOpen.equals("tasks"));
        }

        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(activity, "Opportunities", scheduledRequestsMetadata)) {

            TabLayout.Tab tab = tabLayout.newTab().setText(opportunitiesSectiontName);
            tab.setTag("opportunities");
            tabLayout.addTab(tab, itemToOpen.equals("opportunities"));
        }

        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(activity, "Proposals", scheduledRequestsMetadata)) {

            TabLayout.Tab tab = tabLayout.newTab().setText(proposalsSectionName);
            tab.setTag("proposals");
            tabLayout.addTab(tab, itemToOpen.equals("proposals"));
        }

        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(activity, "Orders", scheduledRequestsMetadata)) {

            TabLayout.Tab tab = tabLayout.newTab().setText(ordersSectionName);
            tab.setTag("orders");
            tabLayout.addTab(tab, itemToOpen.equals("orders"));
        }

        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(activity, "Purchases", scheduledRequestsMetadata)) {

            TabLayout.Tab tab = tabLayout.newTab().setText(purchasesSectionName);
            tab.setTag("purchases");
            tabLayout.addTab(tab, itemToOpen.equals("purchases"));
        }

        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(activity, "Contacts", scheduledRequestsMetadata)) {

            TabLayout.Tab tab = tabLayout.newTab().setText(contactsSectionName);
            tab.setTag("contacts");
            tabLayout.addTab(tab, itemToOpen.equals("contacts"));
        }

        boolean usesAccounting = config.GetUsesAccounting();
        // Accounting needs both the visibility right and the domain setting to be on.
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(activity, "Accounting", scheduledRequestsMetadata) && usesAccounting) {

            TabLayout.Tab tab = tabLayout.newTab().setText(accountingSectionName);
            tab.setTag("accounting");
            tabLayout.addTab(tab, itemToOpen.equals("accounting"));
        }

        // The attachments tab is gated by the "Files" right, not by a section named after the tab.
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(activity, "Files", scheduledRequestsMetadata)) {

            TabLayout.Tab tab = tabLayout.newTab().setText(R.string.nav_attachments);
            tab.setTag("attachments");
            tabLayout.addTab(tab, itemToOpen.equals("attachments"));
        }

        // Applications and emails are always added, with no rights check.
        TabLayout.Tab tabApplications = tabLayout.newTab().setText(R.string.nav_applications);
        tabApplications.setTag("applications");
        tabLayout.addTab(tabApplications, itemToOpen.equals("applications"));

        TabLayout.Tab tabEmails = tabLayout.newTab().setText(R.string.sales_tab_email);
        tabEmails.setTag("emails");
        tabLayout.addTab(tabEmails, itemToOpen.equals("emails"));

        // Re-select the current tab after a short delay so its content gets loaded.
        new Handler().postDelayed(new Runnable() {
            public void run() {
        // The listener is registered below in the same pass, before this delayed runnable fires.
        // getTabAt returns null if no tab is selected, which would throw here.
        tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).select();}
        },100);

        // Each tag maps to one fragment placed in content_frame. The tag strings must match those
        // set when the tabs were added, or the selection does nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                Log.d("CRMAPP", "TabHelpers - selected tab:" + tab.getTag());

                // Tabs without a tag are ignored, so a tab added without setTag never loads
                // content.
                if (tab.getTag() == null) {
                    return;
                }

                if (tab.getTag().equals("info")) {

                    // The detail screen receives only the id and the domain. The other tabs also
                    // receive the header data below.
                    fCompanyDetail fDetail = new fCompanyDetail();

                    Bundle bundle = new Bundle();
                    // putInt unboxes company_id, so it must be non-null here as well.
                    bundle.putInt("id", company_id);
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());

                    // Set Fragmanet Arguments
                    fDetail.setArguments(bundle);

                    // Every switch adds a back-stack entry, so pressing back steps through the
                    // earlier tabs' fragments. commitAllowingStateLoss allows the commit after
                    // state has been saved, at the cost of losing that transaction on restore.
                    getSupportFragmentManager
                            .beginTransaction()
                            .replace(R.id.content_frame, fDetail)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } else if (tab.getTag().equals("notes")) {

                    fNewsFeed fNewsfeedx = new fNewsFeed();

                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());

                    bundle.putInt("nt_entityId", company_id);
                    // The entity type "Company" tells the shared fragment which kind of owner
                    // nt_entityId refers to.
                    bundle.putString("nt_entityType", "Company");

                    bundle.putString("nt_Name", company_Name);
                    bundle.putString("nt_company_tradingName", company_TradingName);
                    // Booleans are null-guarded before they are put in the bundle. A null value is
                    // stored as false.
                    bundle.putBoolean("nt_company_notavaliable", company_notavaliable != null && (boolean) company_notavaliable);
                    // favStatus[0] reflects the last local toggle, so the fragment gets the
                    // favorite state shown by the star when the tab is opened.
                    bundle.putBoolean("nt_company_isFavorite", favStatus[0] != null && favStatus[0]);

                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);

                    // The reader and writer id lists are passed through unchanged as the strings
                    // given to this method.
                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);

                    // Set  Fragmanet Arguments
                    fNewsfeedx.setArguments(bundle);

                    getSupportFragmentManager
                            .beginTransaction()
                            .replace(R.id.content_frame, fNewsfeedx)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();

                } else if (tab.getTag().equals("attachments")) {

                    fAttachmentsOfEntity fAttachments = new fAttachmentsOfEntity();

                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());

                    bundle.putInt("nt_entityId", company_id);
                    bundle.putString("nt_entityType", "Company");

                    bundle.putString("nt_Name", company_Name);
                    bundle.putString("nt_company_tradingName", company_TradingName);
                    bundle.putBoolean("nt_company_notavaliable", company_notavaliable != null && (boolean) company_notavaliable);
                    bundle.putBoolean("nt_company_isFavorite", favStatus[0] != null && favStatus[0]);

                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);

                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);

                    // Set  Fragmanet Arguments
                    fAttachments.setArguments(bundle);

                    getSupportFragmentManager
                            .beginTransaction()
                            .replace(R.id.content_frame, fAttachments)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } else if (tab.getTag().equals("opportunities")) {

                    fOpportunitiesOfEntity fOpportunity = new fOpportunitiesOfEntity();

                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());

                    bundle.putInt("nt_entityId", company_id);
                    bundle.putString("nt_entityType", "Company");

                    bundle.putString("nt_Name", company_Name);
                    bundle.putString("nt_company_tradingName", company_TradingName);
                    bundle.putBoolean("nt_company_notavaliable", company_notavaliable != null && (boolean) company_notavaliable);
                    bundle.putBoolean("nt_company_isFavorite", favStatus[0] != null && favStatus[0]);

                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);

                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);

                    // Set  Fragmanet Arguments
                    fOpportunity.setArguments(bundle);

                    getSupportFragmentManager
                            .beginTransaction()
                            .replace(R.id.content_frame, fOpportunity)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();

                } else if(tab.getTag().equals("applications") ){

                    fApplicationsOfEntity fApplicationsOfEntity = new fApplicationsOfEntity();

                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());

                    bundle.putInt("nt_entityId", company_id);
                    bundle.putString("nt_entityType", "Company");

                    bundle.putString("nt_Name", company_Name);
                    bundle.putString("nt_company_tradingName", company_TradingName);
                    bundle.putBoolean("nt_company_notavaliable", company_notavaliable != null && (boolean) company_notavaliable);
                    bundle.putBoolean("nt_company_isFavorite", favStatus[0] != null && favStatus[0]);

                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);

                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);

                    // Set  Fragmanet Arguments
                    fApplicationsOfEntity.setArguments(bundle);

                    getSupportFragmentManager
                            .beginTransaction()
                            .replace(R.id.content_frame, fApplicationsOfEntity)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();

                } else if (tab.getTag().equals("tasks")) {

                    fTasks fTask = new fTasks();

                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());

                    bundle.putInt("nt_entityId", company_id);
                    bundle.putString("nt_entityType", "Company");

                    bundle.putString("nt_Name", company_Name);
                    bundle.putString("nt_company_tradingName", company_TradingName);
                    bundle.putBoolean("nt_company_notavaliable", company_notavaliable != null && (boolean) company_notavaliable);
                    bundle.putBoolean("nt_company_isFavorite", favStatus[0] != null && favStatus[0]);

                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);

                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);

                    // Set  Fragmanet Arguments
                    fTask.setArguments(bundle);

                    getSupportFragmentManager
                            .beginTransaction()
                            .replace(R.id.content_frame, fTask)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();

                } else if (tab.getTag().equals("orders")) {

                    fOrders fOrders = new fOrders();

                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());

                    bundle.putInt("nt_entityId", company_id);
                    bundle.putString("nt_entityType", "Company");

                    bundle.putString("nt_Name", company_Name);
                    bundle.putString("nt_company_tradingName", company_TradingName);
                    bundle.putBoolean("nt_company_notavaliable", company_notavaliable != null && (boolean) company_notavaliable);
                    bundle.putBoolean("nt_company_isFavorite", favStatus[0] != null && favStatus[0]);

                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);

                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);

                    // Set  Fragmanet Arguments
                    fOrders.setArguments(bundle);

                    getSupportFragmentManager
                            .beginTransaction()
                            .replace(R.id.content_frame, fOrders)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();

                } else if (tab.getTag().equals("purchases")) {

                    fPurchases fPurchases = new fPurchases();

                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());

                    bundle.putInt("nt_entityId", company_id);
                    bundle.putString("nt_entityType", "Company");

                    bundle.putString("nt_Name", company_Name);
                    bundle.putString("nt_company_tradingName", company_TradingName);
                    bundle.putBoolean("nt_company_notavaliable", company_notavaliable != null && (boolean) company_notavaliable);
                    bundle.putBoolean("nt_company_isFavorite", favStatus[0] != null && favStatus[0]);

                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);

                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);

                    // Set  Fragmanet Arguments
                    fPurchases.setArguments(bundle);

                    getSupportFragmentManager
                            .beginTransaction()
                            .replace(R.id.content_frame, fPurchases)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();

                } else if (tab.getTag().equals("proposals")) {

                    fProposals fProposals = new fProposals();

                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());

                    bundle.putInt("nt_entityId", company_id);
                    bundle.putString("nt_entityType", "Company");

                    bundle.putString("nt_Name", company_Name);
                    bundle.putString("nt_company_tradingName", company_TradingName);
                    bundle.putBoolean("nt_company_notavaliable", company_notavaliable != null && (boolean) company_notavaliable);
                    bundle.putBoolean("nt_company_isFavorite", favStatus[0] != null && favStatus[0]);

                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);

                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);

                    // Set  Fragmanet Arguments
                    fProposals.setArguments(bundle);

                    getSupportFragmentManager
                            .beginTransaction()
                            .replace(R.id.content_frame, fProposals)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();

                } else if (tab.getTag().equals("contacts")) {

                    fContactsOfCompany fContactsOfCompany = new fContactsOfCompany();

                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());

                    bundle.putInt("nt_entityId", company_id);
                    bundle.putString("nt_entityType", "Company");

                    bundle.putString("nt_Name", company_Name);
                    bundle.putString("nt_company_tradingName", company_TradingName);
                    bundle.putBoolean("nt_company_notavaliable", company_notavaliable != null && (boolean) company_notavaliable);
                    bundle.putBoolean("nt_company_isFavorite", favStatus[0] != null && favStatus[0]);

                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);

                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);

                    // Set  Fragmanet Arguments
                    fContactsOfCompany.setArguments(bundle);

                    getSupportFragmentManager
                            .beginTransaction()
                            .replace(R.id.content_frame, fContactsOfCompany)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();

                } else if (tab.getTag().equals("accounting")) {

                    fAccountingOfEntity fAccountingShared = new fAccountingOfEntity();

                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());

                    bundle.putInt("nt_entityId", company_id);
                    bundle.putString("nt_entityType", "Company");

                    bundle.putString("nt_Name", company_Name);
                    bundle.putString("nt_company_tradingName", company_TradingName);
                    bundle.putBoolean("nt_company_notavaliable", company_notavaliable != null && (boolean) company_notavaliable);
                    bundle.putBoolean("nt_company_isFavorite", favStatus[0] != null && favStatus[0]);

                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);

                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);

                    // Set Fragmanet Arguments
                    fAccountingShared.setArguments(bundle);

                    getSupportFragmentManager
                            .beginTransaction()
                            .replace(R.id.content_frame, fAccountingShared)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } else if (tab.getTag().equals("emails")) {

                    fCompanyEmails fCompanyEmails = new fCompanyEmails();

                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());

                    bundle.putInt("nt_entityId", company_id);
                    bundle.putString("nt_entityType", "Company");

                    bundle.putString("nt_Name", company_Name);
                    bundle.putString("nt_company_tradingName", company_TradingName);
                    bundle.putBoolean("nt_company_notavaliable", company_notavaliable != null && (boolean) company_notavaliable);
                    bundle.putBoolean("nt_company_isFavorite", favStatus[0] != null && favStatus[0]);

                    bundle.putString("nt_ProfilePictureFileKey", picturekeyid);

                    bundle.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", jsonWritersIdToString);

                    // Set  Fragmanet Arguments
                    fCompanyEmails.setArguments(bundle);

                    getSupportFragmentManager
                            .beginTransaction()
                            .replace(R.id.content_frame, fCompanyEmails)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();

                }
            }

            // Unselect and reselect are ignored. Tapping the current tab again does not reload its
            // fragment.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });
    }

    /**
     * Colors the containers, fills the name, related entity, attn, stage, submitter and approval
     * rows, then adds the tabs. Tab selection swaps the fragment in R.id.content_frame. The views
     * looked up below must exist in modelSetupTabsForProposal.view. nt_proposal_color must be a
     * color string that Color.parseColor accepts, or that call throws.
     */
    public static void setupTabsForProposal(final ModelSetupTabsForProposal modelSetupTabsForProposal) {
        RelativeLayout rl_containerMain = (RelativeLayout) modelSetupTabsForProposal.view.findViewById(R.id.rl_containerProposalMain); //plaider containern
        String s_color_proposal = "#fec107";
        rl_containerMain.setBackgroundColor(Color.parseColor(s_color_proposal));

        final RelativeLayout rl_containerMain2 = (RelativeLayout) modelSetupTabsForProposal.view.findViewById(R.id.rl_containerProposalMain2); //plaider containern
        rl_containerMain2.setBackgroundColor(Color.parseColor(modelSetupTabsForProposal.nt_proposal_color));

        /*****************************************************************
         * 1. Name
         * 2. Related Entity + att:
         * 3. Stage + special fields
         * 4. Submitted by
         * 5. Notes, Tasks, Attachments, Applications, Emails
         *******************************************************************/

        final TextView headerProposalName = (TextView) modelSetupTabsForProposal.view.findViewById(R.id.tv_headerProposalName);
        final TextView headerProposalRelatedEntity = (TextView)modelSetupTabsForProposal.view.findViewById(R.id.tv_headerProposalRelatedEntity);
        final TextView headerProposalAttn = (TextView)modelSetupTabsForProposal.view.findViewById(R.id.tv_headerProposalAttn);

        final TextView tv_proposalstatus = (TextView)modelSetupTabsForProposal.view.findViewById(R.id.tv_headerProposalStage);
        /****************
         * made text link clickable
         ****************/
        tv_proposalstatus.setLinksClickable(true);
        tv_proposalstatus.setMovementMethod(LinkMovementMethod.getInstance());

        //"alle" som har skriverettigheter til proposal kan gjøre en manuell endring
        final TextView tv_proposalstatuschange = (TextView)modelSetupTabsForProposal.view.findViewById(R.id.tv_headerProposalStageChange);
        final RelativeLayout rl_containerProposalMain3 = (RelativeLayout) modelSetupTabsForProposal.view.findViewById(R.id.rl_containerProposalMain3); //plaider containern

        final TextView tv_headerproposalstatus = (TextView)modelSetupTabsForProposal.view.findViewById(R.id.tv_headerproposalstatus);
        final TextView tv_headerproposalstatusChange = (TextView)modelSetupTabsForProposal.view.findViewById(R.id.tv_headerproposalstatusChange);
        int documentApprovalStatus = 0;
        // The approval row is made visible only inside this block. When approval is off, the row
        // keeps whatever visibility the layout gives it.
        if(modelSetupTabsForProposal.nt_proposal_documentApplicationApproval == true) {
            String approveinfo = "";
            documentApprovalStatus = modelSetupTabsForProposal.nt_proposal_documentStatus;
            rl_containerProposalMain3.setVisibility(View.VISIBLE);
            // Status values: 0 is not sent, 1 is waiting, 2 is approved, 3 is rejected. Any other
            // value leaves the background untouched and approveinfo empty. The status text then
            // becomes an empty string.
            switch(documentApprovalStatus) {
                case 0: //not_sendForApproval
                    // A null status color falls back to a fixed color for each status. The waiting
                    // status (case 1) falls back to the proposal color instead.
                    rl_containerProposalMain3.setBackgroundColor(Color.parseColor(modelSetupTabsForProposal.nt_proposal_documentStatusColor == null ? "#CCCCCC" : modelSetupTabsForProposal.nt_proposal_documentStatusColor));
                    approveinfo = modelSetupTabsForProposal.activity.getString(R.string.approve_status_notsendforapproval);
                    break;
                case 1: //WatingForApproval
                    rl_containerProposalMain3.setBackgroundColor(Color.parseColor(modelSetupTabsForProposal.nt_proposal_documentStatusColor == null ? s_color_proposal : modelSetupTabsForProposal.nt_proposal_documentStatusColor));
                    approveinfo = modelSetupTabsForProposal.activity.getString(R.string.approve_status_waitingforapproval)  + ": " + modelSetupTabsForProposal.nt_proposal_documentApprovedByName;
                    break;
                case 2: //Approved
                    rl_containerProposalMain3.setBackgroundColor(Color.parseColor(modelSetupTabsForProposal.nt_proposal_documentStatusColor == null ? "#67B82A" : modelSetupTabsForProposal.nt_proposal_documentStatusColor));
                    // The same approve-date field is used for both the approved and the rejected
                    // text.
                    DateTime dApproved = new DateTime(modelSetupTabsForProposal.nt_proposal_documentApproveDate);
                    String sAppoved = RelDate.DateViewer(modelSetupTabsForProposal.activity, dApproved, true, false, true, false);
                    approveinfo = modelSetupTabsForProposal.activity.getString(R.string.approve_status_approved) + ": " + sAppoved + " (" + modelSetupTabsForProposal.nt_proposal_documentApprovedByName + ")";

                    break;
                case 3: //Rejected
                    rl_containerProposalMain3.setBackgroundColor(Color.parseColor(modelSetupTabsForProposal.nt_proposal_documentStatusColor == null ? "#ee5b5f"  : modelSetupTabsForProposal.nt_proposal_documentStatusColor));
                    DateTime dRejected = new DateTime(modelSetupTabsForProposal.nt_proposal_documentApproveDate);
                    String sRejected = RelDate.DateViewer(modelSetupTabsForProposal.activity, dRejected, true, false, true, false);
                    approveinfo = modelSetupTabsForProposal.activity.getString(R.string.approve_status_rejected) + ": " + sRejected + " (" + modelSetupTabsForProposal.nt_proposal_documentApprovedByName + ")";
                    break;
            }

            tv_headerproposalstatus.setText(approveinfo);

            GsonBuilder gsonBuilderModelSetupTabs = new GsonBuilder();
            String datePattern = "yyyy-MM-dd'T'HH:mm:ss";
            gsonBuilderModelSetupTabs.setDateFormat(datePattern);
            Gson gsonModelSetupTabs = gsonBuilderModelSetupTabs.create();
            String jsonModelSetupTabs = gsonModelSetupTabs.toJson(modelSetupTabsForProposal);
            // The tag stores a JSON snapshot of the whole model, with dates in the
            // yyyy-MM-dd'T'HH:mm:ss pattern. It is set only when document approval is on, so code
            // that reads it must allow for the tag being absent.
            tv_headerproposalstatus.setTag(jsonModelSetupTabs);

            // Only users who are allowed to approve get the underlined change link. Everyone else
            // has it hidden.
            if(modelSetupTabsForProposal.nt_proposal_documentCanApprove == true) {
                tv_headerproposalstatusChange.setVisibility(View.VISIBLE);
                tv_headerproposalstatusChange.setPaintFlags(tv_headerproposalstatusChange.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                tv_headerproposalstatusChange.setText(R.string.changelink);
                tv_headerproposalstatusChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click hands over the approval row, the stage views and the main
                        // container, so the quick approval change can work on them.
                        showQuickApprovalChangeForProposal(modelSetupTabsForProposal, tv_headerproposalstatus, tv_headerproposalstatusChange, rl_containerProposalMain3, modelSetupTabsForProposal.tv_ApprovalDescription, tv_proposalstatus, tv_proposalstatuschange, rl_containerMain2, tv_headerproposalstatus);
                    }
                });
            } else {
                tv_headerproposalstatusChange.setVisibility(View.GONE);
            }
        }

        //bare de som kan saves med skriverettigheter skal få mulighet til å endre stage
        String proposalApprovalEntityName = "Proposal";
        Boolean hasApproval = modelSetupTabsForProposal.config.GetHasApproval(proposalApprovalEntityName);
        // Only status 2 counts as locked. Together with the check below, an editor can change the
        // stage in two cases: when the Proposal entity has no approval configured, or when the
        // document is already approved. A document that is pending, rejected or never sent cannot
        // have its stage changed while approval is on.
        Boolean isApprovalLocked = (modelSetupTabsForProposal.nt_proposal_documentStatus == 2) ? true : false; //2=Approved
        // hasApproval is a Boolean and is unboxed here, so GetHasApproval must not return null.
        if(modelSetupTabsForProposal.nt_proposal_canEdit && (!hasApproval || isApprovalLocked)) {
            tv_proposalstatuschange.setVisibility(View.VISIBLE);
            tv_proposalstatuschange.setPaintFlags(tv_proposalstatuschange.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
            tv_proposalstatuschange.setText(R.string.changelink);
            tv_proposalstatuschange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The quick stage change gets the stage views and the approval status view
                    // together with the container.
                    showQuickStateChangeForProposal(modelSetupTabsForProposal,rl_containerMain2, tv_proposalstatus, modelSetupTabsForProposal.tv_stageDescription, tv_headerproposalstatus, tv_proposalstatuschange);
                }
            });
        } else
            tv_proposalstatuschange.setVisibility(View.GONE);

        GsonBuilder gsonBuilderModelSetupTabs = new GsonBuilder();
        String datePattern = "yyyy-MM-dd'T'HH:mm:ss";
        gsonBuilderModelSetupTabs.setDateFormat(datePattern);
        Gson gsonModelSetupTabs= gsonBuilderModelSetupTabs.create();
        String jsonModelSetupTabs = gsonModelSetupTabs.toJson(modelSetupTabsForProposal);
        // The stage view's tag gets the same kind of JSON snapshot as the approval view. Unlike
        // that one, it is always set, whatever the approval flag is.
        tv_proposalstatus.setTag(jsonModelSetupTabs);

        /***************
         * 1. Name
         ************/
        headerProposalName.setText(modelSetupTabsForProposal.proposalGetName);
        // The proposal id is kept in the tag so the click handler reads it from the view. It is
        // unboxed to an int there, so it must not be null.
        headerProposalName.setTag(modelSetupTabsForProposal.proposalGetId);
        headerProposalName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nt_entityId = (int) v.getTag();

                //tilbake til proposal info!
                fProposalDetail fProposalInfo = new fProposalDetail();
                Bundle bundle = new Bundle();
                bundle.putInt("id", nt_entityId);
                bundle.putString("selectedDomainOfId", modelSetupTabsForProposal.config.SelectedDomain());
                fProposalInfo.setArguments(bundle);
                FragmentTransaction fragmentTransaction = modelSetupTabsForProposal.fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fProposalInfo, "proposalDetail");
                // Adding to the back stack lets Back return to the screen this header belongs to.
                fragmentTransaction.addToBackStack(null);
                // The commit is allowed even after the activity has saved its state. This avoids
                // an exception, but the change can be lost if the state is restored.
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
        /*************
         * 2. relatert
         *************/
                /****************
         * made text link clickable
         *****/
        headerProposalRelatedEntity.setLinksClickable(true);
        headerProposalRelatedEntity.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableStringBuilder srelated = new SpannableStringBuilder();
        srelated.append(modelSetupTabsForProposal.nt_proposal_RelatedEntityName);
        // The span starts at length minus the name length, so it covers exactly the name that was
        // just appended. Example: a builder holding only "Abcd" gets a span from 0 to 4.
        // nt_proposal_RelatedEntityName must not be null, because its length is read here.
        srelated.setSpan(new CustomSpans.CustomURLSpanRelations(modelSetupTabsForProposal.fragmentManager, modelSetupTabsForProposal.config,  modelSetupTabsForProposal.nt_proposal_RelatedEntityController, modelSetupTabsForProposal.nt_proposal_RelatedEntityId, modelSetupTabsForProposal.nt_proposal_RelatedEntityOwn, true, "#ffffff"), srelated.length() - modelSetupTabsForProposal.nt_proposal_RelatedEntityName.length(), srelated.length(), 0);
        headerProposalRelatedEntity.setText(srelated, TextView.BufferType.SPANNABLE);
        /*************
         * 3. Attn-personen
         */
        if(modelSetupTabsForProposal.proposalJsonAttn != null && !modelSetupTabsForProposal.proposalJsonAttn.isEmpty()) {
            GsonBuilder gsonBuilder2 = new GsonBuilder();
            String dateFormat2 = "yyyy-MM-dd'T'HH:mm:ss";
            gsonBuilder2.setDateFormat(dateFormat2);
            Gson gson = gsonBuilder2.create();
            // The date pattern matches the one used for the tag snapshots, so date fields in the
            // JSON parse the same way.
            ModelRelatedEntitiesCrmEntity attn = gson.fromJson(modelSetupTabsForProposal.proposalJsonAttn, ModelRelatedEntitiesCrmEntity.class);

            if (attn != null) {
                headerProposalAttn.setVisibility(View.VISIBLE);
                headerProposalAttn.setLinksClickable(true);
                headerProposalAttn.setMovementMethod(LinkMovementMethod.getInstance());

                SpannableStringBuilder sAttn = new SpannableStringBuilder(modelSetupTabsForProposal.activity.getString(R.string.attn) + ": ");
                // Displayname is appended and then measured for the span, so it must not be null.
                sAttn.append(attn.Displayname);
                // The span covers only the display name, not the "Attn: " prefix. Example: the
                // prefix "Attn: " is 6 characters, so a name of 3 characters gets a span from 6 to
                // 9.
                sAttn.setSpan(new CustomSpans.CustomURLSpanRelations(modelSetupTabsForProposal.fragmentManager, modelSetupTabsForProposal.config, attn.ClassName, attn.Id, attn.Own, true, "#ffffff"), sAttn.length() - attn.Displayname.length(), sAttn.length(), 0);
                headerProposalAttn.setText(sAttn, TextView.BufferType.SPANNABLE);
            } else {
                headerProposalAttn.setVisibility(View.GONE);
            }

        } else {
            headerProposalAttn.setVisibility(View.GONE);
        }

        /*************
         * 3. stage
         ***************/
        String when2 = "";
        String proposalStageString = modelSetupTabsForProposal.nt_proposal_stage;
        // The stage change date is added only when one exists. Example: a stage of "Won" becomes
        // "Won: " followed by the formatted date.
        if (modelSetupTabsForProposal.stageChangeDate != null) {
            when2 = RelDate.DateViewer(modelSetupTabsForProposal.activity, new DateTime(modelSetupTabsForProposal.stageChangeDate), false, true, true, false);
            proposalStageString = proposalStageString  + ": " + when2;
        }

        SpannableStringBuilder sstage = new SpannableStringBuilder();
        // A null stage adds no text. The submitter line can still be added below it.
        if(proposalStageString != null)
            sstage.append(proposalStageString);

        //submitter
        if(modelSetupTabsForProposal.proposalJsonSubmittedBy != null && !modelSetupTabsForProposal.proposalJsonSubmittedBy.isEmpty()) {
            GsonBuilder gsonBuilder3 = new GsonBuilder();
            String dateFormat3 = "yyyy-MM-dd'T'HH:mm:ss";
            gsonBuilder3.setDateFormat(dateFormat3);
            Gson gson = gsonBuilder3.create();
            ModelRelatedEntitiesCrmEntity submittedBy = gson.fromJson(modelSetupTabsForProposal.proposalJsonSubmittedBy, ModelRelatedEntitiesCrmEntity.class);
            if (submittedBy != null) {
                // The submitter goes on its own line under the stage text. It is wrapped in
                // parentheses, with the name as the clickable part.
                sstage.append("\n(");
                sstage.append(submittedBy.Displayname);
                // The span is set before ")" is appended, so the closing parenthesis stays outside
                // the link. Example: if sstage holds "Won\n(Abc", its length is 8, so the span
                // runs from 5 to 8.
                sstage.setSpan(new CustomSpans.CustomURLSpanRelations(modelSetupTabsForProposal.fragmentManager, modelSetupTabsForProposal.config, submittedBy.ClassName, submittedBy.Id, submittedBy.Own, true, "#ffffff"), sstage.length() - submittedBy.Displayname.length(), sstage.length(), 0);
                sstage.append(")");
            }
        }

        // The text is set as SPANNABLE, and LinkMovementMethod was set earlier. Both are needed
        // for the submitter link to react to taps.
        tv_proposalstatus.setText(sstage, TextView.BufferType.SPANNABLE);

        /***********
         * tabber med innhold
         **********/
        ModelScheduledRequestsMetadata scheduledRequestsMetadata = gsonModelSetupTabs.fromJson(modelSetupTabsForProposal.config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);
        // The Tasks tab label comes from the section metadata rather than a fixed string resource.
        String tasksSectionName = CommonFunctions.getSectionName(modelSetupTabsForProposal.activity, "Tasks", scheduledRequestsMetadata, false);

        final TabLayout tabLayout = (TabLayout) modelSetupTabsForProposal.view.findViewById(R.id.tabLayoutProposal);
        tabLayout.setVisibility(View.VISIBLE);
        // Scrollable mode is needed because up to six tabs can be added.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        TabLayout.Tab infoTab = tabLayout.newTab().setText(R.string.info);
        infoTab.setTag("info");
        // Each tab is added already selected when its tag equals tabname. This restores the tab
        // that was last open for this entity. tabname must not be null.
        tabLayout.addTab(infoTab, modelSetupTabsForProposal.tabname.equals("info"));

        TabLayout.Tab notesTab = tabLayout.newTab().setText(R.string.notes);
        notesTab.setTag("notes");
        tabLayout.addTab(notesTab, modelSetupTabsForProposal.tabname.equals("notes"));

        // The Tasks tab is added only when the user has the visibility right for that section.
        // This means tab positions shift when it is missing.
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(modelSetupTabsForProposal.activity, "Tasks", scheduledRequestsMetadata)) {

            TabLayout.Tab tasksTab = tabLayout.newTab().setText(tasksSectionName);
            tasksTab.setTag("tasks");
            tabLayout.addTab(tasksTab, modelSetupTabsForProposal.tabname.equals("tasks"));
        }

        // The Files right controls the attachments tab.
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(modelSetupTabsForProposal.activity, "Files", scheduledRequestsMetadata)) {
            TabLayout.Tab attachmentsTab = tabLayout.newTab().setText(R.string.nav_attachments);
            attachmentsTab.setTag("attachments");
            tabLayout.addTab(attachmentsTab, modelSetupTabsForProposal.tabname.equals("attachments"));
        }

        TabLayout.Tab applicationsTab = tabLayout.newTab().setText(R.string.nav_applications);
        applicationsTab.setTag("applications");
        tabLayout.addTab(applicationsTab, modelSetupTabsForProposal.tabname.equals("applications"));

        TabLayout.Tab emailTab = tabLayout.newTab().setText(R.string.sales_tab_email);
        emailTab.setTag("emails");
        tabLayout.addTab(emailTab, modelSetupTabsForProposal.tabname.equals("emails"));

        //husker valgt tab for entityId
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This is posted 100 ms later, so it runs after this method has returned and after
                // the listener below is attached. The tabs are added before the listener exists,
                // so selecting one during addTab opens no fragment. This call re-selects whatever
                // tab is current at that point.
                tabLayout.getTabAt((tabLayout.getSelectedTabPosition())).select();
            }
        }, 100);

        // The tags given to the tabs above ("info", "notes", "tasks", "attachments",
        // "applications", "emails") are the keys matched here. A tab whose tag matches no branch
        // opens nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Logs the tag of each selected tab under the TEAMGRAM log tag.
                Log.d("TEAMGRAM", "TabHelpers - selected tab:" + tab.getTag());
                // Each branch builds a fresh fragment and replaces content_frame, adding the
                // change to the back stack.
                if(tab.getTag().equals("info")) {        //info
                    fProposalDetail fProposalInfo = new fProposalDetail();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", modelSetupTabsForProposal.proposalGetId);
                    bundle.putString("selectedDomainOfId", modelSetupTabsForProposal.config.SelectedDomain());
                    fProposalInfo.setArguments(bundle);
                    // The info tab passes only the id and the domain, the same arguments as a tap
                    // on the proposal name.
                    modelSetupTabsForProposal.fragmentManager.beginTransaction().replace(R.id.content_frame,fProposalInfo).addToBackStack(null).commitAllowingStateLoss();
                } else if(tab.getTag().equals("notes")) { //notes
                    //back to proposal notes
                    fNewsFeed fNews = new fNewsFeed();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", modelSetupTabsForProposal.config.SelectedDomain());
                    bundle.putInt("nt_entityId", modelSetupTabsForProposal.proposalGetId);
                    bundle.putString("nt_entityType", "Proposal");
                    bundle.putString("nt_Name", modelSetupTabsForProposal.proposalGetName);
                    bundle.putString("nt_proposal_color", modelSetupTabsForProposal.nt_proposal_color);
                    bundle.putString("nt_proposal_stage",modelSetupTabsForProposal.nt_proposal_stage);
                    bundle.putInt("nt_proposal_RelatedEntityId", modelSetupTabsForProposal.nt_proposal_RelatedEntityId);
                    bundle.putString("nt_proposal_RelatedEntityName", modelSetupTabsForProposal.nt_proposal_RelatedEntityName);
                    bundle.putString("nt_proposal_RelatedEntityController", modelSetupTabsForProposal.nt_proposal_RelatedEntityController);
                    // putBoolean takes a primitive, so a null Own value is passed as false instead
                    // of being unboxed. The fields nt_proposal_relatedEntityOpportunityOwn,
                    // nt_proposal_canEdit, nt_proposal_documentCanApprove and
                    // nt_proposal_documentApplicationApproval get no such guard and must not be
                    // null if they are boxed.
                    bundle.putBoolean("nt_proposal_RelatedEntityOwn", modelSetupTabsForProposal.nt_proposal_RelatedEntityOwn  == null ? false : modelSetupTabsForProposal.nt_proposal_RelatedEntityOwn);
                    bundle.putInt("nt_proposal_StageId", modelSetupTabsForProposal.proposalStageId);
                    bundle.putString("nt_proposal_JsonAttn", modelSetupTabsForProposal.proposalJsonAttn);
                    bundle.putString("nt_proposal_JsonSubmittedBy", modelSetupTabsForProposal.proposalJsonSubmittedBy);
                    // The dates go in as Serializable, so null is allowed and is stored as a null
                    // value.
                    bundle.putSerializable("nt_proposal_stageChangeDate", modelSetupTabsForProposal.stageChangeDate);
                    bundle.putString("nt_proposal_stageDescription",modelSetupTabsForProposal.nt_proposal_stageDescription);
                    bundle.putString("nt_jsonReadersIdToString", modelSetupTabsForProposal.jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", modelSetupTabsForProposal.jsonWritersIdToString);
                    bundle.putInt("nt_proposal_relatedEntityOpportunityId", modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityId);
                    bundle.putString("nt_proposal_relatedEntityOpportunityDisplayname", modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityDisplayname);
                    bundle.putString("nt_proposal_relatedEntityOpportunityClassName", modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityClassName);
                    bundle.putBoolean("nt_proposal_relatedEntityOpportunityOwn", modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityOwn);
                    bundle.putBoolean("nt_proposal_canEdit", modelSetupTabsForProposal.nt_proposal_canEdit);
                    bundle.putInt("nt_proposal_documentStatus", modelSetupTabsForProposal.nt_proposal_documentStatus);
                    bundle.putBoolean("nt_proposal_documentCanApprove", modelSetupTabsForProposal.nt_proposal_documentCanApprove);
                    bundle.putBoolean("nt_proposal_documentApplicationApproval", modelSetupTabsForProposal.nt_proposal_documentApplicationApproval);
                    bundle.putString("nt_proposal_documentApprovedByName", modelSetupTabsForProposal.nt_proposal_documentApprovedByName);
                    bundle.putSerializable("nt_proposal_documentApproveDate", modelSetupTabsForProposal.nt_proposal_documentApproveDate);
                    bundle.putString("nt_proposal_documentStatusColor", modelSetupTabsForProposal.nt_proposal_documentStatusColor);
                    bundle.putString("nt_proposal_documentApprovalDescription", modelSetupTabsForProposal.nt_proposal_documentApprovalDescription);

                    fNews.setArguments(bundle);
                    modelSetupTabsForProposal.fragmentManager.beginTransaction().replace(R.id.content_frame,fNews).addToBackStack(null).commitAllowingStateLoss();
                } else if(tab.getTag().equals("emails")) { //epost
                    fProposalEmails fEmails = new fProposalEmails();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", modelSetupTabsForProposal.config.SelectedDomain());
                    bundle.putInt("nt_entityId", modelSetupTabsForProposal.proposalGetId);
                    bundle.putString("nt_entityType", "Proposal");
                    bundle.putString("nt_Name", modelSetupTabsForProposal.proposalGetName);
                    bundle.putString("nt_proposal_color", modelSetupTabsForProposal.nt_proposal_color);
                    bundle.putString("nt_proposal_stage",modelSetupTabsForProposal.nt_proposal_stage);
                    bundle.putInt("nt_proposal_RelatedEntityId", modelSetupTabsForProposal.nt_proposal_RelatedEntityId);
                    bundle.putString("nt_proposal_RelatedEntityName", modelSetupTabsForProposal.nt_proposal_RelatedEntityName);
                    bundle.putString("nt_proposal_RelatedEntityController", modelSetupTabsForProposal.nt_proposal_RelatedEntityController);
                    bundle.putBoolean("nt_proposal_RelatedEntityOwn", modelSetupTabsForProposal.nt_proposal_RelatedEntityOwn  == null ? false : modelSetupTabsForProposal.nt_proposal_RelatedEntityOwn);
                    bundle.putInt("nt_proposal_StageId", modelSetupTabsForProposal.proposalStageId);
                    bundle.putString("nt_proposal_JsonAttn", modelSetupTabsForProposal.proposalJsonAttn);
                    bundle.putString("nt_proposal_JsonSubmittedBy", modelSetupTabsForProposal.proposalJsonSubmittedBy);
                    bundle.putSerializable("nt_proposal_stageChangeDate", modelSetupTabsForProposal.stageChangeDate);
                    bundle.putString("nt_proposal_stageDescription",modelSetupTabsForProposal.nt_proposal_stageDescription);
                    bundle.putString("nt_jsonReadersIdToString", modelSetupTabsForProposal.jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", modelSetupTabsForProposal.jsonWritersIdToString);
                    bundle.putInt("nt_proposal_relatedEntityOpportunityId", modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityId);
                    bundle.putString("nt_proposal_relatedEntityOpportunityDisplayname", modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityDisplayname);
                    bundle.putString("nt_proposal_relatedEntityOpportunityClassName", modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityClassName);
                    bundle.putBoolean("nt_proposal_relatedEntityOpportunityOwn", modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityOwn);
                    bundle.putBoolean("nt_proposal_canEdit", modelSetupTabsForProposal.nt_proposal_canEdit);
                    bundle.putInt("nt_proposal_documentStatus", modelSetupTabsForProposal.nt_proposal_documentStatus);
                    bundle.putBoolean("nt_proposal_documentCanApprove", modelSetupTabsForProposal.nt_proposal_documentCanApprove);
                    bundle.putBoolean("nt_proposal_documentApplicationApproval", modelSetupTabsForProposal.nt_proposal_documentApplicationApproval);
                    bundle.putString("nt_proposal_documentApprovedByName", modelSetupTabsForProposal.nt_proposal_documentApprovedByName);
                    bundle.putSerializable("nt_proposal_documentApproveDate", modelSetupTabsForProposal.nt_proposal_documentApproveDate);
                    bundle.putString("nt_proposal_documentStatusColor", modelSetupTabsForProposal.nt_proposal_documentStatusColor);
                    bundle.putString("nt_proposal_documentApprovalDescription", modelSetupTabsForProposal.nt_proposal_documentApprovalDescription);

                    fEmails.setArguments(bundle);
                    modelSetupTabsForProposal.fragmentManager.beginTransaction().replace(R.id.content_frame,fEmails).addToBackStack(null).commitAllowingStateLoss();
                } else if(tab.getTag().equals("attachments")) { //attachments
                    fAttachmentsOfEntity fAttachments = new fAttachmentsOfEntity();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", modelSetupTabsForProposal.config.SelectedDomain());
                    bundle.putInt("nt_entityId", modelSetupTabsForProposal.proposalGetId);
                    bundle.putString("nt_entityType", "Proposal");
                    bundle.putString("nt_Name", modelSetupTabsForProposal.proposalGetName);
                    bundle.putString("nt_proposal_color", modelSetupTabsForProposal.nt_proposal_color);
                    bundle.putString("nt_proposal_stage",modelSetupTabsForProposal.nt_proposal_stage);
                    bundle.putInt("nt_proposal_RelatedEntityId", modelSetupTabsForProposal.nt_proposal_RelatedEntityId);
                    bundle.putString("nt_proposal_RelatedEntityName", modelSetupTabsForProposal.nt_proposal_RelatedEntityName);
                    bundle.putString("nt_proposal_RelatedEntityController", modelSetupTabsForProposal.nt_proposal_RelatedEntityController);
                    bundle.putBoolean("nt_proposal_RelatedEntityOwn", modelSetupTabsForProposal.nt_proposal_RelatedEntityOwn  == null ? false : modelSetupTabsForProposal.nt_proposal_RelatedEntityOwn);
                    bundle.putInt("nt_proposal_StageId", modelSetupTabsForProposal.proposalStageId);
                    bundle.putString("nt_proposal_JsonAttn", modelSetupTabsForProposal.proposalJsonAttn);
                    bundle.putString("nt_proposal_JsonSubmittedBy", modelSetupTabsForProposal.proposalJsonSubmittedBy);
                    bundle.putSerializable("nt_proposal_stageChangeDate", modelSetupTabsForProposal.stageChangeDate);
                    bundle.putString("nt_proposal_stageDescription",modelSetupTabsForProposal.nt_proposal_stageDescription);
                    bundle.putString("nt_jsonReadersIdToString", modelSetupTabsForProposal.jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", modelSetupTabsForProposal.jsonWritersIdToString);
                    bundle.putInt("nt_proposal_relatedEntityOpportunityId", modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityId);
                    bundle.putString("nt_proposal_relatedEntityOpportunityDisplayname", modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityDisplayname);
                    bundle.putString("nt_proposal_relatedEntityOpportunityClassName", modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityClassName);
                    bundle.putBoolean("nt_proposal_relatedEntityOpportunityOwn", modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityOwn);
                    bundle.putBoolean("nt_proposal_canEdit", modelSetupTabsForProposal.nt_proposal_canEdit);
                    bundle.putInt("nt_proposal_documentStatus", modelSetupTabsForProposal.nt_proposal_documentStatus);
                    bundle.putBoolean("nt_proposal_documentCanApprove", modelSetupTabsForProposal.nt_proposal_documentCanApprove);
                    bundle.putBoolean("nt_proposal_documentApplicationApproval", modelSetupTabsForProposal.nt_proposal_documentApplicationApproval);
                    bundle.putString("nt_proposal_documentApprovedByName", modelSetupTabsForProposal.nt_proposal_documentApprovedByName);
                    bundle.putSerializable("nt_proposal_documentApproveDate", modelSetupTabsForProposal.nt_proposal_documentApproveDate);
                    bundle.putString("nt_proposal_documentStatusColor", modelSetupTabsForProposal.nt_proposal_documentStatusColor);
                    bundle.putString("nt_proposal_documentApprovalDescription", modelSetupTabsForProposal.nt_proposal_documentApprovalDescription);

                    fAttachments.setArguments(bundle);
                    modelSetupTabsForProposal.fragmentManager.beginTransaction().replace(R.id.content_frame,fAttachments).addToBackStack(null).commitAllowingStateLoss();
                } else if(tab.getTag().equals("tasks")) { //tasks
                    fTasks fTask = new fTasks();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", modelSetupTabsForProposal.config.SelectedDomain());
                    bundle.putInt("nt_entityId", modelSetupTabsForProposal.proposalGetId);
                    bundle.putString("nt_entityType", "Proposal");
                    bundle.putString("nt_Name", modelSetupTabsForProposal.proposalGetName);
                    bundle.putString("nt_proposal_color", modelSetupTabsForProposal.nt_proposal_color);
                    bundle.putString("nt_proposal_stage",modelSetupTabsForProposal.nt_proposal_stage);
                    bundle.putInt("nt_proposal_RelatedEntityId", modelSetupTabsForProposal.nt_proposal_RelatedEntityId);
                    bundle.putString("nt_proposal_RelatedEntityName", modelSetupTabsForProposal.nt_proposal_RelatedEntityName);
                    bundle.putString("nt_proposal_RelatedEntityController", modelSetupTabsForProposal.nt_proposal_RelatedEntityController);
                    bundle.putBoolean("nt_proposal_RelatedEntityOwn", modelSetupTabsForProposal.nt_proposal_RelatedEntityOwn  == null ? false : modelSetupTabsForProposal.nt_proposal_RelatedEntityOwn);
                    bundle.putInt("nt_proposal_StageId", modelSetupTabsForProposal.proposalStageId);
                    bundle.putString("nt_proposal_JsonAttn", modelSetupTabsForProposal.proposalJsonAttn);
                    bundle.putString("nt_proposal_JsonSubmittedBy", modelSetupTabsForProposal.proposalJsonSubmittedBy);
                    bundle.putSerializable("nt_proposal_stageChangeDate", modelSetupTabsForProposal.stageChangeDate);
                    bundle.putString("nt_proposal_stageDescription",modelSetupTabsForProposal.nt_proposal_stageDescription);
                    bundle.putString("nt_jsonReadersIdToString", modelSetupTabsForProposal.jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", modelSetupTabsForProposal.jsonWritersIdToString);
                    bundle.putInt("nt_proposal_relatedEntityOpportunityId", modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityId);
                    bundle.putString("nt_proposal_relatedEntityOpportunityDisplayname", modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityDisplayname);
                    bundle.putString("nt_proposal_relatedEntityOpportunityClassName", modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityClassName);
                    bundle.putBoolean("nt_proposal_relatedEntityOpportunityOwn", modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityOwn);
                    bundle.putBoolean("nt_proposal_canEdit", modelSetupTabsForProposal.nt_proposal_canEdit);
                    bundle.putInt("nt_proposal_documentStatus", modelSetupTabsForProposal.nt_proposal_documentStatus);
                    bundle.putBoolean("nt_proposal_documentCanApprove", modelSetupTabsForProposal.nt_proposal_documentCanApprove);
                    bundle.putBoolean("nt_proposal_documentApplicationApproval", modelSetupTabsForProposal.nt_proposal_documentApplicationApproval);
                    bundle.putString("nt_proposal_documentApprovedByName", modelSetupTabsForProposal.nt_proposal_documentApprovedByName);
                    bundle.putSerializable("nt_proposal_documentApproveDate", modelSetupTabsForProposal.nt_proposal_documentApproveDate);
                    bundle.putString("nt_proposal_documentStatusColor", modelSetupTabsForProposal.nt_proposal_documentStatusColor);
                    bundle.putString("nt_proposal_documentApprovalDescription", modelSetupTabsForProposal.nt_proposal_documentApprovalDescription);

                    fTask.setArguments(bundle);
                    modelSetupTabsForProposal.fragmentManager.beginTransaction().replace(R.id.content_frame,fTask).addToBackStack(null).commitAllowingStateLoss();
                } else if(tab.getTag().equals("applications")) { //applications
                    fApplicationsOfEntity fApplications = new fApplicationsOfEntity();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", modelSetupTabsForProposal.config.SelectedDomain());
                    bundle.putInt("nt_entityId", modelSetupTabsForProposal.proposalGetId);
                    bundle.putString("nt_entityType", "Proposal");
                    bundle.putString("nt_Name", modelSetupTabsForProposal.proposalGetName);
                    bundle.putString("nt_proposal_color", modelSetupTabsForProposal.nt_proposal_color);
                    bundle.putString("nt_proposal_stage",modelSetupTabsForProposal.nt_proposal_stage);
                    bundle.putInt("nt_proposal_RelatedEntityId", modelSetupTabsForProposal.nt_proposal_RelatedEntityId);
                    bundle.putString("nt_proposal_RelatedEntityName", modelSetupTabsForProposal.nt_proposal_RelatedEntityName);
                    bundle.putString("nt_proposal_RelatedEntityController", modelSetupTabsForProposal.nt_proposal_RelatedEntityController);
                    bundle.putBoolean("nt_proposal_RelatedEntityOwn", modelSetupTabsForProposal.nt_proposal_RelatedEntityOwn  == null ? false : modelSetupTabsForProposal.nt_proposal_RelatedEntityOwn);
                    bundle.putInt("nt_proposal_StageId", modelSetupTabsForProposal.proposalStageId);
                    bundle.putString("nt_proposal_JsonAttn", modelSetupTabsForProposal.proposalJsonAttn);
                    bundle.putString("nt_proposal_JsonSubmittedBy", modelSetupTabsForProposal.proposalJsonSubmittedBy);
                    bundle.putSerializable("nt_proposal_stageChangeDate", modelSetupTabsForProposal.stageChangeDate);
                    bundle.putString("nt_proposal_stageDescription",modelSetupTabsForProposal.nt_proposal_stageDescription);
                    bundle.putString("nt_jsonReadersIdToString", modelSetupTabsForProposal.jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", modelSetupTabsForProposal.jsonWritersIdToString);
                    bundle.putInt("nt_proposal_relatedEntityOpportunityId", modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityId);
                    bundle.putString("nt_proposal_relatedEntityOpportunityDisplayname", modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityDisplayname);
                    bundle.putString("nt_proposal_relatedEntityOpportunityClassName", modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityClassName);
                    bundle.putBoolean("nt_proposal_relatedEntityOpportunityOwn", modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityOwn);
                    bundle.putBoolean("nt_proposal_canEdit", modelSetupTabsForProposal.nt_proposal_canEdit);
                    bundle.putInt("nt_proposal_documentStatus", modelSetupTabsForProposal.nt_proposal_documentStatus);
                    bundle.putBoolean("nt_proposal_documentCanApprove", modelSetupTabsForProposal.nt_proposal_documentCanApprove);
                    bundle.putBoolean("nt_proposal_documentApplicationApproval", modelSetupTabsForProposal.nt_proposal_documentApplicationApproval);
                    bundle.putString("nt_proposal_documentApprovedByName", modelSetupTabsForProposal.nt_proposal_documentApprovedByName);
                    bundle.putSerializable("nt_proposal_documentApproveDate", modelSetupTabsForProposal.nt_proposal_documentApproveDate);
                    bundle.putString("nt_proposal_documentStatusColor", modelSetupTabsForProposal.nt_proposal_documentStatusColor);
                    bundle.putString("nt_proposal_documentApprovalDescription", modelSetupTabsForProposal.nt_proposal_documentApprovalDescription);

                    fApplications.setArguments(bundle);
                    modelSetupTabsForProposal.fragmentManager.beginTransaction().replace(R.id.content_frame,fApplications).addToBackStack(null).commitAllowingStateLoss();
                }
            }

            // Unselecting a tab needs no action, because the next selection replaces the fragment.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting the current tab does not reload its fragment.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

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
        boolean hasAccounting = false;
        // Section names are looked up once, before the tabs are built. The tab labels follow the
        // metadata that was read at that moment.
        String senderNameTasks = CommonFunctions.getSectionName(model.activity, "Tasks", modelScheduledRequestsMetadata, hasAccounting);
        String senderNameProposals = CommonFunctions.getSectionName(model.activity, "Proposals", modelScheduledRequestsMetadata, hasAccounting);
        String senderNameOrders = CommonFunctions.getSectionName(model.activity, "Orders", modelScheduledRequestsMetadata, hasAccounting);
        String senderNameOpportunities = CommonFunctions.getSectionName(model.activity, "Opportunities", modelScheduledRequestsMetadata, hasAccounting);
        String senderNamePurchases = CommonFunctions.getSectionName(model.activity, "Purchases", modelScheduledRequestsMetadata, hasAccounting);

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

    /**
     * Sets the archive labels. Later checks only hide views, so the approval and
     * showAddRemoveArchive rules override the archived state.
     */
    private static void setupTabsForCustomAppDocument_ArchiveInit(boolean isArchived, TextView textviewCustomAppDocument, TextView textviewCustomAppDocumentArchived, TextView textviewCustomAppDocumentArchiveAdd, ModelSetupTabsForCustomAppDocument model, boolean showAddRemoveArchive) {
        if (isArchived) {
            textviewCustomAppDocumentArchived.setVisibility(View.VISIBLE);
            textviewCustomAppDocumentArchived.setText(model.activity.getString(R.string.customapp_archived));
            textviewCustomAppDocumentArchiveAdd.setText(model.activity.getString(R.string.customapp_archive_remove));
        } else {
            textviewCustomAppDocumentArchived.setVisibility(View.GONE);
            textviewCustomAppDocumentArchiveAdd.setText(model.activity.getString(R.string.customapp_archive_add));
        }
        // When the document is in approval and the user can approve, both archive views are hidden
        // even if it is archived.
        if (model.documentApplicationApproval && model.documentCanApprove) {
            textviewCustomAppDocumentArchiveAdd.setVisibility(View.GONE);
            textviewCustomAppDocumentArchived.setVisibility(View.GONE);
        }
        // Checked last so it hides the add/remove label whatever the earlier branches set.
        if(!showAddRemoveArchive) {
            textviewCustomAppDocumentArchiveAdd.setVisibility(View.GONE);
        }
    }
    public static void setupTabsForDepartment(final Activity layoutActivity, View viewDetail, final FragmentManager fragmentManager, final Config mConfig, final int nt_departmentId, final String nt_departmentName, final String nt_tag) {
        //main layout
        RelativeLayout relativeDepartments = (RelativeLayout) viewDetail.findViewById(R.id.rl_containerDepartmentMain);
        relativeDepartments.setBackgroundColor(Color.parseColor("#8bc24a"));

        //set title
        TextView tv_header = (TextView) viewDetail.findViewById(R.id.tv_headerDepartment);
        tv_header.setText(nt_departmentName);

        //set tabs
        final TabLayout tabLayout = (TabLayout) viewDetail.findViewById(R.id.tabLayoutDepartment);
        tabLayout.setVisibility(View.VISIBLE);
        // Scrollable mode keeps tabs at their natural width instead of stretching them.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        TabLayout.Tab tab1 = tabLayout.newTab().setText(R.string.nav_users);
        tab1.setTag("users");
        boolean tab1Selected = false;
        // nt_tag must be non-null or this throws; a value other than "users" or "notes" preselects
        // neither tab.
        if(nt_tag.equals("users")) tab1Selected =  true;
        // Tabs are added before the listener is attached on line 78, so preselecting a tab here
        // does not load a fragment.
        tabLayout.addTab(tab1, tab1Selected);
        TabLayout.Tab tab2 = tabLayout.newTab().setText(R.string.notes);
        tab2.setTag("notes");
        boolean tab2Selected = false;
        if(nt_tag.equals("notes")) tab2Selected =  true;
        tabLayout.addTab(tab2, tab2Selected);

        //callback
        final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("TEAMGRAM", "TabHelpers - selected tab:" + tab.getTag());
                // Tabs without a tag are ignored; the equals calls below need a non-null tag.
                if(tab.getTag()==null) return;
                if(tab.getTag().equals("notes")) {
                    setupTabsForDepartment_FragmentNewsfeed(fragmentManager, mConfig, nt_departmentId, nt_departmentName);
                } else if(tab.getTag().equals("users")) {
                    setupTabsForDepartment_FragmentUsers(fragmentManager, mConfig, nt_departmentId, nt_departmentName);
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        };
        // Only changes of selection load a fragment; tapping the current tab again does nothing.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }
    private static void setupTabsForDepartment_FragmentNewsfeed(FragmentManager fragmentManager, Config mConfig, int nt_departmentId, String nt_departmentName) {
        //add fragment newsfeed
        fNewsFeed fragment = new fNewsFeed();

        //fragment args
        Bundle args = new Bundle();
        // These keys are the names the fragment reads its arguments by, so both helpers must keep
        // them identical.
        args.putString("selectedDomainOfId", mConfig.SelectedDomain());
        args.putInt("nt_departmentId", nt_departmentId);
        args.putString("nt_departmentName", nt_departmentName);
        fragment.setArguments(args);

        //fragment transaction
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commitAllowingStateLoss();
    }
    private static void setupTabsForDepartment_FragmentUsers(FragmentManager fragmentManager, Config mConfig, int nt_departmentId, String nt_departmentName) {
        //add fragment users
        fUsers fragment = new fUsers();

        //fragment args
        Bundle args = new Bundle();
        args.putString("selectedDomainOfId", mConfig.SelectedDomain());
        args.putInt("nt_departmentId", nt_departmentId);
        args.putString("nt_departmentName", nt_departmentName);
        fragment.setArguments(args);

        //fragment transaction
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Shows the quick status/stage/close-date dialog for an opportunity. On a successful save it
     * writes the new values back into modelSetupTabsForOpportunity and refreshes the header views
     * passed in. tvLostReason may be null; the other views are used without a null check.
     */
    private static void showQuickStateChangeForOpportunity(final ModelSetupTabsForOpportunity modelSetupTabsForOpportunity, final RelativeLayout rl_containerMain2, final TextView tv_headerOppStatus, final TextView tv_headerOppStage, final TextView tvLostReason)
    {
        LayoutInflater layoutInflater = (LayoutInflater)modelSetupTabsForOpportunity.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View promptView = layoutInflater.inflate(R.layout.opportunity_quickstatus_change,null);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(modelSetupTabsForOpportunity.activity);
        final Config config = new Config(prefs);
        final boolean dealStageIsRequired = config.GetDealStageIsRequired();
        final TextView tv_closedlostreasondetailed = promptView.findViewById(R.id.tv_closedlostreasondetailed);
        final Spinner sp_closedlostreason = promptView.findViewById(R.id.sp_closedlostreason);

        List<ModelSpinnerKeyValue> reasonList = new ArrayList<>();
        String scheduledRequestsMetadataJson = config.ScheduledRequestsMetadata();
        // The metadata JSON is parsed with this date pattern. The same Gson instance later
        // serializes closedBy and the whole model, so those use it too.
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata scheduledRequestsMetadata = gson.fromJson(scheduledRequestsMetadataJson, ModelScheduledRequestsMetadata.class);

        // Custom reasons from the stored metadata fully replace the built-in list. Both lists
        // start with a key-0 placeholder.
        if(scheduledRequestsMetadata!=null && scheduledRequestsMetadata.CustomReasonsOpportunity!=null && scheduledRequestsMetadata.CustomReasonsOpportunity.size()>0)
        {
            Log.d("TEAMGRAM", "fOpportunityEdit onCreateView - scheduledRequestsMetadata.CustomReasonsOpportunity!=null");
            reasonList.add(new ModelSpinnerKeyValue(0, modelSetupTabsForOpportunity.activity.getString(R.string.choose)));

            for(ModelScheduledRequestsMetadata.CustomReasonsOpportunity customReasonsOpportunity:scheduledRequestsMetadata.CustomReasonsOpportunity)
            {
                Log.d("TEAMGRAM", "fOpportunityEdit onCreateView - scheduledRequestsMetadata.CustomStages!=null - customStage.Id:"+customReasonsOpportunity.Id+" - Name:"+customReasonsOpportunity.Name);
                reasonList.add(new ModelSpinnerKeyValue(customReasonsOpportunity.Id, customReasonsOpportunity.Name));
            }
        }
        else
        {
            Log.d("TEAMGRAM", "fOpportunityEdit onCreateView - scheduledRequestsMetadata.CustomReasonsOpportunity==null");
            reasonList.add(new ModelSpinnerKeyValue(0, modelSetupTabsForOpportunity.activity.getString(R.string.choose)));
            reasonList.add(new ModelSpinnerKeyValue(1, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_closereason_highprices)));
            reasonList.add(new ModelSpinnerKeyValue(2, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_closereason_paymentterms)));
            reasonList.add(new ModelSpinnerKeyValue(3, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_closereason_deliverytime)));
            reasonList.add(new ModelSpinnerKeyValue(4, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_closereason_warrantyterms)));
        }

        KeyValueSpinnerAdapter adapter = new KeyValueSpinnerAdapter(modelSetupTabsForOpportunity.activity, reasonList);
        sp_closedlostreason.setAdapter(adapter);
        sp_closedlostreason.setPadding(2, 1, 0, 1);

        // The stored reason is matched by its display text, not by key. With duplicate names the
        // last match wins. With no match the spinner stays at position 0, the "choose" entry.
        for(int i = 0; i < sp_closedlostreason.getAdapter().getCount(); i++)
        {
            if(((ModelSpinnerKeyValue)sp_closedlostreason.getAdapter().getItem(i)).getValue().equals(modelSetupTabsForOpportunity.nt_opp_reason_dropdown))
            {
                sp_closedlostreason.setSelection(i);
            }
        }

        final TextView tv_closedlostreason = promptView.findViewById(R.id.tv_closedlostreason);
        final EditText et_closedlostreason = promptView.findViewById(R.id.et_closedlostreason);
        et_closedlostreason.setText(modelSetupTabsForOpportunity.nt_opp_reason);

        final TextView tv_amount_realized = promptView.findViewById(R.id.tv_amount_realized);
        final EditText et_amount_realized = promptView.findViewById(R.id.et_amount_realized);
        if(modelSetupTabsForOpportunity.nt_opp_realizedamount!=null)
            et_amount_realized.setText(String.valueOf(modelSetupTabsForOpportunity.nt_opp_realizedamount));

        final Spinner sp_currency_realized = promptView.findViewById(R.id.sp_currency_realized);
        MyAdapterSpinnerPrice adapter_currency_realized = new MyAdapterSpinnerPrice(modelSetupTabsForOpportunity.activity, CurrencyLookup.getList());
        sp_currency_realized.setAdapter(adapter_currency_realized);
        sp_currency_realized.setPadding(2, 1, 0, 1);
        if(modelSetupTabsForOpportunity.nt_opp_realizedcurrencyname!=null)
            sp_currency_realized.setSelection(adapter_currency_realized.getIndexByKeyValue(modelSetupTabsForOpportunity.nt_opp_realizedcurrencyname), true);
        final RelativeLayout rl_price_realized = promptView.findViewById(R.id.rl_price_realized);

        // This sets the initial visibility of the realized-amount fields before any selection
        // event, using the same closed-won key (2) that the status listener checks.
        if(modelSetupTabsForOpportunity.oppStatusId==2)
        {
            tv_amount_realized.setVisibility(View.VISIBLE);
            rl_price_realized.setVisibility(View.VISIBLE);
        }
        else
        {
            tv_amount_realized.setVisibility(View.GONE);
            rl_price_realized.setVisibility(View.GONE);
        }

        final Spinner sp_status = promptView.findViewById(R.id.sp_status);
        sp_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                ModelSpinnerKeyValue modelSpinnerKeyValue = (ModelSpinnerKeyValue)sp_status.getSelectedItem();

                // Key 2 is closed won. Only then can a realized amount and currency be entered.
                if(modelSpinnerKeyValue.getKeyId()==2)
                {
                    //Closed won
                    tv_amount_realized.setVisibility(View.VISIBLE);
                    rl_price_realized.setVisibility(View.VISIBLE);
                }
                else
                {
                    //Not closed won
                    tv_amount_realized.setVisibility(View.GONE);
                    rl_price_realized.setVisibility(View.GONE);
                }

                // Keys 3, 4 and 5 are the closed-but-not-won statuses. Only these show the reason
                // dropdown and the reason text.
                if((modelSpinnerKeyValue.getKeyId()==3 || modelSpinnerKeyValue.getKeyId()==4 || modelSpinnerKeyValue.getKeyId()==5))
                {
                    //Closed lost, Closed abandoned, Closed cancelled
                    tv_closedlostreason.setVisibility(View.VISIBLE);
                    et_closedlostreason.setVisibility(View.VISIBLE);
                    tv_closedlostreasondetailed.setVisibility(View.VISIBLE);
                    sp_closedlostreason.setVisibility(View.VISIBLE);
                }
                else
                {
                    //Not closed lost, closed abandoned, closed cancelled
                    tv_closedlostreason.setVisibility(View.GONE);
                    et_closedlostreason.setVisibility(View.GONE);
                    tv_closedlostreasondetailed.setVisibility(View.GONE);
                    sp_closedlostreason.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        final TextView tv_stage = promptView.findViewById(R.id.tv_stage);
        final Spinner sp_stage = promptView.findViewById(R.id.sp_stage);

        if(dealStageIsRequired)
        {
            tv_stage.setText(modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_newstage)+"*");
        }
        else
        {
            tv_stage.setText(R.string.opportunity_newstage);
        }

        DateTime selectedDate = new DateTime(); String dateText;
        final TextView tv_dateValue = promptView.findViewById(R.id.tv_dateValue);
        tv_dateValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
        tv_dateValue.setCompoundDrawablePadding(5);

        final DateTime todaysDate = new DateTime();
        final Calendar calDate = Calendar.getInstance();
        DateTime tmpChosenDate;

        // If converting closeDate fails, the label falls back to today. The tag is still set from
        // closeDate further down.
        if(modelSetupTabsForOpportunity.closeDate!=null)
        {
            try
            {
                tmpChosenDate = new DateTime(modelSetupTabsForOpportunity.closeDate);
                selectedDate = tmpChosenDate;
                dateText = RelDate.DateViewer(modelSetupTabsForOpportunity.activity, tmpChosenDate,false, true, false, true);
            }
            catch(Exception ex)
            {
                dateText = RelDate.DateViewer(modelSetupTabsForOpportunity.activity, new DateTime(),false, true, false, true);
            }
        }
        else
        {
            tmpChosenDate = new DateTime();
            selectedDate = tmpChosenDate;
            dateText = RelDate.DateViewer(modelSetupTabsForOpportunity.activity, tmpChosenDate,false, true, false, true);
            Date today = new Date();
            Calendar tmpCal = Calendar.getInstance();
            tmpCal.setTime(today);
            // The tag holds the date that will be sent, as year-month-day with no zero padding.
            // Calendar months are 0-based, so month index 2 becomes "3".
            tv_dateValue.setTag(tmpCal.get(Calendar.YEAR)+"-"+(tmpCal.get(Calendar.MONTH)+1)+"-"+tmpCal.get(Calendar.DAY_OF_MONTH));
        }

        tv_dateValue.setText(dateText);

        if(modelSetupTabsForOpportunity.closeDate!=null)
        {
            Date saveDateStart = modelSetupTabsForOpportunity.closeDate;
            Calendar tmpStartDateCal = Calendar.getInstance();
            tmpStartDateCal.setTime(saveDateStart);
            tv_dateValue.setTag(tmpStartDateCal.get(Calendar.YEAR)+"-"+(tmpStartDateCal.get(Calendar.MONTH)+1)+"-"+tmpStartDateCal.get(Calendar.DAY_OF_MONTH));
        }

        // Joda months run from 1 to 12 and Calendar months from 0 to 11, hence the -1. This seeds
        // the picker with the chosen date.
        calDate.set(Calendar.YEAR, selectedDate.getYear());
        calDate.set(Calendar.MONTH, selectedDate.getMonthOfYear()-1);
        calDate.set(Calendar.DAY_OF_MONTH, selectedDate.getDayOfMonth());

        final DatePickerDialog.OnDateSetListener datePickerDialogListenerStartdate = new DatePickerDialog.OnDateSetListener()
        {
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay)
            {
                // The picker reports a 0-based month, so the same value can go straight into
                // Calendar. The tag then adds 1.
                calDate.set(Calendar.YEAR, selectedYear);
                calDate.set(Calendar.MONTH, selectedMonth);
                calDate.set(Calendar.DAY_OF_MONTH, selectedDay);
                String dateTextStartdate = RelDate.DateViewer(modelSetupTabsForOpportunity.activity, new DateTime(calDate.getTime()),false, true, false, true);
                tv_dateValue.setText(dateTextStartdate);
                tv_dateValue.setTag(selectedYear+"-"+(selectedMonth+1)+"-"+selectedDay);
            }
        };

        tv_dateValue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {

                int year = calDate.get(Calendar.YEAR);
                int month = calDate.get(Calendar.MONTH);
                int day = calDate.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePicker = new DatePickerDialog(modelSetupTabsForOpportunity.activity, datePickerDialogListenerStartdate, year, month, day);
                // "Clear" resets the picker back to today but empties both the label and the tag.
                // Save then sends an empty close date.
                datePicker.setButton(DatePickerDialog.BUTTON_NEUTRAL, modelSetupTabsForOpportunity.activity.getString(R.string.clear), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        calDate.set(Calendar.YEAR, todaysDate.getYear());
                        calDate.set(Calendar.MONTH, todaysDate.getMonthOfYear()-1);
                        calDate.set(Calendar.DAY_OF_MONTH, todaysDate.getDayOfMonth());
                        tv_dateValue.setText(null);
                        tv_dateValue.setTag(null);
                        dialog.dismiss();
                    }
                });
                datePicker.show();
            }
        });

        List<ModelSpinnerKeyValue> statusList = new ArrayList<ModelSpinnerKeyValue>();
        statusList.add(new ModelSpinnerKeyValue(0, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_status_openactive)));
        statusList.add(new ModelSpinnerKeyValue(1, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_status_openonhold)));
        statusList.add(new ModelSpinnerKeyValue(2, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_status_closedwon)));
        statusList.add(new ModelSpinnerKeyValue(3, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_status_closedlost)));
        statusList.add(new ModelSpinnerKeyValue(4, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_status_closedabandoned)));
        statusList.add(new ModelSpinnerKeyValue(5, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_status_closedcancelled)));

        final KeyValueSpinnerAdapter adapterStatus = new KeyValueSpinnerAdapter(modelSetupTabsForOpportunity.activity, statusList);
        sp_status.setAdapter(adapterStatus);
        sp_status.setPadding(2, 1, 0, 1);

        List<ModelSpinnerKeyValue> stageList = new ArrayList<>();
        Boolean hasCustomStage;

        // hasCustomStage decides whether the selected stage key is sent and stored as the custom
        // stage id or as the built-in stage id. The other id is always sent as 0.
        if(scheduledRequestsMetadata!=null && scheduledRequestsMetadata.CustomStages!=null && scheduledRequestsMetadata.CustomStages.size()>0)
        {
            hasCustomStage = true;
            Log.d("TEAMGRAM", "showQuickStateChangeForOpportunity - scheduledRequestsMetadata.CustomStages!=null");
            stageList.add(new ModelSpinnerKeyValue(0, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_stage_choose)));

            for(ModelScheduledRequestsMetadata.CustomStage customStage:scheduledRequestsMetadata.CustomStages)
            {
                Log.d("TEAMGRAM", "showQuickStateChangeForOpportunity - scheduledRequestsMetadata.CustomStages!=null - customStage.Id:"+customStage.Id+" - Name:"+customStage.Name);
                stageList.add(new ModelSpinnerKeyValue(customStage.Id, customStage.Name));
            }
        }
        else
        {
            hasCustomStage = false;
            Log.d("TEAMGRAM", "showQuickStateChangeForOpportunity - scheduledRequestsMetadata.CustomStages==null");
            stageList.add(new ModelSpinnerKeyValue(0, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_stage_choose)));
            stageList.add(new ModelSpinnerKeyValue(1, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_stage_identifyingcontacts)));
            stageList.add(new ModelSpinnerKeyValue(2, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_stage_contacted)));
            stageList.add(new ModelSpinnerKeyValue(3, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_stage_requestForProposal)));
            stageList.add(new ModelSpinnerKeyValue(4, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_stage_proposalSubmitted)));
            stageList.add(new ModelSpinnerKeyValue(5, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_stage_contract)));
        }

        final KeyValueSpinnerAdapter adapterStages = new KeyValueSpinnerAdapter(modelSetupTabsForOpportunity.activity, stageList);
        sp_stage.setAdapter(adapterStages);
        sp_stage.setPadding(2, 1, 0, 1);

        // Status keys 0 to 5 are added in order, so the stored status id doubles as the spinner
        // position. Passing animate=true makes onItemSelected fire for the initial value, which
        // sets the visibility of the realized-amount and lost-reason fields.
        sp_status.setSelection(modelSetupTabsForOpportunity.oppStatusId, true);

        KeyValueSpinnerAdapter adapterStage = (KeyValueSpinnerAdapter)sp_stage.getAdapter();

        if(hasCustomStage)
        {
            // The stored id is mapped to a position by key rather than used as a position
            // directly, because custom stage ids need not be contiguous.
            sp_stage.setSelection(adapterStage.getIndexByKeyId(Integer.valueOf(modelSetupTabsForOpportunity.oppCustomStageId)),true);
        }
        else
        {
            sp_stage.setSelection(adapterStage.getIndexByKeyId(Integer.valueOf(modelSetupTabsForOpportunity.oppStageId)),true);
        }

        // setup a dialog window
        AlertDialog.Builder builder = new AlertDialog.Builder(modelSetupTabsForOpportunity.activity);

        builder.setTitle(null).setView(null);

        builder.setTitle(modelSetupTabsForOpportunity.activity.getString(R.string.change))
                .setView(promptView)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                    }
                } )
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int i)
                    {
                        try { dialog.dismiss(); } catch(Exception ex) { }
                    }
                });


        // create & show alert dialog
        builder.create();

        AlertDialog dialog = builder.show();
        // The positive button gets its click listener only after show(). getButton returns null
        // before the dialog is shown, and the builder's own listener always dismisses the dialog.
        // With this listener, a validation error keeps the dialog open, because dismiss() is
        // called only when validation passes.
        Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Boolean validation_error = false;

                int status_keyId = ((ModelSpinnerKeyValue)sp_status.getSelectedItem()).getKeyId();

                ModelSpinnerKeyValue stage = (ModelSpinnerKeyValue)sp_stage.getSelectedItem();
                int stage_keyId = 0;
                int customStage_keyId = 0;

                if(hasCustomStage)
                {
                    customStage_keyId = stage.getKeyId();
                }
                else
                {
                    stage_keyId = stage.getKeyId();
                }

                // Only one of the two ids is filled. Both being 0 means the "choose" placeholder
                // is selected, which is rejected when the stage is required.
                if(dealStageIsRequired && stage_keyId==0 && customStage_keyId==0)
                {
                    validation_error=true; tv_stage.setError(modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_stage_isrequired));
                }
                else
                {
                    tv_stage.setError(null);
                }

                final String closeDate2;

                // An empty string is sent when there is no date, either because none was set or
                // because it was cleared.
                if(tv_dateValue.getTag()!=null && !tv_dateValue.getTag().toString().isEmpty())
                    closeDate2 = tv_dateValue.getTag().toString();
                else
                    closeDate2 = "";

                final Double nt_opp_realizedamount;

                // Text that does not parse as a Double marks the field and keeps the dialog open.
                // Empty text sends null rather than 0.
                if(!et_amount_realized.getText().toString().isEmpty()) {
                    try {
                        nt_opp_realizedamount = Double.valueOf(et_amount_realized.getText().toString());
                    } catch (NumberFormatException e) {
                        et_amount_realized.setError(modelSetupTabsForOpportunity.activity.getString(R.string.thisfieldisrequired));
                        return;
                    }
                } else
                    nt_opp_realizedamount = null;

                final String nt_opp_realizedcurrencyname = ((Currency)sp_currency_realized.getSelectedItem()).getCurrencyName();
                // The reason's display text is sent and stored, not its key. The placeholder's
                // text is sent as is.
                final String nt_opp_reason_dropdown = ((ModelSpinnerKeyValue)sp_closedlostreason.getSelectedItem()).getValue();
                final String nt_opp_reason_detailed = et_closedlostreason.getText().toString().trim();

                TaskOpportunityUpdateStatus.AsyncListenerOpportunityUpdateStatus opportunityUpdateStatusTaskAsyncListener = new TaskOpportunityUpdateStatus.AsyncListenerOpportunityUpdateStatus()
                {
                    @Override
                    public void onComplete(ModelUpdateStatus opportunityUpdateStatus)
                    {
                        // Nothing in the model or the header changes unless the server reports
                        // Result true.
                        if(opportunityUpdateStatus!=null && opportunityUpdateStatus.Result)
                        {
                            try
                            {
                                // Color.parseColor throws on a malformed color string. In that
                                // case the background and the stored color are left unchanged, and
                                // the rest of the update still runs.
                                rl_containerMain2.setBackgroundColor(Color.parseColor(opportunityUpdateStatus.Color));
                                modelSetupTabsForOpportunity.nt_opportunity_color = opportunityUpdateStatus.Color;
                            }
                            catch(Exception ex)
                            {
                                Log.e("TEAMGRAM", "TabHelpers - TaskOpportunityUpdateStatus.AsyncListenerOpportunityUpdateStatus opportunityUpdateStatus.Color: "+opportunityUpdateStatus.Color+" exception:"+ex);
                            }

                            // The spinners are read again when the callback runs, after the dialog
                            // has been dismissed. The values are the ones left in the dialog's
                            // views.
                            final int status_keyId2 = ((ModelSpinnerKeyValue)sp_status.getSelectedItem()).getKeyId();
                            modelSetupTabsForOpportunity.oppStatusId = status_keyId2;

                            ModelSpinnerKeyValue selectedModelSpinnerKeyValueStage = ((ModelSpinnerKeyValue)sp_stage.getSelectedItem());
                            int stage_keyId2 = selectedModelSpinnerKeyValueStage.getKeyId();

                            String stageText2 = null;

                            if(hasCustomStage)
                            {
                                // The placeholder text is compared so that choosing "choose"
                                // stores a null custom stage name instead of the placeholder
                                // label.
                                if(!selectedModelSpinnerKeyValueStage.getValue().equals(modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_stage_choose)))
                                    stageText2 = selectedModelSpinnerKeyValueStage.getValue();

                                modelSetupTabsForOpportunity.oppCustomStageId = stage_keyId2;

                                modelSetupTabsForOpportunity.oppCustomStageName = stageText2;
                            }
                            else
                            {
                                modelSetupTabsForOpportunity.oppStageId = stage_keyId2;
                            }

                            // The tag's year-month-day string is parsed as an ISO date by Joda. A
                            // cleared tag keeps the previous closeDate, unless the status is open.
                            if(tv_dateValue.getTag()!=null && !tv_dateValue.getTag().toString().isEmpty())
                                modelSetupTabsForOpportunity.closeDate = new DateTime(tv_dateValue.getTag().toString()).toDate();

                            String stateText = CommonFunctionsOpportunity.getOppStatusText(modelSetupTabsForOpportunity.activity, status_keyId2);

                            SpannableStringBuilder sb = new SpannableStringBuilder(stateText);

                            // Keys 0 and 1 are the open statuses. Reopening drops both the
                            // closed-by info and the close date.
                            if(status_keyId2<2)
                            {
                                // if not closed, clear individual closedby info
                                modelSetupTabsForOpportunity.oppJsonClosedBy = null;
                                modelSetupTabsForOpportunity.closeDate = null;
                            }
                            else if(config.CurrentIndividual().Id>0 && status_keyId2>=2)
                            {
                                // else show closedby info
                                if (modelSetupTabsForOpportunity.closeDate != null)
                                {
                                    sb.append(": " + RelDate.DateViewer(modelSetupTabsForOpportunity.activity, new DateTime(modelSetupTabsForOpportunity.closeDate), false, true, true, false));
                                }

                                ModelRelatedEntities closedBy = new ModelRelatedEntities();
                                closedBy.Id = config.CurrentIndividual().Id;
                                closedBy.Name = config.CurrentIndividual().Name;
                                closedBy.Controller = config.CurrentIndividual().Controller;
                                closedBy.Own = config.CurrentIndividual().Own;

                                modelSetupTabsForOpportunity.oppJsonClosedBy = gson.toJson(closedBy);
                                sb.append("\n(");
                                sb.append(config.CurrentIndividual().Name);
                                // The span covers only the name, which was appended just before.
                                // Its start is the current length minus the name length. For
                                // example, a 20-char buffer and a 5-char name give the range 15 to
                                // 20, excluding "\n(" and ")".
                                sb.setSpan(new CustomSpans.CustomURLSpanRelations(modelSetupTabsForOpportunity.fragmentManager, modelSetupTabsForOpportunity.config, config.CurrentIndividual().Controller, config.CurrentIndividual().Id, config.CurrentIndividual().Own, true, "#ffffff"), sb.length() - config.CurrentIndividual().Name.length(), sb.length(), 0);
                                sb.append(")");
                            }

                            tv_headerOppStatus.setText(sb, TextView.BufferType.SPANNABLE);
                            modelSetupTabsForOpportunity.nt_opp_statusText = stateText;

                            modelSetupTabsForOpportunity.nt_opp_realizedamount = nt_opp_realizedamount;
                            modelSetupTabsForOpportunity.nt_opp_realizedcurrencyname = nt_opp_realizedcurrencyname;
                            modelSetupTabsForOpportunity.nt_opp_reason = nt_opp_reason_detailed;
                            modelSetupTabsForOpportunity.nt_opp_reason_dropdown = nt_opp_reason_dropdown;

                            String closedLostReason = "";

                            // Builds "(dropdown) detail", "(dropdown) " or "detail" alone. When
                            // both parts are empty, the existing lost-reason text is left as it
                            // was.
                            if(nt_opp_reason_dropdown!=null && !nt_opp_reason_dropdown.isEmpty())
                                closedLostReason = "(" + nt_opp_reason_dropdown + ") ";

                            if(nt_opp_reason_detailed!=null && !nt_opp_reason_detailed.isEmpty())
                                closedLostReason = closedLostReason + nt_opp_reason_detailed;

                            if(!TextUtils.isEmpty(closedLostReason) && tvLostReason!=null)
                            {
                                tvLostReason.setText(closedLostReason);
                            }

                            String stageText = CommonFunctionsOpportunity.getOppStageText(modelSetupTabsForOpportunity.activity, stage_keyId2, stageText2);

                            // The stage header is hidden when getOppStageText returns empty text.
                            if(!stageText.isEmpty())
                            {
                                tv_headerOppStage.setVisibility(View.VISIBLE);
                                tv_headerOppStage.setText(stageText);
                            }
                            else
                            {
                                tv_headerOppStage.setVisibility(View.GONE);
                            }

                            modelSetupTabsForOpportunity.nt_opp_stageText = stageText;
                            // The header tag holds a JSON snapshot of the whole updated model,
                            // taken after every field above is set.
                            tv_headerOppStage.setTag(gson.toJson(modelSetupTabsForOpportunity));
                        }
                    }
                };

                if(!validation_error)
                {
                    // Only the values captured at click time are sent. The two trailing arguments,
                    // 0 and "", are passed as fixed values.
                    TaskOpportunityUpdateStatus taskOpportunityUpdateStatus = new TaskOpportunityUpdateStatus(opportunityUpdateStatusTaskAsyncListener, modelSetupTabsForOpportunity.activity, modelSetupTabsForOpportunity.oppGetId, status_keyId, stage_keyId, customStage_keyId, closeDate2, nt_opp_realizedamount, nt_opp_realizedcurrencyname, nt_opp_reason_dropdown, nt_opp_reason_detailed, 0, "", true);
                    taskOpportunityUpdateStatus.execute();

                    dialog.dismiss();
                }
            }
        });

        final AlertDialog dialog3 = dialog;
        Button button2 = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
        // The negative button is given a direct dismiss as well. Any exception from dismiss is
        // ignored, just like in the builder's cancel listener.
        button2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    dialog3.dismiss();
                }
                catch(Exception ignored)
                {
                }
            }
        });
    }

    //**********************************************************************************************************************************
    // QUICK STATUS CHANGE
    //**********************************************************************************************************************************

    private static void showQuickStateChangeForProposal(final ModelSetupTabsForProposal modelSetupTabsForProposal, final RelativeLayout rl_containerMain, final TextView tv_headerProposalStage, final TextView tv_stageDescription, final TextView tv_headerproposalApprovalStatus, final TextView tv_headerProposalStageChange) {
        // Inflated with no parent because the dialog built below becomes the view's parent through
        // setView.
        LayoutInflater layoutInflater = (LayoutInflater) modelSetupTabsForProposal.activity.getSystemService(modelSetupTabsForProposal.activity.LAYOUT_INFLATER_SERVICE);
        final View proposalView = layoutInflater.inflate(R.layout.proposal_quickstatus_change, null);

        Context mContext2 = modelSetupTabsForProposal.activity;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext2);
        // The settings are read when the dialog opens. The callbacks below use this instance to
        // find the current individual who submits the stage.
        final Config config = new Config(sharedPreferences);
        final Spinner sp_stage = (Spinner) proposalView.findViewById(R.id.sp_stage);
        final TextView tv_dateValue = (TextView) proposalView.findViewById(R.id.tv_dateValue);
        tv_dateValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
        tv_dateValue.setCompoundDrawablePadding(5);
        tv_dateValue.setBackgroundColor(Color.parseColor("#f6f6f6"));
        // This is the date the Clear button goes back to. It is taken once, when the dialog opens,
        // so it is not recomputed when the button is pressed.
        final DateTime todaysDate = new DateTime();

        // If there is no stored stage date, or parsing it fails, this stays at now. The picker
        // then opens on today while the text stays empty.
        DateTime dateTime = new DateTime();
        String date_value = "";
        if (modelSetupTabsForProposal.stageChangeDate != null) {
            // A date that cannot be formatted is ignored, so the field is left blank instead of
            // the dialog failing to open.
            try {
                dateTime = new DateTime(modelSetupTabsForProposal.stageChangeDate);
                date_value = RelDate.DateViewer(modelSetupTabsForProposal.activity, dateTime, false, true, false, true);
            } catch (Exception e) {
            }
        }
        tv_dateValue.setText(date_value);
        // The tag holds the value sent to the server, as year-month-day without zero padding, for
        // example "2024-3-7". With no stored date the tag stays null, and saving sends an empty
        // date.
        if (modelSetupTabsForProposal.stageChangeDate != null) {
            Date date = modelSetupTabsForProposal.stageChangeDate;
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int year = cal.get(Calendar.YEAR);
            // Calendar months start at zero, so one is added to give the calendar month. January
            // becomes 1.
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DATE);
            String d = year + "-" + month + "-" + day;
            tv_dateValue.setTag(d);
        }

        // The picker state lives in this calendar so reopening the picker shows the last chosen or
        // cleared date. The listener and the Clear button both change it.
        final Calendar calDate = Calendar.getInstance();
        calDate.set(Calendar.YEAR, dateTime.getYear());
        // Joda months run from 1 to 12 and Calendar months from 0 to 11, so March (3) becomes 2.
        calDate.set(Calendar.MONTH, dateTime.getMonthOfYear() - 1); //Starts with Zero.
        calDate.set(Calendar.DAY_OF_MONTH, dateTime.getDayOfMonth());

        DatePickerDialog.OnDateSetListener datePickerDialogListenerStartdate = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                calDate.set(Calendar.YEAR, selectedYear);
                // The picker already gives a zero-based month, so the calendar takes it as is.
                // Only the tag string adds one, in the same form as the stored date.
                calDate.set(Calendar.MONTH, selectedMonth);
                calDate.set(Calendar.DAY_OF_MONTH, selectedDay);
                String date_value = RelDate.DateViewer(modelSetupTabsForProposal.activity, new DateTime(calDate.getTime()), false, true, false, true);
                tv_dateValue.setText(date_value);
                String d = selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay;
                tv_dateValue.setTag(d);
            }
        };
        tv_dateValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets the zero-based month straight from the calendar, with no
                // conversion.
                int year = calDate.get(Calendar.YEAR);
                int month = calDate.get(Calendar.MONTH);
                int day = calDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(modelSetupTabsForProposal.activity, datePickerDialogListenerStartdate, year, month, day);
                datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, modelSetupTabsForProposal.activity.getString(R.string.clear), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clear puts the picker back on the day the dialog opened and removes both
                        // the text and the tag. Saving then sends an empty date instead of the old
                        // one.
                        calDate.set(Calendar.YEAR, todaysDate.getYear());
                        calDate.set(Calendar.MONTH, todaysDate.getMonthOfYear() - 1); //Starts with Zero.
                        calDate.set(Calendar.DAY_OF_MONTH, todaysDate.getDayOfMonth());

                        tv_dateValue.setText(null);
                        tv_dateValue.setTag(null);
                        dialog.dismiss();
                    }
                });
                datePickerDialog.show();
            }
        });

        // The dropdown selects the stage currently stored on the model.
        populateProposalStageDropdown(modelSetupTabsForProposal, sp_stage, modelSetupTabsForProposal.proposalStageId);
        final TextView et_description = (TextView) proposalView.findViewById(R.id.et_description);
        // A description that is null keeps the field's default text.
        if (modelSetupTabsForProposal.nt_proposal_stageDescription != null)
            et_description.setText(modelSetupTabsForProposal.nt_proposal_stageDescription);

        final AlertDialog.Builder builder = new AlertDialog.Builder(modelSetupTabsForProposal.activity);
        builder.setTitle(null).setView(null);
        builder.setTitle(modelSetupTabsForProposal.activity.getString(R.string.change))
                .setView(proposalView)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The stage is read when Save is pressed, and this value is what the
                        // server request sends.
                        int iProposalStage = ((ModelSpinnerKeyValue) sp_stage.getSelectedItem()).getKeyId();

                        String stageChangeDate = "";
                        // An empty or missing tag sends an empty string, not null, to the status
                        // update.
                        if (tv_dateValue.getTag() != null && !tv_dateValue.getTag().toString().isEmpty())
                            stageChangeDate = tv_dateValue.getTag().toString();
                        final String description = et_description.getText().toString();

                        // The description is written to the model before the server answers, so it
                        // stays changed even if the update fails.
                        modelSetupTabsForProposal.nt_proposal_stageDescription = description;

                        TaskProposalUpdateStatus.AsyncListenerProposalUpdateStatus asyncListenerProposalUpdateStatus = new TaskProposalUpdateStatus.AsyncListenerProposalUpdateStatus() {
                            @Override
                            public void onComplete(ModelUpdateStatus proposalUpdateStatus) {
                                // The header and model fields below change only on a successful
                                // result. A null result or a failed update leaves the screen as it
                                // was.
                                if (proposalUpdateStatus != null && proposalUpdateStatus.Result) {
                                    if (tv_stageDescription != null) {
                                        tv_stageDescription.setText(description);
                                    }

                                    // If the server's colour string is missing or cannot be
                                    // parsed, the background and the stored colour both stay as
                                    // they were, and the rest of the update still runs.
                                    try {
                                        rl_containerMain.setBackgroundColor(Color.parseColor(proposalUpdateStatus.Color));
                                        modelSetupTabsForProposal.nt_proposal_color = proposalUpdateStatus.Color;
                                    } catch (Exception e) {
                                        Log.e("TEAMGRAM", "TabHelpers - TaskProposalUpdateStatus.AsyncListenerProposalUpdateStatus proposalUpdateStatus.Color: " + proposalUpdateStatus.Color + " exception:" + e);
                                    }

                                    // The spinner is read again when the callback runs, not taken
                                    // from the value sent to the server.
                                    int iProposalStage = ((ModelSpinnerKeyValue) sp_stage.getSelectedItem()).getKeyId();
                                    modelSetupTabsForProposal.proposalStageId = iProposalStage;
                                    // The dropdown is rebuilt so its selection matches the stage
                                    // just stored on the model.
                                    populateProposalStageDropdown(modelSetupTabsForProposal, sp_stage, iProposalStage);

                                    // The stored stage date is replaced only when a date was
                                    // picked. Clearing the date in the dialog leaves the old date
                                    // on the model.
                                    if (tv_dateValue.getTag() != null && !tv_dateValue.getTag().toString().isEmpty()) {
                                        modelSetupTabsForProposal.stageChangeDate = new DateTime(tv_dateValue.getTag().toString()).toDate();
                                    }
                                    String proposalStageText = CommonFunctions.getProposalStatusText(modelSetupTabsForProposal.activity, iProposalStage);
                                    modelSetupTabsForProposal.nt_proposal_stage = proposalStageText;

                                    // The header reads as stage text, then ": " and the formatted
                                    // stage date, but only when the model has a date.
                                    if (modelSetupTabsForProposal.stageChangeDate != null) {
                                        proposalStageText += ": " + RelDate.DateViewer(modelSetupTabsForProposal.activity, new DateTime(modelSetupTabsForProposal.stageChangeDate), false, true, true, false);

                                    }

                                    SpannableStringBuilder sb = new SpannableStringBuilder();
                                    if (proposalStageText != null) {
                                        sb.append(proposalStageText);
                                    }
                                    // Stage 0 removes the submitter. Any positive stage records
                                    // the current individual as submitter, as long as that
                                    // individual has a positive id.
                                    if (iProposalStage == 0) {
                                        modelSetupTabsForProposal.proposalJsonSubmittedBy = null;
                                        modelSetupTabsForProposal.activity.invalidateOptionsMenu();
                                    } else if (config.CurrentIndividual().Id > 0 && iProposalStage > 0) {
                                        ModelRelatedEntitiesCrmEntity submittedBy = new ModelRelatedEntitiesCrmEntity();
                                        submittedBy.Id = config.CurrentIndividual().Id;
                                        submittedBy.Displayname = config.CurrentIndividual().Name;
                                        submittedBy.ClassName = config.CurrentIndividual().Controller;
                                        submittedBy.Own = config.CurrentIndividual().Own;

                                        // The date format matches the one used for the tag
                                        // serialisation below, so the stored JSON has the same
                                        // shape.
                                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                                        modelSetupTabsForProposal.proposalJsonSubmittedBy = gson.toJson(submittedBy);

                                        // The submitter's name goes on a second line in
                                        // parentheses, and only the name itself is made clickable.
                                        sb.append("\n");
                                        sb.append("(");

                                        sb.append(config.CurrentIndividual().Name);
                                        // The span start is worked out after the name is appended.
                                        // If the text is 10 characters long and the name is 4, the
                                        // span covers characters 6 to 10, and the ")" added
                                        // afterwards is left outside it.
                                        sb.setSpan(
                                                new CustomSpans.CustomURLSpanRelations(modelSetupTabsForProposal.fragmentManager, modelSetupTabsForProposal.config, config.CurrentIndividual().Controller, config.CurrentIndividual().Id, config.CurrentIndividual().Own, true, "#ffffff")
                                                , sb.length() - config.CurrentIndividual().Name.length()
                                                , sb.length()
                                                , 0
                                        );

                                        //next add last ")"
                                        sb.append(")");
                                    }
                                    tv_headerProposalStage.setText(sb, TextView.BufferType.SPANNABLE);
                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                                    // Other code reads the header tag as a JSON snapshot of the
                                    // model, so it is rewritten after every successful change.
                                    tv_headerProposalStage.setTag(gson.toJson(modelSetupTabsForProposal));

                                    // The approval status header keeps its own copy of the same
                                    // snapshot, and it is refreshed here so the two do not drift
                                    // apart.
                                    if (tv_headerproposalApprovalStatus != null) {
                                        //refresh the tag
                                        tv_headerproposalApprovalStatus.setTag(gson.toJson(modelSetupTabsForProposal));
                                    }

                                    // The change link is wired again so a later tap reopens this
                                    // dialog. It uses the model's stage description view, not the
                                    // one passed in.
                                    tv_headerProposalStageChange.setVisibility(View.VISIBLE);
                                    tv_headerProposalStageChange.setPaintFlags(tv_headerProposalStageChange.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                    tv_headerProposalStageChange.setText(R.string.changelink);
                                    tv_headerProposalStageChange.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showQuickStateChangeForProposal(modelSetupTabsForProposal, rl_containerMain, tv_headerProposalStage, modelSetupTabsForProposal.tv_stageDescription, tv_headerproposalApprovalStatus, tv_headerProposalStageChange);
                                        }
                                    });
                                    // The options menu depends on the stage and the submitter, so
                                    // it is rebuilt after they change.
                                    modelSetupTabsForProposal.activity.invalidateOptionsMenu();
                                }
                            }
                        };

                        // The status update and the opportunity sync check below both start right
                        // away. Neither waits for the other, and the sync runs whether or not the
                        // update succeeds.
                        TaskProposalUpdateStatus updateStatus = new TaskProposalUpdateStatus(asyncListenerProposalUpdateStatus, modelSetupTabsForProposal.activity, modelSetupTabsForProposal.proposalGetId, iProposalStage, stageChangeDate, description);
                        updateStatus.execute();

                        // stage 4 with a related opportunity: offer to sync the opportunity
                        if (iProposalStage == 4 && modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityId > 0) {
                            TaskProposalSyncWithOpp.AsyncListenerProposalSyncWithOpp asyncListenerProposalSyncWithOpp = new TaskProposalSyncWithOpp.AsyncListenerProposalSyncWithOpp() {
                                @Override
                                public void onComplete(final ModelProposalSyncWithOpp proposalSyncWithOpp) {
                                    // The update prompt appears only when the server says the
                                    // opportunity needs an update. Otherwise the flow goes
                                    // straight to the close question.
                                    if (proposalSyncWithOpp != null && proposalSyncWithOpp.NeedsUpdate) {
                                        final AlertDialog.Builder builder2 = new AlertDialog.Builder(modelSetupTabsForProposal.activity);
                                        builder2.setTitle(null).setView(null);
                                        // The message shows the accepted quote total and the
                                        // opportunity's current amount, each followed by the
                                        // currency name.
                                        builder2.setTitle(modelSetupTabsForProposal.activity.getString(R.string.update) + ": " + modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityDisplayname)
                                                .setMessage(String.format(modelSetupTabsForProposal.activity.getString(R.string.proposal_openproposal_updateconfirmation), proposalSyncWithOpp.TotalAcceptedQuoteAmount + " " + proposalSyncWithOpp.CurrencyName, proposalSyncWithOpp.Amount + " " + proposalSyncWithOpp.CurrencyName))
                                                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        /**
                                                         *  Update Opportunity
                                                         */
                                                        TaskOpportunityUpdateStatus.AsyncListenerOpportunityUpdateStatus asyncListenerOpportunityUpdateStatus = new TaskOpportunityUpdateStatus.AsyncListenerOpportunityUpdateStatus() {
                                                            @Override
                                                            public void onComplete(ModelUpdateStatus opportunity_UpdateStatus) {
                                                                //ask for close
                                                                if (proposalSyncWithOpp != null && proposalSyncWithOpp.IsOpen) {
                                                                    showProposalOppSync_OppCloseDialog(modelSetupTabsForProposal);
                                                                }
                                                            }
                                                        };

                                                        // The opportunity takes the accepted quote total and
                                                        // currency from the sync result. The other arguments
                                                        // are fixed values for this call.
                                                        TaskOpportunityUpdateStatus updateStatusValue = new TaskOpportunityUpdateStatus(asyncListenerOpportunityUpdateStatus,
                                                                modelSetupTabsForProposal.activity,
                                                                modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityId,
                                                                -1,
                                                                0,
                                                                0,
                                                                "",
                                                                proposalSyncWithOpp.TotalAcceptedQuoteAmount,
                                                                proposalSyncWithOpp.CurrencyName,
                                                                null,
                                                                null,
                                                                5,
                                                                "",
                                                                false
                                                        );
                                                        updateStatusValue.execute();
                                                    }
                                                })
                                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog2, int id) {
                                                        try {
                                                            dialog2.dismiss();

                                                            //ask for close
                                                            if (proposalSyncWithOpp != null && proposalSyncWithOpp.IsOpen) {
                                                                showProposalOppSync_OppCloseDialog(modelSetupTabsForProposal);
                                                            }
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                });
                                        builder2.create();
                                        builder2.show();
                                    } else {
                                        //ask for close
                                        if (proposalSyncWithOpp != null && proposalSyncWithOpp.IsOpen) {
                                            showProposalOppSync_OppCloseDialog(modelSetupTabsForProposal);
                                        }
                                    }
                                }
                            };

                            TaskProposalSyncWithOpp syncWithOpp = new TaskProposalSyncWithOpp(asyncListenerProposalSyncWithOpp, modelSetupTabsForProposal.activity, modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityId);
                            syncWithOpp.execute();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ignored) {
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * This asks whether to close the related opportunity. The close request has no listener, so
     * nothing on screen is refreshed after it.
     */
    private static void showProposalOppSync_OppCloseDialog(final ModelSetupTabsForProposal modelSetupTabsForProposal) {
        final AlertDialog.Builder builder2 = new AlertDialog.Builder(modelSetupTabsForProposal.activity);
        builder2.setTitle(null).setView(null);
        builder2.setTitle(modelSetupTabsForProposal.activity.getString(R.string.close) + ": " + modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityDisplayname)
                .setMessage(R.string.proposal_openproposal_closeconfirmation)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /**
                         *  Update Opportunity
                         */
                        TaskOpportunityUpdateStatus updateStatusValue = new TaskOpportunityUpdateStatus(null,
                                modelSetupTabsForProposal.activity,
                                modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityId,
                                2,
                                0,
                                0,
                                "",
                                null,
                                null,
                                null,
                                null,
                                4,
                                "",
                                false
                        );
                        updateStatusValue.execute();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog2, int id) {
                        try {
                            dialog2.dismiss();
                        } catch (Exception ignored) {
                        }
                    }
                });
        builder2.create();
        builder2.show();
    }

    private static void showQuickStateChangeForLead(final ModelSetupTabsForLead modelSetupTabsForLead, final RelativeLayout rl_containerMain, final TextView tv_headerLeadStatus, final TextView tv_leadStatusDescription, final RatingBar rb_headerRatingValue) {
        LayoutInflater layoutInflater = (LayoutInflater) modelSetupTabsForLead.activity.getSystemService(modelSetupTabsForLead.activity.LAYOUT_INFLATER_SERVICE);
        final View leadView = layoutInflater.inflate(R.layout.lead_quickstatus_change, null);

        Context mContext2 = modelSetupTabsForLead.activity;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext2);
        final Config config = new Config(sharedPreferences);
        final Spinner sp_status = (Spinner) leadView.findViewById(R.id.sp_status);

        // The dropdown is filled before the dialog opens, with the selection taken from the
        // model's current status.
        populateLeadStatusDropdown(modelSetupTabsForLead, sp_status, modelSetupTabsForLead.leadStatusId);

        final RatingBar rb_ratingValue = (RatingBar) leadView.findViewById(R.id.rb_ratingValue);
        rb_ratingValue.setRating(modelSetupTabsForLead.rating);

        final TextView et_reason = (TextView) leadView.findViewById(R.id.et_reason);
        if (modelSetupTabsForLead.statusReason != null)
            et_reason.setText(modelSetupTabsForLead.statusReason);

        final AlertDialog.Builder builder = new AlertDialog.Builder(modelSetupTabsForLead.activity);
        builder.setTitle(null).setView(null);
        builder.setTitle(modelSetupTabsForLead.activity.getString(R.string.change))
                .setView(leadView)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        final int iStatus = ((ModelSpinnerKeyValue) sp_status.getSelectedItem()).getKeyId();
                        final String reason = et_reason.getText().toString();
                        // The rating bar value is cut to a whole number before it is mapped for
                        // the server, so 3.5 is sent as 3.
                        final Integer ratingBarValAsTgLeadRating = CommonFunctions.getRatingBarValAsTgLeadRating((int) rb_ratingValue.getRating());

                        TaskLeadUpdateStatus.AsyncListenerLeadUpdateStatus asyncListenerLeadUpdateStatus = new TaskLeadUpdateStatus.AsyncListenerLeadUpdateStatus() {


                            @Override
                            public void onComplete(ModelUpdateStatusLead leadUpdateStatus) {
                                // Model and header fields change only on a successful update.
                                if (leadUpdateStatus != null && leadUpdateStatus.Result) {
                                    // The rating is read from the dialog's bar when the answer
                                    // arrives, not from the mapped value that was sent.
                                    modelSetupTabsForLead.rating = (int) rb_ratingValue.getRating();
                                    modelSetupTabsForLead.statusReason = reason;
                                    modelSetupTabsForLead.leadStatusId = iStatus;
                                    rb_headerRatingValue.setRating(modelSetupTabsForLead.rating);
                                    if (tv_leadStatusDescription != null) {
                                        tv_leadStatusDescription.setText(reason);
                                    }

                                    // If the server's colour cannot be parsed, the old background
                                    // and stored colour stay in place.
                                    try {
                                        rl_containerMain.setBackgroundColor(Color.parseColor(leadUpdateStatus.Color));
                                        modelSetupTabsForLead.statusColor = leadUpdateStatus.Color;
                                    } catch (Exception e) {
                                        Log.e("TEAMGRAM", "TabHelpers - TaskProposalUpdateStatus.AsyncListenerProposalUpdateStatus proposalUpdateStatus.Color: " + leadUpdateStatus.Color + " exception:" + e);
                                    }

                                    // The spinner is read again here, and the model's status is
                                    // set before the dropdown is rebuilt, because the rebuild
                                    // selects using the model's status.
                                    int iProposalStage = ((ModelSpinnerKeyValue) sp_status.getSelectedItem()).getKeyId();
                                    modelSetupTabsForLead.leadStatusId = iProposalStage;
                                    populateLeadStatusDropdown(modelSetupTabsForLead, sp_status, iProposalStage);

                                    String proposalStageText = CommonFunctions.getLeadStatusText(modelSetupTabsForLead.activity, iProposalStage);

                                    SpannableStringBuilder sb = new SpannableStringBuilder();
                                    if (proposalStageText != null) {
                                        sb.append(proposalStageText);
                                    }

                                    // The qualified date is set to now on every successful status
                                    // change, whatever the new status is. The header shows it
                                    // after the status text.
                                    modelSetupTabsForLead.qualifiedDate = new Date();

                                    String QualifiedDate = RelDate.DateViewer(modelSetupTabsForLead.activity, new DateTime(modelSetupTabsForLead.qualifiedDate), true, true, true, false);
                                    sb.append(": ");
                                    sb.append(QualifiedDate);

                                    // Status 0 removes the qualifier's name. A positive status
                                    // records the current individual, as long as that individual's
                                    // id is positive.
                                    if (iProposalStage == 0) {
                                        modelSetupTabsForLead.qualifiedByDisplayname = null;
                                        modelSetupTabsForLead.activity.invalidateOptionsMenu();
                                    } else if (config.CurrentIndividual().Id > 0 && iProposalStage > 0) {

                                        modelSetupTabsForLead.qualifiedByDisplayname = config.CurrentIndividual().Name;

                                        sb.append("\n");
                                        sb.append(" (");

                                        sb.append(config.CurrentIndividual().Name);
                                        //next add last ")"
                                        sb.append(")");
                                    }
                                    tv_headerLeadStatus.setText(sb, TextView.BufferType.SPANNABLE);
                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                                    // The header tag is rewritten as a JSON snapshot of the
                                    // updated model, in the same date format as the proposal
                                    // version.
                                    tv_headerLeadStatus.setTag(gson.toJson(modelSetupTabsForLead));
                                    modelSetupTabsForLead.activity.invalidateOptionsMenu();
                                }
                            }
                        };

                        TaskLeadUpdateStatus updateStatus = new TaskLeadUpdateStatus(asyncListenerLeadUpdateStatus, modelSetupTabsForLead.activity, modelSetupTabsForLead.leadId, iStatus, ratingBarValAsTgLeadRating, reason);
                        updateStatus.execute();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ignored) {
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * The list order is not the order of the keys. New (0) comes first, then Qualifying (3),
     * Qualified (1), Disqualified (2), Unknown (4) and Previously entered (5), so selection has to
     * go by key id and not by position.
     */
    private static void populateLeadStatusDropdown(ModelSetupTabsForLead modelSetupTabsForLead, Spinner spinner, int selStatusId) {
        List<ModelSpinnerKeyValue> list = new ArrayList<>();
        list.add(new ModelSpinnerKeyValue(0, modelSetupTabsForLead.activity.getString(R.string.lead_status_new)));
        list.add(new ModelSpinnerKeyValue(3, modelSetupTabsForLead.activity.getString(R.string.lead_status_qualifying)));
        list.add(new ModelSpinnerKeyValue(1, modelSetupTabsForLead.activity.getString(R.string.lead_status_qualifed)));
        list.add(new ModelSpinnerKeyValue(2, modelSetupTabsForLead.activity.getString(R.string.lead_status_disqualified)));
        list.add(new ModelSpinnerKeyValue(4, modelSetupTabsForLead.activity.getString(R.string.lead_status_unknown)));
        list.add(new ModelSpinnerKeyValue(5, modelSetupTabsForLead.activity.getString(R.string.lead_status_previouslyentered)));

        KeyValueSpinnerAdapter keyValueSpinnerAdapter = new KeyValueSpinnerAdapter(modelSetupTabsForLead.activity, list);
        spinner.setAdapter(keyValueSpinnerAdapter);
        spinner.setPadding(2, 1, 0, 1);
        // The selection comes from the model's lead status id, so callers must set that field
        // before calling this method to get a new selection.
        spinner.setSelection(((KeyValueSpinnerAdapter) spinner.getAdapter()).getIndexByKeyId(Integer.valueOf(modelSetupTabsForLead.leadStatusId)), true);
    }

    /**
     * Chooses which proposal stages are offered based on the current stage: every list starts with
     * Draft (0) and Submitted (1) and then adds the stages reachable from the current one. Keys
     * are stage ids, not positions, so Waiting keeps key 8 even where 7 is absent. A
     * currentStateID outside 0-8 leaves the spinner untouched.
     */
    private static void populateProposalStageDropdown(final ModelSetupTabsForProposal modelSetupTabsForProposal, Spinner sp_stage, int currentStateID){
        if(currentStateID==0)//Draft
        {
            List<ModelSpinnerKeyValue> list = new ArrayList<>();
            list.add(new ModelSpinnerKeyValue(0, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_draft)));
            list.add(new ModelSpinnerKeyValue(1, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_submitted)));
            sp_stage.setAdapter(new KeyValueSpinnerAdapter(modelSetupTabsForProposal.activity, list));
            sp_stage.setPadding(2, 1, 0, 1);
            // Selection is by key through the adapter, so the stored proposalStageId must be one
            // of the keys in the list just built.
            sp_stage.setSelection(((KeyValueSpinnerAdapter) sp_stage.getAdapter()).getIndexByKeyId(modelSetupTabsForProposal.proposalStageId), true);
        }
        else if(currentStateID==1)//Submitted
        {
            List<ModelSpinnerKeyValue> list = new ArrayList<>();
            list.add(new ModelSpinnerKeyValue(0, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_draft)));
            list.add(new ModelSpinnerKeyValue(1, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_submitted)));
            list.add(new ModelSpinnerKeyValue(2, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_revisionrequested)));
            list.add(new ModelSpinnerKeyValue(3, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_rejected)));
            list.add(new ModelSpinnerKeyValue(4, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_accepted)));
            list.add(new ModelSpinnerKeyValue(5, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_abandoned)));
            list.add(new ModelSpinnerKeyValue(6, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_withdrawn)));
            // Submitted offers every stage except Revised (7).
            list.add(new ModelSpinnerKeyValue(8, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_waiting)));
            sp_stage.setAdapter(new KeyValueSpinnerAdapter(modelSetupTabsForProposal.activity, list));
            sp_stage.setPadding(2, 1, 0, 1);
            sp_stage.setSelection(((KeyValueSpinnerAdapter) sp_stage.getAdapter()).getIndexByKeyId(modelSetupTabsForProposal.proposalStageId), true);
        }
        else  if(currentStateID==2)//Revision Requested
        {
            List<ModelSpinnerKeyValue> list = new ArrayList<>();
            list.add(new ModelSpinnerKeyValue(0, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_draft)));
            list.add(new ModelSpinnerKeyValue(1, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_submitted)));
            list.add(new ModelSpinnerKeyValue(2, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_revisionrequested)));
            sp_stage.setAdapter(new KeyValueSpinnerAdapter(modelSetupTabsForProposal.activity, list));
            sp_stage.setPadding(2, 1, 0, 1);
            sp_stage.setSelection(((KeyValueSpinnerAdapter) sp_stage.getAdapter()).getIndexByKeyId(modelSetupTabsForProposal.proposalStageId), true);
        }
        else if(currentStateID==3)//Rejected
        {
            List<ModelSpinnerKeyValue> list = new ArrayList<>();
            list.add(new ModelSpinnerKeyValue(0, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_draft)));
            list.add(new ModelSpinnerKeyValue(1, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_submitted)));
            list.add(new ModelSpinnerKeyValue(3, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_rejected)));
            sp_stage.setAdapter(new KeyValueSpinnerAdapter(modelSetupTabsForProposal.activity, list));
            sp_stage.setPadding(2, 1, 0, 1);
            sp_stage.setSelection(((KeyValueSpinnerAdapter) sp_stage.getAdapter()).getIndexByKeyId(modelSetupTabsForProposal.proposalStageId), true);
        }
        else if(currentStateID==4)//Accepted
        {
            List<ModelSpinnerKeyValue> list = new ArrayList<>();
            list.add(new ModelSpinnerKeyValue(0, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_draft)));
            list.add(new ModelSpinnerKeyValue(1, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_submitted)));
            list.add(new ModelSpinnerKeyValue(4, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_accepted)));
            sp_stage.setAdapter(new KeyValueSpinnerAdapter(modelSetupTabsForProposal.activity, list));
            sp_stage.setPadding(2, 1, 0, 1);
            sp_stage.setSelection(((KeyValueSpinnerAdapter) sp_stage.getAdapter()).getIndexByKeyId(modelSetupTabsForProposal.proposalStageId), true);
        }
        else if(currentStateID==5)//Abandoned
        {
            List<ModelSpinnerKeyValue> list = new ArrayList<>();
            list.add(new ModelSpinnerKeyValue(0, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_draft)));
            list.add(new ModelSpinnerKeyValue(1, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_submitted)));
            list.add(new ModelSpinnerKeyValue(5, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_abandoned)));
            sp_stage.setAdapter(new KeyValueSpinnerAdapter(modelSetupTabsForProposal.activity, list));
            sp_stage.setPadding(2, 1, 0, 1);
            sp_stage.setSelection(((KeyValueSpinnerAdapter) sp_stage.getAdapter()).getIndexByKeyId(modelSetupTabsForProposal.proposalStageId), true);
        }
        else if(currentStateID==6)//Withdrawn
        {
            List<ModelSpinnerKeyValue> list = new ArrayList<>();
            list.add(new ModelSpinnerKeyValue(0, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_draft)));
            list.add(new ModelSpinnerKeyValue(1, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_submitted)));
            list.add(new ModelSpinnerKeyValue(6, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_withdrawn)));
            sp_stage.setAdapter(new KeyValueSpinnerAdapter(modelSetupTabsForProposal.activity, list));
            sp_stage.setPadding(2, 1, 0, 1);
            sp_stage.setSelection(((KeyValueSpinnerAdapter) sp_stage.getAdapter()).getIndexByKeyId(modelSetupTabsForProposal.proposalStageId), true);
        }
        else if(currentStateID==7)//Revised
        {
            List<ModelSpinnerKeyValue> list = new ArrayList<>();
            list.add(new ModelSpinnerKeyValue(0, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_draft)));
            list.add(new ModelSpinnerKeyValue(1, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_submitted)));
            list.add(new ModelSpinnerKeyValue(2, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_revisionrequested)));
            list.add(new ModelSpinnerKeyValue(3, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_rejected)));
            list.add(new ModelSpinnerKeyValue(4, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_accepted)));
            list.add(new ModelSpinnerKeyValue(5, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_abandoned)));
            list.add(new ModelSpinnerKeyValue(6, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_withdrawn)));
            list.add(new ModelSpinnerKeyValue(7, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_revised)));
            list.add(new ModelSpinnerKeyValue(8, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_waiting)));
            sp_stage.setAdapter(new KeyValueSpinnerAdapter(modelSetupTabsForProposal.activity, list));
            sp_stage.setPadding(2, 1, 0, 1);
            sp_stage.setSelection(((KeyValueSpinnerAdapter) sp_stage.getAdapter()).getIndexByKeyId(modelSetupTabsForProposal.proposalStageId), true);
        }
        else if(currentStateID==8)//Waiting

        {
            // Waiting offers neither Revision Requested (2) nor Revised (7).
            List<ModelSpinnerKeyValue> list = new ArrayList<>();
            list.add(new ModelSpinnerKeyValue(0, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_draft)));
            list.add(new ModelSpinnerKeyValue(1, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_submitted)));
            list.add(new ModelSpinnerKeyValue(3, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_rejected)));
            list.add(new ModelSpinnerKeyValue(4, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_accepted)));
            list.add(new ModelSpinnerKeyValue(5, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_abandoned)));
            list.add(new ModelSpinnerKeyValue(6, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_withdrawn)));
            list.add(new ModelSpinnerKeyValue(8, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_waiting)));
            sp_stage.setAdapter(new KeyValueSpinnerAdapter(modelSetupTabsForProposal.activity, list));
            sp_stage.setPadding(2, 1, 0, 1);
            sp_stage.setSelection(((KeyValueSpinnerAdapter) sp_stage.getAdapter()).getIndexByKeyId(modelSetupTabsForProposal.proposalStageId), true);
        }
    }


    private static void showQuickStateChangeForOrder(final ModelSetupTabsForOrder modelSetupTabsForOrder, final RelativeLayout rl_containerMain_local, final TextView tv_headerOrderStage, final TextView tv_orderStage_Author_StartDate){
        LayoutInflater inflater = (LayoutInflater) modelSetupTabsForOrder.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.order_quickstatus_change, null);

        final Spinner sp_status =  (Spinner) dialoglayout.findViewById(R.id.sp_status);
        final TextView tv_stage = (TextView) dialoglayout.findViewById(R.id.tv_stage);
        final Spinner sp_stage =  (Spinner) dialoglayout.findViewById(R.id.sp_stage);
        final TextView tv_ordercompletedate = (TextView) dialoglayout.findViewById(R.id.tv_ordercompletedate);
        final TextView tv_ordercompletedateValue = (TextView) dialoglayout.findViewById(R.id.tv_ordercompletedateValue);

        Boolean hasCustomStage=false;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(modelSetupTabsForOrder.activity);
        Config config = new Config(sharedPref);
        // When a stage is required the label gets a trailing asterisk and saving with the
        // placeholder stage is blocked below.
        final boolean orderStageIsRequired=config.GetOrderStageIsRequired();
        if(orderStageIsRequired) {
            tv_stage.setText(modelSetupTabsForOrder.activity.getString(R.string.order_neworder_newstage) + "*");
        }
        else
        {
            tv_stage.setText(R.string.opportunity_newstage);
        }

        // Order Status Spinner
        List<String> allOrderStatuses = new ArrayList<String>();
        //Order Status
        allOrderStatuses.add(0, modelSetupTabsForOrder.activity.getString(R.string.order_status_opennew));//Status 0
        allOrderStatuses.add(1, modelSetupTabsForOrder.activity.getString(R.string.order_status_closedfulfilled));//Status 1
        allOrderStatuses.add(2, modelSetupTabsForOrder.activity.getString(R.string.order_status_closedcancelled));//Status 2

        ArrayAdapter<String> orderStatuses = new ArrayAdapter<String>(modelSetupTabsForOrder.activity, android.R.layout.simple_list_item_1, allOrderStatuses);
        orderStatuses.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_status.setAdapter(orderStatuses);
        sp_status.setPadding(2, 1, 0, 1);

        // Order Stage/Custom Stage Spinner
        List<ModelSpinnerKeyValue> list = new ArrayList<ModelSpinnerKeyValue>();
        String scheduledRequestsMetadataString=config.ScheduledRequestsMetadata();
        // The date format must match the one used when the metadata was stored, or Gson fails on
        // date fields.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata scheduledRequestsMetadata = gson.fromJson(scheduledRequestsMetadataString, ModelScheduledRequestsMetadata.class);
        // Custom stages from the stored metadata replace the built-in Pending/Processing/Shipped
        // list only when at least one is present; null or empty metadata falls back to the
        // built-in keys 1-3.
        if(scheduledRequestsMetadata!=null && scheduledRequestsMetadata.CustomStagesOrder!=null && (scheduledRequestsMetadata.CustomStagesOrder).size()>0){
            hasCustomStage=true;
            Log.d("TEAMGRAM","showQuickStateChangeForOrder - scheduledRequestsMetadata.CustomStagesOrder!=null");
            list.add(new ModelSpinnerKeyValue(0, modelSetupTabsForOrder.activity.getString(R.string.order_stage_choose)));
            for (ModelScheduledRequestsMetadata.CustomStageOrder customStage : scheduledRequestsMetadata.CustomStagesOrder) {
                Log.d("TEAMGRAM", "showQuickStateChangeForOrder - scheduledRequestsMetadata.CustomStagesOrder!=null - customStage.Id:" +
                        customStage.Id + " - Name:" + customStage.Name);
                list.add(new ModelSpinnerKeyValue(customStage.Id, customStage.Name));
            }
        }
        else
        {
            Log.d("TEAMGRAM","showQuickStateChangeForOrder - scheduledRequestsMetadata.CustomStagesOrder==null");
            list.add(new ModelSpinnerKeyValue(0, modelSetupTabsForOrder.activity.getString(R.string.order_stage_choose)));
            list.add(new ModelSpinnerKeyValue(1, modelSetupTabsForOrder.activity.getString(R.string.order_stage_pending)));
            list.add(new ModelSpinnerKeyValue(2, modelSetupTabsForOrder.activity.getString(R.string.order_stage_processing)));
            list.add(new ModelSpinnerKeyValue(3, modelSetupTabsForOrder.activity.getString(R.string.order_stage_shipped)));
        }
        sp_stage.setAdapter(new KeyValueSpinnerAdapter(modelSetupTabsForOrder.activity, list));
        sp_stage.setPadding(2, 1, 0, 1);

        // orderStatus is used directly as a position, so it must be 0, 1 or 2 matching the order
        // of the list above; any other value makes setSelection throw.
        sp_status.setSelection(modelSetupTabsForOrder.orderStatus, true);
        KeyValueSpinnerAdapter adapter = ((KeyValueSpinnerAdapter) sp_stage.getAdapter());
        if(hasCustomStage)
        {
            // The stage spinner is matched by key, not position, because custom stage ids need not
            // be contiguous.
            sp_stage.setSelection(adapter.getIndexByKeyId(modelSetupTabsForOrder.orderCustomStageId), true);
        }
        else
        {
            sp_stage.setSelection(adapter.getIndexByKeyId(modelSetupTabsForOrder.orderStageId), true);
        }
        sp_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // ArrayAdapter item ids equal positions, so id 1 is the third-inserted status
                // "closed fulfilled"; the completion date row is shown only for that status.
                if((int) sp_status.getSelectedItemId()==1){
                    tv_ordercompletedate.setVisibility(View.VISIBLE);
                    tv_ordercompletedateValue.setVisibility(View.VISIBLE);
                }else
                {
                    tv_ordercompletedate.setVisibility(View.GONE);
                    tv_ordercompletedateValue.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Repeats the listener's visibility rule once, because the initial setSelection above may
        // run before the listener is attached and would otherwise leave the date row in its layout
        // default state.
        if((int) sp_status.getSelectedItemId()==1){
            tv_ordercompletedate.setVisibility(View.VISIBLE);
            tv_ordercompletedateValue.setVisibility(View.VISIBLE);
        }else
        {
            tv_ordercompletedate.setVisibility(View.GONE);
            tv_ordercompletedateValue.setVisibility(View.GONE);
        }

        // Defaults to now; if orderFullfilledDate is present but cannot be parsed, the exception
        // is swallowed and now is kept, so the picker and tag fall back to today.
        DateTime dateTimeObj=new DateTime();
            if(modelSetupTabsForOrder.orderFullfilledDate!=null) {
                try {
                    dateTimeObj = new DateTime(modelSetupTabsForOrder.orderFullfilledDate);
                } catch (Exception ex) {

                }
            }

        final Calendar cal = Calendar.getInstance();
        // Joda months run 1-12 and Calendar months 0-11, so one is subtracted; e.g. a March date
        // (3) becomes Calendar month 2.
        cal.set(dateTimeObj.getYear(), dateTimeObj.getMonthOfYear()-1, dateTimeObj.getDayOfMonth());
        String value ="";
        // When a fulfilled date exists but formatting throws, value stays empty and the field
        // shows no text while the tag still carries a date.
        if(modelSetupTabsForOrder.orderFullfilledDate!=null) {
            try {
               value = RelDate.DateViewer(modelSetupTabsForOrder.activity, dateTimeObj, false, true,false,true);
            }catch(Exception ex){}
        }
        else
        {
            value = RelDate.DateViewer(modelSetupTabsForOrder.activity, new DateTime(cal.getTime()), false, true,false,true);
        }

        tv_ordercompletedateValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
        tv_ordercompletedateValue.setCompoundDrawablePadding(5);
        tv_ordercompletedateValue.setTextSize(16);
        tv_ordercompletedateValue.setPadding(2, 1, 0, 1);
        tv_ordercompletedateValue.setTextColor(Color.parseColor("#000000"));
        tv_ordercompletedateValue.setText(value);
        // The tag holds an unpadded year-month-day string with a 1-based month, e.g. "2024-3-7";
        // it is what gets sent as orderDate on save, not the displayed text.
        tv_ordercompletedateValue.setTag(dateTimeObj.getYear()+"-"+dateTimeObj.getMonthOfYear()+"-"+dateTimeObj.getDayOfMonth());


        final DatePickerDialog.OnDateSetListener datePickerDialogListener =new DatePickerDialog.OnDateSetListener(){

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String value = RelDate.DateViewer(modelSetupTabsForOrder.activity, new DateTime(cal.getTime()), false, true,false,true);
                tv_ordercompletedateValue.setText(value);
                // DatePicker gives a 0-based month, so one is added to keep the tag in the same
                // 1-based format written above.
                tv_ordercompletedateValue.setTag(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }
        };
        tv_ordercompletedateValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePicker = new DatePickerDialog(modelSetupTabsForOrder.activity, datePickerDialogListener,
                        year,month,day);
                datePicker.show();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(modelSetupTabsForOrder.activity);
        // Resetting title and view here has no lasting effect, since both are set again on the
        // next line.
        builder
                .setTitle(null)
                .setView(null); // clear the builder..
        builder.setTitle(modelSetupTabsForOrder.activity.getString(R.string.change)).setView(dialoglayout)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // We will set custom action to prevent
                        // closing when save button is pressed
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ex) {
                        }
                    }
                });

        builder.create();
        final AlertDialog dialog = builder.show();
        final Boolean finalHasCustomStage = hasCustomStage;
        (dialog.getButton(DialogInterface.BUTTON_POSITIVE)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean validationFailed = false;

                final int orderStatus = (int)sp_status.getSelectedItemId();
                // Key 0 is the "choose" placeholder in both the custom and the built-in stage
                // lists, so 0 means no stage was picked.
                int orderStage = ((ModelSpinnerKeyValue) sp_stage.getSelectedItem()).getKeyId();
                if (orderStageIsRequired && orderStage==0) {
                    tv_stage.setError(modelSetupTabsForOrder.activity.getString(R.string.order_stage_isrequired));
                    validationFailed = true;
                }
                else
                {tv_stage.setError(null);}
               String orderDate="";
                if(null!=tv_ordercompletedateValue.getTag()&&!tv_ordercompletedateValue.getTag().toString().isEmpty()){
                    orderDate=tv_ordercompletedateValue.getTag().toString();
                }
                TaskOrderUpdateStatus.AsyncListenerOrderUpdateStatus listenerOrderUpdateStatus = new TaskOrderUpdateStatus.AsyncListenerOrderUpdateStatus() {
                    @Override
                    public void onComplete(ModelUpdateStatus orderUpdateStatus) {
                        // A null response or a false Result leaves the model and the header
                        // unchanged, with no message to the user.
                        if (orderUpdateStatus != null && orderUpdateStatus.Result) {
                            try {
                                // An unparseable colour string is only logged; the rest of the
                                // update still runs.
                                rl_containerMain_local.setBackgroundColor(Color.parseColor(orderUpdateStatus.Color));
                                modelSetupTabsForOrder.nt_order_color = orderUpdateStatus.Color;
                            } catch (Exception ex) {
                                Log.e("TEAMGRAM", "TabHelpers - TaskOrderUpdateStatus.AsyncListenerOrderUpdateStatus orderUpdateStatus.Color: " +
                                        orderUpdateStatus.Color + " exception:" + ex);
                            }

                            // Status and stage are read again from the spinners when the task
                            // completes rather than taken from the values sent; if the user could
                            // change the spinners meanwhile these could differ, but the dialog is
                            // already dismissed by then.
                            final int orderStatus = (int) sp_status.getSelectedItemId();
                            ModelSpinnerKeyValue modelSpinnerKeyValue = ((ModelSpinnerKeyValue) sp_stage.getSelectedItem());
                            final int orderStage = modelSpinnerKeyValue.getKeyId();
                            modelSetupTabsForOrder.orderStatus =orderStatus;
                            String customStageName = null;
                            if (finalHasCustomStage){
                                // The placeholder is recognised by its display text, so a custom
                                // stage whose name equals that string would be stored with a null
                                // name.
                                if (!modelSpinnerKeyValue.getValue().equals(modelSetupTabsForOrder.activity.getString(R.string.order_stage_choose)))
                                {customStageName = modelSpinnerKeyValue.getValue();}
                            }
                            // Custom and built-in stage ids share one int field on the request but
                            // are stored in separate model fields; which one is written depends on
                            // whether custom stages were loaded when the dialog opened.
                            if(finalHasCustomStage) {
                                modelSetupTabsForOrder.orderCustomStageId = orderStage;
                                modelSetupTabsForOrder.orderCustomStageName = customStageName;
                            }
                            else
                            {
                                modelSetupTabsForOrder.orderStageId = orderStage;
                            }

                            String formattedOrderStatusStageText = CommonFunctionsOrder.getOrderStatusStageText(modelSetupTabsForOrder.activity,
                                    orderStatus, orderStage, customStageName);

                            modelSetupTabsForOrder.nt_order_stage = formattedOrderStatusStageText;
                            tv_headerOrderStage.setText(formattedOrderStatusStageText);

                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                            // The header and author views carry a JSON snapshot of the whole model
                            // in their tags, refreshed after each successful change so later
                            // readers see the new status and stage.
                            tv_headerOrderStage.setTag(gson.toJson(modelSetupTabsForOrder));
                            if (tv_orderStage_Author_StartDate != null) {
                                tv_orderStage_Author_StartDate.setTag(gson.toJson(modelSetupTabsForOrder));
                            }
                            modelSetupTabsForOrder.nt_order_addedToAccount = orderUpdateStatus.AddedToAccounting;
                            modelSetupTabsForOrder.activity.invalidateOptionsMenu();
                        }
                    }
                };

                if (!validationFailed) {
                    // The update runs asynchronously and the dialog is closed immediately; the
                    // model and header change only later, inside onComplete.
                    new TaskOrderUpdateStatus(listenerOrderUpdateStatus, modelSetupTabsForOrder.activity, modelSetupTabsForOrder.orderGetId, orderStatus, orderStage, orderDate).execute();
                    dialog.dismiss();
                }
            }
        });
        (dialog.getButton(DialogInterface.BUTTON_NEGATIVE)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Shows a dialog for changing a purchase's status, stage and fulfilled date. A successful save
     * writes the result back into modelSetupTabsForPurchase and refreshes the header views and
     * options menu.
     */
    private static void showQuickStateChangeForPurchase(
            final models.ModelSetupTabsForPurchase modelSetupTabsForPurchase,
            final RelativeLayout rl_containerMain2,
            final TextView tv_headerOrderStage, final TextView tv_headerorderApprovalStatus){

        LayoutInflater inflater = (LayoutInflater) modelSetupTabsForPurchase.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View viewDialog = inflater.inflate(R.layout.order_quickstatus_change, null);

        final   Spinner sp_status = (Spinner)viewDialog.findViewById(R.id.sp_status);
        final  TextView tv_stage = (TextView) viewDialog.findViewById(R.id.tv_stage);
        final  Spinner sp_stage = (Spinner)viewDialog.findViewById(R.id.sp_stage);

        final  TextView tv_ordercompletedate = (TextView)viewDialog.findViewById(R.id.tv_ordercompletedate);
        final  TextView tv_ordercompletedateValue = (TextView)viewDialog.findViewById(R.id.tv_ordercompletedateValue);

        Boolean hasCustomStageContent = false;

        //get shared preferances
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(modelSetupTabsForPurchase.activity);
        Config config = new Config(prefs);
        // When a stage is required, the label gets a "*" and the save handler rejects the
        // placeholder stage.
        final boolean purchaseStageIsRequired = config.GetPurchaseStageIsRequired();

        if (purchaseStageIsRequired) {
            tv_stage.setText(modelSetupTabsForPurchase.activity.getString(R.string.order_neworder_newstage) + "*");
        } else {
            tv_stage.setText(R.string.order_neworder_newstage);
        }

        // These positions double as status ids, and both orderStatus and the statusId==1 checks
        // depend on this order.
        final  List<String> statuslistlimitedChoices =new ArrayList<>();
        statuslistlimitedChoices.add(0, modelSetupTabsForPurchase.activity.getString(R.string.purchase_status_requested));
        statuslistlimitedChoices.add(1, modelSetupTabsForPurchase.activity.getString(R.string.purchase_status_received));
        statuslistlimitedChoices.add(2, modelSetupTabsForPurchase.activity.getString(R.string.purchase_status_cancelled));

        ArrayAdapter<String> statusadapter = new ArrayAdapter<>(modelSetupTabsForPurchase.activity,
                android.R.layout.simple_list_item_1, statuslistlimitedChoices);
        statusadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sp_status.setAdapter(statusadapter);
        sp_status.setPadding(2, 1, 0, 1);


        final  List<ModelSpinnerKeyValue> stageList = new ArrayList<>();
        String scheduledRequestsMetadataJson = config.ScheduledRequestsMetadata();
        Gson gsonModelScheduledRequestsMetadata = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata scheduledRequestsMetadata = gsonModelScheduledRequestsMetadata.fromJson(scheduledRequestsMetadataJson,
                ModelScheduledRequestsMetadata.class);

        // Custom stages, when present, replace the built-in list. Both lists start with the
        // "choose" entry under key 0, which the required check treats as no stage.
        if (scheduledRequestsMetadata!=null&&scheduledRequestsMetadata.CustomStagesPurchase!=null&&scheduledRequestsMetadata.CustomStagesPurchase.size() > 0) {
            hasCustomStageContent = true;
            Log.d("TEAMGRAM", "showQuickStateChangeForPurchase - scheduledRequestsMetadata.CustomStagesPurchase!=null");
            stageList.add(new ModelSpinnerKeyValue(0, modelSetupTabsForPurchase.activity.getString(R.string.purchase_stage_choose)));

            for (int i = 0; i < scheduledRequestsMetadata.CustomStagesPurchase.size(); i++) {
                ModelScheduledRequestsMetadata.CustomStageOrder customStage = scheduledRequestsMetadata.CustomStagesPurchase.get(i);
                Log.d("TEAMGRAM","showQuickStateChangeForPurchase - scheduledRequestsMetadata.CustomStagesPurchase!=null -" +
                        " customStage.Id:" + customStage.Id + " - Name:" + customStage.Name);
                stageList.add(new ModelSpinnerKeyValue(customStage.Id, customStage.Name));
            }
        }else {
            Log.d("TEAMGRAM", "showQuickStateChangeForPurchase - scheduledRequestsMetadata.CustomStagesPurchase==null");
            stageList.add(new ModelSpinnerKeyValue(0, modelSetupTabsForPurchase.activity.getString(R.string.purchase_stage_choose)));
            stageList.add(new ModelSpinnerKeyValue(1, modelSetupTabsForPurchase.activity.getString(R.string.purchase_stage_pending)));
            stageList.add(new ModelSpinnerKeyValue(2, modelSetupTabsForPurchase.activity.getString(R.string.purchase_stage_processing)));
            stageList.add(new ModelSpinnerKeyValue(3, modelSetupTabsForPurchase.activity.getString(R.string.purchase_stage_shipped)));
        }

        KeyValueSpinnerAdapter stageListAdapter = new KeyValueSpinnerAdapter(modelSetupTabsForPurchase.activity, stageList);
        sp_stage.setAdapter(stageListAdapter);

        sp_stage.setPadding(2, 1, 0, 1);

        // orderStatus is used directly as a list position, so it must stay within 0..2 and match
        // the order of statuslistlimitedChoices.
        sp_status.setSelection(modelSetupTabsForPurchase.orderStatus,true);
        KeyValueSpinnerAdapter keyValueSpinnerAdapterStage = (KeyValueSpinnerAdapter)sp_stage.getAdapter();
        if(hasCustomStageContent){
            // With custom stages the spinner holds custom ids, so it must be matched against
            // orderCustomStageId rather than orderStageId.
            sp_stage.setSelection(keyValueSpinnerAdapterStage.getIndexByKeyId(modelSetupTabsForPurchase.orderCustomStageId),true);
        } else {
            sp_stage.setSelection(keyValueSpinnerAdapterStage.getIndexByKeyId(modelSetupTabsForPurchase.orderStageId), true);
        }


        sp_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // For an ArrayAdapter the item id is the position, so 1 means the second entry,
                // "received". Only that status shows the completion date fields.
                int statusId = (int) sp_status.getSelectedItemId();
                if(statusId==1){
                    tv_ordercompletedate.setVisibility(View.VISIBLE);
                    tv_ordercompletedateValue.setVisibility(View.VISIBLE);
                }
                else{
                    tv_ordercompletedate.setVisibility(View.GONE);
                    tv_ordercompletedateValue.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        // The initial selection was made before this listener was attached, so the date fields'
        // visibility is set once here to match it.
        int statusId = (int) sp_status.getSelectedItemId();
        if(statusId==1){
            tv_ordercompletedate.setVisibility(View.VISIBLE);
            tv_ordercompletedateValue.setVisibility(View.VISIBLE);
        }
        else{
            tv_ordercompletedate.setVisibility(View.GONE);
            tv_ordercompletedateValue.setVisibility(View.GONE);
        }

        DateTime thisDay = new DateTime();
        // If the stored date cannot be parsed, thisDay quietly stays at the current date.
        if(modelSetupTabsForPurchase.orderFullfilledDate!=null) {
            try{
                thisDay =  new DateTime(modelSetupTabsForPurchase.orderFullfilledDate);
            }catch (Exception er){
            }
        }

        final Calendar  myCalendar = Calendar.getInstance();
        myCalendar.set(Calendar.YEAR, thisDay.getYear());
        myCalendar.set(Calendar.MONTH, thisDay.getMonthOfYear()-1); //-1 because Calendar months are zero-based
        myCalendar.set(Calendar.DAY_OF_MONTH, thisDay.getDayOfMonth());

        String dateComplete = "";
        if(modelSetupTabsForPurchase.orderFullfilledDate!=null)
        {
            try{
                // If formatting fails the label stays empty, but the tag below still carries a
                // date and is sent on save.
                dateComplete = RelDate.DateViewer(modelSetupTabsForPurchase.activity, thisDay, false, true, false, true);

            }catch (Exception er){
            }
        }
        else
        {
            // With no stored date the label shows today, taken from myCalendar.
            dateComplete = RelDate.DateViewer(modelSetupTabsForPurchase.activity, new DateTime(myCalendar.getTime()), false, true, false, true);
        }

        tv_ordercompletedateValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar,0,0,0);
        tv_ordercompletedateValue.setCompoundDrawablePadding(5);
        tv_ordercompletedateValue.setTextSize(16);
        tv_ordercompletedateValue.setPadding(2, 1, 0, 1);
        tv_ordercompletedateValue.setTextColor(Color.parseColor("#000000"));
        tv_ordercompletedateValue.setText(dateComplete);
        // The tag is the value submitted on save, as year-month-day with a 1-based month and no
        // zero padding. For example, month 3 and day 7 give "...-3-7".
        tv_ordercompletedateValue.setTag(thisDay.getYear() + "-" + thisDay.getMonthOfYear() + "-" + thisDay.getDayOfMonth());

        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);

                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String dateComplete = RelDate.DateViewer(modelSetupTabsForPurchase.activity, new DateTime(myCalendar.getTime()), false, true, false, true);

                tv_ordercompletedateValue.setText(dateComplete);
                // DatePicker months are zero-based, so the +1 keeps this tag in the same form as
                // the initial one.
                tv_ordercompletedateValue.setTag(year+"-"+(monthOfYear + 1)+"-"+dayOfMonth);
            }
        };

        tv_ordercompletedateValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = myCalendar.get(Calendar.YEAR);
                int month = myCalendar.get(Calendar.MONTH);
                int day = myCalendar.get(Calendar.DAY_OF_MONTH);
                // The picker opens on the date last chosen, since onDateSet updates myCalendar.
                new DatePickerDialog(modelSetupTabsForPurchase.activity, date, year, month, day).show();
            }
        });


        AlertDialog.Builder alertDialogbuilder = new AlertDialog.Builder
                (modelSetupTabsForPurchase.activity);
        alertDialogbuilder.setTitle(null);
        alertDialogbuilder.setView(null);
        alertDialogbuilder.setTitle(modelSetupTabsForPurchase.activity.getString(R.string.change))
                .setView(viewDialog)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            dialog.dismiss();
                        }catch (Exception err) {
                        }
                    }
                });
        alertDialogbuilder.create();


        AlertDialog dialog = alertDialogbuilder.show();

        final Boolean finalHasCustomStage = hasCustomStageContent;
        // This replaces the positive button's listener after show(). getButton only returns a
        // button once the dialog is shown. Because the empty builder listener is no longer used,
        // the dialog stays open when validation fails and only closes through the explicit dismiss
        // below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean hasError=false;

                int statusId = (int) sp_status.getSelectedItemId();
                // Key 0 is the "choose" placeholder in both stage lists.
                int stageId = ((ModelSpinnerKeyValue) sp_stage.getSelectedItem()).getKeyId();

                if(purchaseStageIsRequired && stageId == 0){
                    tv_stage.setError(modelSetupTabsForPurchase.activity.getString(R.string.order_stage_isrequired));
                    hasError=true;
                }
                else {
                    tv_stage.setError(null);
                }

                String orderFullfilledDate = "";
                // The tag is always set on open, so a date is sent whatever status is chosen, even
                // when the date fields are hidden.
                if(tv_ordercompletedateValue.getTag() != null && !(tv_ordercompletedateValue.getTag().toString().isEmpty())){
                    orderFullfilledDate = tv_ordercompletedateValue.getTag().toString();
                }

                final String finalOrdercompletedateValue = orderFullfilledDate;
                TaskPurchaseUpdateStatus.AsyncListenerPurchaseUpdateStatus updateStatusListener = new TaskPurchaseUpdateStatus.AsyncListenerPurchaseUpdateStatus() {
                    @Override
                    public void onComplete(ModelUpdateStatus purchaseUpdateStatus) {
                        // A null or failed result leaves the model and headers unchanged. The
                        // dialog has already been dismissed by then, so the user gets no
                        // indication of the failure here.
                        if(purchaseUpdateStatus !=null && purchaseUpdateStatus.Result) {
                            try{
                                // An unparsable colour is only logged, and the rest of the update
                                // still runs.
                                rl_containerMain2.setBackgroundColor(Color.parseColor(purchaseUpdateStatus.Color));
                                modelSetupTabsForPurchase.nt_order_color = purchaseUpdateStatus.Color;
                            }catch (Exception ce){
                                Log.e("TEAMGRAM", "TabHelpers - TaskOrderUpdateStatus.AsyncListenerOrderUpdateStatus purchaseUpdateStatus.Color: " + purchaseUpdateStatus.Color + " exception:" + ce);
                            }

                            // The spinners are read again when the task completes. Their views
                            // outlive the dismissed dialog, so they still hold the values chosen
                            // at save.
                            int status = (int) sp_status.getSelectedItemId();
                            ModelSpinnerKeyValue spinnerKeyValue = (ModelSpinnerKeyValue)sp_stage.getSelectedItem();
                            int stageId = spinnerKeyValue.getKeyId();
                            String stageCustomName = null;


                            modelSetupTabsForPurchase.orderStatus = status;
                            if(finalHasCustomStage) {
                                // Choosing the placeholder stores a null custom name rather than
                                // the "choose" text.
                                if(!spinnerKeyValue.getValue().equals(modelSetupTabsForPurchase.activity.getString(R.string.purchase_stage_choose))) {
                                    stageCustomName = spinnerKeyValue.getValue();
                                }
                                modelSetupTabsForPurchase.orderCustomStageId = stageId;
                                modelSetupTabsForPurchase.orderCustomStageName = stageCustomName;
                            } else {
                                modelSetupTabsForPurchase.orderStageId = stageId;
                            }
                            // The fulfilled date is rebuilt from the same tag string that was sent
                            // to the task.
                            modelSetupTabsForPurchase.orderFullfilledDate = new DateTime(finalOrdercompletedateValue).toDate();

                            String statusMsg = CommonFunctionsPurchase.getPurchaseStatusStageText(modelSetupTabsForPurchase.activity, status, stageId, stageCustomName);
                            modelSetupTabsForPurchase.nt_order_stage = statusMsg;
                            tv_headerOrderStage.setText(statusMsg);
                            Gson gsontabPurchaseSetup = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                            // The header tags hold a JSON snapshot of the updated model, using the
                            // same date format as the metadata parsing above.
                            tv_headerOrderStage.setTag(gsontabPurchaseSetup.toJson(modelSetupTabsForPurchase));
                            if(tv_headerorderApprovalStatus != null) {
                                tv_headerorderApprovalStatus.setTag(gsontabPurchaseSetup.toJson(modelSetupTabsForPurchase));
                            }
                            modelSetupTabsForPurchase.nt_order_addedToAccount = purchaseUpdateStatus.AddedToAccounting;

                            modelSetupTabsForPurchase.activity.invalidateOptionsMenu();
                        }
                    }
                };

                // The dialog closes as soon as the task starts. The outcome is handled only in
                // updateStatusListener.
                if(!hasError) {
                    TaskPurchaseUpdateStatus taskUpdatestatus = new TaskPurchaseUpdateStatus(updateStatusListener, modelSetupTabsForPurchase.activity, modelSetupTabsForPurchase.orderGetId, statusId, stageId, finalOrdercompletedateValue);
                    taskUpdatestatus.execute();
                    dialog.dismiss();
                }
            }
        });

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    dialog.dismiss();
                }catch (Exception err){

                }
            }
        });
    }

    /**
     * Builds and shows the quick status-change dialog for a custom app document. Nothing is sent
     * until Save is pressed, and the three header views are only updated after the server reports
     * success, so a failed or null result leaves the screen unchanged.
     */
    private static void showQuickStateChangeForCustomApp(final ModelSetupTabsForCustomAppDocument modelSetupTabsForCustomAppDocument, final TextView tv_headerDocumentStage, final TextView tv_headerDocumentStageChange, final TextView widget_color_documentstatus) {
        LayoutInflater li = (LayoutInflater) modelSetupTabsForCustomAppDocument.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view_customapp_quickstatus_change = li.inflate(R.layout.customapp_quickstatus_change, null);

        final Spinner sp_customapp_approve_status = (Spinner) view_customapp_quickstatus_change.findViewById(R.id.sp_customapp_approve_status);
        final EditText et_customapp_approve_description = (EditText) view_customapp_quickstatus_change.findViewById(R.id.et_customapp_approve_description);

        final ExpandableListView expListView = (ExpandableListView) view_customapp_quickstatus_change.findViewById(R.id.exp_customapp_approve_additionalsSelected);

        final ModelSecurityRights modelApprovals = new ModelSecurityRights();
        SecurityRightsHelper.fillSecurityRights(modelSetupTabsForCustomAppDocument.activity, modelApprovals);

        int iUserToRemove = -1;
        // The user key is the individual Id with "|Individual" appended, which is the form the
        // Users list holds. With no current individual the key is empty, no entry matches, and
        // nobody is removed.
        String currentUserKey = modelSetupTabsForCustomAppDocument.config.CurrentIndividual() != null ? modelSetupTabsForCustomAppDocument.config.CurrentIndividual().Id + "|Individual" : "";
        // The current user is removed so they cannot pick themselves. The loop stops at the first
        // match, so only one entry is dropped even if duplicates exist.
        for (int i = 0; i < modelApprovals.Users.size(); i++) {
            if (modelApprovals.Users.get(i).Id.equals(currentUserKey)) {
                iUserToRemove = i;
                break;
            }
        }
        if (iUserToRemove >= 0)
            modelApprovals.Users.remove(iUserToRemove);

        final ExpListApprovalsAdapter expListApprovalsAdapter = new ExpListApprovalsAdapter(modelSetupTabsForCustomAppDocument.activity, modelApprovals);
        expListView.setAdapter(expListApprovalsAdapter);

        // Groups 0 and 1 are taken to be Departments and Users. The click handler below relies on
        // the same order.
        expListView.expandGroup(0); // Expand Departments by default
        expListView.expandGroup(1); // Expand Users by default

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The keyboard opened by the description field would cover the list, so it is
                // hidden on each pick. A failure here is logged and the selection still goes
                // ahead.
                try //Hide keyboard
                {
                    InputMethodManager imm = (InputMethodManager) modelSetupTabsForCustomAppDocument.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view_customapp_quickstatus_change.getWindowToken(), 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                CheckedTextView tv_header = (CheckedTextView) v.findViewById(R.id.tv_header);
                // The checkbox is toggled before its state is read, so isChecked() below already
                // holds the new state.
                tv_header.toggle(); //Change state of click

                if (parent.getExpandableListAdapter().getGroupView(groupPosition, true, null, null) != null) {
                    switch (groupPosition) {
                        case 0: //Departments
                            if (tv_header.isChecked()) {
                                modelApprovals.SelectionDepartments.add(tv_header.getText().toString());
                                modelApprovals.SelectionDepartmentsKeys.add(tv_header.getTag().toString());
                                // Only the display names are sorted. The key list keeps click
                                // order, so names and keys no longer line up by index. Removal
                                // works by value, which still keeps both lists in step.
                                Collections.sort(modelApprovals.SelectionDepartments, new SecurityRightsHelper.CustomComparator());
                            } else {
                                // List.remove(Object) drops only the first equal entry. If two
                                // items share a display name, this may remove the other item's
                                // name while the key removed is the correct one.
                                modelApprovals.SelectionDepartments.remove(tv_header.getText().toString());
                                modelApprovals.SelectionDepartmentsKeys.remove(tv_header.getTag().toString());
                            }
                            break;
                        case 1: //Users
                            if (tv_header.isChecked()) {
                                modelApprovals.SelectionUsers.add(tv_header.getText().toString());
                                modelApprovals.SelectionUsersKeys.add(tv_header.getTag().toString());
                                Collections.sort(modelApprovals.SelectionUsers, new SecurityRightsHelper.CustomComparator());
                            } else {
                                modelApprovals.SelectionUsers.remove(tv_header.getText().toString());
                                modelApprovals.SelectionUsersKeys.remove(tv_header.getTag().toString());
                            }
                            break;
                        default:
                            break;
                    }
                    expListApprovalsAdapter.notifyDataSetChanged();
                }
                // Returning true marks the click as handled.
                return true;
            }
        });

        // The spinner order is Approve, Reject, Draft, with keys 2, 3 and 0. The
        // status-to-position switch below depends on this order. Keys are the status codes sent to
        // the server, not positions.
        List<ModelSpinnerKeyValue> listInput = new ArrayList<>();
        listInput.add(new ModelSpinnerKeyValue(2, modelSetupTabsForCustomAppDocument.activity.getString(R.string.customapp_approve_status_approve)));
        listInput.add(new ModelSpinnerKeyValue(3, modelSetupTabsForCustomAppDocument.activity.getString(R.string.customapp_approve_status_reject)));
        listInput.add(new ModelSpinnerKeyValue(0, modelSetupTabsForCustomAppDocument.activity.getString(R.string.customapp_approve_status_draft)));

        KeyValueSpinnerAdapter spinnerAdapter = new KeyValueSpinnerAdapter(modelSetupTabsForCustomAppDocument.activity, listInput);
        sp_customapp_approve_status.setAdapter(spinnerAdapter);
        sp_customapp_approve_status.setPadding(2, 1, 0, 1);
        // This maps the current status to a spinner position, for example status 3 (Rejected) to
        // position 1. Any other status, such as 1 (Pending), leaves the spinner's default first
        // item, Approve.
        switch (modelSetupTabsForCustomAppDocument.documentStatus) {
            case 0: //Draft
                sp_customapp_approve_status.setSelection(2);
                break;
            case 2: //Approved
                sp_customapp_approve_status.setSelection(0);
                break;
            case 3: //Rejected
                sp_customapp_approve_status.setSelection(1);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(modelSetupTabsForCustomAppDocument.activity);
        // Title and view are cleared here and then set again by the next call, so only the second
        // call takes effect.
        builder.setTitle(null)
                .setView(null);
        builder.setTitle(modelSetupTabsForCustomAppDocument.activity.getString(R.string.change))
                .setView(view_customapp_quickstatus_change)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen key is read when Save is pressed, so it is the value sent to
                        // the task.
                        int statusEn = ((ModelSpinnerKeyValue) sp_customapp_approve_status.getSelectedItem()).getKeyId();
                        String Description = et_customapp_approve_description.getText().toString();

                        //Set Departments and/or individuals selected
                        String departmentsTCSV = "";
                        if (modelApprovals != null) {
                            if (modelApprovals.SelectionDepartmentsKeys != null)
                                if (modelApprovals.SelectionDepartmentsKeys.size() > 0)
                                    for (String key : modelApprovals.SelectionDepartmentsKeys)
                                        departmentsTCSV += key + ",";
                            if (modelApprovals.SelectionUsersKeys != null)
                                if (modelApprovals.SelectionUsersKeys.size() > 0)
                                    for (String key : modelApprovals.SelectionUsersKeys)
                                        departmentsTCSV += key + ",";

                        }
                        // This strips the trailing comma left by the loops. When the string is
                        // empty, the result depends on how removeLastChar handles empty input.
                        departmentsTCSV = CommonFunctions.removeLastChar(departmentsTCSV);

                        TaskCustomAppUpdateStatus.AsyncListenerCustomAppUpdateStatus asyncListenerCustomAppUpdateStatus = new TaskCustomAppUpdateStatus.AsyncListenerCustomAppUpdateStatus() {
                            @Override
                            public void onComplete(ModelUpdateStatus modelUpdateStatus) {
                                if (modelUpdateStatus != null) {
                                    if (modelUpdateStatus.Result) {
                                        String status = "";
                                        // This re-reads the spinner rather than using the value
                                        // that was sent. If the selection changed before the task
                                        // finished, the header would show that newer value.
                                        int statusEn = ((ModelSpinnerKeyValue) sp_customapp_approve_status.getSelectedItem()).getKeyId();
                                        String username = modelSetupTabsForCustomAppDocument.config.CurrentIndividual() != null ? modelSetupTabsForCustomAppDocument.config.CurrentIndividual().Name : "";
                                        modelSetupTabsForCustomAppDocument.documentStatus = statusEn;
                                        // The server-supplied colour is stored on the model as is.
                                        // Each case below falls back to its own default only for
                                        // drawing the widget.
                                        modelSetupTabsForCustomAppDocument.documentStatusColor = modelUpdateStatus.Color;
                                        switch (statusEn) {
                                            case 0: //Draft
                                                status = modelSetupTabsForCustomAppDocument.activity.getString(R.string.customapp_approve_status_draft);
                                                // Color.parseColor throws on an unparseable string.
                                                // Only null is replaced by the fallback.
                                                widget_color_documentstatus.setBackgroundColor(Color.parseColor(modelUpdateStatus.Color != null ? modelUpdateStatus.Color : "#CCCCCC"));
                                                tv_headerDocumentStageChange.setVisibility(View.GONE);
                                                break;
                                            // The spinner never offers key 1. This case is reached
                                            // only if a key of 1 comes back here by some other
                                            // path.
                                            case 1: //Pending
                                                status = modelSetupTabsForCustomAppDocument.activity.getString(R.string.customapp_approve_status_waitingforapproval) + ": " + username;
                                                widget_color_documentstatus.setBackgroundColor(Color.parseColor(modelUpdateStatus.Color != null ? modelUpdateStatus.Color : "#fec107"));
                                                // The stage-change line is hidden only for Draft and
                                                // shown for every other handled status.
                                                tv_headerDocumentStageChange.setVisibility(View.VISIBLE);

                                                break;
                                            case 2: //Approved

                                                //Convert current UTC Datetime to GMT +0 and then to local Datetime
                                                SimpleDateFormat sdfFrom = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                                                sdfFrom.setTimeZone(TimeZone.getTimeZone("GMT")); //UTC TimeZONE
                                                DateFormat sdfTo = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                                                sdfTo.setTimeZone(TimeZone.getDefault()); //Local TimeZONE
                                                try {
                                                    // The current time is formatted as GMT wall-clock
                                                    // text and then parsed as local time. The resulting
                                                    // Date is shifted by the local UTC offset, so it
                                                    // holds the UTC wall-clock time read as local. For
                                                    // example, at UTC+2 and 12:00 local, the text reads
                                                    // 10:00 and is stored as 10:00 local.
                                                    modelSetupTabsForCustomAppDocument.documentApproveDate = sdfTo.parse(sdfFrom.format(new Date()));
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                    // If parsing fails, the fallback is the true current
                                                    // instant, which is not shifted the way the main
                                                    // path is.
                                                    modelSetupTabsForCustomAppDocument.documentApproveDate = new DateTime(DateTimeZone.UTC).toDate();
                                                }
                                                modelSetupTabsForCustomAppDocument.documentApprovedByName = username;
                                                String sRelativeTime = RelDate.DateViewer(modelSetupTabsForCustomAppDocument.activity, new DateTime(modelSetupTabsForCustomAppDocument.documentApproveDate), true, false, true, false);

                                                status = modelSetupTabsForCustomAppDocument.activity.getString(R.string.customapp_approve_status_approved) + ": " + sRelativeTime + " (" + modelSetupTabsForCustomAppDocument.documentApprovedByName + ")";

                                                widget_color_documentstatus.setBackgroundColor(Color.parseColor(modelUpdateStatus.Color != null ? modelUpdateStatus.Color : "#67B82A"));
                                                tv_headerDocumentStageChange.setVisibility(View.VISIBLE);

                                                break;
                                            case 3: //Rejected
                                                // This repeats the Approved steps. A rejection also
                                                // records its time and user in the approve date and
                                                // approved-by fields.
                                                sdfFrom = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                                                sdfFrom.setTimeZone(TimeZone.getTimeZone("GMT")); //UTC TimeZONE
                                                sdfTo = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                                                sdfTo.setTimeZone(TimeZone.getDefault()); //Local TimeZONE
                                                try {
                                                    modelSetupTabsForCustomAppDocument.documentApproveDate = sdfTo.parse(sdfFrom.format(new Date()));
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                    modelSetupTabsForCustomAppDocument.documentApproveDate = new DateTime(DateTimeZone.UTC).toDate();
                                                }
                                                modelSetupTabsForCustomAppDocument.documentApprovedByName = username;
                                                sRelativeTime = RelDate.DateViewer(modelSetupTabsForCustomAppDocument.activity, new DateTime(modelSetupTabsForCustomAppDocument.documentApproveDate), true, false, true, false);

                                                status = modelSetupTabsForCustomAppDocument.activity.getString(R.string.customapp_approve_status_rejected) + ": " + sRelativeTime + " (" + modelSetupTabsForCustomAppDocument.documentApprovedByName + ")";

                                                widget_color_documentstatus.setBackgroundColor(Color.parseColor(modelUpdateStatus.Color != null ? modelUpdateStatus.Color : "#ee5b5f"));
                                                tv_headerDocumentStageChange.setVisibility(View.VISIBLE);

                                                break;
                                        }
                                        // The tag holds the status code as an Integer, which other
                                        // code can read back instead of parsing the text.
                                        tv_headerDocumentStage.setText(status);
                                        // A status outside 0 to 3 still sets the model's status
                                        // and this tag, but leaves the text empty and the colour
                                        // unchanged.
                                        tv_headerDocumentStage.setTag(statusEn);

                                        // The options menu is rebuilt so that items depending on
                                        // the new documentStatus are refreshed.
                                        modelSetupTabsForCustomAppDocument.activity.invalidateOptionsMenu();//Update Menu
                                    }
                                }
                            }
                        };
                        // The dialog closes as soon as Save is pressed, so a failure from the task
                        // gives no visible feedback here.
                        TaskCustomAppUpdateStatus taskCustomAppUpdateStatus = new TaskCustomAppUpdateStatus(asyncListenerCustomAppUpdateStatus, modelSetupTabsForCustomAppDocument.activity, modelSetupTabsForCustomAppDocument.documentId, statusEn, Description, departmentsTCSV);
                        taskCustomAppUpdateStatus.execute();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ex) {
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Shows a dialog to change a proposal's approval status (approve / reject), with optional
     * departments and users to notify, and updates the given views once the change is saved.
     */
    private static void showQuickApprovalChangeForProposal(final ModelSetupTabsForProposal model, final TextView tv_status, final TextView tv_statusChange,
                                                           final RelativeLayout rl_container, final TextView tv_ApprovalDescription,
                                                           final TextView tv_headerProposalStage, final TextView tv_headerProposalStageChange,
                                                           final RelativeLayout rl_containerMain2, final TextView tv_headerproposalstatus)
    {
        // inflate the dialog's view
        LayoutInflater layoutInflater = (LayoutInflater) model.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view_customapp_quickstatus_change = layoutInflater.inflate(R.layout.customapp_quickstatus_change, null);

        final Spinner sp_customapp_approve_status = (Spinner)  view_customapp_quickstatus_change.findViewById(R.id.sp_customapp_approve_status);
        final EditText et_customapp_approve_description = (EditText)  view_customapp_quickstatus_change.findViewById(R.id.et_customapp_approve_description);

        if (model.nt_proposal_documentApprovalDescription!=null) {
            et_customapp_approve_description.setText(model.nt_proposal_documentApprovalDescription);
        }

        final ExpandableListView expListView = (ExpandableListView) view_customapp_quickstatus_change.findViewById(R.id.exp_customapp_approve_additionalsSelected);

        final ModelSecurityRights modelApprovals = new ModelSecurityRights();

        //get security rights object
        SecurityRightsHelper.fillSecurityRights(model.activity, modelApprovals);
        // User Ids are compared in the form "<Id>|Individual". When there is no current individual
        // the key is empty, so nothing is removed unless some Id is empty.
        String currentIndividualKey = (model.config.CurrentIndividual() != null) ? model.config.CurrentIndividual().Id + "|Individual" : "";

        // the current user is not offered in the list
        int currentUserToRemove = -1;
        for (int i = 0; i < modelApprovals.Users.size(); i++) {
            if (modelApprovals.Users.get(i).Id.equals(currentIndividualKey)) {
                currentUserToRemove = i;
                break;
            }
        }
        // The user is removed after the loop, by index, so the list is not changed while it is
        // being iterated. At most one entry is removed.
        if (currentUserToRemove >= 0) modelApprovals.Users.remove(currentUserToRemove);

        final ExpListApprovalsAdapter expListApprovalsAdapter = new ExpListApprovalsAdapter(model.activity, modelApprovals);

        expListView.setAdapter(expListApprovalsAdapter);
        // Group 0 holds departments and group 1 holds users, matching the groupPosition switch
        // below. The adapter must provide at least two groups.
        expListView.expandGroup(0);
        expListView.expandGroup(1);

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                try {
                    InputMethodManager imm = (InputMethodManager) model.activity.getSystemService(model.activity.INPUT_METHOD_SERVICE);
                    // Hiding the keyboard is best-effort. A failure is only logged and does not
                    // stop the selection toggle.
                    imm.hideSoftInputFromWindow(view_customapp_quickstatus_change.getWindowToken(), 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                CheckedTextView ctv = (CheckedTextView) v.findViewById(R.id.tv_header);
                ctv.toggle();
                // The group view is only checked for null before the selection lists are updated
                // and the adapter is refreshed.
                View checkView = parent.getExpandableListAdapter().getGroupView(groupPosition, true, null, null);
                if (checkView != null) {
                    switch (groupPosition) {
                        case 0: //departments
                            if (ctv.isChecked()) {
                                // The display list and the key list are appended together. Only
                                // the display list is sorted afterwards, so positions in the two
                                // lists do not line up. They must be read as separate sets, never
                                // matched by index.
                                modelApprovals.SelectionDepartments.add(ctv.getText().toString());
                                modelApprovals.SelectionDepartmentsKeys.add(ctv.getTag().toString());

                                Collections.sort(modelApprovals.SelectionDepartments, new SecurityRightsHelper.CustomComparator());
                            } else {
                                // Removal is by value, so if two entries share the same text or
                                // key, the first match is removed.
                                modelApprovals.SelectionDepartments.remove(ctv.getText().toString());
                                modelApprovals.SelectionDepartmentsKeys.remove(ctv.getTag().toString());
                            }
                            break;
                        case 1: //users
                            if (ctv.isChecked()) {
                                modelApprovals.SelectionUsers.add(ctv.getText().toString());
                                modelApprovals.SelectionUsersKeys.add(ctv.getTag().toString());

                                Collections.sort(modelApprovals.SelectionUsers, new SecurityRightsHelper.CustomComparator());
                            } else {
                                modelApprovals.SelectionUsers.remove(ctv.getText().toString());
                                modelApprovals.SelectionUsersKeys.remove(ctv.getTag().toString());
                            }
                            break;
                    }
                    expListApprovalsAdapter.notifyDataSetChanged();
                }
                // Returning true marks the click as handled.
                return true;
            }

        });


        // 2 = approved, 3 = rejected
        final List<ModelSpinnerKeyValue> listStatuses = new ArrayList<>();
        // Key 2 means approved and key 3 means rejected. Their positions in this list (0 and 1)
        // are what the preselection switch below relies on.
        listStatuses.add(new ModelSpinnerKeyValue(2, model.activity.getString(R.string.customapp_approve_status_approve)));
        listStatuses.add(new ModelSpinnerKeyValue(3, model.activity.getString(R.string.customapp_approve_status_reject)));

        KeyValueSpinnerAdapter dataAdapter = new KeyValueSpinnerAdapter(model.activity, listStatuses);
        sp_customapp_approve_status.setAdapter(dataAdapter);
        sp_customapp_approve_status.setPadding(2, 1, 0, 1);

        // The spinner is preselected to the proposal's current status. Any other status keeps the
        // spinner's default first item, which is approve.
        switch (model.nt_proposal_documentStatus)
        {
            case 2:
                sp_customapp_approve_status.setSelection(0);
                break;
            case 3:
                sp_customapp_approve_status.setSelection(1);
                break;
            default:
                break;
        }



        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(model.activity);

        // reset title and view
        alertDialogBuilder.setTitle(null).setView(null);


        // set title, view and buttons
        alertDialogBuilder.setTitle(model.activity.getString(R.string.change)).setView(view_customapp_quickstatus_change).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        ModelSpinnerKeyValue statusModelSelected = (ModelSpinnerKeyValue) sp_customapp_approve_status.getSelectedItem();
                        int statusId = statusModelSelected.getKeyId();

                        final String approve_description = et_customapp_approve_description.getText().toString();
                        // The description is written to the model as soon as Save is pressed, even
                        // if the update later fails.
                        model.nt_proposal_documentApprovalDescription = approve_description;

                        String SelectionKeysAll = "";

                        if (modelApprovals != null) {

                            if (modelApprovals.SelectionDepartmentsKeys != null && modelApprovals.SelectionDepartmentsKeys.size() > 0) {
                                for (String item : modelApprovals.SelectionDepartmentsKeys) {
                                    SelectionKeysAll += item + ",";
                                }
                            }

                            if (modelApprovals.SelectionUsersKeys != null && modelApprovals.SelectionUsersKeys.size() > 0) {
                                for (String item : modelApprovals.SelectionUsersKeys) {
                                    SelectionKeysAll += item + ",";
                                }
                            }
                        }
                        // Each key was appended with a trailing comma, and the last one is dropped
                        // here. For example, department "d1" and user "u7" become "d1,u7," and
                        // then "d1,u7".
                        SelectionKeysAll = CommonFunctions.removeLastChar(SelectionKeysAll);

                        // The selected status and the joined keys are copied into final locals so
                        // the listener and task use the values taken at save time.
                        final int statusIdToCheck = statusId;
                        final String userKeysAll = SelectionKeysAll;

                        TaskUpdateApprovalStatus.AsyncListenerUpdateApprovalStatus listener = new TaskUpdateApprovalStatus.AsyncListenerUpdateApprovalStatus() {
                            @Override
                            public void onComplete(final ModelApproveStatus updatedStatus) {
                                // Views and the model status are only changed when the server
                                // reports success. On a null or failed result nothing is changed.
                                if (updatedStatus != null && updatedStatus.Success) {
                                    if(tv_ApprovalDescription!=null) tv_ApprovalDescription.setText(approve_description);

                                    // The status is read again from the spinner when the task
                                    // completes, not taken from statusIdToCheck. The UI therefore
                                    // shows whatever the spinner holds at that moment.
                                    int statusId = ((ModelSpinnerKeyValue) sp_customapp_approve_status.getSelectedItem()).getKeyId();
                                    String sStatus = "";
                                    String userName = (model.config.CurrentIndividual() != null) ? model.config.CurrentIndividual().Name : "";

                                    // The model is updated before serialisation, so the JSON tag
                                    // below carries the new status and colour.
                                    model.nt_proposal_documentStatus = statusId;
                                    model.nt_proposal_documentStatusColor = updatedStatus.Color;

                                    // The spinner built in this method only offers keys 2 and 3.
                                    // Any other key leaves sStatus empty and does not change the
                                    // background colour.
                                    switch (statusId) {
                                        case 0: //draft
                                            sStatus = model.activity.getString(R.string.customapp_approve_status_draft);

                                            // Each branch falls back to a fixed colour when the
                                            // server returns no colour. Color.parseColor throws on
                                            // text that is not a valid colour.
                                            rl_container.setBackgroundColor(Color.parseColor((updatedStatus.Color != null) ? updatedStatus.Color : "#CCCCCC"));
                                            tv_statusChange.setVisibility(View.GONE);
                                            break;
                                        case 1: //waiting for approval
                                            sStatus = model.activity.getString(R.string.approve_status_waitingforapproval) + ": " + userName;

                                            rl_container.setBackgroundColor(Color.parseColor((updatedStatus.Color != null) ? updatedStatus.Color : "#fec107"));
                                            tv_statusChange.setVisibility(View.VISIBLE);
                                            break;
                                        case 2: //approved
                                            SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                                            sdfIn.setTimeZone(TimeZone.getTimeZone("GMT"));

                                            SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                                            sdfOut.setTimeZone(TimeZone.getDefault());

                                            try {
                                                // The current instant is formatted as GMT wall-clock
                                                // text and then parsed back as local time. The
                                                // stored Date therefore shows UTC clock values when
                                                // read in the device zone. For example, at UTC+2 a
                                                // local time of 12:00 is formatted as "10:00:00" and
                                                // parsed back as 10:00 local. If parsing fails, the
                                                // plain current instant is stored instead.
                                                model.nt_proposal_documentApproveDate = sdfOut.parse(sdfIn.format(new Date()));
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                                model.nt_proposal_documentApproveDate = new DateTime(DateTimeZone.UTC).toDate();
                                            }
                                            model.nt_proposal_documentApprovedByName = userName;

                                            // The stored approve date is wrapped in a DateTime for
                                            // display in the status text.
                                            String UpdatedDate1 = RelDate.DateViewer(model.activity, new DateTime(model.nt_proposal_documentApproveDate), true, false, true, false);
                                            sStatus = model.activity.getString(R.string.approve_status_approved) + ": " + UpdatedDate1 + " (" + userName + ")";

                                            rl_container.setBackgroundColor(Color.parseColor((updatedStatus.Color != null) ? updatedStatus.Color : "#67B82A"));
                                            tv_statusChange.setVisibility(View.VISIBLE);
                                            break;
                                        case 3: //rejected
                                            SimpleDateFormat sdfIn2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                                            sdfIn2.setTimeZone(TimeZone.getTimeZone("GMT"));

                                            SimpleDateFormat sdfOut2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                                            sdfOut2.setTimeZone(TimeZone.getDefault());

                                            try {
                                                // Same GMT-to-local shift as for the approved case,
                                                // so rejected dates are stored on the same basis as
                                                // approved dates.
                                                model.nt_proposal_documentApproveDate = sdfOut2.parse(sdfIn2.format(new Date()));
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                                model.nt_proposal_documentApproveDate = new DateTime(DateTimeZone.UTC).toDate();
                                            }
                                            model.nt_proposal_documentApprovedByName = userName;

                                            String UpdatedDate2 = RelDate.DateViewer(model.activity, new DateTime(model.nt_proposal_documentApproveDate), true, false, true, false);
                                            sStatus = model.activity.getString(R.string.approve_status_rejected) + ": " + UpdatedDate2 + " (" + userName + ")";

                                            rl_container.setBackgroundColor(Color.parseColor((updatedStatus.Color != null) ? updatedStatus.Color : "#ee5b5f"));
                                            tv_statusChange.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                    tv_status.setText(sStatus);

                                    // A JSON snapshot of the model is stored as the tag on both
                                    // status views. Dates use the yyyy-MM-dd'T'HH:mm:ss pattern
                                    // without a zone.
                                    final String json = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().toJson(model);
                                    tv_status.setTag(json);
                                    tv_headerProposalStage.setTag(json);

                                    // The stage-change link is only shown when the proposal is
                                    // editable and its status is approved (2). Otherwise it is
                                    // hidden.
                                    if (model.nt_proposal_canEdit && model.nt_proposal_documentStatus == 2) {
                                        tv_headerProposalStageChange.setVisibility(View.VISIBLE);
                                        // The underline flag is OR-ed in so existing paint flags
                                        // are kept.
                                        tv_headerProposalStageChange.setPaintFlags(tv_headerProposalStageChange.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                        tv_headerProposalStageChange.setText(R.string.changelink);
                                        tv_headerProposalStageChange.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                showQuickStateChangeForProposal(model, rl_containerMain2, tv_headerProposalStage, model.tv_stageDescription, tv_headerproposalstatus, tv_headerProposalStageChange);
                                            }
                                        });
                                    } else {
                                        tv_headerProposalStageChange.setVisibility(View.GONE);
                                    }
                                    // The options menu is rebuilt so it reflects the new status.
                                    model.activity.invalidateOptionsMenu();
                                }
                            }
                        };

                        // The update runs asynchronously. The dialog closes on Save without
                        // waiting, and the views change only when onComplete is called.
                        new TaskUpdateApprovalStatus(listener, model.activity, model.proposalGetId, statusIdToCheck, approve_description, userKeysAll).execute();
                    }
                }).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismiss errors are ignored.
                        try {
                            dialog.dismiss();
                        } catch (Exception ex) {
                        }
                    }
                });

        // The created dialog is not kept. show() builds and shows its own dialog.
        alertDialogBuilder.create();

        // show it
        alertDialogBuilder.show();

    }

    /**
     * Shows a dialog for changing the order's approval status and choosing extra approvers
     * (departments and users). On a successful save it updates the status views, the container
     * color, the serialized model tags and the stage-change link. Nothing on screen changes until
     * the server reports success.
     */
    private static void showQuickApprovalChangeForOrder(final ModelSetupTabsForOrder model, final TextView tv_status, final TextView tv_statusChange, final RelativeLayout rl_container, final TextView tv_ApprovalDescription, final TextView tv_headerOrderStage, final TextView tv_headerOrderStageChange, final RelativeLayout rl_containerMain2, final TextView tv_headerorderApprovalStatus) {
        LayoutInflater layoutInflater = (LayoutInflater) model.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view_customapp_quickstatus_change = layoutInflater.inflate(R.layout.customapp_quickstatus_change, null);

        final Spinner sp_customapp_approve_status = view_customapp_quickstatus_change.findViewById(R.id.sp_customapp_approve_status);
        final EditText et_customapp_approve_description = view_customapp_quickstatus_change.findViewById(R.id.et_customapp_approve_description);
        if (model.nt_order_documentApprovalDescription != null) {
            et_customapp_approve_description.setText(model.nt_order_documentApprovalDescription);
        }

        final ExpandableListView expListView = view_customapp_quickstatus_change.findViewById(R.id.exp_customapp_approve_additionalsSelected);
        final ModelSecurityRights modelApprovals = new ModelSecurityRights();
        SecurityRightsHelper.fillSecurityRights(model.activity, modelApprovals);
        // The current user is not offered as an approver
        String curUserKey = model.config.CurrentIndividual() != null ? model.config.CurrentIndividual().Id + "|Individual" : "";
        // Only the first entry whose Id matches the "<id>|Individual" key is removed. When there
        // is no current individual, the key is the empty string and normally matches no user.
        int u2remove = -1;
        for (int u = 0; u < modelApprovals.Users.size(); u++) {
            if (modelApprovals.Users.get(u).Id.equals(curUserKey)) {
                u2remove = u;
                break;
            }
        }
        if (u2remove >= 0) {
            modelApprovals.Users.remove(u2remove);
        }
        final ExpListApprovalsAdapter expListApprovalsAdapter = new ExpListApprovalsAdapter(model.activity, modelApprovals);
        expListView.setAdapter(expListApprovalsAdapter);
        // Group 0 is departments and group 1 is users, which is the order the click handler below
        // relies on. Both groups start expanded.
        expListView.expandGroup(0);
        expListView.expandGroup(1);
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                try {
                    InputMethodManager imm = (InputMethodManager) model.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard left open by the description field. A failure here is
                    // only logged, so the checkbox toggle still runs.
                    imm.hideSoftInputFromWindow(view_customapp_quickstatus_change.getWindowToken(), 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                final CheckedTextView tv_header = (CheckedTextView) view.findViewById(R.id.tv_header);
                tv_header.toggle();
                ExpandableListAdapter adapter = parent.getExpandableListAdapter();
                // The group view is fetched only as a non-null check. Its content is not used.
                View headerView = adapter.getGroupView(groupPosition, true, null, null);
                if (headerView != null) {
                    if (groupPosition == 0) {
                        if (tv_header.isChecked()) {
                            // The text list and the key list are separate. Sorting the text list
                            // changes its order relative to the keys. The keys keep click order,
                            // and only the keys are sent to the server.
                            modelApprovals.SelectionDepartments.add(tv_header.getText().toString());
                            modelApprovals.SelectionDepartmentsKeys.add(tv_header.getTag().toString());
                            Collections.sort(modelApprovals.SelectionDepartments, new SecurityRightsHelper.CustomComparator());
                        } else {
                            // Removal is by value and takes only the first match. Two entries with
                            // the same text or tag would leave a stale copy behind.
                            modelApprovals.SelectionDepartments.remove(tv_header.getText().toString());
                            modelApprovals.SelectionDepartmentsKeys.remove(tv_header.getTag().toString());
                        }
                    } else if (groupPosition == 1) {
                        if (tv_header.isChecked()) {
                            modelApprovals.SelectionUsers.add(tv_header.getText().toString());
                            modelApprovals.SelectionUsersKeys.add(tv_header.getTag().toString());
                            Collections.sort(modelApprovals.SelectionUsers, new SecurityRightsHelper.CustomComparator());
                        } else {
                            modelApprovals.SelectionUsers.remove(tv_header.getText().toString());
                            modelApprovals.SelectionUsersKeys.remove(tv_header.getTag().toString());
                        }
                    }
                    expListApprovalsAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });

        //Spinner Adapter
        List<ModelSpinnerKeyValue> states = new ArrayList<>();
        ModelSpinnerKeyValue state;
        // The key ids follow the status codes used below: 2 is approve and 3 is reject. Only these
        // two can be picked here, even though the save handler also handles 0 and 1.
        state = new ModelSpinnerKeyValue(2, model.activity.getString(R.string.customapp_approve_status_approve));
        states.add(state);
        state = new ModelSpinnerKeyValue(3, model.activity.getString(R.string.customapp_approve_status_reject));
        states.add(state);
        KeyValueSpinnerAdapter adapterStatus = new KeyValueSpinnerAdapter(model.activity, states);
        sp_customapp_approve_status.setAdapter(adapterStatus);
        sp_customapp_approve_status.setPadding(2, 1, 0, 1);
        // Any status other than 2 or 3 leaves the spinner on its default first entry, which is
        // approve.
        switch (model.nt_order_documentStatus) {
            case 2:
                sp_customapp_approve_status.setSelection(0);
                break;
            case 3:
                sp_customapp_approve_status.setSelection(1);
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(model.activity);
        builder.setTitle(null).setView(null);

        builder.setTitle(model.activity.getString(R.string.change))
                .setView(view_customapp_quickstatus_change).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The description is written to the model before the request runs, so it stays
                // changed even if the server call fails.
                int statusNew = ((ModelSpinnerKeyValue) sp_customapp_approve_status.getSelectedItem()).getKeyId();
                final String approve_description = et_customapp_approve_description.getText().toString();
                model.nt_order_documentApprovalDescription = approve_description;
                // Department keys come first, then user keys, each followed by a comma. For
                // example, departments [d1] and users [u1, u2] give "d1,u1,u2," and then
                // "d1,u1,u2" once the last character is removed.
                String approvalKeys = "";
                if (modelApprovals != null) {
                    if (modelApprovals.SelectionDepartmentsKeys != null && modelApprovals.SelectionDepartmentsKeys.size() > 0) {
                        for (String department : modelApprovals.SelectionDepartmentsKeys) {
                            approvalKeys += department + ",";
                        }
                    }
                    if (modelApprovals.SelectionUsersKeys != null && modelApprovals.SelectionUsersKeys.size() > 0) {
                        for (String user : modelApprovals.SelectionUsersKeys) {
                            approvalKeys += user + ",";
                        }
                    }
                }
                // Drops the trailing comma. If nothing is selected, removeLastChar receives an
                // empty string.
                approvalKeys = CommonFunctions.removeLastChar(approvalKeys);
                TaskUpdateApprovalStatus.AsyncListenerUpdateApprovalStatus updateApprovalStatusListener = new TaskUpdateApprovalStatus.AsyncListenerUpdateApprovalStatus() {
                    @Override
                    public void onComplete(ModelApproveStatus approveResult) {
                        if (approveResult != null && approveResult.Success) {
                            if (tv_ApprovalDescription != null) {
                                tv_ApprovalDescription.setText(approve_description);
                            }
                            // The spinner is read again when the result arrives. If the selection
                            // changed in the meantime, the UI can show a different status from the
                            // one that was sent.
                            int statusNew = ((ModelSpinnerKeyValue) sp_customapp_approve_status.getSelectedItem()).getKeyId();
                            ModelScheduledRequestsMetadata.CurrentIndividual currentIndividual = model.config.CurrentIndividual();
                            String currentIndividualName = "";
                            if (currentIndividual != null) {
                                currentIndividualName = model.config.CurrentIndividual().Name;
                            }
                            model.nt_order_documentStatus = statusNew;
                            model.nt_order_documentStatusColor = approveResult.Color;
                            String statusText = "";
                            // The nested checks map the status codes to a display: 0 is draft, 1
                            // is waiting, 2 is approved and 3 is rejected. Any other value leaves
                            // statusText empty and the color unchanged.
                            if (statusNew != 0) {
                                if (statusNew != 1) {
                                    if (statusNew != 2) {
                                        if (statusNew == 3) {
                                            SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                                            sdfEnd.setTimeZone(TimeZone.getTimeZone("GMT"));
                                            Date curDate;
                                            SimpleDateFormat sdfEndLocal = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                                            sdfEndLocal.setTimeZone(TimeZone.getDefault());
                                            try {
                                                // Current GMT wall-clock time read back in the local time zone
                                                String curDateString = sdfEnd.format(new Date());
                                                curDate = sdfEndLocal.parse(curDateString);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                                // If parsing fails, the fallback is the real current
                                                // instant with no shift, so the two paths can differ
                                                // by the zone offset.
                                                curDate = new DateTime(DateTimeZone.UTC).toDate();
                                            }
                                            model.nt_order_documentApproveDate = curDate;
                                            model.nt_order_documentApprovedByName = currentIndividualName;
                                            String dateOfApprove = RelDate.DateViewer(model.activity, new DateTime(model.nt_order_documentApproveDate), true, false, true, false);
                                            statusText = model.activity.getString(R.string.approve_status_rejected) + ": " + dateOfApprove + " (" + currentIndividualName + ")";
                                            String color = "#ee5b5f";
                                            // A color sent by the server takes precedence over the
                                            // default. Color.parseColor throws on a string it
                                            // cannot parse.
                                            if (approveResult.Color != null) {
                                                color = approveResult.Color;
                                            }
                                            rl_container.setBackgroundColor(Color.parseColor(color));
                                            tv_statusChange.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                                        sdfEnd.setTimeZone(TimeZone.getTimeZone("GMT"));
                                        Date curDate;
                                        SimpleDateFormat sdfEndLocal = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                                        sdfEndLocal.setTimeZone(TimeZone.getDefault());
                                        try {
                                            // Current GMT wall-clock time read back in the local time zone
                                            String curDateString = sdfEnd.format(new Date());
                                            curDate = sdfEndLocal.parse(curDateString);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                            curDate = new DateTime(DateTimeZone.UTC).toDate();
                                        }
                                        model.nt_order_documentApproveDate = curDate;
                                        model.nt_order_documentApprovedByName = currentIndividualName;
                                        String dateOfApprove = RelDate.DateViewer(model.activity, new DateTime(model.nt_order_documentApproveDate), true, false, true, false);
                                        statusText = model.activity.getString(R.string.approve_status_approved) + ": " + dateOfApprove + " (" + currentIndividualName + ")";
                                        String color = "#67B82A";
                                        if (approveResult.Color != null) {
                                            color = approveResult.Color;
                                        }
                                        rl_container.setBackgroundColor(Color.parseColor(color));
                                        tv_statusChange.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    statusText = model.activity.getString(R.string.approve_status_waitingforapproval) + ": " + currentIndividualName;
                                    String color = "#fec107";
                                    if (approveResult.Color != null) {
                                        color = approveResult.Color;
                                    }
                                    rl_container.setBackgroundColor(Color.parseColor(color));
                                    tv_statusChange.setVisibility(View.VISIBLE);
                                }
                            } else {
                                statusText = model.activity.getString(R.string.customapp_approve_status_draft);
                                String color = "#CCCCCC";
                                if (approveResult.Color != null) {
                                    color = approveResult.Color;
                                }
                                rl_container.setBackgroundColor(Color.parseColor(color));
                                // Only draft hides the status-change link. Every other status
                                // shows it.
                                tv_statusChange.setVisibility(View.GONE);
                            }
                            tv_status.setText(statusText);
                            // This repeats the assignment made earlier in this handler. The value
                            // is unchanged.
                            model.nt_order_documentStatus = statusNew;

                            // The model is stored as JSON on the views' tags so other handlers can
                            // rebuild it. The date pattern has no zone, so the shifted approve
                            // date is written as-is.
                            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                            tv_status.setTag(gson.toJson(model));
                            tv_headerOrderStage.setTag(gson.toJson(model));

                            // The stage can only be changed once the order is approved and
                            // editable. Otherwise the link is hidden.
                            if (model.nt_order_canEdit && model.nt_order_documentStatus == 2) {
                                tv_headerOrderStageChange.setVisibility(View.VISIBLE);
                                tv_headerOrderStageChange.setPaintFlags(tv_headerOrderStageChange.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                tv_headerOrderStageChange.setText(R.string.changelink);
                                tv_headerOrderStageChange.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Orders already added to an account need an explicit
                                        // confirmation before their stage can be changed.
                                        if (model.nt_order_addedToAccount) {
                                            new AlertDialog.Builder(model.activity)
                                                    .setTitle(model.activity.getString(R.string.order_addedtoaccount_warningtitle))
                                                    .setMessage(model.activity.getString(R.string.order_addedtoaccount_warning))
                                                    .setPositiveButton(model.activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            showQuickStateChangeForOrder(model, rl_containerMain2, tv_headerOrderStage, tv_headerorderApprovalStatus);
                                                            return;
                                                        }
                                                    })
                                                    .setNegativeButton(model.activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                        }
                                                    })
                                                    .show();
                                        } else {
                                            showQuickStateChangeForOrder(model, rl_containerMain2, tv_headerOrderStage, tv_headerorderApprovalStatus);
                                        }
                                    }
                                });
                            } else {
                                tv_headerOrderStageChange.setVisibility(View.GONE);
                            }
                            // Rebuilds the options menu so that menu items can reflect the new
                            // status.
                            model.activity.invalidateOptionsMenu();
                        }
                    }
                };
                TaskUpdateApprovalStatus updateApprovalStatusTask = new TaskUpdateApprovalStatus(updateApprovalStatusListener, model.activity, model.orderGetId, statusNew, approve_description, approvalKeys);
                // The update runs asynchronously. The dialog closes right away, and onComplete
                // makes no UI change on failure or on a null result.
                updateApprovalStatusTask.execute();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                }
            }
        });
        builder.create();
        // show() creates its own dialog, so the dialog returned by create() just above is
        // discarded.
        builder.show();
    }

	// ************* Approvals
	private static void showQuickApprovalChangeForPurchase(final ModelSetupTabsForPurchase model, final TextView tv_status, final TextView tv_statusChange,
			final RelativeLayout rl_container, final TextView tv_ApprovalDescription, final TextView tv_headerOrderStage,
			final TextView tv_headerPurchaseStageChange, final RelativeLayout rl_containerMain2, final TextView tv_headerpurchasestatus) {

		final View view_customapp_quickstatus_change = ((LayoutInflater) model.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.customapp_quickstatus_change, null);
		final Spinner sp_customapp_approve_status = (Spinner) view_customapp_quickstatus_change.findViewById(R.id.sp_customapp_approve_status);
		final EditText et_customapp_approve_description = (EditText) view_customapp_quickstatus_change
				.findViewById(R.id.et_customapp_approve_description);
		if (model.nt_order_documentApprovalDescription != null)
			et_customapp_approve_description.setText(model.nt_order_documentApprovalDescription);
		
		// Selected Users
		ExpandableListView expListView = (ExpandableListView) view_customapp_quickstatus_change.findViewById(R.id.exp_customapp_approve_additionalsSelected);
		final ModelSecurityRights modelSelectionUsersAndGroups = new ModelSecurityRights();
		SecurityRightsHelper.fillSecurityRights(model.activity, modelSelectionUsersAndGroups);
		// Remove current user from selection
		final String currentUseridStr = (model.config.CurrentIndividual() != null ? (model.config.CurrentIndividual().Id + "|Individual") : "");
		int currentIndIndex = -1;
		for (int i = 0; i < modelSelectionUsersAndGroups.Users.size(); i++) {
			if (modelSelectionUsersAndGroups.Users.get(i).Id.equals(currentUseridStr)) {
				currentIndIndex = i;
				break;
			}
		}
		// Removes the current user so they cannot pick themselves as an additional approver.
		if (currentIndIndex >= 0)
			modelSelectionUsersAndGroups.Users.remove(currentIndIndex);

		final ExpListApprovalsAdapter expListApprovalsAdapter = new ExpListApprovalsAdapter(model.activity, modelSelectionUsersAndGroups);
		expListView.setAdapter(expListApprovalsAdapter);
		// Group 0 holds departments and group 1 holds users, matching the switch in the child
		// click handler; both start expanded.
		expListView.expandGroup(0);
		expListView.expandGroup(1);
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				try {
					// Close Keyboard
					InputMethodManager inputManager = (InputMethodManager) model.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(view_customapp_quickstatus_change.getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				final CheckedTextView tv_header = (CheckedTextView) v.findViewById(R.id.tv_header);
				tv_header.toggle();
				ExpandableListAdapter listAdapter = parent.getExpandableListAdapter();
				// Only checks that the group exists; the view is built with null parents and is
				// otherwise unused.
				View groupView = listAdapter.getGroupView(groupPosition, true, null, null);
				if (groupView != null) {
					switch (groupPosition) {
					case 0: { // Departments
						if (tv_header.isChecked()) {
							// Display names and their keys are stored in parallel lists. Only the
							// names list is sorted, so the two lists lose index correspondence;
							// removal works by value, and only the key list is sent.
							modelSelectionUsersAndGroups.SelectionDepartments.add(tv_header.getText().toString());
							modelSelectionUsersAndGroups.SelectionDepartmentsKeys.add(tv_header.getTag().toString());
							Collections.sort(modelSelectionUsersAndGroups.SelectionDepartments, new SecurityRightsHelper.CustomComparator());
						} else {
							// Removes by value, so if two entries share a display name, the first
							// match is removed.
							modelSelectionUsersAndGroups.SelectionDepartments.remove(tv_header.getText().toString());
							modelSelectionUsersAndGroups.SelectionDepartmentsKeys.remove(tv_header.getTag().toString());
						}
						break;
					}
					case 1: { // Users
						if (tv_header.isChecked()) {
							modelSelectionUsersAndGroups.SelectionUsers.add(tv_header.getText().toString());
							modelSelectionUsersAndGroups.SelectionUsersKeys.add(tv_header.getTag().toString());
							Collections.sort(modelSelectionUsersAndGroups.SelectionUsers, new SecurityRightsHelper.CustomComparator());
						} else {
							modelSelectionUsersAndGroups.SelectionUsers.remove(tv_header.getText().toString());
							modelSelectionUsersAndGroups.SelectionUsersKeys.remove(tv_header.getTag().toString());
						}
						break;
					}
					}
					// Redraws the list so the check marks reflect the selection lists.
					expListApprovalsAdapter.notifyDataSetChanged();
				}
				// Returning true consumes the click so the default child handling does not run.
				return true;
			}

		});

		// ** Spinner (2 = approve, 3 = reject)
		List<ModelSpinnerKeyValue> modelSpinnerKeyValues = new ArrayList<ModelSpinnerKeyValue>();
		modelSpinnerKeyValues.add(new ModelSpinnerKeyValue(2, model.activity
				.getString(R.string.customapp_approve_status_approve)));
		modelSpinnerKeyValues.add(new ModelSpinnerKeyValue(3, model.activity
				.getString(R.string.customapp_approve_status_reject)));
		sp_customapp_approve_status.setAdapter(new KeyValueSpinnerAdapter(model.activity, modelSpinnerKeyValues));
		sp_customapp_approve_status.setPadding(2, 1, 0, 1);
		// Preselects the spinner only for status 2 or 3; any other status leaves the first item,
		// approve, selected.
		switch (model.nt_order_documentStatus) {
		case 2:
			sp_customapp_approve_status.setSelection(0);
			break;
		case 3:
			sp_customapp_approve_status.setSelection(1);
			break;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(model.activity);
		// Clears the title and view before they are set below.
		builder.setTitle(null).setView(null);
		builder.setTitle(model.activity.getString(R.string.change))
				.setView(view_customapp_quickstatus_change)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() { // SAVE
							public void onClick(DialogInterface dialog, int whichButton) {
								// Spinner keys are 2 (approve) or 3 (reject), so only those two
								// statuses can be sent from this dialog; cases 0 and 1 in the
								// completion handler are reached only if the adapter yields other
								// keys.
								final int newStatus = ((ModelSpinnerKeyValue) sp_customapp_approve_status.getSelectedItem()).getKeyId();
								final String approve_description = et_customapp_approve_description.getText().toString();
								// Temp Save
								model.nt_order_documentApprovalDescription = approve_description;
								// Joins department keys, then user keys, each followed by a comma.
								// With departments "d1" and user "u1" this yields "d1,u1," before
								// trimming.
								String selApprovalsStr = "";
								if (modelSelectionUsersAndGroups != null) {
									if (modelSelectionUsersAndGroups.SelectionDepartmentsKeys != null
											&& modelSelectionUsersAndGroups.SelectionDepartmentsKeys.size() > 0) {
										for (String deptid : modelSelectionUsersAndGroups.SelectionDepartmentsKeys) {
											selApprovalsStr += deptid + ",";
										}
									}
									if (modelSelectionUsersAndGroups.SelectionUsersKeys != null && modelSelectionUsersAndGroups.SelectionUsersKeys.size() > 0) {
										for (String userid : modelSelectionUsersAndGroups.SelectionUsersKeys) {
											selApprovalsStr += userid + ",";
										}
									}
								}
								// Drops the trailing comma. With no selection the string stays
								// empty and is passed to removeLastChar as is.
								selApprovalsStr = CommonFunctions.removeLastChar(selApprovalsStr);
								TaskUpdateApprovalStatus.AsyncListenerUpdateApprovalStatus approvalStatusCompleted = new TaskUpdateApprovalStatus.AsyncListenerUpdateApprovalStatus() {

									@Override
									public void onComplete(ModelApproveStatus modelApproveStatus) {
										// On a null result or Success false, nothing in the UI is
										// updated and no message is shown.
										if (modelApproveStatus != null) {
											if (modelApproveStatus.Success) {
												if (tv_ApprovalDescription != null) {
													tv_ApprovalDescription.setText(approve_description);
												}
												// Re-reads the spinner at completion time rather
												// than the value that was sent. If the selection
												// changed while the task ran, the local status can
												// differ from what the server received.
												final int newStatus = ((ModelSpinnerKeyValue) sp_customapp_approve_status.getSelectedItem()).getKeyId();
												String currentUserName = "";
												if (model.config.CurrentIndividual() != null)
													currentUserName = model.config.CurrentIndividual().Name;

												String approveStatus = "";
												model.nt_order_documentStatus = newStatus;
												// A server-supplied color wins; each case falls back
												// to its own default hex color only when it is null.
												model.nt_order_documentStatusColor = modelApproveStatus.Color;
												switch (newStatus) {
												case 3: // Rejected
													// UTC format
													SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
													sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
													// Local DateFormat (Default)
													DateFormat df = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
													df.setTimeZone(TimeZone.getDefault());
													try {
														// Formats the current instant as UTC wall-clock
														// text, then parses that text as local time. The
														// resulting Date holds UTC clock digits in local
														// zone, so on a UTC+2 device it lies two hours
														// earlier than now. The display below depends on
														// this shift.
														model.nt_order_documentApproveDate = df.parse(sdf.format(new java.util.Date()));
													} catch (ParseException e) {
														e.printStackTrace();
														// Fallback when parsing fails: an unshifted current
														// instant, so a failure here yields a different
														// value than the normal path.
														model.nt_order_documentApproveDate = new DateTime(DateTimeZone.UTC).toDate();
													}
													model.nt_order_documentApprovedByName = currentUserName;
													String statusDate = RelDate.DateViewer(model.activity, new DateTime(model.nt_order_documentApproveDate), true, false,
															true, false);
													approveStatus = model.activity.getString(R.string.approve_status_rejected) + ": " + statusDate + " ("
															+ currentUserName + ")";
													rl_container.setBackgroundColor(Color.parseColor((modelApproveStatus.Color != null ? modelApproveStatus.Color : "#ee5b5f")));
													tv_statusChange.setVisibility(View.VISIBLE);
													break;

												case 2: // Approved
													// UTC format
													SimpleDateFormat sdf1 = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
													sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
													// Local DateFormat (Default)
													DateFormat df1 = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
													df1.setTimeZone(TimeZone.getDefault());
													try {
														// Same UTC-digits-as-local conversion as in the
														// rejected branch. Change both branches together so
														// approved and rejected dates stay consistent.
														model.nt_order_documentApproveDate = df1.parse(sdf1.format(new java.util.Date()));
													} catch (ParseException e) {
														e.printStackTrace();
														model.nt_order_documentApproveDate = new DateTime(DateTimeZone.UTC).toDate();
													}
													model.nt_order_documentApprovedByName = currentUserName;
													statusDate = RelDate.DateViewer(model.activity, new DateTime(model.nt_order_documentApproveDate), true, false,
															true, false);
													approveStatus = model.activity.getString(R.string.approve_status_approved) + ": " + statusDate + " ("
															+ currentUserName + ")";
													rl_container.setBackgroundColor(Color.parseColor((modelApproveStatus.Color != null ? modelApproveStatus.Color : "#67B82A")));
													tv_statusChange.setVisibility(View.VISIBLE);
													break;

												case 1: // Waiting for approval
													approveStatus = model.activity.getString(R.string.approve_status_waitingforapproval) + ": " + currentUserName;
													rl_container.setBackgroundColor(Color.parseColor((modelApproveStatus.Color != null ? modelApproveStatus.Color : "#fec107")));
													tv_statusChange.setVisibility(View.VISIBLE);
													break;

												case 0: // Draft
													approveStatus = model.activity.getString(R.string.customapp_approve_status_draft);
													rl_container.setBackgroundColor(Color.parseColor((modelApproveStatus.Color != null ? modelApproveStatus.Color : "#CCCCCC")));
													tv_statusChange.setVisibility(View.GONE);
													break;

												}
												tv_status.setText(approveStatus);
												
												// Save to Tag
												GsonBuilder gsonBTmp = new GsonBuilder();
												// Fixed date pattern with no zone, so consumers of
												// the tag must parse dates in this same form.
												gsonBTmp.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
												Gson gsonTmp = gsonBTmp.create();
												// The serialized model is stored on the status view
												// and the header view so later handlers can rebuild
												// state from the tag.
												tv_status.setTag(gsonTmp.toJson(model));

												// Save to header Tag
												tv_headerOrderStage.setTag(gsonTmp.toJson(model));
												// Show Quick-Change-Link
												if (model.nt_order_canEdit && model.nt_order_documentStatus == 2)
												{	
													tv_headerPurchaseStageChange.setVisibility(View.VISIBLE);
													tv_headerPurchaseStageChange.setPaintFlags(tv_headerPurchaseStageChange.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
													tv_headerPurchaseStageChange.setText(R.string.changelink);
													tv_headerPurchaseStageChange.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															// Check if already added to account -> If so Warn!
															if (model.nt_order_addedToAccount) {
																new AlertDialog.Builder(model.activity)
																		.setTitle(model.activity.getString(R.string.order_addedtoaccount_warningtitle))
																		.setMessage(
																				model.activity.getString(R.string.order_addedtoaccount_warning))
																		.setPositiveButton(model.activity.getString(R.string.yes),
																				new DialogInterface.OnClickListener() {
																					public void onClick(DialogInterface dialog, int whichyes) {
																						showQuickStateChangeForPurchase(model, rl_containerMain2, tv_headerOrderStage, tv_headerpurchasestatus);
																					}
																				})
																		.setNegativeButton(model.activity.getString(R.string.no),
																				new DialogInterface.OnClickListener() {
																					public void onClick(DialogInterface dialog, int whichno) {
																						dialog.cancel();
																					}
																				}).show();
															} else {
																// Launch Quick-Status-Change-Dialog
																showQuickStateChangeForPurchase(model, rl_containerMain2, tv_headerOrderStage,
																		tv_headerpurchasestatus);
															}
														};
													});
												} else {
													tv_headerPurchaseStageChange.setVisibility(View.GONE);
												}

												// Refresh Options Menu
												model.activity.invalidateOptionsMenu();
											}
										}
									}
								};
								TaskUpdateApprovalStatus m_AsyncTaskUpdateDocumentStatus = new TaskUpdateApprovalStatus(approvalStatusCompleted, model.activity,
										model.orderGetId, newStatus, approve_description, selApprovalsStr);
								// Runs asynchronously; the dialog has already closed and all UI
								// updates happen in onComplete.
								m_AsyncTaskUpdateDocumentStatus.execute();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							dialog.dismiss();
						} catch (Exception e) {
						}
					}
				});

		// The dialog built here is discarded; show() builds and displays a new one.
		builder.create();
		builder.show();
	}
	// ************* Approvals

}
