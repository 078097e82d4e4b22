/*
 * Shows tasks as a horizontal board whose columns group them by priority, by due-date bucket or by
 * activity type, and fills each column from a background fetch. onCreateView restores the filter
 * state, then setupBoard configures the board and its listeners, and createColumns adds one header
 * and adapter per column before RunTask requests the data. RunTask's completion listener updates
 * the per-column paging maps and hands the result to addListToColumn, which appends items and
 * writes header counts. Each column's endless-scroll listener reads those maps to request further
 * pages. The filter dialog from the options menu writes its choices into fields and rebuilds the
 * board by the same setupBoard, createColumns and RunTask sequence.
 */
package fragments;

import adapters.KeyValueSpinnerAdapter;
import adapters.OwnerWithDepartmentsAdapter;
import adapters.PipelineItemAdapterTasks;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import asynctasks.TaskTagsGet;
import asynctasks.TaskTaskPipesGet;
import asynctasks.TaskTaskStatusChange;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.syvivik.RecyclerEndlessOnScrollListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.GsonBuilder;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.woxthebox.draglistview.BoardView;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragItemAdapter;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Crashlytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import models.ModelScheduledRequestsMetadata;
import models.ModelSpinnerKeyValue;
import models.ModelSpinnerOwner;
import models.ModelTagList;
import models.ModelTaskPipe;
import models.ModelTaskPipeItem;
import models.ModelTaskStatusChange;

import org.joda.time.DateTime;

import widgets.CustomSpinner;

/**
 * The board, the filter widgets and the paging maps are all instance state. onCreateView and the
 * filter dialog's OK button are the only places that build the board from that state.
 */
public class fTaskPipe extends BaseFragment {

    /**
     * Set in onAttach and used for dialogs, inflaters, adapters and the title. It stays null until
     * the fragment is attached.
     */
    private Activity activity;
    /**
     * Holds (column position, column id) pairs and is cleared and refilled by createColumns each
     * time the board is rebuilt. Under type grouping, position 3 maps to id 5. Being static, it is
     * shared by every instance of this fragment.
     */
    public static ArrayList<Pair<Integer, Integer>> columnMaps = new ArrayList<Pair<Integer, Integer>>();
    private BoardView mBoardView;
    /**
     * Reassigned by addColumn for each new column, so after createColumns it refers to the adapter
     * of the last column added. The filter dialog passes the chosen grouping index to it.
     */
    public PipelineItemAdapterTasks listAdapter;
    /**
     * These fields are rebound to the widgets of the newest filter dialog each time showFilters
     * runs. They stay null until the dialog has been opened once.
     */
    private TextView tv_assignedto, tv_columns, tv_activitytype, tv_tags, tv_tagsValue;
    private Spinner sp_assignedto, sp_columns, sp_activitytype;
    private CustomSpinner sp_tags;

    /**
     * Spinner positions, not ids. The filter dialog's OK button stores them, and saved state
     * restores them. They preselect the spinners when the dialog is rebuilt.
     */
    private int activityTypeIndex, filterColumnsIndex, tagIndex;
    /**
     * Positions in the column-grouping spinner. They must match the order in which
     * initializePipeFilterOptions adds the priority, due and type entries.
     */
    private static int filterColumnsIndexPriority = 0, filterColumnsIndexDue = 1, filterColumnsIndexType = 2;
    /**
     * tagId is the key of the chosen tag and is sent with every pipe fetch; the "All" entry has
     * key 0. tagName lets the dialog show the chosen tag before the tag list has been loaded.
     */
    private int tagId;
    private String tagName;
    /**
     * Only the most recent pipe fetch is kept here, because each RunTask call overwrites it. A
     * full refresh and onDetach cancel whichever fetch it holds.
     */
    private TaskTaskPipesGet factory;
    private TaskTagsGet factoryTags;
    /**
     * Both fields are overwritten by addColumn for every column. After createColumns they hold the
     * instances created for the last column added.
     */
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerEndlessOnScrollListener mEndlessScrollListener;
    private String selectedDomainOfId;
    private int assignedToIdIndex;
    /**
     * The key of the chosen activity type. 0 stands for "All", and the value is sent with every
     * pipe fetch.
     */
    private int activitytypeId = 0;
    /**
     * Maps a column index to the next page to request. Only the indexes from RunTask's result loop
     * (0 and up) are ever written, so a lookup with -1 always misses and falls back to page 1.
     */
    private Map<Integer, Integer> mPageArray = new HashMap<Integer, Integer>();
    /**
     * Maps a column index to whether onLoadMore may request another page. A missing key is treated
     * as "no more", so a column does not page until a first result has been recorded for it.
     */
    private Map<Integer, Boolean> mHaveMoreDataToLoadArray = new HashMap<Integer, Boolean>();


