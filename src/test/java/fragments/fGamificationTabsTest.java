/*
 * Tests the gamification screen using read. read opens the screen from the drawer, moves its
 * ViewPager to a tab, waits until the screen text matches a regex, and parses group 1 as an int.
 * The test reads the "Note sprint" points and the Storyteller badge progress, posts one note
 * through fNoteTest.post, and then expects ten more points and progress one higher modulo 5. It
 * ends by switching the games tab's segment buttons and opening a game whose detail shows the new
 * points.
 */
package fragments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
public class fGamificationTabsTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /** Opens Gamification from the drawer and reads the first number after the label on the given tab. */
    static int read(Activity main, int tab, String pattern) {
        // The drawer entry is selected again on every call, so values read after a post come from
        // a newly opened screen.
        MyApplication.navDrawer.setSelection(-117L, true);
        Device.waitFor(() -> Crm.screen(main) instanceof fGamificationTabs && Crm.screen(main).getView() != null);
        ((ViewPager) Crm.screen(main).getView().findViewById(R.id.viewpager)).setCurrentItem(tab);
        Pattern p = Pattern.compile(pattern);
        // The wait only reports whether a match exists, so the text is matched again below to get
        // at the group.
        Device.waitFor(() -> p.matcher(Device.texts(Crm.screen(main).getView())).find());
        Matcher m = p.matcher(Device.texts(Crm.screen(main).getView()));
        // The result of find is not checked, because the wait above has just seen a match.
        m.find();
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void gamesAndBadgesCountTheUsersRecords() {
        Activity main = Device.signIn("solo", "solo123", 0);
        // The lazy [\s\S]*? spans line breaks, so the number read is the one after the first "Sam
        // Solo" line that follows "Note sprint".
        int points = read(main, 0, "Note sprint[\\s\\S]*?Sam Solo\\n(\\d+) points");
        // (\d) takes a single digit, the count before "/5".
        int progress = read(main, 1, "Storyteller\\n(\\d)/5");
        fNoteTest.post(main, "Sam's sprint note");
        assertEquals(points + 10, read(main, 0, "Note sprint[\\s\\S]*?Sam Solo\\n(\\d+) points"));
        // Progress wraps at 5: a reading of 4 before the post is expected to read (4 + 1) % 5 = 0
        // after it.
        assertEquals((progress + 1) % 5, read(main, 1, "Storyteller\\n(\\d)/5"));

        ((ViewPager) Crm.screen(main).getView().findViewById(R.id.viewpager)).setCurrentItem(0);
        View games = Crm.screen(main).getView();
        // Switches to the third segment and waits for "Spring deals" to confirm the switch, then
        // returns to the first segment before using its list.
        games.findViewById(R.id.segmented_button3).performClick();
        Device.waitFor(() -> Device.texts(games).contains("Spring deals"));
        games.findViewById(R.id.segmented_button1).performClick();
        RecyclerView list = Device.find(games.findViewById(R.id.viewpager), RecyclerView.class);
        Device.waitFor(() -> list.getChildCount() > 0 && Device.texts(list).contains("Note sprint"));
        // The first row is opened; the wait below passes only if the detail screen is a game
        // detail that shows Sam Solo with the points read after the post.
        list.getChildAt(0).performClick();
        Device.waitFor(() -> Crm.screen(main) instanceof fGamificationGameDetail
                && Device.texts(Crm.screen(main).getView()).contains("Sam Solo\n" + (points + 10) + " points"));
    }
}
