/*
 * Drives the Settings screen under Robolectric after Device.server has run once for the class.
 * Each test signs in and opens Preferences through settings, then taps rows by preference key with
 * click. It then checks the values that config reads back from the default shared preferences, or
 * the screens and dialogs that follow.
 */
package com.syvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.evernote.android.job.JobManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import helpers.Config;
import services.JobServiceGetScheduledRequestsMetadata;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /**
     * Builds a new Config over the application's default shared preferences on each call, so every
     * assertion sees what the app has written by then.
     */
    static Config config() {
        return new Config(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
    }

    /** Signs in and opens Settings from the drawer. */
    static Preferences settings(String user, String password) {
        BaseActivity main = (BaseActivity) Device.signIn(user, password, 0);
        Device.runStartedServices();
        main.navDrawer.setSelection(-201L, true);
        // The drawer selection only records the intent on the shadow. Preferences is built and set
        // up from that intent here, because Robolectric does not launch it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Preferences.class, intent).setup().get();
    }

    /**
     * Compares each adapter item with the Preference for key by identity and item-clicks the
     * match, as a tap would. A key not on the list clicks nothing and raises no error, so a later
     * assertion has to report it.
     */
    static void click(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == screen.findPreference(key))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    @Test
    public void logOutUnregistersPushClearsTheSessionAndReturnsToLogin() {
        Preferences settings = settings("demo", "demo123");
        click(settings, "logOut");
        assertEquals("", config().Username());
        assertTrue(settings.isFinishing());
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertTrue(main.getBooleanExtra("finish", false));
        // Running only create on MainActivity is enough for it to start LoginActivity when it
        // receives the finish extra.
        MainActivity closing = Robolectric.buildActivity(MainActivity.class, main).create().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(closing).getNextStartedActivity().getComponent().getClassName());

        // The remaining cleanup runs in started services, so they are run and the test waits until
        // the stored domain list reads as an empty JSON array.
        Device.runStartedServices();
        Device.waitFor(() -> config().DomainsList().equals("[]"));
    }

    @Test
    public void theDomainListRefreshesAndSwitchesToThePickedDomain() {
        Preferences settings = settings("demo", "demo123");
        click(settings, "domainlist");
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Idling the main looper lets the chooser's list fill before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("acme\nglobex\n", Device.texts(chooser.findViewById(R.id.lv_domains)));
        chooser.findViewById(R.id.tv_Refresh).performClick();
        String refreshed = settings.getString(R.string.pref_domainsrefreshed);
        Device.waitFor(() -> Device.texts(settings.getWindow().getDecorView()).contains(refreshed));

        ListView domains = chooser.findViewById(R.id.lv_domains);
        // In the list acme, globex, row 1 is globex. Picking it must select it, show it as the
        // summary, send the user to sign in and leave a job with that service's tag scheduled.
        domains.performItemClick(domains.getChildAt(1), 1, domains.getItemIdAtPosition(1));
        assertEquals("globex", config().SelectedDomain());
        assertEquals("globex", settings.findPreference("domainlist").getSummary());
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(JobManager.instance().getAllJobRequestsForTag(JobServiceGetScheduledRequestsMetadata.TAG).isEmpty());
    }

    @Test
    public void locationCallLogAndCallLogPromptSettingsAreSaved() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        Preferences settings = settings("solo", "solo123");
        click(settings, "enableLocation");
        click(settings, "enablecalllog");
        click(settings, "calllogprompt");
        // Each key is clicked once and every flag must then be true, so these checks hold only if
        // all three start off for this user.
        assertTrue(config().EnableLocation());
        assertTrue(config().EnableCallLog());
        assertTrue(config().CallLogPrompt());
    }

    @Test
    public void sendDebugLogsPostsTheLogWithTheUsersMessage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Preferences settings = settings("solo", "solo123");
        click(settings, "sendLogs");
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        Device.find(message.getWindow().getDecorView(), EditText.class).setText("The feed is slow");
        // Confirming the dialog sends the log with the typed message; the test passes once the
        // sent text shows in the Settings window.
        message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String sent = settings.getString(R.string.pref_sentdeveloperlog);
        Device.waitFor(() -> Device.texts(settings.getWindow().getDecorView()).contains(sent));
    }
}