    int check1 = 0;
    int check2 = 0;
    int check3 = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fTaskPipe onCreate fired");
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);

        // Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d("TEAMGRAM", "fTaskPipe onStart fired");
    }

    @Override
    public void onResume() {
        Log.d("TEAMGRAM", "fTaskPipe onResume fired");
        super.onResume();

        // The title is reapplied each time the fragment resumes, so it is shown again after
        // returning from a fragment that replaced this one.
        activity.setTitle( Html.fromHtml(getString(R.string.nav_tasks)));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fTaskPipe onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("TEAMGRAM", "fTaskPipe onSaveInstanceState fired");
        if (sp_assignedto != null) {
            outState.putInt("assignedToIdIndex", sp_assignedto.getSelectedItemPosition());
        }
        if (sp_activitytype != null) {
            outState.putInt("activityTypeIndex", sp_activitytype.getSelectedItemPosition());
            outState.putInt("activitytypeId", activitytypeId);
        }
        if (sp_columns != null) {
            outState.putInt("filterColumnsIndex", sp_columns.getSelectedItemPosition());
        }
        if (sp_tags != null) {
            outState.putInt("tagIndex", sp_tags.getSelectedItemPosition());
            // tagId and tagName are taken from the fields, not from the spinner, because the
            // spinner may still hold only the "All" entry while a tag chosen earlier is in effect.
            outState.putInt("tagId", tagId);
            outState.putString("tagName", tagName);
        }


        Log.d("TEAMGRAM", "fTaskPipe onSaveInstanceState - assignedToIdIndex: " + assignedToIdIndex + " - activityTypeIndex:" + activityTypeIndex + " - filterColumnsIndex:" + filterColumnsIndex + " - tagIndex:" + tagIndex );
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fTaskPipe onAttach fired");
        super.onAttach(activity);
        this.activity = activity;

    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fTaskPipe onDetach fired");
        super.onDetach();

        if (factory != null) {
            Log.d("TEAMGRAM", "fTaskPipe onDetach - task cancel initiated.");

            factory.cancel(true);
        }

        if (factoryTags != null) {
            Log.d("TEAMGRAM", "fCustomApplicationPipe onDetach - task factoryTags cancel initiated.");

            factoryTags.cancel(true);
        }
    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fTaskPipe onPause fired");
        super.onPause();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fTaskPipe onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());

        // itemFilter opens the filter dialog. itemList swaps this board for the list fragment,
        // passing the selected domain. The transaction is added to the back stack so that Back
        // returns here, and commitAllowingStateLoss does not throw if state was already saved. The
        // superclass result is returned for every item.
        switch (item.getItemId()) {

            case R.id.itemFilter:
                showFilters();
                break;

            case R.id.itemList:
                fTasks fragmentTasks = new fTasks();
                Bundle fTaskBundle = new Bundle();
                fTaskBundle.putString("selectedDomainOfId", config.SelectedDomain());
                fragmentTasks.setArguments(fTaskBundle);

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragmentTasks, "tasks");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();

                break;
        }


        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fTaskPipe onPrepareOptionsMenu fired");

        // invalidateOptionsMenu in RunTask's completion listener re-runs this method after each
        // fetch.
        MenuItem search = menu.findItem(R.id.search);
        if (search != null) {
            search.setVisible(false);
        }

        MenuItem filter = menu.findItem(R.id.itemList);
        if (filter != null) {
            filter.setVisible(true);
        }

        MenuItem filterPipe = menu.findItem(R.id.itemPipe);
        if (filterPipe != null) {
            filterPipe.setVisible(false);
        }

        MenuItem itemFilter = menu.findItem(R.id.itemFilter);
        if (itemFilter != null) {
            itemFilter.setVisible(true);
        }
    }


    /**
     * Builds a new dialog view on every call and rebinds all filter widget fields to it. After the
     * dialog closes, RunTask and onSaveInstanceState still read from these widgets.
     */
    public void showFilters() {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View dialogView = layoutInflater.inflate(R.layout.pipeline_tasks_filters, null);

        tv_assignedto = (TextView) dialogView.findViewById(R.id.tv_assignedto);
        sp_assignedto = (Spinner) dialogView.findViewById(R.id.sp_assignedto);

        tv_columns = (TextView) dialogView.findViewById(R.id.tv_columns);
        sp_columns = (Spinner) dialogView.findViewById(R.id.sp_columns);

        tv_activitytype = (TextView) dialogView.findViewById(R.id.tv_activitytype);
        sp_activitytype = (Spinner) dialogView.findViewById(R.id.sp_activitytype);

        tv_tags = (TextView) dialogView.findViewById(R.id.tv_tags);
        tv_tagsValue = (TextView) dialogView.findViewById(R.id.tv_tagsValue);
        sp_tags = (CustomSpinner) dialogView.findViewById(R.id.sp_tags);


        // Both initializers need the widget fields bound above and preselect using the stored
        // index fields.
        initializePipeFilterOptions(false);
        initializePipeAssignedTo();

        // The empty positive listener only creates the OK button. Its real handler is attached
        // after show(), which keeps the dialog from closing on its own so that the handler
        // controls when it is dismissed.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setView(dialogView)
                .setTitle(activity.getString(R.string.filter))
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialog = builder.show();

        // getButton returns a button only once the dialog is shown, which is why this runs after
        // builder.show().
        Button btnPosOk = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPosOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This stored index is what RunTask later uses to look up the owner.
                assignedToIdIndex = sp_assignedto.getSelectedItemPosition();

                filterColumnsIndex = sp_columns.getSelectedItemPosition();
                if (listAdapter != null) {
                    listAdapter.setFilterColumnsIndex(filterColumnsIndex);
                }

                activityTypeIndex = sp_activitytype.getSelectedItemPosition();
                // The selected key, not the position, is what the fetch receives. The keys skip 4,
                // so position 4 ("visit") gives key 5.
                ModelSpinnerKeyValue itemActivityType = (ModelSpinnerKeyValue) sp_activitytype.getSelectedItem();
                activitytypeId = itemActivityType.getKeyId();

                // When the stored tag name is shown in place of the spinner, the spinner is hidden
                // and the previous tagId and tagName stay in effect.
                if (sp_tags.getVisibility() == View.VISIBLE) {
                    tagIndex = sp_tags.getSelectedItemPosition();
                    ModelSpinnerKeyValue itemTag = (ModelSpinnerKeyValue) sp_tags.getSelectedItem();
                    tagId = itemTag.getKeyId();
                    tagName = itemTag.getValue();
                }

                // Clearing first removes the old columns so they are not added a second time.
                // setupBoard then reapplies the board settings, and createColumns rebuilds the
                // columns and starts a full refresh with the new filters.
                mBoardView.clearBoard();
                setupBoard();
                createColumns();

                alertDialog.dismiss();
            }
        });

        Button btnNegCancel = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // Dismisses the dialog directly, and any exception thrown while doing so is ignored.
        btnNegCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    alertDialog.dismiss();

                } catch (Exception ex) {

                }

            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // config is rebuilt from the default shared preferences each time the view is created. It
        // supplies the domain, the page size and the cached metadata JSON.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(prefs);
        currentSelectedDomain = config.SelectedDomain();
        Log.d("TEAMGRAM", "fTaskPipe onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

        View rootView = inflater.inflate(R.layout.pipeline_tasks, container, false);

        // if we get proper intent lets open correct domain
        Bundle argsMain = this.getArguments();
        // When the fragment was opened with a domain argument that differs from the stored one,
        // the argument is saved as the selected domain before any fetch runs.
        if (argsMain != null) {
            selectedDomainOfId = CommonFunctions.getBundleString(argsMain, "selectedDomainOfId", "selectedDomainOfId", "");

            if (!selectedDomainOfId.equals(currentSelectedDomain)) {
                Log.d("TEAMGRAM", "fTaskPipe onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentSelectedDomain: " + currentSelectedDomain + " changing domain");

                //Changing Selected Domain value in Config
                config.SaveSelectedDomain(selectedDomainOfId);
            }
        }

        mBoardView = (BoardView) rootView.findViewById(R.id.board_view);

        // When saved state exists, the filter fields are restored from it. Each missing int key
        // reads as 0, which means the first entry or "All", and a missing tag name reads as null.
        if (savedInstanceState != null) {
            Log.d("TEAMGRAM", "fTaskPipe onCreateView - savedInstanceState != null");
            assignedToIdIndex = savedInstanceState.getInt("assignedToIdIndex", 0);
            activityTypeIndex = savedInstanceState.getInt("activityTypeIndex", 0);
            activitytypeId = savedInstanceState.getInt("activitytypeId", 0);;
            filterColumnsIndex = savedInstanceState.getInt("filterColumnsIndex", 0);
            tagIndex = savedInstanceState.getInt("tagIndex", 0);
            tagId = savedInstanceState.getInt("tagId", 0);;
            tagName = savedInstanceState.getString("tagName");

            Log.d("TEAMGRAM", "fTaskPipe onCreateView - savedInstanceState != null + assignedToIdIndex:" + assignedToIdIndex+ "- activityTypeIndex:" + activityTypeIndex+ "- filterColumnsIndex:" + filterColumnsIndex + "- tagIndex:" + tagIndex);

        }


        // The three counters are reset on every view creation. They appear only in a log line.
        check1 = 0;
        check2 = 0;
        check3 = 0;

        // The board is configured before any column is added, in the same order the filter
        // dialog's OK button uses.
        setupBoard();
        createColumns();

        return rootView;
    }

    /**
     * Fills the owner spinner from the metadata JSON cached in config. The date format lets Gson
     * read the metadata's dates. Without an owner list, both the spinner and its label are hidden.
     */
    private void initializePipeAssignedTo() {
        Log.d("TEAMGRAM", "fTaskPipe initializePipeAssignedTo");

        String jsonScheduledRequestMetadata = config.ScheduledRequestsMetadata();
        ModelScheduledRequestsMetadata scheduledRequestsMetadata = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(jsonScheduledRequestMetadata, ModelScheduledRequestsMetadata.class);


        if (scheduledRequestsMetadata != null && scheduledRequestsMetadata.OwnIndividualList != null) {
            //1-Set Adapter to Own individuals
            OwnerWithDepartmentsAdapter ownerWithDepartmentsAdapter = CommonFunctions.GetOwnerWithDepartmentsAdapter(activity, scheduledRequestsMetadata);
            sp_assignedto.setAdapter(ownerWithDepartmentsAdapter);
            // Selecting first with animate set to false, and then again plainly, places the stored
            // position without the spinner's selection animation.
            sp_assignedto.setSelection(assignedToIdIndex, false);
            sp_assignedto.setPadding(2, 1, 0, 1);
            sp_assignedto.setSelection(assignedToIdIndex);
        } else {
            sp_assignedto.setVisibility(View.GONE);
            tv_assignedto.setVisibility(View.GONE);
        }
    }


    /**
     * Builds the column, activity-type and tag spinners of the filter dialog and preselects each
     * from the stored fields. The tag list starts with only "All" and is fetched the first time
     * the tag spinner is opened.
     */
    private void initializePipeFilterOptions(boolean fromFilter) {
        Log.d("TEAMGRAM", "fTaskPipe initializePipeFilterOptions - check1:" + check1+ "- check2:" + check2 );

        //7 Columns Filter
        List<String> sp_columns_list = new ArrayList<String>();
        // These indexes must line up with filterColumnsIndexPriority, filterColumnsIndexDue and
        // filterColumnsIndexType, since createColumns branches on them.
        sp_columns_list.add(0, getString(R.string.task_pipeline_columns_priority));
        sp_columns_list.add(1, getString(R.string.task_pipeline_columns_due));
        sp_columns_list.add(2, getString(R.string.task_pipeline_columns_type));

        ArrayAdapter<String> sp_columns_list_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, sp_columns_list);
        sp_columns_list_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        sp_columns.setAdapter(sp_columns_list_adapter);
        sp_columns.setPadding(2, 1, 0, 1);
        sp_columns.setSelection(filterColumnsIndex);


        //2 activity type
        List<ModelSpinnerKeyValue> listValuesActivityType = new ArrayList<ModelSpinnerKeyValue>();
        // Each entry pairs a key with a label. The keys match the column ids that createColumns
        // uses under type grouping: 1, 2, 3, 5, 6 and 7.
        listValuesActivityType.add(new ModelSpinnerKeyValue(0, getString(R.string.all_propoercase)));
        listValuesActivityType.add(new ModelSpinnerKeyValue(1, getString(R.string.task_activitytype_dd_task)));
        listValuesActivityType.add(new ModelSpinnerKeyValue(2, getString(R.string.task_activitytype_dd_call)));
        listValuesActivityType.add(new ModelSpinnerKeyValue(3, getString(R.string.task_activitytype_dd_meeting)));
        listValuesActivityType.add(new ModelSpinnerKeyValue(5, getString(R.string.task_activitytype_dd_visit)));
        listValuesActivityType.add(new ModelSpinnerKeyValue(6, getString(R.string.task_activitytype_dd_event)));
        listValuesActivityType.add(new ModelSpinnerKeyValue(7, getString(R.string.task_activitytype_dd_other)));

        KeyValueSpinnerAdapter adapterActivityType = new KeyValueSpinnerAdapter(activity, listValuesActivityType);
        sp_activitytype.setAdapter(adapterActivityType);
        sp_activitytype.setPadding(2, 1, 0, 1);
        sp_activitytype.setSelection(activityTypeIndex);


        // Starts with only "All", so the setSelection below is skipped until real tags have
        // arrived.
        List<ModelSpinnerKeyValue> listValuesTags = new ArrayList<ModelSpinnerKeyValue>();
        listValuesTags.add(new ModelSpinnerKeyValue(0, getString(R.string.all_propoercase)));
        KeyValueSpinnerAdapter adapterTags;

        adapterTags = new KeyValueSpinnerAdapter(activity, listValuesTags);
        sp_tags.setAdapter(adapterTags);
        sp_tags.setPadding(2, 1, 0, 1);
        if (listValuesTags.size() > 1) {
            sp_tags.setSelection(tagIndex);
        }

        // When a tag other than "All" was chosen earlier but the list holds only "All", the
        // spinner cannot display it. The saved name is shown as text instead, and the spinner is
        // hidden.
        if (tagIndex > 0 && listValuesTags.size() == 1) {
            tv_tagsValue.setText(tagName);
            tv_tagsValue.setVisibility(View.VISIBLE);
            sp_tags.setVisibility(View.GONE);
        } else {
            tv_tagsValue.setVisibility(View.GONE);
            sp_tags.setVisibility(View.VISIBLE);
        }


        // A tap on the saved tag name brings the spinner back and opens it. Opening it fires
        // onSpinnerOpened, which starts the tag fetch.
        tv_tagsValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_tagsValue.setVisibility(View.GONE);
                    sp_tags.setVisibility(View.VISIBLE);
                    sp_tags.performClick();
                }
            }
        );

        //////////////Async Get Tags///////////////


        // Apply the listener
        CustomSpinner.OnSpinnerEventsListener onTypeSpinnerEventsListener = new CustomSpinner.OnSpinnerEventsListener() {

            @Override
            public void onSpinnerOpened() {
                Log.d("TEAMGRAM", "initializePipeFilterOptions - filling tags spinner:");

                TaskTagsGet.AsyncListenerTags listener = new TaskTagsGet.AsyncListenerTags() {
                    @Override
                    public void onComplete(ModelTagList[] modelTagList) {
                        // A null result leaves the list unchanged, so the next time the spinner
                        // opens, the fetch is tried again. An empty tag array also leaves only
                        // "All", with the same effect.
                        if (modelTagList != null) {

                            listValuesTags.clear();

                            // "All" is put back at position 0 with key 0, so that positions 1 and
                            // up are the fetched tags in the order received.
                            listValuesTags.add(new ModelSpinnerKeyValue(0, getString(R.string.all_propoercase)));

                            for (ModelTagList modelTag : modelTagList) {
                                listValuesTags.add(new ModelSpinnerKeyValue(modelTag.Id, modelTag.Name));
                            }

                            KeyValueSpinnerAdapter adapterTags = new KeyValueSpinnerAdapter(activity, listValuesTags);

                            sp_tags.setAdapter(adapterTags);

                            if (listValuesTags.size() > 1) {
                                // tagIndex is a position, so the earlier choice is restored only
                                // if the tags arrive in the same order.
                                sp_tags.setSelection(tagIndex);
                            }
                        }
                    }

                };


                if (listValuesTags.size() == 1) {
                    // The fetch is held in factoryTags so that onDetach can cancel it.
                    factoryTags = new TaskTagsGet(listener, getActivity(), null, null);
                    factoryTags.execute();
                }
            }

            @Override
            public void onSpinnerClosed() {
            }
        };

        sp_tags.setSpinnerEventsListener(onTypeSpinnerEventsListener);
        //////////////Async Get Tags///////////////


    }


    private void setupBoard() {
        // Columns snap to the center when scrolling and dragging, except in landscape. Item
        // dragging starts out disabled here, and canDragItemAtPosition below also refuses every
        // item.
        mBoardView.setSnapToColumnsWhenScrolling(true);
        mBoardView.setSnapToColumnWhenDragging(true);
        mBoardView.setSnapDragItemToTouch(true);
        // The custom drag item copies the clicked card into the floating view during a drag.
        mBoardView.setCustomDragItem(new MyDragItem(getActivity(), R.layout.pipeline_columnitem_tasks));
        mBoardView.setSnapToColumnInLandscape(false);
        mBoardView.setColumnSnapPosition(BoardView.ColumnSnapPosition.CENTER);
        mBoardView.setDragEnabled(false);

        mBoardView.setBoardListener(new BoardView.BoardListener() {
            @Override
            public void onItemDragStarted(int column, int row) {
            }

            @Override
            public void onItemDragEnded(int fromColumn, int fromRow, int toColumn, int toRow) {
                // Works only when an item actually moved. A status change is sent only when the
                // item changed column and landed on a valid row (not -1).
                if (fromColumn != toColumn || fromRow != toRow) {
                    Crashlytics.log("D","TEAMGRAM","fTaskPipe setupBoard - onItemDragEnded - toColumn: " + toColumn + " - toRow:" + toRow);

                    if (toRow != -1 && fromColumn != toColumn) {
                        // Scrolls the target column to the dropped item before the item is read
                        // back from that column's list.
                        mBoardView.getRecyclerView(toColumn).smoothScrollToPosition(toRow);

                        String jsonScheduledRequestMetadata = config.ScheduledRequestsMetadata();
                        // The cached metadata supplies the date range of each due-date bucket.
                        ModelScheduledRequestsMetadata scheduledRequestsMetadata = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(jsonScheduledRequestMetadata, ModelScheduledRequestsMetadata.class);


                        ModelTaskPipeItem.Item item = null;

                        if (mBoardView.getAdapter(toColumn).getItemList().get(toRow) != null) {
                            item = (ModelTaskPipeItem.Item) mBoardView.getAdapter(toColumn).getItemList().get(toRow);
                        }

                        if (item == null) {
                           Crashlytics.log("E","TEAMGRAM","fTaskPipe setupBoard - onItemDragEnded - toColumn: " + toColumn + " - toRow:" + toRow + " - item==null");

                            return;
                        }

                        //If Columns by priority or Due we need to ask for new due date
                        if (filterColumnsIndex == filterColumnsIndexPriority || filterColumnsIndex == filterColumnsIndexDue) {
                            final String[] selectedDate = {""};
                            Date minDate = null, maxDate = null;
                            Boolean isValidDate = false;

                            LayoutInflater layoutInflaterScheduledDate = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                            final View dialogView = layoutInflaterScheduledDate.inflate(R.layout.task_pipeline_scheduleddatechange, null);

                            CalendarView cal_scheduleddate = (CalendarView) dialogView.findViewById(R.id.cal_scheduleddate);

                            if (scheduledRequestsMetadata != null) {
                                if (scheduledRequestsMetadata.PipeLineInfo != null && scheduledRequestsMetadata.PipeLineInfo.TaskDueDate.size() > 0) {

                                    // The bucket is picked by the target column's position. Under
                                    // due grouping, column i was built from TaskDueDate[i], so the
                                    // positions line up.
                                    ModelScheduledRequestsMetadata.TaskDueDateItem item2 = scheduledRequestsMetadata.PipeLineInfo.TaskDueDate.get(toColumn);

                                    minDate = item2.MinDate;
                                    if (minDate != null) {
                                        cal_scheduleddate.setMinDate((minDate.getTime()));
                                    }

                                    maxDate = item2.MaxDate;
                                    if (maxDate != null) {
                                        cal_scheduleddate.setMaxDate((maxDate.getTime()));
                                    }

                                }
                            }

                            // When a bucket's minimum and maximum dates are equal, the bucket
                            // covers a single day. That day is used directly and no dialog is
                            // shown. Otherwise the calendar's initial date is the default until
                            // the user picks a day.
                            if (minDate != null && maxDate != null && minDate.equals(maxDate)) {
                                isValidDate = true;
                                DateTime dateTime = new DateTime(minDate);
                                // Joda's month is 1-based, and no part is zero-padded, so the
                                // seventh day of March gives month 3 and day 7.
                                selectedDate[0] = dateTime.getYear() + "-" + dateTime.getMonthOfYear() +  "-" + dateTime.getDayOfMonth();
                            } else {
                                isValidDate = false;

                                DateTime dateTime = new DateTime(cal_scheduleddate.getDate());
                                selectedDate[0] = dateTime.getYear() + "-" + dateTime.getMonthOfYear() + "-" + dateTime.getDayOfMonth();
                            }

                            cal_scheduleddate.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                                @Override
                                public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                                    // CalendarView reports months from 0, so 1 is added to match
                                    // the 1-based months produced by Joda above.
                                    selectedDate[0] = year + "-" + (month+1) + "-" + dayOfMonth;
                                    Log.d("TEAMGRAM", "selected selectedDate:" + selectedDate[0]);
                                }
                            });

                            // The header title carries the column id that addColumn stored as its
                            // tag. -1 means no id was found.
                            TextView tv_text = (TextView) mBoardView.getHeaderView(toColumn).findViewById(androidx.media.R.id.text);
                            int columnId = -1;
                            if (tv_text.getTag() != null) {
                                columnId = (int) tv_text.getTag();
                            }

                            if (isValidDate == false) {
                                final int finalColumnId = columnId;
                                AlertDialog.Builder builderTaskDates = new AlertDialog.Builder(activity);
                                builderTaskDates.setTitle(null)
                                        .setView(null);

                                final ModelTaskPipeItem.Item finalItem = item;
                                builderTaskDates.setTitle(activity.getString(R.string.task_duedate))
                                        .setView(dialogView)
                                        .setPositiveButton(R.string.continue_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Sends the item id, the column id, the chosen date
                                                // and the current grouping. When the server returns
                                                // a task date, the completion listener writes it
                                                // into the item at the drop position and redraws
                                                // that column.
                                                String duedate = selectedDate[0];
                                                Log.d("TEAMGRAM", "duedate:" + selectedDate[0]);
                                                //Task Status Change Async
                                                TaskTaskStatusChange.AsyncListenerTaskStatusChange listener = new TaskTaskStatusChange.AsyncListenerTaskStatusChange() {
                                                    @Override
                                                    public void onComplete(ModelTaskStatusChange taskStatusChange) {
                                                        if (taskStatusChange != null && taskStatusChange.taskDate != null) {
                                                            if (mBoardView.getAdapter(toColumn).getItemList().get(toRow) != null) {
                                                                ((ModelTaskPipeItem.Item) mBoardView.getAdapter(toColumn).getItemList().get(toRow)).TaskDateDetail = taskStatusChange.taskDate;
                                                                mBoardView.getAdapter(toColumn).notifyDataSetChanged();
                                                            }
                                                        }
                                                        calculateHeaderTotals(fromColumn, toColumn);
                                                    }
                                                };

                                                new TaskTaskStatusChange(listener, activity, finalItem.Id, 0, finalColumnId, duedate, filterColumnsIndex).execute();
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogcancel, int id) {
                                                try {
                                                    dialogcancel.dismiss();
                                                    mBoardView.getAdapter(fromColumn).addItem(0, finalItem);
                                                    mBoardView.getAdapter(toColumn).removeItem(toRow);
                                                    mBoardView.getRecyclerView(fromColumn).smoothScrollToPosition(0);
                                                } catch (Exception ex) {
                                                }
                                            }
                                        });

                                AlertDialog alertDialog = builderTaskDates.create();
                                alertDialog.show();

                            } else {

                                // With a fixed date the request is sent right away, but only when
                                // the header supplied a column id.
                                if (columnId > -1) {
                                    TaskTaskStatusChange.AsyncListenerTaskStatusChange listener = new TaskTaskStatusChange.AsyncListenerTaskStatusChange() {
                                        @Override
                                        public void onComplete(ModelTaskStatusChange taskStatusChange) {
                                            calculateHeaderTotals(fromColumn, toColumn);
                                        }
                                    };

                                    String duedate = selectedDate[0];
                                    new TaskTaskStatusChange(listener, activity, item.Id, 0, columnId, duedate, filterColumnsIndex).execute();
                                } else {
                                    Log.e("TEAMGRAM", "fTaskPipe - onItemDragEnded  cant get col info from header. so I can't update status of task");
                                }

                            }

                        }
                    }
                }
            }

            @Override
            public void onItemChangedColumn(int oldColumn, int newColumn) {
                Crashlytics.log("D","TEAMGRAM","fTaskPipe setupBoard - onItemChangedColumn - oldColumn: " + oldColumn + " - newColumn:" + newColumn);

                TextView itemCount1 = (TextView) mBoardView.getHeaderView(oldColumn).findViewById(R.id.item_count);
                if (itemCount1.getTag() != null) {
                    int headerPendingCount = (int) itemCount1.getTag();
                    headerPendingCount = headerPendingCount - 1;

                    itemCount1.setTag(headerPendingCount);
                    itemCount1.setText(headerPendingCount > mBoardView.getAdapter(oldColumn).getItemCount() ? "(" + String.valueOf(mBoardView.getAdapter(oldColumn).getItemCount()) + "/" + headerPendingCount + ")" : "(" + String.valueOf(mBoardView.getAdapter(oldColumn).getItemCount()) + ")");
                }else{
                    Crashlytics.log("D","TEAMGRAM","fTaskPipe setupBoard - itemCount1 getTag is null -- onItemChangedColumn - oldColumn: " + oldColumn + " - newColumn:" + newColumn);

                    // Without a stored total, only the loaded count is shown.
                    itemCount1.setText("(" + String.valueOf(mBoardView.getAdapter(oldColumn).getItemCount()) + ")");
                }

                TextView itemCount2 = (TextView) mBoardView.getHeaderView(newColumn).findViewById(R.id.item_count);

                if (itemCount2.getTag() != null) {
                    int headerPendingCount = (int) itemCount2.getTag();
                    headerPendingCount = headerPendingCount + 1;
                    itemCount2.setTag(headerPendingCount);
                    itemCount2.setText(headerPendingCount > mBoardView.getAdapter(newColumn).getItemCount() ? "(" + String.valueOf(mBoardView.getAdapter(newColumn).getItemCount()) + "/" + headerPendingCount + ")" : "(" + String.valueOf(mBoardView.getAdapter(newColumn).getItemCount()) + ")");
                }else{
                    Crashlytics.log("D","TEAMGRAM","fTaskPipe setupBoard - itemCount2 getTag is null -- onItemChangedColumn - oldColumn: " + oldColumn + " - newColumn:" + newColumn);

                    itemCount2.setText("(" + String.valueOf(mBoardView.getAdapter(newColumn).getItemCount()) + ")");
                }
            }

            @Override
            public void onItemChangedPosition(int oldColumn, int oldRow, int newColumn, int newRow) {
            }

            @Override
            public void onFocusedColumnChanged(int oldColumn, int newColumn) {
            }

            @Override
            public void onColumnDragStarted(int position) {
                Crashlytics.log("D","TEAMGRAM","fTaskPipe setupBoard - onColumnDragStarted - position: " + position );

            }

            @Override
            public void onColumnDragChangedPosition(int oldPosition, int newPosition) {
                Crashlytics.log("D","TEAMGRAM","fTaskPipe setupBoard - onColumnDragChangedPosition - oldPosition: " + oldPosition + " - newPosition:" + newPosition);
            }

            @Override
            public void onColumnDragEnded(int position) {
                Crashlytics.log("D","TEAMGRAM","fTaskPipe setupBoard - onColumnDragEnded - position: " + position);

            }
        });

        mBoardView.setBoardCallback(new BoardView.BoardCallback() {
            // Every item is refused for dragging, and every drop position is accepted.
            @Override
            public boolean canDragItemAtPosition(int column, int row) {
                // Add logic here to prevent an item to be dragged
                return false;
            }

            @Override
            public boolean canDropItemAtPosition(int oldColumn, int oldRow, int newColumn, int newRow) {
                // Add logic here to prevent an item to be dropped
                Log.d("TEAMGRAM", "fTaskPipe onCreateView - canDropItemAtPosition - oldColumn: " + oldColumn + " - oldRow:" + oldRow + " - newColumn:" + newColumn + " - newRow:" + newRow);
                return true;
            }
        });

    }

    /**
     * Rebuilds the columns for the current grouping and records each column's position and id in
     * columnMaps. Priority columns use ids 0 to 2, type columns use the activity-type keys, and
     * due columns take the name and id of each bucket in the cached metadata. If the metadata is
     * missing, no due column is added.
     */
    private void createColumns() {
        columnMaps.clear();
        long startTime = System.currentTimeMillis();

        if (filterColumnsIndex == filterColumnsIndexPriority) {
            addColumn(0, getString(R.string.task_priority_low), 0);
            columnMaps.add(new Pair<Integer, Integer>(0, 0));
            addColumn(1, getString(R.string.task_priority_medium), 1);
            columnMaps.add(new Pair<Integer, Integer>(1, 1));
            addColumn(2, getString(R.string.task_priority_high), 2);
            columnMaps.add(new Pair<Integer, Integer>(2, 2));
        } else if (filterColumnsIndex == filterColumnsIndexDue) {

            String jsonScheduledRequestMetadata = config.ScheduledRequestsMetadata();
            ModelScheduledRequestsMetadata scheduledRequestsMetadata = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(jsonScheduledRequestMetadata, ModelScheduledRequestsMetadata.class);

            int i = 0;
            if (scheduledRequestsMetadata != null && scheduledRequestsMetadata.PipeLineInfo != null && scheduledRequestsMetadata.PipeLineInfo.TaskDueDate != null) {
                for (ModelScheduledRequestsMetadata.TaskDueDateItem tasksDueDate : scheduledRequestsMetadata.PipeLineInfo.TaskDueDate) {
                    addColumn(i, tasksDueDate.Name, tasksDueDate.Id);
                    columnMaps.add(new Pair<Integer, Integer>(i, tasksDueDate.Id));
                    i++;
                }
            }
        } else if (filterColumnsIndex == filterColumnsIndexType) {
            addColumn(0, getString(R.string.task_activitytype_dd_task), 1);
            columnMaps.add(new Pair<Integer, Integer>(0, 1));
            addColumn(1, getString(R.string.task_activitytype_dd_call), 2);
            columnMaps.add(new Pair<Integer, Integer>(1, 2));
            addColumn(2, getString(R.string.task_activitytype_dd_meeting), 3);
            columnMaps.add(new Pair<Integer, Integer>(2, 3));
            addColumn(3, getString(R.string.task_activitytype_dd_visit), 5);
            columnMaps.add(new Pair<Integer, Integer>(3, 5));
            addColumn(4, getString(R.string.task_activitytype_dd_event), 6);
            columnMaps.add(new Pair<Integer, Integer>(4, 6));
            addColumn(5, getString(R.string.task_activitytype_dd_other), 7);
            columnMaps.add(new Pair<Integer, Integer>(5, 7));
        }

        long loadTime = System.currentTimeMillis() - startTime;
        Log.d("TEAMGRAM", "fTaskPipe createColumns - loadTime:" + loadTime + " ms");

        Log.d("TEAMGRAM", "fTaskPipe createColumns - calling RunTask");
        // A full refresh: paging is cleared, no single column is targeted (-1), and all columns
        // are requested at once (getall true).
        RunTask(true, -1, -1, true);
    }


    private void addColumn(int index, String title, int columId) {
        // The title's tag stores the column id, which onItemDragEnded reads back to address the
        // status change. The count stays empty until data arrives.
        View header = View.inflate(getActivity(), R.layout.pipeline_column_header, null);
        TextView headTitle = (TextView) header.findViewById(androidx.media.R.id.text);
        headTitle.setText(title);
        headTitle.setTag(columId);
        TextView itemCount = (TextView) header.findViewById(R.id.item_count);
        itemCount.setText("");

        ArrayList<ModelTaskPipeItem.Item> list = new ArrayList<>();

        // Each column gets its own adapter over a new empty list. The column position is passed so
        // that the adapter knows which column it serves.
        listAdapter = new PipelineItemAdapterTasks(activity, mBoardView, list, R.layout.pipeline_columnitem_tasks, R.id.item_layout, true, getFragmentManager(), index);
        mBoardView.addColumn(listAdapter, header, null, false);


        // Portrait shows one card per row. Landscape uses a two-span vertical grid, which the
        // LinearLayoutManager field can hold because GridLayoutManager extends it.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mLinearLayoutManager = new LinearLayoutManager(activity);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLinearLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
        }
        mBoardView.getRecyclerView(index).setLayoutManager(mLinearLayoutManager);


        // Endless Scroll listener
        mEndlessScrollListener = new RecyclerEndlessOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                Log.d("TEAMGRAM", "fTaskPipe - RecyclerEndlessOnScrollListener onLoadMore - current_page:" + current_page);

                final DragItemAdapter adapter = mBoardView.getAdapter(index);
                if (adapter != null) {
                    // Posted to the board's queue because RecyclerView rejects adapter
                    // notifications made inside a scroll callback.
                    mBoardView.post(new Runnable() {
                        @Override
                        public void run() {

                            adapter.notifyItemInserted(adapter.getItemCount());   //Inserted at the end of list
                        }
                    });


                    // Only asks for a page when RunTask's last result for this column said more
                    // data exists. A missing key means no request is made.
                    if (mHaveMoreDataToLoadArray.containsKey(index) && mHaveMoreDataToLoadArray.get(index)) {
                        Crashlytics.log("D","TEAMGRAM","fTaskPipe - RecyclerEndlessOnScrollListener onLoadMore - Calling RunTask - mHaveMoreDataToLoadArray.get(columnIndex):" + mHaveMoreDataToLoadArray.get(index)+ " - columnIndex:" + index);
                        RunTask(false, index, columId, false);
                    }


                } else {
                    Log.d("TEAMGRAM", "fTaskPipe - RecyclerEndlessOnScrollListener onLoadMore - adapter is null");
                }
            }
        };

        mBoardView.getRecyclerView(index).addOnScrollListener(mEndlessScrollListener);
    }

    /**
     * Appends each returned column's items to the end of the board column at the same position.
     * The response list must therefore be in column order. Header counts are rewritten for every
     * column on a full refresh (-1), or only for the requested column on a page load.
     */
    private void addListToColumn(ModelTaskPipe handler, int columnIndex) {


        if (handler != null && handler.List != null) {
            List<ModelTaskPipeItem> listMain = handler.List;

            for (int i = 0; i < listMain.size(); i++) {
                ModelTaskPipeItem modelSingleTaskPipe = listMain.get(i);
                // The insert position starts at the column's current size, so items from later
                // pages go after the ones already loaded.
                int adapterCount = mBoardView.getAdapter(i).getItemCount();

                //Adding Items
                List<ModelTaskPipeItem.Item> listItems = modelSingleTaskPipe.Items;
                for (int k = 0; k < listItems.size(); k++) {
                    ModelTaskPipeItem.Item itemValue = listItems.get(k);
                    mBoardView.addItem(i, adapterCount, itemValue, false);
                    adapterCount++;
                }
                //Adding Items Complete


                int totalCnt = modelSingleTaskPipe.TotalCount;

                Log.d("TEAMGRAM", "fTaskPipe - addListToColumn fired - totalCnt:" + totalCnt + " - i:" + i + " - adapterCount" + mBoardView.getAdapter(i).getItemCount());

                //We only get columnIndex if we call pipe refresh separately by page (using endless scroll). Otherwise returned data has no column info so we don't use it
                if (columnIndex == -1 || columnIndex == i) {
                    // The text shows "(loaded/total)" while more remain on the server, for example
                    // "(25/40)", and "(40)" once everything is loaded. The total is kept in the
                    // tag for onItemChangedColumn.
                    if (totalCnt > mBoardView.getAdapter(i).getItemCount()) {
                        TextView itemCount = (TextView) mBoardView.getHeaderView(i).findViewById(R.id.item_count);
                        itemCount.setText(totalCnt > mBoardView.getAdapter(i).getItemCount() ? "(" + String.valueOf(mBoardView.getAdapter(i).getItemCount()) + "/" + totalCnt + ")" : "(" + String.valueOf(mBoardView.getAdapter(i).getItemCount()) + ")");

                        itemCount.setTag(totalCnt);

                    } else {
                        TextView itemCount = (TextView) mBoardView.getHeaderView(i).findViewById(R.id.item_count);
                        itemCount.setText(totalCnt > mBoardView.getAdapter(i).getItemCount() ? "(" + String.valueOf(mBoardView.getAdapter(i).getItemCount()) + "/" + totalCnt + ")" : "(" + String.valueOf(mBoardView.getAdapter(i).getItemCount()) + ")");

                        itemCount.setTag(totalCnt);
                    }
                }
            }
        }
    }

    /**
     * RunTask may be called with columnIndex not set (or -1). This means we'd like to refresh pipe completely.
     * like user changed pipe filter max row per page 25>50
     * <p>
     * When columnIndex is set we get data of that single column (like scroll to down event),
     * and add totals to corresponding columnIndex
     */
    private void RunTask(Boolean clearAdapterToCompleteRefresh, int columnIndex, int stageId, boolean getall) {
        Log.d("TEAMGRAM", "fTaskPipe - RunTask fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh);
        // Sends an analytics event on every fetch, with this class name as the category and the
        // current domain as the action.
        Tracker _t = MyApplication.getGaTracker();

        // Send an event.
        _t.send(new HitBuilders.EventBuilder()
                .setCategory(this.getClass().getSimpleName())
                .setAction(currentSelectedDomain)
                .setLabel("")
                .build());

        // A full refresh cancels the previous fetch, clears every column's page so that lookups
        // fall back to page 1, and resets the endless listener held in mEndlessScrollListener.
        if (clearAdapterToCompleteRefresh) {

            if (factory != null) {
                factory.cancel(true);
            }

            //reset column page counts. (because user may have changed rowsperpage option so this should go to first page)
            mPageArray.clear();

            if (mEndlessScrollListener != null) {
                mEndlessScrollListener.reset();
            }
        }


        // The configured page size sets the request size and is also used in the last-page test
        // below.
        int rowsPerPageConfig = config.PageSize();
        TaskTaskPipesGet.AsyncListenerTaskPipe listener = new TaskTaskPipesGet.AsyncListenerTaskPipe() {
            @Override
            public void onComplete(int currentPage, Boolean _mHaveMoreDataToLoad, ModelTaskPipe handler) {
                // Re-runs onPrepareOptionsMenu so that the menu items match this view.
                activity.invalidateOptionsMenu();
                Crashlytics.log("D","TEAMGRAM","fTaskPipe - RunTask Result - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad + " - page: " + currentPage);

                List<ModelTaskPipeItem> listMain = handler.List;

                for (int i = 0; i < listMain.size(); i++) {
                    ModelTaskPipeItem modelSingleTaskPipe = listMain.get(i);


                    int listCnt = modelSingleTaskPipe.ListCount;
                    int totalCnt = modelSingleTaskPipe.TotalCount;

                    // A single-column page load updates paging only for the column that asked for
                    // it. A full load updates every column in the result.
                    if (getall == false) {
                        //  Compare if it is runtask fired by this column
                        if (columnIndex == i) {
                            Boolean isLastPage = false;

                            //There will be different counts on different calls for column pending etc
                            //save column is ending - pending might end first and RunTask is called again with pending index
                            //so if pending list count is 0 now don't retry later -> flip bool to false
                            if (listCnt == 0) {
                                mHaveMoreDataToLoadArray.put(i, false);
                                isLastPage = true;
                            }

                            // This is a page count test. With 25 rows per page on page 2, a total
                            // of 40 gives 50 > 40, so it is the last page. A total of 60 stores
                            // page 3 and keeps loading. A total of exactly 50 also stores page 3,
                            // and the empty page that follows flips the flag through the listCnt
                            // check.
                            if ((rowsPerPageConfig * (currentPage)) > totalCnt) {
                                mHaveMoreDataToLoadArray.put(i, false);
                                isLastPage = true;
                            } else {
                                mPageArray.put(i, currentPage + 1);

                            }

                            if (isLastPage == false) {
                                mHaveMoreDataToLoadArray.put(i, true);
                            }
                        }
                    } else {
                        //get full list without paging
                        Boolean isLastPage = false;


                        //There will be different counts on different calls for column pending etc
                        //save column is ending - pending might end first and RunTask is called again with pending index
                        //so if pending list count is 0 now don't retry later -> flip bool to false
                        if (listCnt == 0) {
                            mHaveMoreDataToLoadArray.put(i, false);
                            isLastPage = true;
                        }

                        // The same last-page test as above, applied to each column of a full load.
                        if ((rowsPerPageConfig * (currentPage)) > totalCnt) {
                            mHaveMoreDataToLoadArray.put(i, false);
                            isLastPage = true;
                        } else {
                            mPageArray.put(i, currentPage + 1);

                        }

                        if (isLastPage == false) {
                            mHaveMoreDataToLoadArray.put(i, true);
                        }

                    }
                }

                // Items are appended only after the paging maps are updated. Header counts are
                // then written from the same result.
                addListToColumn(handler, columnIndex);
            }

        };

        int page = 1;

        // Full refreshes pass -1, which is never a key, so they always request page 1. Page loads
        // use the next page stored for their column.
        if (mPageArray.containsKey(columnIndex)) {
            page = mPageArray.get(columnIndex);
        }


        int assignedToId = 0, accountManagerId = 0;
        // The owner at the position saved by the dialog's OK button is read, not the spinner's
        // current selection, which a cancelled dialog may have changed. Without an owner list the
        // spinner has no adapter and no owner is found.
        ModelSpinnerOwner selectedOwner = sp_assignedto != null ? (ModelSpinnerOwner) sp_assignedto.getItemAtPosition(assignedToIdIndex) : null;
        // "individual" sends the id as the assignee. "orgbox" sends it as the account manager
        // instead, so id 12 becomes accountManagerId 12 and assignedToId 0. Any other type sends
        // neither.
        if (selectedOwner != null) {
            assignedToId = selectedOwner.getId();

            String assignedToType = selectedOwner.getType();
            // The owner's type is dereferenced without a null check. The spinner must therefore
            // hold ModelSpinnerOwner items with a non-null type.
            if (assignedToType.equals("individual")) {
                assignedToId = assignedToId;
                accountManagerId = 0;
            } else if (assignedToType.equals("orgbox")) {
                accountManagerId = assignedToId;
                assignedToId = 0;
            } else {
                assignedToId = 0;
            }
        }

        Crashlytics.log("D","TEAMGRAM","fTaskPipe - RunTask - columnIndex:" + columnIndex +" - stageId: " + stageId + " - page: " + page + " - assignedToIdIndex: "+ assignedToId + " - getall: "+ getall);

        //request pages for every column
        factory = new TaskTaskPipesGet(listener, getActivity(), page, rowsPerPageConfig, clearAdapterToCompleteRefresh, assignedToId, accountManagerId, stageId, getall, activitytypeId, filterColumnsIndex, tagId);
        // The thread-pool executor lets this fetch run alongside other AsyncTasks instead of
        // waiting behind them on the default serial executor.
        factory.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        Crashlytics.log("D","TEAMGRAM","fTaskPipe - RunTask - exiting");
    }

    private void calculateHeaderTotals(int fromColumn, int toColumn) {
    }


    /**
     * Supplies the floating card shown while an item is dragged. It copies content and size from
     * the card that was pressed and animates its elevation up and back down.
     */
    private static class MyDragItem extends DragItem {

        MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {

            ImageView iv_progressClicked = ((ImageView) clickedView.findViewById(R.id.iv_progress));

            ImageView iv_activitytypeClicked = ((ImageView) clickedView.findViewById(R.id.iv_activitytype));
            ImageView iv_taskcolorClicked = ((ImageView) clickedView.findViewById(R.id.iv_taskcolor));
            ImageView iv_repeatClicked = ((ImageView) clickedView.findViewById(R.id.iv_repeat));

            GridLayout gl_container_assignees_clicked = ((GridLayout) clickedView.findViewById(R.id.gl_container_assignees));


            CharSequence nameText = ((TextView) clickedView.findViewById(R.id.tv_name)).getText();
            CharSequence customernameText = ((TextView) clickedView.findViewById(R.id.tv_customername)).getText();
            CharSequence taskDateRequested = ((TextView) clickedView.findViewById(R.id.tv_dateinfo)).getText();
            CharSequence taskLastUpdate = ((TextView) clickedView.findViewById(R.id.tv_lastupdate)).getText();


            ((ImageView) dragView.findViewById(R.id.iv_progress)).setVisibility(iv_progressClicked.getVisibility());
            ((ImageView) dragView.findViewById(R.id.iv_progress)).setBackground(iv_progressClicked.getBackground());

            ((ImageView) dragView.findViewById(R.id.iv_activitytype)).setVisibility(iv_activitytypeClicked.getVisibility());

            ((ImageView) dragView.findViewById(R.id.iv_taskcolor)).setVisibility(iv_taskcolorClicked.getVisibility());
            ((ImageView) dragView.findViewById(R.id.iv_repeat)).setVisibility(iv_repeatClicked.getVisibility());
            GridLayout gl_container_assignees = ((GridLayout) dragView.findViewById(R.id.gl_container_assignees));
            // The drag view's avatar grid is emptied first so that avatars from an earlier drag do
            // not remain.
            gl_container_assignees.removeAllViews();

            for (int i = 0; i < gl_container_assignees_clicked.getChildCount(); i++) {
                View v1 = gl_container_assignees_clicked.getChildAt(i);
                // Only BezelImageView children are copied, each as a 50 dp square using the
                // pressed avatar's drawable as its background. At a density of 2, that is 100 px.
                if (v1 instanceof BezelImageView) {
                    BezelImageView clickedImage = ((BezelImageView) v1);

                    // 50 dp
                    float size = 50;
                    // Convert the dps to pixels
                    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, MyApplication.getAppContext().getResources().getDisplayMetrics());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(px, px);

                    BezelImageView ii = new BezelImageView(MyApplication.getAppContext());
                    ii.setLayoutParams(layoutParams);
                    ii.setScaleType(ImageView.ScaleType.FIT_XY);

                    ii.setBackground(clickedImage.getDrawable());
                    gl_container_assignees.addView(ii);
                }
            }


            ((TextView) dragView.findViewById(R.id.tv_name)).setText((nameText));
            // Each secondary line is shown only when the pressed card's text is non-empty.
            // Otherwise it is hidden entirely.
            if (!TextUtils.isEmpty(customernameText)) {
                ((TextView) dragView.findViewById(R.id.tv_customername)).setText((customernameText));
                ((TextView) dragView.findViewById(R.id.tv_customername)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) dragView.findViewById(R.id.tv_customername)).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(taskDateRequested)) {
                ((TextView) dragView.findViewById(R.id.tv_dateinfo)).setText((taskDateRequested));
                ((TextView) dragView.findViewById(R.id.tv_dateinfo)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) dragView.findViewById(R.id.tv_dateinfo)).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(taskLastUpdate)) {
                ((TextView) dragView.findViewById(R.id.tv_lastupdate)).setText((taskLastUpdate));
                ((TextView) dragView.findViewById(R.id.tv_lastupdate)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) dragView.findViewById(R.id.tv_lastupdate)).setVisibility(View.GONE);
            }

            CardView dragCard = ((CardView) dragView.findViewById(R.id.card));
            CardView clickedCard = ((CardView) clickedView.findViewById(R.id.card));

            // The maximum elevation is set to 40 so that the card has room for the shadow that
            // onStartDragAnimation raises to.
            dragCard.setMaxCardElevation(40);
            dragCard.setCardElevation(clickedCard.getCardElevation());
            dragCard.setForeground(clickedView.getResources().getDrawable(R.drawable.card_view_drag_foreground));

        }

        @Override
        public void onMeasureDragView(View clickedView, View dragView) {
            CardView dragCard = ((CardView) dragView.findViewById(R.id.card));
            CardView clickedCard = ((CardView) clickedView.findViewById(R.id.card));
            int widthDiff = dragCard.getPaddingLeft() - clickedCard.getPaddingLeft() + dragCard.getPaddingRight() -
                    clickedCard.getPaddingRight();
            int heightDiff = dragCard.getPaddingTop() - clickedCard.getPaddingTop() + dragCard.getPaddingBottom() -
                    clickedCard.getPaddingBottom();
            int width = clickedView.getMeasuredWidth() + widthDiff;
            int height = clickedView.getMeasuredHeight() + heightDiff;
            dragView.setLayoutParams(new FrameLayout.LayoutParams(width, height));

            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            dragView.measure(widthSpec, heightSpec);
        }

        @Override
        public void onStartDragAnimation(View dragView) {
            CardView dragCard = ((CardView) dragView.findViewById(R.id.card));
            // Animates the card elevation from its current value to 40 over 250 ms.
            // "CardElevation" resolves to setCardElevation on the CardView.
            ObjectAnimator anim = ObjectAnimator.ofFloat(dragCard, "CardElevation", dragCard.getCardElevation(), 40);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(250L);
            anim.start();
        }

        @Override
        public void onEndDragAnimation(View dragView) {
            CardView dragCard = ((CardView) dragView.findViewById(R.id.card));
            // Lowers the card's elevation back to 6 over the same 250 ms when the drag ends.
            ObjectAnimator anim = ObjectAnimator.ofFloat(dragCard, "CardElevation", dragCard.getCardElevation(), 6);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(250L);
            anim.start();
        }
    }


}
