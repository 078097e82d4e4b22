/*
 * Shows the e-mails sent for one order as a pull-to-refresh list, with the order's tab header
 * above it. onCreateView copies the order's fields from the argument bundle, switches the saved
 * selected domain if the bundle names another one, and binds an empty adapter to the list. For an
 * entity of type "Order" it also hands those fields to TabHelpers.setupTabsForOrder with tab name
 * "emails". The first load starts in onActivityCreated and each pull starts another through
 * onRefresh; both go through RunTask, which starts a new TaskOrderMails with the entity id, list
 * and adapter. onAttach must set activity before onCreateView reads preferences, and onCreateView
 * must set fList before onActivityCreated configures it.
 */
package fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asynctasks.TaskOrderMails;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.RelDate;
import helpers.TabHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import models.ModelOrderMails;
import models.ModelSetupTabsForOrder;

import org.joda.time.DateTime;

public class fOrderEmails extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {
    private static final String TAG = "TEAMGRAM";
    /**
     * Read from the bundle; when it differs from the domain held in config, it is saved as the new
     * selected domain.
     */
    private String selectedDomainOfId;
    /**
     * Assigned in onCreateView and configured in onActivityCreated; each TaskOrderMails receives
     * it along with the adapter.
     */
    private PullToRefreshListView fList;
    /**
     * Host activity stored in onAttach; used for preferences in onCreateView, the title in
     * onResume and date formatting in the adapter.
     */
    private Activity activity;
    private ArrayAdapterExtension adapter;
    /**
     * Holds only the most recently started task, because RunTask overwrites it on every call, so
     * onDetach can cancel only that one.
     */
    private TaskOrderMails factory;
    /**
     * Created in onAttach and passed to every task; its onComplete only writes a log line.
     */
    public TaskOrderMails.AsyncListenerOrderMails asyncListenerOrderMails;
    /**
     * Boxed Integer, but onCreateView always sets it to 0 before reading the bundle, so RunTask
     * never passes null.
     */
    private Integer nt_entityId;
    private String nt_entityType;
    private String nt_Name;
    /**
     * Except nt_entityType and nt_entityId, the fields from here down are read from the arguments
     * and only copied into ModelSetupTabsForOrder; this fragment reads none of them itself.
     */
    private String nt_order_stage = "";
    private String nt_jsonWritersIdToString;
    private String nt_jsonReadersIdToString;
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
    private int nt_order_relatedEntityOpportunityId = 0;
    private String nt_order_relatedEntityOpportunityDisplayname = "";
    private String nt_order_relatedEntityOpportunityClassName = "";
    private Boolean nt_order_relatedEntityOpportunityOwn = false;
    /**
     * This field and several others, such as the document fields, nt_order_Status, nt_order_color
     * and jsonOrderGet, are not reset at the top of onCreateView. On a retained instance with null
     * arguments, they keep their earlier values.
     */
    private int nt_order_documentStatus;
    private Boolean nt_order_documentCanApprove = false;
    private Boolean nt_order_documentApplicationApproval = false;
    private String nt_order_documentApprovedByName;
    private Date nt_order_documentApproveDate;
    private String nt_order_documentStatusColor;
    private String nt_order_documentApprovalDescription;
    private Date nt_order_FullfilledDate;
    private String jsonOrderGet;
    private String nt_order_JsonAttn = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "fOrderEmails onCreate fired");
        super.onCreate(savedInstanceState);
        // The retained instance survives activity recreation, so fields such as factory and
        // adapter persist, while onAttach and onCreateView still run again for the new activity.
        setRetainInstance(true);


        // Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);


    }

    @Override
    public void onStart() {
        super.onStart();


        Log.d(TAG, "fOrderEmails onStart fired");
    }

    @Override
    public void onResume() {
        Log.d(TAG, "fOrderEmails onResume fired");
        super.onResume();
        // The title string resource goes through Html.fromHtml, so any markup in it is rendered
        // rather than shown as text.
        activity.setTitle(Html.fromHtml(getString(R.string.sales_tab_email)));

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Log.d(TAG, "fOrderEmails onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);


        // Sets the labels from the pull-from-bottom string resources and hides the indicator
        // arrow.
        fList.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
        fList.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label));
        fList.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));
        fList.setShowIndicator(false);

        // Shows the refreshing state before the first load starts; RunTask(true) requests a
        // cleared adapter for this load.
        fList.setRefreshing(true);
        // Loading data
        RunTask(true);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "fOrderEmails onSaveInstanceState fired");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        /*
        * onAttach is the first method called and happens before onCreate and pretty much your fragments first step in it's lifecycle.
        *  We use this method to connect references from the host activity to the fragment, allowing us to reference the activity (via getActivity() later) as well as obtain the activity itself in a reference local to the fragment (this.activity in our code) so we can easily embed the activity in our code
        * */

        Log.d(TAG, "fOrderEmails onAttach fired");
        super.onAttach(activity);
        this.activity = activity;
        asyncListenerOrderMails = new TaskOrderMails.AsyncListenerOrderMails() {
            @Override
            public void onComplete() {
                Log.d(TAG, "fOrderEmails asyncListenerAttachmentsOfEntity onComplete");
            }
        };


    }

    @Override
    public void onDetach() {
        Log.d(TAG, "fOrderEmails onDetach fired");
        super.onDetach();


        // factory is still null if RunTask never ran. cancel(true) also lets the task's running
        // thread be interrupted.
        if (factory != null) {
            Log.d(TAG, "fOrderEmails onDetach - task cancel initiated.");
            factory.cancel(true);
        }
    }


    @Override
    public void onPause() {
        Log.d(TAG, "fOrderEmails onPause fired");


        super.onPause();
    }


    @Override
    public View onCreateView( LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

        // config and currentSelectedDomain are inherited fields. currentSelectedDomain is read
        // here, before any domain switch below, so the analytics event in RunTask reports the
        // domain that was selected at this point.
        SharedPreferences mainPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        config = new Config(mainPreferences);
        currentSelectedDomain = config.SelectedDomain();
        Log.d(TAG, "fOrderEmails " + "onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" +currentSelectedDomain);


        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.order_mails, container, false);

        Bundle bundle = getArguments();

        // Defaults are set first, so with no arguments nt_entityType stays "" and the order tabs
        // below are skipped.
        nt_entityId = 0;
        nt_entityType = "";
        nt_Name = "";
        nt_order_stage = "";
        nt_order_RelatedEntityId = 0;
        nt_order_RelatedEntityName = "";
        nt_order_RelatedEntityController = "";
        nt_order_RelatedEntityOwn = false;
        nt_order_StageId = 0;
        nt_order_canEdit = false;
        nt_order_addedToAccount = false;
        nt_order_relatedEntityOpportunityId = 0;
        nt_order_relatedEntityOpportunityDisplayname = "";
        nt_order_relatedEntityOpportunityClassName = "";
        nt_order_relatedEntityOpportunityOwn = false;


        if (bundle != null) {

            // Defaults to "" when the key is absent. Any value different from the configured
            // domain then triggers a switch, including "".
            selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");

            // first check this is it.  if not change domain
            if (!(selectedDomainOfId.equals(this.config.SelectedDomain()))) {
                Log.d(TAG, "fOrderEmails onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + this.config.SelectedDomain() + " changing domain");
                this.config.SaveSelectedDomain(selectedDomainOfId);
            }

            // Set layout variables (on bundle)
            nt_entityId = bundle.getInt("nt_entityId", 0);
            nt_Name = bundle.getString("nt_Name");
            nt_entityType = bundle.getString("nt_entityType");
            nt_jsonReadersIdToString = bundle.getString("nt_jsonReadersIdToString", "");
            nt_jsonWritersIdToString = bundle.getString("nt_jsonWritersIdToString", "");
            nt_order_stage = bundle.getString("nt_order_stage");
            nt_order_RelatedEntityId = bundle.getInt("nt_order_RelatedEntityId", 0);
            nt_order_RelatedEntityName = bundle.getString("nt_order_RelatedEntityName", "");
            nt_order_RelatedEntityController = bundle.getString("nt_order_RelatedEntityController", "");
            nt_order_RelatedEntityOwn = bundle.getBoolean("nt_order_RelatedEntityOwn", false);
            nt_order_StageId = bundle.getInt("nt_order_StageId", 0);
            nt_order_Status =  bundle.getInt("nt_order_Status", 0);
            nt_order_CustomStageId = bundle.getInt("nt_order_CustomStageId", 0);
            nt_order_color =  bundle.getString("nt_order_color", "");
            nt_order_canEdit = bundle.getBoolean("nt_order_canEdit", false);
            nt_order_addedToAccount = bundle.getBoolean("nt_order_addedToAccount", false);
            nt_order_documentStatus = bundle.getInt("nt_order_documentStatus", 0);
            nt_order_documentCanApprove = bundle.getBoolean("nt_order_documentCanApprove", false);
            nt_order_documentApplicationApproval = bundle.getBoolean("nt_order_documentApplicationApproval", false);
            nt_order_documentApprovedByName = bundle.getString("nt_order_documentApprovedByName");
            // getSerializable returns null when the key is absent, so both Date fields may be null
            // when passed on.
            nt_order_documentApproveDate = (Date) bundle.getSerializable("nt_order_documentApproveDate");
            nt_order_documentStatusColor = bundle.getString("nt_order_documentStatusColor");
            nt_order_documentApprovalDescription=  bundle.getString("nt_order_documentApprovalDescription");
            nt_order_JsonAttn =  bundle.getString("nt_order_JsonAttn");
            nt_order_relatedEntityOpportunityId =  bundle.getInt("nt_order_relatedEntityOpportunityId", 0);
            nt_order_relatedEntityOpportunityDisplayname = bundle.getString("nt_order_relatedEntityOpportunityDisplayname", "");
            nt_order_relatedEntityOpportunityClassName = bundle.getString("nt_order_relatedEntityOpportunityClassName", "");
            nt_order_relatedEntityOpportunityOwn = bundle.getBoolean("nt_order_relatedEntityOpportunityOwn", false);
            nt_order_FullfilledDate = (Date) bundle.getSerializable("nt_order_FullfilledDate");
            jsonOrderGet = bundle.getString("jsonOrderGet", "");

            Log.d(TAG, "fOrderEmails onCreateView bundle: entityId:" + nt_entityId);
        }


        // Must be set here because onActivityCreated calls methods on fList right after this
        // method.
        this.fList = (PullToRefreshListView) view.findViewById(R.id.lstview);

        // Starts empty, backed by a new ArrayList; rows are then drawn by getView below.
        this.adapter = new ArrayAdapterExtension(getActivity().getApplicationContext(), new ArrayList<ModelOrderMails.Mail>());

        this.fList.setAdapter(adapter);   // bind adapter to list
        this.fList.setOnRefreshListener(this); // Set a listener to be invoked when the list should be refreshed.


        // The header layout is made visible for every entity type, though it is filled only for
        // orders.
        RelativeLayout rlv = (RelativeLayout) view.findViewById(R.id.include_order_header);
        rlv.setVisibility(View.VISIBLE);

        // Only for orders are all fields packed into one model and passed to TabHelpers, with
        // "emails" as the tab name for this screen.
        if (nt_entityType.equals("Order")) {
            ModelSetupTabsForOrder modelSetupTabsForOrder =  new ModelSetupTabsForOrder();

            modelSetupTabsForOrder.activity = activity;
            modelSetupTabsForOrder.view = view;
            modelSetupTabsForOrder.fragmentManager  = getFragmentManager();
            modelSetupTabsForOrder.config = config;
            modelSetupTabsForOrder.orderStatus = nt_order_Status;
            modelSetupTabsForOrder.orderFullfilledDate = nt_order_FullfilledDate;
            modelSetupTabsForOrder.orderCustomStageId =  nt_order_CustomStageId;
            modelSetupTabsForOrder.nt_order_color = nt_order_color;
            modelSetupTabsForOrder.orderStageId = nt_order_StageId;
            modelSetupTabsForOrder.orderGetId = nt_entityId;
            modelSetupTabsForOrder.orderGetName = nt_Name;
            modelSetupTabsForOrder.nt_order_stage = nt_order_stage;
            modelSetupTabsForOrder.nt_order_canEdit = nt_order_canEdit;
            modelSetupTabsForOrder.nt_order_addedToAccount = nt_order_addedToAccount;
            modelSetupTabsForOrder.nt_order_RelatedEntityId = nt_order_RelatedEntityId;
            modelSetupTabsForOrder.nt_order_RelatedEntityName = nt_order_RelatedEntityName;
            modelSetupTabsForOrder.nt_order_RelatedEntityController = nt_order_RelatedEntityController;
            modelSetupTabsForOrder.nt_order_RelatedEntityOwn = nt_order_RelatedEntityOwn;
            modelSetupTabsForOrder.nt_order_relatedEntityOpportunityId = nt_order_relatedEntityOpportunityId;
            modelSetupTabsForOrder.nt_order_relatedEntityOpportunityDisplayname = nt_order_relatedEntityOpportunityDisplayname;
            modelSetupTabsForOrder.nt_order_relatedEntityOpportunityClassName = nt_order_relatedEntityOpportunityClassName;
            modelSetupTabsForOrder.nt_order_relatedEntityOpportunityOwn = nt_order_relatedEntityOpportunityOwn;
            modelSetupTabsForOrder.nt_order_documentStatus = nt_order_documentStatus;
            modelSetupTabsForOrder.nt_order_documentCanApprove = nt_order_documentCanApprove;
            modelSetupTabsForOrder.nt_order_documentApplicationApproval = nt_order_documentApplicationApproval;
            modelSetupTabsForOrder.nt_order_documentApprovedByName = nt_order_documentApprovedByName;
            modelSetupTabsForOrder.nt_order_documentApproveDate = nt_order_documentApproveDate;
            modelSetupTabsForOrder.nt_order_documentStatusColor = nt_order_documentStatusColor;
            modelSetupTabsForOrder.nt_order_documentApprovalDescription = nt_order_documentApprovalDescription;
            modelSetupTabsForOrder.orderJsonAttn = nt_order_JsonAttn;
            modelSetupTabsForOrder.jsonReadersIdToString = nt_jsonReadersIdToString;
            modelSetupTabsForOrder.jsonWritersIdToString = nt_jsonWritersIdToString;
            modelSetupTabsForOrder.jsonOrderGet =  jsonOrderGet;
            modelSetupTabsForOrder.tabname =  "emails";

            TabHelpers.setupTabsForOrder(modelSetupTabsForOrder);
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only logs; the item is handled by the superclass.
        Log.d(TAG, "fOrderEmails onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d(TAG, "fOrderEmails onPrepareOptionsMenu fired");

    }


    // Called from PullToRefreshListView
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.d(TAG, "fOrderEmails onRefresh fired");
        RunTask(true);
    }

    /**
     * Each call sends one analytics event: the category is this class's simple name, the action is
     * currentSelectedDomain and the label is empty. It then creates and starts a fresh task.
     */
    private void RunTask(Boolean clearAdapterToCompleteRefresh) {
        Log.d(TAG, "fOrderEmails - RunTask fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh);
        // Send an analytics event for this screen
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(getClass().getSimpleName())
                        .setAction(currentSelectedDomain)
                        .setLabel("")
                        .build()
        );


        // A new instance is needed each time because an AsyncTask can be executed only once. An
        // older task still running is not cancelled; its reference is simply replaced.
        factory = new TaskOrderMails(asyncListenerOrderMails, getActivity(), nt_entityId, fList, adapter, clearAdapterToCompleteRefresh);
        factory.execute();                           /* Starts the task on a background thread. Call on UI thread */
        Log.d(TAG, "fOrderEmails - RunTask - exiting");
    }



    /**
     * Adapter for the mail rows. One view type is declared, so any recycled row may be reused for
     * any position.
     */
    public final class ArrayAdapterExtension extends ArrayAdapter<ModelOrderMails.Mail> {
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        private ArrayAdapterExtension(Context context, List<ModelOrderMails.Mail> objects) {
            // The resource id is 0 because getView inflates its own row layout instead of using
            // the default one.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The inflater comes from getActivity(), so rows can be built only while the fragment
            // is attached.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = convertView;

            String sendDate = "";
            String readDate = "";

            // reuse views
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.sales_sendmail_row, parent, false);
            }

            ModelOrderMails.Mail notificationItem = getItem(position);

            TextView tv_frommail = (TextView) rowView.findViewById(R.id.tv_frommail);
            TextView tv_tomail = (TextView) rowView.findViewById(R.id.tv_tomail);
            TextView tv_send = (TextView) rowView.findViewById(R.id.tv_send);
            TextView tv_read = (TextView) rowView.findViewById(R.id.tv_read);
            TextView tv_subject = (TextView) rowView.findViewById(R.id.tv_subject);
            TextView tv_body= (TextView) rowView.findViewById(R.id.tv_body);

            // Makes links in the HTML body clickable inside the row.
            tv_body.setMovementMethod(LinkMovementMethod.getInstance());

            //  format date/time
            if (notificationItem.SendDate != null) {
                // Both dates are wrapped in a Joda DateTime and formatted by RelDate with the same
                // flag set.
                sendDate = RelDate.DateViewer(activity, new DateTime(notificationItem.SendDate), true, false, true, false);
            }
            if (notificationItem.ReadDate != null) {
                readDate = RelDate.DateViewer(activity, new DateTime(notificationItem.ReadDate), true, false, true, false);
            }



            // Update the TextView
            tv_frommail.setText(notificationItem.FromIndividual.Displayname);
            tv_tomail.setText(notificationItem.ToEmail);
            tv_send.setText(sendDate);
            tv_read.setText(readDate);
            tv_subject.setText(notificationItem.Subject);
            // The body is parsed as HTML, so tags are rendered and links become clickable through
            // the movement method set above.
            tv_body.setText(Html.fromHtml(notificationItem.Body));

            return rowView;
        }

    }
}
