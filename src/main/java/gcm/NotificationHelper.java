/*
 * Turns a push payload Bundle into a posted Android notification. sendNotification reads a note
 * id, domain id, type and class name from the extras, using typed getters when direct is true and
 * CommonFunctions.getBundleString string lookups otherwise. It drops any type outside a fixed
 * list. For a known type it builds a title and body for that type and attaches a tap intent to
 * NotificationHandlerActivity. It adds the user's vibrate, light and sound preferences only on
 * non-direct posts, and on Android O and later it first registers a channel named by
 * getChannelName. The only shared state is the static builder, which each call rebuilds before
 * use.
 */
package gcm;

import activities.NotificationHandlerActivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.syvivik.MyApplication;
import com.syvivik.R;

import helpers.CommonFunctions;

public class NotificationHelper {
    /**
     * Replaced with a fresh builder on every call to sendNotification and only read inside that
     * call, so no state carries over between notifications.
     */
    private static NotificationCompat.Builder mBuilder;

    /**
     * Pass direct true when the extras were built in-app with int ids; false means raw push data
     * whose ids arrive as text and must be parsed.
     */
    public static void sendNotification(Context context, Bundle extras, Boolean direct) {

        Log.d("TEAMGRAM", "sendNotification - extras:" + extras.toString());

        // Check NotificationType
        Integer noteId = 0;
        Integer domainId = 0;
        String notificationType = "";
        String className = "";

        if (direct) {
            noteId = extras.getInt("noteId", 0);
            domainId = extras.getInt("domainId", 0);
            notificationType = extras.getString("Type");
            className = extras.getString("ClassName");
        } else {
            // Integer.valueOf throws NumberFormatException if the looked-up text is not a decimal
            // integer, so a non-numeric id stops the whole method.
            noteId = Integer.valueOf(CommonFunctions.getBundleString(extras, "noteId", "NoteId", "0"));
            domainId = Integer.valueOf(CommonFunctions.getBundleString(extras, "domainId", "DomainId", "0"));
            notificationType = CommonFunctions.getBundleString(extras, "Type", "Type", "");
            className = CommonFunctions.getBundleString(extras, "ClassName", "ClassName", "");
        }

        // only if the notification type is a known type, we try to display it
        if (notificationType.equals("NewNotePosted")
                || notificationType.equals("NewCommentPosted")
                || notificationType.equals("NewTaskPosted")
                || notificationType.equals("TaskCompleted")
                || notificationType.equals("CommentLiked")
                || notificationType.equals("NoteLiked")
                || notificationType.equals("TaskUpdated")
                || notificationType.equals("Reminder")
                || notificationType.equals("CustomFormSaved")
                || notificationType.equals("CriticalInventory")
                || notificationType.equals("GamificationGameCreate")
                || notificationType.equals("GamificationGameDelete")
                || notificationType.equals("GamificationGameEnd")
                || notificationType.equals("GamificationGameStart")
                || notificationType.equals("GamificationGameMaster")
                || notificationType.equals("GamificationGameWinner")
                || notificationType.equals("GamificationBadge")) {

            Log.d("TEAMGRAM", "sendNotification - notificationType:" + notificationType + " - known notificationType");


            Log.d("TEAMGRAM", "sendNotification - noteId:" + noteId);
            Log.d("TEAMGRAM", "sendNotification - domainId:" + domainId);

            // Line-break tags from the payload become real newlines because notification text is
            // plain and would otherwise show the tag literally.
            String body = CommonFunctions.getBundleString(extras, "body", "Body", "");
            body = body.replace("<br/>", "\n");
            String postUser = CommonFunctions.getBundleString(extras, "noteOwner", "NoteOwner", "");

            // Check Preferences if Vibration or Sound, etc should be issued
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // Each of the three preferences defaults to true when never set, so a fresh install
            // gets vibration, lights and sound.
            Boolean pushVibrate = sharedPref.getBoolean("pushnotification_vibrate", true);
            Log.d("TEAMGRAM", "sendNotification - vibrate: " + pushVibrate);
            Boolean pushLight = sharedPref.getBoolean("pushnotification_lights", true);
            Log.d("TEAMGRAM", "sendNotification - lights: " + pushLight);
            Boolean pushSound = sharedPref.getBoolean("pushnotification_sound", true);
            Log.d("TEAMGRAM", "sendNotification - sound: " + pushSound);

            // Create title
            String title = context.getString(R.string.app_name);
            // Three types get a fixed suffix after the app name, and the other listed types get
            // the app name alone. Only the types that fall to default, NewNotePosted and
            // NewCommentPosted, show the poster. For example, NewCommentPosted with postUser "Ann"
            // gives "<app name>: Ann", and with an empty postUser gives just the app name.
            switch (notificationType) {
                case "NewTaskPosted":
                    title = context.getString(R.string.app_name) + ": " + context.getString(R.string.task_pushtitle_newtask);
                    break;
                case "TaskCompleted":
                    title = context.getString(R.string.app_name) + ": " + context.getString(R.string.task_pushtitle_taskcompleted);
                    break;
                case "Reminder":
                    title = context.getString(R.string.app_name) + ": " + context.getString(R.string.reminder);
                    break;
                case "CommentLiked":
                    title = context.getString(R.string.app_name);
                    break;
                case "NoteLiked":
                    title = context.getString(R.string.app_name);
                    break;
                case "TaskUpdated":
                    title = context.getString(R.string.app_name);
                    break;
                case "CustomFormSaved":
                    title = context.getString(R.string.app_name);
                    break;
                case "CriticalInventory":
                    title = context.getString(R.string.app_name);
                    break;
                case "GamificationGameCreate":
                case "GamificationGameDelete":
                case "GamificationGameEnd":
                case "GamificationGameStart":
                case "GamificationGameMaster":
                case "GamificationGameWinner":
                case "GamificationBadge":
                    title = context.getString(R.string.app_name);
                    break;
                default:
                    if (!postUser.isEmpty()) {
                        title = context.getString(R.string.app_name) + ": " + postUser;
                    }
                    break;
            }
            Log.d("TEAMGRAM", "sendNotification - contentTitle:" + title);

            // Create text
            if (notificationType.equals("CommentLiked")) {
                body += " " + context.getString(R.string.nw_commentliked);
            } else if (notificationType.equals("NoteLiked")) {
                body += " " + context.getString(R.string.note_noteliked);
            } else if (notificationType.equals("TaskUpdated")) {
                body = context.getString(R.string.task_taskupdated) + body;
            } else if (notificationType.equals("GamificationGameCreate")) {
                body = String.format(context.getString(R.string.gamification_push_gamecreate), postUser);
            } else if (notificationType.equals("GamificationGameDelete")) {
                body = String.format(context.getString(R.string.gamification_push_gamedelete), body, postUser);
            } else if (notificationType.equals("GamificationGameEnd")) {
                body = String.format(context.getString(R.string.gamification_push_gameend), body);
            } else if (notificationType.equals("GamificationGameStart")) {
                body = String.format(context.getString(R.string.gamification_push_gamestart), body);
            } else if (notificationType.equals("GamificationGameMaster")) {
                body = String.format(context.getString(R.string.gamification_push_gamemaster), postUser, body);
            } else if (notificationType.equals("GamificationGameWinner")) {
                body = String.format(context.getString(R.string.gamification_push_gamewinner), body);
            } else if (notificationType.equals("GamificationBadge")) {
                body = String.format(context.getString(R.string.gamification_push_badge), body);
            }

            // The millisecond clock cast to int keeps only its low 32 bits and may be negative. It
            // serves as PendingIntent request code and notification tag, so each post gets its own
            // PendingIntent. FLAG_UPDATE_CURRENT then cannot overwrite an earlier notification's
            // extras. Two posts in the same millisecond would share both.
            int requestID = (int) System.currentTimeMillis();

            // The handler activity receives the ids already as ints, plus requestID, whatever path
            // the extras came from.
            Intent intent = new Intent(MyApplication.getAppContext(), NotificationHandlerActivity.class);
            intent.putExtra("noteId", noteId);
            intent.putExtra("domainId", domainId);
            intent.putExtra("notificationType", notificationType);
            intent.putExtra("className", className);
            intent.putExtra("requestID", requestID);
            // NEW_TASK is needed because the activity is launched from outside an activity
            // context. CLEAR_TOP and REORDER_TO_FRONT reuse an existing instance instead of
            // stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            PendingIntent pIntent = PendingIntent.getActivity(context, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The channel id passed here is the notification type, matching the channel created
            // below on Android O and later. The two must stay equal or the notification has no
            // registered channel.
            mBuilder = new NotificationCompat.Builder(context, notificationType)
                    .setSmallIcon(R.drawable.teamgrambalik)
                    .setContentTitle(title)
                    .setStyle(
                            new NotificationCompat.BigTextStyle()
                                    .bigText(body))
                    .setTicker(body)
                    .setContentText(body);

            // Direct posts, such as the repost after a like, skip defaults and sound so they
            // appear silently. When both vibrate and lights are off, no defaults call is made at
            // all. On Android O and later the channel's settings govern sound and vibration
            // instead.
            if (!direct) {
                if (pushVibrate && !pushLight) {
                    mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                }

                if (!pushVibrate && pushLight) {
                    mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
                }

                if (pushVibrate && pushLight) {
                    mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                }

                if (pushSound) {
                    mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                }
            }


            mBuilder.setContentIntent(pIntent);

            // A new note offers a like: BroadcastReceiver hands these extras to LikeIntentService,
            // which likes the note and posts this notification again with direct true, so without
            // the action.
            if (!direct && notificationType.equals("NewNotePosted")) {
                // putExtra after putExtras replaces the copied string ids under the same keys with
                // the parsed ints. The broadcast reuses requestID without clashing with the
                // activity PendingIntent because the two are of different kinds.
                Intent like = new Intent(context, BroadcastReceiver.class).putExtras(extras).putExtra("noteId", noteId).putExtra("domainId", domainId);
                mBuilder.addAction(R.drawable.ic_menu_like, context.getString(R.string.like_like),
                        PendingIntent.getBroadcast(context, requestID, like, PendingIntent.FLAG_UPDATE_CURRENT));
            }

            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

            // Every notification is marked as the summary of one shared group.
            mBuilder.setGroup("com.syvivik.notifications");
            mBuilder.setGroupSummary(true);

            Notification notificationPush = mBuilder.build();

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel is created on every post with the same id. Repeating the call for an
            // existing id leaves its importance unchanged and can only update its name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel mChannel = null;

                mChannel = new NotificationChannel(notificationType, getChannelName(context, notificationType), NotificationManager.IMPORTANCE_HIGH);

                mNotificationManager.createNotificationChannel(mChannel);
            }

            // The notification id is always 1, so only the time-based tag keeps posts apart. A
            // repeated tag replaces the earlier notification.
            mNotificationManager.notify(String.valueOf(requestID), 1, notificationPush);
        }
        else
        {
            // Unlisted or empty types are logged and nothing is shown.
            Log.d("TEAMGRAM", "sendNotification - notificationType:" + notificationType + " - Unhandled notificationType. ignoring notification.");
        }
    }

    /**
     * Maps a type to the localized name shown in system channel settings. All gamification types
     * share one name but still get separate channels, because the channel id is the type itself.
     * An unmatched type falls back to its raw string, though sendNotification only calls this with
     * listed types.
     */
    private static String getChannelName(Context context, String notificationType) {
        String rName = notificationType;
        switch (notificationType) {
            case "NewNotePosted":
                rName = context.getString(R.string.pushchannel_newnoteposted);
                break;
            case "NewCommentPosted":
                rName = context.getString(R.string.pushchannel_newcommentposted);
                break;
            case "NewTaskPosted":
                rName = context.getString(R.string.pushchannel_newtaskposted);
                break;
            case "TaskCompleted":
                rName = context.getString(R.string.pushchannel_taskcompleted);
                break;
            case "CommentLiked":
                rName = context.getString(R.string.pushchannel_commentliked);
                break;
            case "NoteLiked":
                rName = context.getString(R.string.pushchannel_noteliked);
                break;
            case "TaskUpdated":
                rName = context.getString(R.string.pushchannel_taskupdated);
                break;
            case "Reminder":
                rName = context.getString(R.string.pushchannel_reminder);
                break;
            case "CustomFormSaved":
                rName = context.getString(R.string.pushchannel_customformsaved);
                break;
            case "CriticalInventory":
                rName = context.getString(R.string.pushchannel_criticalinventory);
                break;
            case "GamificationGameCreate":
            case "GamificationGameDelete":
            case "GamificationGameEnd":
            case "GamificationGameStart":
            case "GamificationGameMaster":
            case "GamificationGameWinner":
            case "GamificationBadge":
                rName = context.getString(R.string.pushchannel_gamification);
                break;
        }
        return rName;
    }
}
