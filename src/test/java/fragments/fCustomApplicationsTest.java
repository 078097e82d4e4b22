package fragments;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.syvivik.BaseActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fCustomApplicationsTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void theDrawerItemListsTheApplicationsDocuments() {
        BaseActivity main = fCustomAppCreateTest.openList("solo", "solo123");
        assertTrue(fCustomAppCreateTest.listed(main, "Boiler service") && fCustomAppCreateTest.listed(main, "Roof inspection"));
        // The row is built straight from the adapter. Its position counts header rows, as the
        // adapter includes them.
        View row = fCustomAppCreateTest.list(main).getAdapter().getView(fCustomAppCreateTest.position(main, "Boiler service"), null, fCustomAppCreateTest.list(main));
        // The label and its value sit on separate lines.
        assertTrue(Device.texts(row), Device.texts(row).contains("Priority:\nNormal"));
    }
}
