/*
 * Opens the app screen that a tapped push notification points to. onCreate and onNewIntent both
 * call handlePushNotificationIfNeeded, which reads the notification fields from the current
 * intent's extras and removes them. It then maps the domain id to a domain name, cancels the shown
 * notification, saves that domain as selected and refreshes the drawer for it. Finally it replaces
 * the content frame with a detail, feed or gamification fragment chosen by the notification type,
 * and for reminders by the class name. onCreate only gets that far when the stored user name is
 * not empty.
 */
package activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.syvivik.BaseActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import fragments.fCustomAppDetail;
import fragments.fGamificationTabs;
import fragments.fNewsFeed;
import fragments.fNote;
import fragments.fOpportunityDetail;
import fragments.fOrderDetail;
import fragments.fProductDetail;
import fragments.fProposalDetail;
import fragments.fPurchaseDetail;
import fragments.fTaskDetail;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Crashlytics;

public class NotificationHandlerActivity extends BaseActivity {

    private NotificationManager mNotificationManager;
    /**
     * Application context, set at the start of onCreate and used later for the domain name lookup.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Crashlytics.log("D", "TEAMGRAM", "NotificationHandlerActivity onCreate fired - extras:" + getIntent().getExtras());

        context = getApplicationContext();
	    SharedPreferences applicationSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    // The config is built before any notification handling, because that handling writes the
	    // selected domain through it.
	    this.config = new Config(applicationSharedPreferences);

	    //Google Tracker
	    Tracker tracker = MyApplication.getGaTracker();

	    tracker.setScreenName("NotificationHandler");

        // An empty name ends onCreate early, so the Crashlytics user id is not set and the
        // notification is not handled; the screen stays without a fragment.
        String Username = checkUserCredentials();
        if (Username.isEmpty()) {
            Crashlytics.log("W", "TEAMGRAM", "NotificationHandlerActivity onCreate username.isEmpty. return.");
            return;
        }

        // Crash reports from here on carry the user name.
        FirebaseCrashlytics.getInstance().setUserId(Username);

        // The result only decides which log line is written; onCreate ends in either case.
        if ((handlePushNotificationIfNeeded()))
        {
            Crashlytics.log("D", "TEAMGRAM", "NotificationHandlerActivity onCreate handlePushNotificationIfNeeded handled. return.");
            return;
        }

        Crashlytics.log("D", "TEAMGRAM", "NotificationHandlerActivity onCreate exiting");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        Crashlytics.log("D", "TEAMGRAM", "NotificationHandlerActivity onPostCreate fired - savedInstanceState:" + savedInstanceState);
    }


    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        Crashlytics.log("D", "TEAMGRAM", "NotificationHandlerActivity onNewIntent fired - intent:" + intent);

        // Without this, getIntent inside the handler would still return the first intent and the
        // new notification's extras would not be read.
        setIntent(intent);

	    if ((handlePushNotificationIfNeeded()))
	    {
		    Crashlytics.log("D", "TEAMGRAM", "NotificationHandlerActivity handlePushNotificationIfNeeded handled. return.");
	    }
    }

    @Override
    public void onStart() {
        super.onStart();

        Crashlytics.log("D", "TEAMGRAM", "NotificationHandlerActivity onStart fired");

	    MyApplication.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();

        Crashlytics.log("D", "TEAMGRAM", "NotificationHandlerActivity onResume fired");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        Crashlytics.log("D", "TEAMGRAM", "NotificationHandlerActivity onDestroy fired");
    }


    /**
     * Returns true only when the extras are present, the domain id maps to a non-empty domain name
     * and the notification type matches one of the branches; otherwise nothing is shown and false
     * is returned. Each matching branch fills one bundle, replaces the content frame with the
     * chosen fragment and commits.
     */
    private Boolean handlePushNotificationIfNeeded() {

        Bundle extras = getIntent().getExtras();

        Crashlytics.log("D", "TEAMGRAM", "NotificationHandlerActivity handlePushNotificationIfNeeded fired - extras:" + extras);

        Boolean pushHandled = false;

        // An intent without extras, such as a plain launch, falls through and returns false.
        if (extras != null) {
            Crashlytics.log("D", "TEAMGRAM", "NotificationHandlerActivity handlePushNotificationIfNeeded extras:" + extras);

            // Bundle.getInt gives 0 for a missing key, so a notification without noteId or
            // domainId yields id 0 rather than failing.
            int noteID = extras.getInt("noteId");
            int domainId = extras.getInt("domainId");
            // A missing type or class name becomes an empty string, which matches no branch below.
            String notificationType = extras.getString("notificationType","");
            String className = extras.getString("className","");

            int requestID = extras.getInt("requestID");
            Crashlytics.log("D", "TEAMGRAM", "NotificationHandlerActivity handlePushNotificationIfNeeded requestID:" + requestID);

            Crashlytics.log("D", "TEAMGRAM", "NotificationHandlerActivity handlePushNotificationIfNeeded noteID:" + noteID + " - domainId:" + domainId + " - Type:" + notificationType + " - ClassName:" + className);

            //we no need this extras anymore
            getIntent().removeExtra("noteId");
            // The keys are removed from the activity's own intent, so a later call on the same
            // intent reads 0 and empty strings and no longer opens the same screen again.
            getIntent().removeExtra("domainId");
            getIntent().removeExtra("notificationType");
            getIntent().removeExtra("className");
            getIntent().removeExtra("requestID");

            // The domain name is resolved before anything else changes; if it cannot be found, the
            // notification is neither cancelled nor handled.
            String notificationDomainName =CommonFunctions.getDomainNameFromId(context, domainId);

            Crashlytics.log("D", "TEAMGRAM", "NotificationHandlerActivity handlePushNotificationIfNeeded noteID:" + noteID + " - domainId:" + domainId + " - notificationDomainName:" + notificationDomainName + " - notificationType:" + notificationType);

            // An empty name stops all handling here: no notification is cancelled, no domain is
            // saved and the method returns false.
            if (!notificationDomainName.isEmpty()) {

                // clean notify
                mNotificationManager = (NotificationManager) this
                        .getSystemService(NOTIFICATION_SERVICE);
	            // The cancel uses the request id as the tag and 1 as the id, so it only removes a
	            // notification posted with that same tag and id pair.
	            mNotificationManager.cancel(String.valueOf(requestID), 1);
                // The domain is saved and the drawer refreshed before the fragment is created, so
                // the selected domain is already set when the fragment starts.
                config.SaveSelectedDomain(notificationDomainName);

                updateNavigationDrawerMenuItems(domainId);

                // One bundle serves whichever branch runs; each branch puts only the keys its
                // fragment reads.
                Bundle bundle = new Bundle();
                // Only the news feed branch passes the raw keys noteId and domainId; the other
                // detail branches pass the id under "id" and the domain name under
                // "selectedDomainOfId".
                if (notificationType.equals("NewNotePosted")) {
                    fNewsFeed fnews = new fNewsFeed();
                    bundle.putInt("noteId", noteID);
                    bundle.putInt("domainId", domainId);
                    fnews.setArguments(bundle);
                    FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, fnews, fNewsFeed.class.getSimpleName());
                    // The transaction goes on the back stack whenever the manager returns a
                    // non-null fragment list, so Back from the opened screen pops this
                    // replacement.
                    List<Fragment> backStackEntryList = this.getSupportFragmentManager().getFragments();
                    if (backStackEntryList != null) {
                        ft.addToBackStack(null);
                    }
                    ft.commit();
                    pushHandled = true;
                } else if (notificationType.equals("NewCommentPosted") ||
                           notificationType.equals("CommentLiked") ||
                           notificationType.equals("NoteLiked")) {

                    // comment new posted , comment liked, or note liked
                    fNote fnote = new fNote();
                    // For comment and like notifications, the note id opens that note itself.
                    bundle.putInt("id", noteID);
                    bundle.putString("selectedDomainOfId", notificationDomainName);
                    fnote.setArguments(bundle);

                    FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, fnote, fNote.class.getSimpleName());

                    List<Fragment> backStackEntryList = this.getSupportFragmentManager().getFragments();
                    if (backStackEntryList != null) {
                        ft.addToBackStack(null);
                    }
                    ft.commit();
                    pushHandled = true;

                } else if (notificationType.equals("NewTaskPosted") ||
                           notificationType.equals("TaskCompleted") ||
                           notificationType.equals("TaskUpdated"))   {
                    // Task notifications reuse the noteId extra as the task id.
                    fTaskDetail fTask = new fTaskDetail();
                    bundle.putInt("id", noteID);
                    bundle.putString("selectedDomainOfId", notificationDomainName);
                    fTask.setArguments(bundle);
                    FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, fTask, fTaskDetail.class.getSimpleName());
                    List<Fragment> backStackEntryList = this.getSupportFragmentManager().getFragments();
                    if (backStackEntryList != null) {
                        ft.addToBackStack(null);
                    }
                    ft.commit();
                    pushHandled = true;
                }
                else if (notificationType.equals("Reminder")) {

                    int value;

                    // Turns the reminder's class name into an index for the switch below; any
                    // other name, including an empty one, gives -1.
                    switch (className) {
                        case "Task":
                            value = 0;
                            break;
                        case "Opportunity":
                            value = 1;
                            break;
                        case "Proposal":
                            value = 2;
                            break;
                        case "Order":
                            value = 3;
                            break;
                        case "Purchase":
                            value = 4;
                            break;
                        case "CustomApplicationForm":
                            value = 5;
                            break;
                        default:
                            value = -1;
                            break;
                   }

                    // For example, className "Order" gives value 3, which opens the order detail
                    // with the noteId extra as its id. A value of -1 matches no case, so no
                    // fragment is shown, yet the method still reports the push as handled.
                    switch(value) {
                        case 0:
                            fTaskDetail fTask = new fTaskDetail();
                            bundle.putInt("id", noteID);
                            bundle.putString("selectedDomainOfId", notificationDomainName);
                            fTask.setArguments(bundle);
                            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.content_frame, fTask, fTaskDetail.class.getSimpleName());
                            List<Fragment> backStackEntryList = this.getSupportFragmentManager().getFragments();
                            if (backStackEntryList != null) {
                                ft.addToBackStack(null);
                            }
                            ft.commit();
                            pushHandled = true;
                            break;
                        case 1:
                            fOpportunityDetail fOpp = new fOpportunityDetail();
                            bundle.putInt("id", noteID);
                            bundle.putString("selectedDomainOfId", notificationDomainName);
                            fOpp.setArguments(bundle);
                            FragmentTransaction ft1 = this.getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.content_frame, fOpp, fOpportunityDetail.class.getSimpleName());
                            List<Fragment> backStackEntryList1 = this.getSupportFragmentManager().getFragments();
                            if (backStackEntryList1 != null) {
                                ft1.addToBackStack(null);
                            }
                            ft1.commit();
                            pushHandled = true;
                            break;
                        case 2:
                            fProposalDetail fProp = new fProposalDetail();
                            bundle.putInt("id", noteID);
                            bundle.putString("selectedDomainOfId", notificationDomainName);
                            fProp.setArguments(bundle);
                            FragmentTransaction ft2 = this.getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.content_frame, fProp, fProposalDetail.class.getSimpleName());
                            List<Fragment> backStackEntryList2 = this.getSupportFragmentManager().getFragments();
                            if (backStackEntryList2 != null) {
                                ft2.addToBackStack(null);
                            }
                            ft2.commit();
                            pushHandled = true;
                            break;
                        case 3:
                            fOrderDetail fOrder = new fOrderDetail();
                            bundle.putInt("id", noteID);
                            bundle.putString("selectedDomainOfId", notificationDomainName);
                            fOrder.setArguments(bundle);
                            FragmentTransaction ft3 = this.getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.content_frame, fOrder, fOrderDetail.class.getSimpleName());
                            List<Fragment> backStackEntryList3 = this.getSupportFragmentManager().getFragments();
                            if (backStackEntryList3 != null) {
                                ft3.addToBackStack(null);
                            }
                            ft3.commit();
                            pushHandled = true;
                            break;
                        case 4:
                            fPurchaseDetail fPurchase = new fPurchaseDetail();
                            bundle.putInt("id", noteID);
                            bundle.putString("selectedDomainOfId", notificationDomainName);
                            fPurchase.setArguments(bundle);
                            FragmentTransaction ft4 = this.getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.content_frame, fPurchase, fPurchaseDetail.class.getSimpleName());
                            List<Fragment> backStackEntryList4 = this.getSupportFragmentManager().getFragments();
                            if (backStackEntryList4 != null) {
                                ft4.addToBackStack(null);
                            }
                            ft4.commit();
                            pushHandled = true;
                            break;
                        case 5:
                            fCustomAppDetail fCustomApp = new fCustomAppDetail();
                            bundle.putInt("id", noteID);
                            bundle.putString("selectedDomainOfId", notificationDomainName);
                            fCustomApp.setArguments(bundle);
                            FragmentTransaction ft5 = this.getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.content_frame, fCustomApp, fCustomAppDetail.class.getSimpleName());
                            List<Fragment> backStackEntryList5 = this.getSupportFragmentManager().getFragments();
                            if (backStackEntryList5 != null) {
                                ft5.addToBackStack(null);
                            }
                            ft5.commit();
                            break;
                    }
                    // a reminder counts as handled even for an unknown class name
                    pushHandled = true;

                } else if (notificationType.equals("CustomFormSaved")) {
                    // A saved custom form opens the same custom application detail as a reminder
                    // for a CustomApplicationForm.
                    fCustomAppDetail fCustomAppDet = new fCustomAppDetail();
                    bundle.putInt("id", noteID);
                    bundle.putString("selectedDomainOfId", notificationDomainName);
                    fCustomAppDet.setArguments(bundle);
                    FragmentTransaction fta = this.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, fCustomAppDet, fCustomAppDetail.class.getSimpleName());
                    List<Fragment> backStackEntryList = this.getSupportFragmentManager().getFragments();
                    if (backStackEntryList != null) {
                        fta.addToBackStack(null);
                    }
                    fta.commit();
                    pushHandled = true;
                } else if (notificationType.equals("CriticalInventory")) {
                    // For critical inventory, the noteId extra is passed as the product id.
                    fProductDetail fProdDet = new fProductDetail();
                    bundle.putInt("id", noteID);
                    bundle.putString("selectedDomainOfId", notificationDomainName);
                    fProdDet.setArguments(bundle);
                    FragmentTransaction ftB = this.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, fProdDet, fProductDetail.class.getSimpleName());
                    List<Fragment> backStackEntryList2 = this.getSupportFragmentManager().getFragments();
                    if (backStackEntryList2 != null) {
                        ftB.addToBackStack(null);
                    }
                    ftB.commit();
                    pushHandled = true;
                } else if (notificationType.equals("GamificationGameCreate") ||
                        notificationType.equals("GamificationGameDelete") ||
                        notificationType.equals("GamificationGameEnd") ||
                        notificationType.equals("GamificationGameStart") ||
                        notificationType.equals("GamificationGameMaster") ||
                        notificationType.equals("GamificationGameWinner") ||
                        notificationType.equals("GamificationBadge")) {

                    // if game state or badges changed goto related tab
                    fGamificationTabs fGamification = new fGamificationTabs();
                    // The gamification screen gets only the domain name, no item id; all seven
                    // gamification types open the same tabs.
                    bundle.putString("selectedDomainOfId", notificationDomainName);
                    fGamification.setArguments(bundle);

                    // This branch tags the fragment with the literal "gamification", unlike the
                    // other branches, which use the fragment class's simple name; any lookup by
                    // tag must use that literal.
                    FragmentTransaction ft = this.getSupportFragmentManager()
                                                 .beginTransaction()
                                                 .replace(R.id.content_frame, fGamification, "gamification");
                    List<Fragment> backStackEntryList = this.getSupportFragmentManager().getFragments();
                    if (backStackEntryList != null) {
                        ft.addToBackStack(null);
                    }
                    ft.commit();
                    pushHandled = true;
                }
            }
        }

        // Stays false when extras are missing, the domain name is empty or the type matches no
        // branch.
        return pushHandled;
    }
}
