/*
 * Robolectric tests of the order list screen. One test saves an order with fOrderDetailTest.order
 * and checks it in both the list and the pipeline board. The other reads the chart's last bar,
 * saves an order dated today, then reads the bar again. lastBar reads the chart's data by
 * reflection and renders the last bar as label=value, and value() parses the number back, so the
 * two are used as a pair.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.syvivik.MyApplication;
import com.syvivik.R;

import java.lang.reflect.Field;
import java.time.LocalDate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fOrdersTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /** The chart's last bar (today, or this month) as label=value. */
    static String lastBar(BarChart chart) {
        BarData data;
        try {
            // Reads the field named data that BarChart itself declares, after making it
            // accessible. A failed lookup becomes an AssertionError, so the test fails instead of
            // going on.
            Field field = BarChart.class.getDeclaredField("data");
            field.setAccessible(true);
            data = (BarData) field.get(chart);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Before the chart has data the result is an empty string, which the waits treat as not
        // ready yet.
        if (data == null) return "";
        int last = data.getXVals().size() - 1;
        // The value is the first data set's entry at the last x index, truncated to a whole number
        // by the cast to long.
        return data.getXVals().get(last) + "=" + (long) data.getDataSets().get(0).getEntryForIndex(last).getVal();
    }

    static long value(String bar) {
        // Parses everything after the first '='; an empty bar string fails here with a
        // NumberFormatException.
        return Long.parseLong(bar.substring(bar.indexOf('=') + 1));
    }

    @Test
    public void listAndPipelineShowTheStoredOrder() {
        Activity main = Device.signIn("demo", "demo123", 0);
        String name = "Listed " + System.nanoTime();
        fOrderDetailTest.order(main, name, "2026-2-3", 12);
        MyApplication.navDrawer.setSelection(-110, true);
        Device.waitFor(() -> main.findViewById(R.id.lstview) != null && Device.texts(main.findViewById(R.id.lstview)).contains(name));
        String list = Device.texts(main.findViewById(R.id.lstview));
        // The list shows 149.00, the price before VAT, not the VAT-inclusive 175.82.
        assertTrue(list, list.contains(name + "\nHarbor Logistics\n") && list.contains("$ 149.00"));

        shadowOf(main).clickMenuItem(R.id.itemPipe);
        Device.waitFor(() -> main.findViewById(R.id.board_view) != null && Device.texts(main.findViewById(R.id.board_view)).contains(name));
        String board = Device.texts(main.findViewById(R.id.board_view));
        // On the board the order's name must come after the Received text and before the Shipped
        // text.
        assertTrue(board, board.indexOf("Received") < board.indexOf(name) && board.indexOf(name) < board.indexOf("Shipped"));
    }

    @Test
    public void chartBarOfTodayGrowsByANewOrdersTotal() {
        Activity main = Device.signIn("demo", "demo123", 0);
        MyApplication.navDrawer.setSelection(-110, true);
        Device.waitFor(() -> main.findViewById(R.id.tv_totalbar) != null && fOrderEditTest.text(main, R.id.tv_totalbar).length() > 0);
        shadowOf(main).clickMenuItem(R.id.itemChartData);
        Device.waitFor(() -> main.findViewById(R.id.chart) != null && !lastBar(main.findViewById(R.id.chart)).isEmpty());
        String before = lastBar(main.findViewById(R.id.chart));
        // The last bar is labelled with today's date in ISO form.
        assertTrue(before, before.startsWith(LocalDate.now() + "="));

        fOrderDetailTest.order(main, "Charted " + System.nanoTime(), LocalDate.now().toString(), 12);
        // segmented_button1 is clicked after the save, and the wait runs until the last bar
        // differs from the earlier reading.
        main.findViewById(R.id.segmented_button1).performClick();
        Device.waitFor(() -> !lastBar(main.findViewById(R.id.chart)).equals(before));
        // The bar grows by 149, the price before VAT, not by 175.82.
        assertEquals(value(before) + 149, value(lastBar(main.findViewById(R.id.chart))));
    }
}
