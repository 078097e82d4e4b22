/*
 * Shows the mails recorded on one purchase order as a list, inside the layout that also holds the
 * order header and tabs. onAttach keeps the host activity, and onCreateView uses it to build the
 * preferences-backed config and the empty-state view. onCreateView then reads the order's state
 * from the fragment arguments and parses the order JSON with Gson to fill the adapter. It also
 * hands the same state to TabHelpers.setupTabsForPurchase. The inner adapter renders each mail
 * row, and the other lifecycle and menu overrides only log and defer to the base class.
 */
package fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.RelDate;
import helpers.TabHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import models.ModelPurchaseGet;
import models.ModelSetupTabsForPurchase;

import org.joda.time.DateTime;

/**
 * Holds the order fields copied out of the arguments bundle; they are kept only so onCreateView
 * can pass them on to the tab setup model.
 */
public class fPurchaseEmails extends BaseFragment {
    private PullToRefreshListView fList;
    private ArrayAdapterExtension adapter;
    private Activity activity;
    private Integer nt_entityId;
    private String nt_entityType;
    private String nt_Name;
    private String jsonOrderGet;
    private String nt_ProfilePictureFileKey;
    private String nt_jsonReadersIdToString;
    private String nt_jsonWritersIdToString;
    /**
     * Starts as an empty string, but onCreateView sets it to null when a bundle is present without
     * this key, because that read has no default.
     */
    private String nt_order_stage ="";
    private int nt_order_RelatedEntityId = 0;
    private String nt_order_RelatedEntityName = "";
    private String nt_order_RelatedEntityController = "";
    private Boolean nt_order_RelatedEntityOwn = false;
    private int nt_order_StageId = 0;
    private int nt_order_Status = 0;
    private int nt_order_CustomStageId = 0;
    private String nt_order_color = "";
    private Boolean nt_order_canEdit = false;
    private Boolean nt_order_addedToAccount = false;
    /**
     * Stays null unless the arguments carry a serialized Date under this key.
     */
    private Date nt_order_FullfilledDate;
    private int nt_order_relatedEntityOpportunityId = 0;
    private String nt_order_relatedEntityOpportunityDisplayname = "";
    private String nt_order_relatedEntityOpportunityClassName = "";
    private Boolean nt_order_relatedEntityOpportunityOwn = false;
    private int nt_order_documentStatus;
    private String nt_order_documentApprovedByName;
    private Date nt_order_documentApproveDate;

