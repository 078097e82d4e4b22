/*
 * Exercises SearchActivity after Device.server has run for the class. Tests sign in and post notes
 * through fNoteTest.post. They then open a search from an ACTION_SEARCH intent built by search, or
 * from the intent that a hashtag link starts. Each test waits until the expected group counts and
 * rows show. Words carry a System.nanoTime suffix so only that run's notes match.
 */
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

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fragments.Crm;
import fragments.fNote;
import fragments.fNoteTest;
import fragments.fSearchLoadMore;
import fragments.fTagTabsTest;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /** What the search box hands to SearchActivity. */
    static SearchActivity search(String query) {
        // setup takes the activity through create, start and resume, so the query in
        // SearchManager.QUERY is already handled when it returns.
        return Robolectric.buildActivity(SearchActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)).setup().get();
    }

    @Test
    public void resultsComeInGroupsAndShowAllLoadsTheRest() {
        Activity main = Device.signIn("demo", "demo123", 0);
        String word = "Zebrafish" + System.nanoTime();
        for (int i = 1; i <= 6; i++) fNoteTest.post(main, word + " tank " + i);
        SearchActivity search = search(word);
        Device.waitFor(() -> Device.texts(search.getWindow().getDecorView()).contains("Notes (6)"));
        assertTrue(Device.texts(search.getWindow().getDecorView()).contains("Companies (0)"));
        ExpandableListView groups = search.findViewById(R.id.expListView);
        assertTrue(Device.texts(groups).contains(word + " tank 6"));
        // Selects child 5 of group 2 and expands that group; the test then waits for the Show all
        // 6 link among its rows.
        groups.setSelectedChild(2, 5, true);
        Device.waitFor(() -> fTagTabsTest.link(groups, "Show all 6") != null);
        fTagTabsTest.link(groups, "Show all 6").performClick();
        // Show all swaps the screen for fSearchLoadMore. The wait also needs at least six rows, so
        // all posted notes have loaded before one is tapped.
        Device.waitFor(() -> Crm.screen(search) instanceof fSearchLoadMore && Device.find(Crm.screen(search).getView(), ListView.class).getCount() >= 6);
        ListView all = Device.find(Crm.screen(search).getView(), ListView.class);
        Device.waitFor(() -> fTagTabsTest.link(all, word + " tank 1") != null);
        View first = fTagTabsTest.link(all, word + " tank 1");
        all.performItemClick(first, all.getPositionForView(first), 0);
        Device.waitFor(() -> Crm.screen(search) instanceof fNote && Device.texts(Crm.screen(search).getView()).contains(word + " tank 1"));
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
        String tag = "sale" + System.nanoTime();
        fNoteTest.post(main, "Prices drop on Monday #" + tag);
        // This note holds the word without the hash mark, so it must not match the hashtag search.
        fNoteTest.post(main, tag + " stock counted, no hashtag");
        MyApplication.navDrawer.setSelection(-101L, true);
        Device.waitFor(() -> Device.texts(Crm.screen(main).getView()).contains("Prices drop on Monday #" + tag));
        RecyclerView feed = Device.find(Crm.screen(main).getView(), RecyclerView.class);
        Device.tapLink(feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_body), "#" + tag);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals("search://" + tag, link.getDataString());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, link).setup().get();
        // Notes (1) shows that only the note carrying the hashtag matched.
        Device.waitFor(() -> Device.texts(search.getWindow().getDecorView()).contains("Notes (1)"));
        assertTrue(Device.texts(search.getWindow().getDecorView()).contains("Prices drop on Monday #" + tag));
    }
}
