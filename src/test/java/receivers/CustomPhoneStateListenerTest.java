/*
 * Tests under Robolectric how phone call-state changes become call notes on an entity.
 * signInWithCallLog readies a signed-in app with the call-log setting on. call plays a number's
 * call states through the shadow TelephonyManager, and callNotes reads the entity's note bodies.
 * Each test compares note counts before and after a call.
 */
package receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.evernote.android.job.JobManager;
import com.syvivik.CallLogPrompt;
import com.syvivik.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import controllers.cNewsFeed;
import helpers.Config;
import models.ModelNoteBase;
import services.JobServiceCallLogEntityCheck;
import start.Device;

@RunWith(RobolectricTestRunner.class)
public class CustomPhoneStateListenerTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    /** Signs in with the call-log setting on; the phone then tells the app about each call state. */
    static Config signInWithCallLog() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted on Robolectric's shadow application, so permission checks made through the
        // application report both as held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        Device.signIn("solo", "solo123", 0);
        Config config = new Config(PreferenceManager.getDefaultSharedPreferences(app));
        config.SaveEnableCallLog(true);
        // Sending the broadcast only queues it; idling the main looper runs the queued work, the
        // broadcast included, before the config is handed back.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        return config;
    }

    static void call(String number, int... states) {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // States are applied in the order given, so RINGING, OFFHOOK, IDLE reaches listeners as an
        // answered call that then ends.
        for (int state : states) shadowOf(phone).setCallState(state, number);
    }

    /** The bodies of the call notes (type 8) the server has on the entity. */
    static List<String> callNotes(int entityId) {
        List<String> bodies = new ArrayList<>();
        // Filters the entity's feed to note type 8 and keeps each Body in the order the feed
        // returns them.
        for (ModelNoteBase note : cNewsFeed.Get(RuntimeEnvironment.getApplication(), 1, 100, entityId, null, 8, false, null, null, 0).newsfeed.Notes)
            bodies.add(note.Body);
        return bodies;
    }

    @Test
    public void anAnsweredIncomingCallThatEndsPostsACallNoteOnTheCaller() throws Exception {
        signInWithCallLog();
        String body = RuntimeEnvironment.getApplication().getString(R.string.note_calllogtextwithoutduration, "Olivia Stone", "+1 555 0102");
        // Taking the count first keeps the checks valid whatever notes the entity already holds.
        int before = callNotes(7311).size();

        call("+1 555 0102", TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE);
        // Checked at once, before any job is run: OFFHOOK then IDLE with no RINGING must leave no
        // job under this tag.
        assertTrue(JobManager.instance().getAllJobRequestsForTag(JobServiceCallLogEntityCheck.TAG).isEmpty());

        call("+1 555 0102", TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE);
        Device.runDueJobs();
        Device.runStartedServices();
        Device.waitFor(() -> callNotes(7311).size() > before);
        // After the first note appears, this loop spends about 2 s (40 × 50 ms), so a duplicate
        // note would have time to arrive before the count is checked.
        for (int i = 0; i < 40; i++) {
            Device.waitFor(() -> true);
            Thread.sleep(50);
        }
        // get(0) is taken as the call's note, so this relies on the newest note being listed
        // first.
        assertEquals(body, callNotes(7311).get(0));
        assertEquals("one note per call", before + 1, callNotes(7311).size());
    }

    @Test
    public void withThePromptSettingCallLogPromptAsksFirstAndYesPostsTheNote() {
        signInWithCallLog().SaveCallLogPrompt(true);
        String body = RuntimeEnvironment.getApplication().getString(R.string.note_calllogtext, "Harbor Logistics", "+1 555 0101", "0");
        int before = callNotes(7301).size();

        call("+1 555 0101", TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE);
        Device.runDueJobs();
        Device.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CallLogPrompt prompt = Robolectric.buildActivity(CallLogPrompt.class, ask).setup().get();
        assertTrue(Device.texts(prompt.getWindow().getDecorView()).contains("Harbor Logistics\n+1 555 0101\n"));
        // The prompt is showing but no note exists yet; the note waits for the answer.
        assertEquals(before, callNotes(7301).size());

        // Invoked directly with a null view in place of a real click.
        prompt.onClickYes(null);
        Device.waitFor(() -> callNotes(7301).size() > before);
        assertEquals(body, callNotes(7301).get(0));
    }
}
