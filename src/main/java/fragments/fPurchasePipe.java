/*
 * Builds a read-only board with one column per purchase stage and fills each column page by page.
 * onCreateView configures the board and calls createColumns, which adds empty columns and then
 * requests the first page for all stages at once. Each response updates the per-column maps of the
 * next page and whether more remains, then appends the items and refreshes the column headers.
 * Scrolling near the end of a column asks for the next page of that column alone, using the same
 * maps.
 */
package fragments;

import adapters.PipelineItemAdapterPurchases;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import asynctasks.TaskPurchasePipesGet;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.syvivik.RecyclerEndlessOnScrollListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.GsonBuilder;
import com.woxthebox.draglistview.BoardView;

import helpers.CommonFunctions;
import helpers.CommonFunctionsAccounting;
import helpers.Config;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import models.ModelPurchasePipe;
import models.ModelPurchasePipeItem;
import models.ModelScheduledRequestsMetadata;

/**
 * Purchase pipeline: one board column per purchase stage (the domain's custom stages, or the four
 * built-in ones), each paged on its own.
 */
public class fPurchasePipe extends BaseFragment {

	/**
	 * Columns are addressed by position: 0 is the undefined stage and later indices follow the
	 * order of createColumns.
	 */
	private BoardView mBoardView;
	private Activity activity;
	/**
	 * Next page to request, keyed by column index; missing keys mean page 1.
	 */
	private Map<Integer, Integer> mPageArray = new HashMap<Integer, Integer>();
	/**
	 * Whether a column has more to load, keyed by column index; a missing key blocks scrolling
	 * loads for that column.
	 */
	private Map<Integer, Boolean> mHaveMoreDataToLoadArray = new HashMap<Integer, Boolean>();
	/**
	 * Only the most recently started load is kept, and that is the one onDetach cancels.
	 */
	private TaskPurchasePipesGet factory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fPurchasePipe onCreate fired");
		super.onCreate(savedInstanceState);
		// A retained instance keeps the paging maps and board across configuration changes.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		Log.d("TEAMGRAM", "fPurchasePipe onResume fired");
		super.onResume();
		// The nav_purchases string is parsed as HTML before becoming the title.
		activity.setTitle(Html.fromHtml(getString(R.string.nav_purchases)));
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("TEAMGRAM", "fPurchasePipe onAttach fired");
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		Log.d("TEAMGRAM", "fPurchasePipe onDetach fired");
		super.onDetach();
		if (factory != null) {
			factory.cancel(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("TEAMGRAM", "fPurchasePipe onOptionsItemSelected fired. item.getItemId():" + item.getItemId());
		// The list button opens fPurchases in the current domain, committing even if state has
		// already been saved.
		if (item.getItemId() == R.id.itemList) {
			fPurchases fpl = new fPurchases();
			Bundle bpl = new Bundle();
			bpl.putString("selectedDomainOfId", config.SelectedDomain());
			fpl.setArguments(bpl);

			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.content_frame, fpl, "purchases");
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Log.d("TEAMGRAM", "fPurchasePipe onPrepareOptionsMenu fired");

		// On the pipeline the search and pipe items are hidden and only the list switch is shown.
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

		Log.d("TEAMGRAM", "fPurchasePipe onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

		View view = inflater.inflate(R.layout.pipeline_orders, container, false);

		Bundle args = getArguments();
		// Arguments are optional here; without them the saved domain is left as it is.
		if (args != null) {
			String selectedDomainOfId = CommonFunctions.getBundleString(args, "selectedDomainOfId", "selectedDomainOfId", "");
			// currentSelectedDomain keeps the value read above, so later analytics events report
			// it even after a switch.
			if (!selectedDomainOfId.equals(currentSelectedDomain)) {
				config.SaveSelectedDomain(selectedDomainOfId);
			}
		}

		mBoardView = (BoardView) view.findViewById(R.id.board_view);
		mBoardView.setSnapToColumnsWhenScrolling(true);
		mBoardView.setSnapToColumnInLandscape(false);
		mBoardView.setColumnSnapPosition(BoardView.ColumnSnapPosition.CENTER);
		// With dragging off, items cannot be moved between stages from this board.
		mBoardView.setDragEnabled(false);

		// The columns must exist before the first load, because responses are appended to columns
		// by index.
		createColumns();

		return view;
	}

	private void createColumns() {
		// Custom stages come from cached metadata JSON in the config; if it yields null or an
		// empty list, the built-in stages are used.
		String metadataJson = config.ScheduledRequestsMetadata();
		ModelScheduledRequestsMetadata metadata = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(metadataJson, ModelScheduledRequestsMetadata.class);

		// Custom stages give an "undefined" column 0 and one column per stage; otherwise the four
		// built-in stages 0 to 3 are the columns.
		if (metadata != null && metadata.CustomStagesPurchase != null && metadata.CustomStagesPurchase.size() > 0) {
			// The undefined column uses custom stage id 0, and column n is the stage at position
			// n-1 of the metadata list.
			addColumn(0, getString(R.string.order_stage_undefined), 0);
			int columnIndex = 0;
			for (ModelScheduledRequestsMetadata.CustomStageOrder stage : metadata.CustomStagesPurchase) {
				columnIndex += 1;
				addColumn(columnIndex, stage.Name, stage.Id);
			}
		} else {
			// Built-in columns carry no custom stage id, so their scroll loads pass null.
			addColumn(0, getString(R.string.order_stage_undefined), null);
			addColumn(1, getString(R.string.purchase_stage_pending), null);
			addColumn(2, getString(R.string.purchase_stage_processing), null);
			addColumn(3, getString(R.string.purchase_stage_shipped), null);
		}

		// Stage -1 has no page entry, so the first load requests page 1 for every column together.
		RunTask(-1, -1, true);
	}

	private void addColumn(final int columnIndex, String columnHeader, final Integer customStageId) {
		// The header count starts blank until the first response arrives.
		View header = View.inflate(getActivity(), R.layout.pipeline_column_header, null);
		((TextView) header.findViewById(R.id.text)).setText(columnHeader);
		((TextView) header.findViewById(R.id.item_count)).setText("");

		// Each column starts with an empty adapter that knows its own column index.
		PipelineItemAdapterPurchases listAdapter = new PipelineItemAdapterPurchases(activity, mBoardView, new ArrayList<ModelPurchasePipeItem.Item>(), R.layout.pipeline_columnitem_purchases, R.id.item_layout, true, getFragmentManager(), columnIndex);
		mBoardView.addColumn(listAdapter, header, null, false);

		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		// A fresh layout manager per column lets the scroll listener below track that column's own
		// position.
		mBoardView.getRecyclerView(columnIndex).setLayoutManager(layoutManager);

		// Pagination - load more of this column only
		mBoardView.getRecyclerView(columnIndex).addOnScrollListener(new RecyclerEndlessOnScrollListener(layoutManager) {
			@Override
			public void onLoadMore(int current_page) {
				// The listener closes over this column's index and custom stage id, and only loads
				// when the last response marked the column as having more.
				if (mHaveMoreDataToLoadArray.containsKey(columnIndex) && mHaveMoreDataToLoadArray.get(columnIndex)) {
					RunTask(columnIndex, customStageId, false);
				}
			}
		});
	}

	private void addListToColumn(ModelPurchasePipe data, int columnIndex) {
		if (data == null || data.List == null) {
			return;
		}
		// Stage groups come in column order, so group i goes to column i.
		for (int listIndex = 0; listIndex < data.List.size(); listIndex++) {
			ModelPurchasePipeItem stageGroup = data.List.get(listIndex);

			// Items are appended after the ones already shown, so a later page extends the column
			// rather than replacing it.
			int itemIndex = mBoardView.getAdapter(listIndex).getItemCount();
			for (ModelPurchasePipeItem.Item item : stageGroup.Items) {
				mBoardView.addItem(listIndex, itemIndex, item, false);
				itemIndex++;
			}

			// The count is refreshed for the requested column, or for all columns on a full load.
			if (columnIndex == -1 || columnIndex == listIndex) {
				int loaded = mBoardView.getAdapter(listIndex).getItemCount();
				// Shows loaded/total while more remain, e.g. (20/45), and just the loaded count
				// once all are shown, e.g. (45).
				String columnTotal = stageGroup.TotalCount > loaded ? "(" + loaded + "/" + stageGroup.TotalCount + ")" : "(" + loaded + ")";
				((TextView) mBoardView.getHeaderView(listIndex).findViewById(R.id.item_count)).setText(columnTotal);
			}

			// The amount total is set from the first page only.
			if (data.Page == 1 && stageGroup.ColumnInfo != null) {
				// Two fraction digits in the device locale, passed with the group's currency to
				// the accounting formatter.
				NumberFormat numberFormatter = NumberFormat.getInstance(Locale.getDefault());
				numberFormatter.setMinimumFractionDigits(2);
				numberFormatter.setMaximumFractionDigits(2);
				((TextView) mBoardView.getHeaderView(listIndex).findViewById(R.id.item_amounttotal)).setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(numberFormatter, stageGroup.ColumnInfo.TotalAmount, stageGroup.ColumnInfo.CurrencyName, false));
			}
		}
	}

	private void RunTask(final int stageId, final Integer customStageId, final boolean getall) {
		Log.d("TEAMGRAM", "fPurchasePipe - RunTask fired - stageId:" + stageId + " - getall:" + getall);
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(getClass().getSimpleName()).setAction(currentSelectedDomain).setLabel("").build());

		final int pageSize = config.PageSize();

		TaskPurchasePipesGet.AsyncListenerPurchasePipe asyncListenerPurchasePipe = new TaskPurchasePipesGet.AsyncListenerPurchasePipe() {
			public void onComplete(int page, Boolean hasMore, ModelPurchasePipe data) {
				// The menu is refreshed on every completion, even one that brings no data.
				activity.invalidateOptionsMenu();
				if (data == null || data.List == null) {
					return;
				}
				List<ModelPurchasePipeItem> list = data.List;
				for (int listIndex = 0; listIndex < list.size(); listIndex++) {
					// A single column load updates only that column's paging state.
					if (getall || stageId == listIndex) {
						// With pageSize 20, page 3 asks whether 60 exceeds the stage's TotalCount.
						if (list.get(listIndex).ListCount == 0 || pageSize * page > list.get(listIndex).TotalCount) {
							// A column also stops once a page comes back empty: with pageSize 20
							// and TotalCount 40, page 2 gives 40, not above 40, so page 3 is
							// requested, and when it returns ListCount 0 the column stops.
							mHaveMoreDataToLoadArray.put(listIndex, false);
						} else {
							// The stored page is the one to request next, read by the lookup below
							// on the following scroll load.
							mPageArray.put(listIndex, page + 1);
							mHaveMoreDataToLoadArray.put(listIndex, true);
						}
					}
				}
				// stageId decides which header counts are refreshed; -1 means all of them.
				addListToColumn(data, stageId);
			}
		};

		// Falls back to page 1 when the column has no entry yet, as with the initial load for
		// stage -1.
		int userPage = 1;
		if (mPageArray.containsKey(stageId)) {
			userPage = mPageArray.get(stageId);
		}

		factory = new TaskPurchasePipesGet(asyncListenerPurchasePipe, getActivity(), userPage, pageSize, getall, 0, 0, stageId, customStageId, getall, 0);
		// Runs on the thread pool so that loads for different columns may run at the same time.
		factory.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
