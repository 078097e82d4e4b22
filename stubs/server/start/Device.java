package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;
import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;

import helpers.Config;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import server.ServerProcess;

/**
 * Stand-in for the device around the app under Robolectric (used by StartApp and the tests): the
 * server stand-in, the system's job scheduler running the app's due jobs, the main looper turning
 * while the app's AsyncTasks work, Google Play services for the push check, and a user who signs in.
 */
public final class Device {

    public static void server() throws Exception {
        ServerProcess.ensureStarted();
    }

    /** Turns the main looper until the condition holds (the app's AsyncTasks run on real threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("the screen did not come in 30 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Turns the main looper until the app's AsyncTasks have ended, so none lands on the next test's device. */
    public static void settle() {
        waitFor(() -> ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
    }

    /** What the system's job scheduler does: runs every job the app has scheduled. */
    public static void runDueJobs() {
        for (JobRequest request : JobManager.instance().getAllJobRequests()) {
            JobProxy.Common common = new JobProxy.Common(RuntimeEnvironment.getApplication(), new JobCat("Device"), request.getJobId());
            JobRequest pending = common.getPendingRequest(true, true);
            if (pending != null) common.executeJobRequest(pending, null);
        }
    }

    /** What the system does with the services the app started: creates each and hands it its intent. */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in on LoginActivity; with several domains picks the one at domainIndex. Returns the next screen. */
    public static Activity signIn(String user, String password, int domainIndex) {
        freshLibraryState();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_Username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || chooser() != null);
        ListView domains = chooser();
        if (shadowOf(login).peekNextStartedActivity() == null) {
            domains.performItemClick(domains.getChildAt(domainIndex), domainIndex, domains.getItemIdAtPosition(domainIndex));
        }
        Intent next = shadowOf(login).getNextStartedActivity();
        runDueJobs();
        Config config = new Config(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        waitFor(() -> !config.ScheduledRequestsMetadata().isEmpty());
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Robolectric resets the framework between tests but not the libraries' static state: a new
     * device starts without androidx FileProvider's cached roots (the first test's folders) and
     * without material's SnackbarManager, whose current snackbar never times out here and would
     * hold back every later one; nor with the last device's image loads, paused or still running.
     */
    public static void freshLibraryState() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
            java.lang.reflect.Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            snackbars.setAccessible(true);
            snackbars.set(null, null);
            com.nostra13.universalimageloader.core.ImageLoader images = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            if (images.isInited()) {
                images.stop();
                images.resume();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Before each test's device is set up: lets the last test's AsyncTasks end and drops what they
     * posted to the main looper after it was reset, so none of it runs on a device still being
     * built (registered in META-INF/services).
     */
    public static class Settle implements org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            long end = System.currentTimeMillis() + 30000;
            while (((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0 && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            org.robolectric.shadows.ShadowPausedLooper.resetLoopers();
        }
    }

    /** The domain chooser's list, when that dialog shows. */
    public static ListView chooser() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), ListView.class);
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * This device has Google Play services as far as the app's push check asks
     * (gcm.Gcmhelpers.checkPlayServices); maps and location still find none. Registered in
     * robolectric.properties.
     */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServices {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** The names of the navigation drawer's items, one per line. */
    public static String drawer() {
        StringBuilder out = new StringBuilder();
        for (IDrawerItem item : MyApplication.navDrawer.getDrawerItems()) {
            if (item instanceof Nameable) out.append(((Nameable) item).getName().getText(RuntimeEnvironment.getApplication())).append('\n');
        }
        return out.toString();
    }

    /** Taps the link (clickable span) of a text that covers the label. */
    public static void tapLink(TextView view, String label) {
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().contains(label)) {
                span.onClick(view);
                return;
            }
        }
        throw new AssertionError("no link " + label + " in " + text);
    }

    /** The visible texts under view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            out.append('[').append(((TextView) view).getHint()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
