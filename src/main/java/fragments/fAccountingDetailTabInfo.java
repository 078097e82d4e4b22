/*
 * Fills the info tab of an accounting detail screen. onCreateView reads the record passed in as
 * JSON in the fragment arguments and adds rows for the account's tax number and tax office when
 * they are present. It then adds the record's entry, modification and last-activity metadata to
 * the same table. The other lifecycle overrides only log and call through to the base class.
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
import android.widget.TableLayout;

import com.syvivik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import helpers.Config;
import helpers.KeyValueDataDisplayHelper;

import models.ModelAccountingDetail;

public class fAccountingDetailTabInfo extends BaseFragment {

    /**
     * Built in onCreateView with the date pattern that the argument JSON must follow.
     */
    private Gson gson;
    private ModelAccountingDetail accountingDetail;
    private Activity activity;
    private int nt_entityId = 0;
    private String nt_entityType = "";

    public fAccountingDetailTabInfo() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fAccountingDetailTabInfo onCreate fired");
        super.onCreate(savedInstanceState);

        // The instance is retained across activity recreation, but onCreateView still runs for
        // each new view and re-reads the arguments every time.
        this.setRetainInstance(true);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fAccountingDetailTabInfo onStart fired");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("TEAMGRAM", "fAccountingDetailTabInfo onResume fired");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fAccountingDetailTabInfo onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("TEAMGRAM", "fAccountingDetailTabInfo onSaveInstanceState fired");

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fAccountingDetailTabInfo onAttach fired");
        super.onAttach(activity);
        this.activity = activity;

    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fAccountingDetailTabInfo onDetach fired");
        super.onDetach();

    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fAccountingDetailTabInfo onPause fired");
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Config is rebuilt from the default preferences on each view creation; here its selected
        // domain is only stored and logged.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
        this.config = new Config(prefs);
        this.currentSelectedDomain = this.config.SelectedDomain();

        View root = inflater.inflate(R.layout.accounting_detail_tab_info, container, false);

        Log.d("TEAMGRAM", "fAccountingDetailTabInfo onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

        // Dates in the JSON must match this pattern exactly: date and time joined by a literal T,
        // with no time zone and no fractional seconds.
        this.gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        // Callers must put jsonAccountingDetail in the arguments, because accountingDetail is read
        // below without a null check.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String jsonAccountingDetail = bundle.getString("jsonAccountingDetail");
            this.accountingDetail = gson.fromJson(jsonAccountingDetail, ModelAccountingDetail.class);
            // A missing id reads as 0, while a missing type leaves nt_entityType null, replacing
            // its empty-string default.
            this.nt_entityId = bundle.getInt("nt_entityId", 0);
            this.nt_entityType = bundle.getString("nt_entityType");
        }

        TableLayout tl_metadata = null;
        // All rows go into this one table in call order: tax number, then tax office, then the
        // record metadata.
        tl_metadata = (TableLayout) root.findViewById(R.id.tl_metadata);

        // Each tax row is added only when both Account and that value are non-null, so a missing
        // field leaves no empty row. Both rows use the same tax icon.
        if (this.accountingDetail.Account != null && this.accountingDetail.Account.TaxNo != null) {
            KeyValueDataDisplayHelper.prepareTableRowWithData(
                    activity,
                    tl_metadata,
                    null,
                    activity.getString(R.string.contacttype_tax_or_identityno),
                    this.accountingDetail.Account.TaxNo,
                    R.drawable.contactinfo_black_tax,
                    null,
                    false,
                    false,
                    false,
                    true);
        }

        if (this.accountingDetail.Account != null && this.accountingDetail.Account.TaxOffice != null) {
            KeyValueDataDisplayHelper.prepareTableRowWithData(
                    activity,
                    tl_metadata,
                    null,
                    activity.getString(R.string.contacttype_taxoffice),
                    this.accountingDetail.Account.TaxOffice,
                    R.drawable.contactinfo_black_tax,
                    null,
                    false,
                    false,
                    false,
                    true);
        }

        //Prepare record related metadata
        KeyValueDataDisplayHelper.showEntityMetadata(
                activity,
                this.getFragmentManager(),
                tl_metadata,
                this.accountingDetail.EnteredDate,
                this.accountingDetail.EnteredBy,
                this.accountingDetail.ModifiedDate,
                this.accountingDetail.ModifiedBy,
                this.accountingDetail.LastActivityDate,
                (models.ModelRelatedEntities) null,
                null,
                null,
                false,
                null,
                null);

        // The returned view holds the table with any tax rows followed by the metadata, all built
        // on this single pass.
        return root;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fAccountingDetailTabInfo onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d("TEAMGRAM", "fAccountingDetailTabInfo onPrepareOptionsMenu fired");
        super.onPrepareOptionsMenu(menu);
    }

}
