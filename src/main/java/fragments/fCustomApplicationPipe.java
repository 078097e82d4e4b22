/*
 * Shows the documents of one custom application as a read-only board with one column per group
 * returned by the server, and pages each column on its own as it is scrolled. onCreateView resets
 * the paging maps and runs one full load (column index -1, getall true), whose callback creates
 * every column and fills it with its first page. Each column's scroll listener later calls RunTask
 * for just that column, and the shared callback appends the new items and refreshes that column's
 * count in its header. mPageArray and mHaveMoreDataToLoadArray, keyed by column index, carry the
 * next page and whether more exists between these calls.
 */
package fragments;

import adapters.PipelineItemAdapterCustomApplications;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import asynctasks.TaskCustomApplicationPipesGet;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.syvivik.RecyclerEndlessOnScrollListener;
import com.google.android.gms.analytics.HitBuilders;
import com.woxthebox.draglistview.BoardView;

import helpers.CommonFunctions;
import helpers.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import models.ModelCustomApplicationPipe;
import models.ModelCustomApplicationPipeItem;

/**
 * Pipeline of one custom application. The columns are the ones of the first full load; each column
 * then pages on its own.
 */
public class fCustomApplicationPipe extends BaseFragment {

	private BoardView mBoardView;
	private Activity activity;
	/**
	 * Next page to request per column index; a missing key means page 1.
	 */
	private Map<Integer, Integer> mPageArray = new HashMap<Integer, Integer>();
	/**
	 * Whether a column may load another page; a column without an entry never triggers a request.
	 */
	private Map<Integer, Boolean> mHaveMoreDataToLoadArray = new HashMap<Integer, Boolean>();
	/**
	 * Holds only the most recently started request, which is the one onDetach cancels.
	 */
	private TaskCustomApplicationPipesGet factory;
	private int appid;
	private String appname;
	private String icon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fCustomApplicationPipe onCreate fired");
		super.onCreate(savedInstanceState);
		// The retained instance keeps its maps across activity recreation, which is why
		// onCreateView clears them before building a new, empty board.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		Log.d("TEAMGRAM", "fCustomApplicationPipe onResume fired");
		super.onResume();
		activity.setTitle(appname);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("TEAMGRAM", "fCustomApplicationPipe onAttach fired");
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		Log.d("TEAMGRAM", "fCustomApplicationPipe onDetach fired");
		super.onDetach();
		if (factory != null) {
			factory.cancel(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("TEAMGRAM", "fCustomApplicationPipe onOptionsItemSelected fired. item.getItemId():" + item.getItemId());
		if (item.getItemId() == R.id.itemList) {
			fCustomApplications fca = new fCustomApplications();
			Bundle bca = new Bundle();
			bca.putInt("id", appid);
			bca.putString("name", appname);
			bca.putString("icon", icon);
			fca.setArguments(bca);

			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.content_frame, fca, "customApplications");
			transaction.addToBackStack(null);
			// commitAllowingStateLoss lets the switch to the list go through even if the activity
			// state was already saved.
			transaction.commitAllowingStateLoss();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Log.d("TEAMGRAM", "fCustomApplicationPipe onPrepareOptionsMenu fired");

		// In the pipeline view search and the pipeline button are hidden and the list button is
		// shown, so the user can switch back to the list.
		MenuItem searchbtn = menu.findItem(R.id.search);
		if (searchbtn != null)
			searchbtn.setVisible(false);

		MenuItem btnList = menu.findItem(R.id.itemList);
		if (btnList != null)
			btnList.setVisible(true);

		MenuItem btnPipe = menu.findItem(R.id.itemPipe);
		if (btnPipe != null)
			btnPipe.setVisible(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		config = new Config(settings);
		currentSelectedDomain = config.SelectedDomain();

		Log.d("TEAMGRAM", "fCustomApplicationPipe onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

		View view = inflater.inflate(R.layout.pipeline, container, false);

		Bundle args = getArguments();
		appid = args.getInt("appid");
		appname = args.getString("appname");
		icon = args.getString("icon");
		String selectedDomainOfId = CommonFunctions.getBundleString(args, "selectedDomainOfId", "selectedDomainOfId", "");
		// A different domain passed in the arguments becomes the selected one, while
		// currentSelectedDomain keeps the value read before the switch.
		if (!selectedDomainOfId.equals(currentSelectedDomain)) {
			config.SaveSelectedDomain(selectedDomainOfId);
		}

		mBoardView = (BoardView) view.findViewById(R.id.board_view);
		mBoardView.setSnapToColumnsWhenScrolling(true);
		mBoardView.setSnapToColumnInLandscape(false);
		mBoardView.setColumnSnapPosition(BoardView.ColumnSnapPosition.CENTER);
		// Dragging is off, so the board only displays items and never moves them between columns.
		mBoardView.setDragEnabled(false);

		// Starting from empty maps makes the full load request page 1, since -1 is never a key.
		mPageArray.clear();
		mHaveMoreDataToLoadArray.clear();
		RunTask(-1, 0, true);

		return view;
	}

	private void addColumn(final int columnIndex, String columnHeader, final int columnId) {
		View header = View.inflate(getActivity(), R.layout.pipeline_column_header, null);
		((TextView) header.findViewById(R.id.text)).setText(columnHeader);
		((TextView) header.findViewById(R.id.item_count)).setText("");

		// Every column starts with an empty adapter and is filled only through mBoardView.addItem
		// in the load callback.
		PipelineItemAdapterCustomApplications listAdapter = new PipelineItemAdapterCustomApplications(activity, mBoardView, new ArrayList<ModelCustomApplicationPipeItem.Item>(), R.layout.pipeline_columnitem_customapplications, R.id.item_layout, true, getFragmentManager(), columnIndex, appid, appname, icon);
		mBoardView.addColumn(listAdapter, header, null, false);

		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		// Each column's RecyclerView gets its own layout manager, which its endless scroll
		// listener also reads.
		mBoardView.getRecyclerView(columnIndex).setLayoutManager(layoutManager);

		// Pagination - load more of this column only
		mBoardView.getRecyclerView(columnIndex).addOnScrollListener(new RecyclerEndlessOnScrollListener(layoutManager) {
			@Override
			public void onLoadMore(int current_page) {
				// Paging is driven by the stored flag and mPageArray, not by current_page; a
				// missing or false flag means no request, so scrolling past the last page does
				// nothing.
				if (mHaveMoreDataToLoadArray.containsKey(columnIndex) && mHaveMoreDataToLoadArray.get(columnIndex)) {
					RunTask(columnIndex, columnId, false);
				}
			}
		});
	}

	private void RunTask(final int columnIndex, int columnId, final boolean getall) {
		Log.d("TEAMGRAM", "fCustomApplicationPipe - RunTask fired - columnIndex:" + columnIndex + " - getall:" + getall);
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(getClass().getSimpleName()).setAction(currentSelectedDomain).setLabel("").build());

		// Read once per request, so the size sent to the server and the more-data check in the
		// callback use the same value.
		final int pageSize = config.PageSize();

		TaskCustomApplicationPipesGet.AsyncListenerCustomApplicationPipe asyncListener = new TaskCustomApplicationPipesGet.AsyncListenerCustomApplicationPipe() {
			public void onComplete(int page, Boolean clearAdapterToCompleteRefresh, ModelCustomApplicationPipe data) {
				// Runs before the null check, so the menu is refreshed even when a load returns
				// nothing.
				activity.invalidateOptionsMenu();
				if (data == null || data.List == null) {
					// Missing data leaves the board untouched; after a failed full load no columns
					// exist.
					return;
				}
				List<ModelCustomApplicationPipeItem> list = data.List;
				// The full load, run once per new board, builds one column per group of the response.
				if (getall) {
					for (int i = 0; i < list.size(); i++) {
						addColumn(i, list.get(i).Name, list.get(i).Id);
					}
				}
				// Groups come in column order, so group i goes to column i.
				for (int listIndex = 0; listIndex < list.size(); listIndex++) {
					ModelCustomApplicationPipeItem column = list.get(listIndex);
					// A single-column load updates only its own column and skips every other group
					// in the response.
					if (!getall && columnIndex != listIndex) {
						continue;
					}
					// With pageSize 20, page 3 asks whether 60 exceeds the column's TotalCount.
					if (column.ListCount == 0 || pageSize * page > column.TotalCount) {
						mHaveMoreDataToLoadArray.put(listIndex, false);
					} else {
						mPageArray.put(listIndex, page + 1);
						mHaveMoreDataToLoadArray.put(listIndex, true);
					}

					// New items go after those already in the adapter, so each page is appended in
					// server order.
					int itemIndex = mBoardView.getAdapter(listIndex).getItemCount();
					for (ModelCustomApplicationPipeItem.Item item : column.Items) {
						mBoardView.addItem(listIndex, itemIndex, item, false);
						itemIndex++;
					}
					int loaded = mBoardView.getAdapter(listIndex).getItemCount();
					// The header reads "(loaded/total)" while items remain, for example "(40/45)",
					// and just "(45)" once the count reaches the total.
					String columnTotal = column.TotalCount > loaded ? "(" + loaded + "/" + column.TotalCount + ")" : "(" + loaded + ")";
					((TextView) mBoardView.getHeaderView(listIndex).findViewById(R.id.item_count)).setText(columnTotal);
				}
			}
		};

		// Column requests use their stored page; the full load uses page 1 because -1 has no
		// entry.
		int userPage = 1;
		if (mPageArray.containsKey(columnIndex)) {
			userPage = mPageArray.get(columnIndex);
		}

		// The request carries page, page size, the column id (0 for the full load), appid and the
		// getall flag.
		factory = new TaskCustomApplicationPipesGet(asyncListener, getActivity(), userPage, pageSize, getall, 0, 0, columnId, getall, 0, 0, appid, 0);
		// The thread pool lets page loads for different columns run side by side instead of
		// queuing.
		factory.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
