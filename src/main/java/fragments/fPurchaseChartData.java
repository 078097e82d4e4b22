/*
 * Shows loaded key/value rows as a bar chart for one of three period codes ("7d", "30d", "13m")
 * and lets the user switch period or close the chart to open fOrders. Each period choice runs a
 * TaskPurchaseChartData with the listener built in onAttach. On success, that listener stores the
 * rows in chartdata and draws them through prepareChart. The fragment is retained across
 * configuration changes, so chartdata survives and onActivityCreated redraws it instead of
 * reloading. onCreateView must run before RunTask or prepareChart, since both use the views it
 * looks up.
 */
package fragments;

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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskPurchaseChartData;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.analytics.HitBuilders;

import helpers.Config;

import java.util.ArrayList;
import java.util.List;

import models.ModelOrderChartData;

public class fPurchaseChartData extends BaseFragment {
    private Activity activity;
    /**
     * Holds the most recently started task so onDetach can cancel it; each RunTask call overwrites
     * it with the new task.
     */
    private TaskPurchaseChartData factory;

    private BarChart chart;
    private View view;
    private ProgressBar progressBar;
    private RadioButton segmented_button1, segmented_button2, segmented_button3;
    private ImageView iv_closeChartData;

    /**
     * Set only in onCreate and cleared on the first load, so a retained instance that is
     * re-attached skips the forced reload.
     */
    private Boolean needData =false;
    /**
     * Rows from the last successful load, kept on the retained instance so a recreated view can be
     * redrawn without fetching again.
     */
    private List<ModelOrderChartData.Data> chartdata;

    public void onCreate(Bundle outState) {
        Log.d("TEAMGRAM","fPurchaseChartData onCreate fired");
        super.onCreate(outState);
        // Retaining the instance means onCreate is not called again after a rotation, so needData
        // stays false and chartdata is kept.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        needData = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM","fPurchaseChartData onStart fired");
    }

    @Override
    public void onResume() {
        Log.d("TEAMGRAM","fPurchaseChartData onResume fired");
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM","fPurchaseChartData onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);

        // Runs again here because the hosting activity may be new after a configuration change.
        activity.setTitle(Html.fromHtml(getString(R.string.nav_purchases)));
        // On first creation, or while chartdata is still null, this loads the 7‑day period;
        // otherwise it redraws whatever chartdata holds.
        if (needData || chartdata == null) {
            Log.d("TEAMGRAM", "fPurchaseChartData onActivityCreated fired - needData:" + needData);
           needData = false;
            RunTask("7d");
        } else {
            prepareChart(chartdata);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("TEAMGRAM","fPurchaseChartData onSaveInstanceState fired");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity a) {
        Log.d("TEAMGRAM","fPurchaseChartData onAttach fired");
        super.onAttach(a);
        activity = a;
        activity.setTitle(Html.fromHtml(getString(R.string.nav_purchases)));

        // Rebuilt on every attach so the callback belongs to the current fragment instance. A
        // failed load leaves chartdata untouched and does not call prepareChart.
        asyncListenerOrderChartData = new TaskPurchaseChartData.AsyncListenerOrderChartData() {
            @Override
            public void onComplete(Boolean isSuccess, ModelOrderChartData result) {
                Log.d("TEAMGRAM","fPurchaseChartData asyncListenerCompanies onComplete");
                if (isSuccess) {
                    chartdata = result.Data;
                    prepareChart(chartdata);
                }
            }
        };
    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM","fPurchaseChartData onDetach fired");
        super.onDetach();
        // cancel the running task when the fragment detaches
        if(factory!=null) {
            Log.d("TEAMGRAM", "fPurchaseChartData onDetach - task cancel initiated.");
            factory.cancel(true);
        }
    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM","fPurchaseChartData onPause fired");
        super.onPause();
    }

    public TaskPurchaseChartData.AsyncListenerOrderChartData asyncListenerOrderChartData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // config and currentSelectedDomain are inherited fields. The domain is read here so the
        // analytics event below can use it.
        config = new Config(sharedpreferences);
        currentSelectedDomain = config.SelectedDomain();
        Log.d("TEAMGRAM", "fPurchaseChartData onCreateView fired - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + config.SelectedDomain());

        view = inflater.inflate(R.layout.orderschartdata, container, false);

        this.chart = (BarChart) view.findViewById(R.id.chart);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar_page);
        iv_closeChartData = (ImageView)view.findViewById(R.id.iv_closeChartData);
        segmented_button1 = (RadioButton)view.findViewById(R.id.segmented_button1);
        segmented_button2 = (RadioButton)view.findViewById(R.id.segmented_button2);
        segmented_button3 = (RadioButton)view.findViewById(R.id.segmented_button3);

