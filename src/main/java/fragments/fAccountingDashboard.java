/*
 * Shows an accounting summary screen with two horizontal bars comparing the creditors and debtors
 * totals, plus receivable, payable, overdue and next-seven-day amounts. The data comes from a
 * background TaskAccountingDashboardData. onCreateView builds the views and a currency spinner.
 * Both onActivityCreated and a spinner pick call RunTask, which shows the progress bar and starts
 * the task; the listener built in onAttach then stores the result in chartdata and passes it to
 * prepareChart. The instance is retained across recreation, so chartdata and needData survive it:
 * needData decides whether onActivityCreated loads afresh or redraws the kept data, and onDetach
 * sets it again when a load is cut short.
 */
package fragments;

import adapters.MyAdapterSpinnerPrice;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskAccountingDashboardData;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import helpers.CommonFunctionsAccounting;
import helpers.Config;
import helpers.Currency;
import helpers.CurrencyLookup;

import java.text.NumberFormat;
import java.util.Locale;

import models.ModelAccountingDashboardData;

public class fAccountingDashboard extends BaseFragment {

    private Activity activity;
    private View view;
    private HorizontalBarChart chart;
    /**
     * True when the next onActivityCreated must start a fresh load. It is set in onCreate and
     * again by onDetach after an interrupted load, and cleared just before that load is started.
     */
    private Boolean needData = false;
    /**
     * Last successful result, kept with the retained instance so a recreated view can be redrawn
     * without a new request; null until a load succeeds.
     */
    private ModelAccountingDashboardData chartdata;
    /**
     * Most recently started task, held so onDetach can cancel it; each RunTask call overwrites it,
     * so only the latest task is reachable here.
     */
    private TaskAccountingDashboardData factory;
    private ProgressBar progressBar;
    private LinearLayout ll_maincontainer;
    private TextView tv_receivable, tv_payable;
    private TextView tv_OverdueReceivables, tv_OverduePayables;
    private TextView tv_ReceivablesNext7, tv_PayablesNext7;
    /**
     * The creditor and debtor rows each consist of a bar view, a spacer (dummy) view and a
     * secondary label view, and prepareChart shares a total layout weight of 70 among the three.
     */
    private TextView tv_creditortotalval, tv_creditortotalval2, tv_debtorstotalval, tv_debtorstotalval2;
    private View v_creditorstotaldummy, v_debtorstotaldummy;
    private ImageView iv_closeDashboardData;
    private Spinner sp_currency_accounting;

    /**
     * Created in onAttach and handed to every task RunTask starts; its onComplete receives the
     * task's outcome and data.
     */
    public TaskAccountingDashboardData.AsyncListenerAccountingDashboardData asyncListenerAccountingDashboardData;

    public fAccountingDashboard() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fAccountingDashboard onCreate fired");
        super.onCreate(savedInstanceState);

