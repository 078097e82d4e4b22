/*
 * Builds the settings screen: onCreate reads the stored credentials, domain list JSON and feature
 * flags from Config, then gives each preference its own handler. The domain preference opens a
 * chooser dialog that lists domains through MyAdapter; picking one saves it, schedules the
 * metadata job and returns to LoginActivity, while its refresh button runs TaskDomainRefresh,
 * whose listener swaps in a new adapter. Sending logs waits on the write-storage permission, and
 * enabling either call-log option waits on the phone-state and call-log permissions;
 * onRequestPermissionsResult finishes the deferred work using fields set by the handlers. Sign-out
 * unregisters push notifications, clears Config and returns to MainActivity.
 */
package com.syvivik;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback;
import androidx.core.content.ContextCompat;

import asynctasks.TaskDomainRefresh;
import asynctasks.TaskDomainRefresh.AsyncListenerDomainRefresh;
import asynctasks.TaskPostDeveloperLogs;
import asynctasks.TaskPostDeveloperLogs.AsyncListenerPostDeveloperLogs;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Constants;
import helpers.Crashlytics;
import helpers.image.AuthImageDownloader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import models.ModelDomain.Domain;
import models.ModelPostDeveloperLogs;

import services.JobServiceGetScheduledRequestsMetadata;
import services.UnregisterPushNotifications;

public class Preferences extends AppCompatPreferenceActivity implements OnRequestPermissionsResultCallback {
    /**
     * Rebuilt every time the chooser opens and again after a domain refresh; it is only ever
     * attached to lv_domains.
     */
    private MyAdapter adapter;
    /**
     * The open domain chooser; set to null after Cancel or a selection dismisses it, so the
     * isShowing checks never dismiss the same dialog twice.
     */
    private AlertDialog dialog;
    /**
     * The optional-message dialog from SendDebugLogs; the EditText focus listener reaches its
     * window through this field.
     */
    private Dialog messageDialog;
    /**
     * Set only when the chooser opens. The refresh listener writes to it, which works because the
     * refresh button exists only inside that chooser.
     */
    private ListView lv_domains;
    /**
     * JSON snapshot taken from Config in onCreate; the refresh listener overwrites it, and the
     * push-settings check tests it for emptiness.
     */
    private String domainslist;
    /**
     * Read once in onCreate; the push-settings click treats an empty username or password as not
     * registered.
     */
    private String username;
    private String password;
    private Config config;
    /**
     * Both listeners are assigned further down in onCreate than the click handlers that pass them
     * on, but they are read only when a click happens, after onCreate has returned.
     */
    private AsyncListenerDomainRefresh asyncListenerDomainRefresh;
    private AsyncListenerPostDeveloperLogs asyncListenerPostDeveloperLogs;

    /**
     * Boxed copies of the checkbox states; calllogprompt is kept here so the permission result can
     * save the value the user chose.
     */
    private Boolean enableLocation, calllogprompt;

    /**
     * Set by the call-log checkbox before any permission request, and saved later by
     * onRequestPermissionsResult if both permissions are granted.
     */
    private Boolean enablecalllog;

    private Toolbar toolbar;

