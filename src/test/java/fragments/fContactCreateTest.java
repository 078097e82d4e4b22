/*
 * Tests the contact create form that is opened from the list's floating button. It covers a
 * complete save that lands on the detail screen, an empty name that the form rejects, and a name
 * matching an existing contact, which raises a duplicate dialog. form signs in, looks up a seeded
 * row before pressing the button and returns only once fContactCreate is on screen.
 */
package fragments;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowDialog;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fContactCreateTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /** Opens the create form from the contact list's button. */
    static Activity form() {
        Activity main = Device.signIn("demo", "demo123", 0);
        MyApplication.navDrawer.setSelection(-102, true);
        // The row lookup comes before the button press, so the list has shown data by the time the
        // form is opened.
        Crm.row(main, "Olivia Stone");
        main.findViewById(R.id.fab).performClick();
        Device.waitFor(() -> Crm.screen(main) instanceof fContactCreate);
        return main;
    }

    @Test
    public void createdContactOpensItsDetail() {
        Activity main = form();
        String name = "New" + System.nanoTime();
        ((EditText) main.findViewById(R.id.et_name)).setText(name);
        ((EditText) main.findViewById(R.id.et_lastname)).setText("Person");
        ((EditText) main.findViewById(R.id.et_position)).setText("Engineer");
        ((EditText) main.findViewById(R.id.et_emailwork)).setText("new@harbor.example");
        ((EditText) main.findViewById(R.id.et_companynameauto)).setText("Harbor Logistics");
        shadowOf(main).clickMenuItem(R.id.itemSave);
        // The detail shows the first and last name joined by a space, which is the text the wait
        // looks for.
        Device.waitFor(() -> Crm.screen(main) instanceof fContactDetail && Crm.seen(main).contains(name + " Person"));
        String seen = Crm.seen(main);
        assertTrue(seen, seen.contains("Engineer") && seen.contains("Harbor Logistics") && seen.contains("new@harbor.example"));
    }

    @Test
    public void nameLeftEmptyIsRefusedByTheForm() {
        Activity main = form();
        shadowOf(main).clickMenuItem(R.id.itemSave);
        // Saving with no name puts the required error on the name field and leaves the create form
        // on screen.
        assertEquals(main.getString(R.string.contact_add_nameisrequired), ((EditText) main.findViewById(R.id.et_name)).getError().toString());
        assertTrue(Crm.screen(main) instanceof fContactCreate);
    }

    @Test
    public void duplicateNameAsksBeforeSaving() {
        Activity main = form();
        ((EditText) main.findViewById(R.id.et_name)).setText("Olivia");
        ((EditText) main.findViewById(R.id.et_lastname)).setText("Stone");
        shadowOf(main).clickMenuItem(R.id.itemSave);
        // The dialog text must contain the duplicate warning, and the create form must still be
        // the current screen.
        Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.hasduplicateerror)));
        assertTrue(Crm.screen(main) instanceof fContactCreate);
    }
}
