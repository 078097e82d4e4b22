/*
 * Shows a tabbed screen of tag pages: a ViewPager filled by TabFragmentPagerAdapter, with a
 * SlidingTabLayout strip bound to it. The instance is retained and enables an options menu, and
 * the activity title is set on attach. The remaining lifecycle and menu overrides only log and
 * delegate to the base class.
 */
package fragments;

import android.app.Activity;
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

import androidx.viewpager.widget.ViewPager;

import com.syvivik.R;
import com.syvivik.SlidingTabLayout;
import com.syvivik.TabFragmentPagerAdapter;

import helpers.Config;

public class fTagTabs extends BaseFragment {

	/**
	 * Host activity saved in onAttach and used as the context for preferences and the pager
	 * adapter in onCreateView.
	 */
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fTagTabs onCreate fired");
		super.onCreate(savedInstanceState);
		// Retained across configuration changes; setHasOptionsMenu lets the menu callbacks below
		// be called for this fragment.
		this.setRetainInstance(true);
		this.setHasOptionsMenu(true);
	}

	/*
	 * Called after Create and before Resume
	 */
	public void onStart() {
		super.onStart();
		Log.d("TEAMGRAM", "fTagTabs onStart fired");
	}

	@Override
	public void onResume() {
		Log.d("TEAMGRAM", "fTagTabs onResume fired");
		super.onResume();
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fTagTabs onActivityCreated fired");
		super.onActivityCreated(savedInstanceState);


	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("TEAMGRAM", "fTagTabs onSaveInstanceState fired");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("TEAMGRAM", "fTagTabs onAttach fired");

		super.onAttach(activity);
		this.activity = activity;
		// The title is set on every attach, from a resource string parsed as HTML.
		activity.setTitle(Html.fromHtml(getString(R.string.nav_tags)));
	}

	@Override
	public void onDetach() {
		Log.d("TEAMGRAM", "fTagTabs onDetach fired");
		super.onDetach();
	}

	@Override
	public void onPause() {
		Log.d("TEAMGRAM", "fTagTabs onPause fired");

		super.onPause();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		// Config and currentSelectedDomain are refreshed from default shared preferences each time
		// the view is built.
		config = new Config(sharedPref);
		currentSelectedDomain = config.SelectedDomain();

		Log.d("TEAMGRAM", "fTagTabs onCreateView fired - savedInstanceState:"+savedInstanceState+" - config.SelectedDomain:"+config.SelectedDomain());

		View view = inflater.inflate(R.layout.tags_tabs, container, false);

		// The child fragment manager ties the tab pages to this fragment's lifecycle instead of
		// the activity's.
		TabFragmentPagerAdapter adapterViewPager = new TabFragmentPagerAdapter(getChildFragmentManager(), activity);
		ViewPager vpPager = (ViewPager) view.findViewById(R.id.viewpager);
		vpPager.setAdapter(adapterViewPager);
		SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
		// Tabs share the strip's width equally, and the strip is bound only after the pager has
		// its adapter.
		slidingTabLayout.setDistributeEvenly(true);
		slidingTabLayout.setViewPager(vpPager);

		return view;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Log.d("TEAMGRAM", "fTagTabs onOptionsItemSelected fired. item.getItemId():"+item.getItemId());

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu (Menu menu){
		super.onPrepareOptionsMenu(menu);
		Log.d("TEAMGRAM", "fTagTabs onPrepareOptionsMenu fired");
	}
}
