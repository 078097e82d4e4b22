/*
 * Tests the contacts list: the favourites filter, a recreate while the list loads, the X letter
 * index across many entries, deletion from the long-press menu, and a deletion that the signed-in
 * user's rights refuse. Each test seeds its own uniquely named contacts with Crm.post when it
 * needs them. It then opens the list from the drawer and waits on the visible rows, the snackbar
 * or a dialog.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.syvivik.MyApplication;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fContactsTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void favouriteContactShowsUnderTheFavouritesFilter() {
        Activity main = Device.signIn("demo", "demo123", 0);
        String name = "Fav" + System.nanoTime();
        Crm.post(main, "Contacts/Create", "name", name, "lastname", "Star", "companyname", "Starlight Inc");
        MyApplication.navDrawer.setSelection(-102, true);
        // The row shows the contact's company next to the name.
        assertTrue(Device.texts(Crm.row(main, name)).contains("Starlight Inc"));
        Crm.row(main, "Olivia Stone");
        Crm.row(main, name).findViewById(R.id.iv_ratestar).performClick();
        Device.waitFor(() -> true);
        // After switching to filter 1, the unstarred seeded contact must drop out while the
        // starred one stays listed.
        Crm.filter(main, 1);
        Device.waitFor(() -> Crm.unlisted(main, "Olivia Stone"));
        Crm.row(main, name);
        assertTrue(Crm.unlisted(main, "Olivia Stone"));
    }

    @Test
    public void aRotationWhileTheListLoadsStillShowsTheContacts() {
        Activity signedIn = Device.signIn("demo", "demo123", 0);
        // A second activity is built from the signed-in one's class and intent, so the later
        // recreate can be driven through its controller.
        ActivityController<? extends Activity> main = Robolectric.buildActivity(signedIn.getClass(), signedIn.getIntent()).setup();
        MyApplication.navDrawer.setSelection(-102, true);
        ((FragmentActivity) main.get()).getSupportFragmentManager().executePendingTransactions();
        // recreate destroys and rebuilds the activity, and the row must still appear on the new
        // instance.
        Crm.row(main.recreate().get(), "Olivia Stone");
        Device.settle();
    }

    @Test
    public void letterIndexPagesThroughMoreThanAPage() {
        Activity main = Device.signIn("demo", "demo123", 0);
        String run = "Xen" + System.nanoTime() + "-";
        // Twenty-one contacts numbered 10 through 30 share a prefix starting with X, and the
        // two-digit numbers keep them in text order.
        for (int i = 10; i <= 30; i++) Crm.post(main, "Contacts/Create", "name", run + i, "lastname", "Page");
        MyApplication.navDrawer.setSelection(-102, true);
        Crm.row(main, "Olivia Stone");
        main.findViewById(R.id.X).performClick();
        Device.waitFor(() -> Crm.unlisted(main, "Olivia Stone"));
        // Checking both ends of the run, with the seeded contact still absent, shows that the
        // filtered list reaches its last entry.
        Crm.row(main, run + "10");
        assertTrue(Crm.unlisted(main, "Olivia Stone"));
        Crm.row(main, run + "30");
    }

    @Test
    public void deleteFromContextMenu() {
        Activity main = Device.signIn("demo", "demo123", 0);
        String name = "Del" + System.nanoTime();
        Crm.post(main, "Contacts/Create", "name", name, "lastname", "Gone");
        MyApplication.navDrawer.setSelection(-102, true);
        Crm.longPress(main, name);
        Crm.choose(main.getString(R.string.delete));
        // Confirms the delete dialog with its positive button.
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        Device.waitFor(() -> Crm.unlisted(main, name));
        // The snackbar confirms success, and a later lookup must still omit the name.
        assertEquals(main.getString(R.string.contact_deleted), Crm.snackbar(main));
        Crm.row(main, "Olivia Stone");
        assertTrue(Crm.unlisted(main, name));
    }

    @Test
    public void deleteRefusedByTheDepartmentsRights() {
        // This sign-in is expected to lack the right to delete this seeded contact, so the contact
        // stays listed afterwards.
        Activity main = Device.signIn("demo", "demo123", 1);
        MyApplication.navDrawer.setSelection(-102, true);
        Crm.longPress(main, "Gus Keeper");
        Crm.choose(main.getString(R.string.delete));
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        // Waits for any snackbar text before comparing it with the refusal message.
        Device.waitFor(() -> !Crm.snackbar(main).isEmpty());
        assertEquals(main.getString(R.string.contact_notdeleted), Crm.snackbar(main));
        Crm.row(main, "Gus Keeper");
    }
}
