/*
 * Formats a date as yesterday, today or tomorrow, or else as a full date with weekday, optionally
 * followed by the time of day. The day is chosen by counting midnights between today and the date,
 * and WriteTime picks a 12- or 24-hour pattern from the domain setting read through Config.
 */
package helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syvivik.R;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;

public class RelDate {

    public static String DateViewer(Context context, DateTime date,
                                    boolean HoursNeeded, boolean AllDayEvent, boolean isCompleted,
                                    boolean AbsoluteDate) {
        // Format is: Today, Tomorrow, Yesterday or the actual date

        DateTime myDate = new DateTime(date);
        // Without HoursNeeded the date is used unshifted and compared against today's midnight.
        DateTime todayDate = new DateTime(new DateMidnight()); //midnight of today
        if (HoursNeeded) {
            try {
                // Adds the default zone's current UTC offset in minutes. Example: a +03:00 zone
                // adds 180 minutes, shifting a UTC-based value to local wall time before
                // formatting. The offset is for the given date, not for the current moment.
                myDate = myDate.plusMinutes((DateTimeZone.getDefault().getOffset(myDate.getMillis())/60000));
                todayDate = new DateTime();
            } catch (Exception ex) {
                Log.e("TEAMGRAM",ex.toString());
            }
        }

        int NoOfDays = 0;
        String OutPut = "";
        String Prefix = "";

        if (AllDayEvent == false) {
            // A value at exactly 00:00 counts as date-only and gets no time appended.
            if (myDate.getHourOfDay() != 0 || myDate.getMinuteOfDay() != 0)
                Prefix = " " + WriteTime(context, myDate);
        }

        // Both ends are cut to midnight, so the count is in calendar days: tomorrow at 23:00 gives
        // 1, yesterday at 01:00 gives -1, and any other value falls to the full date.
        NoOfDays = Days.daysBetween(todayDate.toDateMidnight(), myDate.toDateMidnight()).getDays();
        if (AbsoluteDate) NoOfDays = -9999;
        switch (NoOfDays) {
            case -1:
                OutPut = context.getString(R.string.reldate_yesterday)
                        + Prefix;
                break;
            case 0:
                OutPut = context.getString(R.string.reldate_today) + Prefix;
                break;
            case 1:
                OutPut = context.getString(R.string.reldate_tomorrow) + Prefix;
                break;
            default:
                OutPut = myDate.toString(DateTimeFormat.forPattern("d MMM yyyy EEE")) + Prefix;

                break;
        }

        return OutPut;
    }

    private static String WriteTime(Context context, DateTime d) {
        // Reads the domain's clock setting on every call.
        Boolean uses12HourClock = new Config(PreferenceManager.getDefaultSharedPreferences(context)).DomainUses12HrClock();
        if (uses12HourClock) {
            return d.toString(DateTimeFormat.forPattern("hh:mm a"));
        } else
            return d.toString(DateTimeFormat.forPattern("HH:mm"));
    }
}
