/*
 * Shows proposals as a board of four stage columns whose cards are loaded page by page from a
 * background task, with item dragging turned off. onCreateView loads config and any saved filter
 * state, then setupBoard configures the BoardView and createColumns adds the columns and starts
 * one fetch for all of them. After that, each column's scroll listener asks for further pages of
 * that column alone. RunTask builds each request from the owner, department and tag filter fields.
 * Its callback updates the per-column page and has-more maps, then addListToColumn appends cards
 * and refreshes the header counts and totals. The filter dialog writes the same fields and then
 * clears and rebuilds the whole board.
 */
package fragments;

import adapters.KeyValueSpinnerAdapter;
import adapters.OwnerWithDepartmentsAdapter;
import adapters.PipelineItemAdapterProposals;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import asynctasks.TaskProposalPipesGet;
import asynctasks.TaskTagsGet;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.syvivik.RecyclerEndlessOnScrollListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.woxthebox.draglistview.BoardView;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragItemAdapter;

import helpers.CommonFunctions;
import helpers.CommonFunctionsAccounting;
import helpers.Config;
import helpers.Crashlytics;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import models.ModelOrderPipeItem;
import models.ModelProposalPipe;
import models.ModelProposalPipeItem;
import models.ModelScheduledRequestsMetadata;
import models.ModelSpinnerKeyValue;
import models.ModelSpinnerOwner;
import models.ModelTagList;

import widgets.CustomSpinner;

