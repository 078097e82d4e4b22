package helpers;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.syvivik.MyApplication;

/**
 * Location helpers.
 */
public class LocationUtils {

    /**
     * True when Google Play services, which deliver the location updates, are available.
     */
    public static boolean ServicesConnected() {
        // Any result other than SUCCESS, including one the user could resolve by updating, counts
        // as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MyApplication.getAppContext()) == ConnectionResult.SUCCESS;
    }
}
