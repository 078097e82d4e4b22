/*
 * Tests creating a lead as user demo. form opens the leads list from the drawer, looks up the
 * seeded "Liam Park" row, and taps the floating button to reach the create form. The test fills
 * the name, last name and company, saves, and expects the list to return with a row for the new
 * name plus "Prospect" that shows the company.
 */
package fragments;

import static org.junit.Assert.assertTrue;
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
public class fLeadCreateTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    static Activity form() {
        Activity main = Device.signIn("demo", "demo123", 0);
        MyApplication.navDrawer.setSelection(-115, true);
        // The seeded row is looked up before the floating button is tapped; its result is not
        // used.
        Crm.row(main, "Liam Park");
        main.findViewById(R.id.fab).performClick();
        Device.waitFor(() -> Crm.screen(main) instanceof fLeadCreate);
        return main;
    }

    @Test
    public void createdLeadIsListed() {
        Activity main = form();
        // The nanoTime suffix gives each run its own name, so the row found later cannot be left
        // over from an earlier run.
        String name = "Lead" + System.nanoTime();
        ((EditText) main.findViewById(R.id.et_name)).setText(name);
        ((EditText) main.findViewById(R.id.et_lastname)).setText("Prospect");
        ((EditText) main.findViewById(R.id.et_companyname)).setText("Prospect Ltd");
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> Crm.screen(main) instanceof fLeads);
        // The row is looked up by first and last name joined with a space.
        assertTrue(Device.texts(Crm.row(main, name + " Prospect")).contains("Prospect Ltd"));
    }
}
