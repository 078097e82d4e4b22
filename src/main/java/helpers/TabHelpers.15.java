package helpers;
import adapters.KeyValueSpinnerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import asynctasks.TaskPurchaseUpdateStatus;
import com.syvivik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import models.ModelScheduledRequestsMetadata;
import models.ModelSetupTabsForPurchase;
import models.ModelSpinnerKeyValue;
import models.ModelUpdateStatus;

import org.joda.time.DateTime;

public class TabHelpers {

    /**
     * Shows a dialog for changing a purchase's status, stage and fulfilled date. A successful save
     * writes the result back into modelSetupTabsForPurchase and refreshes the header views and
     * options menu.
     */
    private static void showQuickStateChangeForPurchase(
            final models.ModelSetupTabsForPurchase modelSetupTabsForPurchase,
            final RelativeLayout rl_containerMain2,
            final TextView tv_headerOrderStage, final TextView tv_headerorderApprovalStatus){

        LayoutInflater inflater = (LayoutInflater) modelSetupTabsForPurchase.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View viewDialog = inflater.inflate(R.layout.order_quickstatus_change, null);

        final   Spinner sp_status = (Spinner)viewDialog.findViewById(R.id.sp_status);
        final  TextView tv_stage = (TextView) viewDialog.findViewById(R.id.tv_stage);
        final  Spinner sp_stage = (Spinner)viewDialog.findViewById(R.id.sp_stage);

        final  TextView tv_ordercompletedate = (TextView)viewDialog.findViewById(R.id.tv_ordercompletedate);
        final  TextView tv_ordercompletedateValue = (TextView)viewDialog.findViewById(R.id.tv_ordercompletedateValue);

        Boolean hasCustomStageContent = false;

        //get shared preferances
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(modelSetupTabsForPurchase.activity);
        Config config = new Config(prefs);
        // When a stage is required, the label gets a "*" and the save handler rejects the
        // placeholder stage.
        final boolean purchaseStageIsRequired = config.GetPurchaseStageIsRequired();

        if (purchaseStageIsRequired) {
            tv_stage.setText(modelSetupTabsForPurchase.activity.getString(R.string.order_neworder_newstage) + "*");
        } else {
            tv_stage.setText(R.string.order_neworder_newstage);
        }

        // These positions double as status ids, and both orderStatus and the statusId==1 checks
        // depend on this order.
        final  List<String> statuslistlimitedChoices =new ArrayList<>();
        statuslistlimitedChoices.add(0, modelSetupTabsForPurchase.activity.getString(R.string.purchase_status_requested));
        statuslistlimitedChoices.add(1, modelSetupTabsForPurchase.activity.getString(R.string.purchase_status_received));
        statuslistlimitedChoices.add(2, modelSetupTabsForPurchase.activity.getString(R.string.purchase_status_cancelled));

        ArrayAdapter<String> statusadapter = new ArrayAdapter<>(modelSetupTabsForPurchase.activity,
                android.R.layout.simple_list_item_1, statuslistlimitedChoices);
        statusadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sp_status.setAdapter(statusadapter);
        sp_status.setPadding(2, 1, 0, 1);


        final  List<ModelSpinnerKeyValue> stageList = new ArrayList<>();
        String scheduledRequestsMetadataJson = config.ScheduledRequestsMetadata();
        Gson gsonModelScheduledRequestsMetadata = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata scheduledRequestsMetadata = gsonModelScheduledRequestsMetadata.fromJson(scheduledRequestsMetadataJson,
                ModelScheduledRequestsMetadata.class);

        // Custom stages, when present, replace the built-in list. Both lists start with the
        // "choose" entry under key 0, which the required check treats as no stage.
        if (scheduledRequestsMetadata!=null&&scheduledRequestsMetadata.CustomStagesPurchase!=null&&scheduledRequestsMetadata.CustomStagesPurchase.size() > 0) {
            hasCustomStageContent = true;
            Log.d("TEAMGRAM", "showQuickStateChangeForPurchase - scheduledRequestsMetadata.CustomStagesPurchase!=null");
            stageList.add(new ModelSpinnerKeyValue(0, modelSetupTabsForPurchase.activity.getString(R.string.purchase_stage_choose)));

            for (int i = 0; i < scheduledRequestsMetadata.CustomStagesPurchase.size(); i++) {
                ModelScheduledRequestsMetadata.CustomStageOrder customStage = scheduledRequestsMetadata.CustomStagesPurchase.get(i);
                Log.d("TEAMGRAM","showQuickStateChangeForPurchase - scheduledRequestsMetadata.CustomStagesPurchase!=null -" +
                        " customStage.Id:" + customStage.Id + " - Name:" + customStage.Name);
                stageList.add(new ModelSpinnerKeyValue(customStage.Id, customStage.Name));
            }
        }else {
            Log.d("TEAMGRAM", "showQuickStateChangeForPurchase - scheduledRequestsMetadata.CustomStagesPurchase==null");
            stageList.add(new ModelSpinnerKeyValue(0, modelSetupTabsForPurchase.activity.getString(R.string.purchase_stage_choose)));
            stageList.add(new ModelSpinnerKeyValue(1, modelSetupTabsForPurchase.activity.getString(R.string.purchase_stage_pending)));
            stageList.add(new ModelSpinnerKeyValue(2, modelSetupTabsForPurchase.activity.getString(R.string.purchase_stage_processing)));
            stageList.add(new ModelSpinnerKeyValue(3, modelSetupTabsForPurchase.activity.getString(R.string.purchase_stage_shipped)));
        }

        KeyValueSpinnerAdapter stageListAdapter = new KeyValueSpinnerAdapter(modelSetupTabsForPurchase.activity, stageList);
        sp_stage.setAdapter(stageListAdapter);

        sp_stage.setPadding(2, 1, 0, 1);

        // orderStatus is used directly as a list position, so it must stay within 0..2 and match
        // the order of statuslistlimitedChoices.
        sp_status.setSelection(modelSetupTabsForPurchase.orderStatus,true);
        KeyValueSpinnerAdapter keyValueSpinnerAdapterStage = (KeyValueSpinnerAdapter)sp_stage.getAdapter();
        if(hasCustomStageContent){
            // With custom stages the spinner holds custom ids, so it must be matched against
            // orderCustomStageId rather than orderStageId.
            sp_stage.setSelection(keyValueSpinnerAdapterStage.getIndexByKeyId(modelSetupTabsForPurchase.orderCustomStageId),true);
        } else {
            sp_stage.setSelection(keyValueSpinnerAdapterStage.getIndexByKeyId(modelSetupTabsForPurchase.orderStageId), true);
        }


        sp_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // For an ArrayAdapter the item id is the position, so 1 means the second entry,
                // "received". Only that status shows the completion date fields.
                int statusId = (int) sp_status.getSelectedItemId();
                if(statusId==1){
                    tv_ordercompletedate.setVisibility(View.VISIBLE);
                    tv_ordercompletedateValue.setVisibility(View.VISIBLE);
                }
                else{
                    tv_ordercompletedate.setVisibility(View.GONE);
                    tv_ordercompletedateValue.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        // The initial selection was made before this listener was attached, so the date fields'
        // visibility is set once here to match it.
        int statusId = (int) sp_status.getSelectedItemId();
        if(statusId==1){
            tv_ordercompletedate.setVisibility(View.VISIBLE);
            tv_ordercompletedateValue.setVisibility(View.VISIBLE);
        }
        else{
            tv_ordercompletedate.setVisibility(View.GONE);
            tv_ordercompletedateValue.setVisibility(View.GONE);
        }

        DateTime thisDay = new DateTime();
        // If the stored date cannot be parsed, thisDay quietly stays at the current date.
        if(modelSetupTabsForPurchase.orderFullfilledDate!=null) {
            try{
                thisDay =  new DateTime(modelSetupTabsForPurchase.orderFullfilledDate);
            }catch (Exception er){
            }
        }

        final Calendar  myCalendar = Calendar.getInstance();
        myCalendar.set(Calendar.YEAR, thisDay.getYear());
        myCalendar.set(Calendar.MONTH, thisDay.getMonthOfYear()-1); //-1 because Calendar months are zero-based
        myCalendar.set(Calendar.DAY_OF_MONTH, thisDay.getDayOfMonth());

        String dateComplete = "";
        if(modelSetupTabsForPurchase.orderFullfilledDate!=null)
        {
            try{
                // If formatting fails the label stays empty, but the tag below still carries a
                // date and is sent on save.
                dateComplete = RelDate.DateViewer(modelSetupTabsForPurchase.activity, thisDay, false, true, false, true);

            }catch (Exception er){
            }
        }
        else
        {
            // With no stored date the label shows today, taken from myCalendar.
            dateComplete = RelDate.DateViewer(modelSetupTabsForPurchase.activity, new DateTime(myCalendar.getTime()), false, true, false, true);
        }

        tv_ordercompletedateValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar,0,0,0);
        tv_ordercompletedateValue.setCompoundDrawablePadding(5);
        tv_ordercompletedateValue.setTextSize(16);
        tv_ordercompletedateValue.setPadding(2, 1, 0, 1);
        tv_ordercompletedateValue.setTextColor(Color.parseColor("#000000"));
        tv_ordercompletedateValue.setText(dateComplete);
        // The tag is the value submitted on save, as year-month-day with a 1-based month and no
        // zero padding. For example, month 3 and day 7 give "...-3-7".
        tv_ordercompletedateValue.setTag(thisDay.getYear() + "-" + thisDay.getMonthOfYear() + "-" + thisDay.getDayOfMonth());

        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);

                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String dateComplete = RelDate.DateViewer(modelSetupTabsForPurchase.activity, new DateTime(myCalendar.getTime()), false, true, false, true);

