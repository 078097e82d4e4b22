/*
 * Creates a product through the controller and opens it, then switches to the edit form from the
 * detail menu. It changes the price, replaces the SKU through a simulated barcode scan and saves.
 * Finally it reads the product back by id to check what the server stored.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import controllers.cProduct;
import models.ModelProduct;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fProductEditTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void editFromDetailMenuStoresNewPriceAndScannedSku() {
        FragmentActivity main = (FragmentActivity) Device.signIn("solo", "solo123", 0);
        String model = "Edit " + System.nanoTime();
        int id = fProductsTest.newProduct(main, model);
        fProductsTest.openProduct(main, "Test " + model);
        shadowOf(main).clickMenuItem(R.id.itemActionEdit);
        Device.waitFor(() -> Crm.screen(main) instanceof fProductEdit);
        // The edit form is prefilled with the stored model before any change.
        assertEquals(model, ((EditText) main.findViewById(R.id.et_model)).getText().toString());

        ((EditText) main.findViewById(R.id.et_price)).setText("77.5");
        main.findViewById(R.id.tv_scancode).performClick();
        Barcode code = new Barcode();
        // Deriving the scanned value from the id keeps it unique per product, e.g. id 57 gives
        // "SKU-57".
        code.displayValue = "SKU-" + id;
        // Answers the capture activity that the scan tap started, delivering the barcode the same
        // way the capture result would.
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent, CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", code));
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> Crm.screen(main) instanceof fProducts);

        ModelProduct stored = cProduct.Get(main, id).productdetail;
        // A delta of 0 demands exactly 77.5.
        assertEquals(77.5, stored.Price, 0);
        assertEquals("SKU-" + id, stored.Sku);
        // Brand and model were not touched, so the display name still joins "Test" and the model.
        assertEquals("Test " + model, stored.DisplayName);
    }
}
