/*
 * Tests the accounting form fAccountingCreate after Device.server has run for the class. Each test
 * opens accounts through fAccountsTest.accounts and seeds items through fAccountsTest.item or
 * cAccounting.EditPost. It reaches the form from the list's context menu, the detail screen or the
 * create button, saves from the options menu and reads the item back with stored or cAccounting.
 * formLoaded must follow any step that opens the form, before its fields are read.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import controllers.cAccounting;
import controllers.cNote;
import models.ModelAccountingDetail;
import models.ModelSpinnerKeyValue;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fAccountingCreateTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /** Waits for the form to have loaded its data. */
    static void formLoaded(FragmentActivity main) {
        // The form counts as loaded only when it is the content fragment and its sv_container is
        // visible.
        Device.waitFor(() -> Crm.screen(main) instanceof fAccountingCreate && Crm.screen(main).getView().findViewById(R.id.sv_container).getVisibility() == View.VISIBLE);
    }

    /** Shows the transactions, long-taps the item's row and picks the context menu entry. */
    static void contextMenu(FragmentActivity main, String description, String entry) {
        shadowOf(main).clickMenuItem(-5);
        Device.waitFor(() -> main.findViewById(R.id.tv_pagetotal).getVisibility() == View.VISIBLE);
        Crm.longPress(main, description);
        ListView menu = Device.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Matches the entry by its title and item-clicks it with a null view and the position as
        // id; if no title matches, nothing is clicked.
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (String.valueOf(menu.getAdapter().getItem(i)).equals(entry)) menu.performItemClick(null, i, i);
        formLoaded(main);
    }

    /** Taps the create button and picks the transaction type. */
    static void newItem(FragmentActivity main, String type) {
        main.findViewById(R.id.fab).performClick();
        ListView types = Device.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Only ModelSpinnerKeyValue rows are compared, by value; other rows in the type dialog are
        // skipped.
        for (int i = 0; i < types.getCount(); i++)
            if (types.getItemAtPosition(i) instanceof ModelSpinnerKeyValue && ((ModelSpinnerKeyValue) types.getItemAtPosition(i)).getValue().equals(type))
                types.performItemClick(null, i, i);
        formLoaded(main);
    }

    static ModelAccountingDetail stored(FragmentActivity main, int id) {
        return cAccounting.Get(main, id).accountingDetail;
    }

    @Test
    public void anItemOfAnotherDomainSendsToSignInWithoutACrash() {
        FragmentActivity main = (FragmentActivity) Device.signIn("demo", "demo123", 0);
        android.os.Bundle args = new android.os.Bundle();
        args.putString("selectedDomainOfId", "globex");
        fAccountingCreate create = new fAccountingCreate();
        create.setArguments(args);
        // The item's domain is globex while demo is signed in. commitNow attaches at once, so the
        // activity started while attaching is already on the shadow, and reaching the assertion
        // shows the attach did not throw.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, create).commitNow();
        assertEquals("com.syvivik.LoginActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void receivePaymentFromTheListSettlesTheInvoiceAndCreditsTheAccount() {
        FragmentActivity main = fAccountsTest.accounts();
        String description = "Pay " + System.nanoTime();
        int invoice = fAccountsTest.item(main, 3130, 2, 250, description);
        double before = fAccountsTest.balance(main, 3130);
        contextMenu(main, description, "Receive payment");
        // The form is prefilled with the invoice's 250 formatted as a double.
        assertEquals("250.0", ((EditText) main.findViewById(R.id.et_amount)).getText().toString());
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> Crm.screen(main) instanceof fAccountingDetail);
        assertEquals(0, stored(main, invoice).OutstandingBalance, 0);
        // The account must rise by exactly the payment: a balance of 1000 before must read 1250
        // after, within 0.001.
        assertEquals(before + 250, fAccountsTest.balance(main, 3130), 0.001);
    }

    @Test
    public void returnFromDetailIsRefusedBeyondItsAmountAndThenCreditsTheAccount() {
        FragmentActivity main = fAccountsTest.accounts();
        String description = "Return " + System.nanoTime();
        int invoice = fAccountsTest.item(main, 3130, 2, 300, description);
        double before = fAccountsTest.balance(main, 3130);
        fAccountingDetailTest.open(main, description);
        main.findViewById(R.id.tv_transactionTypeReturnThis).performClick();
        formLoaded(main);
        ((EditText) main.findViewById(R.id.et_amount)).setText("100");
        shadowOf(main).clickMenuItem(R.id.itemSave);
        // Idling lets the save attempt finish. Staying on the form with the invoice still at -300
        // shows the return of 100 was refused.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Crm.screen(main) instanceof fAccountingCreate);
        assertEquals(-300, stored(main, invoice).OutstandingBalance, 0);

        ((EditText) main.findViewById(R.id.et_amount)).setText("300");
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> Crm.screen(main) instanceof fAccountingDetail);
        assertEquals(0, stored(main, invoice).OutstandingBalance, 0);
        assertEquals(before + 300, fAccountsTest.balance(main, 3130), 0.001);
        // The full 300 is accepted, settles the invoice to 0 and credits the account. It is the
        // only return recorded, so the refused attempt stored nothing.
        assertEquals(1, stored(main, invoice).Returns.size());
    }

    @Test
    public void editFromDetailMenuStoresTheChange() {
        FragmentActivity main = fAccountsTest.accounts();
        String description = "Edit " + System.nanoTime();
        int invoice = fAccountsTest.item(main, 3132, 2, 80, description);
        fAccountingDetailTest.open(main, description);
        shadowOf(main).clickMenuItem(R.id.itemEdit);
        formLoaded(main);
        assertEquals(description, ((EditText) main.findViewById(R.id.et_description)).getText().toString());
        ((EditText) main.findViewById(R.id.et_description)).setText(description + " fixed");
        ((EditText) main.findViewById(R.id.et_amount)).setText("85");
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> Crm.screen(main) instanceof fAccountingDetail);
        assertEquals(description + " fixed", stored(main, invoice).Description);
        // An amount entered as 85 is stored as -85 on this item.
        assertEquals(-85, stored(main, invoice).Amount, 0);
    }

    @Test
    public void newItemWithoutAmountOrAccountIsRefusedByTheForm() {
        FragmentActivity main = fAccountsTest.accounts();
        // Takes the item total first, so the last assertion can prove nothing was stored.
        int items = cAccounting.Index(main, 1, 20, -5).accountingsTotalCount;
        newItem(main, "Sales invoice");
        shadowOf(main).clickMenuItem(R.id.itemSave);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((EditText) main.findViewById(R.id.et_amount)).getError());
        assertNotNull(((EditText) main.findViewById(R.id.et_paidbyVal)).getError());
        assertEquals(items, cAccounting.Index(main, 1, 20, -5).accountingsTotalCount);
    }

    @Test
    public void attachmentDeletedInTheEditFormIsGoneFromTheItem() throws Exception {
        FragmentActivity main = fAccountsTest.accounts();
        File file = new File(main.getCacheDir(), "receipt.txt");
        Files.write(file.toPath(), "paid".getBytes());
        // Uploads the file first and passes its id to EditPost as a string, so the item is created
        // with one attachment.
        int attachment = cNote.SaveAttachment(main, file.getPath()).postAttachments.Attachments.get(0).Id;
        String description = "Attached " + System.nanoTime();
        int item = cAccounting.EditPost(main, 3132, 0, String.valueOf(attachment), "2024-6-1", "", "", 6, 0, 20.0, description, "USD", 0, null, "", 0).accountingEditPost.Id;
        assertEquals(1, stored(main, item).Attachments.size());
        fAccountingDetailTest.open(main, description);
        shadowOf(main).clickMenuItem(R.id.itemEdit);
        formLoaded(main);
        GridView grid = main.findViewById(item);
        // Tapping the first attachment and confirming deletes it. The grid must empty and the
        // server must then list no attachments on the item.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        Device.waitFor(() -> grid.getAdapter().getCount() == 0);
        assertEquals(0, stored(main, item).Attachments.size());
    }
}
