package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvivik.LoginActivity;
import com.syvivik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import server.ServerProcess;

/**
 * The app's start here: Robolectric stands in for the device. Starts the stand-in server, opens
 * LoginActivity, signs in as the README's example user, picks the first domain in the chooser and
 * prints each screen it reaches down to MainActivity with the news feed.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ServerProcess.ensureStarted();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        print("Login", login.getWindow().getDecorView());
        ((EditText) login.findViewById(R.id.et_Username)).setText(System.getProperty("user", "demo"));
        ((EditText) login.findViewById(R.id.et_password)).setText(System.getProperty("password", "demo123"));
        login.findViewById(R.id.tv_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
                || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.content) != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class) != null));
        if (shadowOf(login).peekNextStartedActivity() == null) {
            Dialog chooser = ShadowDialog.getLatestDialog();
            print("Domain chooser", chooser.getWindow().getDecorView());
            ListView domains = find(chooser.getWindow().getDecorView(), ListView.class);
            domains.performItemClick(domains.getChildAt(0), 0, domains.getItemIdAtPosition(0));
        }
        Intent main = shadowOf(login).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
        waitFor(() -> find(activity.findViewById(R.id.content_frame), androidx.recyclerview.widget.RecyclerView.class) != null
                && ((androidx.recyclerview.widget.RecyclerView) find(activity.findViewById(R.id.content_frame), androidx.recyclerview.widget.RecyclerView.class)).getChildCount() > 1);
        print(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("screen did not come");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void print(String screen, View root) {
        System.out.println("== " + screen);
        printTexts(root);
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println("   [" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
