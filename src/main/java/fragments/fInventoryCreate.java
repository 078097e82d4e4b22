/*
 * Provides a form for recording an inventory adjustment (date, amount, reason, description) for
 * one entity. The entity and product details arrive as fragment arguments. If the domain in the
 * arguments differs from the configured one, the user is sent to LoginActivity and the form is
 * left unwired. The reason spinner is filled from metadata JSON kept in preferences. The Save menu
 * item validates the input and starts TaskInventoryAdjustment, and on success the listener built
 * in onAttach replaces this fragment with fInventoryOfEntity, passing the same details on.
 * onDetach cancels a task that is still pending.
 */
package fragments;

import adapters.KeyValueSpinnerAdapter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import asynctasks.TaskInventoryAdjustment;

import com.syvivik.LoginActivity;
import com.syvivik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.RelDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import models.ModelInventoryAdjustmentResult;
import models.ModelScheduledRequestsMetadata;
import models.ModelSpinnerKeyValue;

import org.joda.time.DateTime;

/**
 * The instance is retained, so its fields and any running task outlive a configuration change.
 */
public class fInventoryCreate extends BaseFragment {

    private Activity activity;
    private View view;
    private DatePickerDialog.OnDateSetListener datePickerDialogListener;
    private EditText et_amount;
    private Spinner sp_reason;
    private EditText et_description;
    private String selectedDomainOfId;
    /**
     * Rebuilt in each onAttach and handed to every TaskInventoryAdjustment that saveInventory
     * starts.
     */
    public TaskInventoryAdjustment.AsyncListenerInventoryAdjustment asyncListenerInventoryAdjustment;
    /**
     * The last task started by saveInventory, kept so onDetach can cancel it.
     */
    private TaskInventoryAdjustment factory;

    /**
     * The nt_ fields are read from the arguments in onCreateView and written back into the bundle
     * for fInventoryOfEntity after a successful save.
     */
    private Integer nt_entityId;
    private String nt_entityType;
    private String nt_Name;
    private String nt_ProfilePictureFileKey;
    private Boolean nt_product_notavaliable = false;
    private String nt_product_id;
    private String nt_product_displayname;
    private String nt_product_unit;
    private Double nt_product_price;
    private String nt_product_currencyname;
    private String nt_product_vat;
    private String nt_product_logoId;
    private Boolean nt_product_noInventory = false;
    private Boolean nt_product_isFavorite = false;
    private String nt_product_jsonProductDetail;
    private String nt_jsonReadersIdToString;
    private String nt_jsonWritersIdToString;


