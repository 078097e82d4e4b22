/*
 * Tests the detail screen of a custom application document: archiving, an approver changing the
 * status, sending a mail that is kept with the document, and opening its PDF. createAndOpen builds
 * a fresh document through the create form with a unique subject and opens it. openSeeded opens an
 * existing document from the list with the other account's credentials. The approval test hands
 * the document from its creator to that account and clears the stored Config in between.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.syvivik.BaseActivity;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import helpers.Config;
import models.ModelOwnIndividual;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fCustomAppDetailTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    static BaseActivity createAndOpen(String user, String password, String subject) {
        BaseActivity main = fCustomAppCreateTest.openForm(user, password);
        ((EditText) main.findViewById(3)).setText(subject);
        fCustomAppCreateTest.saveAndOpen(main, subject);
        return main;
    }

    static BaseActivity openSeeded(String subject) {
        BaseActivity main = fCustomAppCreateTest.openList("solo", "solo123");
        fCustomAppCreateTest.open(main, subject);
        return main;
    }

    @Test
    public void anArchivedDocumentLeavesTheList() {
        String subject = "Old fence " + System.nanoTime();
        BaseActivity main = createAndOpen("solo", "solo123", subject);
        // Archiving is confirmed by the archived marker becoming visible and the operation's text
        // turning into the remove variant.
        main.findViewById(R.id.tv_archiveoperation).performClick();
        Device.waitFor(() -> main.findViewById(R.id.tv_isarchived).isShown());
        assertEquals(main.getString(R.string.customapp_archive_remove), ((TextView) main.findViewById(R.id.tv_archiveoperation)).getText().toString());
        main.onBackPressed();
        // The list must have loaded before listed is checked, so that a seeded document shows
        // while the archived one is gone.
        fCustomAppCreateTest.loaded(main);
        assertTrue(fCustomAppCreateTest.listed(main, "Roof inspection"));
        assertFalse(fCustomAppCreateTest.listed(main, subject));
    }

    @Test
    public void theApproverChangesTheStatus() {
        BaseActivity main = fCustomAppCreateTest.openForm("demo", "demo123");
        String subject = "New laptop " + System.nanoTime();
        ((EditText) main.findViewById(3)).setText(subject);
        Spinner approver = main.findViewById(R.id.sp_approval);
        // Selects the approver by matching each spinner item's Name. If none matches, the spinner
        // keeps its current selection.
        for (int i = 0; i < approver.getCount(); i++)
            if (((ModelOwnIndividual) approver.getItemAtPosition(i)).Name.equals("Sam Solo")) approver.setSelection(i);
        fCustomAppCreateTest.saveAndOpen(main, subject);
        // The creator is not shown the stage change header for the saved document.
        assertFalse(main.findViewById(R.id.tv_headerDocumentStageChange).isShown());
        // Clears the stored settings before openSeeded signs in again with the approver's
        // credentials.
        new Config(PreferenceManager.getDefaultSharedPreferences(main)).ClearAll();

        BaseActivity approverScreen = openSeeded(subject);
        approverScreen.findViewById(R.id.tv_headerDocumentStageChange).performClick();
        ((Spinner) Crm.dialog().findViewById(R.id.sp_customapp_approve_status)).setSelection(0);
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        String approved = approverScreen.getString(R.string.customapp_approve_status_approved);
        Device.waitFor(() -> ((TextView) approverScreen.findViewById(R.id.tv_headerDocumentStage)).getText().toString().startsWith(approved));
        approverScreen.onBackPressed();
        fCustomAppCreateTest.loaded(approverScreen);
        View row = Crm.row(approverScreen, subject);
        // The list row shows the status label followed by a colon and a space.
        assertTrue(Device.texts(row), Device.texts(row).contains(approved + ": "));
    }

    @Test
    public void aSentMailIsKeptWithTheDocument() {
        BaseActivity main = openSeeded("Boiler service");
        main.findViewById(R.id.tv_sendmail).performClick();
        String subject = "Your boiler " + System.nanoTime();
        ((EditText) Crm.dialog().findViewById(R.id.et_tomail)).setText("owner@example.com");
        ((EditText) Crm.dialog().findViewById(R.id.et_subject)).setText(subject);
        ((EditText) Crm.dialog().findViewById(R.id.et_body)).setText("The service is booked.");
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        String sent = main.getString(R.string.sales_mailsent);
        // Searches the text of the whole window for the sent message.
        Device.waitFor(() -> Device.texts(main.getWindow().getDecorView()).contains(sent));

        // The document is reopened before its emails tab is checked, so the mail must appear after
        // a fresh open.
        main.onBackPressed();
        fCustomAppCreateTest.open(main, "Boiler service");
        TabLayout tabs = main.findViewById(R.id.tabLayoutCustomAppDoc);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if ("emails".equals(tabs.getTabAt(i).getTag())) tabs.getTabAt(i).select();
        Device.waitFor(() -> Device.texts(main.findViewById(R.id.content_frame)).contains(subject));
    }

    @Test
    public void thePdfOfTheDocumentOpens() throws Exception {
        BaseActivity main = openSeeded("Roof inspection");
        String pdf = Crm.pdf(main);
        // The text must start with the PDF signature and contain the subject as a parenthesised
        // PDF string.
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("(Roof inspection)"));
    }
}
