/*
 * Drives the business-card scan from a contact list's camera menu. The test grants camera and
 * storage permission and answers the camera intent by writing an image at the path the app asked
 * for. It then expects the confirmation dialog and the contact create form to carry the scanned
 * email, phone and position.
 */
package helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.syvivik.MyApplication;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import fragments.Crm;
import fragments.fContactCreate;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class CameraScanHelperTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /** The camera is simulated: a picture is written where the app asked for it and the result delivered. */
    @Test
    public void scannedCardPrefillsTheContactForm() throws Exception {
        Activity main = Device.signIn("demo", "demo123", 0);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyApplication.navDrawer.setSelection(-102, true);
        Crm.row(main, "Olivia Stone");
        shadowOf(main).clickMenuItem(R.id.itemCamera);
        // The positive answer to the dialog opened by the menu item is followed by the camera
        // intent read next.
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The file name is the last segment of the EXTRA_OUTPUT Uri that the app put into the
        // intent, placed in the app's folder under the external cache dir.
        File picture = new File(main.getExternalCacheDir() + "/TeamGram/" + camera.<android.net.Uri>getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT).getLastPathSegment());
        // ImageIO writes a blank 400 by 250 RGB JPEG there; receiveResult then hands RESULT_OK
        // back to the activity, as the camera would.
        ImageIO.write(new BufferedImage(400, 250, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Device.waitFor(() -> Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("nora@vance.example"));
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        // The second positive press leads to fContactCreate, whose fields must hold the values the
        // dialog showed.
        Device.waitFor(() -> Crm.screen(main) instanceof fContactCreate);
        assertEquals("nora@vance.example", ((EditText) main.findViewById(R.id.et_emailwork)).getText().toString());
        assertEquals("+1 555 0199", ((EditText) main.findViewById(R.id.et_phonework)).getText().toString());
        assertEquals("Purchasing Manager", ((EditText) main.findViewById(R.id.et_position)).getText().toString());
    }
}
