/*
 * UI tests of the user and department screens, run after Device.server. Each test signs in as demo
 * and moves through the navigation drawer, tapped list rows and tabs. After each step it waits on
 * the screen's class and texts. tapRow and notesCreated are shared steps: the first clicks a list
 * row by its text, the second reads a count from the stats screen.
 */
package fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.syvivik.MyApplication;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class fUsersTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /**
     * The view found by fTagTabsTest.link may sit deep inside a row, so the loop climbs its
     * parents up to the list's direct child, which performItemClick and getPositionForView are
     * then given. The text must be shown inside the list.
     */
    static void tapRow(ListView list, String text) {
        View row = fTagTabsTest.link(list, text);
        while (row.getParent() != list) row = (View) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    static int notesCreated(View stats) {
        // Takes the first number followed by " notes created" in the stats texts, so "12 notes
        // created" returns 12. The assertion fails the test when no such text is shown.
        Matcher m = Pattern.compile("(\\d+) notes created").matcher(Device.texts(stats));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void usersOfTheDomainWithTheirDetailAndStats() {
        Activity main = Device.signIn("demo", "demo123", 0);
        MyApplication.navDrawer.setSelection(-108L, true);
        Device.waitFor(() -> Crm.screen(main) instanceof fUsers && Device.texts(Crm.screen(main).getView()).contains("Tara Two"));
        assertTrue(Device.texts(Crm.screen(main).getView()).contains("Sam Solo"));
        tapRow(Device.find(Crm.screen(main).getView(), ListView.class), "Dana Demo");
        Device.waitFor(() -> Crm.screen(main) instanceof fUserDetail && Device.texts(Crm.screen(main).getView()).contains("dana@acme.example"));

        TabLayout tabs = Crm.screen(main).getView().findViewById(R.id.tabLayoutContact);
        // The stats tab is found by its tag "stats" rather than by a fixed index; selecting it is
        // expected to bring up fUsersStats.
        for (int i = 0; i < tabs.getTabCount(); i++) if ("stats".equals(tabs.getTabAt(i).getTag())) tabs.getTabAt(i).select();
        Device.waitFor(() -> Crm.screen(main) instanceof fUsersStats && Device.texts(Crm.screen(main).getView()).contains("notes created"));
        View stats = Crm.screen(main).getView();
        int before = notesCreated(stats);
        fNoteTest.post(main, "One more for the stats");
        // The test relies on tapping tv_filter to reload the stats after the new note; with 12
        // before, it waits for "13 notes created".
        stats.findViewById(R.id.tv_filter).performClick();
        Device.waitFor(() -> Device.texts(stats).contains((before + 1) + " notes created"));
    }

    @Test
    public void departmentsListTheirUsersAndNotes() {
        Activity main = Device.signIn("demo", "demo123", 0);
        fNoteTest.post(main, "Sales meeting moved to Friday");
        MyApplication.navDrawer.setSelection(-116L, true);
        Device.waitFor(() -> Crm.screen(main) instanceof fDepartments && Device.texts(Crm.screen(main).getView()).contains("Sales"));
        tapRow(Device.find(Crm.screen(main).getView(), ListView.class), "Sales");
        Device.waitFor(() -> Crm.screen(main) instanceof fUsers && Device.texts(Crm.screen(main).getView()).contains("Sam Solo"));
        TabLayout tabs = Crm.screen(main).getView().findViewById(R.id.tabLayoutDepartment);
        // The department's second tab is expected to be a news feed that carries the note posted
        // at the start.
        tabs.getTabAt(1).select();
        Device.waitFor(() -> Crm.screen(main) instanceof fNewsFeed && Device.texts(Crm.screen(main).getView()).contains("Sales meeting moved to Friday"));
    }
}
