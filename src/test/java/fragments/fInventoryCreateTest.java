/*
 * Tests the inventory adjustment form. form creates a product with one adjustment of 10 through
 * fInventoryOfEntityTest.inventoryTab, waits for its two rows, taps the floating button, and fills
 * an amount of -4 and a description. One test picks a reason and saves, then expects a total of 6
 * and a newest row carrying the reason and description. The other saves with no reason, and
 * expects the form to stay open and the server to hold only the original adjustment.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import controllers.cProduct;
import models.ModelInventoryOfEntityListItem;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fInventoryCreateTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    static FragmentActivity form(String model) {
        FragmentActivity main = fInventoryOfEntityTest.inventoryTab(model, 10);
        // Two rows means the total row plus the single adjustment of 10, so the tab has loaded
        // before the button is tapped.
        Device.waitFor(() -> fInventoryOfEntityTest.rows(main).getCount() == 2);
        main.findViewById(R.id.fab).performClick();
        Device.waitFor(() -> Crm.screen(main) instanceof fInventoryCreate);
        ((EditText) main.findViewById(R.id.et_amount)).setText("-4");
        ((EditText) main.findViewById(R.id.et_description)).setText("Two boxes damaged");
        return main;
    }

    @Test
    public void adjustmentMovesTheStock() {
        FragmentActivity main = form("Adjust " + System.nanoTime());
        ((Spinner) main.findViewById(R.id.sp_reason)).setSelection(2);
        // The reason spinner was set to position 2 just above; the row saved from it is expected
        // to read "Damaged".
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> Crm.screen(main) instanceof fInventoryOfEntity
                && fInventoryOfEntityTest.rows(main).getCount() == 3);
        ModelInventoryOfEntityListItem total = (ModelInventoryOfEntityListItem) fInventoryOfEntityTest.rows(main).getItem(0);
        ModelInventoryOfEntityListItem latest = (ModelInventoryOfEntityListItem) fInventoryOfEntityTest.rows(main).getItem(1);
        // 10 plus the -4 entered in form gives 6.
        assertEquals(6.0, total.Quantity, 0);
        assertEquals("Damaged", latest.Reason);
        assertEquals("Two boxes damaged", latest.Description);
    }

    @Test
    public void adjustmentWithoutReasonIsNotSent() {
        FragmentActivity main = form("NoReason " + System.nanoTime());
        // The product id is read from the form fragment's "nt_entityId" argument before saving,
        // for the server query at the end.
        int product = Crm.screen(main).getArguments().getInt("nt_entityId");
        shadowOf(main).clickMenuItem(R.id.itemSave);
        // Runs all pending main-looper work, so a save that went ahead would already have replaced
        // the form before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Crm.screen(main) instanceof fInventoryCreate);
        // A count of 1 means only the adjustment of 10 made in form is stored.
        assertEquals(1, cProduct.InventoryOfEntity(main, product, 1, 20, null).inventoryOfEntityCountTotalCount);
    }
}
