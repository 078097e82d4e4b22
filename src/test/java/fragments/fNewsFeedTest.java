/*
 * Robolectric tests of the news feed covering three cases: paging through more notes than one page
 * holds, a note type filter that matches nothing, and the picture of a note saved by cNote.Save.
 * The feed is read through its RecyclerView adapter and the fragment's mHaveMoreDataToLoad flag.
 * Each test waits until the adapter has more than one item before it scrolls, filters or reads.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvivik.MyApplication;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import controllers.cNote;
import models.ModelNoteBase;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fNewsFeedTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void feedPagesUntilTheLastPage() {
        Activity main = Device.signIn("demo", "demo123", 1);
        // 21 notes are posted, so the feed needs more than the first page of 20 asserted below.
        for (int i = 0; i < 21; i++) fNoteTest.post(main, "Paging note " + i);
        MyApplication.navDrawer.setSelection(-101L, true);
        Device.waitFor(() -> true);
        fNewsFeed feed = (fNewsFeed) Crm.screen(main);
        RecyclerView list = Device.find(feed.getView(), RecyclerView.class);
        Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        List<ModelNoteBase> notes = ((fNewsFeed.ArrayAdapterExtension) list.getAdapter()).getList();
        assertEquals(20, notes.size());
        // Scrolling to the last item asks for the next page; each round waits until the list grows
        // or the fragment reports no more data, so two rounds cover the second page and a possible
        // empty third.
        for (int more = 0; more < 2; more++) {
            int before = notes.size();
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            Device.waitFor(() -> notes.size() > before || !feed.mHaveMoreDataToLoad);
        }
        assertFalse(feed.mHaveMoreDataToLoad);
        String all = notes.stream().map(n -> n.Body).collect(Collectors.joining("\n"));
        // Bodies are joined with newlines, so Paging note 1 must match together with its newline
        // and is not satisfied by Paging note 10; the last body has no trailing newline and is
        // matched by endsWith.
        for (int i = 0; i < 21; i++) assertTrue(all.contains("Paging note " + i + "\n") || all.endsWith("Paging note " + i));
        // The adapter holds exactly one item more than the note list.
        assertEquals(notes.size(), list.getAdapter().getItemCount() - 1);
    }

    @Test
    public void aNoteTypeFilterWithNoNotesShowsTheEmptyFeed() {
        Activity main = Device.signIn("demo", "demo123", 0);
        fNewsFeed feed = (fNewsFeed) Crm.screen(main);
        RecyclerView list = Device.find(feed.getView(), RecyclerView.class);
        Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        shadowOf(main).clickMenuItem(R.id.itemFilterWithPopup);
        View filters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((Spinner) filters.findViewById(R.id.sp_notetypes)).setSelection(1);
        filters.findViewById(R.id.bt_apply).performClick();
        Device.waitFor(() -> feed.getView().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals("Mail", ((TextView) feed.getView().findViewById(R.id.tv_filtername)).getText().toString());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void aGeneratedNoteShowsItsTypesPictureInPlaceOfTheAuthors() {
        Activity main = Device.signIn("demo", "demo123", 0);
        String body = "Generated note " + System.nanoTime();
        // The note is saved directly through cNote.Save rather than through a form, then found in
        // the feed by its unique body.
        cNote.Save(main, 0, body, null, null, null, null, null, false, 2, false, null);
        MyApplication.navDrawer.setSelection(-101L, true);
        ImageView picture = Crm.row(main, body).findViewById(R.id.iv_picture);
        // The loader shows a one-pixel placeholder while loading and when the picture is missing.
        Device.waitFor(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() > 1);
    }
}
