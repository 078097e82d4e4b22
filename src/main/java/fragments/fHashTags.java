/*
 * Shows a pull-to-refresh list of tag names, each drawn as a clickable span built by CustomSpans.
 * onAttach keeps the host activity, which onCreateView uses to read preferences, and onCreateView
 * attaches a new empty adapter to the list. onActivityCreated sets the pull labels, shows the
 * loading indicator and starts the first load. Each load, whether from onActivityCreated or from a
 * pull through onRefresh, hands the list and the adapter to a new TaskHashTagsGet.
 * onActivityCreated depends on fList, so onCreateView must have run first.
 */
package fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import asynctasks.TaskHashTagsGet;

import com.syvivik.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import helpers.Config;
import helpers.CustomSpans;

import java.util.ArrayList;
import java.util.List;

import models.ModelTagList;

/**
 * The fragment is its own refresh listener, so a pull on the list calls onRefresh here.
 */
public class fHashTags extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Created again in every onCreateView and passed to each TaskHashTagsGet together with fList.
     */
    private ArrayAdapterExtension adapter;

    /**
     * Reset to 1 in onCreateView; in the code shown it is only written to the log.
     */
    public int page;
    private PullToRefreshListView fList;
    /**
     * Stored in onAttach before any view exists; used for preferences, the title and the row
     * spans.
     */
    private Activity activity;

    public static fHashTags newInstance() {
        return new fHashTags();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fHashTags onCreate fired");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fHashTags onStart fired");
    }

    @Override
    public void onResume() {
        Log.d("TEAMGRAM", "fHashTags onResume fired");
        super.onResume();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fHashTags onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
        activity.setTitle(Html.fromHtml(getString(R.string.nav_tags)));
        // The three labels the pull indicator shows while pulling, on release and while loading.
        fList.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
        fList.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label));
        fList.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));
        fList.setShowIndicator(false);
        // Shows the loading indicator for the first load, which RunTask starts directly and not
        // through onRefresh.
        fList.setRefreshing(true);
        RunTask();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fHashTags onSaveInstanceState fired");
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fHashTags onAttach fired");
        super.onAttach(activity);
        this.activity = activity;
        this.activity.setTitle(Html.fromHtml(getString(R.string.nav_tags)));
    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fHashTags onDetach fired");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fHashTags onPause fired");
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // config and currentSelectedDomain are not declared in this class, so they come from
        // BaseFragment.
        config = new Config(sharedPrefs);
        currentSelectedDomain = config.SelectedDomain();
        Log.d("TEAMGRAM", "fHashTags onCreateView fired - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + config.SelectedDomain());
        View view = inflater.inflate(R.layout.hashtags, container, false);
        page = 1;
        fList = (PullToRefreshListView) view.findViewById(R.id.lstview);
        // The list starts empty, so a recreated view shows no rows until the task supplies them.
        adapter = new ArrayAdapterExtension(getActivity().getApplicationContext(), new ArrayList<ModelTagList>());
        fList.setAdapter(adapter);
        fList.setOnRefreshListener(this);
        return view;
    }

    @Override
    public  boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fHashTags onOptionsItemSelected fired. item.getItemId():"+item.getItemId());

        return super.onOptionsItemSelected(item);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fHashTags onPrepareOptionsMenu fired");
    }

    /**
     * Each pull runs the same load; page is not advanced here.
     */
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.d("TEAMGRAM", "fHashTags onRefresh fired");
        RunTask();
    }

    private void RunTask(){
        Log.d("TEAMGRAM", "fHashTags - RunTask fired -  page:"+ page+" - adapter.getCount():"+adapter.getCount());
        // A new task object is built every time because an AsyncTask instance can be executed only
        // once.
        new TaskHashTagsGet(getActivity(), fList, adapter).execute();
        Log.d("TEAMGRAM", "fHashTags - RunTask - exiting");
    }

    /**
     * Resource id 0 is passed to super because getView inflates each row itself.
     */
    public final class ArrayAdapterExtension extends ArrayAdapter<ModelTagList> {
        private ArrayAdapterExtension(Context context, List<ModelTagList> allValues) {
            super(context, 0, allValues);
        }

        /**
         * With one view type, any recycled convertView is a tags_row and can be reused without
         * checks.
         */
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates only when the list has no recycled row to hand over.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.tags_row, parent, false);
            }
            ModelTagList task = getItem(position);
            TextView tv_header = (TextView) convertView.findViewById(R.id.tv_header);
            tv_header.setLinksClickable(true);
            // LinkMovementMethod is what makes the span receive the taps.
            tv_header.setMovementMethod(LinkMovementMethod.getInstance());
            tv_header.setText(task.Name);


            CheckBox chkTag=(CheckBox)convertView.findViewById(R.id.chkTag);
            // The row layout has a checkbox that this list does not use.
            chkTag.setVisibility(View.GONE);
            SpannableStringBuilder cs = new SpannableStringBuilder(task.Name);
            // The span covers the whole name: for a 5-character name the start is 5 - 5 = 0 and
            // the end is 5.
            cs.setSpan(new CustomSpans.CustomURLSpanSearchHashTags(activity, task.Name), cs.length() - task.Name.length() , cs.length() - 0 , 0);

            // BufferType.SPANNABLE keeps the span on the text, so it can still be tapped.
            tv_header.setText(cs, TextView.BufferType.SPANNABLE);
            return convertView;
        }
    }


}
