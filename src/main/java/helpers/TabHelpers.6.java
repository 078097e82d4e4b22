package helpers;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentTransaction;
import asynctasks.TaskFavorite;
import com.syvivik.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import fragments.fApplicationsOfEntity;
import fragments.fAttachmentsOfEntity;
import fragments.fLeadDetail;
import fragments.fLeadEmails;
import fragments.fNewsFeed;
import fragments.fTasks;
import models.ModelScheduledRequestsMetadata;
import models.ModelSetupTabsForLead;

public class TabHelpers {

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

        SpannableStringBuilder spanSemaphoreContent = new SpannableStringBuilder();

        // With no status text and no qualifier name, the view is set to empty text.
        if(statusText != null) {
            spanSemaphoreContent.append(statusText);
        }

        // The qualifier name goes on its own line in parentheses and is skipped when null or
        // empty. Example: "Qualified" plus a name gives "Qualified\n(name)".
        if(model.qualifiedByDisplayname != null && !model.qualifiedByDisplayname.isEmpty()){
            String name = "\n(" + model.qualifiedByDisplayname + ")";
            spanSemaphoreContent.append(name);
        }

        tv_headerLeadStatus.setText(spanSemaphoreContent, TextView.BufferType.SPANNABLE);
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
}
