package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
        assertTrue(Device.texts(main.findViewById(R.id.tl_productinfos)).contains("ACD-200"));
        TabLayout tabs = main.findViewById(R.id.tabLayoutProduct);
        assertEquals("Inventory", String.valueOf(tabs.getTabAt(1).getText()));

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.tv_getpdf).performClick();
        Device.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        byte[] pdf = Files.readAllBytes(new File(main.getExternalCacheDir() + "/TeamGram/" + view.getData().getLastPathSegment()).toPath());
        assertTrue(new String(pdf, StandardCharsets.US_ASCII).startsWith("%PDF-1.4"));
    }

    @Test
    public void deleteFromDetailMenuRemovesTheProduct() {
        FragmentActivity main = (FragmentActivity) Device.signIn("solo", "solo123", 0);
        String model = "Gone " + System.nanoTime();
        int id = fProductsTest.newProduct(main, model);
        fProductsTest.openProduct(main, "Test " + model);
        shadowOf(main).clickMenuItem(R.id.itemActionRemove);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> Crm.screen(main) instanceof fProducts);
        assertEquals(404, cProduct.Get(main, id).httpCode);
    }
}
