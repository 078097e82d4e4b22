package fragments;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.syvivik.MyApplication;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import controllers.cProduct;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fProductsTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /** Signs in and opens the product list from the drawer. */
    static FragmentActivity productList() {
        FragmentActivity main = (FragmentActivity) Device.signIn("solo", "solo123", 0);
        MyApplication.navDrawer.setSelection(-107, true);
        Crm.row(main, "Acme Drill X200");
        return main;
    }

    /** Stores a new product through the app's controller; returns its id. */
    static int newProduct(FragmentActivity main, String model) {
        // Brand "Test" makes the display name "Test " + model, which callers tap by.
        return cProduct.Save(main, "Test", model, "", 10.0, 1, null, null, null, "", "", "pcs", true, 2.0, 0, "", "", null, null, null, null).createProductResult.Id;
    }

    /** Opens the list from the drawer, taps the product's row and waits for its detail screen. */
    static void openProduct(FragmentActivity main, String name) {
        MyApplication.navDrawer.setSelection(-107, true);
        Crm.tap(main, name);
        Device.waitFor(() -> Device.texts(main.findViewById(R.id.tl_productinfos)).length() > 0);
    }

    @Test
    public void drawerProductsListsStoredProductsWithStock() {
        FragmentActivity main = productList();
        String texts = Device.texts(main.findViewById(android.R.id.content));
        // The seeded drill shows its SKU and a stock of 40 pcs.
        assertTrue(texts, texts.contains("ACD-200") && texts.contains("40 pcs"));
    }
}
