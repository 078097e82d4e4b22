/*
 * Tests the file listings built from notes: the global files screen, a contact's attachments tab,
 * and that tab after the note holding its only file is deleted. noteWithFile writes a file into
 * the app cache and uploads it with cNote.SaveAttachment. It then saves a note through cNote.Save
 * that references the upload and any given relations, so the upload must come before the save.
 * Each test prepares its notes this way, navigates through the drawer and tabs, and waits for the
 * screen type and its visible text before asserting.
 */
package fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.syvivik.MyApplication;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import controllers.cNote;
import models.ModelAttachmentChips;
import models.ModelPostAttachments;
import models.ModelRelationChips;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fAttachmentsTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /** Posts a note with one text file attached; returns the note's id. */
    static int noteWithFile(Activity main, String body, String fileName, ModelRelationChips... related) throws Exception {
        // Uses the body's bytes as the file content, so the file is empty only if the body is.
        return noteWithFile(main, body, fileName, body.getBytes(), related);
    }

    static int noteWithFile(Activity main, String body, String fileName, byte[] content, ModelRelationChips... related) throws Exception {
        // Files are written under the cache directory by name, so a later call with the same name
        // overwrites the earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), fileName);
        Files.write(file.toPath(), content);
        // Only the first returned attachment is used, since a single file was uploaded.
        ModelPostAttachments.AttachmentUploadVo up = cNote.SaveAttachment(main, file.getPath()).postAttachments.Attachments.get(0);
        // The chip reuses the id, file name and url from the upload, with a fixed text/plain type
        // and the local path. The relations are passed as a list built from the varargs, so
        // passing none gives an unrelated note.
        return cNote.Save(main, 0, body, Arrays.asList(related), Collections.singletonList(new ModelAttachmentChips(false, "attachment", up.Id, up.FileName, "text/plain", "false", up.Url, file.getPath())),
                null, null, null, false, 0, false, null).postNoteResult.Id;
    }

    @Test
    public void filesListsTheFilesOfNotesAndOpensTheirNote() throws Exception {
        Activity main = Device.signIn("demo", "demo123", 0);
        noteWithFile(main, "Signed contract attached", "contract-signed.txt");
        MyApplication.navDrawer.setSelection(-112L, true);
        Device.waitFor(() -> Crm.screen(main) instanceof fAttachments && Device.texts(Crm.screen(main).getView()).contains("contract-signed.txt"));
        ListView list = Device.find(Crm.screen(main).getView(), ListView.class);
        // Walks only the child views the list has currently created and taps the note text of any
        // row whose note matches. A row that was never laid out is not clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView note = list.getChildAt(i).findViewById(R.id.tv_note);
            if (note != null && note.getText().toString().equals("Signed contract attached")) note.performClick();
        }
        // Waiting for a nonempty body ensures the note detail has loaded before its text is read.
        Device.waitFor(() -> Crm.screen(main) instanceof fNote && ((TextView) Crm.screen(main).getView().findViewById(R.id.tv_body)).length() > 0);
        View detail = Crm.screen(main).getView();
        assertTrue(Device.texts(detail).contains("Signed contract attached"));
        assertTrue(Device.texts(detail).contains("contract-signed.txt"));
    }

    @Test
    public void filesOfAContactAreTheFilesOfItsNotes() throws Exception {
        Activity main = Device.signIn("demo", "demo123", 0);
        // The relation chip ties this note to the contact. The next note has no relation and
        // serves as the negative case for the contact's tab.
        noteWithFile(main, "Olivia's order form", "olivia-order.txt", new ModelRelationChips(false, "related", 7311, "Olivia Stone", "", "Individual", ""));
        noteWithFile(main, "Unrelated memo", "memo.txt");
        MyApplication.navDrawer.setSelection(-102L, true);
        Crm.tap(main, "Olivia Stone");
        Device.waitFor(() -> Crm.screen(main) instanceof fContactDetail && Device.find(Crm.screen(main).getView(), TabLayout.class).getTabCount() > 1);
        Crm.tab(main, "attachments");
        Device.waitFor(() -> Crm.screen(main) instanceof fAttachmentsOfEntity && Crm.seen(main).contains("olivia-order.txt"));
        assertFalse(Crm.seen(main).contains("memo.txt"));
    }

    @Test
    public void aRefreshAfterAContactsOnlyFileIsDeletedEmptiesItsFilesTab() throws Exception {
        Activity main = Device.signIn("demo", "demo123", 0);
        String name = "Lone" + System.nanoTime();
        Crm.post(main, "Contacts/Create", "name", name, "lastname", "Filer");
        MyApplication.navDrawer.setSelection(-102L, true);
        Crm.tap(main, name);
        Device.waitFor(() -> Crm.screen(main) instanceof fContactDetail && Device.find(Crm.screen(main).getView(), TabLayout.class).getTabCount() > 1);
        // The relation takes its id from the arguments of the contact detail fragment now on
        // screen, so the note is tied to the contact just created.
        int note = noteWithFile(main, "Only file of " + name, name + ".txt", new ModelRelationChips(false, "related", Crm.screen(main).getArguments().getInt("id"), name + " Filer", "", "Individual", ""));
        Crm.tab(main, "attachments");
        Device.waitFor(() -> Crm.screen(main) instanceof fAttachmentsOfEntity && Crm.seen(main).contains(name + ".txt"));
        // Deleting through the controller does not touch the open tab, so onRefresh is called
        // directly to make it reload.
        cNote.Delete(main, note);
        ((fAttachmentsOfEntity) Crm.screen(main)).onRefresh(null);
        // An empty view appearing on the list signals that the reload found no files.
        Device.waitFor(() -> Device.find(Crm.screen(main).getView(), ListView.class).getEmptyView() != null);
        assertTrue(Crm.unlisted(main, name + ".txt"));
    }
}
