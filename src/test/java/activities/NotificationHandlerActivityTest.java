/*
 * Robolectric test that tapping a push notification switches the app to the push's domain and
 * opens the screen the push names, using Device's shared fake server.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.syvivik.R;

import fragments.fNewsFeed;
import fragments.fOpportunityDetail;
import gcm.MyGcmListenerService;
import helpers.Config;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the class, before any test.
        Device.server();
    }

    /** Delivers a push, then taps its notification. */
    static NotificationHandlerActivity tap(Intent push) {
        // Starts the listener service with the push and runs it, then takes the notification it
        // showed for that push type and opens the handler activity with the intent saved in its
        // content PendingIntent.
        RuntimeEnvironment.getApplication().startService(push);
        Device.runStartedServices();
        Notification shown = gcm.MyGcmListenerServiceTest.shown(push.getStringExtra("Type"));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(NotificationHandlerActivity.class, open).setup().get();
    }

    @Test
    public void aTapSwitchesToThePushsDomainAndOpensTheScreenItNames() {
        Device.signIn("demo", "demo123", 0);
        // A new-note push for 102 must select globex, make profile 102 active and open the news
        // feed at note 3, with no notification left showing.
        NotificationHandlerActivity handler = tap(gcm.MyGcmListenerServiceTest.push(MyGcmListenerService.class, "NewNotePosted", "102", "3"));
        assertEquals("globex", new Config(PreferenceManager.getDefaultSharedPreferences(handler)).SelectedDomain());
        assertEquals(102, handler.navDrawerAccountHeader.getActiveProfile().getIdentifier());
        Fragment feed = handler.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(feed instanceof fNewsFeed);
        assertEquals(3, feed.getArguments().getInt("noteId"));
        assertTrue(gcm.MyGcmListenerServiceTest.shown().isEmpty());

        // A reminder for an Opportunity under 101 opens that record's detail with id 7 and the
        // domain acme.
        Intent reminder = gcm.MyGcmListenerServiceTest.push(MyGcmListenerService.class, "Reminder", "101", "7").putExtra("ClassName", "Opportunity");
        Fragment detail = tap(reminder).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(detail instanceof fOpportunityDetail);
        assertEquals(7, detail.getArguments().getInt("id"));
        assertEquals("acme", detail.getArguments().getString("selectedDomainOfId"));
    }
}
