/*
 * Writes each message to the Crashlytics log as "level/tag: message", then repeats it to Logcat at
 * the matching priority; levels other than V, I, W, E and D go only to Crashlytics.
 */
package helpers;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Forwards log messages to Crashlytics and to Logcat
 */
public class Crashlytics {

	public static void log(String level, String tag, String message)
	{
		FirebaseCrashlytics.getInstance().log(level + "/" + tag + ": "+ message);

		switch(level)
		{
		case "V":
			Log.v(tag, message);
			break;
		case "I":
	    	Log.i(tag, message);
	    	break;
		case "W":
			Log.w(tag, message);
			break;
		case "E":
			Log.e(tag, message);
			break;
		case "D":
			Log.d(tag, message);
			break;
	    }
	}
}
