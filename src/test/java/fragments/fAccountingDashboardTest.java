/*
 * Checks the chart opened from the options menu against totals built from cAccounting.Index(main,
 * 1, 100, 0). Positive sums add to creditors; negative ones add their magnitude to debtors.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import controllers.cAccounting;
import helpers.CommonFunctionsAccounting;
import models.ModelAccountingIndex;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fAccountingDashboardTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void chartMenuDrawsDebtorAndCreditorBarsToScaleOfTheAccounts() {
        FragmentActivity main = fAccountsTest.accounts();
        double debtors = 0, creditors = 0;
        for (ModelAccountingIndex.AccountListItem account : cAccounting.Index(main, 1, 100, 0).accountings.AccountList) {
            // An account at -40 adds 40 to debtors; one at 0 falls to the else branch and adds
            // nothing.
            if (account.AmountSum > 0) creditors += account.AmountSum;
            else debtors -= account.AmountSum;
        }
        shadowOf(main).clickMenuItem(R.id.itemChartData);
        Device.waitFor(() -> main.findViewById(R.id.ll_maincontainer) != null && main.findViewById(R.id.ll_maincontainer).getVisibility() == View.VISIBLE);
        fAccountsTest.laidOut(main.findViewById(R.id.ll_maincontainer));

        TextView debtorBar = main.findViewById(R.id.tv_debtorstotalval), creditorBar = main.findViewById(R.id.tv_creditortotalval);
        // Bar widths must keep the totals' ratio within 0.01: creditors of 300 against debtors of
        // 150 need a creditor bar twice as wide. Both texts must match the USD-formatted totals.
        assertEquals(creditors / debtors, (double) creditorBar.getWidth() / debtorBar.getWidth(), 0.01);
        assertEquals(CommonFunctionsAccounting.getCurrencyFormattedTotal(debtors, "USD"), debtorBar.getText().toString());
        assertEquals(CommonFunctionsAccounting.getCurrencyFormattedTotal(creditors, "USD"), creditorBar.getText().toString());
    }
}
