/*
 * Robolectric tests for the edit screen of a seeded custom-application document, reached through
 * fCustomAppDetailTest.openSeeded and the edit menu item. One test types new text into field 101,
 * confirms the location dialog behind view 117, saves, and expects the detail table to show both
 * the new text and a location note dated today. The other expects a document with no stored
 * location to open for edit with its title in field 3. Device.server runs once per class, before
 * either test.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.widget.EditText;

import com.syvivik.BaseActivity;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fCustomAppEditTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /** The map shows no tiles here: its OK keeps the stored place with the time it was confirmed. */
    @Test
    public void theLocationPickerAndAnEditedTextReachTheServer() {
        BaseActivity main = fCustomAppDetailTest.openSeeded("Roof inspection");
        shadowOf(main).clickMenuItem(R.id.itemActionEdit);
        Device.waitFor(() -> main.findViewById(R.id.ll_Infos) != null && main.findViewById(117) != null);
        // The nanoTime suffix gives the text a different value on each run, so the later contains
        // check cannot be satisfied by an earlier save.
        String details = "Ladder needed " + System.nanoTime();
        ((EditText) main.findViewById(101)).setText(details);
        // The permission is granted before view 117 is clicked, so it is already in place when the
        // picker is opened.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.findViewById(117).performClick();
        Crm.press(DialogInterface.BUTTON_POSITIVE);
        // The tag is pipe-separated, with 41.01, 28.97 and 12.0 first; the rest holds the
        // confirmation time, which differs on each run, so only the prefix is compared.
        assertTrue(main.findViewById(117).getTag().toString().startsWith("41.01|28.97|12.0|"));
        shadowOf(main).clickMenuItem(R.id.itemSave);
        // Waits for the table to exist and to hold the edited text, which shows that the save was
        // stored and the detail screen was rebuilt.
        Device.waitFor(() -> main.findViewById(R.id.tl_documentinfos) != null && Device.texts(main.findViewById(R.id.tl_documentinfos)).contains(details));
        String today = main.getString(R.string.reldate_today);
        // The location note is followed by " (" and the localized word for today, because the
        // place was confirmed during this same test.
        assertTrue(Device.texts(main.findViewById(R.id.tl_documentinfos)).contains(main.getString(R.string.note_location) + " (" + today));
    }

    @Test
    public void aDocumentWithoutALocationOpensForEdit() {
        BaseActivity main = fCustomAppDetailTest.openSeeded("Boiler service");
        shadowOf(main).clickMenuItem(R.id.itemActionEdit);
        Device.waitFor(() -> main.findViewById(R.id.ll_Infos) != null && main.findViewById(117) != null);
        assertEquals("Boiler service", ((EditText) main.findViewById(3)).getText().toString());
    }
}
