/*
 * Tests the inventory tab of a product's detail screen, and provides the inventoryTab and rows
 * helpers that fInventoryCreateTest reuses. inventoryTab signs in, creates a product through
 * fProductsTest, posts each given adjustment straight to the server with
 * cProduct.InventoryAdjustment, then opens the product and selects tab 1. rows unwraps the list's
 * data adapter from its HeaderViewListAdapter. The test expects a total of 8 for adjustments of 5
 * and 3, deletes the 5 and expects a total of 3.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import controllers.cProduct;
import models.ModelInventoryOfEntityListItem;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fInventoryOfEntityTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /** A new product with the given adjustments, shown on its detail screen's inventory tab. */
    static FragmentActivity inventoryTab(String model, double... adjustments) {
        FragmentActivity main = (FragmentActivity) Device.signIn("solo", "solo123", 0);
        int id = fProductsTest.newProduct(main, model);
        // Every adjustment is posted before the product is opened, so the tab's first load already
        // includes them.
        for (double quantity : adjustments) cProduct.InventoryAdjustment(main, id, "2024-5-1", quantity, 1, "");
        fProductsTest.openProduct(main, "Test " + model);
        ((TabLayout) main.findViewById(R.id.tabLayoutProduct)).getTabAt(1).select();
        Device.waitFor(() -> Crm.screen(main) instanceof fInventoryOfEntity);
        return main;
    }

    /** The inventory list's rows (the list itself adds a footer). */
    static Adapter rows(FragmentActivity main) {
        // Unwrapping drops the footer, so getCount and getItem cover only the total row and the
        // adjustment rows.
        return ((HeaderViewListAdapter) Device.find(main.findViewById(R.id.lstview), ListView.class).getAdapter()).getWrappedAdapter();
    }

    @Test
    public void tabShowsStockAndDeletingAnAdjustmentTakesItBack() {
        FragmentActivity main = inventoryTab("Stock " + System.nanoTime(), 5, 3);
        // Three rows: the total plus the adjustments of 5 and 3.
        Device.waitFor(() -> rows(main).getCount() == 3);
        Adapter rows = rows(main);
        // Row 0 is the total, 5 + 3 = 8, and it is shown with the unit "pcs".
        assertEquals(8.0, ((ModelInventoryOfEntityListItem) rows.getItem(0)).Quantity, 0);
        assertTrue(Device.texts(rows.getView(0, null, null)).contains("8 pcs"));

        // No order of the two adjustment rows is assumed; whichever of rows 1 and 2 holds 5 is the
        // one deleted.
        int row = ((ModelInventoryOfEntityListItem) rows.getItem(1)).Quantity == 5 ? 1 : 2;
        rows.getView(row, null, null).findViewById(R.id.iv_icon_delete).performClick();
        // Confirms the delete in the dialog that the icon opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> rows(main).getCount() == 2);
        // The remaining total is 8 - 5 = 3.
        assertEquals(3.0, ((ModelInventoryOfEntityListItem) rows(main).getItem(0)).Quantity, 0);
    }
}
