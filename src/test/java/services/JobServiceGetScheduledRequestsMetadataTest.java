/*
 * Checks that after Device.signIn("demo", "demo123", 1) the app fills Config's scheduled-requests
 * metadata. Once it has, the stored domain name, currency, accounting flag and current individual
 * must match the Globex Corp values.
 */
package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.PreferenceManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import helpers.Config;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class JobServiceGetScheduledRequestsMetadataTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void theJobScheduledAtSignInStoresThePickedDomainsMetadata() {
        Device.signIn("demo", "demo123", 1);
        Config config = new Config(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        // The asserts below run only once the metadata is non-empty, so they read what was stored
        // with it rather than an earlier state.
        Device.waitFor(() -> !config.ScheduledRequestsMetadata().isEmpty());
        assertEquals("Globex Corp", config.DomainInfo().DisplayName);
        assertEquals("EUR", config.DomainCurrency());
        assertFalse(config.GetUsesAccounting());
        assertEquals("Dana Demo", config.CurrentIndividual().Name);
    }
}
