/*
 * Checks the like action on a new-note notification. A push for note 1 is run through
 * MyGcmListenerService, and the action's pending intent is sent. The test then waits for the note
 * to be posted again as a notification without actions, while the note's like state flips.
 */
package gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;

import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import controllers.cNote;
import models.ModelNoteBase;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class LikeIntentServiceTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /**
     * Reports whether note 1, read through cNote.Get, holds a like with Id 12; the test compares
     * this before and after the action.
     */
    static boolean likedBySam() {
        for (ModelNoteBase.Like like : cNote.Get(RuntimeEnvironment.getApplication(), 1).note.Note.Likes)
            if (like.Id == 12) return true;
        return false;
    }

    @Test
    public void theLikeActionOfANewNotesNotificationLikesTheNoteAndPostsItAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.signIn("solo", "solo123", 0);
        boolean liked = likedBySam();
        app.startService(MyGcmListenerServiceTest.push(MyGcmListenerService.class, "NewNotePosted", "101", "1"));
        Device.runStartedServices();
        Notification.Action like = MyGcmListenerServiceTest.shown("NewNotePosted").actions[0];
        assertEquals(app.getString(R.string.like_like), like.title.toString());
        like.actionIntent.send();
        // A one-element array lets the lambda below hand back the notification it finds.
        Notification[] again = {null};
        Device.waitFor(() -> {
            Device.runStartedServices();
            // The reposted notification is told apart from the first by having no actions.
            for (Notification n : MyGcmListenerServiceTest.shown()) if ("NewNotePosted".equals(n.getChannelId()) && n.actions == null) again[0] = n;
            return again[0] != null;
        });
        // The action toggles the like: whatever the state was before, it must now be the opposite.
        assertEquals(!liked, likedBySam());
        assertEquals("CRM: Sam Solo", shadowOf(again[0]).getContentTitle());
        assertNotNull(again[0].contentIntent);
    }
}
