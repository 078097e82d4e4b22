/*
 * Tests the contact detail screen. detail seeds a contact with a position, a work email and a
 * mobile phone, opens it from the list and waits for the email to show. One test checks the phone
 * and position and that a mail sent from the screen is listed in the emails tab. The other exports
 * the vCard and checks its name and work email lines.
 */
package fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.syvivik.MyApplication;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fContactDetailTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    static Activity detail(String name) {
        Activity main = Device.signIn("demo", "demo123", 0);
        // The first name is unique for each test while the last name Detail is fixed, so the
        // card's FN line reads the name, a space and Detail.
        Crm.post(main, "Contacts/Create", "name", name, "lastname", "Detail", "position", "Pilot", "emailwork", "pilot@air.example", "phonemobile", "+1 555 0177");
        MyApplication.navDrawer.setSelection(-102, true);
        Crm.tap(main, name);
        Device.waitFor(() -> Crm.screen(main) instanceof fContactDetail && Crm.seen(main).contains("pilot@air.example"));
        return main;
    }

    @Test
    public void detailShowsTheContactAndItsSentMailsInTheEmailsTab() {
        String name = "Det" + System.nanoTime();
        Activity main = detail(name);
        assertTrue(Crm.seen(main), Crm.seen(main).contains("+1 555 0177") && Crm.seen(main).contains("Pilot"));
        Crm.sendMail(main, "Offer " + name);
        Crm.tab(main, "emails");
        Device.waitFor(() -> Crm.screen(main) instanceof fContactEmails && Crm.seen(main).contains("Offer " + name));
    }

    @Test
    public void vCardMenuDownloadsTheStoredContactsCard() throws Exception {
        String name = "Card" + System.nanoTime();
        Activity main = detail(name);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(main).clickMenuItem(R.id.itemVCard);
        // The exported card is read back as the content viewed with the vCard MIME type.
        String text = Crm.viewed(main, "text/x-vcard");
        assertTrue(text, text.contains("FN:" + name + " Detail") && text.contains("EMAIL;TYPE=WORK:pilot@air.example"));
    }
}
