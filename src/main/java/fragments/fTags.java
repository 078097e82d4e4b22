/*
 * The lifecycle order matters: onAttach keeps the activity, onCreateView builds the list and its
 * adapter over an empty list, and onActivityCreated, which runs after both, sets the title and
 * starts the first load. A pull calls onRefresh, which starts that same load again.
 */
package fragments;

import adapters.TagsArrayAdapterExtension;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import asynctasks.TaskTagsGet;

import com.syvivik.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import helpers.Config;

import java.util.ArrayList;

import models.ModelTagList;

/**
 * Lists the tags in a pull-to-refresh list; each tag links to a search for it. Every refresh,
 * including the first one started from onActivityCreated, runs TaskTagsGet with the same adapter.
 */
public class fTags extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {
    private TagsArrayAdapterExtension adapter;

    private PullToRefreshListView fList;
    private Activity activity;

    public static fTags newInstance() {
        return new fTags();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fTags onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
        // The nav_tags string is parsed as HTML for the title.
        activity.setTitle(Html.fromHtml(getString(R.string.nav_tags)));
        // Hides the library's pull indicator.
        fList.setShowIndicator(false);
        // The spinner is switched on by hand because the first load is not started by a pull.
        fList.setRefreshing(true);
        RunTask();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fTags onAttach fired");
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(sharedPrefs);
        currentSelectedDomain = config.SelectedDomain();
        Log.d("TEAMGRAM", "fTags onCreateView fired - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + config.SelectedDomain());
        View view = inflater.inflate(R.layout.hashtags, container, false);
        fList = (PullToRefreshListView) view.findViewById(R.id.lstview);
        // Starts empty; the list and this adapter are what each TaskTagsGet request is handed.
        adapter = new TagsArrayAdapterExtension(activity, new ArrayList<ModelTagList>(), true);
        fList.setAdapter(adapter);
        fList.setOnRefreshListener(this);
        return view;
    }

    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.d("TEAMGRAM", "fTags onRefresh fired");
        RunTask();
    }

    private void RunTask() {
        Log.d("TEAMGRAM", "fTags - RunTask fired");
        // No listener is passed, so the fragment keeps no paging or result state of its own.
        new TaskTagsGet(null, getActivity(), fList, adapter).execute();
    }
}
