/*
 * Shows opportunities as a horizontal drag-and-drop board, with one column per bucket of the
 * chosen column mode (stage, probability, owner or expected-closing range) and one card per deal.
 * createColumns builds the column headers from the scheduled-requests metadata cached in Config,
 * then calls RunTask; its background task returns a page for every column, and the listener
 * records per-column paging in mPageArray and mHaveMoreDataToLoadArray before addListToColumn
 * appends the cards. Scrolling a column to its end asks for that column's next page only. The
 * filter dialog copies its spinner choices into fields that RunTask reads, then clears and
 * rebuilds the board. A card that ends a drag in another column triggers a status update, and when
 * that completes both column headers' totals are adjusted.
 */
package fragments;

import adapters.KeyValueSpinnerAdapter;
import adapters.OwnerWithDepartmentsAdapter;
import adapters.PipelineItemAdapter;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import asynctasks.TaskOpportunityPipesGet;
import asynctasks.TaskOpportunityUpdateStatus;
import asynctasks.TaskTagsGet;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.syvivik.RecyclerEndlessOnScrollListener;
import com.google.android.gms.analytics.HitBuilders;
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

import models.ModelOpportunityPipe;
import models.ModelOpportunityPipeItem;
import models.ModelOwnIndividual;
import models.ModelScheduledRequestsMetadata;
import models.ModelSpinnerKeyValue;
import models.ModelSpinnerOwner;
import models.ModelTagList;
import models.ModelUpdateStatus;

import org.joda.time.DateTime;

import widgets.CustomSpinner;

/**
 * Holds the applied filter state as plain int and String fields. Those fields are written by the
 * filter dialog's OK button or restored from the saved-state bundle, and read again both when the
 * dialog is reopened and whenever RunTask starts a fetch.
 */
public class fOpportunityPipe extends BaseFragment {

    /**
     * Cleared and refilled by every createColumns call. Each pair maps a board column position to
     * the key that column stands for: a stage number, custom stage id, probability value, owner id
     * or closing-range id. Because the list is static, every instance of this fragment shares it.
     */
    public static ArrayList<Pair<Integer, Integer>> columnMaps = new ArrayList<>();
    /**
     * These four constants are positions in the columns spinner built in
     * initializePipeFilterOptions, so they must follow that list's order: stage, probability,
     * users, expected closing date.
     */
    private static int filterColumnsIndexStage = 0;
    private static int filterColumnsIndexProbability = 1;
    private static int filterColumnsIndexUsers = 2;
    private static int filterColumnsIndexExpectingClosingDate = 3;
    /**
     * Reassigned by each addColumn call, so after createColumns it refers to the last column's
     * adapter. The filter dialog pushes the new columns index into that one adapter only.
     */
    public PipelineItemAdapter listAdapter;
    /**
     * Set in onAttach; it is the context for dialogs, adapters, inflaters and the title.
     */
    private Activity activity;
    private TextView owner;
    private Spinner sp_owner;
    private TextView tv_columns;
    private Spinner sp_columns;
    private TextView tv_sortby;
    private Spinner sp_sortby;
    private TextView tv_status;
    private Spinner sp_status;
    private TextView tv_pipeline;
    private Spinner sp_pipeline;
    private TextView tv_tags;
    private CustomSpinner sp_tags;
    private TextView tv_tagsValue;
    private BoardView mBoardView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Spinner positions of the applied filters. The dialog restores its spinners from them by
     * position, so they stay valid only while each spinner's option list keeps the same order.
     */
    private int whoIdIndex;
    private int sortByIndex;
    private int filterColumnsIndex;
    private int tagIndex;
    /**
     * Key of the applied tag. It is 0 for the "All" entry and is also 0 before any tag has been
     * chosen; RunTask passes it to the fetch task.
     */
    private int tagId;
    /**
     * Remembered so the dialog can show the chosen tag's name before the tag list has been loaded
     * again.
     */
    private String tagName;
    private int statusIndex;
    /**
     * The position of the pipeline spinner is kept apart from the pipeline's Id. createColumns
     * matches filterPipeLineId against the pipeline Ids to decide which custom stages become
     * columns.
     */
    private int filterPipeLineIndex;
    private int filterPipeLineId;
    /**
     * Key of the chosen status entry, which differs from statusIndex because the status keys are
     * not in list order; RunTask sends both to the task.
     */
    private int statusId;
    /**
     * Replaced by each addColumn call, so only the last column's listener is reset on a full
     * refresh in RunTask.
     */
    private RecyclerEndlessOnScrollListener mEndlessScrollListener;
    /**
     * Holds only the most recent page task and the most recent tag task, which lets onDetach
     * cancel them.
     */
    private TaskOpportunityPipesGet factory;
    private TaskTagsGet factoryTags;
    private String selectedDomainOfId;
    /**
     * Maps a column position to the next page number to request for it. RunTask clears the map on
     * a full refresh, and the completion listener fills it.
     */
    private Map<Integer, Integer> mPageArray = new HashMap<Integer, Integer>();
    /**
     * Maps a column position to whether more pages remain. onLoadMore fetches only when the entry
     * exists and is true, so a column with no entry never pages further.
     */
    private Map<Integer, Boolean> mHaveMoreDataToLoadArray = new HashMap<Integer, Boolean>();
    /**
     * Reset to zero every time the view is created. Of these three, initializePipeFilterOptions
     * only logs the first two.
     */
    int check1 = 0;
    int check2 = 0;
    int check3 = 0;

