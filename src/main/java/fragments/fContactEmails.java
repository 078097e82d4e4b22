/*
 * Shows the e-mails of one contact in a pull-to-refresh list, below a contact header with tabs.
 * onCreateView reads the contact's fields from the arguments bundle, builds an empty adapter and
 * wires the header tabs. onActivityCreated then starts the first load through RunTask. Each pull
 * repeats that load. Every run creates a TaskContactMails that receives the list view, the adapter
 * and a clear flag, and onDetach cancels the most recent one. ArrayAdapterExtension renders each
 * Mail row with relative dates and an HTML body.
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

import asynctasks.TaskContactMails;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.RelDate;
import helpers.TabHelpers;

import java.util.ArrayList;
import java.util.List;

import models.ModelContactMails.Mail;

import org.joda.time.DateTime;

public class fContactEmails extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Created in onCreateView. onActivityCreated uses it, so it must run after the view exists.
     */
    private PullToRefreshListView fList;
    private ArrayAdapterExtension adapter;
    /**
     * Holds only the last task started by RunTask, because each refresh replaces it. Only that
     * task is cancelled in onDetach.
     */
    private TaskContactMails factory;

    private Activity activity;

    private boolean showstats;

    private String
            selectedDomainOfId,
            nt_entityType,
            nt_ProfilePictureFileKey,
            nt_Name,
            nt_jsonReadersIdToString,
            nt_jsonWritersIdToString,
            nt_Position,
            nt_CompanyName;

    private int nt_CompanyId;

    /**
     * Defaults to 0 in onCreateView and stays 0 when the bundle has no "nt_entityId". This value
     * is the id handed to the load task.
     */
    private Integer nt_entityId;

    private Boolean
            nt_bIsOwn = false,
            nt_contact_notemployed = false,
            nt_contact_isFavorite = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fContactEmails onCreate fired");

        super.onCreate(savedInstanceState);
        // A retained instance keeps these fields across configuration changes. onCreateView still
        // runs again and rebuilds fList and adapter.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fContactEmails onStart fired");
    }

    @Override
    public void onResume() {
        Log.d("TEAMGRAM", "fContactEmails onResume fired");

        super.onResume();
        activity.setTitle(Html.fromHtml(getString(R.string.sales_tab_email)));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fContactEmails onActivityCreated fired");

        super.onActivityCreated(savedInstanceState);

        fList.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
        fList.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label));
        fList.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));

        fList.setShowIndicator(false);
        // Shows the refreshing indicator right away, since the first load starts here and not
        // through a pull gesture.
        fList.setRefreshing(true);

        // The first load happens once the activity exists, with true so the adapter starts from
        // scratch.
        RunTask(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("TEAMGRAM", "fContactEmails onSaveInstanceState fired");

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fContactEmails onAttach fired");

        super.onAttach(activity);
        this.activity = activity;

        // The listener is created here, before onCreateView and onActivityCreated. RunTask
        // therefore never passes a null listener to the task.
        asyncListenerContactMails = new TaskContactMails.AsyncListenerContactMails() {
            @Override
            public void onComplete() {
                Log.d("TEAMGRAM", "fContactEmails asyncListenerLeadMails onComplete");
            }
        };
    }


    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fContactEmails onDetach fired");

        super.onDetach();
        if (factory != null) {
            // This will cancel any running AsyncTasks on fragment detach.
            Log.d("TEAMGRAM", "fContactEmails onDetach - task cancel initiated.");

            // cancel(true) also allows the running task's thread to be interrupted. The detached
            // fragment then gets no further load work.
            factory.cancel(true);
        }
    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fContactEmails onPause fired");

        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(pref);
        // Read from preferences before the bundle's domain is compared below. The analytics action
        // in RunTask uses this value.
        currentSelectedDomain = config.SelectedDomain();
        Log.d("TEAMGRAM", "fContactEmails onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

        View v = inflater.inflate(R.layout.contact_mails, container, false);

        Bundle bundle = this.getArguments();
        // These defaults apply when no arguments were supplied. Inside the bundle branch,
        // getString without a default returns null for a missing key, so nt_Name and nt_entityType
        // can become null there.
        nt_entityId = 0;
        nt_entityType = "";
        nt_Name = "";
        if (bundle != null) {
            selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");
            // When the bundle names a different domain, it is saved as the selected one. Later
            // reads of config.SelectedDomain() then match the contact's domain.
            if (!selectedDomainOfId.equals(config.SelectedDomain())) {
                Log.d("TEAMGRAM", "fContactEmails onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + config.SelectedDomain() + " changing domain");
                config.SaveSelectedDomain(selectedDomainOfId);
            }

            nt_entityId = bundle.getInt("nt_entityId", 0);
            nt_Name = bundle.getString("nt_Name");
            nt_entityType = bundle.getString("nt_entityType");
            nt_ProfilePictureFileKey = bundle.getString("nt_ProfilePictureFileKey");

            nt_jsonReadersIdToString = bundle.getString("nt_jsonReadersIdToString", "");
            nt_jsonWritersIdToString = bundle.getString("nt_jsonWritersIdToString", "");

            nt_Position = bundle.getString("nt_Position");
            nt_CompanyId = bundle.getInt("nt_CompanyId", 0);
            nt_CompanyName = bundle.getString("nt_CompanyName");

            nt_bIsOwn = bundle.getBoolean("nt_bIsOwn", false);
            nt_contact_notemployed = bundle.getBoolean("nt_contact_notemployed", false);
            nt_contact_isFavorite = bundle.getBoolean("nt_contact_isFavorite", false);

            showstats = bundle.getBoolean("showstats");

            Log.d("TEAMGRAM", "fContactEmails onCreateView bundle: entityId:" + nt_entityId);
        }

        fList = (PullToRefreshListView) v.findViewById(R.id.lstview);
        // The adapter starts empty and wraps a new list on each view creation. The load task fills
        // it.
        adapter = new ArrayAdapterExtension(getActivity().getApplicationContext(), new ArrayList<Mail>());
        fList.setAdapter(adapter);
        fList.setOnRefreshListener(this);


        RelativeLayout titleView = (RelativeLayout) v.findViewById(R.id.include_contact_header);
        titleView.setVisibility(View.VISIBLE);
        // The final "emails" argument names the tab this fragment represents within the contact's
        // tab set.
        TabHelpers.setupTabsForContact(activity, v, getFragmentManager(), config, nt_ProfilePictureFileKey, showstats, nt_entityId, nt_Name, nt_Position, nt_CompanyId, nt_CompanyName, nt_contact_notemployed, nt_bIsOwn, nt_contact_isFavorite, nt_jsonReadersIdToString, nt_jsonWritersIdToString, "emails");

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { //ActionBar
        Log.d("TEAMGRAM", "fContactEmails onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());

        return super.onOptionsItemSelected(item); // Handle selection.
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fContactEmails onPrepareOptionsMenu fired");
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.d("TEAMGRAM", "fContactEmails onRefresh fired");

        // true again, so a pull replaces the list contents rather than adding to them.
        RunTask(true);
    }

    private void RunTask(Boolean clearAdapterToCompleteRefresh) {
        Log.d("TEAMGRAM", "fContactEmails - RunTask fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh);

        Tracker t = MyApplication.getGaTracker();
        // Logs one analytics event per load, with this class's simple name as the category and the
        // current domain as the action.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(getClass().getSimpleName())
                .setAction(currentSelectedDomain)
                .setLabel("")
                .build());

        // A new task is built on every call because an AsyncTask can run only once. The previous
        // factory reference is overwritten without being cancelled.
        factory = new TaskContactMails(asyncListenerContactMails, getActivity(), nt_entityId, fList, adapter, clearAdapterToCompleteRefresh);
        factory.execute();
        Log.d("TEAMGRAM", "fContactEmails - RunTask - exiting");
    }

    // Assigned in onAttach.
    public TaskContactMails.AsyncListenerContactMails asyncListenerContactMails;


    public final class ArrayAdapterExtension extends ArrayAdapter<Mail> {

        private ArrayAdapterExtension(Context mainActivityConntext, List<Mail> objects) {
            // Resource 0 is passed because getView inflates its own row layout and never relies on
            // the base class to do it.
            super(mainActivityConntext, 0, objects);
        }

        @Override
        public int getViewTypeCount() {
            // One view type, so any recycled row can be reused for any position.
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View rowView;

            if (convertView == null) {
                // A row is inflated only when there is no view to recycle. Otherwise the recycled
                // view's text fields are overwritten below.
                rowView = inflater.inflate(R.layout.sales_sendmail_row, parent, false);
            } else {
                rowView = convertView;
            }

            Mail rowItem = getItem(position);

            TextView fromMail = (TextView) rowView.findViewById(R.id.tv_frommail);
            TextView toMail = (TextView) rowView.findViewById(R.id.tv_tomail);
            TextView sendDate = (TextView) rowView.findViewById(R.id.tv_send);
            TextView readDate = (TextView) rowView.findViewById(R.id.tv_read);
            TextView subject = (TextView) rowView.findViewById(R.id.tv_subject);
            TextView body = (TextView) rowView.findViewById(R.id.tv_body);
            // Lets links inside the HTML body be tapped.
            body.setMovementMethod(LinkMovementMethod.getInstance());

            CharSequence SendDate = "";
            // A null date leaves the text empty. Every field is set on each call, so a recycled
            // row never keeps the previous mail's date.
            if (rowItem.SendDate != null) {
                SendDate = RelDate.DateViewer(activity, new DateTime(rowItem.SendDate), true, false, true, false);
            }

            CharSequence ReadDate = "";
            if (rowItem.ReadDate != null) {
                ReadDate = RelDate.DateViewer(activity, new DateTime(rowItem.ReadDate), true, false, true, false);
            }

            // Assumes FromIndividual is non-null, because Displayname is read without a check.
            fromMail.setText(rowItem.FromIndividual.Displayname);
            toMail.setText(rowItem.ToEmail);
            sendDate.setText(SendDate);
            readDate.setText(ReadDate);
            subject.setText(rowItem.Subject);
            // The body is stored as HTML and rendered as styled text, which keeps its links live
            // for the movement method above.
            body.setText(Html.fromHtml(rowItem.Body));

            return rowView;
        }
    }

}
