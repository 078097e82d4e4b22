/*
 * Robolectric tests that build orders through the edit form and check its running totals, the
 * validation on save and the detail shown after saving. newForHarbor signs in as demo, opens the
 * add form from a drawer list and picks the customer with pick(). pick() types a search and fires
 * the field's item listener for the first suggestion. line(), euroSaw() and titlesThenEuroSaw()
 * add rows through the line and title dialogs, which they find with
 * ShadowDialog.getLatestDialog(). Most tests choose a stage and an approver before saving, then
 * wait for the detail header to show the subject; System.nanoTime() keeps each subject unique.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.syvivik.MyApplication;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import helpers.Currency;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fOrderEditTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /** Types into a search field and taps the first suggestion. */
    static void pick(AutoCompleteTextView field, String text) {
        field.setText(text);
        // Advances the main looper's clock by one second, so work that the field posted with a
        // delay runs before the adapter is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Device.waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
        // A throwaway ListView wraps the field's adapter, so the item listener gets a parent whose
        // item 0 is the first suggestion without the real drop-down being opened. A field with no
        // item listener fails here with a NullPointerException.
        ListView dropDown = new ListView(field.getContext());
        dropDown.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
    }

    static String text(Activity activity, int id) {
        // Also used by fOrdersTest; a missing id fails with a NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Signs in, opens the add button of the list in the drawer (orders, proposals or purchases) and picks the customer Harbor Logistics. */
    public static Activity newForHarbor(int drawer) {
        Activity main = Device.signIn("demo", "demo123", 0);
        MyApplication.navDrawer.setSelection(drawer, true);
        // Text appearing in the list's total bar is taken as the sign that the list has loaded, so
        // the add button is pressed only after that.
        Device.waitFor(() -> main.findViewById(R.id.tv_totalbar) != null && text(main, R.id.tv_totalbar).length() > 0);
        main.findViewById(R.id.fab).performClick();
        Device.waitFor(() -> main.findViewById(R.id.et_order_subject) != null);
        pick((AutoCompleteTextView) main.findViewById(R.id.et_customer_auto), "Harbor");
        return main;
    }

    /** Adds a line of the product found by the search text, in that quantity. */
    static void line(Activity main, String product, String quantity) {
        main.findViewById(R.id.tv_order_additem).performClick();
        // The line dialog is taken to be the latest dialog shown, so no other dialog may open
        // between the click and this call.
        Dialog line = ShadowDialog.getLatestDialog();
        // The quantity is typed after the product is picked, so the value typed here is the one
        // the line keeps.
        pick((AutoCompleteTextView) line.findViewById(R.id.et_product_auto), product);
        ((EditText) line.findViewById(R.id.et_quantity)).setText(quantity);
        line.findViewById(R.id.tv_button_ok).performClick();
    }

    @Test
    public void newOrderTotalsItsLinesWithDiscountAndVatAndNeedsAStage() {
        Activity main = newForHarbor(-110);
        String subject = "Drills " + System.nanoTime();
        ((EditText) main.findViewById(R.id.et_order_subject)).setText(subject);
        // Building the tracking code from the subject's hash ties the value found on the detail
        // screen to this order.
        String tracking = "TRK " + subject.hashCode();
        ((EditText) main.findViewById(2)).setText(tracking); // the domain's order custom field "Tracking code"

        // a line: 2 x 149 less 10 %, 18 % VAT, picked from the product list
        main.findViewById(R.id.tv_order_additem).performClick();
        Dialog line = ShadowDialog.getLatestDialog();
        line.findViewById(R.id.tv_addproduct).performClick();
        Dialog products = ShadowDialog.getLatestDialog();
        products.findViewById(R.id.ALL).performClick();
        ListView list = Device.find(products.findViewById(R.id.lstview), ListView.class);
        Device.waitFor(() -> Device.texts(list).contains("Acme Drill X200"));
        // Taps position 1 of the product list; the totals below need this to be the 149 USD drill
        // at 18 % VAT.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ((EditText) line.findViewById(R.id.et_quantity)).setText("2");
        ((EditText) line.findViewById(R.id.et_product_discount)).setText("10");
        line.findViewById(R.id.tv_button_ok).performClick();
        ((EditText) main.findViewById(R.id.et_discount)).setText("5");

        // The line is 2 * 149 = 298, less 10 % = 268.20. The 5 % order discount leaves 254.79, the
        // 18 % VAT on that is 45.86, and 254.79 + 45.86 = 300.65.
        assertEquals("268.20 USD", text(main, R.id.tv_TotalValue));
        assertEquals("254.79 USD", text(main, R.id.tv_DiscountedTotalValue));
        assertEquals("45.86 USD", text(main, R.id.tv_VatTotalValue));
        assertEquals("300.65 USD", text(main, R.id.tv_GrandTotalValue));

        // the domain requires a stage; the order must also go to someone for approval
        shadowOf(main).clickMenuItem(R.id.itemSave);
        assertEquals(main.getString(R.string.order_stage_isrequired), ((TextView) main.findViewById(R.id.tv_stage)).getError().toString());
        ((Spinner) main.findViewById(R.id.sp_stage)).setSelection(1);
        ((Spinner) main.findViewById(R.id.sp_sendapproval)).setSelection(1);
        shadowOf(main).clickMenuItem(R.id.itemSave);
        assertNull(((TextView) main.findViewById(R.id.tv_stage)).getError());

        Device.waitFor(() -> main.findViewById(R.id.tv_headerOrderName) != null && text(main, R.id.tv_headerOrderName).equals(subject));
        Device.waitFor(() -> Device.texts(main.findViewById(R.id.tl_orderitems)).contains("Grand total:"));
        String detail = Device.texts(main.findViewById(android.R.id.content));
        // The detail must show the customer, the tracking custom field, stage Received and
        // approver Sam Solo, the user at approval position 1.
        assertTrue(detail, detail.contains("Harbor Logistics\n") && detail.contains(tracking) && detail.contains("Received") && detail.contains("Waiting for approval: Sam Solo"));
        assertTrue(detail, detail.contains("Discounted total:\n$ 254.79\nVAT (18.00%) :\n$ 45.86\nGrand total:\n$ 300.65"));
    }

    @Test
    public void measuredProductComputesQuantityAndUnitPriceFromItsVariables() {
        Activity main = newForHarbor(-110);
        String subject = "Tiles " + System.nanoTime();
        ((EditText) main.findViewById(R.id.et_order_subject)).setText(subject);

        // width x height m2 at 8 * (1 + height / 100) EUR a m2
        main.findViewById(R.id.tv_order_additem).performClick();
        Dialog line = ShadowDialog.getLatestDialog();
        pick((AutoCompleteTextView) line.findViewById(R.id.et_product_auto), "Floor Tiles");
        // Children 1 and 3 of the measurement layout are the two variable inputs. The expected
        // values make child 3 the height: 25 * 40 = 1000 m2, and 8 * (1 + 40 / 100) = 11.2 EUR.
        LinearLayout variables = line.findViewById(R.id.ll_measurementfields);
        ((EditText) variables.getChildAt(1)).setText("25");
        ((EditText) variables.getChildAt(3)).setText("40");
        EditText quantity = line.findViewById(R.id.et_quantity);
        assertEquals("1000 m2 11.2 EUR", quantity.getText() + " " + ((EditText) line.findViewById(R.id.et_unit_order)).getText() + " "
                + ((EditText) line.findViewById(R.id.et_price)).getText() + " " + ((Currency) ((Spinner) line.findViewById(R.id.sp_currency)).getSelectedItem()).getCurrencyName());
        // The quantity comes from the variables, so its field is disabled.
        assertTrue(!quantity.isEnabled());
        line.findViewById(R.id.tv_button_ok).performClick();

        ((Spinner) main.findViewById(R.id.sp_stage)).setSelection(1);
        ((Spinner) main.findViewById(R.id.sp_sendapproval)).setSelection(1);
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> main.findViewById(R.id.tv_headerOrderName) != null && text(main, R.id.tv_headerOrderName).equals(subject));
        Device.waitFor(() -> Device.texts(main.findViewById(R.id.tl_orderitems)).contains("Grand total:"));
        String detail = Device.texts(main.findViewById(R.id.tl_orderitems));
        // The detail prints the quantity with a grouping comma as 1,000 and the price in euros as
        // € 11.20.
        assertTrue(detail, detail.startsWith("Acme Floor Tiles\n") && detail.contains("Unit price\n1,000\nm2\n€ 11.20\n"));
    }

    @Test
    public void aLonePointInAMeasurementVariableStillAddsTheLine() {
        Activity main = newForHarbor(-110);
        main.findViewById(R.id.tv_order_additem).performClick();
        Dialog line = ShadowDialog.getLatestDialog();
        pick((AutoCompleteTextView) line.findViewById(R.id.et_product_auto), "Floor Tiles");
        LinearLayout variables = line.findViewById(R.id.ll_measurementfields);
        ((EditText) variables.getChildAt(1)).setText(".");
        ((EditText) variables.getChildAt(3)).setText("40");
        line.findViewById(R.id.tv_button_ok).performClick();
        assertTrue(Device.texts(main.findViewById(android.R.id.content)).contains("Acme Floor Tiles"));
    }

    @Test
    public void mixedCurrencyOrderIsTotalledInTheDomainsCurrencyOnItsDetail() {
        Activity main = newForHarbor(-110);
        String subject = "Mixed " + System.nanoTime();
        ((EditText) main.findViewById(R.id.et_order_subject)).setText(subject);

        // 2 drills at 149 USD, then a saw at 99 EUR (at the domain's rate of 1.1 to the dollar: 90 USD)
        line(main, "Drill X200", "2");
        main.findViewById(R.id.tv_order_additem).performClick();
        Dialog line = ShadowDialog.getLatestDialog();
        euroSaw(line);
        // 2 * 149 + 99 / 1.1 = 298 + 90 = 388.00 USD on the edit form.
        assertEquals("388.00 USD", text(main, R.id.tv_TotalValue));

        ((Spinner) main.findViewById(R.id.sp_stage)).setSelection(1);
        ((Spinner) main.findViewById(R.id.sp_sendapproval)).setSelection(1);
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> main.findViewById(R.id.tv_headerOrderName) != null && text(main, R.id.tv_headerOrderName).equals(subject));
        Device.waitFor(() -> Device.texts(main.findViewById(R.id.tl_orderitems)).contains("Grand total:"));
        // the detail totals each currency's lines apart, then sums them all in the domain's currency
        String total = text(main, R.id.order_ordertotalsummary_key);
        // The summary must start with the sum in dollars, 388.00, ahead of anything else it lists.
        assertTrue(total, total.startsWith("Total $ 388.00, "));
    }

    @Test
    public void newOrderFromAnOpportunitysOrdersTabIsTiedToItAndItsCustomer() {
        String deal = "Fleet" + System.nanoTime();
        // fOpportunityDetailTest.detail returns the activity showing the detail of a deal with
        // this name. The deal's orders tab hosts an fOrders list, which is awaited until its total
        // bar has text.
        Activity main = fOpportunityDetailTest.detail(deal);
        Crm.tab(main, "orders");
        Device.waitFor(() -> Crm.screen(main) instanceof fOrders && text(main, R.id.tv_totalbar).length() > 0);
        main.findViewById(R.id.fab).performClick();
        Device.waitFor(() -> main.findViewById(R.id.et_order_subject) != null);
        // The add form opened from the deal is prefilled with the deal's customer and with the
        // deal itself.
        assertEquals("Harbor Logistics", text(main, R.id.et_customer_auto));
        assertEquals(deal, text(main, R.id.clearableAutoCompleteTextView_relatedopportunity));
        String subject = "Fleet order " + System.nanoTime();
        ((EditText) main.findViewById(R.id.et_order_subject)).setText(subject);
        line(main, "Drill X200", "1");
        ((Spinner) main.findViewById(R.id.sp_stage)).setSelection(1);
        ((Spinner) main.findViewById(R.id.sp_sendapproval)).setSelection(1);
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> main.findViewById(R.id.tv_headerOrderName) != null && text(main, R.id.tv_headerOrderName).equals(subject));

        // After the save the test goes back to drawer item -104 and reopens the deal, waiting
        // until its text includes Qualification. The new order must then be listed, with its
        // customer, in the deal's orders tab.
        MyApplication.navDrawer.setSelection(-104, true);
        Crm.tap(main, deal);
        Device.waitFor(() -> Crm.screen(main) instanceof fOpportunityDetail && Crm.seen(main).contains("Qualification"));
        Crm.tab(main, "orders");
        Device.waitFor(() -> Crm.screen(main) instanceof fOrders);
        assertTrue(Device.texts(Crm.row(main, subject)).contains("Harbor Logistics"));
    }

    @Test
    public void scannedSkuFillsTheLineWithThatProduct() {
        Activity main = newForHarbor(-110);
        main.findViewById(R.id.tv_order_additem).performClick();
        Dialog line = ShadowDialog.getLatestDialog();
        line.findViewById(R.id.tv_scancode).performClick();
        Barcode code = new Barcode();
        code.displayValue = "ACS-10";
        // The scan button starts an activity. getNextStartedActivity returns that intent, and
        // receiveResult delivers a SUCCESS result whose Barcode extra has displayValue ACS-10.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", code));
        Device.waitFor(() -> ((TextView) line.findViewById(R.id.et_product_auto)).getText().toString().equals("Acme Saw S10"));
        // The SKU lookup has to fill in both the product name and its price of 99.0.
        assertEquals("99.0", ((EditText) line.findViewById(R.id.et_price)).getText().toString());
    }

    /** Selects the currency of that name in a spinner of currencies. */
    static void currency(Spinner currencies, String name) {
        // Every position whose Currency name matches gets selected, so the last match wins; with
        // no match the selection stays as it was. The discount-type spinner also holds Currency
        // items, so this is used there too.
        for (int i = 0; i < currencies.getCount(); i++) {
            if (((Currency) currencies.getItemAtPosition(i)).getCurrencyName().equals(name)) currencies.setSelection(i);
        }
    }

    /** Fills the open line dialog with 1 saw priced in EUR and adds it. */
    static void euroSaw(Dialog line) {
        pick((AutoCompleteTextView) line.findViewById(R.id.et_product_auto), "Saw S10");
        ((EditText) line.findViewById(R.id.et_quantity)).setText("1");
        // The price of 99 filled in by the pick stays as it is; only the currency switches to EUR,
        // which gives the 99 EUR the tests expect.
        currency(line.findViewById(R.id.sp_currency), "EUR");
        line.findViewById(R.id.tv_button_ok).performClick();
    }

    /** Adds the title rows Tools and Parts, then 1 saw priced in EUR under Parts: the Tools row stays first. */
    static void titlesThenEuroSaw(Activity main) {
        for (String name : new String[]{"Tools", "Parts"}) {
            // Each title is added through its own dialog, Tools first and then Parts.
            main.findViewById(R.id.tv_order_addtitle).performClick();
            Dialog title = ShadowDialog.getLatestDialog();
            ((EditText) title.findViewById(R.id.et_title)).setText(name);
            title.findViewById(R.id.tv_button_ok).performClick();
        }
        main.findViewById(R.id.tv_order_additem).performClick();
        Dialog line = ShadowDialog.getLatestDialog();
        ((Spinner) line.findViewById(R.id.sp_titles)).setSelection(2);
        euroSaw(line);
    }

    @Test
    public void aTitleRowLeavesTheOrderInItsLinesCurrencyAndTakesADeposit() {
        Activity main = newForHarbor(-110);
        titlesThenEuroSaw(main);
        // With only the EUR saw as a line, the form totals in EUR instead of USD.
        assertEquals("99.00 EUR", text(main, R.id.tv_TotalValue));
        // a flat discount of 9 EUR leaves 90 EUR at the saw's 18 % VAT
        currency(main.findViewById(R.id.sp_discounttype), "EUR");
        ((EditText) main.findViewById(R.id.et_discount)).setText("9");
        // 90 * 0.18 = 16.20.
        assertEquals("16.20 EUR", text(main, R.id.tv_VatTotalValue));
        ((EditText) main.findViewById(R.id.et_deposit)).setText("10");
        shadowOf(main).clickMenuItem(R.id.itemSave);
        // Saving with a 10 EUR deposit must leave no error on the deposit field; the test does not
        // wait for the save to finish.
        assertNull(((EditText) main.findViewById(R.id.et_deposit)).getError());
    }

    @Test
    public void deletingTheLastLineZeroesTheTotals() {
        Activity main = newForHarbor(-110);
        line(main, "Drill X200", "2");
        // 2 * 149 = 298.00 USD.
        assertEquals("298.00 USD", text(main, R.id.tv_TotalValue));
        TableLayout rows = main.findViewById(R.id.tl_orderitems);
        // Clicks the first table row that carries a tag, taken to be the added line, and deletes
        // it from the dialog that opens.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).getTag() != null) { rows.getChildAt(i).performClick(); break; }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_button_delete).performClick();
        // With no lines left, both totals drop to zero and are still shown in USD.
        assertEquals("0.00 USD", text(main, R.id.tv_TotalValue));
        assertEquals("0.00 USD", text(main, R.id.tv_GrandTotalValue));
    }
}
