/*
 * Shows the dashboard layout as a fragment with an options menu, and hides the search action while
 * it is displayed.
 */
package fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.syvivik.R;

public class fMainFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Log.d("TEAMGRAM", "fMainFragment onCreate fired");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.dashboard, container, false);
		return rootView;

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Log.d("TEAMGRAM", "fMainFragment onPrepareOptionsMenu fired");
		// The menu may not contain a search item, so it is hidden only when findItem returns one.
		MenuItem item = menu.findItem(R.id.search);
		if (item != null) {
			item.setVisible(false);
		}
	}

}
