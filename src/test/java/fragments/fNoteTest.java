/*
 * Tests the note detail screen and the per-note popup menu, and provides helpers that other tests
 * reuse. noteMenu reopens the feed, loads more of the RecyclerView until the note with the given
 * id is present, scrolls to it and taps its menu icon, returning the popup's ListView. pick clicks
 * an item by its title, open uses both to reach the detail screen, and post saves a note straight
 * through cNote.Save and returns its id. The tests cover likes, comments, deletes, opening an
 * attachment, the picture gallery, and which menu items appear for another user's note or for a
 * domain that keeps notes.
 */
package fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvivik.MyApplication;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import controllers.cComment;
import controllers.cNote;
import models.ModelNoteBase;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fNoteTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /** Shows the feed afresh and opens the popup menu of the note with that id: its list of items. */
    public static ListView noteMenu(Activity main, int id) {
        MyApplication.navDrawer.setSelection(-101L, true);
        Device.waitFor(() -> Crm.screen(main) instanceof fNewsFeed && Crm.screen(main).getView() != null);
        RecyclerView list = Device.find(Crm.screen(main).getView(), RecyclerView.class);
        // Items are required only to be more than one before the list is read.
        Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // notes is never reassigned, so the loop below ends only if the adapter adds loaded items
        // to this same list.
        List<ModelNoteBase> notes = ((fNewsFeed.ArrayAdapterExtension) list.getAdapter()).getList();
        while (notes.stream().noneMatch(n -> n.Id == id)) {
            int before = notes.size();
            // Scrolling to the last item brings in the next page; each wait requires the list to
            // grow beyond its size before the scroll.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            Device.waitFor(() -> notes.size() > before);
        }
        // A linear search for the note's position; the loop above has made sure the id is present.
        int position = 0;
        while (notes.get(position).Id != id) position++;
        list.scrollToPosition(position);
        // Copied into an effectively final variable so that the lambdas can use it.
        int at = position;
        // The view holder at that position may not be bound right after scrollToPosition, so it is
        // waited for before its menu icon is clicked.
        Device.waitFor(() -> list.findViewHolderForAdapterPosition(at) != null);
        list.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.imageViewShowsContextMenu).performClick();
        Device.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // The popup's items are read through the ListView inside the latest shown popup window.
        return Device.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
    }

    /** Picks the menu item with that title. */
    public static void pick(ListView menu, int title) {
        // Each item's title is compared with the resolved string, and only the first match is
        // clicked.
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getTitle().toString().equals(menu.getContext().getString(title))) {
                menu.performItemClick(null, i, 0);
                return;
            }
        }
        // When no title matches, the test fails and the message names the title it looked for.
        throw new AssertionError("no menu item " + menu.getContext().getString(title));
    }

    static fNote open(Activity main, int id) {
        pick(noteMenu(main, id), R.string.pipeline_showdetail);
        // A non-empty body shows that the detail screen has loaded its note.
        Device.waitFor(() -> Crm.screen(main) instanceof fNote && ((TextView) Crm.screen(main).getView().findViewById(R.id.tv_body)).length() > 0);
        return (fNote) Crm.screen(main);
    }

    public static int post(Activity main, String body) {
        // Only the body is set, with 0, nulls and false for the other arguments; the new note's id
        // is read from postNoteResult.
        return cNote.Save(main, 0, body, null, null, null, null, null, false, 0, false, null).postNoteResult.Id;
    }

    @Test
    public void detailShowsTheNoteWithItsCommentsAndLikes() {
        Activity main = Device.signIn("demo", "demo123", 0);
        int id = post(main, "Detail note with a comment");
        // The comment and the like are stored before the note is opened, so the detail screen
        // shows them on its first load.
        cComment.Save(main, id, "First comment here", "");
        cNote.Like(main, "acme", id);
        View detail = open(main, id).getView();
        String texts = Device.texts(detail);
        assertTrue(texts.contains("Detail note with a comment"));
        assertTrue(texts.contains("Dana Demo liked this"));
        assertTrue(texts.contains("First comment here"));
    }

    @Test
    public void likeCommentSeeWhoLikedAndDelete() {
        Activity main = Device.signIn("demo", "demo123", 0);
        int id = post(main, "Note to act on");
        View detail = open(main, id).getView();

        Device.tapLink(detail.findViewById(R.id.tv_actionbuttons1), "Like");
        Device.waitFor(() -> ((TextView) detail.findViewById(R.id.tv_likes)).getText().toString().equals("Dana Demo liked this"));

        Device.tapLink(detail.findViewById(R.id.tv_actionbuttons2), "Comment");
        // The comment dialog's text field is found inside the dialog's decor view.
        Device.find(Crm.dialog().getWindow().getDecorView(), EditText.class).setText("Looks good");
        Crm.press(AlertDialog.BUTTON_POSITIVE);
        Device.waitFor(() -> Device.texts(detail).contains("Looks good"));

        Device.tapLink(detail.findViewById(R.id.childtv_like), "Like");
        // "* 1" is the comment's like count after the single like.
        Device.waitFor(() -> ((TextView) Crm.screen(main).getView().findViewById(R.id.childtv_likeThumb)).getText().toString().equals("* 1"));
        // Clicking the count opens a dialog listing who liked the comment.
        Crm.screen(main).getView().findViewById(R.id.childtv_likeThumb).performClick();
        Dialog who = ShadowDialog.getLatestDialog();
        Device.waitFor(() -> Device.texts(who.getWindow().getDecorView()).contains("Dana Demo"));
        who.dismiss();

        Device.tapLink(Crm.screen(main).getView().findViewById(R.id.childtv_buttons), "Delete");
        Crm.press(AlertDialog.BUTTON_POSITIVE);
        // The comment is gone once its text has left the detail screen.
        Device.waitFor(() -> !Device.texts(Crm.screen(main).getView()).contains("Looks good"));

        Device.tapLink(Crm.screen(main).getView().findViewById(R.id.tv_actionbuttons3), "Delete");
        Crm.press(AlertDialog.BUTTON_POSITIVE);
        // Deleting the note returns to the feed; the wait needs more than one item in it.
        Device.waitFor(() -> Crm.screen(main) instanceof fNewsFeed && Crm.screen(main).getView() != null
                && Device.find(Crm.screen(main).getView(), RecyclerView.class).getAdapter().getItemCount() > 1);
        // The server then answers 404 for the deleted id.
        assertEquals(404, cNote.Get(main, id).httpCode);
    }

    @Test
    public void openingAnAttachmentShowsItInAViewer() throws Exception {
        Activity main = Device.signIn("demo", "demo123", 0);
        int id = fAttachmentsTest.noteWithFile(main, "Price list: drill 149", "price-list.txt");
        View detail = open(main, id).getView();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Device.tapLink(detail.findViewById(R.id.tv_attachments), "price-list.txt");
        // The viewer intent may start after the tap, so it is waited for and only then taken.
        Device.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The file written under the external cache directory must hold exactly the bytes that
        // were uploaded.
        assertArrayEquals("Price list: drill 149".getBytes(), Files.readAllBytes(new File(main.getExternalCacheDir(), "TeamGram/price-list.txt").toPath()));
    }

    @Test
    public void galleryShowsTheNotesPicture() throws Exception {
        Activity main = Device.signIn("demo", "demo123", 0);
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Random noise = new Random(7);
        // Fills every pixel with seeded random colors; index i maps to column i % 120 and row i /
        // 120, so i = 121 sets pixel (1, 1).
        for (int i = 0; i < 120 * 120; i++) image.setRGB(i % 120, i / 120, noise.nextInt());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        int id = fAttachmentsTest.noteWithFile(main, "Site photo", "site.png", png.toByteArray());
        ImageView page = Device.find(open(main, id).getView().findViewById(R.id.gallery_viewpager), ImageView.class);
        // An intrinsic width of 120 shows that the gallery page holds the decoded picture at its
        // full size.
        Device.waitFor(() -> page.getDrawable() != null && page.getDrawable().getIntrinsicWidth() == 120);
    }

    @Test
    public void anotherUsersNoteOffersNoDelete() {
        Activity main = Device.signIn("demo", "demo123", 0);
        // The note with id 2 is treated as another user's note.
        ListView others = noteMenu(main, 2);
        assertFalse(titles(others).contains(main.getString(R.string.notedelete)));
        assertFalse(titles(others).contains(main.getString(R.string.change)));
        pick(others, R.string.pipeline_showdetail);
        Device.waitFor(() -> Crm.screen(main) instanceof fNote && ((TextView) Crm.screen(main).getView().findViewById(R.id.tv_body)).length() > 0);
        // Without the right to delete, the third action line is expected to be empty.
        assertEquals("", ((TextView) Crm.screen(main).getView().findViewById(R.id.tv_actionbuttons3)).getText().toString());
    }

    @Test
    public void aDomainThatKeepsNotesOffersNoDeleteOfOwnNotes() {
        // Signed in with 1 as the last argument, the account called globex here.
        Activity globex = Device.signIn("demo", "demo123", 1);
        int own = post(globex, "Globex keeps every note");
        ListView menu = noteMenu(globex, own);
        assertTrue(titles(menu).contains(globex.getString(R.string.change)));
        // The change item stays on the own note, but delete is not offered.
        assertFalse(titles(menu).contains(globex.getString(R.string.notedelete)));
    }

    /**
     * The titles are joined with a newline each, so that tests can search them with contains.
     */
    static String titles(ListView menu) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < menu.getCount(); i++) out.append(((MenuItem) menu.getItemAtPosition(i)).getTitle()).append('\n');
        return out.toString();
    }
}
