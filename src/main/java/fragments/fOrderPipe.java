/*
 * Shows orders as a board of stage columns and fills each column page by page from background
 * requests. onCreateView reads Config, may switch the stored domain to the one passed in its
 * arguments, and restores filter choices. setupBoard configures the board, createColumns builds
 * one column per stage, and RunTask then asks for the first page of every column. The task
 * callback records a next page and a has-more flag per column index in two maps, then
 * addListToColumn appends items and updates headers. Each column's scroll listener later calls
 * RunTask for that column alone; the filter dialog stores the owner and tag that RunTask sends,
 * and applying it rebuilds the board.
 */
package fragments;

import adapters.KeyValueSpinnerAdapter;
import adapters.OwnerWithDepartmentsAdapter;
import adapters.PipelineItemAdapterOrders;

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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import asynctasks.TaskOrderPipesGet;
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

import models.ModelOrderPipe;
import models.ModelOrderPipeItem;
import models.ModelScheduledRequestsMetadata;
import models.ModelSpinnerKeyValue;
import models.ModelSpinnerOwner;
import models.ModelTagList;

import widgets.CustomSpinner;

public class fOrderPipe extends BaseFragment {

	private BoardView mBoardView;
	public PipelineItemAdapterOrders listAdapter;
	/**
	 * Static, so it is shared by every instance and outlives this fragment; each pair holds a
	 * column index and that column's stage id. createColumns clears and refills it: custom stages
	 * with ids 7 and 9 give (0,0), (1,7), (2,9).
	 */
	public static ArrayList<Pair<Integer, Integer>> columnMaps = new ArrayList<Pair<Integer, Integer>>();
	private LinearLayoutManager mLinearLayoutManager;
	/**
	 * Reassigned by each addColumn call, so after createColumns it holds the listener of the most
	 * recently added column.
	 */
	private RecyclerEndlessOnScrollListener mEndlessScrollListener;
	/**
	 * Set in onAttach; onResume, the dialogs, the adapters and the task callbacks use it.
	 */
	private Activity activity;
	/**
	 * Next page to request, keyed by column index; filled in the task callback and cleared on a
	 * full refresh, so a later lookup falls back to page 1.
	 */
	private Map<Integer, Integer> mPageArray = new HashMap<Integer, Integer>();
	/**
	 * Per column index, whether another page may exist; onLoadMore sends a request only when the
	 * entry is present and true.
	 */
	private Map<Integer, Boolean> mHaveMoreDataToLoadArray = new HashMap<Integer, Boolean>();
	/**
	 * Latest order task; it is cancelled before a filter is applied and on detach.
	 */
	private TaskOrderPipesGet factory;
	private TextView owner;
	private Spinner sp_owner;
	/**
	 * Spinner position of the applied tag filter; with tagId and tagName it is saved in
	 * onSaveInstanceState and restored in onCreateView.
	 */
	private int tagIndex;
	private CustomSpinner sp_tags;
	private TextView tv_tags;
	private TextView tv_tagsValue;
	private String selectedDomainOfId;
	/**
	 * Owner spinner position applied by the dialog's OK button; RunTask reads the owner entry at
	 * this position.
	 */
	private int whoIdIndex;
	private TaskTagsGet factoryTags;
	/**
	 * Tag id sent with every order request; 0 is the id of the leading All entry.
	 */
	private int tagId;
	private String tagName;

	int check1 = 0;
	int check2 = 0;
	int check3 = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fOrderPipe onCreate fired");

		super.onCreate(savedInstanceState);
		// The instance is retained across configuration changes, so these fields, including filter
		// choices and paging maps, survive while the view is rebuilt.
		setRetainInstance( true);

		// Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("TEAMGRAM", "fOrderPipe onStart fired");


	}

	@Override
	public void onResume() {
		Log.d("TEAMGRAM", "fOrderPipe onResume fired");

		super.onResume();		
		// Relies on the activity stored in onAttach; Html.fromHtml renders any markup in the title
		// string.
		activity.setTitle(Html.fromHtml(getString(R.string.nav_orders)));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fOrderPipe onActivityCreated fired");

		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("TEAMGRAM", "fOrderPipe onSaveInstanceState fired");

		// The spinners exist only after showFilters has run, so before that nothing is saved and a
		// restore falls back to 0, 0 and a null tag name.
		if (sp_owner != null) {
			outState.putInt("whoIdIndex", sp_owner.getSelectedItemPosition());
		}

		if (sp_tags != null) {
			outState.putInt("tagIndex", sp_tags.getSelectedItemPosition());
			outState.putInt("tagId", tagId);
			outState.putString("tagName", tagName);
		}

		Log.d("TEAMGRAM", "fOrderPipe onSaveInstanceState - whoIdIndex: " + whoIdIndex + " - tagIndex:" + tagIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("TEAMGRAM", "fOrderPipe onAttach fired");
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		Log.d("TEAMGRAM", "fOrderPipe onDetach fired");
		super.onDetach();

		// Passing true also interrupts the task's thread if it is running; a cancelled AsyncTask
		// does not run onPostExecute.
		if(factory!= null){
			Log.d("TEAMGRAM", "fOrderPipe onDetach - task cancel initiated.");
			factory.cancel(true);
		}

		if(factoryTags!= null){
			Log.d("TEAMGRAM", "fCustomApplicationPipe onDetach - task factoryTags cancel initiated.");
			factoryTags.cancel(true);
		}


	}

	@Override
	public void onPause() {
		Log.d("TEAMGRAM", "fOrderPipe onPause fired");
		super.onPause();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("TEAMGRAM", "fOrderPipe onOptionsItemSelected onRefresh fired. item.getItemId():"+item.getItemId());

		switch (item.getItemId()) {
		case R.id.itemFilter:
			showFilters();
			break;	
		// Switches to the list view of orders, passing the current domain as an argument; the
		// transaction goes on the back stack so Back returns to this board.
		case R.id.itemList:
			fOrders fcl = new fOrders();
			Bundle bcl = new Bundle();
			bcl.putString("selectedDomainOfId", config.SelectedDomain());
			fcl.setArguments(bcl);

			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.content_frame, fcl, "orders");
			transaction.addToBackStack(null);
			// commitAllowingStateLoss does not throw when the activity state has already been
			// saved, at the cost that this transaction may be lost on restore.
			transaction.commitAllowingStateLoss();
			break;
		}
		// The result of super is returned for the handled items too.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		Log.d("TEAMGRAM", "fOrderPipe onPrepareOptionsMenu fired");

		// Each item is looked up and null-checked because the menu may not contain it; this screen
		// hides search and the pipe button and shows the list switch and the filter.
		MenuItem searchbtn = menu.findItem(R.id.search);
		if (searchbtn != null)
			searchbtn.setVisible(false);

		MenuItem btnList = menu.findItem(R.id.itemList);
		if (btnList != null)
			btnList.setVisible(true);

		MenuItem btnPipe = menu.findItem(R.id.itemPipe);
		if (btnPipe != null)
			btnPipe.setVisible(false);

		MenuItem btnFilter = menu.findItem(R.id.itemFilter);
		if (btnFilter != null){

			btnFilter.setVisible(true);

		} 

	}

	public void showFilters() {

		// The dialog view is inflated anew on every call, and the fields are pointed at these new
		// views, which RunTask and onSaveInstanceState then read.
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View addView = inflater.inflate(R.layout.pipeline_orders_filters, null);

		owner = (TextView) addView.findViewById(R.id.owner);
		sp_owner = (Spinner) addView.findViewById(R.id.sp_owner);

		tv_tags = (TextView) addView.findViewById(R.id.tv_tags);
		sp_tags = (CustomSpinner) addView.findViewById(R.id.sp_tags);
		tv_tagsValue = (TextView) addView.findViewById(R.id.tv_tagsValue);

		// Both spinners are set up from the stored indices, so the dialog reopens on the last
		// applied choices.
		initializePipeFilterOptions(false);
		initializePipeOwner();
		
		// The positive listener here is empty; the real one is attached to the button after
		// show(), which keeps the dialog open until the code dismisses it.
		final AlertDialog passwordDialog = new AlertDialog.Builder(activity)
		.setView(addView).setTitle(activity.getString(R.string.filter))
		.setPositiveButton(activity.getString(R.string.ok),	new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				//Will override below..
			}
		}).setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				dialog.cancel();

			}
		}).show();

		// getButton returns the button only after show(), so this has to follow it.
		Button positiveButton = passwordDialog.getButton(AlertDialog.BUTTON_POSITIVE);

		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				//Save selected SPinner items here.

				whoIdIndex = sp_owner.getSelectedItemPosition();

				// A hidden tag spinner means the earlier tag's label is still showing and the tag
				// was not touched, so tagIndex, tagId and tagName keep their values.
				if(sp_tags.getVisibility()==View.VISIBLE) {
					tagIndex = sp_tags.getSelectedItemPosition();
					// The adapter always holds at least the All entry, so a selected item exists
					// here.
					ModelSpinnerKeyValue spinnerTags = (ModelSpinnerKeyValue) sp_tags.getSelectedItem();
					tagId = spinnerTags.getKeyId();
					tagName = spinnerTags.getValue();
				}
				
				// The earlier request is cancelled before the board is cleared and rebuilt;
				// createColumns then starts a full refresh with the new owner and tag.
				if (factory != null) {
					factory.cancel(true);
				}
				mBoardView.clearBoard();
				setupBoard();
				createColumns();

				passwordDialog.dismiss();         	    

			}
		});

		Button negativeButton = passwordDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		// Set up the listeners for the buttons
		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					passwordDialog.dismiss();         	    
				} catch (Exception e) {

				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Config is rebuilt on each view creation; currentSelectedDomain is read before any domain
		// switch below.
		SharedPreferences settings =  PreferenceManager.getDefaultSharedPreferences(activity);
		config=new Config(settings);
		currentSelectedDomain = config.SelectedDomain();

		Log.d("TEAMGRAM", "fOrderPipe onCreateView fired - savedInstanceState:"+savedInstanceState+" - currentSelectedDomain:"+currentSelectedDomain);

		View view = inflater.inflate(R.layout.pipeline_orders, container, false);

		Bundle args = getArguments();
		// When opened with a domain argument that differs from the stored domain, the stored
		// domain is replaced by the argument.
		if (args != null) {
			selectedDomainOfId = CommonFunctions.getBundleString(args, "selectedDomainOfId", "selectedDomainOfId", "");
			if (!selectedDomainOfId.equals(currentSelectedDomain)) {
				Log.d("TEAMGRAM", "fOrderPipe onCreateView - selectedDomainOfId: "+selectedDomainOfId+" != currentSelectedDomain: "+currentSelectedDomain + " changing domain");
				config.SaveSelectedDomain(selectedDomainOfId);
			}
		}					

		mBoardView = (BoardView) view.findViewById(R.id.board_view);


		// After recreation, restores the filter state written in onSaveInstanceState; missing keys
		// give 0 and a null tag name.
		if (savedInstanceState != null) {
			Log.d("TEAMGRAM", "fCompanyCreate onCreateView - savedInstanceState != null");
			
			whoIdIndex = savedInstanceState.getInt("whoIdIndex",0); 
			tagIndex = savedInstanceState.getInt("tagIndex",0);
			tagId = savedInstanceState.getInt("tagId",0);
			tagName = savedInstanceState.getString("tagName");

			Log.d("TEAMGRAM", "fCompanyCreate onCreateView - savedInstanceState != null + whoIdIndex:"+whoIdIndex+"- tagIndex:"+tagIndex);

		}


		check1 = 0;
		check2 = 0;
		check3 = 0;
		// The board is configured and its columns built on every view creation, which also starts
		// a full load of every column's first page.
		setupBoard();
		createColumns();

		return view;
	}

	/**
	 * Builds the owner spinner from the metadata JSON stored in Config; without metadata or an
	 * owner list, both the spinner and its label are hidden and the spinner keeps no adapter.
	 */
	private void initializePipeOwner() {

		String metadataJson = config.ScheduledRequestsMetadata();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		ModelScheduledRequestsMetadata  metadata = gson.fromJson(metadataJson, ModelScheduledRequestsMetadata.class);
		if(metadata!=null && metadata.OwnIndividualList!=null){

			OwnerWithDepartmentsAdapter adapterTypes  =	CommonFunctions.GetOwnerWithDepartmentsAdapter(activity,metadata);					  

			sp_owner.setAdapter(adapterTypes);
			// false applies the selection without animation; whoIdIndex must be a valid position
			// in the owner list.
			sp_owner.setSelection(whoIdIndex,false);
			sp_owner.setPadding(2, 1, 0, 1);

		} else {
			sp_owner.setVisibility(View.GONE);
			owner.setVisibility(View.GONE); 
		}

	}	

	/**
	 * Starts the tag spinner with a single All entry (id 0) and loads real tags only when the
	 * spinner is opened; listValuesTags is shared by the first adapter and the open listener.
	 */
	private void initializePipeFilterOptions(boolean fillSpinner) {
		Log.d("TEAMGRAM", "fCompanyCreate initializePipeFilterOptions - check1:"+check1+"- check2:"+check2);

		final List<ModelSpinnerKeyValue> listValuesTags = new ArrayList<ModelSpinnerKeyValue>();
		listValuesTags.add(new ModelSpinnerKeyValue(0,getString(R.string.all_propoercase)));

		KeyValueSpinnerAdapter adapterTags = new KeyValueSpinnerAdapter(activity,listValuesTags);
		sp_tags.setAdapter(adapterTags);
		sp_tags.setPadding(2, 1, 0, 1);

		// The list has just been created with one entry, so this selection is never applied during
		// the first setup.
		if(listValuesTags.size()>1){
			sp_tags.setSelection(tagIndex);
		}

		// A tag chosen earlier cannot be selected before tags are loaded, so its saved name is
		// shown in a label in place of the spinner; for tagIndex 3 the label shows tagName and the
		// spinner is gone.
		if(tagIndex>0 && listValuesTags.size()==1) {
			tv_tagsValue.setText(tagName);

			tv_tagsValue.setVisibility(View.VISIBLE);
			sp_tags.setVisibility(View.GONE);

		} else {

			tv_tagsValue.setVisibility(View.GONE);
			sp_tags.setVisibility(View.VISIBLE);

		}


		// Tapping the label swaps back to the spinner and opens it, which fires onSpinnerOpened
		// and starts the tag fetch.
		tv_tagsValue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				tv_tagsValue.setVisibility(View.GONE);
				sp_tags.setVisibility(View.VISIBLE);
				sp_tags.performClick(); 

			}
		});

		CustomSpinner.OnSpinnerEventsListener onSpinnerEventsListener = new CustomSpinner.OnSpinnerEventsListener() {

			@Override
			public void onSpinnerOpened() {
				// We need this to fill spinner each time needed.
				Log.d("TEAMGRAM", "initializePipeFilterOptions - filling tags spinner:");

				TaskTagsGet.AsyncListenerTags asyncListenerTags = new TaskTagsGet.AsyncListenerTags() {
					public void onComplete(ModelTagList[] data) {

						// The list is rebuilt with All first; tagIndex is a position, so it
						// selects the same tag only while the server returns tags in the same
						// order.
						if(data!=null){

							listValuesTags.clear();
							listValuesTags.add(new ModelSpinnerKeyValue(0,getString(R.string.all_propoercase)));

							for (ModelTagList md : data) {
								listValuesTags.add(new ModelSpinnerKeyValue(md.Id,md.Name));
							}

							KeyValueSpinnerAdapter taskAdapters = new KeyValueSpinnerAdapter(activity,listValuesTags);
							sp_tags.setAdapter(taskAdapters);

							if(listValuesTags.size()>1){
								sp_tags.setSelection(tagIndex);
							}
						}

					};			
				};

				// The size check limits fetching: after a non-empty load the list holds more than
				// one entry and later openings reuse it, while a null or empty result leaves size
				// 1 so the next opening fetches again.
				if(listValuesTags.size()==1)		{
					factoryTags = new TaskTagsGet(asyncListenerTags , getActivity()
							, null
							, null
							);
					factoryTags.execute();
				}

			}

			@Override
			public void onSpinnerClosed() {

			}
		};
		sp_tags.setSpinnerEventsListener(onSpinnerEventsListener);


	}

	/**
	 * Sets snapping, the custom drag view and both callbacks; it runs again after every filter
	 * apply on a cleared board.
	 */
	private void setupBoard() {
		mBoardView.setSnapToColumnsWhenScrolling(true);
		mBoardView.setSnapToColumnWhenDragging(true);
		mBoardView.setSnapDragItemToTouch(true);
		mBoardView.setCustomDragItem(new MyDragItem(getActivity(), R.layout.pipeline_columnitem_orders));
		mBoardView.setSnapToColumnInLandscape(false);
		mBoardView.setColumnSnapPosition(BoardView.ColumnSnapPosition.CENTER);
		mBoardView.setDragEnabled(false);

		mBoardView.setBoardListener(new BoardView.BoardListener() {
			@Override
			public void onItemDragStarted(int column, int row) {
			}

			@Override
			public void onItemChangedPosition(int oldColumn, int oldRow, int newColumn, int newRow) {
			}

			@Override
			public void onItemChangedColumn(int oldColumn, int newColumn) {
				// After an item moves between columns, both headers show the plain loaded count,
				// such as "(12)", replacing any "(loaded/total)" text.
				TextView itemCount1 = (TextView) mBoardView.getHeaderView(oldColumn).findViewById(R.id.item_count);
				itemCount1.setText("(" + String.valueOf(mBoardView.getAdapter(oldColumn).getItemCount()) + ")");
				TextView itemCount2 = (TextView) mBoardView.getHeaderView(newColumn).findViewById(R.id.item_count);
				itemCount2.setText("(" + String.valueOf(mBoardView.getAdapter(newColumn).getItemCount()) + ")");
			}

			@Override
			public void onFocusedColumnChanged(int oldColumn, int newColumn) {
			}

			@Override
			public void onColumnDragStarted(int position) {

				Crashlytics.log("D", "TEAMGRAM", "fOrderPipe setupBoard - onColumnDragStarted - position: "+ position);

			}

			@Override
			public void onColumnDragChangedPosition(int oldPosition, int newPosition) {

				Crashlytics.log("D", "TEAMGRAM", "fOrderPipe setupBoard - onColumnDragChangedPosition - oldPosition: "+ oldPosition+" - newPosition:"+newPosition);

			}

			@Override
			public void onColumnDragEnded(int position) {

				Crashlytics.log("D", "TEAMGRAM", "fOrderPipe setupBoard - onColumnDragEnded - position: "+ position);

			}

			@Override
			public void onItemDragEnded(final int fromColumn, final int fromRow, final int toColumn, final int toRow) {
				String parsedCurrencyCode = config.DomainCurrency();

				//If position is changed
				if (fromColumn != toColumn || fromRow != toRow) {
					Crashlytics.log("D", "TEAMGRAM", "fOrderPipe setupBoard - onItemDragEnded - toColumn: "+ toColumn+" - toRow:"+toRow);

					//If dropped at a valid row of another column
					if (toRow != -1 && fromColumn != toColumn) {

						//Scroll to new item
						mBoardView.getRecyclerView(toColumn).smoothScrollToPosition(toRow);

						String metadataJson = config.ScheduledRequestsMetadata();
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
						ModelScheduledRequestsMetadata  metadata = gson.fromJson(metadataJson, ModelScheduledRequestsMetadata.class);

						ModelOrderPipeItem.Item itemObject = null;

						if(mBoardView.getAdapter(toColumn).getItemList().get(toRow)!=null) {

							itemObject = (ModelOrderPipeItem.Item) mBoardView.getAdapter(toColumn).getItemList().get(toRow);

							double itemAmount = itemObject.Amount;

							if (itemAmount != 0) {

								Double sourceRate = config.CurrencyRate(metadata, itemObject.CurrencyName);
								Double targetRate = config.CurrencyRate(metadata, parsedCurrencyCode);
								double sumsToUsd = (1) / sourceRate;
								double convertedAmount = sumsToUsd * targetRate * itemAmount;

							}
						}

						if(itemObject==null){
							Crashlytics.log("E", "TEAMGRAM", "fOrderPipe setupBoard - onItemDragEnded - toColumn: "+ toColumn+" - toRow:"+toRow+" - item==null");
						}

					}
				}
			}

		});

		// Consulted by the board before an item is lifted and before it is dropped.
		mBoardView.setBoardCallback(new BoardView.BoardCallback() {
			@Override
			public boolean canDragItemAtPosition(int column, int dragPosition) {

				Crashlytics.log("D", "TEAMGRAM", "fOrderPipe onCreateView - canDragItemAtPosition - column: " + column+" - dragPosition:"+dragPosition);

				boolean logValue;

				// An item may be dragged only if its CanEdit flag is set; a null entry cannot be
				// checked, so the drag is refused.
				if(mBoardView.getAdapter(column).getItemList().get(dragPosition)!=null) {
					ModelOrderPipeItem.Item item = (ModelOrderPipeItem.Item) mBoardView.getAdapter(column).getItemList().get(dragPosition);

					Crashlytics.log("D", "TEAMGRAM", "fOrderPipe onCreateView - canDragItemAtPosition - column: " + column+" - dragPosition:"+dragPosition+ " - canedit:"+item.CanEdit);

					logValue = item.CanEdit;

				} else {
					Crashlytics.log("W", "TEAMGRAM", "fOrderPipe onCreateView - canDragItemAtPosition - column: " + column+" - dragPosition:"+dragPosition+ " - getChildAt is null so I cant know canEdit state");

					logValue = false;
				}

				return logValue;
			}

			@Override
			public boolean canDropItemAtPosition(int oldColumn, int oldRow, int newColumn, int newRow) {

				Log.d("TEAMGRAM", "fOrderPipe onCreateView - canDropItemAtPosition - oldColumn: " + oldColumn+" - oldRow:"+oldRow+ " - newColumn:"+newColumn+" - newRow:"+newRow);

				// Drops are accepted at every position.
				boolean logValue = true;

				return logValue;
			}
		});
	}



	/**
	 * Rebuilds columnMaps and the columns from the stage order in the stored metadata, then
	 * requests the first page of all columns. The metadata must parse to a non-null object, since
	 * CustomStagesOrder is read from it without a check.
	 */
	private void createColumns() {

		columnMaps.clear();

		long start = System.currentTimeMillis();

		//Most important main metadata is retrieved here
		String metadataJson = config.ScheduledRequestsMetadata();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		ModelScheduledRequestsMetadata  metadata = gson.fromJson(metadataJson, ModelScheduledRequestsMetadata.class);

		// With custom stages, column 0 is the undefined stage with stage id 0, and each custom
		// stage follows at index 1, 2 and so on, carrying its own Id as customStageId.
		if(metadata.CustomStagesOrder!=null && metadata.CustomStagesOrder.size()>0){

			addColumn(0,getString(R.string.order_stage_undefined),0);					
			columnMaps.add(new Pair<Integer, Integer>(0,0));

			int columnIndex=0;
			for (ModelScheduledRequestsMetadata.CustomStageOrder stageOrder : metadata.CustomStagesOrder) {		
				columnIndex+=1;

				addColumn(columnIndex,stageOrder.Name,stageOrder.Id);


				Pair<Integer, Integer> stageOrderPair = new Pair<Integer, Integer>(columnIndex, stageOrder.Id);
				columnMaps.add(stageOrderPair);

			}

		} else {
			// Without custom stages, four fixed columns are built with a null customStageId, and
			// columnMaps pairs each index with itself.
			addColumn(0,getString(R.string.order_stage_undefined),null);					
			columnMaps.add(new Pair<Integer, Integer>(0,0));

			addColumn(1,getString(R.string.order_stage_pending),null);
			columnMaps.add(new Pair<Integer, Integer>(1,1));

			addColumn(2,getString(R.string.order_stage_processing),null);
			columnMaps.add(new Pair<Integer, Integer>(2,2));

			addColumn(3,getString(R.string.order_stage_shipped),null);
			columnMaps.add(new Pair<Integer, Integer>(3,3));

		}


		long elapsedTime = System.currentTimeMillis()-start;
		Log.d("TEAMGRAM", "fOrderPipe createColumns - loadTime:"+elapsedTime+ " ms");

		Log.d("TEAMGRAM", "fOrderPipe createColumns - calling RunTask");
		// Full refresh: paging state is cleared, and column -1 with getall true asks for the first
		// page of every column in one request.
		RunTask(true,-1,-1,true);
	}


	/**
	 * Adds one column whose header is tagged with (columnIndex, customStageId) and whose empty
	 * adapter is filled later by addListToColumn; each column gets its own layout manager and
	 * load-more listener.
	 */
	private void addColumn(final int columnIndex, String columnHeader, final Integer customStageId) {

		View header = View.inflate(getActivity(), R.layout.pipeline_column_header, null);
		TextView view = (TextView) header.findViewById(R.id.text);
		view.setText(columnHeader);
		view.setTag(new Pair<Integer, Integer>(columnIndex, customStageId));			

		TextView itemCount = (TextView) header.findViewById(R.id.item_count);			
		itemCount.setText("");

		final ArrayList<ModelOrderPipeItem.Item> myItems = new ArrayList<ModelOrderPipeItem.Item>();
		// listAdapter is reassigned on every call, so after createColumns it refers to the adapter
		// of the last column.
		listAdapter = new PipelineItemAdapterOrders(activity, mBoardView, myItems, R.layout.pipeline_columnitem_orders, R.id.item_layout, true, getFragmentManager(), columnIndex);

		mBoardView.addColumn(listAdapter, header, null, false);//Added header view


		// Portrait lists cards in one column; landscape uses a two-span grid inside each board
		// column.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mLinearLayoutManager = new LinearLayoutManager(activity);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mLinearLayoutManager = new GridLayoutManager(activity, 2 , GridLayoutManager.VERTICAL, false);
		}

		// Must follow mBoardView.addColumn, since getRecyclerView(columnIndex) looks up the column
		// just added.
		mBoardView.getRecyclerView(columnIndex).setLayoutManager(mLinearLayoutManager);

		// Pagination - load more
		mEndlessScrollListener = new RecyclerEndlessOnScrollListener(mLinearLayoutManager) {

			@Override
			public void onLoadMore(int current_page) {
				Log.d("TEAMGRAM", "fOrderPipe - RecyclerEndlessOnScrollListener onLoadMore - current_page:"+current_page);

				final DragItemAdapter adapter = mBoardView.getAdapter(columnIndex);
				if (adapter != null){
					// The insert notification is posted so it runs after the current scroll
					// callback returns, as RecyclerView rejects adapter changes made inside a
					// scroll callback.
					mBoardView.post(new Runnable() {
						@Override
						public void run() {
							adapter.notifyItemInserted(adapter.getItemCount());
						}
					});

					// Only this column is requested, with getall false, and only while its flag
					// says more pages exist; RunTask takes the page number from mPageArray.
					if(mHaveMoreDataToLoadArray.containsKey(columnIndex) && mHaveMoreDataToLoadArray.get(columnIndex)==true) {

						Crashlytics.log("D", "TEAMGRAM", "fOrderPipe - RecyclerEndlessOnScrollListener onLoadMore - Calling RunTask - mHaveMoreDataToLoadArray.get(columnIndex):"+mHaveMoreDataToLoadArray.get(columnIndex)+" - columnIndex:"+columnIndex);
						RunTask(false,columnIndex, customStageId, false);

					}
				}else {
					Log.d("TEAMGRAM", "fOrderPipe - RecyclerEndlessOnScrollListener onLoadMore - adapter is null");

				}
			}
		};

		mBoardView.getRecyclerView(columnIndex).addOnScrollListener(mEndlessScrollListener);

	}



	/**
	 * Appends each stage group of a response to the column at the same position and updates that
	 * column's header. Groups are matched to columns by their order in data.List, so the response
	 * must list them in column order and no more than there are columns; columnIndex only decides
	 * which headers get the new count.
	 */
	private void addListToColumn(ModelOrderPipe data, final int columnIndex) {

		//If result not empty
		if (data != null && data.List!=null) {

			List<ModelOrderPipeItem> list = data.List;
			//Un-Group and add to columns one by one
			for (int listIndex = 0; listIndex <list.size(); listIndex++) {

				//Add items to the column of this stage group
				ModelOrderPipeItem stageGroup = list.get(listIndex);				

				// New items go after those already loaded, so a later page extends the column.
				int itemIndex = mBoardView.getAdapter(listIndex).getItemCount();

				List<ModelOrderPipeItem.Item> roList = stageGroup.Items;

				for (int listIndex1 = 0; listIndex1 < roList.size(); listIndex1++) {

					ModelOrderPipeItem.Item roItem = roList.get(listIndex1);

					// The last argument false adds the item without scrolling to it.
					mBoardView.addItem(listIndex, itemIndex, roItem, false);

					itemIndex++;
				}

				int totalCount = stageGroup.TotalCount;


				//Set title with counts

				if(columnIndex==-1 || columnIndex==listIndex) {

					String columnTotal;

					if(totalCount>mBoardView.getAdapter(listIndex).getItemCount()) {
						columnTotal = "(" + String.valueOf(mBoardView.getAdapter(listIndex).getItemCount()) + "/"+totalCount+")";
					} else {
						columnTotal = "(" + String.valueOf(mBoardView.getAdapter(listIndex).getItemCount()) + ")";
					}

					((TextView) mBoardView.getHeaderView(listIndex).findViewById(R.id.item_count)).setText(columnTotal);

				}

				TextView tv_columninfo = (TextView) mBoardView.getHeaderView(listIndex).findViewById(R.id.item_amounttotal);

				NumberFormat numberFormatter = NumberFormat.getInstance(Locale.getDefault());
				numberFormatter.setMinimumFractionDigits(2);
				numberFormatter.setMaximumFractionDigits(2);

				//Without ColumnInfo, show a zero total in the domain currency
				if(stageGroup.ColumnInfo==null){
					// The default is stored on the group, so the header tag set below carries it
					// too.
					stageGroup.ColumnInfo = (new ModelOrderPipeItem()).new ColumnInfo();
					stageGroup.ColumnInfo.TotalAmount = 0;
					stageGroup.ColumnInfo.CurrencyName = config.DomainCurrency();
				}

				// The amount total is taken from the first page only; later pages leave the text
				// and its tag unchanged.
				if (data.Page == 1) {
					tv_columninfo.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(numberFormatter, stageGroup.ColumnInfo.TotalAmount, stageGroup.ColumnInfo.CurrencyName, false));
					tv_columninfo.setTag(stageGroup.ColumnInfo);
				}

			}
		}
	}

	/**
	 * Starts one background order request; stageId is a column index, or -1 with getall true, and
	 * customStageId is passed through to the task. Every call sends an analytics event with the
	 * class name and the current domain.
	 */
	private void RunTask(Boolean clearAdapterToCompleteRefresh, final int stageId, final Integer customStageId, final boolean getall) {

		Log.d("TEAMGRAM", "fOrderPipe - RunTask fired - clearAdapterToCompleteRefresh:"+clearAdapterToCompleteRefresh);

		//***Analytics call must be done here! because fragment call and fragment restore calls RunTask						
		Tracker t = MyApplication.getGaTracker();

		// Build and send an event with the current tracker
		HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
		.setCategory(getClass().getSimpleName())
		.setAction(currentSelectedDomain)
		.setLabel("");						        

		t.send(eventBuilder.build());

		// A full refresh forgets all next-page numbers, so every column starts from page 1 again,
		// and resets the paging count of the most recently added scroll listener.
		if (clearAdapterToCompleteRefresh) {
			mPageArray.clear();
			if (mEndlessScrollListener != null) {
				mEndlessScrollListener.reset();
			}
		}

		// Page size from Config, also used in the callback to decide whether another page exists.
		final int pageSize = config.PageSize();

		TaskOrderPipesGet.AsyncListenerOrderPipe asyncListenerOrderPipe = new TaskOrderPipesGet.AsyncListenerOrderPipe() {
			public void onComplete(int page, Boolean _mHaveMoreDataToLoad, ModelOrderPipe data) {

				// Makes the system call onPrepareOptionsMenu again.
				activity.invalidateOptionsMenu();


				Crashlytics.log("D", "TEAMGRAM", "fOrderPipe - RunTask Result - _mHaveMoreDataToLoad:"+_mHaveMoreDataToLoad + " - page: "+page);
				List<ModelOrderPipeItem> list = data.List;

				for (int listIndex = 0; listIndex < list.size(); listIndex++) {

					boolean lastStageReachedBolFromDb = false;
					ModelOrderPipeItem listItem = list.get(listIndex);

					int listItemCount = listItem.ListCount;					
					int listTotalCount = listItem.TotalCount;					
					// For a single-column request only the group at index stageId updates the
					// paging state, then the loop stops.
					if (!getall) {
						if (stageId==listIndex) {
							if (listItemCount==0) {
								mHaveMoreDataToLoadArray.put(listIndex, false);
								lastStageReachedBolFromDb = true;
							}

							// More pages exist while pageSize times page does not exceed the
							// total: with pageSize 20 and total 45, page 2 gives 40, so page 3 is
							// stored; page 3 gives 60 > 45 and stops. With a total of exactly 40,
							// page 2 stores page 3, whose request comes back with ListCount 0 and
							// stops.
							if(pageSize*page>listTotalCount){
								mHaveMoreDataToLoadArray.put(listIndex, false);
								lastStageReachedBolFromDb = true;
							} else {
								//+1 means next request is moving into next page.
								mPageArray.put(listIndex, page+1);
							}

							//External check to block loading where there are no more items
							if (lastStageReachedBolFromDb==false) {
								mHaveMoreDataToLoadArray.put(listIndex,true);
							}
							break;
						}
					}else {
						// A full load applies the same two stop rules to every group, keyed by its
						// position in the list.
						if (listItemCount==0) {
							mHaveMoreDataToLoadArray.put(listIndex, false);
							lastStageReachedBolFromDb = true;
						}

						if(pageSize*page>listTotalCount){
							mHaveMoreDataToLoadArray.put(listIndex, false);
							lastStageReachedBolFromDb = true;

						} else {
							//+1 means next request is moving into next page.
							mPageArray.put(listIndex, page+1);

						}
						//External check to block loading where there are no more items
						if (lastStageReachedBolFromDb==false) {
							mHaveMoreDataToLoadArray.put(listIndex,true);

						}
					}
				}


				// stageId tells addListToColumn which headers get the new counts.
				addListToColumn(data, stageId);										


			};			
		};

		int userPage=1;

		// For a full load stageId is -1, which is never a key here since keys are list positions,
		// so page 1 is requested.
		if(mPageArray.containsKey(stageId)) {
			userPage  = mPageArray.get(stageId);
		}

		int userDepartmentId = 0;
		int userId = 0;

		// sp_owner exists only after the filter dialog has opened once; before that, requests go
		// with no owner or department filter, as they do when the spinner has no owner list. The
		// owner at the position applied with OK is used, not a choice left in a cancelled dialog.
		ModelSpinnerOwner modelSpinnerOwner = sp_owner != null ? (ModelSpinnerOwner) sp_owner.getItemAtPosition(whoIdIndex) : null;
		if (modelSpinnerOwner != null) {


			// Both ids stay 0 unless the applied owner entry has type individual, which fills
			// userId, or orgbox, which fills the department id; at most one of them is set.
			String selectedType  = modelSpinnerOwner.getType();

			if (selectedType.equals("individual")) {
				userId = modelSpinnerOwner.getId();
			} else if (selectedType.equals("orgbox")) {
				userDepartmentId = modelSpinnerOwner.getId();
			}


		}


		Crashlytics.log("D", "TEAMGRAM", "fOrderPipe - RunTask - stageId:"+stageId+" - customStageId: "+customStageId + " - page: "+userPage+" - whoId: "+userId+" - getall: "+getall);

		// stageId serves both the task and the callback above, where it picks the group whose
		// paging state is updated.
		factory = new TaskOrderPipesGet(asyncListenerOrderPipe, getActivity()
				, userPage
				, pageSize
				, clearAdapterToCompleteRefresh										
				, userId
				, userDepartmentId
				, stageId
				, customStageId
				, getall
				, tagId
				);
		//In order to increase performance and use multi threading .executeOnExecutor 	is used
		factory.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		Crashlytics.log("D", "TEAMGRAM", "fOrderPipe - RunTask - exiting");
	}


	/**
	 * Builds the floating view shown while a card is dragged, as a copy of the pressed card, and
	 * animates its elevation up at the start and down at the end.
	 */
	private static class MyDragItem extends DragItem {

		MyDragItem(Context context, int layoutId) {
			super(context, layoutId);
		}

		@Override
		public void onBindDragView(View clickedView, View dragView) {


			// Reads the pressed card's picture and texts so they can be copied into the drag view.
			Drawable iv_picture = ((BezelImageView) clickedView.findViewById(R.id.iv_picture)).getDrawable();
			CharSequence tv_ordername = ((TextView) clickedView.findViewById(R.id.tv_ordername)).getText();
			CharSequence tv_customername = ((TextView) clickedView.findViewById(R.id.tv_customername)).getText();
			CharSequence tv_amount = ((TextView) clickedView.findViewById(R.id.tv_amount)).getText();
			CharSequence tv_order_expclosingdate = ((TextView) clickedView.findViewById(R.id.tv_order_expclosingdate)).getText();
			CharSequence tv_lastupdate = ((TextView) clickedView.findViewById(R.id.tv_lastupdate)).getText();

			((BezelImageView) dragView.findViewById(R.id.iv_picture)).setImageDrawable(iv_picture);
			((TextView) dragView.findViewById(R.id.tv_ordername)).setText(tv_ordername);

			// Each optional text is shown only when non-empty; otherwise its view is hidden so it
			// takes no space.
			if(!TextUtils.isEmpty(tv_customername)) {
				((TextView) dragView.findViewById(R.id.tv_customername)).setText(tv_customername);
				((TextView) dragView.findViewById(R.id.tv_customername)).setVisibility(View.VISIBLE);
			} else {				
				((TextView) dragView.findViewById(R.id.tv_customername)).setVisibility(View.GONE);
			}

			if(!TextUtils.isEmpty(tv_amount)) {
				((TextView) dragView.findViewById(R.id.tv_amount)).setText(tv_amount);
				((TextView) dragView.findViewById(R.id.tv_amount)).setVisibility(View.VISIBLE);
			} else {				
				((TextView) dragView.findViewById(R.id.tv_amount)).setVisibility(View.GONE);
			}


			if(!TextUtils.isEmpty(tv_order_expclosingdate)) {
				((TextView) dragView.findViewById(R.id.tv_order_expclosingdate)).setText(tv_order_expclosingdate);
				((TextView) dragView.findViewById(R.id.tv_order_expclosingdate)).setVisibility(View.VISIBLE);
			} else {
				((TextView) dragView.findViewById(R.id.tv_order_expclosingdate)).setVisibility(View.GONE);
			}


			if(!TextUtils.isEmpty(tv_lastupdate)) {
				((TextView) dragView.findViewById(R.id.tv_lastupdate)).setText(tv_lastupdate);
				((TextView) dragView.findViewById(R.id.tv_lastupdate)).setVisibility(View.VISIBLE);
			} else {
				((TextView) dragView.findViewById(R.id.tv_lastupdate)).setVisibility(View.GONE);
			}

			CardView dragCard = ((CardView) dragView.findViewById(R.id.card));
			CardView clickedCard = ((CardView) clickedView.findViewById(R.id.card));

			// Max elevation 40 matches the target of onStartDragAnimation; the start value is the
			// pressed card's current elevation.
			dragCard.setMaxCardElevation(40);
			dragCard.setCardElevation(clickedCard.getCardElevation());
			// CardView is a FrameLayout, so setForeground works below api level 23
			dragCard.setForeground(clickedView.getResources().getDrawable(R.drawable.card_view_drag_foreground));

		}

		@Override
		public void onMeasureDragView(View clickedView, View dragView) {
			CardView dragCard = ((CardView) dragView.findViewById(R.id.card));
			CardView clickedCard = ((CardView) clickedView.findViewById(R.id.card));
			// The drag view gets the pressed view's measured size adjusted by the padding
			// difference of the two cards: pressed width 300, card paddings 8+8 and drag card
			// paddings 12+12 give widthDiff 8 and width 308.
			int widthDiff = dragCard.getPaddingLeft() - clickedCard.getPaddingLeft() + dragCard.getPaddingRight() - clickedCard.getPaddingRight();

			int heightDiff = dragCard.getPaddingTop() - clickedCard.getPaddingTop() + dragCard.getPaddingBottom() - clickedCard.getPaddingBottom();

			int width = clickedView.getMeasuredWidth() + widthDiff;

			int height = clickedView.getMeasuredHeight() + heightDiff;

			// Layout params and an exact measure both use the new size, so the drag view has that
			// size before it is shown.
			dragView.setLayoutParams(new FrameLayout.LayoutParams(width, height));

			int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);

			int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

			dragView.measure(widthSpec, heightSpec);

		}

		@Override
		public void onStartDragAnimation(View dragView) {
			CardView dragCard = ((CardView) dragView.findViewById(R.id.card));

			// ObjectAnimator drives the card's setCardElevation setter from the current elevation
			// to 40 over 250 ms, slowing toward the end.
			ObjectAnimator anim = ObjectAnimator.ofFloat(dragCard, "CardElevation", dragCard.getCardElevation(), 40);

			anim.setInterpolator(new DecelerateInterpolator());
			anim.setDuration(250);
			anim.start();
		}

		@Override
		public void onEndDragAnimation(View dragView) {
			CardView dragCard = ((CardView) dragView.findViewById(R.id.card));
			// At the drop the elevation returns to 6 with the same timing.
			ObjectAnimator anim = ObjectAnimator.ofFloat(dragCard, "CardElevation", dragCard.getCardElevation(), 6);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.setDuration(250);
			anim.start();
		}
	}

}
