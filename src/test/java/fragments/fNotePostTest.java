/*
 * Tests the note composer for user demo. The first test opens it with the start screen's floating
 * button, types a body, adds a related contact through the relations dialog's autocomplete, and
 * attaches a cache file by answering the file chooser intent. It then saves and checks that the
 * first feed item holds the body, the contact and the file name. The second test posts a note
 * through fNoteTest.post, opens it through the note menu's change item, edits and saves it, and
 * reads it back from the server with cNote.Get.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvivik.ContactsCompletionView;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import controllers.cNote;
import models.ModelNoteBase;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fNotePostTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void postANoteWithARelatedContactAndAFile() throws Exception {
        Activity main = Device.signIn("demo", "demo123", 0);
        // Waits for the start screen's view and its floating button, which is clicked next.
        Device.waitFor(() -> Crm.screen(main).getView() != null && Crm.screen(main).getView().findViewById(R.id.fab) != null);
        Crm.screen(main).getView().findViewById(R.id.fab).performClick();
        Device.waitFor(() -> Crm.screen(main) instanceof fNotePost && Crm.screen(main).getView() != null);
        fNotePost post = (fNotePost) Crm.screen(main);
        ((EditText) post.getView().findViewById(R.id.et_note)).setText("Visit planned with Olivia");

        post.getView().findViewById(R.id.iv_addrelations).performClick();
        Dialog relations = ShadowDialog.getLatestDialog();
        ContactsCompletionView related = relations.findViewById(R.id.multiAutoCompleteTextView1);
        related.append("Olivia");
        // Moves the main looper's clock two seconds ahead, so that work the autocomplete posted
        // with a delay can run before suggestions are awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Device.waitFor(() -> related.getAdapter().getCount() > 0);
        related.showDropDown();
        // The first suggestion is clicked through the popup's list; the checks at the end expect
        // it to be "Olivia Stone".
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(0);
        relations.dismiss();

        // A small file named "visit-plan.txt" is written to the app cache, to be returned as the
        // picked attachment.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "visit-plan.txt");
        try (FileWriter w = new FileWriter(file)) {
            w.write("agenda");
        }
        // The permission is granted before the attach icon is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        post.getView().findViewById(R.id.iv_addfile).performClick();
        // The chooser intent that the tap started is answered with RESULT_OK and a file Uri, in
        // the way a picker would reply.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ImageView addFile = post.getView().findViewById(R.id.iv_addfile);
        // The attach icon is expected to change to the selected drawable once the file is
        // accepted; the check compares the drawable's resource id.
        Device.waitFor(() -> shadowOf(addFile.getDrawable()).getCreatedFromResId() == R.drawable.ic_action_new_attachment_selected);

        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> Crm.screen(main) instanceof fNewsFeed && Crm.screen(main).getView() != null
                && Device.texts(Crm.screen(main).getView()).contains("Visit planned with Olivia"));
        RecyclerView list = Device.find(Crm.screen(main).getView(), RecyclerView.class);
        // Item 0 is taken as the note just saved, so all the checks that follow read the newest
        // note.
        ModelNoteBase stored = ((fNewsFeed.ArrayAdapterExtension) list.getAdapter()).getList().get(0);
        assertEquals("Visit planned with Olivia", stored.Body);
        assertEquals("Olivia Stone", stored.RelatedEntities.get(0).Name);
        assertEquals("visit-plan.txt", stored.Attachments.get(0).FileName);
        assertTrue(Device.texts(list).contains("Olivia Stone"));
    }

    @Test
    public void editANoteChangesItsText() {
        Activity main = Device.signIn("demo", "demo123", 0);
        int id = fNoteTest.post(main, "Meeting at ten");
        fNoteTest.pick(fNoteTest.noteMenu(main, id), R.string.change);
        Device.waitFor(() -> Crm.screen(main) instanceof fNotePost && Crm.screen(main).getView() != null);
        EditText text = Crm.screen(main).getView().findViewById(R.id.et_note);
        assertEquals("Meeting at ten", text.getText().toString());
        text.setText("Meeting moved to eleven");
        shadowOf(main).clickMenuItem(R.id.itemSave);
        Device.waitFor(() -> Crm.screen(main) instanceof fNewsFeed && Crm.screen(main).getView() != null
                && Device.texts(Crm.screen(main).getView()).contains("Meeting moved to eleven"));
        // The edit is also checked on the server copy, not only in the feed.
        assertEquals("Meeting moved to eleven", cNote.Get(main, id).note.Note.Body);
    }
}
