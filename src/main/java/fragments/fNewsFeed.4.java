package fragments;

import adapters.KeyValueSpinnerAdapter;
import adapters.KeyValueStringSpinnerAdapter;
import adapters.OwnIndividualAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import asynctasks.TaskNoteDelete;
import com.syvivik.BaseActivity;
import com.syvivik.R;
import com.google.gson.GsonBuilder;
import com.shamanland.fab.FloatingActionButton;
import helpers.Config;
import helpers.RelDate;
import java.util.ArrayList;
import java.util.List;
import models.ModelFilters;
import models.ModelFiltersNTypes;
import models.ModelOwnIndividual;
import models.ModelScheduledRequestsMetadata;
import models.ModelSpinnerKeyValue;
import models.ModelSpinnerStringKeyValue;

import org.joda.time.DateTime;

public class fNewsFeed extends BaseFragment {
    private Activity activity;
    private ArrayAdapterExtension adapterRecyclerView;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private String nt_Name;
    private int nt_departmentId = 0;    // when set, the create button is hidden
    private Integer nt_entityId;
    public Integer filter_nType;
    public Integer fid;
    public boolean filter_withoutRelations;
    private String filter_startdateValue;
    private String filter_enddateValue;
    public int writtenbyId;
    public String writtenbyName;
    public List<ModelFiltersNTypes> filtersNTypes;
    public List<ModelFilters> filters;

    public TaskNoteDelete.AsyncListenerDeleteNote asyncListenerDeleteNote;

    private FloatingActionButton fab;

    private PopupWindow popupWindow;
    private boolean hasFilterApplied = false;
    private Boolean needData;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("TEAMGRAM", "fNewsFeed onActivityCreated fired - savedInstanceState:" + savedInstanceState);

        // The && binds tighter than ||, so the notes title is used when a name is given or a
        // department is set; otherwise the app name is shown as HTML.
        if (nt_Name != null && !nt_Name.isEmpty() || nt_departmentId > 0) {
            activity.setTitle(R.string.notes);
        } else {
            activity.setTitle(Html.fromHtml(getString(R.string.app_name)));
        }

