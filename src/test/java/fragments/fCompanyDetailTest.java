/*
 * Checks the company detail screen and two of its tabs. It seeds a company with a work phone and a
 * contact linked to it by company name, then opens the company from the list and sends a mail from
 * the detail screen. It then expects the contact under the contacts tab and the mail's subject
 * under the emails tab.
 */
package fragments;

import android.app.Activity;

import com.syvivik.MyApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fCompanyDetailTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void detailTabsListTheCompanysContactsAndSentMails() {
        Activity main = Device.signIn("demo", "demo123", 0);
        String name = "Cedar" + System.nanoTime();
        Crm.post(main, "Companies/Create", "name", name, "phonework", "+1 555 0123");
        // The contact's last name and company name both reuse the company name, so its row in the
        // contacts tab reads the first name followed by that name.
        Crm.post(main, "Contacts/Create", "name", "Iris", "lastname", name, "companyname", name);
        MyApplication.navDrawer.setSelection(-103, true);
        Crm.tap(main, name);
        Device.waitFor(() -> Crm.screen(main) instanceof fCompanyDetail && Crm.seen(main).contains("+1 555 0123"));
        // The mail is sent from the detail screen before the emails tab is opened, so the tab must
        // list the subject carrying the company name.
        Crm.sendMail(main, "Terms " + name);
        Crm.tab(main, "contacts");
        Device.waitFor(() -> Crm.screen(main) instanceof fContactsOfCompany && Crm.seen(main).contains("Iris " + name));
        Crm.tab(main, "emails");
        Device.waitFor(() -> Crm.screen(main) instanceof fCompanyEmails && Crm.seen(main).contains("Terms " + name));
    }
}
