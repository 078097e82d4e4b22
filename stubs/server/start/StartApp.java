package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvivik.LoginActivity;
import com.syvivik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here, Robolectric standing in for the device: starts the server stand-in, opens
 * LoginActivity, signs in as the README's example user, picks the first domain in the chooser and
 * prints each screen it reaches down to MainActivity with the news feed.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Duser=.. -Dpassword=..]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.server();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        print("Login", Device.texts(login.getWindow().getDecorView()));
        ((EditText) login.findViewById(R.id.et_Username)).setText(System.getProperty("user", "demo"));
        ((EditText) login.findViewById(R.id.et_password)).setText(System.getProperty("password", "demo123"));
        login.findViewById(R.id.tv_login).performClick();
        Device.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || Device.chooser() != null);
        ListView domains = Device.chooser();
        if (shadowOf(login).peekNextStartedActivity() == null) {
            print("Domain chooser", Device.texts(domains.getRootView()));
            domains.performItemClick(domains.getChildAt(0), 0, domains.getItemIdAtPosition(0));
        }
        Intent next = shadowOf(login).getNextStartedActivity();
        Device.runDueJobs();
        // Robolectric only records the started intent, so the next screen is built by hand; on a
        // device the system launches it.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        Device.waitFor(() -> {
            RecyclerView feed = Device.find(main.findViewById(R.id.content_frame), RecyclerView.class);
            return feed != null && feed.getChildCount() > 1;
        });
        print(main.getClass().getSimpleName(), Device.texts(main.getWindow().getDecorView()));
    }

    static void print(String screen, String texts) {
        System.out.println("== " + screen + "\n" + texts.replaceAll("(?m)^", "   "));
    }
}
