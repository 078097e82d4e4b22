/*
 * Tests of push handling. push builds the Intent that a push message arrives as, with a fixed body
 * and owner. shown reads back what the shadow NotificationManager holds. One test sends each type
 * in KNOWN straight to MyGcmListenerService and expects one notification per type, each on a
 * channel named after its type. The other goes through GcmBroadcastReceiver and expects an unknown
 * type to yield nothing.
 */
package gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.syvivik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {

    /**
     * The 17 message types expected to be shown; the first test expects exactly this many
     * notifications and one channel per entry.
     */
    static final String[] KNOWN = {"NewNotePosted", "NewCommentPosted", "NewTaskPosted", "TaskCompleted", "CommentLiked", "NoteLiked", "TaskUpdated", "Reminder",
            "CustomFormSaved", "CriticalInventory", "GamificationGameCreate", "GamificationGameDelete", "GamificationGameEnd", "GamificationGameStart",
            "GamificationGameMaster", "GamificationGameWinner", "GamificationBadge"};

    /** A push message as the messaging service delivers it: an Intent to the listener service. */
    public static Intent push(Class<?> to, String type, String domainId, String noteId) {
        // The noteOwner extra feeds the "CRM: Sam Solo" title, and the body extra feeds the
        // content text the tests assert.
        return new Intent(RuntimeEnvironment.getApplication(), to).putExtra("from", "sender").putExtra("Type", type).putExtra("domainId", domainId)
                .putExtra("noteId", noteId).putExtra("body", "Quarterly targets are online.").putExtra("noteOwner", "Sam Solo");
    }

    public static List<Notification> shown() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    public static Notification shown(String type) {
        // Returns the first notification whose channel id equals type, or null when there is none.
        for (Notification n : shown()) if (type.equals(n.getChannelId())) return n;
        return null;
    }

    @Test
    public void aMessageOfEachKnownTypeIsShownOnItsOwnChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String type : KNOWN) {
            app.startService(push(MyGcmListenerService.class, type, "101", "2"));
            Device.runStartedServices();
            Thread.sleep(2);
        }
        // With 17 types sent, 17 notifications must be held, so no message replaced another.
        assertEquals(KNOWN.length, shown().size());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String type : KNOWN) assertNotNull(type, manager.getNotificationChannel(type));
        assertEquals(app.getString(R.string.pushchannel_newnoteposted), manager.getNotificationChannel("NewNotePosted").getName());

        Notification note = shown("NewNotePosted");
        assertEquals("CRM: Sam Solo", shadowOf(note).getContentTitle());
        assertEquals("Quarterly targets are online.", shadowOf(note).getContentText());
        Notification liked = shown("NoteLiked");
        // For NoteLiked the body is followed by a space and the note_noteliked string.
        assertEquals("Quarterly targets are online. " + app.getString(R.string.note_noteliked), shadowOf(liked).getContentText());
    }

    @Test
    public void throughTheBroadcastReceiverAnUnknownTypeIsIgnoredAndAKnownOneShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(push(GcmBroadcastReceiver.class, "SomethingNew", "101", "2"));
        app.sendBroadcast(push(GcmBroadcastReceiver.class, "Reminder", "101", "2"));
        Device.waitFor(() -> {
            Device.runStartedServices();
            return shown().size() > 0;
        });
        // Waits on after the first notification, so a second one would be counted by the next
        // assertion had the unknown type produced it.
        Thread.sleep(200);
        assertEquals(1, shown().size());
        // A Reminder's title is "CRM: " plus the reminder string, not the noteOwner extra.
        assertEquals("CRM: " + app.getString(R.string.reminder), shadowOf(shown().get(0)).getContentTitle());
    }
}