    /**
     * Shows the formatted date; its tag holds the year-month-day string that saveInventory sends.
     */
    private TextView tv_dateVal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because of this, onAttach runs again with each new host activity while the fields keep
        // their values.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        Log.d("TEAMGRAM", "fInventoryCreate onCreate fired");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fInventoryCreate onStart fired");
    }

    @Override
    public void onResume() {
        Log.d("TEAMGRAM", "fInventoryCreate onResume fired");
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("TEAMGRAM", "fInventoryCreate onDestroy fired");
    }

    @Override
    public void onStop() {
        Log.d("TEAMGRAM", "fInventoryCreate onStop fired");
        super.onStop();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fInventoryCreate onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fInventoryCreate onSaveInstanceState fired");
        super.onSaveInstanceState(savedInstanceState);
    }

    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fInventoryCreate onAttach fired");
        super.onAttach(activity);
        this.activity = activity;
        this.activity.setTitle(getString(R.string.product_adjustment));
        // Built here, not in onCreate, so it is rebuilt on each attach and always opens the next
        // screen through the current fragment manager.
        asyncListenerInventoryAdjustment = new TaskInventoryAdjustment.AsyncListenerInventoryAdjustment() {
            public void onComplete(ModelInventoryAdjustmentResult result) {
                // Nothing happens on a null or unsuccessful result, and the form stays on screen.
                if (result != null && result.success) {
                    fInventoryOfEntity f_InventoryOfEntity = new fInventoryOfEntity();
                    Bundle data = new Bundle();//create bundle instance
                    // The domain comes from the current config rather than from
                    // selectedDomainOfId.
                    data.putString("selectedDomainOfId", config.SelectedDomain());
                    data.putInt("nt_entityId", nt_entityId);
                    data.putString("nt_entityType", nt_entityType);
                    data.putString("nt_Name", nt_Name);
                    data.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                    // The Boolean fields are checked for null because unboxing a null into
                    // putBoolean would throw.
                    data.putBoolean("nt_product_notavaliable", nt_product_notavaliable == null ? false : nt_product_notavaliable.booleanValue());
                    // String.valueOf stores the text "null" if nt_product_id is null.
                    data.putString("nt_product_id", String.valueOf(nt_product_id));
                    data.putString("nt_product_displayname",nt_product_displayname);
                    data.putString("nt_product_unit", nt_product_unit);
                    data.putDouble("nt_product_price",nt_product_price == null?0: nt_product_price.doubleValue());
                    data.putString("nt_product_currencyname",nt_product_currencyname);
                    data.putString("nt_product_vat",nt_product_vat);
                    data.putString("nt_product_logoId", nt_product_logoId);
                    data.putBoolean("nt_product_noInventory", nt_product_noInventory == null ? false : nt_product_noInventory.booleanValue());
                    data.putBoolean("nt_product_isFavorite", nt_product_isFavorite != null ? nt_product_isFavorite.booleanValue() : false);
                    data.putString("nt_product_jsonProductDetail",nt_product_jsonProductDetail);
                    data.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
                    data.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);
                    f_InventoryOfEntity.setArguments(data);
                    // Adding to the back stack lets Back return to the form.
                    // commitAllowingStateLoss lets the commit go through even when the result
                    // arrives after the state has been saved.
                    getFragmentManager().beginTransaction().replace(R.id.content_frame, f_InventoryOfEntity).addToBackStack(null).commitAllowingStateLoss();
                    }
            }
        };
    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fInventoryCreate onDetach fired");
        super.onDetach();
        // cancel(true) may interrupt the task's background thread.
        if (factory != null) {
            Log.d("TEAMGRAM", "fInventoryCreate onDetach - factoryCreate task cancel initiated.");
            factory.cancel(true);
        }
    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fInventoryCreate onPause fired");
        super.onPause();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard when the fragment pauses; it needs view, which onCreateView
        // sets.
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        config=new Config(sharedPrefs);
        currentSelectedDomain=config.SelectedDomain();
        Log.d("TEAMGRAM", "fInventoryCreate onCreateView fired - savedInstanceState:" + savedInstanceState+" - currentSelectedDomain:"+currentSelectedDomain);
        view = inflater.inflate(R.layout.inventory_create, container, false);
        activity.setTitle(getString(R.string.product_adjustment));

        Bundle data = getArguments();


        // Defaults are set first, so these fields are not null even when the domain check sends
        // the user away.
        nt_entityId = 0;
        nt_entityType = "";
        nt_Name = "";
        nt_ProfilePictureFileKey = "";
        nt_product_id= "";
        nt_product_displayname="";
        nt_product_unit="";
        nt_product_price=0D;
        nt_product_currencyname="";

        selectedDomainOfId = CommonFunctions.getBundleString(data, "selectedDomainOfId", "selectedDomainOfId", "");
        // On a mismatch, LoginActivity is started with CLEAR_TOP and the view is returned with
        // none of its widgets looked up or wired.
        if(!selectedDomainOfId.equals(currentSelectedDomain)){
            Log.d("TEAMGRAM", "fInventoryCreate onCreateView - selectedDomainOfId: "+selectedDomainOfId+" != currentDomain: "+currentSelectedDomain+" changing domain");
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else{
            // The getString calls without a default return null when a key is missing.
            nt_entityId = data.getInt("nt_entityId", 0);
            nt_Name = data.getString("nt_Name");
            nt_entityType = data.getString("nt_entityType");
            nt_ProfilePictureFileKey = data.getString("nt_ProfilePictureFileKey");
            nt_product_notavaliable = data.getBoolean("nt_product_notavaliable", false);
            nt_product_id = data.getString("nt_product_id", "");
            nt_product_displayname = data.getString("nt_product_displayname", "");
            nt_product_unit = data.getString("nt_product_unit_displayname", "");
            nt_product_price = data.getDouble("nt_product_price", 0);
            nt_product_currencyname =data.getString("nt_product_currencyname", "");
            nt_product_vat = data.getString("nt_product_vat");
            nt_product_logoId = data.getString("nt_product_logoId");
            nt_product_noInventory = data.getBoolean("nt_product_noInventory", false);
            nt_product_isFavorite = data.getBoolean("nt_product_isFavorite", false);
            nt_product_jsonProductDetail = data.getString("nt_product_jsonProductDetail");
            nt_jsonReadersIdToString = data.getString("nt_jsonReadersIdToString", "");
            nt_jsonWritersIdToString = data.getString("nt_jsonWritersIdToString", "");

            tv_dateVal = (TextView) view.findViewById(R.id.tv_dateVal);
            et_amount = (EditText) view.findViewById(R.id.et_amount);
            sp_reason = (Spinner) view.findViewById(R.id.sp_reason);
            et_description = (EditText) view.findViewById(R.id.et_description);


            List<ModelSpinnerKeyValue> spinnerMap = new ArrayList<ModelSpinnerKeyValue>();

            // The metadata is parsed with Gson, using the given pattern for any dates it contains.
            String jsonMetadata = config.ScheduledRequestsMetadata();
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelScheduledRequestsMetadata model = gson.fromJson(jsonMetadata, ModelScheduledRequestsMetadata.class);
            // The placeholder with key 0 is added only when types exist; saveInventory treats key
            // 0 as no choice. With no types the spinner is empty and validation also fails.
            if (model.InventoryAdjustmentTypesForCreate != null && model.InventoryAdjustmentTypesForCreate.size() > 0) {
                spinnerMap.add(new ModelSpinnerKeyValue(0, getString(R.string.choose)));
                for (ModelScheduledRequestsMetadata.InventoryAdjustmentType item : model.InventoryAdjustmentTypesForCreate) {
                    spinnerMap.add(new ModelSpinnerKeyValue(item.Id, item.Name));
                }
            }


            KeyValueSpinnerAdapter aa = new KeyValueSpinnerAdapter(activity, spinnerMap);
            sp_reason.setAdapter(aa);
            sp_reason.setPadding(2, 1, 0, 1);

            DateTime now1 = new DateTime();
            // The label shows the current date, formatted by RelDate.DateViewer.
            String today = RelDate.DateViewer(activity, now1, false, true, false, true);

            tv_dateVal.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
            tv_dateVal.setCompoundDrawablePadding(5);
            tv_dateVal.setTextSize(16);
            tv_dateVal.setPadding(5, 1, 0, 1);
            tv_dateVal.setTextColor(Color.parseColor("#000000"));
            tv_dateVal.setText(today);
            final Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            int nowDatayil = c.get(Calendar.YEAR);
            int nowDatayAy = c.get(Calendar.MONTH);
            int nowDataGun = c.get(Calendar.DAY_OF_MONTH);

            // Calendar.MONTH is zero-based, hence the +1: month index 2 and day 5 give year-3-5,
            // with no zero padding.
            tv_dateVal.setTag(nowDatayil + "-" + (nowDatayAy + 1) + "-" + nowDataGun);

            final Calendar calDatePicker = Calendar.getInstance();
            calDatePicker.set(Calendar.YEAR, now1.getYear());
            // Joda's getMonthOfYear is one-based, so subtracting 1 converts it to Calendar's
            // zero-based month. The picker then opens on the date already shown.
            calDatePicker.set(Calendar.MONTH, now1.getMonthOfYear() - 1);
            calDatePicker.set(Calendar.DAY_OF_MONTH, now1.getDayOfMonth());
            // Stores the chosen date in calDatePicker, so the next opening starts there. The
            // dialog's mm is zero-based, which is why the tag adds 1.
            datePickerDialogListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int yy, int mm, int dd) {
                    calDatePicker.set(Calendar.YEAR, yy);
                    calDatePicker.set(Calendar.MONTH, mm);
                    calDatePicker.set(Calendar.DAY_OF_MONTH, dd);
                    // The time of day kept in calDatePicker is the time when it was created.
                    DateTime now = new DateTime((calDatePicker.getTime()));
                    String newdate = RelDate.DateViewer(activity, now, false, true, false, true);
                    tv_dateVal.setText(newdate);
                    tv_dateVal.setTag(yy + "-" + (mm + 1) + "-" + dd);
                }
            };
            tv_dateVal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int yy = calDatePicker.get(Calendar.YEAR);
                    int mm = calDatePicker.get(Calendar.MONTH);
                    int dd = calDatePicker.get(Calendar.DAY_OF_MONTH);

                    // Opens at the date last stored in calDatePicker.
                    DatePickerDialog datepicker = new DatePickerDialog(activity, datePickerDialogListener, yy, mm, dd);

                    datepicker.show();
                }
            });
        }
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fInventoryCreate onPrepareOptionsMenu fired");
        // Both items are null-checked because the current menu may not contain them.
        final MenuItem itemSearch = menu.findItem(R.id.search);
        if (itemSearch != null) {
            itemSearch.setVisible(false);
        }
        final MenuItem itemSave = menu.findItem(R.id.itemSave);
        if (itemSave != null) {
            itemSave.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fInventoryCreate onOptionsItemSelected fired. item.getItemId():"+item.getItemId());
        int menu = item.getItemId();
        switch (menu) {
            case R.id.itemSave:
                // The result is true only when a task was started; when validation fails it is
                // false.
                return saveInventory();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Every field is checked before the method decides, so each missing value shows its error in
     * the same pass.
     */
    private boolean saveInventory() {
        Boolean validationFailed = false;
        // A null or empty tag counts as a missing date.
        String date = tv_dateVal.getTag() != null && !tv_dateVal.getTag().toString().isEmpty() ? tv_dateVal.getTag().toString() : "";
        if (date.isEmpty()) {
            tv_dateVal.setError(getString(R.string.customapp_requiredfield));
            validationFailed = true;
        } else {
            tv_dateVal.setError(null);
        }

        Double amount = 0D;
        String Amount = et_amount.getText().toString();
        if (!Amount.isEmpty()) {
            et_amount.setError(null);

            // A value that fails to parse is caught, leaving amount at 0 without setting an error.
            try {
                amount = Double.parseDouble(Amount);
            } catch (Exception ex) {
            }
        } else {
            et_amount.setError(getString(R.string.customapp_requiredfield));
            validationFailed = true;
        }

        int inventoryAdjustmentTypeId;
        // getSelectedItem() is null when the spinner has no entries, and the id is then
        // taken as 0.
        ModelSpinnerKeyValue ms_reason = (ModelSpinnerKeyValue) sp_reason.getSelectedItem();
        inventoryAdjustmentTypeId = ms_reason != null ? ms_reason.getKeyId() : 0;

        // A reason of 0 blocks the save but sets no visible error.
        if (inventoryAdjustmentTypeId == 0) {
            validationFailed = true;
        }

        // The description is optional and is sent trimmed, possibly empty.
        String description = et_description.getText().toString().trim();

        if (!validationFailed) {
            // A new task is built for each save and kept in factory so onDetach can cancel it.
            factory = new TaskInventoryAdjustment(asyncListenerInventoryAdjustment, activity, nt_entityId, date, amount, inventoryAdjustmentTypeId, description);
            factory.execute();
            return true;
        }
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.d("TEAMGRAM", "fInventoryCreate onActivityResult fired. requestCode:"+requestCode+" - resultCode:"+resultCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d("TEAMGRAM", "fInventoryCreate onRequestPermissionsResult requestCode:"+requestCode);
    }
}
