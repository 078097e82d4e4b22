/*
 * Shows a bar chart of order values for one of three ranges, 7d, 30d or 13m, picked with three
 * radio buttons. Each pick calls RunTask, which checks the matching button, shows the progress bar
 * and starts a TaskOrderChartData for that range. On success, the listener caches result.Data in
 * chartdata and prepareChart draws it. Because the instance is retained, needData is true only
 * after onCreate: the first onActivityCreated loads 7d, and later view re-creations redraw from
 * the cached data. The close icon replaces the chart with the orders list.
 */
package fragments;

import android.app.Activity;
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

import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskOrderChartData;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.github.mikephil.charting.charts.BarChart;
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

public class fOrderChartData extends BaseFragment
{
	private Activity activity;

	private TaskOrderChartData factory;
	public TaskOrderChartData.AsyncListenerOrderChartData asyncListenerOrderChartData;
	private ProgressBar progressBar;
	private ImageView iv_closeChartData;
	private BarChart chart;
	private RadioButton segmented_button1;
	private RadioButton segmented_button2;
	private RadioButton segmented_button3;
	private View view;
	/**
	 * Set in onCreate and cleared by the first onActivityCreated; onCreate does not run again for
	 * a retained instance, so the value stays false after that.
	 */
	private Boolean needData = false;
    /**
     * Result of the last successful load, kept so the chart can be redrawn without a new request;
     * it is null until the first load succeeds.
     */
    private List<ModelOrderChartData.Data> chartdata;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d("TEAMGRAM", "fOrderChartData onCreate fired");
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps chartdata and needData across configuration changes, and
		// this is what lets onActivityCreated skip the reload.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		needData = true;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Log.d("TEAMGRAM", "fOrderChartData onStart fired");
	}

	@Override
	public void onResume()
	{
		Log.d("TEAMGRAM", "fOrderChartData onResume fired");
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Log.d("TEAMGRAM", "fOrderChartData onActivityCreated fired");
		super.onActivityCreated(savedInstanceState);

		activity.setTitle(Html.fromHtml(getString(R.string.nav_orders)));

		if (needData)
		{
			Log.d("TEAMGRAM", "fOrderChartData onActivityCreated fired - needData:" + needData);
			needData = false;
			// needData is cleared before the load starts, so a later view re-creation draws from
			// the cache instead of loading again.
			RunTask("7d");
		}
        else
        {
            // If the first load has not finished yet, chartdata is still null: prepareChart then
            // only hides the progress bar and returns, and the chart is drawn when the listener
            // fires.
            prepareChart(chartdata);
        }
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		Log.d("TEAMGRAM", "fOrderChartData onSaveInstanceState fired");
		super.onSaveInstanceState(outState);
    }

	@Override
	public void onAttach(Activity activity)
	{
		Log.d("TEAMGRAM", "fOrderChartData onAttach fired");
		super.onAttach(activity);
		this.activity = activity;
		// The title is also set here, before the view exists; onActivityCreated sets it again.
		activity.setTitle(Html.fromHtml(getString(R.string.nav_orders)));
		asyncListenerOrderChartData = new TaskOrderChartData.AsyncListenerOrderChartData()
		{
			public void onComplete(Boolean success, ModelOrderChartData result)
			{
				Log.d("TEAMGRAM", "fOrderChartData asyncListenerCompanies onComplete");
				// On failure nothing is called, so chartdata and the chart keep their earlier
				// state.
				if (success)
				{
                    // result.Data may be null; prepareChart returns early in that case after
                    // hiding the progress bar.
                    chartdata = result.Data;
                    prepareChart(chartdata);
				}
			}
		};
	}

	@Override
	public void onDetach()
	{
		Log.d("TEAMGRAM", "fOrderChartData onDetach fired");
		super.onDetach();
		if (factory != null)
		{
			Log.d("TEAMGRAM", "fOrderChartData onDetach - task cancel initiated.");
			// true lets the cancel interrupt the running request thread.
			factory.cancel(true);
		}
	}

	@Override
	public void onPause()
	{
		Log.d("TEAMGRAM", "fOrderChartData onPause fired");
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		config = new Config(PreferenceManager.getDefaultSharedPreferences(activity));
		currentSelectedDomain = config.SelectedDomain(); //required for GA
		Log.d("TEAMGRAM", "fOrderChartData onCreateView fired - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + config.SelectedDomain());

		view = inflater.inflate(R.layout.orderschartdata, container, false);

        chart = (BarChart) view.findViewById(R.id.chart);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar_page);
        iv_closeChartData = (ImageView) view.findViewById(R.id.iv_closeChartData);

		segmented_button1 = (RadioButton)view.findViewById(R.id.segmented_button1);
		segmented_button2 = (RadioButton)view.findViewById(R.id.segmented_button2);
		segmented_button3 = (RadioButton)view.findViewById(R.id.segmented_button3);

		// Every click starts a new load, even when the range already shown is chosen again.
		segmented_button1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				RunTask("7d");
			}
		});

		segmented_button2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				RunTask("30d");
			}
		});

		segmented_button3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				RunTask("13m");
			}
		});

		iv_closeChartData.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                // A new orders fragment is created on each close tap and placed in content_frame
                // under the tag "orders".
                fOrders orders = new fOrders();

				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.content_frame, orders, "orders");
				// Adding the transaction to the back stack lets Back return to this chart.
				transaction.addToBackStack(null);
				// This commit still goes through after the activity has saved its state; the
				// trade-off is that the change can be lost if that state is restored.
				transaction.commitAllowingStateLoss();

			}
		});
		// Sends one analytics event each time the view is created, not each time a range is
		// loaded.
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(this.getClass().getSimpleName()).setAction(currentSelectedDomain).build());
        return view;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Log.d("TEAMGRAM", "fOrderChartData onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		Log.d("TEAMGRAM", "fOrderChartData onPrepareOptionsMenu fired");
    }

    private void RunTask(String range)
    {
        Log.d("TEAMGRAM", "fOrderChartData - RunTask fired ");

		// Checking the button here keeps the selection in step with loads started from code, such
		// as the first 7d load; an unknown range leaves the buttons as they are.
		switch (range)
		{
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

		// This local lookup finds the same widget as the progressBar field, which prepareChart
		// later hides.
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar_page);
		progressBar.setVisibility(View.VISIBLE);
		// The range text goes to the task unchanged; each call replaces factory, so onDetach
		// cancels only the newest task.
		factory = new TaskOrderChartData(asyncListenerOrderChartData, getActivity(), (range));
        factory.execute();
        Log.d("TEAMGRAM", "fOrderChartData - RunTask - exiting");
    }

	private void prepareChart( List<ModelOrderChartData.Data> chartdata )
	{
		// The progress bar is hidden before the null check, so it disappears even when there is no
		// data to draw.
		progressBar.setVisibility(View.GONE);

		if( chartdata == null )
			return;

		chart.setVisibility(View.VISIBLE);

		chart.setPinchZoom(false);
		chart.setDoubleTapToZoomEnabled(false);
		// With touch disabled the chart is display-only, which also makes the zoom settings above
		// have no visible effect.
		chart.setTouchEnabled(false);
		chart.setDescription("");
		chart.getAxisRight().setEnabled(false);
		// The bars animate upward over 2500 ms every time the chart is drawn, including redraws
		// from the cache.
		chart.animateY(2500);

		XAxis xAxis = chart.getXAxis();
		xAxis.setEnabled (true);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

		chart.getLegend().setEnabled(false);

		ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
		ArrayList<BarEntry> valueSet1 = new ArrayList<BarEntry>();
		List<String> xVals = new ArrayList<String>();

		// Each item's position becomes the bar's x index, and its key becomes the x label: for
		// example, [("Mon", 3), ("Tue", 5)] gives entries (3, 0) and (5, 1) with labels Mon and
		// Tue.
		for (int i = 0; i < chartdata.size(); i++)
		{
			ModelOrderChartData.Data e = chartdata.get(i);
			valueSet1.add(new BarEntry(e.Value, i));
			xVals.add(e.Key);
		}

		BarDataSet barDataSet = new BarDataSet(valueSet1, "");
		// The bars take their colours from the template's list in turn.
		barDataSet.setColors(ColorTemplate.VORDIPLOM_COLORS);
		barDataSet.setHighlightEnabled(false);
		dataSets.add(barDataSet);

		// The labels line up with the entries by x index; invalidate then forces the chart to
		// redraw with the new data.
		BarData data = new BarData(xVals, dataSets);
		chart.setData(data);
		chart.invalidate();
	}
}
