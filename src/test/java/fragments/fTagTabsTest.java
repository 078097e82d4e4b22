/*
 * Stores a tagged product and a note with a hashtag, then opens the tag tabs screen. It checks
 * that tapping a tag or a hashtag starts the search activity with the matching data URI, and
 * replays the tag search in its own activity to show the product. link() walks the fragment's view
 * tree to find the tappable text.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.syvivik.SearchActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import controllers.cProduct;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fTagTabsTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /** A product stored with that tag, as the product form saves it. */
    public static void taggedProduct(Activity main, String name, String tag) {
        // The name is passed as both model and description, so search results show the brand and
        // the name together.
        cProduct.Save(main, "Lumo", name, name, 10.0, 1, null, null, 18.0, "", "", "pcs", false, 0.0, 0, tag, null, null, null, null, null);
    }

    /**
     * Searches the view tree depth first and returns the first TextView, in child order, whose
     * whole text equals text. Partial matches are ignored, and null means none was found, which
     * the waits below poll for.
     */
    public static TextView link(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                TextView found = link(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void tagsAndHashtagsOfStoredRecordsOpenTheirSearch() {
        Activity main = Device.signIn("demo", "demo123", 0);
        taggedProduct(main, "Desk lamp", "clearance");
        fNoteTest.post(main, "Window display ready #autumnlook");
        MyApplication.navDrawer.setSelection(-106L, true);
        Device.waitFor(() -> Crm.screen(main) instanceof fTagTabs && link(Crm.screen(main).getView(), "clearance") != null);

        // A tag opens the tag search scheme, with the tag as the rest of the URI.
        Device.tapLink(link(Crm.screen(main).getView(), "clearance"), "clearance");
        Intent tagSearch = shadowOf(main).getNextStartedActivity();
        assertEquals("searchtag://clearance", tagSearch.getDataString());
        // The captured intent is replayed in a new SearchActivity to check that it finds the
        // stored product.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, tagSearch).setup().get();
        Device.waitFor(() -> Device.texts(search.getWindow().getDecorView()).contains("Lumo Desk lamp"));

        ((ViewPager) Crm.screen(main).getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        // The pager's second page lists hashtags, shown without the leading #.
        Device.waitFor(() -> link(Crm.screen(main).getView(), "autumnlook") != null);
        Device.tapLink(link(Crm.screen(main).getView(), "autumnlook"), "autumnlook");
        // A hashtag uses the plain search scheme rather than the tag scheme.
        assertEquals("search://autumnlook", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
