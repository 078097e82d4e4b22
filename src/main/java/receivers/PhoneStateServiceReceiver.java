/*
 * Switches call-state tracking on or off each time the broadcast arrives, based on saved settings.
 * The shared listener is registered for call-state changes only when call logging is enabled and
 * both a username and a password are stored, and it is unregistered otherwise.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import helpers.Config;

public class PhoneStateServiceReceiver extends BroadcastReceiver {
    private static final String TAG = "TEAMGRAM";

    @Override
    public void onReceive(Context context, Intent intent) {
        CustomPhoneStateListener customPhoneStateListener = CustomPhoneStateListener.getInstance(context);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Config mConfig = new Config(preferences);
        Log.d(TAG, "PhoneStateServiceReceiver - EnableCallLog():" + mConfig.EnableCallLog());

        // Both branches pass the same singleton, so LISTEN_NONE removes the earlier registration;
        // Username() and Password() must not be null here.
        if(mConfig.EnableCallLog() && !mConfig.Username().isEmpty() && !mConfig.Password().isEmpty()) {
            telephony.listen(customPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }else {
            telephony.listen(customPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }
}
