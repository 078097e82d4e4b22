/*
 * Tests the order-form pickers that fill fields from the customer's details. pickFrom opens a
 * picker, waits for a row with the given text and taps it. The test then checks the field each
 * pick filled.
 */
package helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import fragments.fOrderEditTest;
import fragments.fTagTabsTest;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class CommonFunctionsTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /** Opens the picker behind the button and taps the row showing that text; returns what the rows showed. */
    static String pickFrom(Activity main, int button, String text) {
        main.findViewById(button).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = Device.find(picker.findViewById(R.id.lstview), ListView.class);
        Device.waitFor(() -> fTagTabsTest.link(list, text) != null);
        // The row texts are read before the tap and returned, so the caller can check what the
        // picker offered.
        String rows = Device.texts(list);
        View row = fTagTabsTest.link(list, text);
        while (row.getParent() != list) row = (View) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        return rows;
    }

    @Test
    public void contactInfoAndCompanyContactPickersFillTheForm() {
        Activity main = fOrderEditTest.newForHarbor(-110);
        pickFrom(main, R.id.tv_usecustomeraddress2, "1 Dock St, Port City");
        assertEquals("1 Dock St, Port City", ((TextView) main.findViewById(R.id.et_deliveryAddress)).getText().toString());
        pickFrom(main, R.id.tv_selectcontacsofcompany, "Olivia Stone");
        assertEquals("Olivia Stone", ((TextView) main.findViewById(R.id.et_attn_auto)).getText().toString());
        String phones = pickFrom(main, R.id.tv_usecustomerphone, "+1 555 0102");
        // The phone picker offers more than one number: the unpicked +1 555 0101 is among its
        // rows.
        assertTrue(phones.contains("+1 555 0101"));
        assertEquals("+1 555 0102", ((TextView) main.findViewById(R.id.et_customerphone)).getText().toString());
    }
}
