package helpers;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentTransaction;
import asynctasks.TaskFavorite;
import com.syvivik.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import fragments.fApplicationsOfEntity;
import fragments.fAttachmentsOfEntity;
import fragments.fNewsFeed;
import fragments.fOpportunityDetail;
import fragments.fOpportunityEmails;
import fragments.fOrders;
import fragments.fProposals;
import fragments.fPurchases;
import fragments.fTasks;
import models.ModelRelatedEntities;
import models.ModelScheduledRequestsMetadata;
import models.ModelSetupTabsForOpportunity;

import org.joda.time.DateTime;

public class TabHelpers {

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
}
