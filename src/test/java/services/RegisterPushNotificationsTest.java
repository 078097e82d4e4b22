/*
 * Checks that signing in as demo and running started services sets a push-registration flag for
 * both the acme and the globex domain in the default SharedPreferences, and leaves a non-empty GCM
 * registration id.
 */
package services;

import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gcm.Gcmhelpers;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class RegisterPushNotificationsTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void signInRegistersThisDeviceForEachDomain() {
        Device.signIn("demo", "demo123", 0);
        Device.runStartedServices();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A missing key reads as false, so the wait ends only when both flags have been written as
        // true.
        Device.waitFor(() -> prefs.getBoolean("pushnotification_acme", false) && prefs.getBoolean("pushnotification_globex", false));
        assertFalse(Gcmhelpers.getRegistrationId(RuntimeEnvironment.getApplication()).isEmpty());
    }
}