    private String nt_order_documentStatusColor;
    private String nt_order_documentApprovalDescription;
    private Boolean nt_order_documentCanApprove = false;
    /**
     * Domain that the shown order belongs to; onCreateView compares it with the saved domain.
     */
    private String selectedDomainOfId;
    private Boolean nt_order_documentApplicationApproval = false;
    private String nt_order_JsonAttn = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fPurchaseEmails onCreate fired");
        super.onCreate(savedInstanceState);
        // Retains the fragment instance across configuration changes, so fields survive;
        // onCreateView still runs again and re-reads every field from the arguments.
        setRetainInstance(true);
        // Needed so the framework calls onPrepareOptionsMenu and onOptionsItemSelected on this
        // fragment.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fPurchaseEmails onStart fired");
    }

    @Override
    public void onResume() {
        Log.d("TEAMGRAM", "fPurchaseEmails onResume fired");

        super.onResume();

        // Sets the activity title on every resume, so it is restored after another fragment
        // changes it; the string resource is parsed as HTML.
        activity.setTitle(Html.fromHtml(getString(R.string.sales_tab_email)));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fPurchaseEmails onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("TEAMGRAM", "fPurchaseEmails onSaveInstanceState fired");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fPurchaseEmails onAttach fired");
        super.onAttach(activity);
        // Later used by onResume, onCreateView and the adapter's getView; the lifecycle calls
        // onAttach before them, so it is set by then.
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM","fPurchaseEmails onDetach fired");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fPurchaseEmails onPause fired");
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Config is built from the default SharedPreferences; config and currentSelectedDomain are
        // fields this class inherits from BaseFragment.
        config = new Config(preferences);
        // Read before any domain switch below, so the log line and analytics action report the
        // domain that was active before this fragment opened.
        currentSelectedDomain = config.SelectedDomain();

        Log.d("TEAMGRAM", "fPurchaseEmails onCreateView fired - savedInstanceState:"
                + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

        // Sends one analytics event per view creation, with the class simple name as the category
        // and the domain as the action.
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(this.getClass().getSimpleName())
                .setAction(currentSelectedDomain).setLabel("").build());

        View view = inflater.inflate(R.layout.order_mails, container, false);

        final Bundle bu = getArguments();
        // Defaults used when no arguments were passed; in that case jsonOrderGet stays null and
        // the list shows the empty state.
        nt_entityId = 0;
        nt_entityType = "";
        nt_Name = "";

        if (bu != null) {

            selectedDomainOfId = CommonFunctions.getBundleString(bu, "selectedDomainOfId", "selectedDomainOfId", "");

            // When the order comes from another domain, it is saved as the selected domain, so
            // later reads of config.SelectedDomain() return the order's domain.
            if (!selectedDomainOfId.equals(config.SelectedDomain())) {
                Log.d("TEAMGRAM", "fPurchaseEmails onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + config.SelectedDomain() + " changing domain");
                config.SaveSelectedDomain(selectedDomainOfId);
            }

            nt_entityId = bu.getInt("nt_entityId", 0);
            // Reads without a default return null when the key is absent, unlike the reads below
            // that fall back to "" or 0.
            nt_Name = bu.getString("nt_Name");
            nt_entityType = bu.getString("nt_entityType");
            nt_ProfilePictureFileKey = bu.getString("nt_ProfilePictureFileKey");
            nt_jsonReadersIdToString = bu.getString("nt_jsonReadersIdToString", "");
            nt_jsonWritersIdToString = bu.getString("nt_jsonWritersIdToString", "");
            nt_order_stage = bu.getString("nt_order_stage");
            nt_order_RelatedEntityId = bu.getInt("nt_order_RelatedEntityId", 0);
            nt_order_RelatedEntityName = bu.getString("nt_order_RelatedEntityName", "");
            nt_order_RelatedEntityController = bu.getString("nt_order_RelatedEntityController", "");
            nt_order_RelatedEntityOwn = bu.getBoolean("nt_order_RelatedEntityOwn", false);
            nt_order_StageId = bu.getInt("nt_order_StageId", 0);
            nt_order_Status = bu.getInt("nt_order_Status", 0);
            nt_order_CustomStageId = bu.getInt("nt_order_CustomStageId", 0);
            nt_order_color = bu.getString("nt_order_color", "");
            nt_order_canEdit = bu.getBoolean("nt_order_canEdit", false);
            nt_order_addedToAccount = bu.getBoolean("nt_order_addedToAccount", false);
            // Defaults to "", which Gson parses to null, so a missing order JSON ends in the
            // empty-list branch rather than an exception.
            jsonOrderGet = bu.getString("jsonOrderGet", "");
            nt_order_FullfilledDate = (Date) bu.getSerializable("nt_order_FullfilledDate");
            nt_order_relatedEntityOpportunityId = bu.getInt("nt_order_relatedEntityOpportunityId", 0);
            nt_order_relatedEntityOpportunityDisplayname = bu.getString("nt_order_relatedEntityOpportunityDisplayname", "");
            nt_order_relatedEntityOpportunityClassName = bu.getString("nt_order_relatedEntityOpportunityClassName", "");
            nt_order_relatedEntityOpportunityOwn = bu.getBoolean("nt_order_relatedEntityOpportunityOwn", false);
            nt_order_documentStatus = bu.getInt("nt_order_documentStatus", 0);
            nt_order_documentCanApprove = bu.getBoolean("nt_order_documentCanApprove", false);
            nt_order_documentApplicationApproval = bu.getBoolean("nt_order_documentApplicationApproval", false);
            nt_order_documentApprovedByName = bu.getString("nt_order_documentApprovedByName");
            nt_order_documentApproveDate = (Date) bu.getSerializable("nt_order_documentApproveDate");
            nt_order_documentStatusColor = bu.getString("nt_order_documentStatusColor");
            nt_order_documentApprovalDescription = bu.getString("nt_order_documentApprovalDescription");
            nt_order_JsonAttn = bu.getString("nt_order_JsonAttn");

            Log.d("TEAMGRAM", "fPurchaseEmails onCreateView bundle: entityId:" + nt_entityId);
        }

        fList = (PullToRefreshListView) view.findViewById(R.id.lstview);

        // Pull-to-refresh is turned off and its indicator hidden, so the widget acts as a plain
        // list over data that was already loaded.
        fList.setShowIndicator(false);
        fList.setMode(PullToRefreshBase.Mode.DISABLED);

        // Starts empty and is filled only from the parsed order below.
        adapter = new ArrayAdapterExtension(getActivity().getApplicationContext(), new ArrayList<ModelPurchaseGet.Mail>());

        // Becomes true only when at least one mail was added; it decides whether the empty-state
        // view is built.
        boolean EnableAdapter = false;

        if (jsonOrderGet != null) {
            // The pattern matches timestamps with a literal T between date and time and no zone or
            // fraction; values in another form make Gson fail to parse the date.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelPurchaseGet mailsGet = gson.fromJson(jsonOrderGet, ModelPurchaseGet.class);
            if (mailsGet != null) {
                // A null or empty Mails list leaves the adapter empty.
                if (mailsGet.Mails != null && mailsGet.Mails.size() > 0) {
                    adapter.addAll(mailsGet.Mails);
                    EnableAdapter = true;
                }
            }
        }

        fList.setAdapter(adapter);
        // The empty-state label is added to the list's parent so it is part of the view tree, then
        // registered as the list's empty view; it starts GONE, and the list shows it while the
        // adapter has no items.
        if (!EnableAdapter) {
            TextView empty = new TextView(activity.getApplicationContext());
            empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            empty.setText(R.string.empty_maillist);
            empty.setTextSize(20);
            empty.setTextColor(Color.parseColor("#bababa"));
            empty.setVisibility(View.GONE);
            empty.setGravity(Gravity.CENTER);
            ((ViewGroup) fList.getParent()).addView(empty);
            fList.setEmptyView(empty);
        }

        // The order header block included in the layout is made visible for this tab.
        RelativeLayout mailsview = (RelativeLayout) view.findViewById(R.id.include_order_header);
        mailsview.setVisibility(View.VISIBLE);

        // Bundles the activity, root view, fragment manager, config and every order field into one
        // model, so the shared tab helper can build the header and tabs as for the other purchase
        // tabs.
        final ModelSetupTabsForPurchase st = new ModelSetupTabsForPurchase();
        st.activity = activity;
        st.view = view;
        st.fragmentManager = getFragmentManager();
        st.config = config;

        st.orderStatus = nt_order_Status;
        st.orderFullfilledDate = nt_order_FullfilledDate;
        st.orderCustomStageId = nt_order_CustomStageId;
        st.nt_order_color = nt_order_color;
        st.orderStageId = nt_order_StageId;

        st.orderGetId = nt_entityId;
        st.orderGetName = nt_Name;
        st.nt_order_stage = nt_order_stage;
        st.nt_order_canEdit = nt_order_canEdit;
        st.nt_order_addedToAccount = nt_order_addedToAccount;

        st.nt_order_RelatedEntityId = nt_order_RelatedEntityId;
        st.nt_order_RelatedEntityName = nt_order_RelatedEntityName;
        st.nt_order_RelatedEntityController = nt_order_RelatedEntityController;
        st.nt_order_RelatedEntityOwn = nt_order_RelatedEntityOwn;
        st.nt_order_relatedEntityOpportunityId = nt_order_relatedEntityOpportunityId;
        st.nt_order_relatedEntityOpportunityDisplayname = nt_order_relatedEntityOpportunityDisplayname;
        st.nt_order_relatedEntityOpportunityClassName = nt_order_relatedEntityOpportunityClassName;
        st.nt_order_relatedEntityOpportunityOwn = nt_order_relatedEntityOpportunityOwn;

        st.nt_order_documentStatus = nt_order_documentStatus;
        st.nt_order_documentCanApprove = nt_order_documentCanApprove;
        st.nt_order_documentApplicationApproval = nt_order_documentApplicationApproval;
        st.nt_order_documentApprovedByName = nt_order_documentApprovedByName;
        st.nt_order_documentApproveDate = nt_order_documentApproveDate;
        st.nt_order_documentStatusColor = nt_order_documentStatusColor;
        st.nt_order_documentApprovalDescription = nt_order_documentApprovalDescription;
        st.orderJsonAttn = nt_order_JsonAttn;

        st.jsonReadersIdToString = nt_jsonReadersIdToString;
        st.jsonWritersIdToString = nt_jsonWritersIdToString;

        st.jsonOrderGet = jsonOrderGet;

        // Tells the helper which tab is the current one.
        st.tabname = "emails";

        TabHelpers.setupTabsForPurchase(st);

        return view;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fPurchaseEmails onOptionsItemSelected  fired. item.getItemId():" + item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fPurchaseEmails onPrepareOptionsMenu fired");
    }

    /**
     * Binds each ModelPurchaseGet.Mail to a sales_sendmail_row view.
     */
    public final class ArrayAdapterExtension extends ArrayAdapter<ModelPurchaseGet.Mail> {

        private ArrayAdapterExtension(Context context, List<ModelPurchaseGet.Mail> objects) {
            // Resource id 0 is passed because getView inflates the row itself; the base class
            // never inflates a resource for this adapter.
            super(context, 0, objects);
        }


        /**
         * Only one row layout exists, so every recycled view passed to getView is a
         * sales_sendmail_row.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            // The inflater comes from the fragment's activity, so rows use the activity's theme
            // rather than the application context the adapter was built with.
            LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A recycled row is reused as is; every field below is set again, so no text from the
            // previous mail remains.
            if (v == null) {
                v = vi.inflate(R.layout.sales_sendmail_row, parent, false);
            }

            ModelPurchaseGet.Mail m = getItem(position);

            TextView tv_frommail = (TextView) v.findViewById(R.id.tv_frommail);
            TextView tv_tomail = (TextView) v.findViewById(R.id.tv_tomail);
            TextView tv_send = (TextView) v.findViewById(R.id.tv_send);
            TextView tv_read = (TextView) v.findViewById(R.id.tv_read);
            TextView tv_subject = (TextView) v.findViewById(R.id.tv_subject);
            TextView tv_body = (TextView) v.findViewById(R.id.tv_body);

            // Makes links in the HTML body clickable inside the row.
            tv_body.setMovementMethod(LinkMovementMethod.getInstance());

            // Both default to blank, so a mail with no send or read date shows empty text, which
            // also clears a recycled row.
            String senddate = "";
            String readdate = "";

            if (m.SendDate != null) {
                final DateTime sendDate = new DateTime(m.SendDate);
                // Both dates are formatted by RelDate.DateViewer with the same flags, so sent and
                // read times appear in the same style.
                senddate = RelDate.DateViewer(activity,sendDate,true,false,true,false);
            }

            if (m.ReadDate != null) {
                final DateTime readDate = new DateTime(m.ReadDate);
                readdate = RelDate.DateViewer(activity,readDate,true,false,true,false);
            }

            // The sender is shown by the display name of FromIndividual, while the recipient is
            // shown as the raw ToEmail address.
            tv_frommail.setText(m.FromIndividual.Displayname);
            tv_tomail.setText(m.ToEmail);
            tv_send.setText(senddate);
            tv_read.setText(readdate);
            tv_subject.setText(m.Subject);
            // The body is stored as HTML and rendered as styled text rather than shown with its
            // tags.
            tv_body.setText(Html.fromHtml(m.Body));


            return v;

        }

    }

}
