/*
 * Shows one department's detail screen. When its view is built it reads the department id, name
 * and owning domain from the fragment arguments, and switches the stored selected domain to that
 * owning domain if it differs. It then sends an analytics event and hands the inflated layout to
 * the tab helper. The host activity captured in onAttach supplies the preferences, the titles and
 * the tab setup, so onAttach has to run before onCreateView.
 */
package fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.TabHelpers;

public class fDepartmentDetail extends BaseFragment {
    /**
     * Department id read from the arguments; Bundle.getInt yields 0 when the key is absent.
     */
    private int id;
    /**
     * Host activity stored in onAttach; null until then, and onResume and onCreateView both
     * dereference it.
     */
    private Activity activity;
    private View view;
    private String departmentName;
    private String selectedDomainOfId;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Retaining the instance keeps these fields across configuration changes, but onCreateView
        // still rereads the arguments each time the view is rebuilt.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        Log.d("TEAMGRAM", "fDepartmentDetail onCreate fired");
    }

    public void onStart() {


        super.onStart();

        Log.d("TEAMGRAM", "fDepartmentDetail onStart fired");
    }

    @Override
    public void onResume()
    {
        Log.d("TEAMGRAM", "fDepartmentDetail onResume fired");
        super.onResume();

        // onResume runs after onCreateView, so on every resume this replaces the department-name
        // title set there with the generic departments title.
        activity.setTitle(getString(R.string.nav_departments));
    }


    public void onActivityCreated(Bundle savedInstanceState) {

        Log.d("TEAMGRAM", "fDepartmentDetail onActivityCreated fired");


        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("TEAMGRAM", "fDepartmentDetail onSaveInstanceState fired");
        super.onSaveInstanceState(outState);
    }

    public void onAttach(Activity secondactivity) {

        Log.d("TEAMGRAM", "fDepartmentDetail onAttach fired");


        super.onAttach(secondactivity);


        activity = secondactivity;

        Log.d("TEAMGRAM", "fDepartmentDetail onAttach title created");


    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fDepartmentDetail onDetach fired");
        super.onDetach();

    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fDepartmentDetail onPause fired");
        super.onPause();

    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(preferences);
        // Captured before any domain switch below, so the analytics action records the domain that
        // was selected when the screen opened, not the department's own domain.
        currentSelectedDomain = config.SelectedDomain();

        Log.d("TEAMGRAM", "fDepartmentDetail onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

        view = inflater.inflate(R.layout.department_detail, container, false);

        view.requestFocus();

        // The caller must set arguments before the view is created; with a null bundle the next
        // line throws.
        Bundle args = getArguments();
        id = args.getInt("id");
        departmentName = args.getString("departmentName");
        activity.setTitle(departmentName);
        selectedDomainOfId = CommonFunctions.getBundleString(args, "selectedDomainOfId", "selectedDomainOfId", "");
        // Switch to the domain the department belongs to
        if (!selectedDomainOfId.equals(config.SelectedDomain())) {
            Log.d("TEAMGRAM", "fDepartmentDetail onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + currentSelectedDomain + " changing domain");
            // Persists the department's domain so later reads of config.SelectedDomain return it,
            // while currentSelectedDomain keeps the previous value.
            config.SaveSelectedDomain(selectedDomainOfId);
        }

        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                .setCategory(this.getClass().getSimpleName())
                .setAction(currentSelectedDomain)
                .setLabel(String.valueOf(id))
                .build());

        // Receives the same config whose stored domain may just have changed, together with the
        // id, name and the tab key "users".
        TabHelpers.setupTabsForDepartment(activity, view, getFragmentManager(), config, id, departmentName, "users");
        return view;

    }

    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        Log.d("TEAMGRAM", "fDepartmentDetail onPrepareOptionsMenu fired");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);

    }
}