        // With the instance retained, fields such as chartdata and factory survive activity
        // recreation and onCreate does not run again, so the flag set here drives only the first
        // load.
        this.setRetainInstance(true);
        this.setHasOptionsMenu(true);
        this.needData = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fAccountingDashboard onStart fired");
    }

    @Override
    public void onResume() {
        Log.d("TEAMGRAM", "fAccountingDashboard onResume fired");
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fAccountingDashboard onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
        this.activity.setTitle(Html.fromHtml(getString(R.string.nav_dashboard)));

        // Either first creation or a load interrupted by onDetach, so data is fetched in the
        // domain's stored currency. Otherwise the view was rebuilt over a retained instance and
        // the kept chartdata is drawn at once; if it is null, prepareChart only hides the progress
        // bar.
        if (this.needData) {
            Log.d("TEAMGRAM", "fAccountingDashboard onActivityCreated fired - needData:" + needData);
            // Cleared before starting so that a later view rebuild redraws instead of reloading,
            // unless onDetach sets it again.
            this.needData = false;
            //get data
            RunTask(config.DomainCurrency());
        } else {
            this.prepareChart(chartdata);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("TEAMGRAM", "fAccountingDashboard onSaveInstanceState fired");

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fAccountingDashboard onAttach fired");
        super.onAttach(activity);

        this.activity = activity;

        // Html.fromHtml renders any markup held in the string resource; the title is applied here
        // and again in onActivityCreated.
        this.activity.setTitle(Html.fromHtml(getString(R.string.nav_dashboard)));

        this.asyncListenerAccountingDashboardData = new TaskAccountingDashboardData.AsyncListenerAccountingDashboardData() {
            @Override
            public void onComplete(Boolean ok, ModelAccountingDashboardData dashboardData) {

                Log.d("TEAMGRAM", "fAccountingDashboard asyncListenerAccountingDashboardData onComplete");

                // When ok is false nothing changes here, so the progress bar shown by RunTask
                // stays visible and any earlier chartdata remains on screen.
                if (ok) {
                    chartdata = dashboardData;
                    prepareChart(chartdata);
                }
            }
        };
    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fAccountingDashboard onDetach fired");
        super.onDetach();

        //Cancel the onging task
        if (this.factory != null) {
            Log.d("TEAMGRAM", "fAccountingDashboard onDetach - task cancel initiated.");
            // An unfinished load is started again when the view is recreated.
            this.factory.cancel(true);
            // onDetach runs on the main thread, where AsyncTask moves to FINISHED, so a task that
            // had not completed before cancel(true) still reads as unfinished at this check.
            if (this.factory.getStatus() != android.os.AsyncTask.Status.FINISHED) {
                this.needData = true;
            }
        }
    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fAccountingDashboard onPause fired");
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Config is rebuilt from the default shared preferences on every view creation, so a
        // domain or currency changed elsewhere is picked up here.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        this.config = new Config(prefs);
        this.currentSelectedDomain = this.config.SelectedDomain();

        Log.d("TEAMGRAM", "fAccountingDashboard onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.view = inflater.inflate(R.layout.accountingdashboarddata, container, false);

        this.chart = (HorizontalBarChart) this.view.findViewById(R.id.chart);
        this.progressBar = (ProgressBar) this.view.findViewById(R.id.progressbar_page);
        this.ll_maincontainer = (LinearLayout) this.view.findViewById(R.id.ll_maincontainer);

        this.tv_receivable = (TextView) this.view.findViewById(R.id.tv_receivable);
        this.tv_payable = (TextView) this.view.findViewById(R.id.tv_payable);
        this.tv_OverdueReceivables = (TextView) this.view.findViewById(R.id.tv_OverdueReceivables);
        this.tv_OverduePayables = (TextView) this.view.findViewById(R.id.tv_OverduePayables);
        this.tv_ReceivablesNext7 = (TextView) this.view.findViewById(R.id.tv_ReceivablesNext7);
        this.tv_PayablesNext7 = (TextView) this.view.findViewById(R.id.tv_PayablesNext7);

        this.tv_creditortotalval = (TextView) this.view.findViewById(R.id.tv_creditortotalval);
        this.tv_creditortotalval2 = (TextView) this.view.findViewById(R.id.tv_creditortotalval2);
        this.v_creditorstotaldummy = this.view.findViewById(R.id.v_creditorstotaldummy);

        this.tv_debtorstotalval = (TextView) this.view.findViewById(R.id.tv_debtorstotalval);
        this.tv_debtorstotalval2 = (TextView) this.view.findViewById(R.id.tv_debtorstotalval2);
        this.v_debtorstotaldummy = this.view.findViewById(R.id.v_debtorstotaldummy);

        this.iv_closeDashboardData = (ImageView) this.view.findViewById(R.id.iv_closeDashboardData);
        // Replaces this screen with the accounts list under the tag "accounts". addToBackStack
        // lets Back return here, and commitAllowingStateLoss commits even after the activity state
        // was saved, at the cost that the change can be lost if that state is restored.
        iv_closeDashboardData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //launch accounts screen
                fAccounts fragment = new fAccounts();

                FragmentManager fm = getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();

                fragmentTransaction.replace(R.id.content_frame, fragment, "accounts");
                fragmentTransaction.addToBackStack(null);

                fragmentTransaction.commitAllowingStateLoss();

            }
        });

        sp_currency_accounting = (Spinner) view.findViewById(R.id.sp_currency_accounting);
        // The spinner lists every entry from CurrencyLookup; the small padding keeps it compact in
        // the layout.
        MyAdapterSpinnerPrice adapter = new MyAdapterSpinnerPrice(activity, CurrencyLookup.getList());
        sp_currency_accounting.setAdapter(adapter);
        sp_currency_accounting.setPadding(2, 1, 0, 1);

        // Preselects the domain's stored currency. When it is not in the lookup list (index -1),
        // an English setting falls back to the first entry and any other language to the third.
        int i = CurrencyLookup.getIndexOfName(config.DomainCurrency());
        if (i == -1) {
            if (config.SelectedLanguage(true).equals("en")) {
                sp_currency_accounting.setSelection(0);
            } else {
                sp_currency_accounting.setSelection(2);
            }
        } else {
            sp_currency_accounting.setSelection(i);
        }

        // Each selection reloads the whole dashboard in that currency, and only the currency name
        // is passed to the task.
        sp_currency_accounting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                Currency c = (Currency) sp_currency_accounting.getSelectedItem();
                String selectedCurrency = c.getCurrencyName();

                RunTask(selectedCurrency);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        return this.view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fAccountingDashboard onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fAccountingDashboard onPrepareOptionsMenu fired");
    }

    /**
     * Logs an analytics event whose category is the class name and whose action is the selected
     * domain, shows the progress bar, then starts a new task for the given currency. The result
     * arrives in asyncListenerAccountingDashboardData. The view must already exist, because the
     * progress bar is looked up in it.
     */
    private void RunTask(String selectedCurrency) {
        Log.d("TEAMGRAM", "fAccountingDashboard - RunTask fired ");

        Tracker tracker = MyApplication.getGaTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(getClass().getSimpleName())
                .setAction(this.config.SelectedDomain())
                .setLabel("")
                .build());

        ProgressBar progressBar = (ProgressBar) this.view.findViewById(R.id.progressbar_page);
        progressBar.setVisibility(View.VISIBLE);

        this.factory = new TaskAccountingDashboardData(this.asyncListenerAccountingDashboardData, getActivity(), selectedCurrency);
        this.factory.execute();

        Log.d("TEAMGRAM", "fAccountingDashboard - RunTask - exiting");
    }

    /**
     * Draws one result: hides the progress bar, stops on null, then sizes the creditor and debtor
     * bars by layout weight and fills every amount label. It is called both from the listener and
     * from onActivityCreated with retained data.
     */
    private void prepareChart(ModelAccountingDashboardData data) {

        this.progressBar.setVisibility(View.GONE);

        if (data == null) {
            return;
        } else {
            this.ll_maincontainer.setVisibility(View.VISIBLE);
        }

        // All six weights start at zero, so any view a case below does not set stays collapsed.
        Double v_creditortotalweight = 0.0;
        Double v_creditortotalweight2 = 0.0;
        Double v_creditorsdummyweight = 0.0;
        Double v_debtorstotalweight = 0.0;
        Double v_debtorstotalweight2 = 0.0;
        Double v_debtorsdummyweight = 0.0;

        Double v_creditorsamount = data.Creditors;
        Double v_debtorsamount = data.Debtors;

        // Equal totals give both bars the full 70. Both amounts being zero also lands here, but
        // that case is overridden further down.
        if (v_creditorsamount.doubleValue() == v_debtorsamount.doubleValue()) {
            v_creditortotalweight = 70.0;
            v_debtorstotalweight = 70.0;
        }

        // The larger total gets 70 and the smaller is scaled in proportion, with the spacer taking
        // the rest. Example: creditors 1000 and debtors 600 give a debtor bar of 42 and a spacer
        // of 28, and the amount text stays inside the bar.
        if (v_creditorsamount > v_debtorsamount) {
            v_creditortotalweight = 70.0;
            v_creditorsdummyweight = 0.0;

            v_debtorstotalweight = (70.0 * v_debtorsamount) / v_creditorsamount;
            v_debtorsdummyweight = 70.0 - v_debtorstotalweight;

            // A bar at or below half width (35) is treated as too narrow for its text, so the
            // remainder goes to the secondary label instead of the spacer. Example: creditors 1000
            // and debtors 200 give a bar of 14 and a label of 56; debtors 0 gives a bar of 0 and a
            // label of 70.
            if (v_debtorstotalweight <= 35) {
                v_debtorstotalweight2 = 70 - (v_debtorstotalweight);
                v_debtorsdummyweight = 0.0;
            }
        }

        // Mirror of the case above with debtors larger. Example: debtors 800 and creditors 100
        // give a creditor bar of 8.75, which is at most 35, so its label gets 61.25.
        if (v_debtorsamount > v_creditorsamount) {
            v_debtorstotalweight = 70.0;
            v_debtorsdummyweight = 0.0;

            v_creditortotalweight = (70.0 * v_creditorsamount) / v_debtorsamount;
            v_creditorsdummyweight = 70.0 - v_creditortotalweight;

            if (v_creditortotalweight <= 35) {
                v_creditortotalweight2 = 70 - (v_creditortotalweight);
                v_creditorsdummyweight = 0.0;
            }
        }

        // Both zero replaces the 70/70 from the equality case with a bar of 1 and a label of 69 in
        // each row, so each row shows a sliver with its amount beside it.
        if (v_debtorsamount == 0 && v_creditorsamount == 0) {
            v_creditortotalweight = 1.0;
            v_creditortotalweight2 = 69.0;
            v_creditorsdummyweight = 0.0;

            v_debtorstotalweight = 1.0;
            v_debtorstotalweight2 = 69.0;
            v_debtorsdummyweight = 0.0;

        }

        // Each weight is written back through the view's LinearLayout params, and setLayoutParams
        // requests a new layout. The casts require each view to sit directly inside a
        // LinearLayout.
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) this.tv_creditortotalval.getLayoutParams();
        params1.weight = v_creditortotalweight.floatValue();
        this.tv_creditortotalval.setLayoutParams(params1);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) this.v_creditorstotaldummy.getLayoutParams();
        params2.weight = v_creditorsdummyweight.floatValue();
        this.v_creditorstotaldummy.setLayoutParams(params2);

        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) this.tv_debtorstotalval.getLayoutParams();
        params3.weight = v_debtorstotalweight.floatValue();
        this.tv_debtorstotalval.setLayoutParams(params3);

        LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) this.v_debtorstotaldummy.getLayoutParams();
        params4.weight = v_debtorsdummyweight.floatValue();
        this.v_debtorstotaldummy.setLayoutParams(params4);

        LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) this.tv_debtorstotalval2.getLayoutParams();
        params5.weight = v_debtorstotalweight2.floatValue();
        this.tv_debtorstotalval2.setLayoutParams(params5);

        LinearLayout.LayoutParams params6 = (LinearLayout.LayoutParams) this.tv_creditortotalval2.getLayoutParams();
        params6.weight = v_creditortotalweight2.floatValue();
        this.tv_creditortotalval2.setLayoutParams(params6);

        // Both formats follow the device locale: nf always shows exactly two fraction digits, and
        // nf2 shows none.
        Locale loc = Locale.getDefault();
        NumberFormat nf = NumberFormat.getInstance(loc);
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);

        NumberFormat nf2 = NumberFormat.getInstance(loc);
        nf2.setMinimumFractionDigits(0);
        nf2.setMaximumFractionDigits(0);

        // When the secondary label has weight, the amount moves to it and the bar's own text is
        // cleared. Otherwise the label is set to GONE, so it takes no space, and the bar carries
        // the text. Bar totals always use nf.
        if (v_debtorstotalweight2 > 0) {
            this.tv_debtorstotalval2.setVisibility(View.VISIBLE);
            this.tv_debtorstotalval.setText(null);
            this.tv_debtorstotalval2.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(nf, data.Debtors, data.DefaultCurrency, false));
        } else {
            this.tv_debtorstotalval2.setVisibility(View.GONE);
            this.tv_debtorstotalval.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(nf, data.Debtors, data.DefaultCurrency, false));
        }

        if (v_creditortotalweight2 > 0) {
            this.tv_creditortotalval2.setVisibility(View.VISIBLE);
            this.tv_creditortotalval.setText(null);
            this.tv_creditortotalval2.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(nf, data.Creditors, data.DefaultCurrency, false));
        } else {
            this.tv_creditortotalval2.setVisibility(View.GONE);
            this.tv_creditortotalval.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(nf, data.Creditors, data.DefaultCurrency, false));
        }

        // This rule repeats for each of the six amounts below: a zero is formatted with nf2, which
        // drops fraction digits, and any other value uses nf, so a value such as 12.5 gets two
        // decimals.
        NumberFormat receivableNF;
        if (data.Receivable == 0) {
            receivableNF = nf2;
        } else {
            receivableNF = nf;
        }
        this.tv_receivable.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(receivableNF, data.Receivable, data.DefaultCurrency, false));

        NumberFormat payablesNF;
        if (data.Payable == 0) {
            payablesNF = nf2;
        } else {
            payablesNF = nf;
        }
        this.tv_payable.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(payablesNF, data.Payable, data.DefaultCurrency, false));

        NumberFormat overdueReceivablesNF;
        if (data.OverdueReceivables == 0) {
            overdueReceivablesNF = nf2;
        } else {
            overdueReceivablesNF = nf;
        }
        this.tv_OverdueReceivables.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(overdueReceivablesNF, data.OverdueReceivables, data.DefaultCurrency, false));

        NumberFormat overdueNF;
        if (data.OverduePayables == 0) {
            overdueNF = nf2;
        } else {
            overdueNF = nf;
        }
        this.tv_OverduePayables.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(overdueNF, data.OverduePayables, data.DefaultCurrency, false));

        NumberFormat receivablesNext7NF;
        if (data.ReceivablesNext7 == 0) {
            receivablesNext7NF = nf2;
        } else {
            receivablesNext7NF = nf;
        }
        this.tv_ReceivablesNext7.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(receivablesNext7NF, data.ReceivablesNext7, data.DefaultCurrency, false));

        NumberFormat payablesNext7NF;
        if (data.PayablesNext7 == 0) {
            payablesNext7NF = nf2;
        } else {
            payablesNext7NF = nf;
        }
        this.tv_PayablesNext7.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(payablesNext7NF, data.PayablesNext7, data.DefaultCurrency, false));
    }
}
