/*
 * Registers this device for push messages through Google Cloud Messaging and records the result.
 * It checks Play Services, gets a registration ID or token, and posts it with a device UUID to one
 * or more domain endpoints. On success it caches the ID in private preferences, tied to the app
 * version code. The single-domain tasks read credentials from default preferences and report
 * through dialogs and a checkbox preference. The multi-domain tasks take credentials as arguments,
 * show progress in a notification and pass per-domain results to an AsyncListener. Unregistering
 * posts an empty ID to the same endpoint, and failures set an ERROROCCURED flag.
 */
package gcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.syvivik.MainActivity;
import com.syvivik.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.android.material.snackbar.Snackbar;

import helpers.DeviceUuidFactory;
import helpers.http.NameValuePair;
import helpers.http.WebRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import models.ModelDomain;
import models.ModelResponse;

public class Gcmhelpers {
	private static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
	/**
	 * Sender ID passed to both GoogleCloudMessaging.register and InstanceID.getToken.
	 */
	static String SENDER_ID = "YOUR_GCM_SENDER_ID";

	GoogleCloudMessaging gcm;
	AtomicInteger msgId = new AtomicInteger();

	static String returnMsg = "";
	static Boolean returnBool = false;
	// Request code for the Play Services error resolution dialog.
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public Gcmhelpers() {

	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 * <p/>
	 * return Returns true if the Google Play services APK exists
	 */
	public static boolean checkPlayServices(Activity activity) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		// Any result other than SUCCESS returns false. A recoverable error shows the Play Services
		// dialog, or a Snackbar when no dialog can be built. An unrecoverable one is only logged.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST);
				if (dialog != null) {
					dialog.show();
				} else {
					Snackbar.make(activity.findViewById(android.R.id.content), "incompatible version of Google Play Services", Snackbar.LENGTH_LONG).show();
				}
			} else {
				Log.i("PUSHLOG", "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			// The versionCode is what ties a cached registration ID to one build of the app.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Registration ID, app version and the error flag all live in a private file named after
	 * MainActivity's simple class name. This is a different file from the default preferences that
	 * hold username and password.
	 */
	private static SharedPreferences getGcmPreferences(Context context) {
		return context.getSharedPreferences(
				MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * The current version code is saved beside the ID so getRegistrationId can reject it after an
	 * update. commit() writes synchronously before returning.
	 */
	public static void storeRegistrationId(Context context, String regid) {
		SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i("PUSHLOG", "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regid);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	private static void removeRegistrationId(Context context) {
		SharedPreferences prefs = getGcmPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(PROPERTY_REG_ID);
		editor.remove(PROPERTY_APP_VERSION);
		editor.commit();
	}


	/**
	 * Reads the flag that failed registration and unregistration paths set; returns false when the
	 * key is absent.
	 */
	public static Boolean getErrorOccured(Context context) {
		SharedPreferences prefs = getGcmPreferences(context);
		return prefs.getBoolean("ERROROCCURED", false);
	}

	public static void storeErrorOccured(Context context) {
		SharedPreferences prefs = getGcmPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("ERROROCCURED", true);
		editor.commit();
	}

	public static void removeErrorOccured(Context context) {
		SharedPreferences prefs = getGcmPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("ERROROCCURED");
		editor.commit();
	}

	/**
	 * Returns an empty string when no ID is stored or when the stored version code differs from
	 * the installed one, e.g. stored 12 and installed 13. The Integer.MIN_VALUE default means an
	 * ID saved without a version never matches.
	 */
	public static String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i("PUSHLOG", "Registration not found.");
			return "";
		}
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i("PUSHLOG", "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Registers with GoogleCloudMessaging.register, posts the ID to one domain, and caches it only
	 * if that post succeeds. Failures travel as strings starting with "Error:". onPostExecute
	 * turns them into the error flag, an unchecked preference and an alert.
	 */
	public static void registerInBackground(final Activity activity, final Context context, final String domainName, final CheckBoxPreference pushnotification) {
		new AsyncTask<Void, Void, String>() {

			private ProgressDialog dialog = new ProgressDialog(context);

			@Override
			protected void onPreExecute() {
				dialog.setMessage(context.getString(R.string.pref_enablingpushnotification));
				dialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {

				String msg = "";
				GoogleCloudMessaging gcm;

				try {
					gcm = GoogleCloudMessaging.getInstance(context);
					// register and the backend post both block, which is why they run in
					// doInBackground.
					String regid = gcm.register(SENDER_ID);
					msg = regid;
					Log.d("PUSHLOG", "GCM - registerInBackground doInBackground - regid: " + regid);
					// An ID starting with "Error:" is returned as is, so onPostExecute treats it
					// as a failure.
					if(regid.startsWith("Error:"))
						return regid;

					if (!sendAndStroreRegId(activity, domainName, regid)) {
						return "Error:  Registration cannot be stored on server.";
					}

				} catch (IOException ex) {
					Log.e("PUSHLOG", "GCM - registerInBackground IOException: " + ex);
					// The IOException message gets the same "Error:" prefix so the UI path handles
					// it like other failures.
					msg = "Error: " + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				// Failures while dismissing are ignored so the error handling below still runs.
				if (dialog.isShowing()) {
					try {
						dialog.dismiss();
					}
					catch (Exception e) {
					}
				}
				if (msg.startsWith("Error:")) {
					storeErrorOccured(activity);
					pushnotification.setChecked(false);
					showGcmError(activity, msg);
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * Gets an InstanceID token and posts it to every given domain. It uses THREAD_POOL_EXECUTOR
	 * rather than the serial executor that execute() uses in the other methods. The listener
	 * receives the domains that accepted the token as name/id pairs, or null when no token was
	 * obtained.
	 */
	public static void registerAllInBackground(final Context context, final AsyncListener asyncListener, final ModelDomain.Domain[] domains, final String username, final String password, NotificationCompat.Builder mBuilder, NotificationManager mNotificationManager) {
		new AsyncTask<Void, Void, List<NameValuePair>>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected List<NameValuePair> doInBackground(Void... params) {

				List<NameValuePair> regDomains = null;
				try {
					InstanceID instanceID = InstanceID.getInstance(context);
					String token = instanceID.getToken(SENDER_ID,
							GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);


					Log.i("PUSHLOG", "GCM Registration Token: " + token);
					// A token starting with "Error:" ends the task with a null list.
					if (token.startsWith("Error:")) {
						return regDomains;
					}

					regDomains = sendAndStoreRegIds(context, domains, token, username, password, mBuilder, mNotificationManager);

				} catch (IOException ex) {
					Log.e("PUSHLOG", "GCM - registerAllInBackground IOException: " + ex);
					ex.getMessage();
				}
				return regDomains;
			}

			@Override
			protected void onPostExecute(List<NameValuePair> regDomains) {
				// Both null and an empty list count as failure and set the flag. The listener is
				// still called, possibly with null.
				if (regDomains == null || regDomains.size() == 0) {
					storeErrorOccured(context);
				}
				asyncListener.onComplete(regDomains);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Posts an ID the caller already holds, without registering with GCM again. It uses the same
	 * "Error:" convention and failure UI as registerInBackground.
	 */
	public static void storeInBackground(final Activity activity, final String domainName, final String regid, final CheckBoxPreference pushnotification) {
		new AsyncTask<Void, Void, String>() {

			private ProgressDialog dialog = new ProgressDialog(activity);

			@Override
			protected void onPreExecute() {
				dialog.setMessage(activity.getString(R.string.pref_enablingpushnotification));
				dialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {

				String msg = "";

				if (!sendAndStroreRegId(activity, domainName, regid)) {
					msg = ("Error:  Registration cannot be stored on server.");
				}

				return msg;
			}


			@Override
			protected void onPostExecute(String msg) {
				if (dialog.isShowing()) {
					try {
						dialog.dismiss();
					}
					catch (Exception e) {
					}
				}
				if (msg.startsWith("Error:")) {
					storeErrorOccured(activity);
					pushnotification.setChecked(false);
					showGcmError(activity, msg);
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * Makes the HTTP call on the calling thread, so callers use it from doInBackground. The ID is
	 * cached locally only after the server answered 200.
	 */
	public static Boolean sendAndStroreRegId(final Activity activity, final String domainName, final String regid) {
		Boolean bRet = sendRegistrationIdToBackend(activity, domainName, regid);
		Log.i("PUSHLOG", "PreferencesPush - sendAndStroreRegId - sendRegistrationIdToBackend: " + bRet);

		if (bRet) {
			storeRegistrationId(activity, regid);
		}
		return bRet;
	}

	/**
	 * The ID is cached whatever the outcome per domain. The returned list holds only the domains
	 * that accepted it.
	 */
	public static List<NameValuePair> sendAndStoreRegIds(final Context context, final ModelDomain.Domain[] domain, final String regid, final String username, final String password, NotificationCompat.Builder mBuilder, NotificationManager mNotificationManager) {
		List<NameValuePair> regDomains = sendRegistrationIdsToBackend(context, domain, regid, username, password, mBuilder, mNotificationManager);
		Log.i("PUSHLOG", "PreferencesPush - sendAndStroreRegId - sendRegistrationIdToBackend - regDomains.size():" + regDomains.size());

		storeRegistrationId(context, regid);
		return regDomains;
	}

	/**
	 * Non-cancelable alert whose OK button only closes it, shown with the given context.
	 */
	private static void showGcmError(Context context, String error_value) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setCancelable(false);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});

		dialog.setMessage(error_value);
		dialog.create().show();

	}

	/**
	 * Unregisters one domain by posting an empty ID. On failure the preference is set back to
	 * checked and the error flag is stored. When wait is true and the caller is off the main
	 * thread, get() blocks until the task finishes. Otherwise the task runs asynchronously.
	 */
	public static void unregisterInBackground(final Activity activity, final Context context, final String domainName, final CheckBoxPreference pushnotification, Boolean wait) {

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			private ProgressDialog dialog = new ProgressDialog(context);

			@Override
			protected void onPreExecute() {
				dialog.setMessage(context.getString(R.string.pref_disablingpushnotification));
				dialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {

				String msg = "";
				// The empty string in place of an ID is what asks the server to drop this device's
				// registration.
				Boolean unregistered = sendRegistrationIdToBackend(context, domainName, "");
				Log.i("PUSHLOG", "GCM - doInBackground - unRegisterToBackend: " + unregistered);
				if (!unregistered) {
					msg = ("Error:  UnRegistration cannot be stored on server.");
				}

				return msg;
			}


			@Override
			protected void onPostExecute(String msg) {
				if (dialog.isShowing()) {
					try {
						dialog.dismiss();
					}
					catch (Exception e) {
					}
				}
				if (msg.startsWith("Error:")) {
					storeErrorOccured(activity);
					// Unlike the registration tasks, this one accepts a null preference.
					if (pushnotification != null)
						pushnotification.setChecked(true);
					showGcmError(context, msg);
				}
			}
		};
		// get() blocks the calling thread until the task finishes, so it is only used off the
		// main thread.
		if (wait && Looper.myLooper() != Looper.getMainLooper()){
			try {
				task.execute(null, null, null).get();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
			task.execute(null, null, null);
	}

	/**
	 * Posts an empty ID to every domain. The listener gets the domains that did not answer 200,
	 * since sendRegistrationIdsToBackend returns failures when the ID is empty. No error flag is
	 * set here.
	 */
	public static void unregisterAllInBackground(final Context context, final AsyncListener asyncListener, final ModelDomain.Domain[] domain, final String username, final String password, NotificationCompat.Builder mBuilder, final NotificationManager mNotificationManager) {
		AsyncTask<Void, Void, List<NameValuePair>> task = new AsyncTask<Void, Void, List<NameValuePair>>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected List<NameValuePair> doInBackground(Void... params) {

				List<NameValuePair> unregDomains = sendRegistrationIdsToBackend(context, domain, "", username, password, mBuilder, mNotificationManager);
				Log.d("PUSHLOG", "GCM - doInBackground - unRegisterToBackend: " + unregDomains.size());
				return unregDomains;
			}


			@Override
			protected void onPostExecute(List<NameValuePair> unregDomains) {
				asyncListener.onComplete(unregDomains);
			}
		};
		try {
			task.execute(null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Sends the registration ID to the server over HTTP
	public static Boolean sendRegistrationIdToBackend(Context context, String domainName, String regid) {

		// Returns false without a request when the stored username or password is empty, or when
		// domainName is empty. Any exception during the request also yields false. Only HTTP 200
		// counts as success.
		Boolean result = false;
		try
		{

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String username = prefs.getString("username", "");
			String password = prefs.getString("password", "");
			Log.d("PUSHLOG", "GCM - sendRegistrationIdToBackend - username: " + username);
			Log.d("PUSHLOG", "GCM - sendRegistrationIdToBackend - domainName: " + domainName);
			Log.d("PUSHLOG", "GCM - sendRegistrationIdToBackend - regid: " + regid);
			if (username.isEmpty() || password.isEmpty()) {
				return result;
			}

			if (domainName.isEmpty()) {
				return result;
			}

			DeviceUuidFactory deviceuuid = new DeviceUuidFactory(context);
			// The device UUID is sent with each regId so the server can match it to this device,
			// including when regId is empty.
			String deviceId = deviceuuid.getDeviceUuid().toString();

			Log.d("PUSHLOG", "GCM - sendRegistrationIdsToBackend - deviceId: " + deviceId);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new NameValuePair("regId", regid));
			pairs.add(new NameValuePair("deviceId", deviceId));
			pairs.add(new NameValuePair("deviceType", "Android"));

			// The domain name is placed in the URL path, so each domain has its own endpoint.
			String url = String.format("https://api.pushservice.example/%s/Shared/PushRegistrationWithDeviceId", domainName);
			WebRequest wr = new WebRequest(url, WebRequest.PostType.POST, username, password, pairs);
			ModelResponse mr = wr.Get2();
			Log.d("PUSHLOG", "GCM - sendRegistrationIdToBackend - jsontext: " + mr.Result);

			if (mr.HttpCode != 200) {
				Log.d("PUSHLOG", "GCM - sendRegistrationIdToBackend - response.HttpCode: " + mr.HttpCode);
				return result;
			}
			result = true;

		} catch (Exception ex) {
			Log.e("PUSHLOG", "GCM - sendRegistrationIdToBackend ex: " + ex);
		}

		return result;
	}

	/**
	 * Called from onPostExecute, on the main thread, with the name/id pairs the task selected, or
	 * null.
	 */
	public interface AsyncListener {

		void onComplete(List<NameValuePair> regDomains);
	}

	/**
	 * Sends the same body to each domain in array order and sorts the domains by status into
	 * successes and failures. With a non-empty ID it returns the successes. With an empty ID
	 * (unregister) it returns the failures. An exception stops the loop but keeps the lists built
	 * so far.
	 */
	public static List<NameValuePair> sendRegistrationIdsToBackend(Context context, ModelDomain.Domain[] domains, String regid, String username, String password, NotificationCompat.Builder mBuilder, NotificationManager mNotificationManager) {

		List<NameValuePair> pairsUndo = new ArrayList<NameValuePair>();
		List<NameValuePair> pairsSuccess = new ArrayList<NameValuePair>();
		try {
			Log.d("PUSHLOG", "GCM - sendRegistrationIdsToBackend - username: " + username);
			Log.d("PUSHLOG", "GCM - sendRegistrationIdsToBackend - regid: " + regid);

			DeviceUuidFactory deviceuuid = new DeviceUuidFactory(context);
			String deviceId = deviceuuid.getDeviceUuid().toString();
			Log.d("PUSHLOG", "GCM - sendRegistrationIdsToBackend - deviceId: " + deviceId);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new NameValuePair("regId", regid));
			pairs.add(new NameValuePair("deviceId", deviceId));
			pairs.add(new NameValuePair("deviceType", "Android"));
			// Counts processed domains so progress reaches 100 on the last one.
			int i = 0;
			for (ModelDomain.Domain domain : domains) {
				Log.d("PUSHLOG", "GCM - sendRegistrationIdsToBackend - domainName: " + domain.Name);

				String url = String.format("https://api.pushservice.example/%s/Shared/PushRegistrationWithDeviceId", domain.Name);
				WebRequest wr = new WebRequest(url, WebRequest.PostType.POST, username, password, pairs);
				ModelResponse mr = wr.Get2();
				Log.d("PUSHLOG", "GCM - sendRegistrationIdsToBackend - jsontext: " + mr.Result);

				if (mr.HttpCode == 200) {
					// Each entry pairs the domain name with its Id as a string.
					pairsSuccess.add(new NameValuePair(domain.Name, domain.Id.toString()));
				} else {
					pairsUndo.add(new NameValuePair(domain.Name, domain.Id.toString()));
				}
				if (mBuilder != null && mNotificationManager != null) {
					// The notification id is a string resource id, so enabling and disabling each
					// update one notification in place.
					int mId = R.string.pref_enablingpushnotification;
					if (regid.isEmpty())
						mId = R.string.pref_disablingpushnotification;
					// Integer percentage after each domain. With 3 domains the bar reads 33, 66,
					// then 100.
					int progress = (((i + 1) * 100) / domains.length);
					mBuilder.setProgress(100, progress, false);

					mNotificationManager.notify(mId, mBuilder.build());
					Log.d("PUSHLOG", "GCM - sendRegistrationIdsToBackend - progress: " + progress + " - i:" + i + " - size:" + domains.length);
				}
				i++;
			}
		} catch (Exception ex) {
			Log.e("PUSHLOG", "GCM - Exception: " + ex);
		}

		if (regid.isEmpty())
			return pairsUndo;
		else
			return pairsSuccess;
	}
}