    /**
     * Loads Config values into fields, sets up the toolbar and preference list, then binds one
     * handler per preference key. Every findPreference call below depends on the XML loaded by
     * addPreferencesFromResource.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TEAMGRAM", "Preferences onCreate fired");

        // Config wraps the default SharedPreferences, so the checkboxes and the Config getters
        // read the same store.
        final SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        config = new Config(mySharedPreferences);
        username = config.Username();
        password = config.Password();
        domainslist = config.DomainsList();
        enableLocation = config.EnableLocation();
        enablecalllog = config.EnableCallLog();
        calllogprompt = config.CallLogPrompt();


        // This layout supplies the toolbar, so it must be set before findViewById looks the
        // toolbar up.
        setContentView(R.layout.tool_bar_preferenceactivity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Fills the preference list from XML; until this runs, findPreference returns null for
        // every key used below.
        addPreferencesFromResource(R.xml.preferences);

        // The toolbar's navigation icon closes the settings screen without touching any stored
        // value.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TEAMGRAM", "Preferences toolbar.setNavigationOnClickListener - v: " + v);
                finish();
            }
        });

        // The analytics hit sent in onStart carries this screen name.
        MyApplication.getGaTracker().setScreenName("Settings");

        CommonFunctions.setupActionBar(getSupportActionBar(), getString(R.string.pref_settings), true, true, true);

        // Declare preferences and data types
        final Preference listDomains = findPreference("domainlist");
        // The summary shows the stored selection and is updated in place when a new domain is
        // picked.
        listDomains.setSummary(config.SelectedDomain());
        // Define date structure format for Gson
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        // Gson returns null for an empty or null JSON string. The chooser then uses an empty
        // array in its place, since ArrayAdapter cannot take null.
        final Domain[] domains = gson.fromJson(domainslist, Domain[].class);
        // A null array is only logged here; the chooser substitutes an empty array when it builds
        // its adapter.
        if (domains == null) {
            Crashlytics.log("E", "TEAMGRAM", "Preferences OnCreate - domains array is null after fromJson domainslist:" + domainslist);
        }
        // Builds a fresh chooser view and dialog on each click, so list state is not kept between
        // openings. The domains array parsed above is reused each time.
        listDomains.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.d("TEAMGRAM", "Preferences listDomains onPreferenceClick");
                // inflate the domain chooser view
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") View promptsView = li.inflate(R.layout.preferences_choose_domain,
                        (ViewGroup) findViewById(R.id.ll_container));

                // Views are looked up inside promptsView, the inflated chooser, and not in the
                // activity layout.
                TextView tvRefresh = (TextView) promptsView.findViewById(R.id.tv_Refresh);
                tvRefresh.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The refresh result comes back through asyncListenerDomainRefresh, which
                        // rebinds lv_domains for this open chooser.
                        new TaskDomainRefresh(asyncListenerDomainRefresh, Preferences.this, false).execute();
                    }
                });
                TextView tvCancel = (TextView) promptsView.findViewById(R.id.tv_Cancel);
                tvCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissal is guarded and any exception is ignored, so a dialog whose
                        // window is already gone does not crash the screen.
                        if (dialog != null && dialog.isShowing()) {
                            try {
                                dialog.dismiss();
                                dialog = null;
                            } catch (Exception e) {
                            }
                        }
                    }
                });
                lv_domains = (ListView) promptsView.findViewById(R.id.lv_domains);

                // set list adapter
                adapter = new MyAdapter(Preferences.this, domains != null ? domains : new Domain[0]);
                lv_domains.setAdapter(adapter);

                // Row taps arrive here because MyAdapter makes each radio button non-clickable and
                // non-focusable.
                lv_domains.setOnItemClickListener(new OnItemClickListener() {
                    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                        Domain listItem = ((Domain) lv_domains.getItemAtPosition(position));
                        Log.d("TEAMGRAM", "Preferences listDomains onPreferenceClick - listItem:" + listItem);
                        // Save selected domain name
                        config.SaveSelectedDomain(listItem.Name);
                        Log.d("TEAMGRAM", "Preferences listDomains onPreferenceClick - saving SelectedDomain() to " + listItem.Name);
                        listDomains.setSummary(listItem.Name);
                        if (dialog != null && dialog.isShowing()) {
                            try {
                                dialog.dismiss();
                                dialog = null;
                            } catch (Exception e) {
                            }
                        }
                        Log.d("TEAMGRAM", "Preferences listDomains onPreferenceClick starting ServiceGetScheduledRequestsMetadata service");
                        JobServiceGetScheduledRequestsMetadata.scheduleJob();

                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        // With CLEAR_TOP, if LoginActivity is already in the task, every activity
                        // above it, this one included, is cleared when it is brought forward.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                });

                // show it
                dialog = new AlertDialog.Builder(Preferences.this).setTitle(null).setView(promptsView).show();
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });

        // Receives the refreshed domain JSON, stores it in domainslist and rebinds the open
        // chooser's list. isauth is not used, and the preference summary stays as it was.
        asyncListenerDomainRefresh = new AsyncListenerDomainRefresh() {
            @Override
            public void onComplete(String jsonDomainsList, boolean isauth) {
                Log.d("TEAMGRAM", "Preferences AsyncListenerDomainRefresh onComplete");
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.pref_domainsrefreshed), Snackbar.LENGTH_LONG).show();

                domainslist = jsonDomainsList;
                Domain[] domains2 = gson.fromJson(domainslist, Domain[].class);
                // The new adapter is built from this refreshed array, while later chooser openings
                // still use the array parsed in onCreate.
                adapter = new MyAdapter(Preferences.this, domains2);
                lv_domains.setAdapter(adapter);
            }
        };

        // Reports success only when a result object came back and its Result flag is true. A null
        // result or a false flag shows the failure snackbar, and errorMessage is not shown.
        asyncListenerPostDeveloperLogs = new TaskPostDeveloperLogs.AsyncListenerPostDeveloperLogs() {
            @Override
            public void onComplete(ModelPostDeveloperLogs developerLogsPosted, String errorMessage) {
                if (developerLogsPosted != null && developerLogsPosted.Result) {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.pref_sentdeveloperlog), Snackbar.LENGTH_LONG).show();
                } else
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.pref_notsentdeveloperlog), Snackbar.LENGTH_LONG).show();
            }
        };


        // Opens PreferencesPush only when credentials exist and a domain list has been stored;
        // otherwise it shows the matching error. For example, a stored username with an empty
        // password stops at the first check.
        Preference customPrefPush = (Preference) findPreference("pushnotificationsettings");
        customPrefPush.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference arg0) {
                // Check if registered, if not, offer to register via enable, if so - proceed to edit push settings activity
                if (username.isEmpty() || password.isEmpty()) {
                    // Returning true here consumes the click, so nothing else handles it after the
                    // error is shown.
                    showError(Preferences.this, getString(R.string.pref_registerbeforepushnotification));
                    return true;
                } else {
                    // Check if we have domains, if not - ask to refresh
                    if (domainslist.isEmpty()) {
                        showError(Preferences.this, getString(R.string.pref_refreshyourdomainsbeforepushnotification));
                        return true;
                    } else {
                        // The request code 0 passed to startActivityForResult has no matching
                        // handler in this class.
                        Intent intent = new Intent(getBaseContext(), PreferencesPush.class);
                        startActivityForResult(intent, 0);
                        return false;
                    }
                }
            }

            // Builds a non-cancelable alert whose only button, OK, just closes it; the user must
            // press OK to leave it.
            private void showError(Context context, String message) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                alertDialogBuilder.setMessage(message);
                alertDialogBuilder.create().show();
            }
        });

        // Bind the logout settings to invoke signOut()
        customPrefPush = (Preference) findPreference("logOut");
        // The same local variable is reused for each preference; only the listener bound to each
        // key matters.
        customPrefPush.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference arg0) {
                Log.d("TEAMGRAM", "Preferences logOut onPreferenceClick - calling signOut");
                signOut();
                return true;
            }
        });

        /*
         *  Send debug logs setting
         */
        customPrefPush = (Preference) findPreference("sendLogs");
        // Three paths. If the permission is held, the logs are sent at once. If a rationale should
        // be shown, a snackbar asks first. Otherwise the permission is requested directly, and
        // onRequestPermissionsResult resumes with SendDebugLogs once it is granted.
        customPrefPush.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference arg0) {
                Log.d("TEAMGRAM", "Preferences sendLogs onPreferenceClick");

                if (ContextCompat.checkSelfPermission(Preferences.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("TEAMGRAM", "Preferences sendLogs hasWRITE_EXTERNAL_STORAGE: Denied");
                    // Android reports true here after an earlier denial that did not choose "don't
                    // ask again", which is when an explanation is shown before asking again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Preferences.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Log.d("TEAMGRAM", "Preferences sendLogs shouldShowRequestPermissionRationale: True");

                        Snackbar snackbar = Snackbar
                                .make(getListView(), R.string.pref_requestpermission_writelog, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ActivityCompat.requestPermissions(Preferences.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.REQUEST_CODE_ASK_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                                    }
                                });
                        // The snackbar's own text view is fetched by id so the longer permission
                        // explanation is not cut short at the default line limit.
                        TextView text = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        // allow up to 4 lines of text
                        text.setMaxLines(4);
                        snackbar.show();
                    } else {
                        Log.d("TEAMGRAM", "Preferences sendLogs shouldShowRequestPermissionRationale: False");
                        ActivityCompat.requestPermissions(Preferences.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.REQUEST_CODE_ASK_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                    }
                    // The click is reported as not consumed while the permission is still pending.
                    return false;
                } else {
                    Log.d("TEAMGRAM", "Preferences sendLogs hasWRITE_EXTERNAL_STORAGE: Granted");
                    SendDebugLogs();
                }

                return true;
            }
        });

        // The checkbox is synced from Config on each creation, and changes are saved to Config at
        // once with no permission check.
        CheckBoxPreference cbEnableLocation = (CheckBoxPreference) findPreference("enableLocation");
        cbEnableLocation.setChecked(config.EnableLocation());

        Log.d("TEAMGRAM", "Preferences config.EnableLocation():" + config.EnableLocation());

        cbEnableLocation.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                Log.d("TEAMGRAM", "Preferences Saving enablelocation:" + newValue);
                // newValue is converted through toString, so a Boolean "true" becomes
                // Boolean.TRUE.
                enableLocation = Boolean.valueOf(newValue.toString());
                config.SaveEnableLocation(enableLocation);
                // Returning true accepts the change, so the checkbox shows the new state.
                return true;
            }
        });

        // Turning the option off, or on with both permissions already held, saves at once. Turning
        // it on while either permission is missing only requests permissions, and the save waits
        // for onRequestPermissionsResult.
        CheckBoxPreference cbEnableCallLog = (CheckBoxPreference) findPreference("enablecalllog");
        cbEnableCallLog.setChecked(config.EnableCallLog());

        Log.d("TEAMGRAM", "Preferences config.EnableCallLog():" + config.EnableCallLog());

        cbEnableCallLog.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                enablecalllog = Boolean.valueOf(newValue.toString());
                Log.d("TEAMGRAM", "Preferences config.EnableCallLog() new value:" + enablecalllog);

                // Both permissions are checked on every change, even when the option is being
                // turned off and the result is not needed.
                int hasREAD_PHONE_STATE = ContextCompat.checkSelfPermission(Preferences.this, Manifest.permission.READ_PHONE_STATE);
                int hasREAD_CALL_LOG = ContextCompat.checkSelfPermission(Preferences.this, Manifest.permission.READ_CALL_LOG);

                // request the missing permissions first, the setting is saved once they are granted
                if (enablecalllog && (hasREAD_PHONE_STATE != PackageManager.PERMISSION_GRANTED || hasREAD_CALL_LOG != PackageManager.PERMISSION_GRANTED)) {

                    // The order matters: onRequestPermissionsResult reads grantResults[0] as phone
                    // state and grantResults[1] as call log.
                    String[] permissions = new String[2];
                    permissions[0] = Manifest.permission.READ_PHONE_STATE;
                    permissions[1] = Manifest.permission.READ_CALL_LOG;

                    ActivityCompat.requestPermissions(Preferences.this, permissions, Constants.REQUEST_CODE_ASK_PERMISSIONS_READ_PHONE_STATE);
                } else {
                    Log.d("TEAMGRAM", "Preferences Saving enablecalllog:" + newValue);
                    config.SaveEnableCallLog(enablecalllog);
                }

                // Returns true in both branches, so the checkbox shows the new state even while
                // the Config save waits on the permission result.
                return true;
            }
        });

        // Uses the same permission pair and request code as the call-log checkbox, so one grant
        // saves both the enablecalllog and calllogprompt fields.
        CheckBoxPreference cbCallLogPrompt = (CheckBoxPreference) findPreference("calllogprompt");
        cbCallLogPrompt.setChecked(config.CallLogPrompt());
        Log.d("TEAMGRAM", "Preferences config.CallLogPrompt():" + config.CallLogPrompt());

        cbCallLogPrompt.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                calllogprompt = Boolean.valueOf(newValue.toString());
                Log.d("TEAMGRAM", "Preferences config.CallLogPrompt() new value:" + calllogprompt);

                int hasREAD_PHONE_STATE = ContextCompat.checkSelfPermission(Preferences.this, Manifest.permission.READ_PHONE_STATE);
                int hasREAD_CALL_LOG = ContextCompat.checkSelfPermission(Preferences.this, Manifest.permission.READ_CALL_LOG);

                // request the missing permissions first, the setting is saved once they are granted
                if (calllogprompt && (hasREAD_PHONE_STATE != PackageManager.PERMISSION_GRANTED || hasREAD_CALL_LOG != PackageManager.PERMISSION_GRANTED)) {

                    String[] permissions = new String[2];
                    permissions[0] = Manifest.permission.READ_PHONE_STATE;
                    permissions[1] = Manifest.permission.READ_CALL_LOG;

                    ActivityCompat.requestPermissions(Preferences.this, permissions, Constants.REQUEST_CODE_ASK_PERMISSIONS_READ_PHONE_STATE);
                } else {
                    Log.d("TEAMGRAM", "Preferences Saving calllogprompt:" + newValue);
                    config.SaveCallLogPrompt(calllogprompt);
                }

                return true;
            }
        });
    }

    /**
     * Writes the logcat text to a cache file, then asks for an optional message; OK posts the file
     * path and message through TaskPostDeveloperLogs, whose result reaches
     * asyncListenerPostDeveloperLogs. It is called from the sendLogs click and from the
     * storage-permission grant.
     */
    private void SendDebugLogs() {
        Log.d("TEAMGRAM", "Preferences SendDebugLogs fired:");
        // Write file on disk

        final File file = writeDebugLog(CommonFunctions.getLogCatDetails(), "TeamGram_DebugLog.txt");
        // writeDebugLog returns null on any write failure, and then no dialog is shown.
        if (file == null)
            // show the user the operation failed
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.pref_notsentdeveloperlog), Snackbar.LENGTH_LONG).show();
        else {
            // ask user to optionally enter a message for the support
            final EditText txtMessage = new EditText(this);
            // The EditText is wrapped in a FrameLayout so its 20 dp side margins, converted to
            // pixels, take effect inside the dialog.
            FrameLayout container = new FrameLayout(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = CommonFunctions.convertDip2Px(this, 20);
            params.rightMargin = CommonFunctions.convertDip2Px(this, 20);
            txtMessage.setLayoutParams(params);
            container.addView(txtMessage);
            txtMessage.setHint(getString(R.string.pref_messagehint));
            // show the keyboard when focused
            txtMessage.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                // Forces the soft keyboard open whenever the message field gains focus.
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        // Always show the soft keyboard
                        messageDialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });
            // The dialog handle is kept in messageDialog so the focus listener above can change
            // its window's input mode.
            messageDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.pref_message)).setView(container).setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // send the message
                    String message = txtMessage.getText().toString();
                    // file is final, so the click handler reads the path written above; an empty
                    // message is still sent.
                    new TaskPostDeveloperLogs(asyncListenerPostDeveloperLogs, Preferences.this, file.getPath(), message).execute();
                }
            }).setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Cancel only closes the dialog and does not touch the written log file.
                    dialog.cancel();
                }
            }).show();
        }
    }

    /**
     * Routes each result by request code; any other code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.d("TEAMGRAM", "Preferences onRequestPermissionsResult requestCode:" + requestCode);
        switch (requestCode) {
            case Constants.REQUEST_CODE_ASK_PERMISSIONS_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes the log-sending flow that the sendLogs click left waiting for this
                    // permission.
                    Log.d("TEAMGRAM", "Preferences onRequestPermissionsResult PERMISSION_GRANTED");
                    // permission was granted!
                    SendDebugLogs();
                } else {
                    Log.d("TEAMGRAM", "Preferences onRequestPermissionsResult PERMISSION_DENIED");
                    // On denial the snackbar's action opens this app's system details page, where
                    // the permission can be enabled by hand.
                    Snackbar.make(findViewById(android.R.id.content), R.string.requestpermission_denied, Snackbar.LENGTH_LONG).setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getApplicationContext().getPackageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // NEW_TASK is needed because the activity is started from the
                            // application context, not from an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(intent);
                        }
                    }).show();
                }
                break;
            }
            // Reached from either call-log checkbox.
            case Constants.REQUEST_CODE_ASK_PERMISSIONS_READ_PHONE_STATE: {
                // Saves only if both entries are granted; the length check also covers the empty
                // array of a cancelled request. For example, results of [GRANTED, DENIED] save
                // nothing, while the fields keep the values the user ticked.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("TEAMGRAM", "Preferences Saving enablecalllog:" + enablecalllog);
                    config.SaveEnableCallLog(enablecalllog);

                    Log.d("TEAMGRAM", "Preferences Saving calllogprompt:" + calllogprompt);
                    config.SaveCallLogPrompt(calllogprompt);
                }
                break;
            }
            default: {
                // Codes this class did not request fall through to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /*
     * Write debug log into cache directory on the external directory
     */
    public static File writeDebugLog(String logContent, String fileName) {
        // Static, so it takes its Context from AuthImageDownloader.context and depends on that
        // field being non-null. Returns the written file, or null if any exception occurs while
        // writing.
        File file = null;
        File root = new File(AuthImageDownloader.context.getExternalCacheDir() + "/TeamGram/");
        // mkdir creates only the last folder level. The .nomedia file is added only when the
        // folder is first created.
        if (!root.exists()) {
            root.mkdir();
            // Add a .nomedia file to keep the folder out of media scanning
            CommonFunctions.createNoMediaFile(root);
        }
        FileWriter writer = null;
        try {
            file = new File(root, fileName);
            // FileWriter truncates an existing file with the same name, so each send replaces the
            // previous log.
            writer = new FileWriter(file);
            writer.write(logContent);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // Any exception, not only IOException, yields null, which SendDebugLogs reports as a
            // failure.
            return null; // log creation error
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return file;
    }


    /*
     *  Method to signOut the user
     *  The function does the following:
     *  1. Call unregister for push notifications
     *  2. Call config ClearAll()
     *  3. Move to main activity with flag that will destroy all sub activities
     *  4. Finish current Activity
     */
    void signOut() {
        // Credentials and the domain list are read from Config and passed to the service before
        // ClearAll runs, because after the clear those values are no longer stored.
        Intent pushIntent = new Intent(Preferences.this, UnregisterPushNotifications.class);
        pushIntent.putExtra("jsonDomainsList", config.DomainsList());
        pushIntent.putExtra("username", config.Username());
        pushIntent.putExtra("password", config.Password());
        this.startService(pushIntent);
        // Cleared only after the unregister service has been started with copies of the values it
        // needs.
        config.ClearAll();
        // go to main activity
        Intent i = new Intent(Preferences.this, MainActivity.class);
        // CLEAR_TOP removes the activities above MainActivity, and the "finish" extra is passed to
        // it; this activity also finishes itself below.
        i.putExtra("finish", true);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "Preferences onStart fired");
        // Sends one screen-view hit on every start, using the screen name set in onCreate.
        MyApplication.getGaTracker().send(new HitBuilders.AppViewBuilder().build());
    }

    /*
     * ArrayAdapter showing each domain as a radio button
     */
    private class MyAdapter extends ArrayAdapter<Domain> {
        /**
         * The -1 resource ids are never used, because getView builds each row itself and does not
         * rely on ArrayAdapter's own inflation.
         */
        public MyAdapter(Context context, Domain[] values) {
            super(context, -1, -1, values);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new row on every call and ignores convertView, so rows are never recycled.
            RelativeLayout rl = new RelativeLayout(Preferences.this);
            rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            rl.setId(5000);

            RadioButton rbDomainName = new RadioButton(Preferences.this);
            //add radiobutton programmatically
            rbDomainName.setId(super.getItem(position).Id);
            // The radio button's id is the domain Id, and its tag and text are the domain Name;
            // selection is matched by Name.
            rbDomainName.setTag(super.getItem(position).Name);
            rbDomainName.setText(super.getItem(position).Name);
            rbDomainName.setTextSize(18);
            rbDomainName.setPadding(0, 40, 0, 40);
            // With focus and clicks turned off on the button, taps fall through to the ListView
            // row and reach its OnItemClickListener.
            rbDomainName.setFocusable(false);
            rbDomainName.setFocusableInTouchMode(false);
            rbDomainName.setClickable(false);
            rl.addView(rbDomainName);
            // check the radio button of the domain selected in config
            if (config.SelectedDomain().equals(super.getItem(position).Name)) rbDomainName.setChecked(true);
            else rbDomainName.setChecked(false);

            // Only the radio button matching Config's stored selection is checked. For example,
            // with "Sales" stored, only the "Sales" row shows as checked.
            return rl;
        }
    }

}
