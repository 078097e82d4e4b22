/*
 * Tests the detail screen fAccountingDetail after Device.server has run for the class. Tests seed
 * items through fAccountsTest.item, cAccounting.EditPost or sale. open then reaches an item's
 * detail from the transaction list, and tab selects a tab by its tag and returns the text it
 * shows. Names carry a System.nanoTime value so each run's rows are unique.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.syvivik.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

import controllers.cAccounting;
import helpers.Config;
import helpers.http.NameValuePair;
import helpers.http.WebRequest;
import models.ModelAccountingXTransactionItem;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fAccountingDetailTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /** Shows the transactions and taps the item's row; waits for its detail screen. */
    static void open(FragmentActivity main, String description) {
        shadowOf(main).clickMenuItem(-5);
        Device.waitFor(() -> main.findViewById(R.id.tv_pagetotal).getVisibility() == View.VISIBLE);
        Crm.tap(main, description);
        // Waits for the detail fragment and its visible container, then advances the main looper
        // by 100 ms so work posted with up to that delay has run.
        Device.waitFor(() -> Crm.screen(main) instanceof fAccountingDetail && main.findViewById(R.id.sv_container).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Selects the detail's tab with that tag; returns what its content shows. */
    static String tab(FragmentActivity main, String tag) {
        TabLayout tabs = main.findViewById(R.id.tabLayoutAccountingDetail);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (tag.equals(tabs.getTabAt(i).getTag())) tabs.getTabAt(i).select();
        // Any fragment in accounting_content_frame ends the wait; its view goes through
        // fAccountsTest.laidOut before its texts are read.
        Device.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.accounting_content_frame) != null);
        return Device.texts(fAccountsTest.laidOut(main.getSupportFragmentManager().findFragmentById(R.id.accounting_content_frame).getView()));
    }

    /** Creates an order or purchase through the sales endpoints; returns its id. */
    static int sale(FragmentActivity main, String kind, String name) throws Exception {
        Config config = new Config(android.preference.PreferenceManager.getDefaultSharedPreferences(main));
        String url = "https://api.crmhub.example/" + config.SelectedDomain() + "/" + kind + "/Create";
        // Parses the response's Result as JSON for its Id; a Result that is not such an object
        // makes JSONObject throw and fails the test.
        return new JSONObject(new WebRequest(url, WebRequest.PostType.POST, config.Username(), config.Password(),
                Arrays.asList(new NameValuePair("Name", name), new NameValuePair("CustomStageId", "2"), new NameValuePair("RelatedEntityId", "3101"), new NameValuePair("DiscountType", "0"), new NameValuePair("VatType", "0"))).Get2().Result).getInt("Id");
    }

    @Test
    public void paymentDetailShowsWhatItSettledAndItsPdf() throws Exception {
        FragmentActivity main = fAccountsTest.accounts();
        String description = "Settled " + System.nanoTime();
        int invoice = fAccountsTest.item(main, 3130, 2, 70, description);
        ModelAccountingXTransactionItem applied = new ModelAccountingXTransactionItem();
        applied.ItemId = invoice;
        applied.Xamount = 70.0;
        // Posts a payment of 70 with one entry applying all 70 to the invoice, so the payment's
        // detail should list that invoice.
        cAccounting.EditPost(main, 3130, 0, "", "2024-6-2", "", "", 0, 4, 70.0, "Paid " + description, "USD", 0, Arrays.asList(applied), "", 0);
        open(main, "Paid " + description);
        assertEquals("Globe Traders", ((android.widget.TextView) main.findViewById(R.id.tv_customerVal)).getText().toString());
        assertTrue(tab(main, "xtransactions").contains(description));

        // Crm.pdf returns the downloaded file as ASCII text, which must name the customer, amount
        // and currency.
        assertTrue(Crm.pdf(main).contains("Globe Traders 70.0 USD"));
    }

    @Test
    public void invoiceDetailShowsItsOrderItsReturnsAndPurchaseInvoiceItsPurchase() throws Exception {
        FragmentActivity main = fAccountsTest.accounts();
        long n = System.nanoTime();
        int order = sale(main, "Orders", "Order " + n);
        // The last argument links the invoice to the order; the return passes the invoice id in an
        // earlier argument.
        int invoice = cAccounting.EditPost(main, 3130, 0, "", "2024-6-1", "", "", 2, 0, 90.0, "Invoice " + n, "USD", 0, null, "", order).accountingEditPost.Id;
        cAccounting.EditPost(main, 3130, 0, "", "2024-6-3", "", "", 3, 0, 30.0, "Return " + n, "USD", invoice, null, "", 0);
        int purchase = sale(main, "Purchases", "Purchase " + n);
        cAccounting.EditPost(main, 3131, 0, "", "2024-6-1", "", "", 4, 0, 60.0, "Bought " + n, "USD", 0, null, "", purchase);

        open(main, "Invoice " + n);
        assertTrue(tab(main, "belongsto").contains("Order " + n));
        assertTrue(tab(main, "returns").contains("Return " + n));
        assertTrue(tab(main, "info").contains("Sam Solo"));
        // Goes back before open is used again for the purchase invoice.
        main.onBackPressed();
        open(main, "Bought " + n);
        assertTrue(tab(main, "belongstopurchase").contains("Purchase " + n));
    }

    @Test
    public void deleteFromDetailMenuRemovesTheItem() {
        FragmentActivity main = fAccountsTest.accounts();
        String description = "Delete " + System.nanoTime();
        int item = fAccountsTest.item(main, 3132, 6, 15, description);
        open(main, description);
        shadowOf(main).clickMenuItem(R.id.itemActionRemove);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> Crm.screen(main) instanceof fCompanyDetail);
        // Once removal is confirmed and fCompanyDetail shows, reading the item back must give HTTP
        // 404.
        assertEquals(404, cAccounting.Get(main, item).httpCode);
    }
}
