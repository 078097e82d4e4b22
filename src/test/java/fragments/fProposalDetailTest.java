/*
 * Drives the proposal detail screen. It moves a proposal through its stages with the stage dialog,
 * then answers the follow-up dialogs that offer to set the related opportunity's amount to the
 * accepted total and then to close it. It also checks conversion of that total into the
 * opportunity's currency, and VAT after a flat discount. The helpers are used in order: open finds
 * the proposal in the list, accept calls changeStage twice and returns the update offer, and the
 * tests press its buttons and check the stored opportunity or the shown totals. Names carry
 * System.nanoTime so each run's rows are unique.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvivik.MyApplication;
import com.syvivik.R;

import controllers.cOpportunity;
import controllers.cProposals;

import models.ModelOpportunity;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fProposalDetailTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /**
     * Opens the stage dialog from the header, picks the spinner position and confirms. The dialog
     * is returned so callers can tell it apart from the next one shown.
     */
    static AlertDialog changeStage(Activity main, int position) {
        main.findViewById(R.id.tv_headerProposalStageChange).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.sp_stage)).setSelection(position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /** Submits, then accepts the open proposal; returns the offer to update the deal's amount. */
    static AlertDialog accept(Activity main, String deal) {
        // Position 1 submits the draft; waiting for the header text keeps the second change from
        // racing the first.
        changeStage(main, 1);
        Device.waitFor(() -> fOrderEditTest.text(main, R.id.tv_headerProposalStage).startsWith(main.getString(R.string.proposal_stage_submitted)));
        // Position 4 is the accepted stage, as the wait below confirms on the header text.
        AlertDialog stage = changeStage(main, 4);
        // The latest dialog must differ from the stage dialog and its text must begin with the
        // update label, the deal name and a newline, so the returned dialog is the amount offer
        // and not a leftover.
        Device.waitFor(() -> ShadowDialog.getLatestDialog() != stage && fOrderEditTest.text(main, R.id.tv_headerProposalStage).startsWith(main.getString(R.string.proposal_stage_accepted))
                && Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith(main.getString(R.string.update) + ": " + deal + "\n"));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the proposal of that name from the proposals list. */
    static void open(Activity main, String name) {
        MyApplication.navDrawer.setSelection(-111, true);
        // Waits until the total bar exists and the name is on screen, so the list has loaded
        // before it is scanned.
        Device.waitFor(() -> main.findViewById(R.id.tv_totalbar) != null && Device.texts(main.findViewById(android.R.id.content)).contains(name));
        RecyclerView list = Device.find(main.findViewById(android.R.id.content), RecyclerView.class);
        // Only child views currently laid out are searched, and every matching row is clicked, so
        // proposal names must be unique.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Device.texts(list.getChildAt(i)).contains(name)) list.getChildAt(i).performClick();
        }
    }

    @Test
    public void acceptedProposalOffersToBringItsOpportunityToTheAcceptedTotal() {
        Activity main = Device.signIn("demo", "demo123", 0);
        String deal = "Deal " + System.nanoTime(), name = "Quote " + System.nanoTime();
        // Creates an open opportunity of 1000 USD; its id ties the proposal to it below.
        int opportunity = cOpportunity.EditPost(main, 0, "7301", "", deal, "", "", 1000.0, "USD", null, null, null, null, 0, 0, null, null, "", false,
                "", "", 0, "", "", new ModelSecurityRights(), new ModelSecurityRights(), false, new ModelSecurityRightsOwner(), null, null).opportunityEdit.Id;
        // Two drills at 149 USD give a proposal total of 298 USD.
        fProposalsTest.proposal(main, name, 2, String.valueOf(opportunity));

        open(main, name);
        Device.waitFor(() -> main.findViewById(R.id.tv_headerProposalName) != null && fOrderEditTest.text(main, R.id.tv_headerProposalName).equals(name));

        AlertDialog update = accept(main, deal);
        // The offer quotes the new total first and the current amount second.
        assertTrue(Device.texts(update.getWindow().getDecorView()), Device.texts(update.getWindow().getDecorView())
                .contains(main.getString(R.string.proposal_openproposal_updateconfirmation, "298.0 USD", "1000.0 USD")));

        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // with the opportunity still open, the next question is whether to close it
        Device.waitFor(() -> Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .startsWith(main.getString(R.string.close) + ": " + deal + "\n" + main.getString(R.string.proposal_openproposal_closeconfirmation)));
        ModelOpportunity stored = cOpportunity.Get(main, opportunity).opportunitydetail;
        // After accepting, the stored amount is the proposal's 298 in the same currency, and
        // status 0 shows the deal was not closed.
        assertEquals("298.0 USD, status 0", stored.Amount + " " + stored.CurrencyName + ", status " + stored.Status);
    }

    @Test
    public void acceptedUsdProposalOffersItsTotalConvertedIntoTheEurDealsCurrency() {
        String deal = "Euro deal " + System.nanoTime(), name = "Dollar quote " + System.nanoTime();
        // Creates a deal of 2500 in EUR and returns with its detail screen open.
        Activity main = fOpportunityDetailTest.detail(deal, "2500", "EUR");
        Crm.tab(main, "proposals");
        // Text in the total bar means the proposals tab has loaded before the floating button is
        // tapped.
        Device.waitFor(() -> Crm.screen(main) instanceof fProposals && fOrderEditTest.text(main, R.id.tv_totalbar).length() > 0);
        main.findViewById(R.id.fab).performClick();
        Device.waitFor(() -> main.findViewById(R.id.et_order_subject) != null);
        ((EditText) main.findViewById(R.id.et_order_subject)).setText(name);
        fOrderEditTest.line(main, "Drill X200", "2"); // 298 USD, 327.8 EUR at the domain's rates (USD 1.0, EUR 1.1)
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> main.findViewById(R.id.tv_headerProposalName) != null && fOrderEditTest.text(main, R.id.tv_headerProposalName).equals(name));

        String update = Device.texts(accept(main, deal).getWindow().getDecorView());
        // The offer states the total in the deal's currency against the deal's current 2500.0 EUR.
        assertTrue(update, update.contains(main.getString(R.string.proposal_openproposal_updateconfirmation, "327.8 EUR", "2500.0 EUR")));
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        Device.waitFor(() -> Device.texts(Crm.dialog().getWindow().getDecorView()).startsWith(main.getString(R.string.close) + ": " + deal + "\n"));
        Crm.press(DialogInterface.BUTTON_NEGATIVE); // the deal stays open
        // The deal's list row then shows the updated amount with the euro sign and two decimals.
        MyApplication.navDrawer.setSelection(-104, true);
        String row = Device.texts(Crm.row(main, deal));
        assertTrue(row, row.contains("€ 327.80"));
    }

    @Test
    public void flatDiscountOnLinesAtTwoVatRatesLowersTheTotalVat() {
        Activity main = Device.signIn("demo", "demo123", 0);
        String name = "Two rates " + System.nanoTime();
        // 149 at 18 % and 99 at 8 %, less 48 flat: 200 net, VAT 34.74 * 200 / 248 = 28.02
        cProposals.EditPost(main, 0, 0, 0, "7301", "", name, null, "", "", "", "", null, "", "", fOrderDetailTest.twoVatRates(), false, 48.0, 1, "USD", 1,
                new ModelSecurityRights(), new ModelSecurityRights(), false, new ModelSecurityRightsOwner(), 0, null, 0);
        open(main, name);
        // Waits until the items table has loaded down to its grand total row.
        Device.waitFor(() -> main.findViewById(R.id.tl_proposalitems) != null && Device.texts(main.findViewById(R.id.tl_proposalitems)).contains("Grand total:"));
        String detail = Device.texts(main.findViewById(R.id.tl_proposalitems));
        // The grand total is the 200 net plus 28.02 VAT.
        assertTrue(detail, detail.contains("Total VAT:\n$ 28.02\nGrand total:\n$ 228.02"));
    }
}
