package fragments;

import adapters.KeyValueSpinnerAdapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import asynctasks.TaskProposalEdit;

import com.syvivik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.CustomFieldDataCreateHelper;
import helpers.fragmentHelpers;

import java.util.ArrayList;
import java.util.List;

import models.ModelCameraFile;
import models.ModelCustomFieldDataEditVo;
import models.ModelCustomFields;
import models.ModelOrderAddProduct;
import models.ModelPostNoteResult;
import models.ModelQuickSearchResultsResult;
import models.ModelRelationChips;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;
import models.ModelSpinnerKeyValue;
import models.ModelTemplate;

import widgets.ClearableAutoCompleteTextView;

/**
 * New proposal: subject, customer, template and the proposal custom fields passed by the list
 * ("jsonProposalCustomFields", "jsonProposalTemplates"). Opened from a contact, company or
 * opportunity tab, that entity is preset. Saved with TaskProposalEdit and id 0, then the new
 * proposal's detail opens. fPurchaseCreate is the same form saved as a purchase.
 */
public class fProposalCreate extends BaseFragment {

    private Activity activity;
    private EditText et_subject;
    private ClearableAutoCompleteTextView et_customer_auto;
    private Spinner sp_template;
    private LinearLayout ll_customFields;
    private List<ModelCustomFields> customFields;
    protected String relatedOppId = "";
    /**
     * "Proposal" here and "Purchase" in fPurchaseCreate: names the section and the list's
     * arguments ("json" + salesType + "CustomFields", "json" + salesType + "Templates").
     */
    protected String salesType = "Proposal";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", getClass().getSimpleName() + " onCreate fired");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", getClass().getSimpleName() + " onAttach fired");
        super.onAttach(activity);
        this.activity = activity;
        activity.setTitle(CommonFunctions.getSectionName(activity, salesType + "s", null, true));
    }

    /**
     * Only a successful save opens the new record's detail; otherwise the form stays.
     */
    protected void onSaved(ModelPostNoteResult result) {
        Log.d("TEAMGRAM", getClass().getSimpleName() + " onSaved");
        if (result == null || !result.Result) {
            return;
        }
        Fragment f = newDetail();
        Bundle data = new Bundle();
        data.putInt("id", result.Id);
        data.putString("selectedDomainOfId", currentSelectedDomain);
        f.setArguments(data);
        fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), f.getClass().getSimpleName(), f, true);
    }

    protected Fragment newDetail() {
        return new fProposalDetail();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(prefs);
        currentSelectedDomain = config.SelectedDomain();

        Log.d("TEAMGRAM", getClass().getSimpleName() + " onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

        View view = inflater.inflate(R.layout.salescreate, container, false);
        et_subject = (EditText) view.findViewById(R.id.et_subject);
        et_customer_auto = (ClearableAutoCompleteTextView) view.findViewById(R.id.et_customer_auto);
        sp_template = (Spinner) view.findViewById(R.id.sp_template);
        ll_customFields = (LinearLayout) view.findViewById(R.id.ll_customFields);

        Bundle args = getArguments();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        // preset the entity whose tab opened this form, before the search adapter is attached
        String nt_entityType = args.getString("nt_entityType", "");
        if (nt_entityType.equals("Contact") || nt_entityType.equals("Company")) {
            et_customer_auto.setText(args.getString("nt_Name"));
            et_customer_auto.setTag(args.getInt("nt_entityId"));
        } else if (nt_entityType.equals("Opportunity")) {
            relatedOppId = String.valueOf(args.getInt("nt_entityId"));
            if (args.getInt("nt_opp_RelatedEntityId") > 0) {
                et_customer_auto.setText(args.getString("nt_opp_RelatedEntityName"));
                et_customer_auto.setTag(args.getInt("nt_opp_RelatedEntityId"));
            }
        }

        // customer search: contacts and companies
        final CustomFieldDataCreateHelper.CustomAdapterWithFilter_single adapterCustomer = new CustomFieldDataCreateHelper.CustomAdapterWithFilter_single(activity, et_customer_auto, 12);
        et_customer_auto.setAdapter(adapterCustomer);
        adapterCustomer.setNotifyOnChange(false);
        et_customer_auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                ModelQuickSearchResultsResult item = (ModelQuickSearchResultsResult) parent.getAdapter().getItem(position);
                if (item.id > 0) {
                    // The adapter is detached while the text is set so that no new search starts.
                    et_customer_auto.setAdapter(null);
                    et_customer_auto.setText(item.name);
                    et_customer_auto.setTag(item.id);
                    et_customer_auto.setAdapter(adapterCustomer);
                }
            }
        });

        // The template spinner is shown only when there are at least two templates, with a
        // "choose" entry (key 0) first.
        List<ModelTemplate> templates = gson.fromJson(args.getString("json" + salesType + "Templates", ""), new TypeToken<List<ModelTemplate>>() {
        }.getType());
        if (templates != null && templates.size() > 1) {
            List<ModelSpinnerKeyValue> keyValues = new ArrayList<>();
            keyValues.add(new ModelSpinnerKeyValue(0, getString(R.string.choose)));
            for (ModelTemplate template : templates) {
                keyValues.add(new ModelSpinnerKeyValue(template.Id, template.Name));
            }
            sp_template.setAdapter(new KeyValueSpinnerAdapter(activity, keyValues));
            sp_template.setVisibility(View.VISIBLE);
        }

        customFields = gson.fromJson(args.getString("json" + salesType + "CustomFields", ""), new TypeToken<List<ModelCustomFields>>() {
        }.getType());
        if (customFields != null) {
            CustomFieldDataCreateHelper.showCustomFieldDataRows(activity, this, ll_customFields, new ModelCameraFile(), customFields, null, true, null);
        }

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.itemSave);
        if (item != null) {
            item.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemSave) {
            return saveForm();
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean saveForm() {
        Boolean hasError = false;
        String customerId = et_customer_auto.getTag() == null ? "" : et_customer_auto.getTag().toString();
        if (TextUtils.isEmpty(customerId)) {
            et_customer_auto.setError(getString(R.string.order_add_customerisrequired));
            hasError = true;
        }

        int templateId = 0;
        if (sp_template.getVisibility() == View.VISIBLE) {
            templateId = ((ModelSpinnerKeyValue) sp_template.getSelectedItem()).getKeyId();
        }

        // Custom-field validation runs even when an earlier check failed, so every field shows its
        // error in one pass.
        List<ModelCustomFieldDataEditVo> customFieldDatas = new ArrayList<>();
        Boolean customFieldHasErrors = customFields != null && CustomFieldDataCreateHelper.preparaCustomFieldDatasToSaveForCreate(activity, ll_customFields, customFields, customFieldDatas);

        if (!hasError && !customFieldHasErrors) {
            save(templateId, customerId, et_subject.getText().toString(), customFieldDatas);
        }
        return true;
    }

    protected void save(int templateId, String customerId, String subject, List<ModelCustomFieldDataEditVo> customFieldDatas) {
        new TaskProposalEdit(new TaskProposalEdit.AsyncListenerProposalEdit() {
            @Override
            public void onComplete(ModelPostNoteResult result) {
                onSaved(result);
            }
        }, getActivity(), 0, 0, templateId, customerId, "", subject,
                customFieldDatas, "", "", "", "", new ArrayList<ModelRelationChips>(), relatedOppId, "",
                new ArrayList<ModelOrderAddProduct>(), 0.0, 0, config.DomainCurrency(), 0, false,
                new ModelSecurityRights(), new ModelSecurityRights(), false, new ModelSecurityRightsOwner(), 0, null, 0).execute();
    }
}
