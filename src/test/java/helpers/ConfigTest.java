/*
 * Checks that Config.ClearAll, over the default SharedPreferences, empties the username, password
 * and selected domain, so each reads as an empty string. A 2FA skip saved before the clear stays
 * unexpired.
 */
package helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void clearAllForgetsCredentialsAndDomainKeepingThe2FaSkipDate() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        Config config = new Config(prefs);
        config.SaveUsername("ann");
        config.SavePassword("secret");
        config.SaveSelectedDomain("acme");
        // The skip is saved just before the check, so its period cannot have run out when it is
        // tested below.
        config.Save2FaCodeSkipFor30Days();

        config.ClearAll();
        assertEquals("", config.Username());
        assertEquals("", config.Password());
        assertEquals("", config.SelectedDomain());
        assertTrue(!config.IsExpired2FaCodeSkipFor30Days());
    }
}
