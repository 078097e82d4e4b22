/*
 * Base for the app's screens: each resume sends a screen view named after the concrete class,
 * builds config from the default shared preferences the first time, and writes
 * currentSelectedDomain back into config when the two differ. Subclasses call the helpers to wire
 * detail-screen rows (send-mail dialog, PDF download), to convert a record into a purchase, or to
 * fall back to a list or the news feed when a record fails to load. The mail dialog and the
 * purchase callback read config, so they rely on onResume having run first.
 */
package fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import asynctasks.TaskConvertToPurchase;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.fragmentHelpers;

import models.ModelPurchaseGet;

public abstract class BaseFragment extends Fragment {

    /**
     * Domain this screen shows; while null, onResume leaves config's selected domain alone,
     * otherwise this value wins over the stored one.
     */
    public String currentSelectedDomain;
    /**
     * Boolean object, null until the first save or resume; true after onSaveInstanceState and set
     * back to false on each resume.
     */
    public Boolean isOnSaveInstanceStateCalled;
    public Config config;


    @Override
    public void onSaveInstanceState(final Bundle outState) {
        Log.d("APP_LOG", "BaseFragment onSaveInstanceState fired");
        super.onSaveInstanceState(outState);
        isOnSaveInstanceStateCalled = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("APP_LOG", "BaseFragment onResume fired");
        isOnSaveInstanceStateCalled = false;
        // With no tracker nothing is sent; the screen name is the runtime subclass, so each screen
        // reports under its own class name.
        Tracker t = MyApplication.getGaTracker();
        if (t != null) {
            String screenName = getClass().getSimpleName();
            t.setScreenName(screenName); // Set screen name.
            t.send(new HitBuilders.ScreenViewBuilder().build()); // Send a screen view.

            Log.d("APP_LOG", "BaseFragment onResume - Screen View recorded: " + screenName);
        }

        if (config == null) {
            SharedPreferences sharedPref;
            sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            config = new Config(sharedPref);
        }

        Log.d("APP_LOG", "BaseFragment onResume fired - SelectedDomain:" + config.SelectedDomain());

        // Example: currentSelectedDomain "a" while config holds "b" → "a" is saved, so config's
        // selected domain becomes "a" again; equal or null values change nothing.
        if (currentSelectedDomain!=null && !currentSelectedDomain.equals(config.SelectedDomain())) {
            Log.d("APP_LOG", "BaseFragment onResume - currentSelectedDomain: " + currentSelectedDomain + " != currentDomain: " + config.SelectedDomain() + " changing domain - screenname:" + getClass().getSimpleName());

            config.SaveSelectedDomain(currentSelectedDomain);
        }

    }

    /**
     * Sends what a detail screen's send-mail form was filled with.
     */
    public interface MailSender {
        /**
         * Called once per accepted form, with the three texts as typed and the switch states in
         * the dialog's order; trackThread arrives false whenever its switch was hidden.
         */
        void send(String toMail, String subject, String body, boolean addSignature, boolean trackThread, boolean addNote);
    }

