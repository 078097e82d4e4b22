/*
 * Tests the leads list for user demo. Leads are created straight through Crm.post to "Leads/Edit",
 * one without an owner field and one with OwnerId 12, and the list is checked before and after
 * filter index 2 is applied. A second test recreates the activity right after the list is
 * selected, and checks that the new lead is still listed.
 */
package fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syvivik.MyApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fLeadsTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void mineFilterLeavesOutOtherUsersLeads() {
        Activity main = Device.signIn("demo", "demo123", 0);
        // Both names carry a nanoTime suffix, so rows from earlier runs cannot satisfy the checks.
        String mine = "Mine" + System.nanoTime(), theirs = "Theirs" + System.nanoTime();
        Crm.post(main, "Leads/Edit", "name", mine, "lastname", "Lead", "companyname", "Mine Co", "Status", "0");
        Crm.post(main, "Leads/Edit", "name", theirs, "lastname", "Lead", "Status", "0", "OwnerId", "12");
        MyApplication.navDrawer.setSelection(-115, true);
        assertTrue(Device.texts(Crm.row(main, mine)).contains("Mine Co"));
        // The other lead must be listed before filtering, so that its absence afterwards comes
        // from the filter.
        Crm.row(main, theirs);
        Crm.filter(main, 2);
        Device.waitFor(() -> Crm.unlisted(main, theirs));
        // After filtering, the own lead is still found while the other stays unlisted.
        Crm.row(main, mine);
        assertTrue(Crm.unlisted(main, theirs));
    }

    @Test
    public void aRotationWhileTheListLoadsStillListsTheLeads() {
        Activity main = Device.signIn("demo", "demo123", 0);
        String name = "Turned" + System.nanoTime();
        Crm.post(main, "Leads/Edit", "name", name, "lastname", "Lead", "companyname", "Turn Co", "Status", "0");
        // The drawer selection's transaction is committed on the following line, so Crm.screen
        // returns the leads screen that is captured before recreate.
        MyApplication.navDrawer.setSelection(-115, true);
        ((FragmentActivity) main).getSupportFragmentManager().executePendingTransactions();
        Fragment leads = Crm.screen(main);
        main.recreate();
        assertTrue(Device.texts(Crm.row(leads.getActivity(), name)).contains("Turn Co"));
        Device.settle();
    }
}
