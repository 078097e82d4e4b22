/*
 * Shows a pull-to-refresh list of people, optionally narrowed to a department given in the
 * fragment arguments, and opens a detail screen when a row is tapped. onCreateView reads the
 * selected domain from preferences, builds an empty adapter and wires the refresh, load-more and
 * click listeners. onActivityCreated then sets the loading labels and starts the first load. Every
 * load goes through RunTask, which hands the list view, adapter and department id to
 * TaskUsersListGet and executes it. The shared fields page, mHaveMoreDataToLoad and factory tie
 * the listeners, RunTask and onDetach together.
 */
package fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskUsersListGet;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import helpers.Config;
import helpers.TabHelpers;

import java.util.ArrayList;
import java.util.List;

import models.ModelOwnIndividual;

public class fUsers extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>  {
    /**
     * Set true on each view creation; the load-more listener only starts a task while this is true
     * and returns it as its result.
     */
    public boolean mHaveMoreDataToLoad;
    /**
     * Reset to 1 in onCreateView and on every full refresh; nothing in this class increments it.
     */
    public int page;

    private Activity activity;

    private PullToRefreshListView fList;
    private ArrayAdapterExtensionUsers adapter;
    /**
     * Kept so onDetach can cancel it; each RunTask replaces it, so only the most recent task can
     * be cancelled.
     */
    private TaskUsersListGet factory;
    /**
     * Zero means no department; any value above zero shows the department header and tabs.
     */
    private Integer nt_departmentId;
    private String nt_departmentName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("WORKHUB", "fUsers onCreate fired");
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps these fields across configuration changes, but onCreateView
        // still runs again, rebuilding the adapter and resetting page.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("WORKHUB", "fUsers onStart fired");
    }

    @Override
    public void onResume() {
        Log.d("WORKHUB", "fUsers onResume fired");
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        Log.d("WORKHUB", "fUsers onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
        activity.setTitle(Html.fromHtml(getString(R.string.nav_users)));
        fList.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
        fList.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label));
        fList.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));
        fList.setShowIndicator(false);
        // Shows the refresh indicator before the first load, and makes the load-more listener skip
        // while it stays on.
        fList.setRefreshing(true);
        RunTask(true);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d("WORKHUB", "fUsers onSaveInstanceState fired");
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("WORKHUB", "fUsers onAttach fired");
        super.onAttach(activity);
        // Kept because onCreateView needs it for preferences and the adapter context, and the
        // framework attaches before creating the view.
        this.activity = activity;
        this.activity.setTitle(Html.fromHtml(getString(R.string.nav_users)));
    }

    @Override
    public void onDetach() {
        Log.d("WORKHUB", "fUsers onDetach fired");
        super.onDetach();

        // Null until the first RunTask, so detaching before any load does nothing.
        if(factory != null)
        {
            Log.d("WORKHUB", "fUsers onDetach - task cancel initiated.");
            factory.cancel(true);
        }
    }

    @Override
    public void onPause() {
        Log.d("WORKHUB", "fUsers onPause fired");
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(preferences);
        // Read once for the analytics action; row image URLs and detail arguments call
        // SelectedDomain again.
        currentSelectedDomain = config.SelectedDomain();
        Log.d("WORKHUB", "fUsers onCreateView fired - savedInstanceState:"+savedInstanceState+" - config.SelectedDomain:"+config.SelectedDomain());
        Bundle bundle = this.getArguments();
        nt_departmentId = 0;
        nt_departmentName = "";
        if(bundle != null) {
            Log.d("WORKHUB", "fUsers onCreateView - bundle:" + bundle);
            // Missing keys give 0 for the id and null for the name, replacing the empty-string
            // defaults above.
            nt_departmentId = bundle.getInt("nt_departmentId", 0);
            nt_departmentName = bundle.getString("nt_departmentName");
        }
        View view = inflater.inflate(R.layout.users, container, false);
        // For example an id of 7 shows the header and tabs, while 0 or a negative id leaves them
        // hidden.
        if(nt_departmentId > 0){
            RelativeLayout includeHeader = (RelativeLayout) view.findViewById(R.id.include_department_header);
            includeHeader.setVisibility(View.VISIBLE);
            TabHelpers.setupTabsForDepartment(activity, view, getFragmentManager(), config, nt_departmentId,nt_departmentName, "users");
        }

        page = 1;

        fList = (PullToRefreshListView) view.findViewById(R.id.lstview);

        this.mHaveMoreDataToLoad = true;
        // Starts empty each time the view is built, so the first load always fills from scratch.
        adapter = new ArrayAdapterExtensionUsers(activity.getApplicationContext(), new ArrayList<ModelOwnIndividual>());
        fList.setAdapter(adapter);

        fList.setOnLoadMoreListener(loadMoreListener);
        fList.setOnRefreshListener(this);
        fList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("WORKHUB", "fUsers onCreateView onItemClick - position:"+position+" - id:"+id);
                // The position comes from the inner ListView, so the item is looked up through
                // that view rather than the adapter directly.
                ModelOwnIndividual itemData = (ModelOwnIndividual) ((ListView) fList.getRefreshableView()).getItemAtPosition(position);
                Log.d("WORKHUB", "fUsers onCreateView onItemClick - :"+itemData.Name+" - itemData.Id:"+itemData.Id);

                //Open the user detail fragment.
                FragmentManager fragmentManager = getFragmentManager();
                fUserDetail fragment = new fUserDetail();

                Bundle args = new Bundle();
                args.putInt("id", itemData.Id);
                args.putBoolean("showstats", itemData.ShowStats);
                // The domain travels with the id so the detail screen uses the same domain as this
                // list.
                args.putString("selectedDomainOfId",config.SelectedDomain());
                fragment.setArguments(args);

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment, "userDetail");
                fragmentTransaction.addToBackStack(null);
                // Allows the replace even after state has been saved, at the cost of losing the
                // transaction if the activity is then restored.
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("WORKHUB", "fUsers onOptionsItemSelected fired. item.getItemId():"+item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("WORKHUB","fUsers onPrepareOptionsMenu fired");
    }

    /**
     * Passes resource id 0 to the base class because getView inflates its own row layout.
     */
    public final class ArrayAdapterExtensionUsers extends ArrayAdapter<ModelOwnIndividual> {
        private ArrayAdapterExtensionUsers(Context context, List<ModelOwnIndividual> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Activity activity = getActivity();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = convertView;
            // Reuses a recycled row when given one; only new rows are inflated.
            if (convertView == null) {
                v = inflater.inflate(R.layout.users_row, parent, false);
            }

            ModelOwnIndividual item = getItem(position);

            TextView tText = (TextView) v.findViewById(R.id.tv_header);
            ImageView imageView = (ImageView) v.findViewById(R.id.iv_picture);

            tText.setText(item.Name);
            // The id is stored as the text view's tag alongside the displayed name.
            tText.setTag(item.Id);

            // For a domain of acme and id 42 this yields a path ending
            // acme/Attachment/GetProfileImageWithId?id=42&size=large.
            String getProfileImageWithIdUrl = String.format("https://api.workhub.example/%s/Attachment/GetProfileImageWithId?id=%s&size=%s", config.SelectedDomain(), item.Id, "large");

            Log.d("WORKHUB", "fUsers - ArrayAdapterExtensionUsers - getProfileImageWithIdUrl: " + getProfileImageWithIdUrl);

            // The image loads asynchronously into the row's image view.
            ImageLoader.getInstance().displayImage(getProfileImageWithIdUrl, imageView);
            return v;
        }

        @Override
        public int getViewTypeCount() {
            // Every row uses the same layout, so one view type with index 0 keeps recycling
            // consistent.
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.d("WORKHUB", "fUsers onRefresh fired");
        // A pull refresh always restarts from the first page.
        this.RunTask(true);
    }

    private PullToRefreshListView.OnLoadMoreListener loadMoreListener = new PullToRefreshListView.OnLoadMoreListener() {
        @Override
        public boolean onLoadMore() {
            // Skips while a refresh is showing so two loads do not run at once.
            if (!fList.isRefreshing()) {
                if (true == mHaveMoreDataToLoad) {
                    Log.d("WORKHUB", "fUsers - onLoadMore - Calling RunTask");
                    RunTask(false);
                } else {
                    Log.d("WORKHUB", "fUsers - onLoadMore - nomoredatatoload");
                }
            } else {
                Log.d("WORKHUB", "fUsers - onLoadMore - Already in refreshing mode.");
            }

            // Returns the flag even when no task was started because a refresh was in progress.
            return mHaveMoreDataToLoad;
        }
    };

    private void RunTask(Boolean clearAdapterToCompleteRefresh) {
        Log.d("WORKHUB","fUsers - RunTask fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh + " - page:" + this.page + " - adapter.getCount():" + this.adapter.getCount());

        // False, used by load-more, leaves page as it is.
        if (clearAdapterToCompleteRefresh) {
            page = 1;
        }

        // Sends one analytics event per load, with the class name as category and the domain as
        // action.
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                .setCategory(this.getClass().getSimpleName())
                .setAction(currentSelectedDomain)
                .setLabel("")
                .build());

        // Both refresh and load-more build the task the same way; the refresh flag only changes
        // page above.
        factory = new TaskUsersListGet(activity, fList, adapter, this.nt_departmentId, true);
        factory.execute();

        Log.d("WORKHUB", "fUsers - RunTask - exiting");
    }
}
