/*
 * Tests the accounting list opened from the navigation drawer and provides static helpers that
 * other accounting tests reuse. The tests create their own data straight through the cAccounting
 * controller and read reference values from it. They then compare those values with what the
 * screen shows, found through the recycler list of whatever fragment is current. accounts waits
 * until that list has rows, so helpers that read the list can run right after it returns. The last
 * test checks that a domain without accounting gets no drawer entry.
 */
package fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.syvivik.RecyclerListAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.NumberFormat;

import controllers.cAccounting;
import helpers.CommonFunctionsAccounting;
import models.ModelAccountingBalances;
import models.ModelAccountingIndex;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fAccountsTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /** Signs in to acme and opens Accounting from the drawer. */
    static FragmentActivity accounts() {
        FragmentActivity main = (FragmentActivity) Device.signIn("solo", "solo123", 0);
        MyApplication.navDrawer.setSelection(-113, true);
        // Waits for both the screen type and a nonempty list, so callers can read rows as soon as
        // this returns.
        Device.waitFor(() -> Crm.screen(main) instanceof fAccounts && rows(main) > 0);
        return main;
    }

    static RecyclerView list(FragmentActivity main) {
        // Looks up the list inside whichever fragment is current, so it also serves other
        // accounting screens that use the same list id.
        return Crm.screen(main).getView().findViewById(android.R.id.list);
    }

    static int rows(FragmentActivity main) {
        // A missing list, a missing adapter or an adapter whose list is null all count as zero
        // rows, which lets waitFor poll this before loading has finished.
        RecyclerListAdapter<?> adapter = list(main) == null ? null : (RecyclerListAdapter<?>) list(main).getAdapter();
        return adapter == null || adapter.getList() == null ? 0 : adapter.getList().size();
    }

    /** The view laid out on a tall screen, so that every row of its lists is there. */
    static View laidOut(View view) {
        // EXACTLY specs force a size of 1080 by 8000 pixels regardless of content, so a list
        // taller than the default screen still gets a child view for every row.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 8000);
        return view;
    }

    /** Stores an accounting item for the account through the app's controller; returns its id. */
    static int item(FragmentActivity main, int account, int type, double amount, String description) {
        // Only the account, type, amount and description vary. The dates, currency and remaining
        // arguments are fixed, and the id is read from the returned accountingEditPost.
        return cAccounting.EditPost(main, account, 0, "", "2024-6-1", "", "2024-7-1", type, 1, amount, description, "USD", 0, null, "", 0).accountingEditPost.Id;
    }

    /** The account's USD balance as the server computes it. */
    static double balance(FragmentActivity main, int account) {
        // Scans the Balances the controller returns for the account and uses only the USD entry.
        // An account without one yields 0.
        for (ModelAccountingBalances b : cAccounting.GetAccountingOfEntity(main, account, 1, 20).accountingOfEntity.Balances)
            if (b.CurrencyName.equals("USD")) return b.Sum;
        return 0;
    }

    @Test
    public void drawerAccountingListsAccountsWithBalances() {
        FragmentActivity main = accounts();
        String nordic = Device.texts(Crm.row(main, "Nordic Supplies"));
        // Passing the row text as the message makes a failure print what the row actually showed.
        assertTrue(nordic, nordic.contains("+$ 450.00"));
    }

    @Test
    public void transactionsFilterListsItemsAndTheirTotal() {
        FragmentActivity main = accounts();
        String description = "Filter " + System.nanoTime();
        item(main, 3132, 6, 42, description);
        // The same filter value is passed to cAccounting.Index below, so the screen and the
        // reference total come from one filter.
        shadowOf(main).clickMenuItem(-5);
        Device.waitFor(() -> main.findViewById(R.id.tv_pagetotal).getVisibility() == View.VISIBLE);
        assertTrue(Device.texts(Crm.row(main, description)).contains("($ 42.00)"));
        double total = 0;
        // Sums every Amount the controller returns for that filter, giving the total the page
        // footer should end with.
        for (ModelAccountingIndex.TransactionsItem t : cAccounting.Index(main, 1, 1000, -5).accountings.Transactions) total += t.Amount;
        // Pinned to exactly two fraction digits, so a total such as 42.5 renders as 42.50, in the
        // same way as the amounts on screen.
        NumberFormat twoDigits = NumberFormat.getInstance();
        twoDigits.setMinimumFractionDigits(2);
        twoDigits.setMaximumFractionDigits(2);
        String shown = ((TextView) main.findViewById(R.id.tv_pagetotal)).getText().toString();
        // endsWith is used because the footer carries other text before the total.
        assertTrue(shown, shown.endsWith(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(twoDigits, total, "USD", true)));
    }

    @Test
    public void drawerOffersAccountingOnlyToDomainsThatUseIt() {
        Device.signIn("demo", "demo123", 1);
        // Signing in to a domain that does not use accounting must leave no Accounting entry in
        // the drawer.
        assertFalse(Device.drawer().contains("Accounting"));
    }
}
