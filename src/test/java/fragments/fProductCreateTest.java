/*
 * Robolectric tests of the new-product form: openForm signs in, shows the product list and taps
 * the floating button, then each test fills fields, picks Save from the menu and checks where the
 * app lands and how many products the controller reports. The barcode path is simulated: the test
 * catches the activity started for a result and answers it with a Barcode in an extra named
 * "Barcode". Model names carry System.nanoTime so rows left by earlier runs on the same server
 * cannot match.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowAlertDialog;

import activities.BarcodeCaptureActivity;
import controllers.cProducts;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fProductCreateTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /**
     * Returns only once the create fragment is the current screen, so callers can look up its
     * fields at once.
     */
    static FragmentActivity openForm() {
        FragmentActivity main = fProductsTest.productList();
        main.findViewById(R.id.fab).performClick();
        Device.waitFor(() -> Crm.screen(main) instanceof fProductCreate);
        return main;
    }

    @Test
    public void newProductWithScannedSkuIsStoredAndListed() {
        FragmentActivity main = openForm();
        String model = "Sander " + System.nanoTime();
        ((EditText) main.findViewById(R.id.et_brand)).setText("Acme");
        ((EditText) main.findViewById(R.id.et_model)).setText(model);
        ((EditText) main.findViewById(R.id.et_price)).setText("59.5");
        // Tapping the scan label must start the capture activity for a result; the test reads that
        // pending intent and answers it with SUCCESS instead of running a camera.
        main.findViewById(R.id.tv_scancode).performClick();
        Intent scan = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(BarcodeCaptureActivity.class.getName(), scan.getComponent().getClassName());
        Barcode code = new Barcode();
        code.displayValue = String.valueOf(System.nanoTime());
        shadowOf(main).receiveResult(scan, CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", code));
        // The returned displayValue must land in the SKU field before saving, because the list row
        // is later checked for it.
        assertEquals(code.displayValue, ((EditText) main.findViewById(R.id.et_sku)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> Crm.screen(main) instanceof fProducts);
        // The saved row is found by brand and model joined with a space, and its texts must
        // include the scanned SKU.
        assertTrue(Device.texts(Crm.row(main, "Acme " + model)).contains(code.displayValue));
    }

    @Test
    public void duplicateSkuAsksFirstAndNoStoresNothing() {
        FragmentActivity main = openForm();
        // Counting through the controller before and after shows that the declined save left
        // storage unchanged.
        int products = cProducts.Get(main, 1, 20, 0, null).productsTotalCount;
        ((EditText) main.findViewById(R.id.et_model)).setText("Copy " + System.nanoTime());
        ((EditText) main.findViewById(R.id.et_sku)).setText("ACD-200");
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The negative button declines the duplicate, so nothing should be saved.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(products, cProducts.Get(main, 1, 20, 0, null).productsTotalCount);
    }

    @Test
    public void formRefusesProductWithoutBrandModelOrDescription() {
        FragmentActivity main = openForm();
        int products = cProducts.Get(main, 1, 20, 0, null).productsTotalCount;
        ((EditText) main.findViewById(R.id.et_price)).setText("12");
        shadowOf(main).clickMenuItem(R.id.itemSave);
        // Runs the pending main-thread work so the save handling finishes before the assertions,
        // since there is no screen change to wait for here.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only the price is filled, so the empty brand gets an error and the form stays open.
        assertNotNull(((EditText) main.findViewById(R.id.et_brand)).getError());
        assertTrue(Crm.screen(main) instanceof fProductCreate);
        assertEquals(products, cProducts.Get(main, 1, 20, 0, null).productsTotalCount);
    }
}
