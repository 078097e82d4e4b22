/*
 * Robolectric tests that drive the contact edit form against the server started once per class,
 * then check where each change surfaces: the contacts list, the contact's detail header, or its
 * sharing rights. Each test makes its own contact through Crm.post with a name ending in
 * System.nanoTime, so it finds only its own row. The form is opened either by a long press and the
 * change option or by the detail's edit menu item. Every step that goes to the server or the image
 * loader is followed by Device.waitFor on the screen class or a view state, so no assertion reads
 * a half-loaded screen.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.yalantis.ucrop.UCropActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fContactEditTest {

    /**
     * Starts the server once before all tests of the class; sign-in and every posted record below
     * depend on it.
     */
    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void editedPositionShowsInTheList() {
        Activity main = Device.signIn("demo", "demo123", 0);
        String name = "Edit" + System.nanoTime();
        Crm.post(main, "Contacts/Create", "name", name, "lastname", "Me", "position", "Clerk");
        MyApplication.navDrawer.setSelection(-102, true);
        Crm.longPress(main, name);
        Crm.choose(main.getString(R.string.change));
        // The form counts as ready only when both fields show the posted name and position;
        // waiting on the screen class alone could catch the fields before they are filled.
        Device.waitFor(() -> Crm.screen(main) instanceof fContactEdit && ((EditText) main.findViewById(R.id.et_name)).getText().toString().equals(name)
                && ((EditText) main.findViewById(R.id.et_position)).getText().toString().equals("Clerk"));
        ((EditText) main.findViewById(R.id.et_position)).setText("Head clerk");
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> Crm.screen(main) instanceof fContacts);
        // Saving leads back to fContacts, and Crm.row must find a row with the new position text,
        // so the edit reached the list.
        Crm.row(main, "Head clerk");
    }

    @Test
    public void aPickedPictureShowsInTheContactsHeader() throws Exception {
        String name = "Pic" + System.nanoTime();
        Activity main = fContactDetailTest.detail(name);
        shadowOf(main).clickMenuItem(R.id.itemActionEdit);
        Device.waitFor(() -> Crm.screen(main) instanceof fContactEdit && ((EditText) main.findViewById(R.id.et_name)).getText().toString().equals(name));
        // Writes a blank 160 by 120 JPEG into the external cache, so the pick result below points
        // at a real file.
        File picked = new File(main.getExternalCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Storage permission is granted before the tap on the picture button that needs it.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.iv_addpicture).performClick();
        // The first started activity is the picker; answering it with RESULT_OK and the file Uri
        // makes the form start the crop activity, which becomes the next started intent.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(main).getNextStartedActivity();
        // Builds the crop activity from that intent and feeds its result code and intent back to
        // the form, so the form receives the cropped picture through its normal result path.
        Activity cropped = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(main).receiveResult(crop, shadowOf(cropped).getResultCode(), shadowOf(cropped).getResultIntent());
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> Crm.screen(main) instanceof fContacts);
        Crm.tap(main, name);
        Device.waitFor(() -> Crm.screen(main) instanceof fContactDetail);
        // The loader shows the silhouette while loading and when the address fails; a fetched picture comes as a CircleDrawable.
        ImageView header = main.findViewById(R.id.iv_pictureContact);
        Device.waitFor(() -> header.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);
        // Reopened, the form shows the saved picture (larger than its one-pixel placeholder); tapping it offers to delete it.
        shadowOf(main).clickMenuItem(R.id.itemActionEdit);
        Device.waitFor(() -> Crm.screen(main) instanceof fContactEdit);
        ImageView form = main.findViewById(R.id.profilePicContact);
        Device.waitFor(() -> form.getTag() != null && form.getDrawable() instanceof BitmapDrawable && form.getDrawable().getIntrinsicWidth() > 1);
        form.performClick();
        // The tap on the saved picture must open a dialog whose message is the delete
        // confirmation; its positive button then removes the picture before the save.
        assertEquals(main.getString(R.string.delete_photo_approve), ((TextView) Crm.dialog().findViewById(android.R.id.message)).getText().toString());
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> Crm.screen(main) instanceof fContacts);
        Crm.tap(main, name);
        Device.waitFor(() -> Crm.screen(main) instanceof fContactDetail);
        ImageView cleared = main.findViewById(R.id.iv_pictureContact);
        // After the delete, the loader's requested Uri for the header names the silhouette, and
        // the drawable must not be the round picture.
        Device.waitFor(() -> String.valueOf(ImageLoader.getInstance().getLoadingUriForView(cleared)).contains("silhouette"));
        assertFalse(cleared.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);
    }

    @Test
    public void openingTheSharingDialogKeepsAnOwnerWhoIsNotAmongTheDomainsUsers() {
        // Globex lists only Dana among its users; the contact belongs to Sam.
        Activity main = Device.signIn("demo", "demo123", 1);
        String name = "Owned" + System.nanoTime();
        // Posting ownerid 12 gives the contact an owner other than the signed-in user.
        Crm.post(main, "Contacts/Create", "name", name, "lastname", "Kept", "ownerid", "12");
        MyApplication.navDrawer.setSelection(-102, true);
        Crm.longPress(main, name);
        Crm.choose(main.getString(R.string.change));
        Device.waitFor(() -> Crm.screen(main) instanceof fContactEdit && ((EditText) main.findViewById(R.id.et_name)).getText().toString().equals(name));
        // The sharing dialog is opened and confirmed unchanged, then the form is saved; this
        // sequence must leave the owner in place.
        main.findViewById(R.id.tv_securityrightsHint).performClick();
        Device.waitFor(() -> true);
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> Crm.screen(main) instanceof fContacts);
        Crm.tap(main, name);
        // The expandable content is tapped only once it is shown; expanding it brings up the text
        // Crm.see looks for.
        Device.waitFor(() -> Crm.screen(main) instanceof fContactDetail && main.findViewById(R.id.expandable_view_clickable_content).isShown());
        main.findViewById(R.id.expandable_view_clickable_content).performClick();
        Crm.see(main, "Sam Solo");
    }
}
