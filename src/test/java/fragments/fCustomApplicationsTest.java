/*
 * Tests the list of a custom application's documents opened from the drawer for user solo, using
 * the list helpers in fCustomAppCreateTest. One test checks that both seeded documents are listed
 * and that a row shows its priority as a label and a value on separate lines. The other pauses and
 * resumes the activity just after the drawer entry is selected, and checks that the list still
 * fills.
 */
package fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.syvivik.BaseActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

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
        // The row is built straight from the adapter with a null convertView, so its texts come
        // from a fresh bind whatever the list's scroll state.
        View row = fCustomAppCreateTest.list(main).getAdapter().getView(fCustomAppCreateTest.position(main, "Boiler service"), null, fCustomAppCreateTest.list(main));
        // The row's texts are passed as the failure message, so a failed check prints what the row
        // actually showed.
        assertTrue(Device.texts(row), Device.texts(row).contains("Priority:\nNormal"));
    }

    @Test
    public void aPauseWhileTheListLoadsStillListsTheDocuments() {
        BaseActivity main = (BaseActivity) Device.signIn("solo", "solo123", 0);
        Device.waitFor(() -> Device.drawer().contains("Service requests"));
        main.navDrawer.setSelection(-601L, true);
        // Committing the pending transactions attaches the list fragment first, so the pause and
        // resume reach it while it loads; the activity's controller sits in the shadow's private
        // field "controller" and is read through reflection.
        main.getSupportFragmentManager().executePendingTransactions();
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(main), "controller")).pause().resume();
        fCustomAppCreateTest.loaded(main);
        assertTrue(fCustomAppCreateTest.listed(main, "Boiler service"));
        Device.settle();
    }
}
