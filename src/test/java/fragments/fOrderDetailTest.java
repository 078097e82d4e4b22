/*
 * Robolectric tests of the order detail screen, using orders saved through cOrders.EditPost. Most
 * tests start from orderAwaitingDana: it saves one 149 USD drill at 18 % VAT as user solo with
 * approver 11, clears the stored settings, signs in as demo and opens the order with open(). The
 * grand total 149 * 1.18 = 175.82 comes back in the accounting, PDF and purchase checks. decide()
 * drives the approval dialog and header() reads header texts. Because open() finds rows by name,
 * each test makes its order name unique with System.nanoTime().
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.syvivik.MyApplication;
import com.syvivik.R;

import controllers.cOrders;

import helpers.Config;

import java.util.ArrayList;
import java.util.List;

import models.MeasurementVariable;
import models.ModelOrderAddProduct;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fOrderDetailTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /** An order of one drill (149 USD + 18 % VAT) for Harbor Logistics in stage Received, sent for approval to approverId; returns its id. */
    static int order(Context context, String name, String date, int approverId) {
        List<ModelOrderAddProduct> lines = new ArrayList<>();
        lines.add(new ModelOrderAddProduct("3101", "Acme Drill X200", 1.0, "pcs", 149.0, "USD", "", "18.0", 0.0, 0, null, false, null, null, null, 1, 2, new ArrayList<MeasurementVariable>()));
        // Sends the single line and approverId to EditPost and returns the id from the response's
        // orderEdit. The customer is passed as the string 7301, which the tests later read back as
        // Harbor Logistics.
        return cOrders.EditPost(context, 0, 0, 0, "7301", "", name, date, "", 0.0, 0, 0, 0, 1, "USD", "", "", "", "", null, "",
                lines, 1, 0, "", new ModelSecurityRights(), new ModelSecurityRights(), false, new ModelSecurityRightsOwner(), null, approverId, null).orderEdit.Id;
    }

    /** Solo saves an order of one drill for Harbor Logistics, sent to Dana for approval; then Dana signs in and opens it from the list. */
    static Activity orderAwaitingDana(String name) {
        Activity solo = Device.signIn("solo", "solo123", 0);
        // The order is created in solo's session; approver 11 is the user whom the detail header
        // later names Dana Demo.
        order(solo, name, "2026-1-5", 11);
        // Config.ClearAll runs on the default shared preferences between the two sign-ins, so the
        // demo session starts after solo's settings are cleared.
        new Config(PreferenceManager.getDefaultSharedPreferences(solo)).ClearAll();
        Activity main = Device.signIn("demo", "demo123", 0);
        open(main, name);
        return main;
    }

    /** Opens the order from the order list. */
    static void open(Activity main, String name) {
        // Drawer item -110 gives the list searched here. The wait polls until the list view exists
        // and its text includes the name, because the list can be drawn before its rows are.
        MyApplication.navDrawer.setSelection(-110, true);
        Device.waitFor(() -> main.findViewById(R.id.lstview) != null && Device.texts(main.findViewById(R.id.lstview)).contains(name));
        ListView list = Device.find(main.findViewById(R.id.lstview), ListView.class);
        // Only the children the ListView has laid out are searched. Every matching child is
        // clicked, which means one row when the name is unique.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Device.texts(list.getChildAt(i)).contains(name)) list.performItemClick(list.getChildAt(i), i, i);
        }
        // The detail counts as open only when its header shows exactly this name, not merely when
        // the header view exists.
        Device.waitFor(() -> main.findViewById(R.id.tv_headerOrderName) != null && ((TextView) main.findViewById(R.id.tv_headerOrderName)).getText().toString().equals(name));
    }

    /**
     * Opens the approval dialog from the status control, picks the decision by spinner position
     * and adds a description, then confirms. In the tests below, 0 leads to Approved and 1 to
     * Rejected. ShadowDialog.getLatestDialog() is read right after the click, so the dialog must
     * already be shown by then.
     */
    static void decide(Activity main, int choice, String description) {
        main.findViewById(R.id.tv_headerorderstatusChange).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.sp_customapp_approve_status)).setSelection(choice);
        ((EditText) dialog.findViewById(R.id.et_customapp_approve_description)).setText(description);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String header(Activity main, int id) {
        // A missing view id makes findViewById return null, and the call then fails with a
        // NullPointerException.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void approverRejectsTheOrderAndItsStageStaysLocked() {
        String name = "Reject me " + System.nanoTime();
        Activity main = orderAwaitingDana(name);
        // Before any decision the header names the pending approver, and the stage change control
        // stays hidden.
        assertEquals("Waiting for approval: Dana Demo", header(main, R.id.tv_headerorderstatus));
        assertEquals(View.GONE, main.findViewById(R.id.tv_headerOrderStageChange).getVisibility());
        decide(main, 1, "Price too high");
        Device.waitFor(() -> header(main, R.id.tv_headerorderstatus).startsWith("Rejected: "));
        // After the rejection the header must start with Rejected: and end with the approver's
        // name in parentheses; the stage control stays hidden.
        assertTrue(header(main, R.id.tv_headerorderstatus).endsWith("(Dana Demo)"));
        assertEquals(View.GONE, main.findViewById(R.id.tv_headerOrderStageChange).getVisibility());
        // The header name view's tag holds the order id as an Integer. The order is fetched again
        // with cOrders.Get to check that the description reached the stored approval info.
        assertEquals("Price too high", cOrders.Get(main, (Integer) main.findViewById(R.id.tv_headerOrderName).getTag()).orderGet.ApprovalInfo.ApprovalDescription);
    }

    @Test
    public void approvedOrderChangesStageOnlyWithAStageAndLogsTheChangeAndClosedIsBookedInAccounting() {
        String name = "Approve me " + System.nanoTime();
        Activity main = orderAwaitingDana(name);
        decide(main, 0, "Fine");
        Device.waitFor(() -> header(main, R.id.tv_headerorderstatus).startsWith("Approved: "));
        // The stage control is used only after the header shows Approved.
        main.findViewById(R.id.tv_headerOrderStageChange).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.sp_status)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.sp_stage)).setSelection(0);
        // Status position 1 with stage position 0 must be refused with the stage-required error on
        // tv_stage, and the same dialog is then reused for the retry.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.order_stage_isrequired), ((TextView) dialog.findViewById(R.id.tv_stage)).getError().toString());
        ((Spinner) dialog.findViewById(R.id.sp_stage)).setSelection(2);
        // Stage position 2 yields a stage header that contains Shipped and starts with the
        // closed-fulfilled status string.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> header(main, R.id.tv_headerOrderStage).contains("Shipped"));
        assertTrue(header(main, R.id.tv_headerOrderStage), header(main, R.id.tv_headerOrderStage).startsWith(main.getString(R.string.order_status_closedfulfilled)));

        main.findViewById(R.id.tv_headerOrderStage).performClick();
        // Tapping the stage header opens the change log. The wait needs a dialog other than the
        // stage dialog whose text names Dana Demo.
        Device.waitFor(() -> ShadowDialog.getLatestDialog() != dialog && Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Dana Demo"));
        // The last log line ends with the approver, followed by the new status and stage in
        // parentheses.
        assertTrue(Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).endsWith(" - Dana Demo (Fulfilled - Shipped)\n"));

        // closed as fulfilled, the order's invoice is booked and listed in its Accounting tab
        ShadowDialog.getLatestDialog().dismiss();
        // The order is opened again from the list before switching to the accounting tab, where
        // the booked sales invoice must show the grand total 175.82.
        open(main, name);
        Crm.tab(main, "accounting");
        Device.waitFor(() -> Crm.seen(main).contains(main.getString(R.string.accounting_transactionTypes_SalesInvoice)));
        assertTrue(Crm.seen(main), Crm.seen(main).contains("175.82"));
    }

    @Test
    public void mailSentFromTheOrderIsListedInItsEmailsTab() {
        String name = "Mail me " + System.nanoTime();
        Activity main = orderAwaitingDana(name);
        main.findViewById(R.id.tv_sendmail).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The recipient field is prefilled with the customer's address.
        assertEquals("info@harbor.example", ((EditText) dialog.findViewById(R.id.et_tomail)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_subject)).setText("Your order " + name);
        ((EditText) dialog.findViewById(R.id.et_body)).setText("Ships on Monday.");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until both the mail dialog and the most recently shown dialog are closed before
        // the tab is changed.
        Device.waitFor(() -> !dialog.isShowing() && !ShadowDialog.getLatestDialog().isShowing());
        TabLayout tabs = main.findViewById(R.id.tabLayoutOrder);
        // The emails list is the last tab, so it is found by tab count minus one. The wait needs
        // the sent subject in its list, and the body text must appear there too.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        Device.waitFor(() -> main.findViewById(R.id.lstview) != null && Device.texts(main.findViewById(R.id.lstview)).contains("Your order " + name));
        assertTrue(Device.texts(main.findViewById(R.id.lstview)).contains("Ships on Monday."));
    }

    @Test
    public void pdfOfTheOrderOpensInAViewer() throws Exception {
        String name = "Print me " + System.nanoTime();
        Activity main = orderAwaitingDana(name);
        // Crm.pdf returns the document as text. The check covers the PDF header, the order title,
        // the grand total 149 * 1.18 = 175.82 USD and the end-of-file marker.
        String pdf = Crm.pdf(main);
        assertTrue(pdf, pdf.startsWith("%PDF-1.4") && pdf.contains("Order " + name) && pdf.contains("Grand total 175.82 USD") && pdf.endsWith("%%EOF\n"));
    }

    @Test
    public void orderBecomesAPurchaseWithItsLines() {
        String name = "Buy me " + System.nanoTime();
        Activity main = orderAwaitingDana(name);
        // Conversion goes through the options menu. The purchase screen counts as shown once the
        // activity title is the purchases label and the header still carries the order's name.
        shadowOf(main).clickMenuItem(R.id.itemConvertToPurchase);
        Device.waitFor(() -> main.findViewById(R.id.tv_headerOrderName) != null && header(main, R.id.tv_headerOrderName).equals(name)
                && main.getTitle().toString().equals(main.getString(R.string.nav_purchases)));
        // The lines are awaited on their own; after that, the customer and the 175.82 grand total
        // must have been carried over.
        Device.waitFor(() -> Device.texts(main.findViewById(android.R.id.content)).contains("Acme Drill X200"));
        String purchase = Device.texts(main.findViewById(android.R.id.content));
        assertTrue(purchase, purchase.contains("Harbor Logistics") && purchase.contains("Grand total:\n$ 175.82"));
    }

    /** A drill at 149 USD with 18 % VAT and a saw at 99 USD with 8 %. */
    static List<ModelOrderAddProduct> twoVatRates() {
        // Each line has quantity 1.0, so the VAT is 149 * 0.18 = 26.82 on the drill and 99 * 0.08
        // = 7.92 on the saw.
        List<ModelOrderAddProduct> lines = new ArrayList<>();
        lines.add(new ModelOrderAddProduct("3101", "Acme Drill X200", 1.0, "pcs", 149.0, "USD", "", "18.0", 0.0, 0, null, false, null, null, null, 1, 2, new ArrayList<MeasurementVariable>()));
        lines.add(new ModelOrderAddProduct("3102", "Acme Saw S10", 1.0, "pcs", 99.0, "USD", "", "8.0", 0.0, 0, null, false, null, null, null, 1, 2, new ArrayList<MeasurementVariable>()));
        return lines;
    }

    @Test
    public void flatDiscountOnLinesAtTwoVatRatesLowersEachRatesVatAndTheBalanceDueIsTheRest() {
        Activity main = Device.signIn("demo", "demo123", 0);
        String name = "Two rates " + System.nanoTime();
        // 149 at 18 % and 99 at 8 %, less 48 flat: 200 net, VAT 34.74 * 200 / 248 = 28.02; 100 paid down
        cOrders.EditPost(main, 0, 0, 0, "7301", "", name, "2026-1-5", "", 48.0, 1, 0, 0, 1, "USD", "", "", "", "", null, "",
                twoVatRates(), 1, 100.0, "", new ModelSecurityRights(), new ModelSecurityRights(), false, new ModelSecurityRightsOwner(), null, 12, null);
        // This order is saved and opened within the same demo session, with no change of user.
        open(main, name);
        Device.waitFor(() -> Device.texts(main.findViewById(R.id.tl_orderitems)).contains("Balance due:"));
        String detail = Device.texts(main.findViewById(R.id.tl_orderitems));
        // Each rate's VAT is scaled by the same factor of 200 / 248: 26.82 becomes 21.63 and 7.92
        // becomes 6.39, which sum to 28.02. The grand total is 200 + 28.02 = 228.02, and less the
        // 100 paid that leaves 128.02.
        assertTrue(detail, detail.contains("Total VAT:\n$ 28.02\nGrand total:\n$ 228.02") && detail.contains("Balance due:\n$ 128.02"));
    }
}
