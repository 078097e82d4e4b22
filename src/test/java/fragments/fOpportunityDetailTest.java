/*
 * Robolectric tests for the deal detail screen: a quick stage change with mails, an edit, a
 * related contact kept across a second save, and deletion from each sales list. The detail helpers
 * post a deal tied to related entity 7301 and open it from the drawer, returning once the detail
 * shows the stage Qualification. The one-argument detail calls the three-argument one with 700
 * USD. The static delete helper is shared: it opens a record from a drawer item's list, removes it
 * from its detail and waits for the given list class.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvivik.MyApplication;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import controllers.cOrders;

import helpers.Config;

import java.util.ArrayList;

import models.ModelOpportunityMails;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fOpportunityDetailTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    static Activity detail(String name) {
        return detail(name, "700", "USD");
    }

    static Activity detail(String name, String amount, String currency) {
        Activity main = Device.signIn("demo", "demo123", 0);
        Crm.post(main, "Opportunities/Create", "Name", name, "Amount", amount, "CurrencyName", currency, "Status", "0", "Stage", "0", "CustomStageId", "1", "RelatedEntityId", "7301");
        MyApplication.navDrawer.setSelection(-104, true);
        Crm.tap(main, name);
        Device.waitFor(() -> Crm.screen(main) instanceof fOpportunityDetail && Crm.seen(main).contains("Qualification"));
        return main;
    }

    @Test
    public void quickStageChangeShowsInTheHeaderAndMailsInTheEmailsTab() {
        String name = "Quick" + System.nanoTime();
        Activity main = detail(name);
        main.findViewById(R.id.tv_headerOppStatusChange).performClick();
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.sp_stage)).setSelection(2);
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        Device.waitFor(() -> ((TextView) main.findViewById(R.id.tv_headerOppStage)).getText().toString().contains("Proposal"));
        Crm.sendMail(main, "Quote " + name);
        Crm.tab(main, "emails");
        Device.waitFor(() -> Crm.screen(main) instanceof fOpportunityEmails && Device.find(Crm.screen(main).getView(), ListView.class).getCount() > 1);
        ListView mails = Device.find(Crm.screen(main).getView(), ListView.class);
        // The count above 1 guarantees that position 1 exists; it must hold the mail just sent.
        assertEquals("Quote " + name, ((ModelOpportunityMails.Mail) mails.getItemAtPosition(1)).Subject);
    }

    @Test
    public void editedDealShowsInItsDetail() {
        String name = "Ed" + System.nanoTime();
        Activity main = detail(name);
        shadowOf(main).clickMenuItem(R.id.itemActionEdit);
        Device.waitFor(() -> Crm.screen(main) instanceof fOpportunityEdit && ((EditText) main.findViewById(R.id.et_opportunityname)).getText().toString().equals(name));
        ((EditText) main.findViewById(R.id.et_opportunityname)).setText(name + " v2");
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> Crm.screen(main) instanceof fOpportunityDetail && Crm.seen(main).contains(name + " v2"));
    }

    @Test
    public void aRelatedContactStaysWhenTheDealIsSavedAgain() {
        String name = "Rel" + System.nanoTime();
        Activity main = Device.signIn("demo", "demo123", 0);
        // The deal is posted with related entity 7311, whose contact name the detail must show
        // before the edit.
        Crm.post(main, "Opportunities/Create", "Name", name, "Status", "0", "Stage", "0", "CustomStageId", "1", "RelatedEntityId", "7301", "RelatedEntitiesIds", "7311");
        MyApplication.navDrawer.setSelection(-104, true);
        Crm.tap(main, name);
        Device.waitFor(() -> Crm.screen(main) instanceof fOpportunityDetail && Crm.seen(main).contains("Olivia Stone"));
        shadowOf(main).clickMenuItem(R.id.itemActionEdit);
        Device.waitFor(() -> Crm.screen(main) instanceof fOpportunityEdit && ((EditText) main.findViewById(R.id.et_opportunityname)).getText().toString().equals(name));
        ((EditText) main.findViewById(R.id.et_opportunityname)).setText(name + " v2");
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> Crm.screen(main) instanceof fOpportunityDetail && Crm.seen(main).contains(name + " v2"));
        // After the rename and the save, the related contact's name must still be on the detail.
        assertTrue(Crm.seen(main).contains("Olivia Stone"));
    }

    /** Opens the record from the drawer item's list, deletes it from its detail (menu Delete, Yes) and waits for the list (it comes back once the server has deleted it). */
    static void delete(Activity main, long drawerId, String name, Class<?> list) {
        MyApplication.navDrawer.setSelection(drawerId, true);
        Crm.tap(main, name);
        // Any screen whose class name ends in Detail qualifies, so the same helper serves deals,
        // proposals, purchases and orders; the record's name must also be shown.
        Device.waitFor(() -> Crm.screen(main).getClass().getSimpleName().endsWith("Detail") && Crm.seen(main).contains(name));
        shadowOf(main).clickMenuItem(R.id.itemActionRemove);
        // The positive button of the confirmation dialog carries out the removal.
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        Device.waitFor(() -> list.isInstance(Crm.screen(main)));
    }

    @Test
    public void deleteFromEachSalesDetailReturnsToItsList() {
        String name = "Gone" + System.nanoTime();
        Activity main = detail(name);
        // A proposal and a purchase get the same name as the deal, so one name finds the record in
        // each list.
        fProposalsTest.proposal(main, name, 1, "");
        fPurchasesTest.purchase(main, name, 1);
        delete(main, -104, name, fOpportunities.class);
        delete(main, -111, name, fProposals.class);
        delete(main, -114, name, fPurchases.class);
        // Clears the stored settings of the first session before signing in with account index 1.
        new Config(PreferenceManager.getDefaultSharedPreferences(main)).ClearAll();
        Activity globex = Device.signIn("demo", "demo123", 1); // orders may be deleted in globex only
        // The order is created through cOrders.EditPost with the test's name among its fields, so
        // the delete helper can find it by that name in the list under drawer item -110.
        cOrders.EditPost(globex, 0, 0, 0, "7351", "", name, "2026-1-5", "", 0.0, 0, 0, 0, 1, "EUR", "", "", "", "", null, "", new ArrayList<>(), 1, 0, "",
                new ModelSecurityRights(), new ModelSecurityRights(), false, new ModelSecurityRightsOwner(), null, 0, null);
        delete(globex, -110, name, fOrders.class);
    }
}
