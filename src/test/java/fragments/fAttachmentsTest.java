package fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvivik.MyApplication;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import controllers.cNote;
import models.ModelAttachmentChips;
import models.ModelPostAttachments;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fAttachmentsTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /** Posts a note with one text file attached; returns the note's id. */
    static int noteWithFile(Activity main, String body, String fileName) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), fileName);
        Files.write(file.toPath(), body.getBytes());
        ModelPostAttachments.AttachmentUploadVo up = cNote.SaveAttachment(main, file.getPath()).postAttachments.Attachments.get(0);
        return fNoteTest.post(main, body, Collections.singletonList(new ModelAttachmentChips(false, "attachment", up.Id, up.FileName, "text/plain", "false", up.Url, file.getPath())));
    }

    @Test
    public void filesListsTheFilesOfNotesAndOpensTheirNote() throws Exception {
        Activity main = Device.signIn("demo", "demo123", 0);
        noteWithFile(main, "Signed contract attached", "contract-signed.txt");
        MyApplication.navDrawer.setSelection(-112L, true);
        Device.waitFor(() -> fNoteTest.screen(main) instanceof fAttachments && Device.texts(fNoteTest.screen(main).getView()).contains("contract-signed.txt"));
        ListView list = Device.find(fNoteTest.screen(main).getView(), ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView note = list.getChildAt(i).findViewById(R.id.tv_note);
            if (note != null && note.getText().toString().equals("Signed contract attached")) note.performClick();
        }
        Device.waitFor(() -> fNoteTest.screen(main) instanceof fNote && ((TextView) fNoteTest.screen(main).getView().findViewById(R.id.tv_body)).length() > 0);
        View detail = fNoteTest.screen(main).getView();
        assertTrue(Device.texts(detail).contains("Signed contract attached"));
        assertTrue(Device.texts(detail).contains("contract-signed.txt"));
    }
}
