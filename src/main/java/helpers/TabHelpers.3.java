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
import fragments.fOrderTransactions;
import fragments.fPurchaseDetail;
import fragments.fPurchaseEmails;
import fragments.fTasks;
import models.ModelRelatedEntities;
import models.ModelScheduledRequestsMetadata;
import models.ModelSetupTabsForPurchase;

import org.joda.time.DateTime;

public class TabHelpers
{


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

}
