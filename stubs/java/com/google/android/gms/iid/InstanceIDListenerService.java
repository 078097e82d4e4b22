// Stand-in for GCM Instance ID (not served here): the service the app subclasses for token refreshes, which never come here.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
