package gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Hands every received broadcast to LikeIntentService while holding a wake lock.
 */
public class BroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("WORKHUB", "BroadcastReceiver onReceive fired");
        // Explicitly specify that LikeIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),LikeIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
    }
}
