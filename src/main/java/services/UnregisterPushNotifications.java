/*
 * Unregisters push notifications for a list of domains in the background while a progress
 * notification is shown, then records the domains that failed. onCreate prepares the notification
 * builder. onHandleIntent posts the notification, reads the domain-list JSON and the credentials
 * from the intent, and passes them with the builder and manager to
 * Gcmhelpers.unregisterAllInBackground. The listener receives the failed domains as name/value
 * pairs, turns their push preference back on, saves them as the domain list, cancels the
 * notification and stops the service. onDestroy cancels through the manager that onHandleIntent
 * assigns.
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

import androidx.core.app.NotificationCompat;

import com.syvivik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gcm.Gcmhelpers;

import helpers.Config;
import helpers.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

import models.ModelDomain;

public class UnregisterPushNotifications extends Service {
    /**
     * The string resource id doubles as the notification id, so notify and every cancel refer to
     * the same notification.
     */
    private int NOTIFICATION = R.string.pref_disablingpushnotification;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private Gcmhelpers.AsyncListener asyncListener;

    @Override
    public void onLowMemory() {
        Log.d("TEAMGRAM", "UnregisterPushNotifications - onLowMemory fired");
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("TEAMGRAM", "UnregisterPushNotifications - onDestroy - mNotificationManager.cancel");
        // Cancelling here also clears the notification when the service ends through one of the
        // early stopSelf calls rather than through onComplete.
        mNotificationManager.cancel(NOTIFICATION);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("TEAMGRAM", "UnregisterPushNotifications - onStartCommand fired");
        onHandleIntent(intent);
        Log.d("TEAMGRAM", "UnregisterPushNotifications - onStartCommand - return START_REDELIVER_INTENT");
        // START_REDELIVER_INTENT makes the system deliver the same intent again if the process
        // dies before stopSelf.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The builder is created once for each service instance. It shows a determinate bar at 0
        // of 100, and setOngoing(false) leaves the notification dismissible.
        mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.teamgrambalik)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.pref_disablingpushnotification))
                .setOngoing(false)
                .setProgress(100, 0, false);
    }

    protected void onHandleIntent(Intent intent) {
        Log.d("TEAMGRAM", "UnregisterPushNotifications - onHandleIntent fired");
        Log.d("TEAMGRAM", "UnregisterPushNotifications - onHandleIntent - intent:" + intent);
        if(intent == null){
            Log.d("TEAMGRAM", "UnregisterPushNotifications - onHandleIntent - intent is null, returning.");
        }

        // The same Gson instance reads the incoming domains and, inside the listener, writes the
        // failed ones, so both use one date format.
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        asyncListener = new Gcmhelpers.AsyncListener() {
            @Override
            public void onComplete(List<NameValuePair> errorredDomains) {
                Log.d("TEAMGRAM", "UnregisterPushNotifications - asyncListener onComplete - errorredDomains.size():" + errorredDomains.size());

                List<ModelDomain.Domain> listdomains = new ArrayList<ModelDomain.Domain>();
                // Each pair holds a domain name and its id as text, parsed with Integer.valueOf,
                // so the value must be an integer string. For example, ("sales","42") gives Id 42,
                // Name and DisplayName "sales", and sets "pushnotification_sales" to true.
                for(int counter = 0; counter < errorredDomains.size(); counter++){
                    NameValuePair valuePair = errorredDomains.get(counter);
                    ModelDomain.Domain tempDomain = new ModelDomain.Domain();
                    tempDomain.Id = Integer.valueOf(valuePair.getValue());
                    tempDomain.Name = valuePair.getName();
                    tempDomain.DisplayName = valuePair.getName();
                    listdomains.add(tempDomain);

                    // mark the errored domain as enabled again in the prefs
                    Context myappcontext = UnregisterPushNotifications.this.getApplicationContext();
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(myappcontext);
                    SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
                    sharedPrefsEditor.putBoolean("pushnotification_"+valuePair.getName(), true);
                    // commit writes synchronously and runs once per failed domain.
                    sharedPrefsEditor.commit();
                }

                String jsonErroredDomainsList = gson.toJson(listdomains);
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(UnregisterPushNotifications.this);
                Config appConfig = new Config(sharedPrefs);
                Log.d("TEAMGRAM", "UnregisterPushNotifications - asyncListener onComplete - Saving errored domain list:" + jsonErroredDomainsList);
                // Only the failed domains are saved; with no failures the saved JSON is "[]".
                appConfig.SaveDomainsList(jsonErroredDomainsList);

                Log.d("TEAMGRAM", "UnregisterPushNotifications - handle - mNotificationManager.cancel");
                mNotificationManager.cancel(NOTIFICATION);
                Log.d("TEAMGRAM", "UnregisterPushNotifications - asyncListener onComplete - self stopping service");
                stopSelf();
            }
        };

        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted before the extras are checked, so the early returns below
        // cancel it and call stopSelf.
        mNotificationManager.notify(NOTIFICATION, mBuilder.build());

        // All three extras are required. If any is missing, the notification that was just posted
        // is cancelled and the service stops.
        String jsonDomainsList = intent.getStringExtra("jsonDomainsList");
        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");

        if(jsonDomainsList == null || username == null || password == null){
            Log.d("TEAMGRAM", "UnregisterPushNotifications - handle - domainslist, username or password is null");
            mNotificationManager.cancel(NOTIFICATION);
            stopSelf();
            return;
        }

        ModelDomain.Domain[] domains = gson.fromJson(jsonDomainsList, ModelDomain.Domain[].class);
        // An empty string, a JSON null or "[]" all give 0, which leads to the cancel-and-stop
        // branch below.
        int foundDomainsRegistered = (!jsonDomainsList.isEmpty() && domains != null) ? domains.length : 0;

        if(foundDomainsRegistered > 0)
            Gcmhelpers.unregisterAllInBackground(getApplicationContext(), asyncListener, domains, username, password, mBuilder, mNotificationManager);
        else {
            mNotificationManager.cancel(NOTIFICATION);
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }
}
