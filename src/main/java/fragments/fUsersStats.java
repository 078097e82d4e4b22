/*
 * Shows one contact's activity statistics for a chosen date range as a column of cards, with start
 * and end date pickers and a filter action that fetches again. onAttach keeps the host activity,
 * which every view built here uses as its Context. onCreateView reads the fragment arguments and
 * config, seeds the two date fields with one month ago and today, and stores the query dates as
 * year-month-day tags on those fields. onActivityCreated, a filter click and a pull-to-refresh
 * each call RunTask, which reads those tags, cancels any running TaskUsersStats and starts a new
 * one for nt_entityId. The task's listener hands the ModelUserStats result to drawStats, which
 * appends cards to ll_stats through createStatCard, createStatCardForActivity, getTextView and
 * getCardView.
 */
package fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import asynctasks.TaskUsersStats;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.RelDate;
import helpers.TabHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import models.ModelUserStats;

import org.joda.time.DateTime;

/**
 * Implements the pull-to-refresh listener for a ListView, so onRefresh is the entry point for that
 * gesture. The config and currentSelectedDomain fields used below are not declared in this class
 * and come from BaseFragment.
 */
public class fUsersStats extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Host activity captured in onAttach. It is the Context for preferences, date dialogs and
     * every view the card builders create, so none of those may run before attach.
     */
    private Activity activity;
    /**
     * The most recent stats task. RunTask replaces it and onDetach cancels it. It is null until
     * the first run.
     */
    private TaskUsersStats factory;

    /**
     * Contact arguments read from the fragment bundle in onCreateView. nt_entityId selects whose
     * stats are fetched. The other values, except nt_entityType, are only passed on to
     * TabHelpers.setupTabsForContact.
     */
    private Integer nt_entityId;
    private String nt_Name;
    private String nt_entityType;
    private String nt_ProfilePictureFileKey;
    private String nt_Position;
    private int nt_CompanyId;
    private String nt_CompanyName;
    private Boolean nt_bIsOwn, nt_contact_notemployed, nt_contact_isFavorite;
    private String nt_jsonReadersIdToString, nt_jsonWritersIdToString;

    /**
     * Also passed to TabHelpers. It stays false when no bundle is supplied or the key is absent.
     */
    private boolean showstats;
    /**
     * Container the stat cards are appended to. drawStats only adds children, so a caller that
     * wants a fresh display must clear it first, as the filter click does.
     */
    private LinearLayout ll_stats;
    /**
     * Label and value views for the date range. The value views' tags hold the query dates in
     * year-month-day form, with a 1-based month and no zero padding. RunTask reads only those
     * tags, never the displayed text.
     */
    private TextView tv_statStartdate;
    private TextView tv_statStartdateValue;
    private TextView tv_statEnddate;
    private TextView tv_statEnddateValue;
    private String selectedDomainOfId;

    /**
     * Retaining the instance keeps fields such as factory and the contact values across
     * configuration changes. The options menu flag is what makes the menu callbacks below fire.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fUsersStats onCreate fired");

        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fUsersStats onStart fired");
    }

    @Override
    public void onResume() {
        Log.d("TEAMGRAM", "fUsersStats onResume fired");

        super.onResume();
    }

    /**
     * Runs after onCreateView, so the date tags and ll_stats exist by the time RunTask reads them.
     * This is where the first fetch for the screen starts.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fUsersStats onActivityCreated fired");

        super.onActivityCreated(savedInstanceState);

        activity.setTitle(Html.fromHtml(getString(R.string.nav_users)));

        RunTask();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("TEAMGRAM", "fUsersStats onSaveInstanceState fired");

        super.onSaveInstanceState(outState);
    }

    /**
     * Stores the activity before any view is built. With a retained instance this runs again after
     * recreation and swaps in the new activity.
     */
    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fUsersStats onAttach fired");

        super.onAttach(activity);
        this.activity = activity;

        activity.setTitle(Html.fromHtml(getString(R.string.nav_users)));
    }

    /**
     * Cancels the task in flight so its result is not drawn after the fragment leaves the
     * activity. factory is null if RunTask never ran.
     */
    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fUsersStats onDetach fired");

        super.onDetach();

        if (factory != null) {
            Log.d("TEAMGRAM", "fUsersStats onDetach - task cancel initiated.");
            factory.cancel(true);
        }
    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fUsersStats onPause fired");

        super.onPause();
    }

    /**
     * Preferences are read through the attached activity, so this needs onAttach to have run
     * first. The selected domain captured here is later sent as the analytics action by RunTask.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.activity);
        config = new Config(sharedPref);
        currentSelectedDomain=config.SelectedDomain();

        Log.d("TEAMGRAM", "fUsersStats onCreateView fired - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + config.SelectedDomain());

        Bundle bundle = this.getArguments();
        // These defaults apply when there is no bundle. The two json id strings have no default
        // here and stay null in that case.
        nt_entityId = 0;
        nt_Name = "";
        nt_entityType = "";
        nt_ProfilePictureFileKey = "";
        nt_Position = "";
        nt_CompanyId = 0;
        nt_CompanyName = "";
        nt_bIsOwn = false;
        nt_contact_notemployed = false;
        nt_contact_isFavorite = false;

        if (bundle != null) {
            Log.d("TEAMGRAM", "fUsersStats onCreateView - bundle:" + bundle);

            // Bundle.getString without a default returns null for a missing key, so these string
            // fields can become null even though they were set to empty above. The integers and
            // booleans fall back to 0 or false.
            nt_entityId = bundle.getInt("nt_entityId", 0);
            nt_Name = bundle.getString("nt_Name");
            nt_entityType = bundle.getString("nt_entityType");
            nt_Position = bundle.getString("nt_Position");
            nt_CompanyName = bundle.getString("nt_CompanyName");
            nt_CompanyId = bundle.getInt("nt_CompanyId", 0);
            nt_ProfilePictureFileKey = bundle.getString("nt_ProfilePictureFileKey");
            nt_bIsOwn = bundle.getBoolean("nt_bIsOwn");
            nt_contact_notemployed = bundle.getBoolean("nt_contact_notemployed", false);
            nt_contact_isFavorite = bundle.getBoolean("nt_contact_isFavorite", false);
            nt_jsonReadersIdToString = bundle.getString("nt_jsonReadersIdToString", "");
            nt_jsonWritersIdToString = bundle.getString("nt_jsonWritersIdToString", "");
            showstats = bundle.getBoolean("showstats");
        }

        View v = inflater.inflate(R.layout.userstats, container, false);

        tv_statStartdate = (TextView) v.findViewById(R.id.tv_statStartdate);
        tv_statStartdateValue = (TextView) v.findViewById(R.id.tv_statStartdateValue);
        tv_statEnddate = (TextView) v.findViewById(R.id.tv_statEnddate);
        tv_statEnddateValue = (TextView) v.findViewById(R.id.tv_statEnddateValue);
        ll_stats = (LinearLayout) v.findViewById(R.id.ll_stats);

        TextView  tv_filter = (TextView)v.findViewById(R.id.tv_filter);
        // Querying again from the filter clears the old cards first, because drawStats appends.
        // The new range comes from whatever tags the date fields hold at click time.
        tv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
        public void onClick(View v) {
                ll_stats.removeAllViews();
                RunTask();
        }
        });

        // All three come from the device clock when the view is created. todaysDate is what the
        // Clear buttons reset the calendars to.
        final DateTime todaysDate = new DateTime();
        final DateTime endDate = new DateTime();
        // The default range is the month ending today. Joda clamps the day when the previous month
        // is shorter, so an end day of 31 in a month that follows a 30-day month gives a start day
        // of 30.
        final DateTime startDate = endDate.minusMonths(1);

        // start date field
        tv_statStartdateValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
        tv_statStartdateValue.setCompoundDrawablePadding(5);
        tv_statStartdateValue.setTextSize(16);
        tv_statStartdateValue.setPadding(2, 1, 0, 1);
        tv_statStartdateValue.setTextColor(Color.parseColor("#000000"));
        // Backs the start date dialog. It is set from startDate here, updated on each pick and
        // reset on Clear, so the dialog always opens on the last chosen or reset day.
        final Calendar calStartDate = Calendar.getInstance();
        calStartDate.set(Calendar.YEAR, startDate.getYear());
        calStartDate.set(Calendar.MONTH, startDate.getMonthOfYear() - 1); // joda is January-start - java cal expects 0 for January
        calStartDate.set(Calendar.DAY_OF_MONTH, startDate.getDayOfMonth());
        // RelDate.DateViewer builds only the visible label. The query value is the tag set on the
        // next line.
        String selectedStartDateText = RelDate.DateViewer(this.activity, new DateTime(calStartDate.getTime()), false,
                true,
                false, true);
        tv_statStartdateValue.setText(selectedStartDateText);
        // The tag uses Joda's 1-based month, so a start date on the fifth of March is stored as
        // year-3-5.
        tv_statStartdateValue.setTag(startDate.getYear() + "-" + startDate.getMonthOfYear() + "-" + startDate.getDayOfMonth());

        // Runs when the user confirms a day in the start dialog. It updates the shared calendar,
        // the label and the tag together so the three stay in step.
        final DatePickerDialog.OnDateSetListener datePickerDialogListenerStartDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                int selY = selectedYear;
                int selM = selectedMonth;
                int selD = selectedDay;

                calStartDate.set(Calendar.YEAR, selY);
                calStartDate.set(Calendar.MONTH, selM);
                calStartDate.set(Calendar.DAY_OF_MONTH, selD);
                String selectedStartDateText = RelDate.DateViewer(fUsersStats.this.activity, new DateTime(calStartDate.getTime()), false,
                        true, false, true);
                tv_statStartdateValue.setText(selectedStartDateText);
                // DatePicker reports 0-based months, so one is added to keep the tag in the same
                // 1-based form as the initial tag. Choosing March gives selM 2 and a tag month of
                // 3.
                tv_statStartdateValue.setTag(selY + "-" + (selM+1)+ "-" + selD);
            }
        };

        // Opens a dialog seeded from calStartDate. Its MONTH is already 0-based, as
        // DatePickerDialog expects, so no conversion is needed here.
        tv_statStartdateValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int selYear = calStartDate.get(Calendar.YEAR);
                int selMonth = calStartDate.get(Calendar.MONTH);
                int selDate = calStartDate.get(Calendar.DAY_OF_MONTH);
                final DatePickerDialog datePicker = new DatePickerDialog(fUsersStats.this.activity, datePickerDialogListenerStartDate, selYear, selMonth, selDate);
                // The neutral button clears the start bound. The calendar goes back to today for
                // the next dialog, while the text and tag become null, so RunTask then sends an
                // empty start string.
                datePicker.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.customapp_clear),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                    calStartDate.set(Calendar.YEAR, todaysDate.getYear());
                                    calStartDate.set(Calendar.MONTH, todaysDate.getMonthOfYear() - 1); // joda is January-start - java cal expects 0 for January
                                    calStartDate.set(Calendar.DAY_OF_MONTH, todaysDate.getDayOfMonth());
                                    tv_statStartdateValue.setText(null);
                                    tv_statStartdateValue.setTag(null);
                                dialogInterface.dismiss();
                            }
                        });
                datePicker.show();
            }
        });

        // end date field
        tv_statEnddateValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
        tv_statEnddateValue.setCompoundDrawablePadding(5);
        tv_statEnddateValue.setTextSize(16);
        tv_statEnddateValue.setPadding(2, 1, 0, 1);
        tv_statEnddateValue.setTextColor(Color.parseColor("#000000"));
        // Same pattern as the start field: cal backs the end date dialog and is seeded from
        // endDate, which is today.
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, endDate.getYear());
        cal.set(Calendar.MONTH, endDate.getMonthOfYear() - 1); // joda is January-start - java cal expects 0 for January
        cal.set(Calendar.DAY_OF_MONTH, endDate.getDayOfMonth());
        String selectedEndDateText = RelDate.DateViewer(this.activity, new DateTime(cal.getTime()), false,
                true,
                false, true);
        tv_statEnddateValue.setText(selectedEndDateText);
        tv_statEnddateValue.setTag(endDate.getYear() + "-" + endDate.getMonthOfYear() + "-" + endDate.getDayOfMonth());

        // Mirrors the start listener, writing cal, the end label and a 1-based end tag.
        final DatePickerDialog.OnDateSetListener datePickerDialogListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                int selY = selectedYear;
                int selM = selectedMonth;
                int selD = selectedDay;

                cal.set(Calendar.YEAR, selY);
                cal.set(Calendar.MONTH, selM);
                cal.set(Calendar.DAY_OF_MONTH, selD);
                String selectedEndDateText = RelDate.DateViewer(fUsersStats.this.activity, new DateTime(cal.getTime()), false,
                        true, false, true);
                tv_statEnddateValue.setText(selectedEndDateText);
                tv_statEnddateValue.setTag(selY + "-" + (selM+1)+ "-" + selD);
            }
        };

        tv_statEnddateValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int selYear = cal.get(Calendar.YEAR);
                int selMonth = cal.get(Calendar.MONTH);
                int selDate = cal.get(Calendar.DAY_OF_MONTH);
                final DatePickerDialog datePicker = new DatePickerDialog(fUsersStats.this.activity, datePickerDialogListener, selYear, selMonth, selDate);
                // Clearing the end bound resets cal to today and nulls the tag, so the next run
                // passes an empty end string.
                datePicker.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.customapp_clear),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                    cal.set(Calendar.YEAR, todaysDate.getYear());
                                    cal.set(Calendar.MONTH, todaysDate.getMonthOfYear() - 1); // joda is January-start - java cal expects 0 for January
                                    cal.set(Calendar.DAY_OF_MONTH, todaysDate.getDayOfMonth());
                                    tv_statEnddateValue.setText(null);
                                    tv_statEnddateValue.setTag(null);
                                dialogInterface.dismiss();
                            }
                        });
                datePicker.show();
            }
        });

        // Passes the contact arguments plus the stats marker string to the shared tab setup. This
        // runs after the date fields are prepared and before the view is returned.
        TabHelpers.setupTabsForContact(this.activity, v, this.getFragmentManager(), this.config, nt_ProfilePictureFileKey, showstats, nt_entityId, nt_Name,
                nt_Position, nt_CompanyId, nt_CompanyName, nt_contact_notemployed, nt_bIsOwn, nt_contact_isFavorite,
                nt_jsonReadersIdToString, nt_jsonWritersIdToString, "stats");

        return v;
    }

    /**
     * Only logs; handling is left to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fUsersStats onOptionsItemSelected fired. item.getItemId():" + item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fUsersStats onPrepareOptionsMenu fired");
    }

    /**
     * Pull-to-refresh runs the query again with the current date tags. ll_stats is not cleared
     * here, so the returned cards are added after any already shown.
     */
    public void onRefresh(PullToRefreshBase<ListView> listView) {
        Log.d("TEAMGRAM", "fUsersStats onRefresh fired");

        RunTask();
    }

    /**
     * Every fetch goes through here. It records an analytics event whose category is this class's
     * simple name and whose action is the selected domain. It then builds a listener that forwards
     * the result to drawStats, turns the two date tags into strings and starts a fresh task.
     */
    private void RunTask() {
        Log.d("TEAMGRAM", "fUsersStats - RunTask fired");

        MyApplication.getGaTracker()
                .send(new HitBuilders.EventBuilder().setCategory(getClass().getSimpleName()).setAction(currentSelectedDomain).setLabel("").build());

        // The listener is the only path back from the task. drawStats receives exactly the
        // ModelUserStats it is given, including null, which it ignores.
        TaskUsersStats.AsyncListenerUserStats asyncListener = new TaskUsersStats.AsyncListenerUserStats() {
            public void onComplete(ModelUserStats Result) {
                drawStats(Result);
            }
        };

        // A missing or empty tag becomes an empty string, which is what a cleared date field
        // produces. Otherwise the tag text, such as year-3-5, is passed through unchanged.
        String startstatdateStr = "";
        if ( tv_statStartdateValue.getTag()!=null && !tv_statStartdateValue.getTag().toString().isEmpty()) {
            String startstatdate = tv_statStartdateValue.getTag().toString();
            startstatdateStr = startstatdate;
        }

        String enddateStr = "";
        if ( tv_statEnddateValue.getTag()!=null && !tv_statEnddateValue.getTag().toString().isEmpty()) {
            String enddate = tv_statEnddateValue.getTag().toString();
            enddateStr = enddate;
        }
        // A new task is created on every run. Any earlier task is cancelled first, so onDetach
        // only needs to cancel the most recent task.
        if (factory != null) {
            factory.cancel(true);
        }
        // The arguments are the activity, the listener, the contact id (0 when no bundle supplied
        // one) and the two date strings in year-month-day form.
        factory = new TaskUsersStats(activity, asyncListener, nt_entityId, startstatdateStr, enddateStr);
        factory.execute();

        Log.d("TEAMGRAM", "fUsersStats - RunTask - exiting");

    }

    /**
     * Turns one result into cards in a fixed order: notes and comments, activities, leads, deals,
     * proposals, customer orders, supplier orders, individuals, parties and products, then one
     * card per custom application. Each count is wrapped in a colored font tag and placed into a
     * localized format string, and getTextView later renders that HTML.
     */
    private void drawStats(ModelUserStats statResult) {
        // A null result draws nothing and leaves the existing cards in place.
        if (statResult == null) {
            return;
        }

        // Every section object, such as Note, Activity, Lead and Deal, is dereferenced directly,
        // so the result is expected to carry all of them.
        int NoteCreated = statResult.Note.Created;
        int CommentCreated = statResult.Note.CommentsCreated;

        List<ModelUserStats.ActivityGiven>  ActivityGiven = statResult.Activity.Given;
        List<ModelUserStats.ActivityCompletedByUser>  ActivityCompletedByUser = statResult.Activity.CompletedByUser;
        List<ModelUserStats.ActivityCompleted>  ActivityCompleted = statResult.Activity.Completed;

        int LeadCreated = statResult.Lead.Created;
        int LeadQualified = statResult.Lead.Qualified;
        int LeadConverted = statResult.Lead.Converted;

        int DealCreated = statResult.Deal.Created;
        int DealWon = statResult.Deal.Won;
        double DealWonAmount = statResult.Deal.WonAmount;
        int DealLost = statResult.Deal.Lost;


        int ProposalCreated = statResult.Proposal.Created;
        int ProposalAccepted = statResult.Proposal.Accepted;
        int ProposalRejected = statResult.Proposal.Rejected;

        int CustomerOrderTaken = statResult.Order.Taken;
        int CustomerOrderFullFilled = statResult.Order.Fulfilled;

        int PurchaseGiven = statResult.Purchase.Given;
        int PurchaseFulfilled = statResult.Purchase.Fulfilled;

        int IndividualCreated = statResult.Individual.Created;
        int PartyCreated = statResult.Party.Created;
        int ProductCreated = statResult.Product.Created;

        List<ModelUserStats.CustomApplications> CustomApplications = statResult.CustomApplications;

        List<String> statlines =  new ArrayList<String>();
        // For example, a NoteCreated of 7 becomes the text 7 inside a font tag colored #3c4db9,
        // and String.format places that into the stats_notescreated pattern.
        statlines.add(String.format(getString(R.string.stats_notescreated), getColoredText(String.valueOf(NoteCreated), "#3c4db9")));
        statlines.add(String.format(getString(R.string.stats_commentscreated), getColoredText(String.valueOf(CommentCreated), "#3c4db9")));
        createStatCard(R.drawable.navdrawer_newsfeed, statlines, ll_stats, null);

        // Activity stats are lists per type rather than single counts, so they get their own card
        // builder.
        createStatCardForActivity(R.drawable.navdrawer_tasks, ll_stats, ActivityGiven, ActivityCompletedByUser, ActivityCompleted);

        statlines = new ArrayList<String>();
        statlines.add(String.format(getString(R.string.stats_leadcreated), getColoredText(String.valueOf(LeadCreated), "#cddc39")));
        statlines.add(String.format(getString(R.string.stats_leadqualified), getColoredText(String.valueOf(LeadQualified), "#cddc39")));
        statlines.add(String.format(getString(R.string.stats_leadconverted), getColoredText(String.valueOf(LeadConverted), "#cddc39")));
        createStatCard(R.drawable.navdrawer_leads, statlines, ll_stats, null);

        statlines = new ArrayList<String>();
        statlines.add(String.format(getString(R.string.stats_dealcreated), getColoredText(String.valueOf(DealCreated), "#ff9900")));
        // The won line takes a second format argument: the double amount joined directly to the
        // currency name. An amount of 1500 therefore prints as 1500.0 followed by the name, with
        // no space.
        statlines.add(String.format(getString(R.string.stats_dealwon), getColoredText(String.valueOf(DealWon), "#ff9900"), DealWonAmount + statResult.DefaultCurrencyName));
        statlines.add(String.format(getString(R.string.stats_deallost), getColoredText(String.valueOf(DealLost), "#ff9900")));
        createStatCard(R.drawable.navdrawer_opportunities, statlines, ll_stats, null);


        statlines = new ArrayList<String>();
        statlines.add(String.format(getString(R.string.stats_proposalcreated), getColoredText(String.valueOf(ProposalCreated), "#fec107")));
        statlines.add(String.format(getString(R.string.stats_proposalaccepted), getColoredText(String.valueOf(ProposalAccepted), "#fec107")));
        statlines.add(String.format(getString(R.string.stats_proposalrejected), getColoredText(String.valueOf(ProposalRejected), "#fec107")));
        createStatCard(R.drawable.navdrawer_proposals, statlines, ll_stats, null);

        statlines = new ArrayList<String>();
        statlines.add(String.format(getString(R.string.stats_customerordertaken), getColoredText(String.valueOf(CustomerOrderTaken ), "#ff5900")));
        statlines.add(String.format(getString(R.string.stats_customerorderfullfilled), getColoredText(String.valueOf(CustomerOrderFullFilled), "#ff5900")));
        createStatCard(R.drawable.navdrawer_customer_orders, statlines, ll_stats, null);

        statlines = new ArrayList<String>();
        statlines.add(String.format(getString(R.string.stats_supplierordergiven), getColoredText(String.valueOf(PurchaseGiven), "#ff5900")));
        statlines.add(String.format(getString(R.string.stats_supplierorderfullfilled), getColoredText(String.valueOf(PurchaseFulfilled), "#ff5900")));
        createStatCard(R.drawable.navdrawer_supplier_orders, statlines, ll_stats, null);

        statlines = new ArrayList<String>();
        statlines.add(String.format(getString(R.string.stats_individualcreated), getColoredText(String.valueOf(IndividualCreated), "#8bc24a")));
        createStatCard(R.drawable.navdrawer_contacts, statlines, ll_stats, null);

        statlines = new ArrayList<String>();
        statlines.add(String.format(getString(R.string.stats_partycreated), getColoredText(String.valueOf(PartyCreated), "#4caf52")));
        createStatCard(R.drawable.navdrawer_companies, statlines, ll_stats, null);

        statlines = new ArrayList<String>();
        statlines.add(String.format(getString(R.string.stats_productcreated), getColoredText(String.valueOf(ProductCreated), "#9c28af")));
        createStatCard(R.drawable.navdrawer_products, statlines, ll_stats, null);

        // Custom applications pass icon id 0. That sends createStatCard down the branch that loads
        // the app's icon from a URL and adds the app name as a bold heading. An empty list adds no
        // cards.
        for (ModelUserStats.CustomApplications customApplication : CustomApplications) {
            int DocumentCount = customApplication.DocumentCount;
            statlines = new ArrayList<String>();
            statlines.add(String.format(getString(R.string.stats_documentscreated), getColoredText(String.valueOf(DocumentCount), "#9e9e9e")));
            createStatCard(0, statlines, ll_stats, customApplication);
        }

    }

    /**
     * Returns an HTML font fragment. It only takes effect because getTextView passes every string
     * through Html.fromHtml.
     */
    private String getColoredText(String text, String color) {
        return "<font color='" + color + "'>" + text + "</font>";
    }

    /**
     * Builds the activities card: an icon on the left and, on the right, three stacked groups for
     * activities given, completed by the user and completed. Each group is a row of type icon and
     * count pairs followed by its caption row, so the values appear above their label.
     */
    private void createStatCardForActivity(int iconRes, LinearLayout statsContainer, List<ModelUserStats.ActivityGiven> activityGiven, List<ModelUserStats.ActivityCompletedByUser> activityCompletedByUser, List<ModelUserStats.ActivityCompleted> activityCompleted) {
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setLayoutParams(lparams);

        LinearLayout.LayoutParams imgLayoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imgLayoutparams.setMargins(5, 5, 5, 5);
        imgLayoutparams.gravity = Gravity.LEFT;
        // Creates ImageView for Icon
        ImageView img = new ImageView(activity);
        // An id of 0 or less leaves the image empty. The only caller here passes a drawable.
        if (iconRes > 0) {
            img.setImageResource(iconRes);
        }
        img.setLayoutParams(imgLayoutparams);
        linearLayout.addView(img);
        // Images end

        LinearLayout information = new LinearLayout(activity);
        information.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams textlayoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textlayoutparams.setMargins(20, 5, 5, 5);
        information.setLayoutParams(textlayoutparams);

        LinearLayout activityGivenLL = new LinearLayout(activity);
        activityGivenLL.setOrientation(LinearLayout.HORIZONTAL);
        // Each entry adds two views: an empty TextView whose background is the type icon looked up
        // from Key, then the Value count in blue. Two entries with values 3 and 1 give a row of
        // icon, 3, icon, 1.
        for (ModelUserStats.ActivityGiven activityGivenSingle : activityGiven) {
            int iconResActivity = CommonFunctions.getTaskActivityTypeDrawableRes(activityGivenSingle.Key);
            TextView textViewA = getTextView("");
            textViewA.setBackgroundResource(iconResActivity);
            activityGivenLL.addView(textViewA);
            activityGivenLL.addView(getTextView(getColoredText(String.valueOf(activityGivenSingle.Value), "#2196f3")));
        }
        // The row is added even when the list is empty. In that case the block below adds a
        // separate row showing 0, so the group never appears blank.
        information.addView(activityGivenLL);

        if (activityGiven.size() == 0) {
            LinearLayout emptyActicityGivenLL = new LinearLayout(activity);
            emptyActicityGivenLL.setOrientation(LinearLayout.HORIZONTAL);
            emptyActicityGivenLL.addView(getTextView(getColoredText("0", "#2196f3")));
            information.addView(emptyActicityGivenLL);
        }

        LinearLayout activityGivenTitleLL = new LinearLayout(activity);
        activityGivenTitleLL.setOrientation(LinearLayout.HORIZONTAL);
        activityGivenTitleLL.addView(getTextView(getString(R.string.stats_activitiesgiven)));
        information.addView(activityGivenTitleLL);

        LinearLayout activityCompletedByUserLL = new LinearLayout(activity);
        activityCompletedByUserLL.setOrientation(LinearLayout.HORIZONTAL);
        for (ModelUserStats.ActivityCompletedByUser activityCompletedSingle : activityCompletedByUser) {
            int iconResActivity = CommonFunctions.getTaskActivityTypeDrawableRes(activityCompletedSingle.Key);
            TextView textViewA = getTextView("");
            textViewA.setBackgroundResource(iconResActivity);
            activityCompletedByUserLL.addView(textViewA);
            activityCompletedByUserLL.addView(getTextView(getColoredText(String.valueOf(activityCompletedSingle.Value), "#2196f3")));
        }
        information.addView(activityCompletedByUserLL);

        if (activityCompletedByUser.size() == 0) {
            LinearLayout emptyactivityCompletedByUserLL = new LinearLayout(activity);
            emptyactivityCompletedByUserLL.setOrientation(LinearLayout.HORIZONTAL);
            emptyactivityCompletedByUserLL.addView(getTextView(getColoredText("0", "#2196f3")));
            information.addView(emptyactivityCompletedByUserLL);
        }

        LinearLayout activityCompletedByUserTitleLL = new LinearLayout(activity);
        activityCompletedByUserTitleLL.setOrientation(LinearLayout.HORIZONTAL);
        activityCompletedByUserTitleLL.addView(getTextView(getString(R.string.stats_activitiescompletedbyuser)));
        information.addView(activityCompletedByUserTitleLL);

        LinearLayout activityCompletedLL = new LinearLayout(activity);
        activityCompletedLL.setOrientation(LinearLayout.HORIZONTAL);
        for (ModelUserStats.ActivityCompleted activityCompletedSingle : activityCompleted) {
            int iconResActivity = CommonFunctions.getTaskActivityTypeDrawableRes(activityCompletedSingle.Key);
            TextView textViewA = getTextView("");
            textViewA.setBackgroundResource(iconResActivity);
            activityCompletedLL.addView(textViewA);
            activityCompletedLL.addView(getTextView(getColoredText(String.valueOf(activityCompletedSingle.Value), "#2196f3")));
        }
        information.addView(activityCompletedLL);

        if (activityCompleted.size() == 0) {
            LinearLayout emptyactivityCompletedLL = new LinearLayout(activity);
            emptyactivityCompletedLL.setOrientation(LinearLayout.HORIZONTAL);
            emptyactivityCompletedLL.addView(getTextView(getColoredText("0", "#2196f3")));
            information.addView(emptyactivityCompletedLL);
        }

        LinearLayout activityCompletedTitleLL = new LinearLayout(activity);
        activityCompletedTitleLL.setOrientation(LinearLayout.HORIZONTAL);
        activityCompletedTitleLL.addView(getTextView(getString(R.string.stats_activitiescompleted)));
        information.addView(activityCompletedTitleLL);

        linearLayout.addView(information);

        // The whole row goes into a styled card, which is appended at the end of the container
        // after any cards already there.
        CardView cardView = getCardView();
        cardView.addView(linearLayout);

        statsContainer.addView(cardView);

    }

    /**
     * Builds a standard card: an icon on the left, then an optional bold app name and one text
     * line per entry in statlines. An iconRes above 0 selects a drawable. Otherwise
     * customApplication must be non-null, because its Id, Icon and Name are read.
     */
    private void createStatCard(int iconRes, List<String> statlines, LinearLayout statsContainer, ModelUserStats.CustomApplications customApplication) {
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setLayoutParams(lparams);

        LinearLayout.LayoutParams imgLayoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imgLayoutparams.setMargins(5, 5, 5, 5);
        imgLayoutparams.gravity = Gravity.LEFT;
        // Creates ImageView for Icon
        ImageView img = new ImageView(activity);
        // a drawable resource if given, otherwise the custom app's icon
        if (iconRes > 0) {
            img.setImageResource(iconRes);
        } else {
            img.setId(customApplication.Id);

            // Scaling draws the view 1.8 times larger around its center without changing its
            // measured layout size.
            img.setScaleX(1.8f);
            img.setScaleY(1.8f);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            img.setPadding(20, 20, 20, 20);

            // The icon URL is built from the app's Icon field. ImageLoader fetches it and fills
            // img later, so the card appears before the image arrives.
            final String customAppImageURL = CommonFunctions.normalizePictureUrl(customApplication.Icon, "");
            ImageLoader.getInstance().displayImage(customAppImageURL, img, MyApplication.getDisplayImageOptionsCustomApp());
        }
        img.setLayoutParams(imgLayoutparams);
        linearLayout.addView(img);
        // Images end

        LinearLayout information = new LinearLayout(activity);
        information.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams textlayoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textlayoutparams.setMargins(20, 5, 5, 5);
        information.setLayoutParams(textlayoutparams);

        // Only custom application cards get a heading.
        if (customApplication != null) {
            TextView textViewCA = getTextView(customApplication.Name);
            textViewCA.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            information.addView(textViewCA);
        }

        // The lines are already formatted HTML strings, and each becomes its own TextView in
        // order.
        for (String statline : statlines) {
            information.addView(getTextView(statline));
        }

        linearLayout.addView(information);

        CardView cardView = getCardView();
        cardView.addView(linearLayout);

        statsContainer.addView(cardView);
    }

    /**
     * Creates a wrap-content TextView with 5 px margins and 15 sp text. The text is parsed with
     * Html.fromHtml, so font tags render as color. An empty string gives an empty view, which
     * callers use as an icon holder through its background.
     */
    @NonNull
    private TextView getTextView(String text) {
        TextView textViewCA = new TextView(activity);
        LinearLayout.LayoutParams lparamsText1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparamsText1.setMargins(5, 5, 5, 5);
        textViewCA.setLayoutParams(lparamsText1);
        textViewCA.setText(Html.fromHtml(text));
        textViewCA.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return textViewCA;
    }

    /**
     * Creates the card shell shared by both builders: full width, light grey background, rounded
     * corners and elevation. Margins, radius, padding and elevation are given in raw pixels, so
     * their on-screen size varies with display density.
     */
    private CardView getCardView() {
        CardView cardView = new CardView(activity);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cardParams.setMargins(25, 20, 25, 5);
        cardView.setLayoutParams(cardParams);
        cardView.setRadius(8);
        cardView.setContentPadding(15, 15, 15, 15);
        cardView.setCardBackgroundColor(Color.parseColor("#F2F2F2"));
        cardView.setCardElevation(5);
        return cardView;
    }
}
