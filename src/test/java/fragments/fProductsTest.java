package fragments;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.syvivik.MyApplication;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import controllers.cProduct;
import models.ModelProduct;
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
        Device.waitFor(() -> row(main, "Acme Drill X200") >= 0);
        return main;
    }

    /** Stores a new product through the app's controller; returns its id. */
    static int newProduct(FragmentActivity main, String model) {
        return cProduct.Save(main, "Test", model, "", 10.0, 1, null, null, null, "", "", "pcs", true, 2.0, 0, "", "", null, null, null, null).createProductResult.Id;
    }

    /** The position of the product's row in the list, or -1. */
    static int row(FragmentActivity main, String name) {
        ListView list = Device.find(main.findViewById(R.id.lstview), ListView.class);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ModelProduct && name.equals(((ModelProduct) list.getAdapter().getItem(i)).DisplayName)) return i;
        }
        return -1;
    }

    /** Opens the list from the drawer, taps the product's row and waits for its detail screen. */
    static void openProduct(FragmentActivity main, String name) {
        MyApplication.navDrawer.setSelection(-107, true);
        Device.waitFor(() -> row(main, name) >= 0);
        Device.find(main.findViewById(R.id.lstview), ListView.class).performItemClick(null, row(main, name), 0);
        Device.waitFor(() -> Device.texts(main.findViewById(R.id.tl_productinfos)).length() > 0);
    }

    @Test
    public void drawerProductsListsStoredProductsWithStock() {
        FragmentActivity main = productList();
        String texts = Device.texts(main.findViewById(android.R.id.content));
        assertTrue(texts, texts.contains("ACD-200") && texts.contains("40 pcs"));
    }
}
