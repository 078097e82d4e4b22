/*
 * Checks the accounting tab shown for a single company. It mounts fAccountingOfEntity with the
 * arguments the company screen passes and compares the displayed debit with the balance read
 * through the controller. It then creates a sales invoice from the tab and checks both the list
 * and the balance after saving. The balance is read before any change, so the final assertion can
 * compare it with that balance minus the invoice amount.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import helpers.CommonFunctionsAccounting;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fAccountingOfEntityTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void companyTabShowsTheBalanceAndItsButtonAddsAnInvoiceForTheCompany() {
        FragmentActivity main = (FragmentActivity) Device.signIn("solo", "solo123", 0);
        // Read before the tab is mounted, so it is the reference both for the displayed debit and
        // for the drop of 120 after saving.
        double before = fAccountsTest.balance(main, 3132);
        // The arguments the company screen's accounting tab gives (TabHelpers.setupTabsForCompany).
        Bundle args = new Bundle();
        args.putString("selectedDomainOfId", "acme");
        args.putInt("nt_entityId", 3132);
        args.putString("nt_entityType", "Company");
        args.putString("nt_Name", "Harbor Foods");
        fAccountingOfEntity tab = new fAccountingOfEntity();
        tab.setArguments(args);
        // commitNow runs the transaction synchronously, so the fragment is attached before the
        // wait below starts polling its list.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, tab).commitNow();
        Device.waitFor(() -> fAccountsTest.rows(main) > 0);
        // The balance is negated before formatting, and the expected text is that USD amount
        // followed by the word Debit.
        assertTrue(Device.texts(Crm.row(main, "Debit")).contains(CommonFunctionsAccounting.getCurrencyFormattedTotal(-before, "USD") + " Debit"));

        fAccountingCreateTest.newItem(main, "Sales invoice");
        // The new item's payer field is expected to be prefilled with the entity name passed in
        // the arguments.
        assertEquals("Harbor Foods", ((EditText) main.findViewById(R.id.et_paidbyVal)).getText().toString());
        // nanoTime makes the description unique, so the row can be found among items left by
        // earlier runs.
        String description = "Crates " + System.nanoTime();
        ((EditText) main.findViewById(R.id.et_amount)).setText("120");
        ((EditText) main.findViewById(R.id.et_description)).setText(description);
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> Crm.screen(main) instanceof fAccountingOfEntity && fAccountsTest.rows(main) > 0);
        assertTrue(Device.texts(Crm.row(main, description)).contains("Sales invoice"));
        // A sales invoice of 120 lowers the company's USD balance by exactly 120; the delta of
        // 0.001 absorbs floating point rounding.
        assertEquals(before - 120, fAccountsTest.balance(main, 3132), 0.001);
    }
}
