package helpers;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import asynctasks.TaskFavorite;
import com.syvivik.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import fragments.fAccountingOfEntity;
import fragments.fApplicationsOfEntity;
import fragments.fAttachmentsOfEntity;
import fragments.fCompanyDetail;
import fragments.fCompanyEmails;
import fragments.fContactsOfCompany;
import fragments.fNewsFeed;
import fragments.fOpportunitiesOfEntity;
import fragments.fOrders;
import fragments.fProposals;
import fragments.fPurchases;
import fragments.fTasks;
import models.ModelScheduledRequestsMetadata;

public class TabHelpers{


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

}