    /**
     * Fragments need a public no-argument constructor so that the framework can recreate them.
     */
    public fOpportunityPipe() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fOpportunityPipe onCreate fired");
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fields across configuration changes. Registering for an
        // options menu is what makes the framework call onPrepareOptionsMenu and
        // onOptionsItemSelected.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fOpportunityPipe onStart fired");
    }

    @Override
    public void onResume() {
        Log.d("TEAMGRAM", "fOpportunityPipe onResume fired");
        super.onResume();
        // Resets the title on every resume; the filter dialog's OK button later replaces it with
        // the chosen status label.
        activity.setTitle(Html.fromHtml(getString(R.string.opportunity_opendeals)));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fOpportunityPipe onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fOpportunityPipe onSaveInstanceState fired");
        // The spinner fields stay null until showFilters first runs, so before then none of these
        // keys are written. onCreateView reads every missing key back as 0, or null for tagName.
        if (sp_owner != null) {
            // Saves the spinner's current position, which is the position from the latest dialog
            // even if that dialog was cancelled.
            savedInstanceState.putInt("whoIdIndex", sp_owner.getSelectedItemPosition());
        }

        if (sp_pipeline != null) {
            savedInstanceState.putInt("filterPipeLineIndex", sp_pipeline.getSelectedItemPosition());
            savedInstanceState.putInt("filterPipeLineId", filterPipeLineId);
        }

        if (sp_sortby != null) {
            savedInstanceState.putInt("sortByIndex", sp_sortby.getSelectedItemPosition());
        }

        if (sp_status != null) {
            savedInstanceState.putInt("statusIndex", sp_status.getSelectedItemPosition());
            savedInstanceState.putInt("statusId", statusId);
        }

        if (sp_columns != null) {
            savedInstanceState.putInt("filterColumnsIndex", sp_columns.getSelectedItemPosition());
        }

        if (sp_tags != null) {
            savedInstanceState.putInt("tagIndex", sp_tags.getSelectedItemPosition());
            savedInstanceState.putInt("tagId", tagId);
            savedInstanceState.putString("tagName", tagName);
        }
        Log.d("TEAMGRAM",
                "fOpportunityPipe onSaveInstanceState - whoIdIndex: " + whoIdIndex + " - sortByIndex:" + sortByIndex + " - statusIndex:" + statusIndex + " - filterColumnsIndex:" + filterColumnsIndex + " - tagIndex:" + tagIndex + " - tagIndex:" + tagIndex);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fOpportunityPipe onAttach fired");
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fOpportunityPipe onDetach fired");
        super.onDetach();
        // Cancelling with true also interrupts the task's thread. Only the last task of each kind
        // is referenced here, so any earlier page task started by RunTask keeps running.
        if (factory != null) {
            Log.d("TEAMGRAM", "fOpportunityPipe onDetach - task cancel initiated.");
            factory.cancel(true);
        }

        if (factoryTags != null) {
            Log.d("TEAMGRAM", "fCustomApplicationPipe onDetach - task factoryTags cancel initiated.");
            factoryTags.cancel(true);
        }
    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fOpportunityPipe onPause fired");
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fOpportunityPipe onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());
        // itemList swaps in the list-style opportunities fragment and passes it the current
        // domain. itemFilter opens the filter dialog. Both fall through to super's result.
        switch (item.getItemId()) {
            case R.id.itemList:
                fOpportunities frg_opportunities = new fOpportunities();
                Bundle bundle = new Bundle();
                bundle.putString("selectedDomainOfId", config.SelectedDomain());
                frg_opportunities.setArguments(bundle);
                // Because the transaction is added to the back stack, Back returns to the board.
                // commitAllowingStateLoss commits even after the state has been saved, and the
                // transaction may be lost if the activity is then recreated.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, frg_opportunities, "opportunities");
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                break;
            case R.id.itemFilter:
                showFilters();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fOpportunityPipe onPrepareOptionsMenu fired");

        // remove search menu item visibility
        MenuItem _serch = menu.findItem(R.id.search);
        if (_serch != null) {
            _serch.setVisible(false);
        }

        // set visibility of list item
        MenuItem _list = menu.findItem(R.id.itemList);
        if (_list != null) {
            _list.setVisible(true);
        }

        //set visibility of pipe item
        MenuItem _pipeList = menu.findItem(R.id.itemPipe);
        if (_pipeList != null) {
            _pipeList.setVisible(false);
        }

        //set visibility of filter item
        MenuItem _filterList = menu.findItem(R.id.itemFilter);
        if (_filterList != null) {
            _filterList.setVisible(true);
        }
    }

    /**
     * Inflates a fresh dialog view on every call and rebinds all spinner fields to it, so the
     * fields always point at the latest dialog's widgets. This holds even after that dialog
     * closes, and RunTask reads the owner from them.
     */
    public void showFilters() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.pipeline_opportunity_filters, null);
        owner = (TextView) dialogView.findViewById(R.id.owner);
        sp_owner = (Spinner) dialogView.findViewById(R.id.sp_owner);

        tv_columns = (TextView) dialogView.findViewById(R.id.tv_columns);
        sp_columns = (Spinner) dialogView.findViewById(R.id.sp_columns);

        tv_sortby = (TextView) dialogView.findViewById(R.id.tv_sortby);
        sp_sortby = (Spinner) dialogView.findViewById(R.id.sp_sortby);

        tv_tags = (TextView) dialogView.findViewById(R.id.tv_tags);
        sp_tags = (CustomSpinner) dialogView.findViewById(R.id.sp_tags);
        tv_tagsValue = (TextView) dialogView.findViewById(R.id.tv_tagsValue);

        tv_pipeline = (TextView) dialogView.findViewById(R.id.tv_pipeline);
        sp_pipeline = (Spinner) dialogView.findViewById(R.id.sp_pipeline);

        tv_status = (TextView) dialogView.findViewById(R.id.tv_status);
        sp_status = (Spinner) dialogView.findViewById(R.id.sp_status);

        // Filter options first, then owner, then pipelines. initializePipelines also sets up the
        // owner spinner again, so the owner adapter is installed twice.
        initializePipeFilterOptions(false);
        initializePipeOwner();
        initializePipelines();

        // show alert dialoge
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setView(dialogView)
                .setTitle(activity.getString(R.string.filter))
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    // Left empty because a real listener is attached to the button after show().
                    // AlertDialog's own button handler dismisses the dialog, whereas a listener
                    // set directly on the button leaves dismissal to the code. getButton returns
                    // null before show() has been called.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog dialog = builder.show();
        // Replacing the button's listener means the dialog stays open until the handler below
        // calls dismiss.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies every spinner into its field. The column mode is handed to the last
                // column's adapter, and that assignment and hand-off appear twice.
                whoIdIndex = sp_owner.getSelectedItemPosition();
                filterColumnsIndex = sp_columns.getSelectedItemPosition();
                if (listAdapter != null) {
                    listAdapter.setFilterColumnsIndex(filterColumnsIndex);
                }
                filterColumnsIndex = sp_columns.getSelectedItemPosition();
                if (listAdapter != null) {
                    listAdapter.setFilterColumnsIndex(filterColumnsIndex);
                }
                sortByIndex = sp_sortby.getSelectedItemPosition();
                statusIndex = sp_status.getSelectedItemPosition();
                // statusId comes from the key of the chosen status entry. For example, "open or
                // won" sits at position 1 but carries key 3.
                statusId = ((ModelSpinnerKeyValue) sp_status.getSelectedItem()).getKeyId();
                String title = ((ModelSpinnerKeyValue) sp_status.getSelectedItem()).getValue();
                activity.setTitle(Html.fromHtml(title + " " + getString(R.string.opportunities)));
                filterPipeLineIndex = sp_pipeline.getSelectedItemPosition();
                // A different pipeline rebuilds the headers with createColumns(true), which skips
                // the fetch. The full clear-and-rebuild below then runs in every case. Choosing
                // the same pipeline only re-stores its Id.
                if (sp_pipeline.getSelectedItem() != null && filterPipeLineId != ((ModelSpinnerKeyValue) sp_pipeline.getSelectedItem()).getKeyId()) {
                    filterPipeLineId = ((ModelSpinnerKeyValue) sp_pipeline.getSelectedItem()).getKeyId();
                    createColumns(true);
                } else if (sp_pipeline.getSelectedItem() != null) {
                    filterPipeLineId = ((ModelSpinnerKeyValue) sp_pipeline.getSelectedItem()).getKeyId();
                }
                // The tag is read only when the spinner is showing. While the remembered tag name
                // is shown instead, tagIndex, tagId and tagName keep their earlier values.
                if (sp_tags.getVisibility() == View.VISIBLE) {
                    tagIndex = sp_tags.getSelectedItemPosition();
                    ModelSpinnerKeyValue keyValueSpinner = (ModelSpinnerKeyValue) sp_tags.getSelectedItem();
                    tagId = keyValueSpinner.getKeyId();
                    tagName = keyValueSpinner.getValue();
                }
                // Clearing first is required because createColumns appends columns and never
                // removes old ones. setupBoard reattaches the board settings, and
                // createColumns(false) ends in a full refresh that uses the new filters.
                mBoardView.clearBoard();
                setupBoard();
                createColumns(false);
                dialog.dismiss();
            }
        });
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception thrown while dismissing is swallowed.
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds config from the default shared preferences and reads the selected domain before
        // anything else uses them.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(prefs);
        currentSelectedDomain = config.SelectedDomain();
        Log.d("TEAMGRAM", "fOpportunityPipe onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);
        View view = inflater.inflate(R.layout.pipeline, container, false);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // When the arguments name a domain other than the current one, that domain is saved as
            // the selection so that later Config reads use it. currentSelectedDomain keeps the old
            // value, and RunTask's analytics event sends that old value.
            selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");
            if (!selectedDomainOfId.equals(currentSelectedDomain)) {
                Log.d("TEAMGRAM", "fOpportunityPipe onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentSelectedDomain: " + currentSelectedDomain + " changing domain");
                config.SaveSelectedDomain(selectedDomainOfId);
            }
        }
        mBoardView = (BoardView) view.findViewById(R.id.board_view);
        // Restores the filter fields; any missing key falls back to 0, or to null for tagName.
        if (savedInstanceState != null) {
            Log.d("TEAMGRAM", "fCompanyCreate onCreateView - savedInstanceState != null");
            whoIdIndex = savedInstanceState.getInt("whoIdIndex", 0);
            filterPipeLineIndex = savedInstanceState.getInt("filterPipeLineIndex", 0);
            filterPipeLineId = savedInstanceState.getInt("filterPipeLineId", 0);
            sortByIndex = savedInstanceState.getInt("sortByIndex", 0);
            statusIndex = savedInstanceState.getInt("statusIndex", 0);
            statusId = savedInstanceState.getInt("statusId", 0);
            filterColumnsIndex = savedInstanceState.getInt("filterColumnsIndex", 0);
            tagIndex = savedInstanceState.getInt("tagIndex", 0);
            tagId = savedInstanceState.getInt("tagId", 0);
            tagName = savedInstanceState.getString("tagName");
            Log.d("TEAMGRAM", "fCompanyCreate onCreateView - savedInstanceState != null + whoIdIndex:" + whoIdIndex + "- sortByIndex:" + sortByIndex + "- statusIndex:" + statusIndex + "- filterColumnsIndex:" + filterColumnsIndex + "- tagIndex:" + tagIndex);
        }
        // Every view creation rebuilds the board and starts a full fetch; nothing is reused from a
        // previous view.
        check1 = 0;
        check2 = 0;
        check3 = 0;
        setupBoard();
        createColumns(false);
        return view;
    }

    /**
     * Parses the cached metadata again. The pipeline spinner is shown only when at least one
     * custom pipeline exists and the first one has stages, and in that case it lists every
     * pipeline keyed by its Id.
     */
    private void initializePipelines() {
        String metadataJSON = config.ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata modelMetadata = gson.fromJson(metadataJSON, ModelScheduledRequestsMetadata.class);
        if (modelMetadata.CustomPipelineOpportunity != null && modelMetadata.CustomPipelineOpportunity.size() > 0) {
            if (modelMetadata.CustomPipelineOpportunity.get(0).CustomStages != null && modelMetadata.CustomPipelineOpportunity.get(0).CustomStages.size() > 0) {
                sp_pipeline.setVisibility(View.VISIBLE);
                tv_pipeline.setVisibility(View.VISIBLE);
                List<ModelSpinnerKeyValue> listValues = new ArrayList<>();
                for (int i = 0; i < modelMetadata.CustomPipelineOpportunity.size(); i++) {
                    ModelScheduledRequestsMetadata.CustomPipelineOpportunity item = modelMetadata.CustomPipelineOpportunity.get(i);
                    listValues.add(new ModelSpinnerKeyValue(item.Id, item.Name));
                }
                KeyValueSpinnerAdapter dataAdapter = new KeyValueSpinnerAdapter(activity, listValues);
                sp_pipeline.setAdapter(dataAdapter);
                sp_pipeline.setPadding(2, 1, 0, 1);
                // Restores the earlier choice by position, which stays correct only while the
                // pipeline order is unchanged.
                sp_pipeline.setSelection(filterPipeLineIndex);
            } else {
                sp_pipeline.setVisibility(View.GONE);
                tv_pipeline.setVisibility(View.GONE);
            }
        } else {
            sp_pipeline.setVisibility(View.GONE);
            tv_pipeline.setVisibility(View.GONE);
        }

        // Repeats initializePipeOwner's setup on the same metadata. Owner and label are hidden
        // when the metadata or its individual list is null.
        ModelScheduledRequestsMetadata metadata = modelMetadata;
        if (metadata != null && metadata.OwnIndividualList != null) {
            OwnerWithDepartmentsAdapter dataAdapter = CommonFunctions.GetOwnerWithDepartmentsAdapter(activity, metadata);
            sp_owner.setAdapter(dataAdapter);
            sp_owner.setSelection(whoIdIndex, false);
            sp_owner.setPadding(2, 1, 0, 1);
        } else {
            sp_owner.setVisibility(View.GONE);
            owner.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the owner spinner from the metadata through the shared helper. Passing false to
     * setSelection restores whoIdIndex without animation.
     */
    private void initializePipeOwner() {
        String metadataJSON = config.ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(metadataJSON, ModelScheduledRequestsMetadata.class);
        if (metadata != null && metadata.OwnIndividualList != null) {
            OwnerWithDepartmentsAdapter dataAdapter = CommonFunctions.GetOwnerWithDepartmentsAdapter(activity, metadata);
            sp_owner.setAdapter(dataAdapter);
            sp_owner.setSelection(whoIdIndex, false);
            sp_owner.setPadding(2, 1, 0, 1);
        } else {
            sp_owner.setVisibility(View.GONE);
            owner.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the columns, sort, status and tag spinners. The forceAllToLoad argument is not read
     * here.
     */
    private void initializePipeFilterOptions(boolean forceAllToLoad) {
        Log.d("TEAMGRAM", "fCompanyCreate initializePipeFilterOptions - check1:" + check1 + "- check2:" + check2);

        List<String> list = new ArrayList<String>();
        // The order here defines filterColumnsIndexStage through
        // filterColumnsIndexExpectingClosingDate, so reordering these entries changes which column
        // mode each constant selects.
        list.add(0, getString(R.string.opportunity_pipeline_columns_stage));
        list.add(1, getString(R.string.opportunity_pipeline_columns_probability));
        list.add(2, getString(R.string.opportunity_pipeline_columns_users));
        list.add(3, getString(R.string.opportunity_pipeline_columns_expectingclosingdate));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_columns.setAdapter(dataAdapter);
        sp_columns.setPadding(2, 1, 0, 1);
        sp_columns.setSelection(filterColumnsIndex);

        // sortByIndex is this spinner's position and is passed unchanged to the fetch task, so the
        // order of these entries is what the server receives.
        List<String> listSortby = new ArrayList<String>();
        listSortby.add(0, getString(R.string.opportunity_pipeline_sortby_lastactivity));
        listSortby.add(1, getString(R.string.opportunity_pipeline_sortby_expectedclosingdate));
        listSortby.add(2, getString(R.string.opportunity_pipeline_sortby_probability));
        listSortby.add(3, getString(R.string.opportunity_pipeline_sortby_expectedamount));
        listSortby.add(4, getString(R.string.opportunity_pipeline_sortby_owner));
        ArrayAdapter<String> dataAdapterSortBy = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, listSortby);
        dataAdapterSortBy.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_sortby.setAdapter(dataAdapterSortBy);
        sp_sortby.setPadding(2, 1, 0, 1);
        sp_sortby.setSelection(sortByIndex);

        // The keys are not in position order: position 0 has key 0, position 1 key 3, position 2
        // key 1 and position 3 key 2. Both the position and the key are stored.
        List<ModelSpinnerKeyValue> listValues = new ArrayList<>();
        listValues.add(new ModelSpinnerKeyValue(0, getString(R.string.opportunity_pipeline_status_open)));
        listValues.add(new ModelSpinnerKeyValue(3, getString(R.string.opportunity_pipeline_status_openorwon)));
        listValues.add(new ModelSpinnerKeyValue(1, getString(R.string.opportunity_pipeline_status_won)));
        listValues.add(new ModelSpinnerKeyValue(2, getString(R.string.opportunity_pipeline_status_lost)));
        KeyValueSpinnerAdapter dataAdapterStatus = new KeyValueSpinnerAdapter(activity, listValues);
        sp_status.setAdapter(dataAdapterStatus);
        sp_status.setPadding(2, 1, 0, 1);
        sp_status.setSelection(statusIndex);

        // The tag list starts with only "All" (key 0), and real tags are fetched the first time
        // the spinner opens. With one entry the saved tagIndex cannot be selected yet, so
        // setSelection is skipped.
        final List<ModelSpinnerKeyValue> listValuesTags = new ArrayList<>();
        listValuesTags.add(new ModelSpinnerKeyValue(0, getString(R.string.all_propoercase)));
        KeyValueSpinnerAdapter dataAdapterTags = new KeyValueSpinnerAdapter(activity, listValuesTags);
        sp_tags.setAdapter(dataAdapterTags);
        sp_tags.setPadding(2, 1, 0, 1);
        if (listValuesTags.size() > 1) {
            sp_tags.setSelection(tagIndex);
        }

        // When a tag was chosen earlier but the list is not loaded yet, the remembered name is
        // shown in place of the spinner, which could only display "All".
        if (tagIndex > 0 && listValuesTags.size() == 1) {
            tv_tagsValue.setText(tagName);
            tv_tagsValue.setVisibility(View.VISIBLE);
            sp_tags.setVisibility(View.GONE);
        } else {
            tv_tagsValue.setVisibility(View.GONE);
            sp_tags.setVisibility(View.VISIBLE);
        }

        // Tapping the remembered name brings back the spinner and opens it, which fires
        // onSpinnerOpened and starts the tag load.
        tv_tagsValue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_tagsValue.setVisibility(View.GONE);
                sp_tags.setVisibility(View.VISIBLE);
                sp_tags.performClick();
            }
        });

        CustomSpinner.OnSpinnerEventsListener onSpinnerEventsListener = new CustomSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened() {
                Log.d("TEAMGRAM", "initializePipeFilterOptions - filling tags spinner:");
                TaskTagsGet.AsyncListenerTags asyncTask = new TaskTagsGet.AsyncListenerTags() {

                    @Override
                    public void onComplete(ModelTagList[] tagList) {
                        // A null result leaves the list untouched. Otherwise the list is rebuilt
                        // as "All" followed by each tag keyed by Id, and the old tagIndex is
                        // reapplied by position.
                        if (tagList != null) {
                            listValuesTags.clear();
                            listValuesTags.add(new ModelSpinnerKeyValue(0, getString(R.string.all_propoercase)));
                            for (ModelTagList tlist : tagList) {
                                listValuesTags.add(new ModelSpinnerKeyValue(tlist.Id, tlist.Name));
                            }
                            KeyValueSpinnerAdapter dataAdapterT = new KeyValueSpinnerAdapter(activity, listValuesTags);
                            sp_tags.setAdapter(dataAdapterT);
                            if (listValuesTags.size() > 1) {
                                sp_tags.setSelection(tagIndex);
                            }
                        }
                    }
                };

                // The load runs only while the list still holds just "All". After a load that
                // returns tags, reopening the spinner does not fetch again. A null or empty result
                // leaves one entry, so the next opening fetches once more.
                if (listValuesTags.size() == 1) {
                    // tags spine clicked, filling tags spinner
                    factoryTags = new TaskTagsGet(asyncTask, getActivity(), null, null);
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
     * Board-level dragging is switched off here, and each card's drag permission is decided
     * through canDragItemAtPosition. setupBoard runs again after every clearBoard, so the listener
     * and callback are replaced each time.
     */
    private void setupBoard() {
        mBoardView.setSnapToColumnsWhenScrolling(true);
        mBoardView.setSnapToColumnWhenDragging(true);
        mBoardView.setSnapDragItemToTouch(true);
        mBoardView.setCustomDragItem(new MyDragItem(getActivity(), R.layout.pipeline_columnitem));
        mBoardView.setSnapToColumnInLandscape(false);
        mBoardView.setColumnSnapPosition(BoardView.ColumnSnapPosition.CENTER);
        mBoardView.setDragEnabled(false);
        mBoardView.setBoardListener(new BoardView.BoardListener() {
            @Override
            public void onItemDragStarted(int column, int row) {
            }

            @Override
            public void onItemDragEnded(final int fromColumn, int fromRow, final int toColumn, final int toRow) {
                final String domainCurrency = config.DomainCurrency();
                // Dropping a card back where it started does nothing. Moving it within the same
                // column is logged but sends no update; only a move to another column with a valid
                // row reaches the server.
                if (fromColumn != toColumn || fromRow != toRow) {
                    Crashlytics.log("D", "TEAMGRAM", "fOpportunityPipe setupBoard - onItemDragEnded - toColumn: " + toColumn + " - toRow:" + toRow);
                    if (toRow != -1 && fromColumn != toColumn) {
                        mBoardView.getRecyclerView(toColumn).smoothScrollToPosition(toRow);
                        String metadataJSON = config.ScheduledRequestsMetadata();
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                        final ModelScheduledRequestsMetadata scheduledRequestsMetadata = gson.fromJson(metadataJSON, ModelScheduledRequestsMetadata.class);
                        // Converts the card's amount into the domain currency as amount / item
                        // rate × domain rate. For example, 100 at an item rate of 2.0 with a
                        // domain rate of 1.0 gives 50. A null Amount counts as 0.
                        double draggedAmount = 0;
                        final ModelOpportunityPipeItem.StageItems item;
                        if (mBoardView.getAdapter(toColumn).getItemList().get(toRow) != null) {
                            item = (ModelOpportunityPipeItem.StageItems) mBoardView.getAdapter(toColumn).getItemList().get(toRow);
                            if (item.Amount != null) {
                                Double currentCurrencyRate = config.CurrencyRate(scheduledRequestsMetadata, item.CurrencyName);
                                Double domainDefaultCurrencyRate = config.CurrencyRate(scheduledRequestsMetadata, domainCurrency);
                                draggedAmount = item.Amount / currentCurrencyRate * domainDefaultCurrencyRate;
                            }
                        } else {
                            item = null;
                        }
                        final double finalDraggedAmount = draggedAmount;
                        if (item == null) {
                            Crashlytics.log("E", "TEAMGRAM", "fOpportunityPipe setupBoard - onItemDragEnded - toColumn: " + toColumn
                                    + " - toRow:" + toRow + " - item==null");
                        } else {
                            // In stage, probability and owner modes the target column is read from
                            // the header tag Pair that addColumn set. first is the column position
                            // and second is the column key.
                            if (filterColumnsIndex == filterColumnsIndexStage || filterColumnsIndex == filterColumnsIndexProbability || filterColumnsIndex == filterColumnsIndexUsers) {
                                DateTime today = new DateTime();
                                // The date is built as year-month-day without zero padding, so
                                // single-digit months and days stay one character.
                                final String selectedDate = today.getYear() + "-" + today.getMonthOfYear() + "-" + today.getDayOfMonth();
                                final int status = item.Status;
                                final TextView tv = (TextView) mBoardView.getHeaderView(toColumn).findViewById(R.id.text);
                                Pair<Integer, Integer> tag = (Pair<Integer, Integer>) tv.getTag();
                                if (tag != null && tag.first != null) {
                                    // stageId becomes the target column's position and
                                    // customStageId its key, or 0 when the key is null. Dropping
                                    // on the "50" probability column at position 3, for example,
                                    // sends 3 and 50. Default stages have null keys, so only their
                                    // position is sent.
                                    int stageId = tag.first;
                                    int customStageId = 0;
                                    if (tag.second != null) {
                                        customStageId = tag.second;
                                    }

                                    // Header totals are adjusted once the task completes, whatever
                                    // status it returns.
                                    TaskOpportunityUpdateStatus.AsyncListenerOpportunityUpdateStatus asyncListener = new TaskOpportunityUpdateStatus.AsyncListenerOpportunityUpdateStatus() {
                                        @Override
                                        public void onComplete(ModelUpdateStatus status) {
                                            calculateHeaderTotals(fromColumn, toColumn, finalDraggedAmount, domainCurrency);
                                        }
                                    };
                                    TaskOpportunityUpdateStatus task = new TaskOpportunityUpdateStatus(asyncListener, activity, item.Id, status, stageId, customStageId, selectedDate, null, null, null, null, filterColumnsIndex, "", true);
                                    task.execute();
                                } else {
                                    Log.e("TEAMGRAM", "fOpportunityPipe - onItemDragEnded  cant get stage info from header. so I can't update stage of deal");
                                }
                            } else if (filterColumnsIndex == filterColumnsIndexExpectingClosingDate) {
                                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                final View dialogView = inflater.inflate(R.layout.opportunity_pipeline_exptectedclosingdatechange, null);
                                CalendarView calendarView = (CalendarView) dialogView.findViewById(R.id.cal_expectingclosingdate);
                                if (scheduledRequestsMetadata != null && scheduledRequestsMetadata.PipeLineInfo != null && scheduledRequestsMetadata.PipeLineInfo.OpportunityExpectedClosing.size() > 0) {
                                    ModelScheduledRequestsMetadata.OpportunityExpectedClosingItem expectedClosingItem = scheduledRequestsMetadata.PipeLineInfo.OpportunityExpectedClosing.get(toColumn);
                                    if (expectedClosingItem.MinDate != null) {
                                        calendarView.setMinDate(expectedClosingItem.MinDate.getTime());
                                    }
                                    if (expectedClosingItem.MaxDate != null) {
                                        calendarView.setMaxDate(expectedClosingItem.MaxDate.getTime());
                                    }
                                }
                                // A one-element array lets the anonymous listener change the
                                // value. It starts at the calendar's current date, and the month
                                // from the change callback is 0-based, so 1 is added.
                                final String[] selectedDate = {""};
                                DateTime today = new DateTime(calendarView.getDate());
                                selectedDate[0] = today.getYear() + "-" + today.getMonthOfYear() + "-" + today.getDayOfMonth();
                                calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                                    @Override
                                    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                                        selectedDate[0] = year + "-" + (month + 1) + "-" + dayOfMonth;
                                        Log.d("TEAMGRAM", "selected selectedDate:" + selectedDate[0]);
                                    }
                                });
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle(null)
                                        .setView(null)
                                        .setTitle(activity.getString(R.string.opportunity_status_expectedclosingdate))
                                        .setView(dialogView)
                                        .setPositiveButton(R.string.continue_ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                String expectedClosingDate = selectedDate[0];
                                                Log.d("TEAMGRAM", "expectedClosingDate:" + selectedDate[0]);
                                                int customStageId = 0;
                                                int stageId = 0;
                                                // The card keeps its stage. Its StageId is sent as a
                                                // plain stage id or as a custom stage id, depending
                                                // on whether the metadata uses custom stages.
                                                if (!config.HasCustomStagesOpportunity(scheduledRequestsMetadata)) {
                                                    stageId = item.StageId;
                                                } else {
                                                    customStageId = item.StageId;
                                                }
                                                TaskOpportunityUpdateStatus.AsyncListenerOpportunityUpdateStatus asyncListener = new TaskOpportunityUpdateStatus.AsyncListenerOpportunityUpdateStatus() {
                                                    @Override
                                                    public void onComplete(ModelUpdateStatus status) {
                                                        calculateHeaderTotals(fromColumn, toColumn, finalDraggedAmount, domainCurrency);
                                                    }
                                                };
                                                TaskOpportunityUpdateStatus task = new TaskOpportunityUpdateStatus(asyncListener, activity, item.Id, item.Status, stageId, customStageId, null, null, null, null, null, filterColumnsIndex, expectedClosingDate, true);
                                                task.execute();
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            // Cancelling moves the card back to the top of its
                                            // source column and removes it from the target row, so
                                            // the board matches the unchanged server state. Header
                                            // totals are left as they were, and exceptions are
                                            // swallowed.
                                            public void onClick(DialogInterface dialog, int id) {
                                                try {
                                                    dialog.dismiss();
                                                    mBoardView.getAdapter(fromColumn).addItem(0, item);
                                                    mBoardView.getAdapter(toColumn).removeItem(toRow);
                                                    mBoardView.getRecyclerView(fromColumn).smoothScrollToPosition(0);
                                                } catch (Exception e) {

                                                }
                                            }
                                        });
                                builder.create();
                                builder.show();
                            }
                        }
                    }
                }
            }

            @Override
            public void onItemChangedPosition(int oldColumn, int oldRow, int newColumn, int newRow) {

            }

            @Override
            public void onItemChangedColumn(int oldColumn, int newColumn) {
                // Updates both column headers while the card moves. These counts show loaded items
                // only, so any "loaded/total" form is replaced.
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
                Crashlytics.log("D", "TEAMGRAM", "fOpportunityPipe setupBoard - onColumnDragStarted - position: " + position);
            }

            @Override
            public void onColumnDragChangedPosition(int oldPosition, int newPosition) {
                Crashlytics.log("D", "TEAMGRAM", "fOpportunityPipe setupBoard - onColumnDragChangedPosition - oldPosition: " + oldPosition + " - newPosition:" + newPosition);
            }

            @Override
            public void onColumnDragEnded(int position) {
                Crashlytics.log("D", "TEAMGRAM", "fOpportunityPipe setupBoard - onColumnDragEnded - position: " + position);
            }
        });
        mBoardView.setBoardCallback(new BoardView.BoardCallback() {
            @Override
            public boolean canDragItemAtPosition(int column, int dragPosition) {
                Crashlytics.log("D", "TEAMGRAM", "fOpportunityPipe onCreateView - canDragItemAtPosition - column: " + column + " - dragPosition:" + dragPosition);
                boolean canEditFlag = false;
                if (mBoardView.getAdapter(column).getItemList().get(dragPosition) != null) {
                    ModelOpportunityPipeItem.StageItems item = (ModelOpportunityPipeItem.StageItems) mBoardView.getAdapter(column).getItemList().get(dragPosition);
                    Crashlytics.log("D", "TEAMGRAM", "fOpportunityPipe onCreateView - canDragItemAtPosition - column: " + column + " - dragPosition:" + dragPosition + " - canedit:" + item.CanEdit);
                    canEditFlag = item.CanEdit;

                } else {
                    Crashlytics.log("W", "TEAMGRAM", "fOpportunityPipe onCreateView - canDragItemAtPosition - column: " + column + " - dragPosition:" + dragPosition + " - getChildAt is null so I cant know canEdit state");
                }
                return canEditFlag;
            }

            @Override
            public boolean canDropItemAtPosition(int oldColumn, int oldRow, int newColumn, int newRow) {
                Log.d("TEAMGRAM", "fOpportunityPipe onCreateView - canDropItemAtPosition - oldColumn: " + oldColumn + " - oldRow:" + oldRow + " - newColumn:" + newColumn + " - newRow:" + newRow);
                return true;
            }
        });
    }

    /**
     * Each amount header carries its running total as a ColumnInfo tag. The dragged amount is
     * subtracted from the source column and added to the target, and a new tag in the domain
     * currency is stored. For example, source 1000 and target 400 with 250 dragged become 750 and
     * 650. A header without a tag shows 0 and keeps no tag.
     */
    private void calculateHeaderTotals(int fromColumn, int toColumn, double finalDraggedAmount, String domainCurrency) {
        TextView itemCount1Tv = (TextView) mBoardView.getHeaderView(fromColumn).findViewById(R.id.item_amounttotal);
        double item1amount = 0;
        if (itemCount1Tv.getTag() != null) {
            item1amount = ((ModelOpportunityPipeItem.ColumnInfo) itemCount1Tv.getTag()).TotalAmount;
            item1amount = item1amount - finalDraggedAmount;
            ModelOpportunityPipeItem modelOpportunityPipeItem = new ModelOpportunityPipeItem();
            ModelOpportunityPipeItem.ColumnInfo columnInfo1 = modelOpportunityPipeItem.new ColumnInfo();
            columnInfo1.TotalAmount = item1amount;
            columnInfo1.CurrencyName = config.DomainCurrency();
            itemCount1Tv.setTag(columnInfo1);
        }
        TextView itemCount2Tv = (TextView) mBoardView.getHeaderView(toColumn).findViewById(R.id.item_amounttotal);
        double item2amount = 0;
        if (itemCount2Tv.getTag() != null) {
            item2amount = ((ModelOpportunityPipeItem.ColumnInfo) itemCount2Tv.getTag()).TotalAmount;
            item2amount = item2amount + finalDraggedAmount;
            ModelOpportunityPipeItem modelOpportunityPipeItem = new ModelOpportunityPipeItem();
            ModelOpportunityPipeItem.ColumnInfo columnInfo2 = modelOpportunityPipeItem.new ColumnInfo();
            columnInfo2.TotalAmount = item2amount;
            columnInfo2.CurrencyName = config.DomainCurrency();
            itemCount2Tv.setTag(columnInfo2);
        }
        // Totals always show exactly two decimals in the default locale.
        NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(2);
        itemCount1Tv.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(formatter, item1amount, domainCurrency, false));
        itemCount2Tv.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(formatter, item2amount, domainCurrency, false));
        // Only the target column's count is refreshed here; the source column's count was already
        // updated by onItemChangedColumn.
        String itemCountText2 = "(" + String.valueOf(mBoardView.getAdapter(toColumn).getItemCount()) + ")";
        TextView item_count_to_column = (TextView) mBoardView.getHeaderView(toColumn).findViewById(R.id.item_count);
        item_count_to_column.setText(itemCountText2);
    }

    /**
     * Appends one header column per bucket of the current mode and records it in columnMaps. With
     * skipRunTask set, only the headers are built. Callers that rebuild the board clear it first,
     * because nothing here removes existing columns.
     */
    private void createColumns(boolean skipRunTask) {
        // clearing column map
        columnMaps.clear();
        long startTime = System.currentTimeMillis();
        if (filterColumnsIndex == filterColumnsIndexStage) {
            String metadataJSON = config.ScheduledRequestsMetadata();
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelScheduledRequestsMetadata modelMetadata = gson.fromJson(metadataJSON, ModelScheduledRequestsMetadata.class);
            // if there is no custom stages then load default stages
            if (modelMetadata.CustomPipelineOpportunity == null || modelMetadata.CustomPipelineOpportunity != null && modelMetadata.CustomPipelineOpportunity.size() <= 0) {
                addColumn(0, getString(R.string.opportunity_stage_undefined), null);
                columnMaps.add(new Pair(0, 0));
                addColumn(1, getString(R.string.opportunity_stage_identifyingcontacts), null);
                columnMaps.add(new Pair(1, 1));
                addColumn(2, getString(R.string.opportunity_stage_contacted), null);
                columnMaps.add(new Pair(2, 2));
                addColumn(3, getString(R.string.opportunity_stage_requestForProposal), null);
                columnMaps.add(new Pair(3, 3));
                addColumn(4, getString(R.string.opportunity_stage_proposalSubmitted), null);
                columnMaps.add(new Pair(4, 4));
                addColumn(5, getString(R.string.opportunity_stage_contract), null);
                columnMaps.add(new Pair(5, 5));
            } else {
                // now adding "Undefined" stage or unknow stage from server
                addColumn(0, getString(R.string.opportunity_stage_undefined), 0);
                columnMaps.add(new Pair(0, 0));
                List<ModelScheduledRequestsMetadata.CustomStage> customStages = null;
                for (ModelScheduledRequestsMetadata.CustomPipelineOpportunity customPipeline : modelMetadata.CustomPipelineOpportunity) {
                    if (customPipeline.Id == filterPipeLineId) {
                        customStages = customPipeline.CustomStages;
                        break;
                    }
                }

                // adding custom stages
                for (int i = 0; customStages != null && i < customStages.size(); i++) {
                    ModelScheduledRequestsMetadata.CustomStage customStage = customStages.get(i);
                    addColumn(i + 1, customStage.Name, customStage.Id);
                    columnMaps.add(new Pair(i + 1, customStage.Id));
                }
            }
        } else if (filterColumnsIndex == filterColumnsIndexProbability) {
            // "Not set" uses key 101, which is outside the 0–100 range of the other probability
            // columns.
            addColumn(0, getString(R.string.opportunity_probability_notset), 101);
            columnMaps.add(new Pair(0, 101));
            addColumn(1, getString(R.string.opportunity_probability_0), 0);
            columnMaps.add(new Pair(1, 0));
            addColumn(2, getString(R.string.opportunity_probability_25), 25);
            columnMaps.add(new Pair(2, 25));
            addColumn(3, getString(R.string.opportunity_probability_50), 50);
            columnMaps.add(new Pair(3, 50));
            addColumn(4, getString(R.string.opportunity_probability_75), 75);
            columnMaps.add(new Pair(4, 75));
            addColumn(5, getString(R.string.opportunity_probability_100), 100);
            columnMaps.add(new Pair(5, 100));

        } else if (filterColumnsIndex == filterColumnsIndexUsers) {
            String metadataJSON = config.ScheduledRequestsMetadata();
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelScheduledRequestsMetadata metadata = gson.fromJson(metadataJSON, ModelScheduledRequestsMetadata.class);
            // One column per own individual, in list order, keyed by the individual's Id. Missing
            // metadata leaves the board without columns.
            if (metadata != null && metadata.OwnIndividualList != null) {
                List<ModelOwnIndividual> ownIndividualList = metadata.OwnIndividualList;
                for (int i = 0; i < ownIndividualList.size(); i++) {
                    ModelOwnIndividual customStage = ownIndividualList.get(i);
                    addColumn(i, customStage.Name, customStage.Id);
                    columnMaps.add(new Pair(i, customStage.Id));
                }
            }
        } else if (filterColumnsIndex == filterColumnsIndexExpectingClosingDate) {
            String metadataJSON = config.ScheduledRequestsMetadata();
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelScheduledRequestsMetadata metadata = gson.fromJson(metadataJSON, ModelScheduledRequestsMetadata.class);
            // One column per expected-closing range, in list order. onItemDragEnded relies on this
            // order when it looks up a range by column position.
            if (metadata != null && metadata.PipeLineInfo != null && metadata.PipeLineInfo.OpportunityExpectedClosing != null) {
                int index = 0;
                for (ModelScheduledRequestsMetadata.OpportunityExpectedClosingItem item : metadata.PipeLineInfo.OpportunityExpectedClosing) {
                    addColumn(index, item.Name, item.Id);
                    columnMaps.add(new Pair(index, item.Id));
                    index++;
                }
            }
        }
        Log.d("TEAMGRAM", "fOpportunityPipe createColumns - loadTime:" + (System.currentTimeMillis() - startTime) + " ms");
        if (skipRunTask == false) {
            Log.d("TEAMGRAM", "fOpportunityPipe createColumns - calling RunTask");
            // A full refresh: -1 stands for all columns, and no key is passed.
            RunTask(true, -1, -1, true);
        }
    }

    /**
     * The header text's tag records the column position and key, which onItemDragEnded reads back.
     * The item count stays empty until data arrives. Each column gets its own adapter and layout
     * manager.
     */
    private void addColumn(final int columnIndex, String columnTitle, final Integer customStageId) {
        View headerView = View.inflate(getActivity(), R.layout.pipeline_column_header, null);
        TextView text = (TextView) headerView.findViewById(R.id.text);
        text.setText(columnTitle);
        text.setTag(new Pair<Integer, Integer>(columnIndex, customStageId));
        TextView itemCount = (TextView) headerView.findViewById(R.id.item_count);
        String itemCountText = "";
        itemCount.setText(itemCountText);
        ArrayList<ModelOpportunityPipeItem.StageItems> mItemArray = new ArrayList<>();
        listAdapter = new PipelineItemAdapter(activity, mBoardView, mItemArray, R.layout.pipeline_columnitem, R.id.item_layout, true, this.getFragmentManager(), columnIndex);
        mBoardView.addColumn(listAdapter, headerView, null, false);
        // Portrait lists one card per row, while landscape uses a two-span grid. For any other
        // orientation value, the previous column's manager is reused.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mLinearLayoutManager = new LinearLayoutManager(activity);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLinearLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
        }
        mBoardView.getRecyclerView(columnIndex).setLayoutManager(mLinearLayoutManager);
        // Each column gets its own endless-scroll listener. The captured columnIndex and key are
        // passed to RunTask as that column's stageId and customStageId.
        mEndlessScrollListener = new RecyclerEndlessOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(final int current_page) {
                Log.d("TEAMGRAM", "fOpportunityPipe - RecyclerEndlessOnScrollListener onLoadMore - current_page:" + current_page);
                final DragItemAdapter mAdapter = mBoardView.getAdapter(columnIndex);
                if (mAdapter != null) {
                    // Posting defers the notification until the next pass of the view's message
                    // loop rather than running it inside the scroll callback.
                    mBoardView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyItemInserted(mAdapter.getItemCount());
                        }
                    });
                    // The next page is requested only when the completion listener has marked this
                    // column as having more data.
                    if (mHaveMoreDataToLoadArray.containsKey(columnIndex) && mHaveMoreDataToLoadArray.get(columnIndex)) {
                        Crashlytics.log("D", "TEAMGRAM", "fOpportunityPipe - RecyclerEndlessOnScrollListener onLoadMore - Calling RunTask - mHaveMoreDataToLoadArray.get(columnIndex):" + mHaveMoreDataToLoadArray.get(columnIndex) + " - columnIndex:" + columnIndex);
                        RunTask(false, columnIndex, customStageId, false); // call runtask false, and dont' clear adapter
                    }
                } else {
                    Log.d("TEAMGRAM", "fOpportunityPipe - RecyclerEndlessOnScrollListener onLoadMore - adapter is null");
                }
            }
        };
        mBoardView.getRecyclerView(columnIndex).addOnScrollListener(mEndlessScrollListener);
    }

    /**
     * result.List holds one entry per column, in board column order, so index i is used directly
     * as the board column. Items are appended after those already loaded, and every entry in the
     * result is appended, not just the requested column.
     */
    private void addListToColumn(ModelOpportunityPipe result, int loadedColumnIndex) {
        if (result != null && result.List != null) {
            List<ModelOpportunityPipeItem> list = result.List;
            for (int i = 0; i < list.size(); i++) {
                ModelOpportunityPipeItem columnItem = list.get(i);
                int p = mBoardView.getAdapter(i).getItemCount();
                int totalRecords = 0;
                // The lists and totals are read from fields chosen by the column mode, which has
                // to match the mode the request was sent with.
                List<ModelOpportunityPipeItem.StageItems> stageItems = null;
                if (filterColumnsIndex == filterColumnsIndexStage) {
                    stageItems = columnItem.StageItems;
                } else if (filterColumnsIndex == filterColumnsIndexProbability) {
                    stageItems = columnItem.ProbabilityItems;
                } else if (filterColumnsIndex == filterColumnsIndexUsers) {
                    stageItems = columnItem.Items;
                } else if (filterColumnsIndex == filterColumnsIndexExpectingClosingDate) {
                    stageItems = columnItem.Items;
                }
                for (int j = 0; j < stageItems.size(); j++) {
                    ModelOpportunityPipeItem.StageItems stageItem = stageItems.get(j);
                    mBoardView.addItem(i, p, stageItem, false);
                    p++;
                }
                if (filterColumnsIndex == filterColumnsIndexStage) {
                    totalRecords = columnItem.StageTotalCount;
                } else if (filterColumnsIndex == filterColumnsIndexProbability) {
                    totalRecords = columnItem.ProbabilityTotalCount;
                } else if (filterColumnsIndex == filterColumnsIndexUsers) {
                    totalRecords = columnItem.TotalCount;
                } else if (filterColumnsIndex == filterColumnsIndexExpectingClosingDate) {
                    totalRecords = columnItem.TotalCount;
                }
                // The count is written only for the column that was requested, or for every column
                // on a full refresh (-1). When more records exist than are loaded, it shows
                // "(loaded/total)". For example, 20 loaded of 57 gives "(20/57)".
                if (loadedColumnIndex == -1 || loadedColumnIndex == i) {
                    String itemCountText = "";
                    if (totalRecords > mBoardView.getAdapter(i).getItemCount()) {
                        itemCountText = "(" + String.valueOf(mBoardView.getAdapter(i).getItemCount()) + "/" + totalRecords + ")";
                    } else {
                        itemCountText = "(" + String.valueOf(mBoardView.getAdapter(i).getItemCount()) + ")";
                    }
                    TextView item_count_to_column = (TextView) mBoardView.getHeaderView(i).findViewById(R.id.item_count);
                    item_count_to_column.setText(itemCountText);
                }

                TextView itemCount1Tv = (TextView) mBoardView.getHeaderView(i).findViewById(R.id.item_amounttotal);
                NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
                formatter.setMinimumFractionDigits(2);
                formatter.setMaximumFractionDigits(2);

                // A missing ColumnInfo becomes a zero total in the domain currency, so the header
                // and its tag always have a value.
                if (columnItem.ColumnInfo == null) {
                    columnItem.ColumnInfo = new ModelOpportunityPipeItem().new ColumnInfo();
                    columnItem.ColumnInfo.TotalAmount = 0;
                    columnItem.ColumnInfo.CurrencyName = config.DomainCurrency();
                }
                // The amount header and its tag are set from page 1 only. Later pages therefore do
                // not overwrite a total that calculateHeaderTotals has since adjusted.
                if (result.Page == 1) {
                    itemCount1Tv.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(formatter, columnItem.ColumnInfo.TotalAmount, columnItem.ColumnInfo.CurrencyName, false));
                    itemCount1Tv.setTag(columnItem.ColumnInfo);
                }
            }
        }
    }

    /**
     * Starts a fetch of one page. stageId is either a column position or -1 for all columns, and
     * getall selects which columns' paging state the result updates. Every call also sends an
     * analytics event with the class name and the domain.
     */
    private void RunTask(Boolean clearAdapterToCompleteRefresh, final int stageId, final Integer customStageId, final boolean getall) {
        Log.d("TEAMGRAM", "fOpportunityPipe - RunTask fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh);
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(this.getClass().getSimpleName()).setAction(currentSelectedDomain).setLabel("").build());
        // A full refresh forgets every column's next page, so every column starts again at page 1.
        // The has-more flags are not cleared; the response overwrites them for each column it
        // covers.
        if (clearAdapterToCompleteRefresh) {
            mPageArray.clear();
            if (mEndlessScrollListener != null) {
                mEndlessScrollListener.reset();
            }
        }
        final int pageSize = config.PageSize();

        TaskOpportunityPipesGet.AsyncListenerOpportunityPipe asyncListener = new TaskOpportunityPipesGet.AsyncListenerOpportunityPipe() {
            @Override
            public void onComplete(final int page, Boolean _mHaveMoreDataToLoad, int totalRecords, ModelOpportunityPipe result) {
                // Asks the activity to rebuild its options menu once the data has arrived.
                activity.invalidateOptionsMenu();
                Crashlytics.log("D", "TEAMGRAM", "fOpportunityPipe - RunTask Result - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad + " - page: " + page);
                List<ModelOpportunityPipeItem> list = result.List;
                for (int i = 0; i < list.size(); i++) {
                    ModelOpportunityPipeItem columnItem = list.get(i);
                    int listCount = 0;
                    int totalCount = 0;
                    boolean allDataLoaded = false;

                    if (filterColumnsIndex == filterColumnsIndexStage) {
                        listCount = columnItem.StageListCount;
                        totalCount = columnItem.StageTotalCount;
                    } else if (filterColumnsIndex == filterColumnsIndexProbability) {
                        listCount = columnItem.ProbabilityListCount;
                        totalCount = columnItem.ProbabilityTotalCount;
                    } else if (filterColumnsIndex == filterColumnsIndexUsers) {
                        listCount = columnItem.ListCount;
                        totalCount = columnItem.TotalCount;
                    } else if (filterColumnsIndex == filterColumnsIndexExpectingClosingDate) {
                        listCount = columnItem.ListCount;
                        totalCount = columnItem.TotalCount;
                    }

                    // a single column was requested: only that column's paging state is updated
                    if (getall == false) {
                        if (stageId == i) {
                            if (listCount == 0) {
                                allDataLoaded = true;
                                mHaveMoreDataToLoadArray.put(i, false);
                            }
                            // A column is finished when a page comes back empty or when pageSize ×
                            // page exceeds its total. With pageSize 20 and a total of 57, page 2
                            // gives 40, which is not above 57, so page 3 is stored and more
                            // remains. Page 3 gives 60, so the column is marked finished.
                            if (pageSize * page > totalCount) {
                                allDataLoaded = true;
                                mHaveMoreDataToLoadArray.put(i, false);
                            } else {
                                mPageArray.put(stageId, page + 1);
                            }
                            if (allDataLoaded == false) {
                                mHaveMoreDataToLoadArray.put(i, true);
                            }
                            break;
                        }
                    } else {
                        if (listCount == 0) {
                            allDataLoaded = true;
                            mHaveMoreDataToLoadArray.put(i, false);

                        }

                        // Same rule as above, applied to every column of a full response, keyed by
                        // each column's position.
                        if (pageSize * page > totalCount) {
                            allDataLoaded = true;
                            mHaveMoreDataToLoadArray.put(i, false);
                        } else {
                            mPageArray.put(i, page + 1);
                        }
                        if (allDataLoaded == false) {
                            mHaveMoreDataToLoadArray.put(i, true);
                        }
                    }
                }

                // stageId is passed through, so only the requested column's header count is
                // refreshed, or all columns when it is -1.
                addListToColumn(result, stageId);
            }
        };

        // Uses the stored next page for stageId, or 1 otherwise. Since -1 is never stored, a full
        // refresh always asks for page 1.
        int pageToLoad = 1;
        if (mPageArray.containsKey(stageId)) {
            pageToLoad = mPageArray.get(stageId);
        }
        int whoId = 0;
        int ownerType = 0;
        // For an "individual" owner the Id is sent as whoId with ownerType 0. For "orgbox" the Id
        // moves into ownerType and whoId becomes 0. Any other type sends 0 for both, and both also
        // stay 0 before the dialog has ever been opened.
        if (sp_owner != null && sp_owner.getSelectedItem() != null) {
            whoId = ((ModelSpinnerOwner) sp_owner.getSelectedItem()).getId();
            String type = ((ModelSpinnerOwner) sp_owner.getSelectedItem()).getType();
            if (type.equals("individual")) {
                ownerType = 0;
            } else if (type.equals("orgbox")) {
                ownerType = whoId;
                whoId = 0;
            } else {
                whoId = 0;
            }
        }
        Crashlytics.log("D", "TEAMGRAM", "fOpportunityPipe - RunTask - stageId:" + stageId + " - customStageId: " + customStageId + " - page: " + pageToLoad + " - whoId: " + whoId + " - getall: " + getall);
        factory = new TaskOpportunityPipesGet(asyncListener, getActivity(), pageToLoad, pageSize, clearAdapterToCompleteRefresh, whoId, ownerType, stageId, customStageId, getall, sortByIndex, filterColumnsIndex, tagId, filterPipeLineIndex, filterPipeLineId, statusIndex, statusId);
        // The thread-pool executor lets page requests run in parallel instead of queueing on
        // AsyncTask's default serial executor, so their results can arrive out of order.
        factory.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Crashlytics.log("D", "TEAMGRAM", "fOpportunityPipe - RunTask - exiting");
    }

    /**
     * Builds the floating card shown during a drag by copying the pressed card's picture, texts,
     * pause icon, visibility and elevation. The class is static, so it holds no reference to the
     * fragment.
     */
    private static class MyDragItem extends DragItem {

        MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            ImageView pause_status = (ImageView) clickedView.findViewById(R.id.iv_dealstatuspause);
            Drawable dragitem_imageview = ((BezelImageView) clickedView.findViewById(R.id.iv_picture)).getDrawable();
            CharSequence text_dealname = ((TextView) clickedView.findViewById(R.id.tv_dealname)).getText();
            CharSequence text_customername = ((TextView) clickedView.findViewById(R.id.tv_customername)).getText();
            CharSequence text_amount = ((TextView) clickedView.findViewById(R.id.tv_amount)).getText();
            CharSequence text_probability = ((TextView) clickedView.findViewById(R.id.tv_probability)).getText();
            CharSequence text_expectingclosingdate = ((TextView) clickedView.findViewById(R.id.tv_opp_expclosingdate)).getText();
            CharSequence text_lastupdate = ((TextView) clickedView.findViewById(R.id.tv_lastupdate)).getText();

            ((BezelImageView) dragView.findViewById(R.id.iv_picture)).setImageDrawable(dragitem_imageview);
            ((TextView) dragView.findViewById(R.id.tv_dealname)).setText(text_dealname);
            ((ImageView) dragView.findViewById(R.id.iv_dealstatuspause)).setVisibility(pause_status.getVisibility());

            // Each text field is copied only when non-empty and hidden otherwise, so the floating
            // card lays out the same way as the pressed one.
            if (!TextUtils.isEmpty(text_customername)) {
                ((TextView) dragView.findViewById(R.id.tv_customername)).setText(text_customername);
                ((TextView) dragView.findViewById(R.id.tv_customername)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) dragView.findViewById(R.id.tv_customername)).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(text_amount)) {
                ((TextView) dragView.findViewById(R.id.tv_amount)).setText(text_amount);
                ((TextView) dragView.findViewById(R.id.tv_amount)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) dragView.findViewById(R.id.tv_amount)).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(text_probability)) {
                ((TextView) dragView.findViewById(R.id.tv_probability)).setText(text_probability);
                ((TextView) dragView.findViewById(R.id.tv_probability)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) dragView.findViewById(R.id.tv_probability)).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(text_expectingclosingdate)) {
                ((TextView) dragView.findViewById(R.id.tv_opp_expclosingdate)).setText(text_expectingclosingdate);
                ((TextView) dragView.findViewById(R.id.tv_opp_expclosingdate)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) dragView.findViewById(R.id.tv_opp_expclosingdate)).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(text_lastupdate)) {
                ((TextView) dragView.findViewById(R.id.tv_lastupdate)).setText(text_lastupdate);
                ((TextView) dragView.findViewById(R.id.tv_lastupdate)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) dragView.findViewById(R.id.tv_lastupdate)).setVisibility(View.GONE);
            }
            CardView dragCard = (CardView) dragView.findViewById(R.id.card);
            CardView clickedCard = (CardView) clickedView.findViewById(R.id.card);
            // Allows elevation up to 40, the value onStartDragAnimation animates to. The elevation
            // starts at the pressed card's value and a drag foreground is laid over the card.
            dragCard.setMaxCardElevation(40);
            dragCard.setCardElevation(clickedCard.getCardElevation());
            dragCard.setForeground(clickedView.getResources().getDrawable(R.drawable.card_view_drag_foreground));
        }

        @Override
        public void onMeasureDragView(View clickedView, View dragView) {
            CardView dragCard = (CardView) dragView.findViewById(R.id.card);
            CardView clickedCard = (CardView) clickedView.findViewById(R.id.card);
            // dx and dy are the extra horizontal and vertical padding of the drag card over the
            // pressed card, so their content areas come out the same size. For example, 12 vs 4 on
            // both sides gives dx = 16 and a width of measured + 16.
            int dx = dragCard.getPaddingLeft() - clickedCard.getPaddingLeft() + dragCard.getPaddingRight() - clickedCard.getPaddingRight();
            int dy = dragCard.getPaddingTop() - clickedCard.getPaddingTop() + dragCard.getPaddingBottom() - clickedCard.getPaddingBottom();
            int width = clickedView.getMeasuredWidth() + dx;
            int height = clickedView.getMeasuredHeight() + dy;
            dragView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            // Measuring with EXACTLY specs fixes the drag view at the computed size, whatever its
            // layout would ask for.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            dragView.measure(widthSpec, heightSpec);
        }

        @Override
        public void onStartDragAnimation(View dragView) {
            CardView dragCard = (CardView) dragView.findViewById(R.id.card);
            float end = dragCard.getCardElevation();
            float start = 40;
            // The property name makes ObjectAnimator call setCardElevation. The card rises from
            // its current elevation to 40 over 250 ms, slowing toward the end.
            ObjectAnimator anim = ObjectAnimator.ofFloat(dragCard, "CardElevation", end, start);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(250);
            anim.start();
        }

        @Override
        public void onEndDragAnimation(View dragView) {
            CardView dragCard = (CardView) dragView.findViewById(R.id.card);
            float start = dragCard.getCardElevation();
            // On drop the card settles from its current elevation back to 6 over the same 250 ms.
            float end = 6;
            ObjectAnimator anim = ObjectAnimator.ofFloat(dragCard, "CardElevation", start, end);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(250);
            anim.start();
        }
    }

}
