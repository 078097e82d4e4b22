/*
 * Opens a product's detail screen as the solo user and checks its info table, its second tab and
 * its PDF export. It then stores a fresh product, deletes it from the detail menu and confirms
 * through the controller that the server no longer has it.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


import controllers.cProduct;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fProductDetailTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void rowOpensDetailWithInfoTabsAndPdf() throws Exception {
        FragmentActivity main = (FragmentActivity) Device.signIn("solo", "solo123", 0);
        fProductsTest.openProduct(main, "Acme Drill X200");
        // The seeded product's info table lists its SKU.
        assertTrue(Device.texts(main.findViewById(R.id.tl_productinfos)).contains("ACD-200"));
        TabLayout tabs = main.findViewById(R.id.tabLayoutProduct);
        assertEquals("Inventory", String.valueOf(tabs.getTabAt(1).getText()));

        // Crm.pdf returns the exported document as text, so the header check shows a PDF 1.4 file
        // was produced.
        assertTrue(Crm.pdf(main).startsWith("%PDF-1.4"));
    }

    @Test
    public void deleteFromDetailMenuRemovesTheProduct() {
        FragmentActivity main = (FragmentActivity) Device.signIn("solo", "solo123", 0);
        String model = "Gone " + System.nanoTime();
        int id = fProductsTest.newProduct(main, model);
        // newProduct stores the brand as "Test", so the row's name is "Test " plus the model.
        fProductsTest.openProduct(main, "Test " + model);
        shadowOf(main).clickMenuItem(R.id.itemActionRemove);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> Crm.screen(main) instanceof fProducts);
        // A 404 from the single-product controller shows the product is gone on the server, not
        // just missing from the list.
        assertEquals(404, cProduct.Get(main, id).httpCode);
    }
}
