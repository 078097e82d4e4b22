package gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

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

    static boolean likedBySam() {
        for (ModelNoteBase.Like like : cNote.Get(RuntimeEnvironment.getApplication(), 1).note.Note.Likes)
            if (like.Id == 12) return true;
        return false;
    }

    @Test
    public void theLikeActionLikesTheNoteAndPostsItsNotificationAgain() {
        Application app = RuntimeEnvironment.getApplication();
        Device.signIn("solo", "solo123", 0);
        boolean liked = likedBySam();
        app.sendBroadcast(new Intent(app, BroadcastReceiver.class).putExtra("noteId", 1).putExtra("domainId", 101).putExtra("Type", "NewNotePosted")
                .putExtra("body", "Kick-off meeting with the new distributor went well.").putExtra("noteOwner", "Dana Demo"));
        Device.waitFor(() -> {
            Device.runStartedServices();
            return MyGcmListenerServiceTest.shown("NewNotePosted") != null;
        });
        assertEquals(!liked, likedBySam());
        Notification again = MyGcmListenerServiceTest.shown("NewNotePosted");
        assertEquals("CRM: Dana Demo", shadowOf(again).getContentTitle());
        assertNotNull(again.contentIntent);
    }
}