    /**
     * For a detail screen whose record did not load: shows message, and a second later the list
     * fragment, or the news feed when there is no list or the user may not see section (a null
     * section needs no right).
     */
    protected void leaveFailedRecord(final Activity activity, int message, final String section, final Fragment list) {
        Snackbar.make(activity.findViewById(android.R.id.content), getString(message), Snackbar.LENGTH_LONG).show();
        // The switch runs 1000 ms after the snackbar appears, by which time the fragment may be
        // detached or its state already saved.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getFragmentManager();
                // Falls back to the activity's support manager only while the fragment is still
                // added; with no manager found, nothing is shown.
                if (fragmentManager == null && isAdded()) {
                    fragmentManager = getActivity().getSupportFragmentManager();
                }
                if (fragmentManager != null) {
                    // Examples: list given and section null → list; list given and the right
                    // granted → list; list null, or right denied → news feed.
                    if (list != null && (section == null || CommonFunctions.hasSectionVisibilityRight(activity.getApplicationContext(), section))) {
                        // commitAllowingStateLoss lets this delayed replace go through even if the
                        // activity has already saved its state, where commit would throw.
                        fragmentManager.beginTransaction().replace(R.id.content_frame, list).commitAllowingStateLoss();
                    } else {
                        fragmentHelpers.performNoBackStackTransaction(fragmentManager, "fNewsFeed", new fNewsFeed(), true);
                    }
                }
            }
        }, 1000);
    }

    /**
     * Shows a detail screen's send-mail row; a tap opens the mail form addressed to selectedMail, and
     * a form with address, subject and body goes to sender.
     */
    protected void prepareSendMail(View container, View button, final String selectedMail, final MailSender sender) {
        container.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh form is inflated on every tap, so earlier input is not kept between
                // openings.
                final View view_sendmail = getActivity().getLayoutInflater().inflate(R.layout.sales_sendmail, null);
                final EditText tomail = view_sendmail.findViewById(R.id.et_tomail);
                final EditText subject = view_sendmail.findViewById(R.id.et_subject);
                final EditText body = view_sendmail.findViewById(R.id.et_body);
                final SwitchCompat sw_addsignature = view_sendmail.findViewById(R.id.sw_addsignature);
                final SwitchCompat sw_trackthread = view_sendmail.findViewById(R.id.sw_trackthread);
                final SwitchCompat sw_addnote = view_sendmail.findViewById(R.id.sw_addnote);
                // When config.PlanNoDropbox() is true the switch is unchecked and hidden, so
                // sender then receives trackThread false.
                if (config.PlanNoDropbox()) {
                    sw_trackthread.setChecked(false);
                    sw_trackthread.setVisibility(View.GONE);
                }
                tomail.setText(selectedMail);
                // Not cancelable, so only Cancel or a valid Send closes it. The positive button
                // gets a null listener here and its real handler below, after show(), so a failed
                // check leaves the dialog open instead of the default dismiss on click.
                final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.sales_sendmail).setView(view_sendmail)
                        .setPositiveButton(R.string.send, null).setNegativeButton(R.string.cancel, null).setCancelable(false).show();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View mview) {
                        // Each field's error is set or cleared on every tap; example: address and
                        // body filled, subject empty → only subject shows its required message,
                        // nothing is sent and the dialog stays open.
                        tomail.setError(tomail.getText().length() == 0 ? getString(R.string.sales_sendmail_required_tomail) : null);
                        subject.setError(subject.getText().length() == 0 ? getString(R.string.sales_sendmail_required_subject) : null);
                        body.setError(body.getText().length() == 0 ? getString(R.string.sales_sendmail_required_body) : null);
                        if (tomail.getError() == null && subject.getError() == null && body.getError() == null) {
                            sender.send(tomail.getText().toString(), subject.getText().toString(), body.getText().toString(),
                                    sw_addsignature.isChecked(), sw_trackthread.isChecked(), sw_addnote.isChecked());
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows a detail screen's PDF row; a tap downloads record id's PDF as fileName and opens it.
     */
    protected void prepareGetPdf(View container, View button, final int id, final String fileName, final int pdfType) {
        container.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is read at tap time, not when the row is prepared.
                CommonFunctions.DownloadPDF(getActivity(), id, fileName, pdfType);
            }
        });
    }

    /**
     * Converts order or proposal id into a purchase and opens the new purchase's detail screen.
     */
    protected void convertToPurchase(Activity activity, int id) {
        // Runs asynchronously and does nothing on failure; on success the purchase detail opens
        // with the new purchase's id and config's current domain, added to the back stack so Back
        // returns to this screen.
        new TaskConvertToPurchase(new TaskConvertToPurchase.AsyncListenerConvertToPurchase() {
            @Override
            public void onComplete(Boolean success, ModelPurchaseGet purchase) {
                if (success) {
                    fPurchaseDetail purchaseDetail = new fPurchaseDetail();
                    Bundle args = new Bundle();
                    args.putInt("id", purchase.Id);
                    args.putString("selectedDomainOfId", config.SelectedDomain());
                    purchaseDetail.setArguments(args);
                    getFragmentManager().beginTransaction().replace(R.id.content_frame, purchaseDetail).addToBackStack(null).commit();
                }
            }
        }, activity, id).execute();
    }
}
