/*
 * Tracks incoming calls through the telephony call-state callbacks. When a call that rang ends, it
 * schedules a background job carrying the caller's number and the talk time in seconds. RINGING
 * records the number and sets mWasRinging, the first OFFHOOK after ringing stamps mCallStartTime,
 * and IDLE computes the duration, schedules the job when the number is non-empty, then clears the
 * per-call flags. A single lazily created instance keeps this state between callbacks, and the
 * static mLastState drops repeated reports of the same state.
 */
package receivers;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.concurrent.TimeUnit;

import services.JobServiceCallLogEntityCheck;

public class CustomPhoneStateListener extends PhoneStateListener {
    private static final String TAG = "TEAMGRAM";

    /**
     * One shared instance, so listen() with LISTEN_NONE can unregister the same object that was
     * registered.
     */
    private static CustomPhoneStateListener customPhoneStateListener;
    private Context mContext;
    /**
     * Starts at -1, which matches no CALL_STATE constant, so the first callback is always
     * processed.
     */
    private static int mLastState = -1;

    public String mIncomingNumber;
    public long mCallStartTime;
    public Boolean mWasRinging = false;
    public Boolean mCallAnswered = false;

    private CustomPhoneStateListener(Context contextParam){
        mContext = contextParam;
    }

    /**
     * Creates the instance with the first caller's context; later calls return that same object
     * and ignore their context argument.
     */
    public static CustomPhoneStateListener getInstance(Context context){
        if (customPhoneStateListener == null) {
            customPhoneStateListener = new CustomPhoneStateListener(context);
        }
        return customPhoneStateListener;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber){
        // A repeated delivery of the same state is ignored, so an IDLE following an IDLE cannot
        // schedule a second job.
        if(state == mLastState){
            return;
        }

        mLastState = state;

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // Only a call that rang reaches this branch, so an outgoing call (OFFHOOK then
                // IDLE with no RINGING) is not logged.
                if (mWasRinging) {
                    long seconds = 0;

                    // mCallStartTime stays 0 when the call was never answered, so a missed call
                    // reports 0 seconds. Example: answered at 10000 ms and idle at 73500 ms gives
                    // 63500 ms, truncated to 63 seconds.
                    if (mCallStartTime > 0) {
                        long duration = System.currentTimeMillis() - mCallStartTime;
                        seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
                    }
                    Log.d(TAG, "CustomPhoneStateListener IDLE - incoming call answered and closed" + " - mIncomingNumber:" + mIncomingNumber + " - mWasRinging:" + mWasRinging + " - seconds:" + seconds);

                    // No job is scheduled for a null or empty number; the bundle keys match the
                    // ones the job reads.
                    if(mIncomingNumber != null && !mIncomingNumber.isEmpty()) {
                        PersistableBundleCompat bundle = new PersistableBundleCompat();
                        bundle.putString("incomingNumber", mIncomingNumber);
                        bundle.putLong("callDuration", seconds);
                        JobServiceCallLogEntityCheck.scheduleJob(bundle);
                    }
                } else {
                    Log.d(TAG, "CustomPhoneStateListener IDLE - incoming call rejected" + " - mIncomingNumber:" + mIncomingNumber + " - mWasRinging:" + mWasRinging);
                }
                // Resets the per-call flags for the next call; mIncomingNumber is kept until the
                // next RINGING overwrites it.
                mWasRinging = false;
                mCallAnswered = false;
                mCallStartTime = 0;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.d(TAG, "CustomPhoneStateListener OFFHOOK - mIncomingNumber:" + mIncomingNumber + " - mWasRinging:" + mWasRinging + " - mCallAnswered:" + mCallAnswered);
                if(mWasRinging){
                    // The mCallAnswered guard keeps the start time taken at the first OFFHOOK of
                    // this call.
                    if(!mCallAnswered){
                        mCallStartTime = System.currentTimeMillis();
                        mCallAnswered = true;
                    }
                    mWasRinging  = true;
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.d(TAG, "CustomPhoneStateListener RINGING - incomingNumber:" + incomingNumber);
                mWasRinging = true;
                // Stored for IDLE to use; it may be null or empty, which IDLE checks before
                // scheduling.
                mIncomingNumber = incomingNumber;
                break;
        }
    }
}
