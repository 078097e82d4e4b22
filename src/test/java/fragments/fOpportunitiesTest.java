/*
 * Robolectric tests. Device.server() runs once before the tests in this class. Each test signs in
 * as demo, posts a deal whose name is made unique with System.nanoTime() through Crm.post, selects
 * drawer item -104 and then works on that deal's row. One test stars the row, applies list filter
 * 1 and expects a deal that was not starred to drop out. The other test redraws the starred row
 * through the list adapter and expects the star's tag to read true.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.syvivik.MyApplication;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fOpportunitiesTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void favouriteDealShowsUnderTheFavouritesFilter() {
        Activity main = Device.signIn("demo", "demo123", 0);
        String name = "Deal" + System.nanoTime();
        Crm.post(main, "Opportunities/Create", "Name", name, "Amount", "2500", "CurrencyName", "USD", "Status", "0", "Stage", "0", "RelatedEntityId", "7301");
        MyApplication.navDrawer.setSelection(-104, true);
        String row = Device.texts(Crm.row(main, name));
        // Harbor Logistics is expected because RelatedEntityId is 7301, and the amount 2500 is
        // shown with a grouping comma as 2,500.
        assertTrue(row, row.contains("Harbor Logistics") && row.contains("2,500"));
        // Fetches the row of a deal this test does not star, before filter 1 is applied; after the
        // filter the same deal is expected to be unlisted.
        Crm.row(main, "Harbor fleet renewal");
        Crm.row(main, name).findViewById(R.id.iv_ratestar).performClick();
        Device.waitFor(() -> true);
        Crm.filter(main, 1);
        Device.waitFor(() -> Crm.unlisted(main, "Harbor fleet renewal"));
        Crm.row(main, name);
        assertTrue(Crm.unlisted(main, "Harbor fleet renewal"));
    }

    @Test
    public void aStarredDealStaysStarredWhenItsRowIsDrawnAgain() {
        Activity main = Device.signIn("demo", "demo123", 0);
        String name = "Starred" + System.nanoTime();
        Crm.post(main, "Opportunities/Create", "Name", name, "Amount", "100", "CurrencyName", "USD", "Status", "0", "Stage", "0", "RelatedEntityId", "7301");
        MyApplication.navDrawer.setSelection(-104, true);
        View row = Crm.row(main, name);
        row.findViewById(R.id.iv_ratestar).performClick();
        Device.waitFor(() -> true);
        ListView list = Device.find(Crm.screen(main).getView(), ListView.class);
        // Asks the adapter for a new view at the starred row's position, with no old view to
        // reuse, so the star state has to come from the adapter's data and not from the clicked
        // view.
        View again = list.getAdapter().getView(list.getPositionForView(row), null, list);
        assertEquals("true", again.findViewById(R.id.iv_ratestar).getTag() + "");
    }
}
