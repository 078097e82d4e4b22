/*
 * Tests purchases. The first test builds a purchase in the new-order form, checks its grand total,
 * moves it to received and delivered with the stage dialog, and finds it in the list. The second
 * reads the chart's last monthly bar, saves a purchase through the controller and checks that the
 * bar grew by the purchase's net total. purchase() dates the order today, which is what puts it in
 * the current month's bar.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.syvivik.MyApplication;
import com.syvivik.R;

import controllers.cPurchases;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import models.MeasurementVariable;
import models.ModelOrderAddProduct;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fPurchasesTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /** A purchase of quantity saws at 99 USD from Harbor Logistics, ordered today. */
    static void purchase(Context context, String name, double quantity) {
        List<ModelOrderAddProduct> lines = new ArrayList<>();
        lines.add(new ModelOrderAddProduct("3102", "Acme Saw S10", quantity, "pcs", 99.0, "USD", "", "18.0", 0.0, 0, null, false, null, null, null, 1, 2, new ArrayList<MeasurementVariable>()));
        // LocalDate.now() gives today's date in ISO form, so the purchase falls in the chart's
        // current month.
        cPurchases.EditPost(context, 0, 0, 0, "7301", "", name, LocalDate.now().toString(), "", 0.0, 0, 0, 0, null, "USD", "", "", "", "", "",
                null, "", "", lines, 1, "", new ModelSecurityRights(), new ModelSecurityRights(), false, new ModelSecurityRightsOwner(), null, 0, null);
    }

    @Test
    public void newPurchaseFromTheListTotalsItsLinesAndIsReceivedAndDeliveredFromItsDetail() {
        Activity main = fOrderEditTest.newForHarbor(-114);
        String name = "Supply " + System.nanoTime();
        ((EditText) main.findViewById(R.id.et_order_subject)).setText(name);
        // Three saws at 99 and one drill at 149 make 446 net; with 18 % VAT the grand total is
        // 526.28.
        fOrderEditTest.line(main, "Saw S10", "3");
        fOrderEditTest.line(main, "Drill X200", "1");
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> main.findViewById(R.id.tv_headerOrderName) != null && fOrderEditTest.text(main, R.id.tv_headerOrderName).equals(name));
        // A new purchase starts as requested.
        assertEquals(main.getString(R.string.purchase_status_requested), fOrderEditTest.text(main, R.id.tv_headerOrderStage));
        Device.waitFor(() -> Crm.seen(main).contains("Grand total:"));
        assertTrue(Crm.seen(main), Crm.seen(main).contains("Grand total:\n$ 526.28"));

        main.findViewById(R.id.tv_headerOrderStageChange).performClick();
        // The dialog has two spinners: status position 1 and stage position 2 are set before
        // confirming, and the header checks below show they mean received and delivered.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.sp_status)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.sp_stage)).setSelection(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for "Delivered" makes sure the header has refreshed after the save.
        Device.waitFor(() -> fOrderEditTest.text(main, R.id.tv_headerOrderStage).contains("Delivered"));
        assertTrue(fOrderEditTest.text(main, R.id.tv_headerOrderStage).startsWith(main.getString(R.string.purchase_status_received)));

        MyApplication.navDrawer.setSelection(-114, true);
        // The list must also show the new purchase with its delivered stage.
        Device.waitFor(() -> main.findViewById(R.id.lstview) != null && Device.texts(main.findViewById(R.id.lstview)).contains(name));
        assertTrue(Device.texts(main.findViewById(R.id.lstview)).contains("Delivered"));
    }

    @Test
    public void chartBarOfThisMonthGrowsByANewPurchasesTotal() {
        Activity main = Device.signIn("demo", "demo123", 0);
        MyApplication.navDrawer.setSelection(-114, true);
        // Waits for the total bar, so the list has loaded before the chart menu item is used.
        Device.waitFor(() -> main.findViewById(R.id.tv_totalbar) != null && fOrderEditTest.text(main, R.id.tv_totalbar).length() > 0);
        shadowOf(main).clickMenuItem(R.id.itemChartData);
        Device.waitFor(() -> main.findViewById(R.id.segmented_button3) != null && !fOrdersTest.lastBar(main.findViewById(R.id.chart)).isEmpty());
        // After the third segment is tapped, the test waits for the last bar to be labelled with
        // the current month.
        main.findViewById(R.id.segmented_button3).performClick();
        // The first seven characters of the ISO date are "yyyy-MM", the label that comes before
        // "=" in the last bar's text.
        String month = LocalDate.now().toString().substring(0, 7);
        Device.waitFor(() -> fOrdersTest.lastBar(main.findViewById(R.id.chart)).startsWith(month + "="));
        // The bar's text is kept so the wait below can detect the redraw.
        String before = fOrdersTest.lastBar(main.findViewById(R.id.chart));

        purchase(main, "Monthly " + System.nanoTime(), 2);
        // Tapping the segment again reloads the chart so the new purchase is counted.
        main.findViewById(R.id.segmented_button3).performClick();
        Device.waitFor(() -> !fOrdersTest.lastBar(main.findViewById(R.id.chart)).equals(before));
        // Two saws at 99 add 198 to the bar, the net amount without VAT.
        assertEquals(fOrdersTest.value(before) + 198, fOrdersTest.value(fOrdersTest.lastBar(main.findViewById(R.id.chart))));
    }
}