public class fProposalPipe extends BaseFragment {
	/**
	 * Static, so one list is shared by every instance and outlives the fragment. createColumns
	 * clears it and adds one pair per column, each mapping the index to itself, from (0,0) to
	 * (3,3).
	 */
	public static ArrayList<Pair<Integer, Integer>> columnMaps = new ArrayList<>();
	private Activity activity;
	private BoardView mBoardView;
	private Spinner sp_owner;
	private CustomSpinner sp_tags;
	private TextView tv_tags, tv_tagsValue, owner;
	public PipelineItemAdapterProposals listAdapter;
	private TaskProposalPipesGet factory;
	private TaskTagsGet factoryTags;
	private RecyclerEndlessOnScrollListener mEndlessScrollListener;
	private LinearLayoutManager mLinearLayoutManager;
	/**
	 * whoIdIndex is the owner spinner position applied with OK, and tagIndex, tagId and tagName
	 * describe the applied tag. tagId 0 is the "all" entry and is sent to RunTask as is. All of
	 * these survive recreation through onSaveInstanceState.
	 */
	private int whoIdIndex, tagId, tagIndex;
	private String tagName, selectedDomainOfId;
	/**
	 * Next page to request, keyed by column index. A missing key means page 1, and a full refresh
	 * in RunTask clears the map.
	 */
	private Map<Integer, Integer> mPageArray = new HashMap<>();
	/**
	 * Whether a column's onLoadMore may fetch another page. A missing key counts as false, so no
	 * extra fetch runs before that column's first response has been handled.
	 */
	private Map<Integer, Boolean> mHaveMoreDataToLoadArray = new HashMap<>();
	/**
	 * Reset to zero in onCreateView; check1 and check2 only appear in a log line here.
	 */
	int check1 = 0, check2 = 0, check3 = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fProposalPipe onCreate fired");
		super.onCreate(savedInstanceState);
		// The retained instance keeps the filter fields and page maps across configuration
		// changes, while onCreateView still rebuilds the board views.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("TEAMGRAM", "fProposalPipe onStart fired");
	}

	@Override
	public void onResume() {
		Log.d("TEAMGRAM", "fProposalPipe onResume fired");
		super.onResume();
		activity.setTitle(Html.fromHtml(getString(R.string.nav_proposals)));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fProposalPipe onActivityCreated fired");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("TEAMGRAM", "fProposalPipe onSaveInstanceState fired");
		// The spinners exist only after the filter dialog has been opened, hence the null checks.
		// The saved owner position is the spinner's current one, which may differ from whoIdIndex
		// if OK was never pressed.
		if (sp_owner != null) {
			outState.putInt("whoIdIndex", sp_owner.getSelectedItemPosition());
		}
		if (sp_tags != null) {
			outState.putInt("tagIndex", sp_tags.getSelectedItemPosition());
			outState.putInt("tagId", tagId);
			outState.putString("tagName", tagName);
		}
		Log.d("TEAMGRAM", "fProposalPipe onSaveInstanceState - whoIdIndex: " + whoIdIndex);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("TEAMGRAM", "fProposalPipe onAttach fired");
		super.onAttach(activity);
		// Kept for dialogs, adapters, titles and system services; the methods that use it need the
		// fragment to be attached.
		this.activity = activity;
	}

	@Override
	public void onDetach () {
		Log.d("TEAMGRAM", "fProposalPipe onDetach fired");
		super.onDetach();
		// Cancels a running board fetch and tag fetch when the fragment leaves its activity; the
		// fields hold only the most recent task of each kind.
		if (factory != null) {
			Log.d("TEAMGRAM", "fProposalPipe onDetach - task cancel initiated.");
			factory.cancel(true);
		}
		if (factoryTags != null) {
			Log.d("TEAMGRAM", "fCustomApplicationPipe onDetach - task factoryTags cancel initiated.");
			factoryTags.cancel(true);
		}
	}

	@Override
	public void onPause() {
		Log.d("TEAMGRAM", "fProposalPipe onPause fired");
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every path ends at the super call, so the base class decides the return value even for
		// the two handled items.
		Log.d("TEAMGRAM", "fProposalPipe onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());
		switch (item.getItemId()) {

			case R.id.itemFilter: {
				showFilters();
			} break;

			case R.id.itemList: {
				// Switches to the list view of proposals, passing the current domain under the
				// same key this fragment reads in onCreateView. commitAllowingStateLoss lets the
				// switch go through even after the state has been saved.
				fProposals fragmentProposals = new fProposals();
				Bundle args = new Bundle();
				args.putString("selectedDomainOfId", config.SelectedDomain());
				fragmentProposals.setArguments(args);
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.content_frame, fragmentProposals, "proposals");
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Log.d("TEAMGRAM", "fProposalPipe onPrepareOptionsMenu fired");
		// In the pipe view, search and the pipe toggle are hidden, while the list toggle and the
		// filter stay visible.
		MenuItem search = menu.findItem(R.id.search);
		if (search != null) {
			search.setVisible(false);
		}

		MenuItem itemFreeList = menu.findItem(R.id.itemList);
		if (itemFreeList != null) {
			itemFreeList.setVisible(true);
		}

		MenuItem itemPipeList = menu.findItem(R.id.itemPipe);
		if (itemPipeList != null) {
			itemPipeList.setVisible(false);
		}

		MenuItem itemFilter = menu.findItem(R.id.itemFilter);
		if (itemFilter != null) {
			itemFilter.setVisible(true);
		}
	}

	/**
	 * Each call inflates new filter widgets and points the sp_owner, sp_tags and text fields at
	 * them, so after the dialog closes those fields still refer to the last dialog's views.
	 * RunTask later reads sp_owner through these fields.
	 */
	public void showFilters () {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pipeline_proposals_filters, null);
		owner = view.findViewById(R.id.owner);
		sp_owner = view.findViewById(R.id.sp_owner);
		tv_tags = view.findViewById(R.id.tv_tags);
		sp_tags = view.findViewById(R.id.sp_tags);
		tv_tagsValue = view.findViewById(R.id.tv_tagsValue);
		initializePipeFilterOptions(false);
		initializePipeOwner();
		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setView(view)
				.setTitle(activity.getString(R.string.filter))
				.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
					// Left empty on purpose, because the real OK handler is attached to the button
					// after show(). That replaces the builder's auto-dismiss, so the dialog closes
					// only where the code calls dismiss.
					public void onClick(DialogInterface dialog, int which) { }
				})
				.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.show();

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Copies the selections into the applied fields. The tag spinner is read only
				// while visible; when it is hidden behind the saved-name text, the previous
				// tagIndex, tagId and tagName stay as they were.
				whoIdIndex = sp_owner.getSelectedItemPosition();
				if (sp_tags.getVisibility() == View.VISIBLE) {
					tagIndex = sp_tags.getSelectedItemPosition();
					// The cast needs every tag adapter entry to be a ModelSpinnerKeyValue, which
					// holds for both adapters built in initializePipeFilterOptions.
					tagId= ((ModelSpinnerKeyValue) sp_tags.getSelectedItem()).getKeyId();
					tagName = ((ModelSpinnerKeyValue) sp_tags.getSelectedItem()).getValue();
				}

				// A fetch still running under the old filters is cancelled first.
				if (factory != null) {
					factory.cancel(true);
				}
				// clearBoard drops all columns. setupBoard reapplies the settings and listeners,
				// and createColumns re-adds four empty columns and calls RunTask with a full
				// refresh, which clears the page state.
				mBoardView.clearBoard();
				setupBoard();
				createColumns();
				dialog.dismiss();
			}
		});

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Any failure while dismissing is ignored.
				try {
					dialog.dismiss();
				} catch (Exception e) { }
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// config is created here, so onCreateView must run before showFilters or RunTask, since
		// both use config.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		config = new Config(prefs);
		currentSelectedDomain = config.SelectedDomain();
		Log.d("TEAMGRAM", "fProposalPipe onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);
		View view = inflater.inflate(R.layout.pipeline_proposals, container, false);
		Bundle bundle = getArguments();
		if (bundle != null) {
			selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");
			// When the caller passes a domain different from the stored one, it is saved so later
			// config reads use it. currentSelectedDomain keeps the value read before the save, and
			// that value is what RunTask sends as the analytics action. A missing argument
			// defaults to "".
			if (!selectedDomainOfId.equals(currentSelectedDomain)) {
				Log.d("TEAMGRAM", "fProposalPipe onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentSelectedDomain: " + currentSelectedDomain + " changing domain");
				config.SaveSelectedDomain(selectedDomainOfId);
			}
		}

		mBoardView = view.findViewById(R.id.board_view);

		// Restores the filter fields only when the fragment is rebuilt from saved state; tagName
		// may come back null if it was never saved.
		if (savedInstanceState != null) {
			Log.d("TEAMGRAM", "fProposalPipe onCreateView - savedInstanceState != null");
			whoIdIndex = savedInstanceState.getInt("whoIdIndex", 0);
			tagIndex = savedInstanceState.getInt("tagIndex", 0);
			tagId = savedInstanceState.getInt("tagId", 0);
			tagName = savedInstanceState.getString("tagName");
			Log.d("TEAMGRAM", "fProposalPipe onCreateView - savedInstanceState != null + whoIdIndex:" + whoIdIndex);
		}

		check1 = 0; check2 = 0; check3 = 0;
		// setupBoard must come first so the board settings and callbacks are in place before
		// createColumns adds columns and starts the first fetch. At that point sp_owner is still
		// null unless the dialog was opened, so no owner filter is applied.
		setupBoard();
		createColumns();
		return view;
	}

	private void initializePipeOwner () {
		// Owner choices come from metadata JSON cached in config. Gson returns null for null JSON,
		// and in that case the owner row is hidden.
		String json = config.ScheduledRequestsMetadata();
		Gson _gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		ModelScheduledRequestsMetadata metaData = _gsonBuilder.fromJson(json, ModelScheduledRequestsMetadata.class);

		if (metaData != null && metaData.OwnIndividualList != null) {
			OwnerWithDepartmentsAdapter adapter = CommonFunctions.GetOwnerWithDepartmentsAdapter(activity, metaData);
			sp_owner.setAdapter(adapter);
			// Restores the applied owner position without firing a selection animation.
			sp_owner.setSelection(whoIdIndex, false);
			sp_owner.setPadding(2, 1, 0, 1);
		} else {
			sp_owner.setVisibility(View.GONE);
			owner.setVisibility(View.GONE);
		}
	}

	private void initializePipeFilterOptions (boolean runTask) {
		Log.d("TEAMGRAM", "fCompanyCreate initializePipeFilterOptions - check1:" + check1 + "- check2:" + check2);
		// The tag list starts with just the "all" entry, key 0. Real tags are fetched only when
		// the spinner is first opened.
		List<ModelSpinnerKeyValue> listValuesTags = new ArrayList<>();
		listValuesTags.add(new ModelSpinnerKeyValue(0, getString(R.string.all_propoercase)));
		KeyValueSpinnerAdapter adapterTags = new KeyValueSpinnerAdapter(activity, listValuesTags);
		sp_tags.setAdapter(adapterTags);
		sp_tags.setPadding(2, 1, 0, 1);

		// Right after creation the list holds one entry, so this selection has no effect; the real
		// selection happens in the fetch callback.
		if (listValuesTags.size() > 1) {
			sp_tags.setSelection(tagIndex);
		}

		// When a tag was applied earlier (for example tagIndex 3) but this new dialog has not
		// loaded tags yet, the saved name is shown as text instead of letting the spinner show
		// "all".
		if (tagIndex > 0 && listValuesTags.size() == 1) {
			tv_tagsValue.setText(tagName);
			tv_tagsValue.setVisibility(View.VISIBLE);
			sp_tags.setVisibility(View.GONE);
		} else {
			tv_tagsValue.setVisibility(View.GONE);
			sp_tags.setVisibility(View.VISIBLE);
		}

		tv_tagsValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tv_tagsValue.setVisibility(View.GONE);
				sp_tags.setVisibility(View.VISIBLE);
				// Opening the spinner fires onSpinnerOpened, which starts the tag fetch.
				sp_tags.performClick();
			}
		});

		CustomSpinner.OnSpinnerEventsListener onSpinnerEventsListenerTags = new CustomSpinner.OnSpinnerEventsListener() {
			@Override
			public void onSpinnerOpened() {
				Log.d("TEAMGRAM", "initializePipeFilterOptions - filling tags spinner:");
				TaskTagsGet.AsyncListenerTags responseCallbackTag = new TaskTagsGet.AsyncListenerTags() {
					@Override
					public void onComplete(ModelTagList[] arrayTags) {
						// A null result leaves the list at one entry, so the next open tries
						// again. Otherwise the list is "all" followed by the server tags in their
						// order, so tagIndex 2 selects the second server tag, provided the server
						// order has not changed since it was chosen.
						if (arrayTags != null) {
							listValuesTags.clear();
							listValuesTags.add(new ModelSpinnerKeyValue(0, getString(R.string.all_propoercase)));
							for (ModelTagList list : arrayTags) {
								listValuesTags.add(new ModelSpinnerKeyValue(list.Id, list.Name));
							}

							KeyValueSpinnerAdapter adapter = new KeyValueSpinnerAdapter(activity, listValuesTags);
							sp_tags.setAdapter(adapter);

							if (listValuesTags.size() > 1) {
								sp_tags.setSelection(tagIndex);
							}
						}
					}
				};

				// tags are loaded only once, when the list still holds just the "all" entry
				if (listValuesTags.size() == 1) {
					// Stored in factoryTags so onDetach can cancel it.
					factoryTags = new TaskTagsGet(responseCallbackTag, getActivity(), null, null);
					factoryTags.execute();
				}
			}

			@Override
			public void onSpinnerClosed() { }
		};
		sp_tags.setSpinnerEventsListener(onSpinnerEventsListenerTags);
	}

	private void setupBoard() {
		// Item dragging is switched off below, so the drag-related listener and callback methods
		// matter only if dragging is turned on.
		mBoardView.setSnapToColumnsWhenScrolling(true);
		mBoardView.setSnapToColumnWhenDragging(true);
		mBoardView.setSnapDragItemToTouch(true);
		// The drag view uses the same layout as the column cards, so MyDragItem can copy views
		// between them by the same ids.
		mBoardView.setCustomDragItem(new MyDragItem(getActivity(), R.layout.pipeline_columnitem_proposals));
		mBoardView.setSnapToColumnInLandscape(false);
		mBoardView.setColumnSnapPosition(BoardView.ColumnSnapPosition.CENTER);
		mBoardView.setDragEnabled(false);

		mBoardView.setBoardListener(new BoardView.BoardListener() {
			@Override
			public void onItemDragStarted(int column, int row) { }

			@Override
			public void onItemChangedPosition(int oldColumn, int oldRow, int newColumn, int newRow) { }

			@Override
			public void onItemChangedColumn(int oldColumn, int newColumn) {
				// After a move, both affected headers show a plain "(n)" count without the server
				// total.
				TextView itemCount1 = mBoardView.getHeaderView(oldColumn).findViewById(R.id.item_count);
				itemCount1.setText("(" + String.valueOf(mBoardView.getAdapter(oldColumn).getItemCount()) + ")");
				TextView itemCount2 = mBoardView.getHeaderView(newColumn).findViewById(R.id.item_count);
				itemCount2.setText("(" + String.valueOf(mBoardView.getAdapter(newColumn).getItemCount()) + ")");
			}

			@Override
			public void onItemDragEnded(int fromColumn, int fromRow, int toColumn, int toRow) { }

			@Override
			public void onFocusedColumnChanged(int oldColumn, int newColumn) {  }

			@Override
			public void onColumnDragStarted(int position) {	Crashlytics.log("D", "TEAMGRAM", "fProposalPipe setupBoard - onColumnDragStarted - position: " + position); }

			@Override
			public void onColumnDragChangedPosition(int oldPosition, int newPosition) {
				Crashlytics.log("D", "TEAMGRAM", "fProposalPipe setupBoard - onColumnDragChangedPosition - oldPosition: " + oldPosition + " - newPosition:" + newPosition);
			}

			@Override
			public void onColumnDragEnded(int position) { Crashlytics.log("D", "TEAMGRAM", "fProposalPipe setupBoard - onColumnDragEnded - position: " + position); }
		});

		mBoardView.setBoardCallback(new BoardView.BoardCallback() {
			@Override
			public boolean canDragItemAtPosition(int column, int dragPosition) {
				Crashlytics.log("D", "TEAMGRAM", "fProposalPipe onCreateView - canDragItemAtPosition - column: " + column + " - dragPosition:" + dragPosition);
				// Dragging is allowed only when the item at that slot reports CanEdit; an empty
				// slot gives false.
				boolean canEdit = false;
				if ((mBoardView.getAdapter(column).getItemList().get(dragPosition)) != null) {
					ModelOrderPipeItem.Item item = (ModelOrderPipeItem.Item) mBoardView.getAdapter(column).getItemList().get(dragPosition);
					canEdit = item.CanEdit;
					Crashlytics.log("D", "TEAMGRAM", "fProposalPipe onCreateView - canDragItemAtPosition - column: " + column + " - dragPosition:" + dragPosition + " - canedit:" + canEdit);
				} else {
					Crashlytics.log("W", "TEAMGRAM", "fProposalPipe onCreateView - canDragItemAtPosition - column: " + column + " - dragPosition:" + dragPosition + " - getChildAt is null so I cant know canEdit state");
				}
				return canEdit;
			}

			@Override
			public boolean canDropItemAtPosition(int oldColumn, int oldRow, int newColumn, int newRow) {
				Log.d("TEAMGRAM", "fProposalPipe onCreateView - canDropItemAtPosition - oldColumn: " + oldColumn + " - oldRow:" + oldRow + " - newColumn:" + newColumn + " - newRow:" + newRow);
				// Any drop position is accepted once a drag has been allowed.
				return true;
			}
		});
	}

	private void createColumns () {
		// Columns 0 to 3 must match the order of the server's stage lists, because addListToColumn
		// puts server list entry i into column i.
		columnMaps.clear();
		long loadTime = System.currentTimeMillis();
		addColumn(0, getString(R.string.proposal_stage_draft), null);
		columnMaps.add(new Pair<>(0, 0));
		addColumn(1, getString(R.string.proposal_stage_submitted), null);
		columnMaps.add(new Pair<>(1, 1));
		addColumn(2, getString(R.string.proposal_stage_revisionrequested), null);
		columnMaps.add(new Pair<>(2, 2));
		addColumn(3, getString(R.string.proposal_stage_waiting), null);
		columnMaps.add(new Pair<>(3, 3));
		Log.d("TEAMGRAM", "fProposalPipe createColumns - loadTime:" + (System.currentTimeMillis() - loadTime) + " ms");
		Log.d("TEAMGRAM", "fProposalPipe createColumns - calling RunTask");
		// Full refresh of all columns: -1 asks for every column, and because mPageArray was just
		// cleared, key -1 is missing and page 1 is requested.
		RunTask(true, -1, -1, true);
	}

	private void addColumn(final int columnIndex, String title, final Integer customStageId) {
		// The title's tag stores (columnIndex, customStageId); the fixed stages here pass null as
		// the custom stage.
		View header = View.inflate(getActivity(), R.layout.pipeline_column_header, null);
		TextView txtTitle = header.findViewById(R.id.text);
		txtTitle.setText(title);
		txtTitle.setTag(new Pair<Integer, Integer>(columnIndex, customStageId));
		TextView itemCount = header.findViewById(R.id.item_count);
		itemCount.setText("");
		ArrayList<ModelProposalPipeItem.Item> mItemArray = new ArrayList<>();
		// listAdapter is reassigned for every column, so after createColumns it holds the last
		// column's adapter.
		listAdapter = new PipelineItemAdapterProposals(activity, mBoardView, mItemArray, R.layout.pipeline_columnitem_proposals, R.id.item_layout, true, getFragmentManager(), columnIndex);
		mBoardView.addColumn(listAdapter, header, null, false);

		// Portrait uses one card per row and landscape a two-span grid. GridLayoutManager extends
		// LinearLayoutManager, so it fits the same field.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mLinearLayoutManager = new LinearLayoutManager(activity);
		}
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mLinearLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
		}
		mBoardView.getRecyclerView(columnIndex).setLayoutManager(mLinearLayoutManager);

		// Each column gets its own listener, but the field keeps only the last one, and that is
		// the one RunTask resets on a full refresh.
		mEndlessScrollListener = new RecyclerEndlessOnScrollListener(mLinearLayoutManager) {
			@Override
			public void onLoadMore(int current_page) {
				Log.d("TEAMGRAM", "fProposalPipe - RecyclerEndlessOnScrollListener onLoadMore - current_page:" + current_page);
				DragItemAdapter adapter = mBoardView.getAdapter(columnIndex);
				if (adapter != null) {
					adapter.notifyItemInserted(adapter.getItemCount());
					// A further page is fetched only after a response has marked this column as
					// having more. The request is for this column alone, with its custom stage id.
					if (mHaveMoreDataToLoadArray.containsKey(columnIndex) && mHaveMoreDataToLoadArray.get(columnIndex)) {
						Crashlytics.log("D", "TEAMGRAM", "fProposalPipe - RecyclerEndlessOnScrollListener onLoadMore - Calling RunTask - mHaveMoreDataToLoadArray.get(columnIndex):" + mHaveMoreDataToLoadArray.get(columnIndex) + " - columnIndex:" + columnIndex);
						RunTask(false, columnIndex, customStageId, false);
					}
				} else {
					Log.d("TEAMGRAM", "fProposalPipe - RecyclerEndlessOnScrollListener onLoadMore - adapter is null");
				}
			}
		};
		mBoardView.getRecyclerView(columnIndex).addOnScrollListener(mEndlessScrollListener);
	}

	/**
	 * Server list entry i is written into column i, so the response must not hold more lists than
	 * the board has columns. New cards are appended after the existing ones, so page 2 follows
	 * page 1.
	 */
	private void addListToColumn (ModelProposalPipe data, int columnIndexRequested) {
		if (data != null && data.List != null) {
			List<ModelProposalPipeItem> list = data.List;
			for (int i = 0; i < list.size(); i++) {
				ModelProposalPipeItem dataColumns = (ModelProposalPipeItem) list.get(i);
				int columnIndex = i;
				int indexOfAddedCardInsideColumn = mBoardView.getAdapter(i).getItemCount();
				List<ModelProposalPipeItem.Item> ListItems = dataColumns.Items;
				for (int k = 0; k < ListItems.size(); k++) {
					ModelProposalPipeItem.Item item = ListItems.get(k);
					mBoardView.addItem(columnIndex, indexOfAddedCardInsideColumn, item, false);
					indexOfAddedCardInsideColumn++;
				}

				int columnItemsCount = dataColumns.TotalCount;
				// Only the requested column's header count changes, or every header when -1 was
				// requested. With TotalCount 25 and 10 cards loaded the header shows "(10/25)";
				// with all 25 loaded it shows "(25)".
				if (columnIndexRequested == -1 || columnIndexRequested == i) {
					String finalCountText = "";
					if (columnItemsCount > mBoardView.getAdapter(i).getItemCount()) {
						finalCountText = "(" + String.valueOf(mBoardView.getAdapter(i).getItemCount()) + "/" + columnItemsCount + ")";
					} else {
						finalCountText = "(" + String.valueOf(mBoardView.getAdapter(i).getItemCount()) + ")";
					}
					TextView itemCount = mBoardView.getHeaderView(i).findViewById(R.id.item_count);
					itemCount.setText(finalCountText);
				}

				TextView itemAmountTotal = mBoardView.getHeaderView(i).findViewById(R.id.item_amounttotal);
				// The amount total is always shown with exactly two decimals in the device locale.
				NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
				formatter.setMinimumFractionDigits(2);
				formatter.setMaximumFractionDigits(2);

				// A column without ColumnInfo shows 0.0 in the domain currency.
				if (dataColumns.ColumnInfo == null) {
					dataColumns.ColumnInfo = new ModelProposalPipeItem().new ColumnInfo();
					dataColumns.ColumnInfo.TotalAmount = 0.0;
					dataColumns.ColumnInfo.CurrencyName = config.DomainCurrency();
				}
				// The total and its tag are set only from a page-1 result, so later pages leave
				// the header total as it was.
				if (data.Page == 1) {
					itemAmountTotal.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(formatter, dataColumns.ColumnInfo.TotalAmount, dataColumns.ColumnInfo.CurrencyName, false));
					itemAmountTotal.setTag((ModelProposalPipeItem.ColumnInfo) dataColumns.ColumnInfo);
				}
			}
		}
	}

	/**
	 * Takes a full-refresh flag, the column to fetch (-1 for all), an optional custom stage id,
	 * and whether all columns are wanted. Each call also sends an analytics event with the class
	 * name and domain.
	 */
	private void RunTask(Boolean clearAdapterToCompleteRefresh, int columnIndexToRefresh, Integer customStageId, boolean getall) {
		Log.d("TEAMGRAM", "fProposalPipe - RunTask fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh);
		Tracker mTracker = MyApplication.getGaTracker();
		mTracker.send(
				new HitBuilders.EventBuilder()
						.setCategory(this.getClass().getSimpleName())
						.setAction(currentSelectedDomain)
						.setLabel("")
						.build()
		);

		// A full refresh restarts paging, so every column goes back to page 1 and the scroll
		// listener counts from zero again.
		if (clearAdapterToCompleteRefresh) {
			mPageArray.clear();
			if (mEndlessScrollListener != null) {
				mEndlessScrollListener.reset();
			}
		}

		final int pageSize = config.PageSize();
		TaskProposalPipesGet.AsyncListenerProposalsPipe responseCallback = new TaskProposalPipesGet.AsyncListenerProposalsPipe() {
			@Override
			public void onComplete(final int page, final Boolean _mHaveMoreDataToLoad, ModelProposalPipe items) {
				// Refreshes the options menu through onPrepareOptionsMenu. The code below expects
				// items and items.List to be non-null.
				activity.invalidateOptionsMenu();
				Crashlytics.log("D", "TEAMGRAM", "fProposalPipe - RunTask Result - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad + " - page: " + page);
				List<ModelProposalPipeItem> list = items.List;

				boolean mHaveMoreDataToLoadArrayBool = false;
				for (int i = 0; i < list.size(); i++) {
					ModelProposalPipeItem dataColumns = (ModelProposalPipeItem) list.get(i);
					int pageItemCount = dataColumns.ListCount;
					int columnItemCount = dataColumns.TotalCount;

					// In single-column mode only the requested column's entry is updated and the
					// loop stops there. In all-columns mode the flag is reset and every column is
					// evaluated.
					if (!getall) {

						if (columnIndexToRefresh == i) {
							if (pageItemCount == 0) {
								mHaveMoreDataToLoadArrayBool = true;
								mHaveMoreDataToLoadArray.put(i, false);
							}
							// With pageSize 20 and TotalCount 45, page 1 gives 20 ≤ 45, so page 2
							// is stored and more is allowed; page 3 gives 60 > 45, so paging
							// stops. With TotalCount 40, page 2 gives 40, which is not > 40, so
							// page 3 is stored and fetched, and its empty result (ListCount 0)
							// then sets false.
							if ((pageSize * page) > columnItemCount) {
								mHaveMoreDataToLoadArrayBool = true;
								mHaveMoreDataToLoadArray.put(i, false);
							} else {
								mPageArray.put(i, page + 1);
							}
							if (!mHaveMoreDataToLoadArrayBool) {
								mHaveMoreDataToLoadArray.put(i, true);
							}
							break;
						}
					} else {
						mHaveMoreDataToLoadArrayBool = false;
						if (pageItemCount == 0) {
							mHaveMoreDataToLoadArrayBool = true;
							mHaveMoreDataToLoadArray.put(i, false);
						}
						if ((pageSize * page) > columnItemCount) {
							mHaveMoreDataToLoadArrayBool = true;
							mHaveMoreDataToLoadArray.put(i,false);
						} else {
							mPageArray.put(i, page + 1);
						}
						if (!mHaveMoreDataToLoadArrayBool) {
							mHaveMoreDataToLoadArray.put(i, true);
						}
					}
				}
				// The requested index is passed on so that only that header count is rewritten, or
				// all of them for -1.
				addListToColumn(items, columnIndexToRefresh);
			}
		};

		int page = 1;
		// Pages are looked up by requested column. After a full refresh the callback stored page 2
		// for each column, so scrolling a column first asks for page 2.
		if (mPageArray.containsKey(columnIndexToRefresh)) {
			page = mPageArray.get(columnIndexToRefresh);
		}

		int whoId = 0, departmentId = 0;
		// Until the filter dialog has been opened sp_owner is null, so whoId and departmentId both
		// stay 0.
		ModelSpinnerOwner selectedOwner = sp_owner != null ? (ModelSpinnerOwner) sp_owner.getItemAtPosition(whoIdIndex) : null;
		if (selectedOwner != null) {
			// Uses the owner position applied with OK. When the metadata has no owner list, the
			// spinner is hidden, has no adapter and no owner filter is sent.
			whoId = selectedOwner.getId();
			String whoType = selectedOwner.getType();

			// an "orgbox" entry filters by department instead of by owner
			if (whoType.equals("individual")) {
				departmentId = 0;
			} else if (whoType.equals("orgbox")) {
				departmentId = whoId;
				whoId = 0;
			} else {
				// Any other owner type sends neither an owner nor a department.
				whoId = 0;
			}
		}

		Crashlytics.log("D", "TEAMGRAM", "fProposalPipe - RunTask - stageId:" + columnIndexToRefresh + " - customStageId: " + customStageId + " - page: " + page + " - whoId: " + whoId + " - getall: " + getall);
		// factory is replaced on every call, so only the latest fetch can be cancelled by onDetach
		// or the OK handler. tagId 0 requests all tags.
		factory = new TaskProposalPipesGet(responseCallback, getActivity(), page, pageSize, clearAdapterToCompleteRefresh, whoId, departmentId, columnIndexToRefresh, customStageId, getall, tagId);
		factory.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		Crashlytics.log("D", "TEAMGRAM", "fProposalPipe - RunTask - exiting");
	}

	/**
	 * Builds the floating card shown while an item is dragged. The class is static, so it holds no
	 * reference to the fragment.
	 */
	private static class MyDragItem extends DragItem {
		MyDragItem(Context context, int layoutId) {
			super(context, layoutId);
		}

		@Override
		public void onBindDragView(View clickedView, View dragView) {
			// Copies the picture and the five text fields from the pressed card.
			BezelImageView imageView = clickedView.findViewById(R.id.iv_picture);
			Drawable imageDrawable = imageView.getDrawable();
			CharSequence text1 = ((TextView) clickedView.findViewById(R.id.tv_proposalname)).getText();
			CharSequence text2 = ((TextView) clickedView.findViewById(R.id.tv_customername)).getText();
			CharSequence text3 = ((TextView) clickedView.findViewById(R.id.tv_amount)).getText();
			CharSequence text4 = ((TextView) clickedView.findViewById(R.id.tv_proposal_validuntildate)).getText();
			CharSequence text5 = ((TextView) clickedView.findViewById(R.id.tv_lastupdate)).getText();

			((BezelImageView) dragView.findViewById(R.id.iv_picture)).setImageDrawable(imageDrawable);
			((TextView) dragView.findViewById(R.id.tv_proposalname)).setText(text1);

			// Each empty text hides its row, so the floating card has the same rows as the pressed
			// card.
			if (!TextUtils.isEmpty(text2)) {
				((TextView) dragView.findViewById(R.id.tv_customername)).setText(text2);
				((TextView) dragView.findViewById(R.id.tv_customername)).setVisibility(View.VISIBLE);
			} else {
				((TextView) dragView.findViewById(R.id.tv_customername)).setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(text3)) {
				((TextView) dragView.findViewById(R.id.tv_amount)).setText(text3);
				((TextView) dragView.findViewById(R.id.tv_amount)).setVisibility(View.VISIBLE);
			} else {
				((TextView) dragView.findViewById(R.id.tv_amount)).setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(text4)) {
				((TextView) dragView.findViewById(R.id.tv_proposal_validuntildate)).setText(text4);
				((TextView) dragView.findViewById(R.id.tv_proposal_validuntildate)).setVisibility(View.VISIBLE);
			} else {
				((TextView) dragView.findViewById(R.id.tv_proposal_validuntildate)).setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(text5)) {
				((TextView) dragView.findViewById(R.id.tv_lastupdate)).setText(text5);
				((TextView) dragView.findViewById(R.id.tv_lastupdate)).setVisibility(View.VISIBLE);
			} else {
				((TextView) dragView.findViewById(R.id.tv_lastupdate)).setVisibility(View.GONE);
			}

			CardView dragCard = dragView.findViewById(R.id.card);
			CardView itemCard = clickedView.findViewById(R.id.card);

			// Maximum elevation 40 matches the value onStartDragAnimation animates to; the drag
			// starts at the pressed card's own elevation.
			dragCard.setMaxCardElevation(40);
			dragCard.setCardElevation(itemCard.getCardElevation());
			dragCard.setForeground(clickedView.getResources().getDrawable(R.drawable.card_view_drag_foreground));
		}

		@Override
		public void onMeasureDragView(View clickedView, View dragView) {
			CardView dragCard = dragView.findViewById(R.id.card);
			CardView itemCard = clickedView.findViewById(R.id.card);

			// The drag view takes the pressed card's size plus its extra padding. For example,
			// with drag padding 10 and 10 and item padding 4 and 4, widthDiff is 12, so a
			// 300-pixel card becomes 312.
			int widthDiff = dragCard.getPaddingLeft() - itemCard.getPaddingLeft() + dragCard.getPaddingRight() - itemCard.getPaddingRight();
			int heightDiff = dragCard.getPaddingTop() - itemCard.getPaddingTop() + dragCard.getPaddingBottom() - itemCard.getPaddingBottom();

			int width = clickedView.getMeasuredWidth() + widthDiff;
			int height = clickedView.getMeasuredHeight() + heightDiff;

			dragView.setLayoutParams(new FrameLayout.LayoutParams(width, height));

			int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
			// Measuring with EXACTLY fixes the drag view at the computed size.
			dragView.measure(widthSpec, heightSpec);
		}

		@Override
		public void onStartDragAnimation(View dragView) {
			CardView dragCard = dragView.findViewById(R.id.card);
			float CARD_ELEVATION = 40;

			// ObjectAnimator reaches the elevation through the card's setCardElevation setter and
			// raises it to 40 over 250 ms, slowing at the end.
			ObjectAnimator anim = ObjectAnimator.ofFloat(dragCard, "CardElevation", dragCard.getCardElevation(), CARD_ELEVATION);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.setDuration(250);
			anim.start();
		}

		@Override
		public void onEndDragAnimation(View dragView) {
			CardView dragCard = dragView.findViewById(R.id.card);
			// Brings the card back down to elevation 6 with the same timing.
			float CARD_ELEVATION = 6;

			ObjectAnimator anim = ObjectAnimator.ofFloat(dragCard, "CardElevation", dragCard.getCardElevation(), CARD_ELEVATION);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.setDuration(250);
			anim.start();
		}
	}
}