        // The three buttons map to the period codes that RunTask uses both to check the matching
        // button and to parameterise the task.
        segmented_button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
               RunTask("7d");
            }
        });

        segmented_button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
              RunTask("30d");
            }
        });

        segmented_button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                RunTask("13m");
            }
        });

        // Swaps this fragment for fOrders in content_frame under the tag "orders". Adding the
        // transaction to the back stack lets Back return to the chart. commitAllowingStateLoss
        // lets it commit even after the state has been saved.
        iv_closeChartData.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                final fOrders fragment = new fOrders();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment, "orders");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
        // Sends one event each time the view is created, with the class's simple name as the
        // category and the selected domain as the action.
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                .setCategory(getClass().getSimpleName())
                .setAction(currentSelectedDomain)
                .build());

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fPurchaseChartData onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fPurchaseChartData onPrepareOptionsMenu fired");
    }

    private void RunTask(String period) {
        Log.d("TEAMGRAM", "fPurchaseChartData - RunTask fired ");
        // An unknown code leaves the buttons as they are but still starts the task with that code.
        // Checking the button here keeps the selection in sync when RunTask is called from
        // onActivityCreated rather than from a click.
        switch (period){
            case "7d":
                segmented_button1.setChecked(true);
                break;
            case "30d":
                segmented_button2.setChecked(true);
                break;
            case "13m":
                segmented_button3.setChecked(true);
                break;
        }

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar_page);
        // Stays visible until prepareChart hides it, which happens only after a successful load or
        // a redraw.
        progressBar.setVisibility(View.VISIBLE);

        // Needs view and asyncListenerOrderChartData, so it must run after both onAttach and
        // onCreateView.
        factory = new TaskPurchaseChartData(asyncListenerOrderChartData, getActivity(), period);
        factory.execute();
        Log.d("TEAMGRAM", "fPurchaseChartData - RunTask - exiting");
    }

    private void prepareChart(List<ModelOrderChartData.Data> result) {
        // Hidden before the null check, so a null list still clears the spinner but leaves the
        // chart as it was.
        progressBar.setVisibility(View.GONE);
        if(result == null)
            return;

        this.chart.setVisibility(View.VISIBLE);

        this.chart.setPinchZoom(false);
        this.chart.setDoubleTapToZoomEnabled(false);
        // With touch off, bars cannot be zoomed, dragged or highlighted, so the chart is
        // display-only.
        this.chart.setTouchEnabled(false);
        this.chart.setDescription("");
        this.chart.getAxisRight().setEnabled(false);

        // Bars grow vertically over 2500 milliseconds each time the chart is redrawn, including
        // redraws from retained data.
        this.chart.animateY(2500);

        XAxis x = this.chart.getXAxis();
        x.setEnabled(true);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);

        Legend legend = this.chart.getLegend();
        legend.setEnabled(false);

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        ArrayList<BarEntry> valueSet1 = new ArrayList<BarEntry>();
        List<String> xVals = new ArrayList<>();

        // The loop index is the bar's x position and also the index of its label in xVals, which
        // keeps bars and labels aligned. For example, rows {Key "A", Value 5} and {Key "B", Value
        // 8} become BarEntry(5, 0) and BarEntry(8, 1), labelled A and B.
        for (int i = 0; i < result.size(); i++) {
            ModelOrderChartData.Data data= result.get(i);
            valueSet1.add(new BarEntry(data.Value, i));
            xVals.add(data.Key);
        }
        BarDataSet barDataSet1 = new BarDataSet(valueSet1, "");
        // Colors are taken from the template in turn for each bar, repeating once the template
        // runs out.
        barDataSet1.setColors(ColorTemplate.VORDIPLOM_COLORS);
        barDataSet1.setHighlightEnabled(false);
        dataSets.add(barDataSet1);

        BarData data = new BarData(xVals, dataSets);

        // invalidate forces a redraw so that new data replaces any chart that is already shown.
        this.chart.setData(data);
        this.chart.invalidate();
    }

}
