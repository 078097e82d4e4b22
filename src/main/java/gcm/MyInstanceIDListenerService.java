/*
 * Declares an InstanceID listener service with no behaviour beyond the library base class.
 */
package gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {
}
