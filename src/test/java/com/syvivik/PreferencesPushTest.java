/*
 * Robolectric test that the push settings screen offers one checkbox per domain and that toggling
 * one changes only that domain, behind a progress dialog.
 */
package com.syvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class PreferencesPushTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void eachDomainHasAPushToggleThatUnregistersAndRegistersThatDomain() {
        // settings is a Preferences screen signed in as demo, built by PreferencesTest's helper.
        Preferences settings = PreferencesTest.settings("demo", "demo123");
        // Waits until the globex push flag is saved as on before opening the push settings.
        Device.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("pushnotification_globex", false));
        PreferencesTest.click(settings, "pushnotificationsettings");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        PreferencesPush push = Robolectric.buildActivity(PreferencesPush.class, intent).setup().get();
        CheckBoxPreference acme = (CheckBoxPreference) push.findPreference("pushnotification_acme");
        CheckBoxPreference globex = (CheckBoxPreference) push.findPreference("pushnotification_globex");
        // Each title joins the domain name and the enable-push text with " - ".
        assertEquals("acme - " + push.getString(R.string.pref_enablepushnotification), acme.getTitle());
        assertTrue(acme.isChecked() && globex.isChecked());

        // Unchecking globex shows a progress dialog until the work is done, leaves acme checked
        // and opens no other dialog.
        PreferencesTest.click(push, "pushnotification_globex");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Device.waitFor(() -> !progress.isShowing());
        assertFalse(globex.isChecked());
        assertTrue(acme.isChecked());
        assertEquals(progress, ShadowDialog.getLatestDialog());

        // Checking globex again shows the enabling text in the dialog and ends with the box
        // checked.
        PreferencesTest.click(push, "pushnotification_globex");
        Dialog enabling = ShadowDialog.getLatestDialog();
        assertTrue(Device.texts(enabling.getWindow().getDecorView()).contains(push.getString(R.string.pref_enablingpushnotification)));
        Device.waitFor(() -> !enabling.isShowing());
        assertTrue(globex.isChecked());
        assertEquals(enabling, ShadowDialog.getLatestDialog());
    }
}
