/*
 * Robolectric tests for the lead detail screen and the screens it leads to: status change, mails
 * tab, conversion, edit form, and the camera path of that form. The detail helper posts a lead
 * with a work e-mail and opens it from the drawer. It returns once the detail shows that address,
 * so every test starts from a loaded fLeadDetail. Each test names its lead with System.nanoTime so
 * it finds only its own row, and it waits on the screen class plus shown text after each step that
 * goes to the server.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.yalantis.ucrop.UCropActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import models.ModelLeadMails;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fLeadDetailTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    static Activity detail(String name, String company) {
        Activity main = Device.signIn("demo", "demo123", 0);
        Crm.post(main, "Leads/Edit", "name", name, "lastname", "Lead", "companyname", company, "position", "Buyer", "emailwork", "buyer@lead.example", "Status", "0");
        MyApplication.navDrawer.setSelection(-115, true);
        Crm.tap(main, name);
        // Waiting for the e-mail text as well as the detail class ensures the lead's data has
        // arrived before a test clicks anything.
        Device.waitFor(() -> Crm.screen(main) instanceof fLeadDetail && Crm.seen(main).contains("buyer@lead.example"));
        return main;
    }

    @Test
    public void statusChangeShowsInTheHeaderAndMailsInTheEmailsTab() {
        String name = "Stat" + System.nanoTime();
        Activity main = detail(name, "Status Co");
        main.findViewById(R.id.tv_headerLeadStatusChange).performClick();
        // The status dialog is the latest dialog; its spinner and reason field are found through
        // its window's decor view.
        android.view.View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((Spinner) dialog.findViewById(R.id.sp_status)).setSelection(2);
        ((EditText) dialog.findViewById(R.id.et_reason)).setText("Budget approved");
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        // After spinner position 2 is confirmed with a reason, the header must show the qualified
        // label.
        Device.waitFor(() -> ((TextView) main.findViewById(R.id.tv_headerLeadStatus)).getText().toString().contains(main.getString(R.string.lead_status_qualifed)));
        Crm.sendMail(main, "Welcome " + name);
        Crm.tab(main, "emails");
        // The lead's header fills this small screen: the mails list is read from its adapter.
        Device.waitFor(() -> Crm.screen(main) instanceof fLeadEmails && Device.find(Crm.screen(main).getView(), ListView.class).getCount() > 1);
        ListView mails = Device.find(Crm.screen(main).getView(), ListView.class);
        // The count above 1 guarantees an entry at position 1, and that entry must be the mail
        // just sent.
        assertEquals("Welcome " + name, ((ModelLeadMails.Mail) mails.getItemAtPosition(1)).Subject);
    }

    @Test
    public void conversionMakesTheContactCompanyAndDeal() {
        String name = "Conv" + System.nanoTime();
        Activity main = detail(name, name + " Co");
        // Converting opens fLeadConverted, which must show the contact's full name (first name
        // plus the last name Lead), the company and the converted message.
        shadowOf(main).clickMenuItem(R.id.itemConvertLead);
        Device.waitFor(() -> Crm.screen(main) instanceof fLeadConverted);
        String seen = Crm.seen(main);
        assertTrue(seen, seen.contains(name + " Lead") && seen.contains(name + " Co") && seen.contains(main.getString(R.string.lead_converted)));
        MyApplication.navDrawer.setSelection(-102, true);
        // The new contact's row in the list under drawer item -102 must carry the company too, so
        // the conversion produced both.
        assertTrue(Device.texts(Crm.row(main, name + " Lead")).contains(name + " Co"));
    }

    @Test
    public void editedLeadShowsInItsDetail() {
        String name = "Ed" + System.nanoTime();
        Activity main = detail(name, "Edit Co");
        shadowOf(main).clickMenuItem(R.id.itemActionEdit);
        // Waits for the posted position to appear in the form, so the edits are not typed into
        // fields that are still being filled.
        Device.waitFor(() -> Crm.screen(main) instanceof fLeadEdit && ((EditText) main.findViewById(R.id.et_position)).getText().toString().equals("Buyer"));
        ((EditText) main.findViewById(R.id.et_position)).setText("Chief buyer");
        ((EditText) main.findViewById(R.id.et_emailwork)).setText("chief@lead.example");
        shadowOf(main).clickMenuItem(R.id.itemSave);
        // After the save the detail comes back; the new e-mail is waited for, then the new
        // position is checked.
        Device.waitFor(() -> Crm.screen(main) instanceof fLeadDetail && Crm.seen(main).contains("chief@lead.example"));
        assertTrue(Crm.seen(main).contains("Chief buyer"));
    }

    @Test
    public void aPhotoTakenWhileTheAppWasEndedStillGoesToCroppingInTheLeadForm() throws Exception {
        String name = "Cam" + System.nanoTime();
        Activity main = detail(name, "Camera Co");
        shadowOf(main).clickMenuItem(R.id.itemActionEdit);
        Device.waitFor(() -> Crm.screen(main) instanceof fLeadEdit && ((EditText) main.findViewById(R.id.et_position)).getText().toString().equals("Buyer"));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.iv_addfilefromcamera).performClick();
        // Keeps the camera intent and its request code; the code is needed later to deliver the
        // result to the rebuilt activity.
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        // The camera writes the photo to the file it was handed (the app's cache folder TeamGram).
        File photo = new File(new File(main.getExternalCacheDir(), "TeamGram"), ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The system ends the app behind the camera and brings the form back from its saved state.
        Bundle state = new Bundle();
        // Saves the instance state, then builds a new activity of the same class with the same
        // intent from that state, so only the rebuilt form is there when the result arrives.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        Activity restored = Robolectric.buildActivity(main.getClass(), main.getIntent()).setup(state).get();
        Device.waitFor(() -> Crm.screen(restored) instanceof fLeadEdit);
        // Delivers RESULT_OK with null data straight to the rebuilt activity under the original
        // request code, because the photo was written to the output file; the next started
        // activity must be the crop screen.
        shadowOf(restored).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertEquals(new ComponentName(restored, UCropActivity.class), shadowOf(restored).getNextStartedActivity().getComponent());
    }
}
