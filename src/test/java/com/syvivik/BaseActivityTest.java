/*
 * Robolectric test of the main drawer: it lists the domain's items, and picking another domain in
 * the account header saves it and restarts login. Once the scheduled metadata job runs, the drawer
 * reloads its items.
 */
package com.syvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.job.JobManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import helpers.Config;

import java.io.ByteArrayInputStream;
import services.JobServiceGetScheduledRequestsMetadata;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void theDrawerShowsTheDomainsItemsAndItsHeaderSwitchesDomain() {
        BaseActivity main = (BaseActivity) Device.signIn("demo", "demo123", 0);
        // Nothing behind the custom application's empty icon address (a device's resolver finds no file there).
        shadowOf(main.getContentResolver()).registerInputStream(Uri.parse(""), new ByteArrayInputStream(new byte[0]));
        // The items arrive after sign-in, so the test waits for one of them before matching.
        Device.waitFor(() -> Device.drawer().contains("Service requests"));
        // (?s) lets .* span newlines, so Leads must come before Purchases, each on a line of its
        // own.
        assertTrue(Device.drawer().matches("(?s).*\nLeads\n.*\nPurchases\n.*"));

        main.navDrawerAccountHeader.toggleSelectionList(main);
        // Idling the main looper lets the profile list rows be laid out before the loop searches
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.navDrawer.getRecyclerView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Device.texts(row).startsWith("globex")) row.performClick();
        }

        assertEquals("globex", new Config(PreferenceManager.getDefaultSharedPreferences(main)).SelectedDomain());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Login starts with FLAG_ACTIVITY_CLEAR_TOP set, and a metadata job is queued under that
        // job's tag.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(JobManager.instance().getAllJobRequestsForTag(JobServiceGetScheduledRequestsMetadata.TAG).isEmpty());

        // Running the due jobs loads the new domain's items, which drop Service requests, Leads
        // and Purchases but keep Contacts.
        Device.runDueJobs();
        Device.waitFor(() -> !Device.drawer().contains("Service requests"));
        assertFalse(Device.drawer().contains("Leads"));
        assertFalse(Device.drawer().contains("Purchases"));
        assertTrue(Device.drawer().contains("Contacts"));
    }
}
