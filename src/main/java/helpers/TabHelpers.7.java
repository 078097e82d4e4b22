package helpers;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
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
import fragments.fContactDetail;
import fragments.fContactEmails;
import fragments.fLeads;
import fragments.fNewsFeed;
import fragments.fOpportunitiesOfEntity;
import fragments.fOrders;
import fragments.fProposals;
import fragments.fPurchases;
import fragments.fTasks;
import fragments.fUserDetail;
import fragments.fUsersStats;
import models.ModelScheduledRequestsMetadata;

public class TabHelpers {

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

}
