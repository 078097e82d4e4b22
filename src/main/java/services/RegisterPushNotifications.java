/*
 * Runs as a started service that registers push notifications for a list of domains passed in the
 * start intent, showing a notification while it works. onCreate prepares the notification builder,
 * and onStartCommand passes the intent to onHandleIntent. onHandleIntent shows the notification,
 * checks the extras, parses the JSON domain array and calls Gcmhelpers.registerAllInBackground
 * with the builder and the manager. The listener given to that helper stores a flag for each
 * domain, cancels the notification and stops the service. START_REDELIVER_INTENT has the system
 * restart the service with the same intent if it is killed before stopping.
 */
package services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.syvivik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gcm.Gcmhelpers;

import helpers.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

import models.ModelDomain;

public class RegisterPushNotifications extends Service {
    private static final String TAG = "TEAMGRAM";

    /**
     * Created anew for each handled intent; the background registration calls back the listener it
     * was given.
     */
    private Gcmhelpers.AsyncListener asyncListener;

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * A string resource id is reused as the notification id, so every start shares one
     * notification slot that cancel() clears.
     */
    private int NOTIFICATION = R.string.pref_enablingpushnotification;



    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG, "RegisterPushNotifications - onLowMemory fired");
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "RegisterPushNotifications - onDestroy - mNotificationManager.cancel");
        // mNotificationManager is assigned only in onHandleIntent, so it is still null if no
        // intent has been handled.
        if (mNotificationManager != null)
            mNotificationManager.cancel(NOTIFICATION);
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        Log.d(TAG, "RegisterPushNotifications - onStartCommand fired");
        // This runs on the thread that called onStartCommand; the registration work itself happens
        // inside registerAllInBackground.
        onHandleIntent(i);
        Log.d(TAG, "RegisterPushNotifications - onStartCommand - return START_REDELIVER_INTENT");
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "RegisterPushNotifications - onCreate fired");

        // Determinate progress starting at 0 of 100; the same builder is handed to the
        // registration helper.
        mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.teamgrambalik)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.pref_enablingpushnotification))
                .setOngoing(false)
                .setProgress(100,0, false);
    }

    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "RegisterPushNotifications - onHandleIntent fired");
        Log.d(TAG, "RegisterPushNotifications - onHandleIntent - intent:" + intent);

        // Returns before the notification is shown, so there is nothing to cancel.
        if(intent == null) {
            Log.d(TAG, "RegisterPushNotifications - onHandleIntent - intent is null, returning.");
            return;
        }

        asyncListener = new Gcmhelpers.AsyncListener() {
            @Override
            public void onComplete(List<NameValuePair> regDomains) {
                Log.d(TAG, "RegisterPushNotifications - asyncListener onComplete");
                List<ModelDomain.Domain> domains = new ArrayList<>();
                if(regDomains != null) {
                    Log.d(TAG, "RegisterPushNotifications - asyncListener onComplete - regDomains.size():" + regDomains.size());
                    for (int i = 0; i < regDomains.size(); i++) {
                        ModelDomain.Domain d = new ModelDomain.Domain();
                        // Each pair's value is parsed as the domain id, and a non-numeric value
                        // throws NumberFormatException; the name fills both name fields.
                        d.Id = Integer.valueOf(regDomains.get(i).getValue());
                        d.Name = regDomains.get(i).getName();
                        d.DisplayName = regDomains.get(i).getName();
                        domains.add(d);

                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RegisterPushNotifications.this);
                        SharedPreferences.Editor editor = settings.edit();
                        // Sets a "pushnotification_<name>" flag to true for each returned domain,
                        // committing synchronously once per item.
                        editor.putBoolean("pushnotification_" + regDomains.get(i).getName(), true);
                        editor.commit();
                    }
                }

                Log.d(TAG, "RegisterPushNotifications - handle - mNotificationManager.cancel");
                // The notification is cancelled and the service stops whether or not regDomains
                // was null.
                mNotificationManager.cancel(NOTIFICATION);


                Log.d(TAG, "RegisterPushNotifications - asyncListener onComplete - self stopping service");
                stopSelf();
            }
        };

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is shown before the extras are checked. When they are missing, or there
        // are no domains, the listener never runs, so cancel() and stopSelf() are called
        // here.
        mNotificationManager.notify(NOTIFICATION, mBuilder.build());

        String jsonDomainsList = intent.getStringExtra("jsonDomainsList");
        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");

        if(jsonDomainsList == null || username == null || password == null) {
            Log.d(TAG, "RegisterPushNotifications - handle - domainslist, username or password is null");
            mNotificationManager.cancel(NOTIFICATION);
            stopSelf();
            return;
        }

        Gson gson1 = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        // Gson returns null for empty input, which is why both the empty-string check and the null
        // check come before the array length is read.
        ModelDomain.Domain[] domainArray = gson1.fromJson(jsonDomainsList, ModelDomain.Domain[].class);

        int domainsCount = 0;
        if(!jsonDomainsList.isEmpty() && domainArray != null)
            domainsCount = domainArray.length;

        // Registration starts only for a non-empty array, and the listener then cancels the
        // notification and stops the service.
        if(domainsCount > 0)
            Gcmhelpers.registerAllInBackground(getApplicationContext(), asyncListener, domainArray, username, password, mBuilder, mNotificationManager);
        else {
            mNotificationManager.cancel(NOTIFICATION);
            stopSelf();
        }
    }
}
