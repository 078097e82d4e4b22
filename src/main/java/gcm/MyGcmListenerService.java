package gcm;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Turns each incoming GCM message into a notification built from its data bundle.
 */
public class MyGcmListenerService extends GcmListenerService {

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d("PUSHLOG", "From: " + from);
        Log.d("PUSHLOG", "data: " + data);
        NotificationHelper.sendNotification(this, data, false);
    }
}
