/*
 * Lists departments in a pull-to-refresh list and opens a users screen for a tapped department.
 * Loads run through RunTask, which starts a TaskDepartmentsList bound to the list view and the
 * adapter. The first load is started from onActivityCreated, a pull gesture starts a full refresh,
 * and scrolling to the end starts a further load only while no refresh is showing and more data is
 * flagged. The onCreateView, onActivityCreated, refresh and detach callbacks share the list,
 * adapter, page and task fields, so onCreateView must build them before the other callbacks use
 * them.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskDepartmentsList;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import helpers.Config;

import java.util.ArrayList;
import java.util.List;

import models.ModelDepartment;

public class fDepartments extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Public and set to true on each view creation; nothing in this class sets it false.
     * loadMoreListener reads it both to decide whether to load and as its return value.
     */
    public boolean mHaveMoreDataToLoad;
    /**
     * Reset to 1 on view creation and on every full refresh; this class never advances it.
     */
    public int page;
    private ArrayAdapterExtensionDepartments adapter;
    private Activity activity;
    private PullToRefreshListView fList;
    /**
     * Holds only the most recently started task, because each RunTask overwrites it, so onDetach
     * can cancel just that one.
     */
    private TaskDepartmentsList factory;
    private PullToRefreshListView.OnLoadMoreListener loadMoreListener = new PullToRefreshListView.OnLoadMoreListener() {

        @Override
        public boolean onLoadMore() {

            // Skips loading while the list shows its refreshing state, so a page load never starts
            // on top of a running refresh.
            if (!fList.isRefreshing()) {
                if (true == mHaveMoreDataToLoad) {
                    Log.d("TEAMGRAM", "fDepartments - onLoadMore - Calling RunTask");

                    RunTask(false);
                } else {
                    Log.d("TEAMGRAM", "fDepartments - onLoadMore - nomoredatatoload");
                }
            } else {
                Log.d("TEAMGRAM", "fDepartments - onLoadMore - Already in refreshing mode.");
            }

            // RunTask does not touch the flag, so the return value is the flag as it stood on
            // entry.
            return mHaveMoreDataToLoad;
        }

    };

    public void onCreate(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fDepartments onCreate fired");
        super.onCreate(savedInstanceState);
        // The retained instance keeps the task reference across configuration changes, but
        // onCreateView still replaces the adapter and resets the page.
        setRetainInstance(true);
        setHasOptionsMenu(true);


    }

    public void onStart() {


        super.onStart();

        Log.d("TEAMGRAM", "fDepartments onStart fired");
    }

    @Override
    public void onResume() {
        Log.d("TEAMGRAM", "fDepartments onResume fired");
        super.onResume();
    }


    public void onActivityCreated(Bundle savedInstanceState) {

        Log.d("TEAMGRAM", "fDepartments onActivityCreated fired");


        super.onActivityCreated(savedInstanceState);

        activity.setTitle(Html.fromHtml(getString(R.string.nav_departments)));

        // fList is assigned in onCreateView, which runs before onActivityCreated, so it is set by
        // the time these labels are applied.
        fList.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
        fList.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label));
        fList.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));
        fList.setShowIndicator(false);
        // While this refreshing state stays on, onLoadMore declines to start another load.
        fList.setRefreshing(true);

        // Initial full load: page goes back to 1 before the task starts.
        RunTask(true);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("TEAMGRAM", "fDepartments onSaveInstanceState fired");

        super.onSaveInstanceState(outState);
    }

    public void onAttach(Activity secondactivity) {

        Log.d("TEAMGRAM", "fDepartments onAttach fired");


        super.onAttach(secondactivity);


        activity = secondactivity;

        // getString works here because super.onAttach has already attached the fragment.
        activity.setTitle(Html.fromHtml(getString(R.string.nav_departments)));

    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fDepartments onDetach fired");
        super.onDetach();
        if (factory != null) {
            Log.d("TEAMGRAM", "fDepartments onDetach - task cancel initiated.");
            // Asks the running task to stop, allowing interruption of its worker, so a load still
            // in flight is cancelled when the fragment leaves its activity.
            factory.cancel(true);
        }


    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fDepartments onPause fired");
        super.onPause();

    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(preferences);
        currentSelectedDomain = config.SelectedDomain();

        Log.d("TEAMGRAM", "fDepartments onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);


        final View view = inflater.inflate(R.layout.departments, container, false);

        page = 1;

        fList = (PullToRefreshListView) view.findViewById(R.id.lstview);

        mHaveMoreDataToLoad = true;

        // A fresh empty adapter on every view creation, so a rebuilt list starts empty until the
        // task fills it.
        adapter = new ArrayAdapterExtensionDepartments(activity.getApplicationContext(), new ArrayList<ModelDepartment>());
        fList.setAdapter(adapter);
        fList.setOnLoadMoreListener(loadMoreListener);

        fList.setOnRefreshListener(this);

        fList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                Log.d("TEAMGRAM", "fDepartments onCreateView onItemClick - position:" + position + " - id:" + id);
                // The item is looked up through the inner ListView that holds the adapter rows.
                ListView lv = fList.getRefreshableView();
                ModelDepartment itemData = (ModelDepartment) lv.getItemAtPosition(position);
                Log.d("TEAMGRAM", "fDepartments onCreateView onItemClick - :" + itemData.Name + " - itemData.Id:" + itemData.Id);


                fUsers fragment = new fUsers();

                Bundle args = new Bundle();
                // Carries the domain selected at click time, plus the department id and name under
                // the nt_ keys.
                args.putString("selectedDomainOfId", config.SelectedDomain());
                args.putInt("nt_departmentId", itemData.Id);
                args.putString("nt_departmentName", itemData.Name);
                fragment.setArguments(args);

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replaces the content frame's current fragment and tags the new one "users".
                fragmentTransaction.replace(R.id.content_frame, fragment, "users");

                // With the transaction on the back stack, Back returns to this list.
                fragmentTransaction.addToBackStack(null);
                // Unlike commit, this does not throw if the activity state was already saved, but
                // the transaction can then be lost on restore.
                fragmentTransaction.commitAllowingStateLoss();
            }


        });
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.d("TEAMGRAM", "fDepartments onOptionsItemSelected fired. item.getItemId():" + item.getItemId());

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        Log.d("TEAMGRAM", "fDepartments onPrepareOptionsMenu fired");


    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.d("TEAMGRAM", "fDepartments onRefresh fired");
        // Triggered by the pull gesture; always a full refresh with the page reset.
        RunTask(true);

    }

    private void RunTask(Boolean clearAdapterToCompleteRefresh) {
        Log.d("TEAMGRAM", "fDepartments - RunTask fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh + " - page:" + page + " - adapter.getCount():" + adapter.getCount());

        // The flag only resets the page; the task is constructed with the same arguments either
        // way.
        if (clearAdapterToCompleteRefresh) {
            page = 1;
        }
        // Sends one analytics event per load, for full refreshes and load-more calls alike, with
        // the domain as the action and an empty label.
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                .setCategory(this.getClass().getSimpleName())
                .setAction(currentSelectedDomain)
                .setLabel("")
                .build());

        // The task receives the list view and the adapter directly, so it can change them.
        factory = new TaskDepartmentsList(activity, fList, adapter, true);
        factory.execute();

        Log.d("TEAMGRAM", "fDepartments - RunTask - exiting");
    }

    @SuppressWarnings("unused")
    public final class ArrayAdapterExtensionDepartments extends ArrayAdapter<ModelDepartment> {
        private ArrayAdapterExtensionDepartments(Context context, List<ModelDepartment> groupsList) {
            // Resource id 0 because getView inflates its own row layout rather than relying on the
            // base adapter.
            super(context, 0, groupsList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // The inflater is fetched from the host activity on every call, so getView needs the
            // fragment to be attached.
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Reuses a recycled row when one is offered and inflates a new one only when
            // convertView is null.
            if (view == null) {

                view = inflater.inflate(R.layout.departments_row, parent, false);

            }
            ModelDepartment modelDepartment = getItem(position);
            TextView headerView = (TextView) view.findViewById(R.id.tv_header);
            headerView.setText(modelDepartment.Name);
            // The department id is stored as the header view's tag next to its visible name.
            headerView.setTag(modelDepartment.Id);

            return view;
        }

        @Override
        public int getItemViewType(int position) {
            // With one view type reported, every recycled row is a departments_row and can be
            // reused for any position.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }
    }
}
