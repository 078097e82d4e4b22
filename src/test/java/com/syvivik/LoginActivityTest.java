/*
 * Robolectric tests of the sign-in screen against Device's fake server, covering the path into
 * MainActivity, the domain chooser, refused input, two-factor codes and the update check. config
 * reads the credentials and selected domain saved in default shared preferences; the refusing
 * cases expect these to stay empty.
 */
package com.syvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import helpers.Config;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    static Config config() {
        return new Config(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
    }

    /**
     * Fills both fields on a new LoginActivity and taps login without waiting, so callers wait for
     * whatever outcome they check.
     */
    static LoginActivity typeAndLogin(String user, String password) {
        Device.freshLibraryState();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_Username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        return login;
    }

    @Test
    public void signInWithOneDomainGoesToMainActivity() {
        Activity next = Device.signIn("solo", "solo123", 0);
        assertEquals(MainActivity.class, next.getClass());
    }

    @Test
    public void theChooserSavesThePickedDomain() {
        // With 1 as the last argument, demo's sign-in must save globex as the selected domain.
        Activity next = Device.signIn("demo", "demo123", 1);
        assertEquals(MainActivity.class, next.getClass());
        assertEquals("globex", config().SelectedDomain());
    }

    @Test
    public void aWrongPasswordShowsAuthFailedAndStaysOnLogin() {
        LoginActivity login = typeAndLogin("demo", "wrong");
        String failed = login.getString(R.string.login_auth_failed);
        // The failure text appears asynchronously; after it shows, no activity has started and no
        // username was saved.
        Device.waitFor(() -> Device.texts(login.getWindow().getDecorView()).contains(failed));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", config().Username());
    }

    @Test
    public void anEmptyUsernameIsRefusedBeforeAnyRequest() {
        LoginActivity login = typeAndLogin("", "demo123");
        assertEquals(login.getString(R.string.login_usernameisrequired), ((EditText) login.findViewById(R.id.et_Username)).getError().toString());
        // An empty username is caught on the field itself, so no dialog opens and nothing is
        // saved.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", config().Username());
    }

    @Test
    public void twoFaAsksForTheCodeAndAWrongCodeClearsTheCredentials() {
        LoginActivity login = typeAndLogin("twofa", "twofa123");
        Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_2facode) != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The username is already saved while the code dialog waits.
        assertEquals("twofa", config().Username());
        ((EditText) dialog.findViewById(R.id.et_2facode)).setText("111111");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A wrong code clears both saved credentials, while the code dialog stays open and no
        // activity starts.
        Device.waitFor(() -> config().Username().isEmpty());
        assertEquals("", config().Password());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theUpdateCheckOpensItsDialogWhenTheServerHasANewerVersion() {
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Marks the installed build as 150 so that the server's version counts as newer.
        installed.versionCode = 150;
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Advances the main looper's clock by three seconds, running anything posted to it with a
        // delay up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String title = login.getString(R.string.updateavailable_title);
        Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(title));
        // The dialog must show the installed and server versions as (150/188).
        assertTrue(Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("(150/188)"));
    }
}
