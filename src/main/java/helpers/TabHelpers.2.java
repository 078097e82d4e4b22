package helpers;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentTransaction;
import com.syvivik.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import fragments.fApplicationsOfEntity;
import fragments.fAttachmentsOfEntity;
import fragments.fNewsFeed;
import fragments.fOrderDetail;
import fragments.fOrderEmails;
import fragments.fOrderTransactions;
import fragments.fPurchases;
import fragments.fTasks;
import models.ModelRelatedEntities;
import models.ModelScheduledRequestsMetadata;
import models.ModelSetupTabsForOrder;

import org.joda.time.DateTime;

public class TabHelpers {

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

}
