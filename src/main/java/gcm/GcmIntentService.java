package gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Turns incoming cloud messages into notifications, then releases the wake lock taken by the
 * receiver.
 */
public class GcmIntentService extends IntentService {
    private BroadcastReceiver broadcastReceiver;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    public void onDestroy() {
        Log.d("WORKHUB", "GcmIntentService onDestroy");
        // Unregisters only when a receiver was set, since unregistering one never registered
        // throws.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("WORKHUB", "GcmIntentService onHandleIntent");
        if(intent == null)
        {
            // A null intent ends here, without reaching completeWakefulIntent.
            return;
        }
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        Log.d("WORKHUB", "GcmIntentService onHandleIntent messageType:"+messageType);
        // extras is assumed non-null here; a message with no extras only releases the wake lock.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; any other message
             * types are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send errors, deleted notices and normal messages all raise the same
                // notification; unknown types are ignored.
                NotificationHelper.sendNotification(this, extras, false);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                NotificationHelper.sendNotification(this, extras, false);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                NotificationHelper.sendNotification(this, extras, false);
                Log.d("WORKHUB", "GcmIntentService Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
