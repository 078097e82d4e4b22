package gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Hands every received cloud message to GcmIntentService while holding a wake lock.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    /**
     * GcmIntentService must call completeWakefulIntent with the intent it gets, or the wake lock
     * taken here is never released.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("WORKHUB", "GcmBroadcastReceiver onReceive fired");
        // Explicitly specify that GcmIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
    }
}
