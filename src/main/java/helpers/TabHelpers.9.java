package helpers;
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
import fragments.fProposalDetail;
import fragments.fProposalEmails;
import fragments.fTasks;
import models.ModelRelatedEntitiesCrmEntity;
import models.ModelScheduledRequestsMetadata;
import models.ModelSetupTabsForProposal;

import org.joda.time.DateTime;

/**
 * Builds the header and content tabs of the proposal screen from one ModelSetupTabsForProposal. It
 * holds no state; everything it needs comes in with the model.
 */
public class TabHelpers {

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

}
