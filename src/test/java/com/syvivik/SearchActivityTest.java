package com.syvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import controllers.cNote;
import fragments.fNote;
import fragments.fSearchLoadMore;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    static Fragment screen(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** What the search box hands to SearchActivity. */
    static SearchActivity search(String query) {
        return Robolectric.buildActivity(SearchActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)).setup().get();
    }

    static View row(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = row(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void resultsComeInGroupsAndShowAllLoadsTheRest() {
        Activity main = Device.signIn("demo", "demo123", 0);
        for (int i = 1; i <= 6; i++) cNote.Save(main, 0, "Zebrafish tank " + i, null, null, null, null, null, false, 0, false, null);
        SearchActivity search = search("zebrafish");
        Device.waitFor(() -> Device.texts(search.getWindow().getDecorView()).contains("Notes (6)"));
        assertTrue(Device.texts(search.getWindow().getDecorView()).contains("Companies (0)"));
        ExpandableListView groups = search.findViewById(R.id.expListView);
        assertTrue(Device.texts(groups).contains("Zebrafish tank 6"));
        groups.setSelectedChild(2, 5, true);
        Device.waitFor(() -> row(groups, "Show all 6") != null);
        row(groups, "Show all 6").performClick();
        Device.waitFor(() -> screen(search) instanceof fSearchLoadMore && Device.find(screen(search).getView(), ListView.class).getCount() >= 6);
        ListView all = Device.find(screen(search).getView(), ListView.class);
        Device.waitFor(() -> row(all, "Zebrafish tank 1") != null);
        View first = row(all, "Zebrafish tank 1");
        all.performItemClick(first, all.getPositionForView(first), 0);
        Device.waitFor(() -> screen(search) instanceof fNote && Device.texts(screen(search).getView()).contains("Zebrafish tank 1"));
    }

    @Test
    public void aSearchWithNoMatchSaysSo() {
        Device.signIn("demo", "demo123", 0);
        SearchActivity search = search("nothing-like-this");
        Device.waitFor(() -> Device.texts(search.getWindow().getDecorView()).contains(search.getString(R.string.empty_searchresult)));
    }

    @Test
    public void aHashtagInTheFeedSearchesTheNotesThatCarryIt() {
        Activity main = Device.signIn("demo", "demo123", 0);
        cNote.Save(main, 0, "Prices drop on Monday #springsale", null, null, null, null, null, false, 0, false, null);
        cNote.Save(main, 0, "Springsale stock counted, no tag", null, null, null, null, null, false, 0, false, null);
        MyApplication.navDrawer.setSelection(-101L, true);
        Device.waitFor(() -> Device.texts(screen(main).getView()).contains("Prices drop on Monday #springsale"));
        RecyclerView feed = Device.find(screen(main).getView(), RecyclerView.class);
        Device.tapLink(feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_body), "#springsale");
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals("search://springsale", link.getDataString());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, link).setup().get();
        Device.waitFor(() -> Device.texts(search.getWindow().getDecorView()).contains("Notes (1)"));
        assertTrue(Device.texts(search.getWindow().getDecorView()).contains("Prices drop on Monday #springsale"));
    }
}