        // Deferring via postDelayed lets the indicator show once the layout has attached; calling
        // setRefreshing right away on a fresh SwipeRefreshLayout may not display it. needData is
        // cleared first so a later onActivityCreated for the same instance reuses the adapter
        // instead of fetching again.
        if (needData) {
            Log.d("TEAMGRAM", "fNewsFeed onActivityCreated fired - needData:" + needData);
            needData = false;

            // Show the refresh indicator shortly after creation
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    mSwipeRefreshWidget.setRefreshing(true);
                }
            }, 100);

            RunTask(true);
        } else {
            // Reached when the fragment view is recreated but data was already loaded: the
            // existing adapter is reattached to the new RecyclerView rather than reloading.
            if (adapterRecyclerView != null ) {
                Log.d("TEAMGRAM", "fNewsFeed onActivityCreated needdata=false - adapter.getItemCount():" + adapterRecyclerView.getItemCount());
                mRecyclerView.setAdapter(adapterRecyclerView);
                adapterRecyclerView.notifyDataSetChanged();
            }
            showCreateButton(fab);
        }

	}

    /**
     * Config may decide the button's visibility first; a department context always wins and hides
     * it afterwards, so these two steps must stay in this order.
     */
    private void showCreateButton(FloatingActionButton fab) {
        if (config == null) {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(activity);
            config = new Config(SP);
        }

        config.ShowCreateButton(fab, "Note");

        if (nt_departmentId > 0) {
            fab.setVisibility(View.GONE);
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	Log.d("TEAMGRAM", "fNewsFeed onOptionsItemSelected fired. item.getItemId():" + item.getItemId());
        // Handle item selection
        if (config == null) {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(activity);
            config = new Config(SP);
        }

        // itemFilter and search fall through to the superclass result; any other id is reported as
        // handled by returning true without calling super.
        switch (item.getItemId()) {
            case R.id.itemFilter:
                break;
	    	case R.id.search:
                Log.d("TEAMGRAM", "fNewsFeed onOptionsItemSelected fired. R.id.search");
                break;
            case R.id.itemFilterWithPopup:
                showPopUpWindow();
                break;
            default:
                return true;
		}

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fNewsFeed onPrepareOptionsMenu fired");

        if (config == null) {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(activity);
            config = new Config(SP);
        }

        MenuItem filterWithPopup = menu.findItem(R.id.itemFilterWithPopup);
        if (filterWithPopup != null) {
            filterWithPopup.setVisible(true);
            if (hasFilterApplied)
                filterWithPopup.setIcon(R.drawable.ic_actionbar_filter_selected);
            else
                filterWithPopup.setIcon(R.drawable.ic_actionbar_filter);

            // The filter item stays hidden until both filter lists have been supplied, since the
            // popup builds its spinners from them.
            if (filters == null || filtersNTypes == null) {
                filterWithPopup.setVisible(false);
            }
        }
    }

    /**
     * Builds the filter popup from the current filter fields so reopening it shows the last
     * applied choices; Apply writes the chosen values back to those fields and reloads.
     */
    private void showPopUpWindow() {

        LayoutInflater layoutInflater
                = (LayoutInflater) activity
                .getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.newsfeed_filters, null);

        final Spinner sp_notetypes = (Spinner) popupView.findViewById(R.id.sp_notetypes);
        TextView tvSortBy = (TextView) popupView.findViewById(R.id.tv_filtersortby);
        final Spinner sp_sortby = (Spinner) popupView.findViewById(R.id.sp_sortby);
        TextView tvWrittenBy = (TextView) popupView.findViewById(R.id.tv_writtenby);
        final Spinner sp_writtenby = (Spinner) popupView.findViewById(R.id.sp_writtenby);
        Button appButton = (Button) popupView.findViewById(R.id.bt_apply);

        final CheckBox cb_withoutrelation = (CheckBox) popupView.findViewById(R.id.cb_withoutrelation);
        TextView tvStartDateLabel = (TextView) popupView.findViewById(R.id.tv_startdate);
        final TextView tv_startdate = (TextView) popupView.findViewById(R.id.tv_startdateValue);
        TextView tvEndDateLabel = (TextView) popupView.findViewById(R.id.tv_enddate);
        final TextView tv_enddate = (TextView) popupView.findViewById(R.id.tv_enddateValue);

        //Sort by is shown for an entity, written by otherwise
        if (nt_entityId == null || nt_entityId <= 0) {
            tvSortBy.setVisibility(View.GONE);
            sp_sortby.setVisibility(View.GONE);

            tvWrittenBy.setVisibility(View.VISIBLE);
            sp_writtenby.setVisibility(View.VISIBLE);
        } else {
            tvSortBy.setVisibility(View.VISIBLE);
            sp_sortby.setVisibility(View.VISIBLE);

            tvWrittenBy.setVisibility(View.GONE);
            sp_writtenby.setVisibility(View.GONE);
        }

        //Set up notetype spinner
        int selectednoteTypePosition = 0;
        List<ModelSpinnerStringKeyValue> noteTypesSpinner = new ArrayList<>();
        if (filtersNTypes != null) {
            ModelFiltersNTypes option;
            for (int i = 0; i < filtersNTypes.size(); i++) {
                option = filtersNTypes.get(i);
                // A null option id becomes an empty key, which Apply turns back into a null
                // filter_nType, so that entry works as the no-type choice.
                String notetypeId = (option.Id == null) ? "" : String.valueOf(option.Id);
                noteTypesSpinner.add(new ModelSpinnerStringKeyValue(notetypeId, option.Name));

                // Compared as strings because keys are strings; with no match, or no current type,
                // position 0 is selected.
                if (filter_nType != null && String.valueOf(filter_nType).equals(notetypeId))
                {
                    selectednoteTypePosition = i;
                }
            }
        }

        sp_notetypes.setAdapter(new KeyValueStringSpinnerAdapter(activity, noteTypesSpinner));
        sp_notetypes.setPadding(2, 1, 0, 1);
        sp_notetypes.setSelection(selectednoteTypePosition);

        //Set up sort by and written by dropdown
        int selectedPosition = 0;
        List<ModelSpinnerKeyValue> sortByList = new ArrayList<>();
        if (filters != null) {
            ModelFilters option;
            for (int i = 0; i < filters.size(); i++) {
                option = filters.get(i);
                sortByList.add(new ModelSpinnerKeyValue(option.Id, option.Name));

                // fid is an Integer, so this compares after unboxing; a null fid keeps the first
                // entry.
                if (fid != null && fid == option.Id)
                {
                    selectedPosition = i;
                }
            }
        }

        sp_sortby.setAdapter(new KeyValueSpinnerAdapter(activity, sortByList));
        sp_sortby.setPadding(2, 1, 0, 1);
        sp_sortby.setSelection(selectedPosition);

        String scheduledRequestsMetadataJson = config.ScheduledRequestsMetadata();
        // The metadata is parsed fresh on each popup open, so inserting the placeholder below does
        // not pile up across openings.
        ModelScheduledRequestsMetadata metaData = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(scheduledRequestsMetadataJson, ModelScheduledRequestsMetadata.class);

        // A "choose" entry with Id 0 is put first; writtenbyId defaults to 0, so with no author
        // chosen it is the selected one, and applying it stores 0.
        if (metaData.OwnIndividualList != null && metaData.OwnIndividualList.size() > 0) {
            ModelOwnIndividual nullOption = new ModelOwnIndividual();
            nullOption.Id = 0;
            nullOption.Name = getString(R.string.choose);
            nullOption.Own = false;
            metaData.OwnIndividualList.add(0, nullOption);
            int selectedPosition2 = 0;
            ModelOwnIndividual option;
            for (int i = 0; i < metaData.OwnIndividualList.size(); i++) {
                option = metaData.OwnIndividualList.get(i);
                if (writtenbyId == option.Id) {
                    selectedPosition2 = i;
                }
            }

            sp_writtenby.setAdapter(new OwnIndividualAdapter(activity, metaData.OwnIndividualList));
            sp_writtenby.setPadding(2, 1, 0, 1);
            sp_writtenby.setSelection(selectedPosition2);
        } else {
            // With no individuals the spinner gets no adapter, so getSelectedItem returns null on
            // Apply; that is why the null check there is needed.
            tvWrittenBy.setVisibility(View.GONE);
            sp_writtenby.setVisibility(View.GONE);
        }

        //set up start date dialogue
        final DateTime todaysDate = new DateTime();
        // One-element arrays let the anonymous listeners replace the DateTime, which they could
        // not do with a plain local variable.
        final DateTime[] calStartDate = {new DateTime()};
        tv_startdate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
        tv_startdate.setCompoundDrawablePadding(5);

        tv_startdate.setTextSize(16);
        tv_startdate.setPadding(2, 1, 0, 1);
        tv_startdate.setTextColor(Color.parseColor("#000000"));
        DatePickerDialog.OnDateSetListener datePickerDialogListenerStartDate = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int selectedYear,
                                  int selectedMonth, int selectedDay) {
                // DatePicker months are zero-based, Joda months one-based
                calStartDate[0] = new DateTime(selectedYear, selectedMonth + 1, selectedDay, 0, 0);
                String formatedDate = RelDate.DateViewer(activity, calStartDate[0], false, true, false, true);
                tv_startdate.setText(formatedDate);

                // The tag holds the unpadded year-month-day that Apply copies into the filter,
                // e.g. 2024-3-5 for a date picked as 5 March 2024; the shown text is only for
                // display.
                tv_startdate.setTag(selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay);
            }
        };

        if (!TextUtils.isEmpty(filter_startdateValue)) {
            // The stored value is parsed by Joda and cut to midnight so the picker opens on the
            // saved day.
            DateTime fromDateTime = new DateTime(filter_startdateValue);
            calStartDate[0] = new DateTime(fromDateTime.getYear(), fromDateTime.getMonthOfYear(), fromDateTime.getDayOfMonth(), 0, 0);
            tv_startdate.setText(RelDate.DateViewer(activity, calStartDate[0], false, true, false, true));
            tv_startdate.setTag(fromDateTime.getYear() + "-" + fromDateTime.getMonthOfYear() + "-" + fromDateTime.getDayOfMonth());
        }

        OnClickListener datePickerStartDate = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = calStartDate[0].getYear();
                int month = calStartDate[0].getMonthOfYear();
                int day = calStartDate[0].getDayOfMonth();

                // Launch Date Picker Dialog
                DatePickerDialog dialog = new DatePickerDialog(activity, datePickerDialogListenerStartDate, year, month - 1, day);

                dialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.customapp_clear), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing empties the tag, so Apply skips it; the previously applied
                        // filter_startdateValue is not reset by this.
                        calStartDate[0] = new DateTime(todaysDate.getYear(), todaysDate.getMonthOfYear(), todaysDate.getDayOfMonth(), 0, 0); //set it back to todays date!
                        tv_startdate.setText(null);
                        tv_startdate.setTag(null);
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        };

        tv_startdate.setOnClickListener(datePickerStartDate);

        //set up end date dialogue
        final DateTime[] calEndDate = {new DateTime()};
        tv_enddate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
        tv_enddate.setCompoundDrawablePadding(5);

        tv_enddate.setTextSize(16);
        tv_enddate.setPadding(2, 1, 0, 1);
        tv_enddate.setTextColor(Color.parseColor("#000000"));
        DatePickerDialog.OnDateSetListener datePickerDialogListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int selectedYear,
                                  int selectedMonth, int selectedDay) {
                // DatePicker months are zero-based, Joda months one-based
                calEndDate[0] = new DateTime(selectedYear, selectedMonth + 1, selectedDay, 0, 0);
                String formatedDate = RelDate.DateViewer(activity, calEndDate[0], false, true, false, true);
                tv_enddate.setText(formatedDate);

                tv_enddate.setTag(selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay);
            }
        };

        if (!TextUtils.isEmpty(filter_enddateValue)) { // restore the previously chosen end date
            DateTime fromDateTime = new DateTime(filter_enddateValue);
            calEndDate[0] = new DateTime(fromDateTime.getYear(), fromDateTime.getMonthOfYear(), fromDateTime.getDayOfMonth(), 0, 0);
            tv_enddate.setText(RelDate.DateViewer(activity, calEndDate[0], false, true, false, true));
            tv_enddate.setTag(fromDateTime.getYear() + "-" + fromDateTime.getMonthOfYear() + "-" + fromDateTime.getDayOfMonth());
        }

        tv_enddate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = calEndDate[0].getYear();
                int month = calEndDate[0].getMonthOfYear();
                int day = calEndDate[0].getDayOfMonth();

                // Launch Date Picker Dialog
                DatePickerDialog dialog = new DatePickerDialog(activity, datePickerDialogListener, year, month - 1, day);

                dialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.customapp_clear), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        calEndDate[0] = new DateTime(todaysDate.getYear(), todaysDate.getMonthOfYear(), todaysDate.getDayOfMonth(), 0, 0); //set it back to todays date!
                        tv_enddate.setText(null);
                        tv_enddate.setTag(null);
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        if (filter_withoutRelations) {
            cb_withoutrelation.setChecked(true);
        }

        appButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String notetypeId = ((ModelSpinnerStringKeyValue) sp_notetypes.getSelectedItem()).getKeyId();
                // An empty key from the no-type entry sets the filter to null; any other key must
                // be numeric for parseInt.
                filter_nType = TextUtils.isEmpty(notetypeId) ? null : Integer.parseInt(notetypeId);

                // This unboxes the selected item's key, so the sort-by spinner needs at least one
                // entry when Apply is pressed, even while it is hidden.
                int sortby = ((ModelSpinnerKeyValue) sp_sortby.getSelectedItem()).getKeyId();
                fid = sortby;

                boolean withoutRelationships = cb_withoutrelation.isChecked();
                filter_withoutRelations = withoutRelationships;

                ModelOwnIndividual writtenby = (ModelOwnIndividual) sp_writtenby.getSelectedItem();
                // the spinner has no items when there are no own individuals
                if (writtenby != null) {
                    writtenbyId = writtenby.Id;
                    writtenbyName = writtenby.Name;
                }

                // Only a non-empty tag overwrites the stored date, so a cleared field keeps the
                // date applied earlier.
                if (tv_startdate.getTag() != null && !tv_startdate.getTag().toString().isEmpty()) {
                    filter_startdateValue = tv_startdate.getTag().toString();
                }

                if (tv_enddate.getTag() != null && !tv_enddate.getTag().toString().isEmpty()) {
                    filter_enddateValue = tv_enddate.getTag().toString();
                }

                // The indicator is shown before the reload starts so the reload is visible right
                // away; the popup is closed after the task is launched.
                mSwipeRefreshWidget.setRefreshing(true);

                RunTask(true);
                popupWindow.dismiss();
            }
        });

        //Create a pop up window
        popupWindow = new PopupWindow(popupView);
        // Focusable lets the popup take input for its spinners and checkbox.
        popupWindow.setFocusable(true);

        int popUpWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int popUpHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        popupWindow.setWidth(popUpWidth);
        popupWindow.setHeight(popUpHeight);

        int posX = 50;
        // A fallback offset used only when there is no action bar; otherwise the popup sits just
        // below it.
        int posY = 99 * 2;
        ActionBar actionBar = ((BaseActivity) activity).getSupportActionBar();
        if (actionBar != null)
        {
            posY = actionBar.getHeight() + 1;
            Log.d("TEAMGRAM", "posY:" + posY);
        }

        popupWindow.showAtLocation(popupView, Gravity.TOP | Gravity.LEFT, posX, posY);
    }

    private void deleteNote(final int id) {
        new AlertDialog.Builder(activity)
        .setTitle(activity.getString(R.string.notedeletetitle))
        .setMessage(activity.getString(R.string.notedeletemessage))
        .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The note is deleted only after the user confirms; the result goes to
                // asyncListenerDeleteNote, which must be set beforehand.
                TaskNoteDelete deleteTask = new TaskNoteDelete(asyncListenerDeleteNote, fNewsFeed.this.getActivity(), id);
                deleteTask.execute();
            }})
        .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        }).show();
    }

}
