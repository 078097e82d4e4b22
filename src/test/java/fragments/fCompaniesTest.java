/*
 * Tests the companies list: filtering by the letter index, creating a company through the form and
 * editing one from the long-press menu. Each test signs in, may seed a company with a unique
 * nanoTime suffix through Crm.post, and opens the list from the drawer. It then waits on the
 * current screen type and the visible text rather than on fixed delays.
 */
package fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.syvivik.MyApplication;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fCompaniesTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void indexLetterListsTheCompaniesOfThatLetter() {
        Activity main = Device.signIn("demo", "demo123", 0);
        String name = "Quartz" + System.nanoTime();
        Crm.post(main, "Companies/Create", "name", name);
        MyApplication.navDrawer.setSelection(-103, true);
        // A known row is looked up first, so the list has shown data before the index is used.
        Crm.row(main, "Harbor Logistics");
        // The new name starts with Q, so the Q index must show it and hide the seeded company,
        // whose name starts with another letter.
        main.findViewById(R.id.Q).performClick();
        Device.waitFor(() -> Crm.unlisted(main, "Harbor Logistics") && !Crm.unlisted(main, name));
    }

    @Test
    public void createdCompanyIsListed() {
        Activity main = Device.signIn("demo", "demo123", 0);
        MyApplication.navDrawer.setSelection(-103, true);
        Crm.row(main, "Harbor Logistics");
        // The floating button is pressed only after the list has shown a row.
        main.findViewById(R.id.fab).performClick();
        Device.waitFor(() -> Crm.screen(main) instanceof fCompanyCreate);
        String name = "Acorn" + System.nanoTime();
        ((EditText) main.findViewById(R.id.et_name)).setText(name);
        ((EditText) main.findViewById(R.id.et_mailwork)).setText("hello@acorn.example");
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> Crm.screen(main) instanceof fCompanies);
        Crm.tap(main, name);
        Device.waitFor(() -> Crm.screen(main) instanceof fCompanyDetail && Crm.seen(main).contains("hello@acorn.example"));
    }

    @Test
    public void editedCompanyShowsItsNewName() {
        Activity main = Device.signIn("demo", "demo123", 0);
        String name = "Birch" + System.nanoTime();
        Crm.post(main, "Companies/Create", "name", name);
        MyApplication.navDrawer.setSelection(-103, true);
        Crm.longPress(main, name);
        Crm.choose(main.getString(R.string.change));
        // Waits until the edit form holds the stored name before replacing it.
        Device.waitFor(() -> Crm.screen(main) instanceof fCompanyEdit && ((EditText) main.findViewById(R.id.et_name)).getText().toString().equals(name));
        ((EditText) main.findViewById(R.id.et_name)).setText(name + " Renamed");
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> Crm.screen(main) instanceof fCompanies);
        // Finding the row under the new name is the check that the edit was saved.
        Crm.row(main, name + " Renamed");
    }
}