                tv_ordercompletedateValue.setText(dateComplete);
                // DatePicker months are zero-based, so the +1 keeps this tag in the same form as
                // the initial one.
                tv_ordercompletedateValue.setTag(year+"-"+(monthOfYear + 1)+"-"+dayOfMonth);
            }
        };

        tv_ordercompletedateValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = myCalendar.get(Calendar.YEAR);
                int month = myCalendar.get(Calendar.MONTH);
                int day = myCalendar.get(Calendar.DAY_OF_MONTH);
                // The picker opens on the date last chosen, since onDateSet updates myCalendar.
                new DatePickerDialog(modelSetupTabsForPurchase.activity, date, year, month, day).show();
            }
        });


        AlertDialog.Builder alertDialogbuilder = new AlertDialog.Builder
                (modelSetupTabsForPurchase.activity);
        alertDialogbuilder.setTitle(null);
        alertDialogbuilder.setView(null);
        alertDialogbuilder.setTitle(modelSetupTabsForPurchase.activity.getString(R.string.change))
                .setView(viewDialog)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            dialog.dismiss();
                        }catch (Exception err) {
                        }
                    }
                });
        alertDialogbuilder.create();


        AlertDialog dialog = alertDialogbuilder.show();

        final Boolean finalHasCustomStage = hasCustomStageContent;
        // This replaces the positive button's listener after show(). getButton only returns a
        // button once the dialog is shown. Because the empty builder listener is no longer used,
        // the dialog stays open when validation fails and only closes through the explicit dismiss
        // below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean hasError=false;

                int statusId = (int) sp_status.getSelectedItemId();
                // Key 0 is the "choose" placeholder in both stage lists.
                int stageId = ((ModelSpinnerKeyValue) sp_stage.getSelectedItem()).getKeyId();

                if(purchaseStageIsRequired && stageId == 0){
                    tv_stage.setError(modelSetupTabsForPurchase.activity.getString(R.string.order_stage_isrequired));
                    hasError=true;
                }
                else {
                    tv_stage.setError(null);
                }

                String orderFullfilledDate = "";
                // The tag is always set on open, so a date is sent whatever status is chosen, even
                // when the date fields are hidden.
                if(tv_ordercompletedateValue.getTag() != null && !(tv_ordercompletedateValue.getTag().toString().isEmpty())){
                    orderFullfilledDate = tv_ordercompletedateValue.getTag().toString();
                }

                final String finalOrdercompletedateValue = orderFullfilledDate;
                TaskPurchaseUpdateStatus.AsyncListenerPurchaseUpdateStatus updateStatusListener = new TaskPurchaseUpdateStatus.AsyncListenerPurchaseUpdateStatus() {
                    @Override
                    public void onComplete(ModelUpdateStatus purchaseUpdateStatus) {
                        // A null or failed result leaves the model and headers unchanged. The
                        // dialog has already been dismissed by then, so the user gets no
                        // indication of the failure here.
                        if(purchaseUpdateStatus !=null && purchaseUpdateStatus.Result) {
                            try{
                                // An unparsable colour is only logged, and the rest of the update
                                // still runs.
                                rl_containerMain2.setBackgroundColor(Color.parseColor(purchaseUpdateStatus.Color));
                                modelSetupTabsForPurchase.nt_order_color = purchaseUpdateStatus.Color;
                            }catch (Exception ce){
                                Log.e("TEAMGRAM", "TabHelpers - TaskOrderUpdateStatus.AsyncListenerOrderUpdateStatus purchaseUpdateStatus.Color: " + purchaseUpdateStatus.Color + " exception:" + ce);
                            }

                            // The spinners are read again when the task completes. Their views
                            // outlive the dismissed dialog, so they still hold the values chosen
                            // at save.
                            int status = (int) sp_status.getSelectedItemId();
                            ModelSpinnerKeyValue spinnerKeyValue = (ModelSpinnerKeyValue)sp_stage.getSelectedItem();
                            int stageId = spinnerKeyValue.getKeyId();
                            String stageCustomName = null;


                            modelSetupTabsForPurchase.orderStatus = status;
                            if(finalHasCustomStage) {
                                // Choosing the placeholder stores a null custom name rather than
                                // the "choose" text.
                                if(!spinnerKeyValue.getValue().equals(modelSetupTabsForPurchase.activity.getString(R.string.purchase_stage_choose))) {
                                    stageCustomName = spinnerKeyValue.getValue();
                                }
                                modelSetupTabsForPurchase.orderCustomStageId = stageId;
                                modelSetupTabsForPurchase.orderCustomStageName = stageCustomName;
                            } else {
                                modelSetupTabsForPurchase.orderStageId = stageId;
                            }
                            // The fulfilled date is rebuilt from the same tag string that was sent
                            // to the task.
                            modelSetupTabsForPurchase.orderFullfilledDate = new DateTime(finalOrdercompletedateValue).toDate();

                            String statusMsg = CommonFunctionsPurchase.getPurchaseStatusStageText(modelSetupTabsForPurchase.activity, status, stageId, stageCustomName);
                            modelSetupTabsForPurchase.nt_order_stage = statusMsg;
                            tv_headerOrderStage.setText(statusMsg);
                            Gson gsontabPurchaseSetup = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                            // The header tags hold a JSON snapshot of the updated model, using the
                            // same date format as the metadata parsing above.
                            tv_headerOrderStage.setTag(gsontabPurchaseSetup.toJson(modelSetupTabsForPurchase));
                            if(tv_headerorderApprovalStatus != null) {
                                tv_headerorderApprovalStatus.setTag(gsontabPurchaseSetup.toJson(modelSetupTabsForPurchase));
                            }
                            modelSetupTabsForPurchase.nt_order_addedToAccount = purchaseUpdateStatus.AddedToAccounting;

                            modelSetupTabsForPurchase.activity.invalidateOptionsMenu();
                        }
                    }
                };

                // The dialog closes as soon as the task starts. The outcome is handled only in
                // updateStatusListener.
                if(!hasError) {
                    TaskPurchaseUpdateStatus taskUpdatestatus = new TaskPurchaseUpdateStatus(updateStatusListener, modelSetupTabsForPurchase.activity, modelSetupTabsForPurchase.orderGetId, statusId, stageId, finalOrdercompletedateValue);
                    taskUpdatestatus.execute();
                    dialog.dismiss();
                }
            }
        });

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    dialog.dismiss();
                }catch (Exception err){

                }
            }
        });
    }
}
