/*
 * Hosts the gamification screens as swipeable tabs. A ViewPager is filled by
 * TabFragmentPagerAdapterForGamification, and a SlidingTabLayout is linked to it as the tab
 * header. The title is set when the fragment attaches, and the selected domain is read from
 * preferences when the view is built. Menu callbacks only log and defer to the base class.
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
import com.syvivik.TabFragmentPagerAdapterForGamification;

import helpers.Config;

public class fGamificationTabs extends BaseFragment {

	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fGamificationTabs onCreate fired");
		super.onCreate(savedInstanceState);

		// The retained instance keeps activity across configuration changes. onAttach then
		// refreshes it with the new activity.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("TEAMGRAM", "fGamificationTabs onStart fired");
	}

	@Override
	public void onResume() {
		Log.d("TEAMGRAM", "fGamificationTabs onResume fired");
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fGamificationTabs onActivityCreated fired");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("TEAMGRAM", "fGamificationTabs onSaveInstanceState fired");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("TEAMGRAM", "fGamificationTabs onAttach fired");
		super.onAttach(activity);
		this.activity = activity;

		// Html.fromHtml applies any markup in the string resource to the title text.
		this.activity.setTitle(Html.fromHtml(getString(R.string.nav_gamification)));
	}

	@Override
	public void onDetach() {
		Log.d("TEAMGRAM", "fGamificationTabs onDetach fired");
		super.onDetach();
	}

	@Override
	public void onPause() {
		Log.d("TEAMGRAM", "fGamificationTabs onPause fired");

		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		config = new Config(prefs);
		// Sets config and currentSelectedDomain; this fragment only logs the domain.
		currentSelectedDomain = config.SelectedDomain();

		Log.d("TEAMGRAM", "fGamificationTabs onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

		View v = inflater.inflate(R.layout.gamification_tabs, container, false);

		ViewPager pager = (ViewPager) v.findViewById(R.id.viewpager);
		// The child fragment manager keeps the tab pages nested inside this fragment, so they go
		// away together with it.
		pager.setAdapter(new TabFragmentPagerAdapterForGamification(getChildFragmentManager(), activity));

		SlidingTabLayout tabs = (SlidingTabLayout) v.findViewById(R.id.sliding_tabs);
		// Tabs share the header width equally instead of sizing to their titles.
		tabs.setDistributeEvenly(true);
		tabs.setViewPager(pager);

		return v;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		Log.d("TEAMGRAM", "fGamificationTabs onOptionsItemSelected fired. item.getItemId():" + item.getItemId());

		return super.onOptionsItemSelected(item);
	}

	public void onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);
		Log.d("TEAMGRAM", "fGamificationTabs onPrepareOptionsMenu fired");

	}

}
