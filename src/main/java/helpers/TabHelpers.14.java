package helpers;
import adapters.KeyValueSpinnerAdapter;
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
import asynctasks.TaskOrderUpdateStatus;
import com.syvivik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import models.ModelScheduledRequestsMetadata;
import models.ModelSetupTabsForOrder;
import models.ModelSetupTabsForProposal;
import models.ModelSpinnerKeyValue;
import models.ModelUpdateStatus;

import org.joda.time.DateTime;

public class TabHelpers {

    /**
     * Chooses which proposal stages are offered based on the current stage: every list starts with
     * Draft (0) and Submitted (1) and then adds the stages reachable from the current one. Keys
     * are stage ids, not positions, so Waiting keeps key 8 even where 7 is absent. A
     * currentStateID outside 0-8 leaves the spinner untouched.
     */
    private static void populateProposalStageDropdown(final ModelSetupTabsForProposal modelSetupTabsForProposal, Spinner sp_stage, int currentStateID){
        if(currentStateID==0)//Draft
        {
            List<ModelSpinnerKeyValue> list = new ArrayList<>();
            list.add(new ModelSpinnerKeyValue(0, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_draft)));
            list.add(new ModelSpinnerKeyValue(1, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_submitted)));
            sp_stage.setAdapter(new KeyValueSpinnerAdapter(modelSetupTabsForProposal.activity, list));
            sp_stage.setPadding(2, 1, 0, 1);
            // Selection is by key through the adapter, so the stored proposalStageId must be one
            // of the keys in the list just built.
            sp_stage.setSelection(((KeyValueSpinnerAdapter) sp_stage.getAdapter()).getIndexByKeyId(modelSetupTabsForProposal.proposalStageId), true);
        }
        else if(currentStateID==1)//Submitted
        {
            List<ModelSpinnerKeyValue> list = new ArrayList<>();
            list.add(new ModelSpinnerKeyValue(0, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_draft)));
            list.add(new ModelSpinnerKeyValue(1, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_submitted)));
            list.add(new ModelSpinnerKeyValue(2, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_revisionrequested)));
            list.add(new ModelSpinnerKeyValue(3, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_rejected)));
            list.add(new ModelSpinnerKeyValue(4, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_accepted)));
            list.add(new ModelSpinnerKeyValue(5, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_abandoned)));
            list.add(new ModelSpinnerKeyValue(6, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_withdrawn)));
            // Submitted offers every stage except Revised (7).
            list.add(new ModelSpinnerKeyValue(8, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_waiting)));
            sp_stage.setAdapter(new KeyValueSpinnerAdapter(modelSetupTabsForProposal.activity, list));
            sp_stage.setPadding(2, 1, 0, 1);
            sp_stage.setSelection(((KeyValueSpinnerAdapter) sp_stage.getAdapter()).getIndexByKeyId(modelSetupTabsForProposal.proposalStageId), true);
        }
        else  if(currentStateID==2)//Revision Requested
        {
            List<ModelSpinnerKeyValue> list = new ArrayList<>();
            list.add(new ModelSpinnerKeyValue(0, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_draft)));
            list.add(new ModelSpinnerKeyValue(1, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_submitted)));
            list.add(new ModelSpinnerKeyValue(2, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_revisionrequested)));
            sp_stage.setAdapter(new KeyValueSpinnerAdapter(modelSetupTabsForProposal.activity, list));
            sp_stage.setPadding(2, 1, 0, 1);
            sp_stage.setSelection(((KeyValueSpinnerAdapter) sp_stage.getAdapter()).getIndexByKeyId(modelSetupTabsForProposal.proposalStageId), true);
        }
        else if(currentStateID==3)//Rejected
        {
            List<ModelSpinnerKeyValue> list = new ArrayList<>();
            list.add(new ModelSpinnerKeyValue(0, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_draft)));
            list.add(new ModelSpinnerKeyValue(1, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_submitted)));
            list.add(new ModelSpinnerKeyValue(3, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_rejected)));
            sp_stage.setAdapter(new KeyValueSpinnerAdapter(modelSetupTabsForProposal.activity, list));
            sp_stage.setPadding(2, 1, 0, 1);
            sp_stage.setSelection(((KeyValueSpinnerAdapter) sp_stage.getAdapter()).getIndexByKeyId(modelSetupTabsForProposal.proposalStageId), true);
        }
        else if(currentStateID==4)//Accepted
        {
            List<ModelSpinnerKeyValue> list = new ArrayList<>();
            list.add(new ModelSpinnerKeyValue(0, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_draft)));
            list.add(new ModelSpinnerKeyValue(1, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_submitted)));
            list.add(new ModelSpinnerKeyValue(4, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_accepted)));
            sp_stage.setAdapter(new KeyValueSpinnerAdapter(modelSetupTabsForProposal.activity, list));
            sp_stage.setPadding(2, 1, 0, 1);
            sp_stage.setSelection(((KeyValueSpinnerAdapter) sp_stage.getAdapter()).getIndexByKeyId(modelSetupTabsForProposal.proposalStageId), true);
        }
        else if(currentStateID==5)//Abandoned
        {
            List<ModelSpinnerKeyValue> list = new ArrayList<>();
            list.add(new ModelSpinnerKeyValue(0, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_draft)));
            list.add(new ModelSpinnerKeyValue(1, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_submitted)));
            list.add(new ModelSpinnerKeyValue(5, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_abandoned)));
            sp_stage.setAdapter(new KeyValueSpinnerAdapter(modelSetupTabsForProposal.activity, list));
            sp_stage.setPadding(2, 1, 0, 1);
            sp_stage.setSelection(((KeyValueSpinnerAdapter) sp_stage.getAdapter()).getIndexByKeyId(modelSetupTabsForProposal.proposalStageId), true);
        }
        else if(currentStateID==6)//Withdrawn
        {
            List<ModelSpinnerKeyValue> list = new ArrayList<>();
            list.add(new ModelSpinnerKeyValue(0, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_draft)));
            list.add(new ModelSpinnerKeyValue(1, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_submitted)));
            list.add(new ModelSpinnerKeyValue(6, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_withdrawn)));
            sp_stage.setAdapter(new KeyValueSpinnerAdapter(modelSetupTabsForProposal.activity, list));
            sp_stage.setPadding(2, 1, 0, 1);
            sp_stage.setSelection(((KeyValueSpinnerAdapter) sp_stage.getAdapter()).getIndexByKeyId(modelSetupTabsForProposal.proposalStageId), true);
        }
        else if(currentStateID==7)//Revised
        {
            List<ModelSpinnerKeyValue> list = new ArrayList<>();
            list.add(new ModelSpinnerKeyValue(0, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_draft)));
            list.add(new ModelSpinnerKeyValue(1, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_submitted)));
            list.add(new ModelSpinnerKeyValue(2, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_revisionrequested)));
            list.add(new ModelSpinnerKeyValue(3, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_rejected)));
            list.add(new ModelSpinnerKeyValue(4, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_accepted)));
            list.add(new ModelSpinnerKeyValue(5, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_abandoned)));
            list.add(new ModelSpinnerKeyValue(6, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_withdrawn)));
            list.add(new ModelSpinnerKeyValue(7, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_revised)));
            list.add(new ModelSpinnerKeyValue(8, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_waiting)));
            sp_stage.setAdapter(new KeyValueSpinnerAdapter(modelSetupTabsForProposal.activity, list));
            sp_stage.setPadding(2, 1, 0, 1);
            sp_stage.setSelection(((KeyValueSpinnerAdapter) sp_stage.getAdapter()).getIndexByKeyId(modelSetupTabsForProposal.proposalStageId), true);
        }
        else if(currentStateID==8)//Waiting

        {
            // Waiting offers neither Revision Requested (2) nor Revised (7).
            List<ModelSpinnerKeyValue> list = new ArrayList<>();
            list.add(new ModelSpinnerKeyValue(0, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_draft)));
            list.add(new ModelSpinnerKeyValue(1, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_submitted)));
            list.add(new ModelSpinnerKeyValue(3, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_rejected)));
            list.add(new ModelSpinnerKeyValue(4, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_accepted)));
            list.add(new ModelSpinnerKeyValue(5, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_abandoned)));
            list.add(new ModelSpinnerKeyValue(6, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_withdrawn)));
            list.add(new ModelSpinnerKeyValue(8, modelSetupTabsForProposal.activity.getString(R.string.proposal_stage_waiting)));
            sp_stage.setAdapter(new KeyValueSpinnerAdapter(modelSetupTabsForProposal.activity, list));
            sp_stage.setPadding(2, 1, 0, 1);
            sp_stage.setSelection(((KeyValueSpinnerAdapter) sp_stage.getAdapter()).getIndexByKeyId(modelSetupTabsForProposal.proposalStageId), true);
        }
    }


    private static void showQuickStateChangeForOrder(final ModelSetupTabsForOrder modelSetupTabsForOrder, final RelativeLayout rl_containerMain_local, final TextView tv_headerOrderStage, final TextView tv_orderStage_Author_StartDate){
        LayoutInflater inflater = (LayoutInflater) modelSetupTabsForOrder.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.order_quickstatus_change, null);

        final Spinner sp_status =  (Spinner) dialoglayout.findViewById(R.id.sp_status);
        final TextView tv_stage = (TextView) dialoglayout.findViewById(R.id.tv_stage);
        final Spinner sp_stage =  (Spinner) dialoglayout.findViewById(R.id.sp_stage);
        final TextView tv_ordercompletedate = (TextView) dialoglayout.findViewById(R.id.tv_ordercompletedate);
        final TextView tv_ordercompletedateValue = (TextView) dialoglayout.findViewById(R.id.tv_ordercompletedateValue);

        Boolean hasCustomStage=false;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(modelSetupTabsForOrder.activity);
        Config config = new Config(sharedPref);
        // When a stage is required the label gets a trailing asterisk and saving with the
        // placeholder stage is blocked below.
        final boolean orderStageIsRequired=config.GetOrderStageIsRequired();
        if(orderStageIsRequired) {
            tv_stage.setText(modelSetupTabsForOrder.activity.getString(R.string.order_neworder_newstage) + "*");
        }
        else
        {
            tv_stage.setText(R.string.opportunity_newstage);
        }

        // Order Status Spinner
        List<String> allOrderStatuses = new ArrayList<String>();
        //Order Status
        allOrderStatuses.add(0, modelSetupTabsForOrder.activity.getString(R.string.order_status_opennew));//Status 0
        allOrderStatuses.add(1, modelSetupTabsForOrder.activity.getString(R.string.order_status_closedfulfilled));//Status 1
        allOrderStatuses.add(2, modelSetupTabsForOrder.activity.getString(R.string.order_status_closedcancelled));//Status 2

        ArrayAdapter<String> orderStatuses = new ArrayAdapter<String>(modelSetupTabsForOrder.activity, android.R.layout.simple_list_item_1, allOrderStatuses);
        orderStatuses.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_status.setAdapter(orderStatuses);
        sp_status.setPadding(2, 1, 0, 1);

        // Order Stage/Custom Stage Spinner
        List<ModelSpinnerKeyValue> list = new ArrayList<ModelSpinnerKeyValue>();
        String scheduledRequestsMetadataString=config.ScheduledRequestsMetadata();
        // The date format must match the one used when the metadata was stored, or Gson fails on
        // date fields.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata scheduledRequestsMetadata = gson.fromJson(scheduledRequestsMetadataString, ModelScheduledRequestsMetadata.class);
        // Custom stages from the stored metadata replace the built-in Pending/Processing/Shipped
        // list only when at least one is present; null or empty metadata falls back to the
        // built-in keys 1-3.
        if(scheduledRequestsMetadata!=null && scheduledRequestsMetadata.CustomStagesOrder!=null && (scheduledRequestsMetadata.CustomStagesOrder).size()>0){
            hasCustomStage=true;
            Log.d("TEAMGRAM","showQuickStateChangeForOrder - scheduledRequestsMetadata.CustomStagesOrder!=null");
            list.add(new ModelSpinnerKeyValue(0, modelSetupTabsForOrder.activity.getString(R.string.order_stage_choose)));
            for (ModelScheduledRequestsMetadata.CustomStageOrder customStage : scheduledRequestsMetadata.CustomStagesOrder) {
                Log.d("TEAMGRAM", "showQuickStateChangeForOrder - scheduledRequestsMetadata.CustomStagesOrder!=null - customStage.Id:" +
                        customStage.Id + " - Name:" + customStage.Name);
                list.add(new ModelSpinnerKeyValue(customStage.Id, customStage.Name));
            }
        }
        else
        {
            Log.d("TEAMGRAM","showQuickStateChangeForOrder - scheduledRequestsMetadata.CustomStagesOrder==null");
            list.add(new ModelSpinnerKeyValue(0, modelSetupTabsForOrder.activity.getString(R.string.order_stage_choose)));
            list.add(new ModelSpinnerKeyValue(1, modelSetupTabsForOrder.activity.getString(R.string.order_stage_pending)));
            list.add(new ModelSpinnerKeyValue(2, modelSetupTabsForOrder.activity.getString(R.string.order_stage_processing)));
            list.add(new ModelSpinnerKeyValue(3, modelSetupTabsForOrder.activity.getString(R.string.order_stage_shipped)));
        }
        sp_stage.setAdapter(new KeyValueSpinnerAdapter(modelSetupTabsForOrder.activity, list));
        sp_stage.setPadding(2, 1, 0, 1);

        // orderStatus is used directly as a position, so it must be 0, 1 or 2 matching the order
        // of the list above; any other value makes setSelection throw.
        sp_status.setSelection(modelSetupTabsForOrder.orderStatus, true);
        KeyValueSpinnerAdapter adapter = ((KeyValueSpinnerAdapter) sp_stage.getAdapter());
        if(hasCustomStage)
        {
            // The stage spinner is matched by key, not position, because custom stage ids need not
            // be contiguous.
            sp_stage.setSelection(adapter.getIndexByKeyId(modelSetupTabsForOrder.orderCustomStageId), true);
        }
        else
        {
            sp_stage.setSelection(adapter.getIndexByKeyId(modelSetupTabsForOrder.orderStageId), true);
        }
        sp_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // ArrayAdapter item ids equal positions, so id 1 is the third-inserted status
                // "closed fulfilled"; the completion date row is shown only for that status.
                if((int) sp_status.getSelectedItemId()==1){
                    tv_ordercompletedate.setVisibility(View.VISIBLE);
                    tv_ordercompletedateValue.setVisibility(View.VISIBLE);
                }else
                {
                    tv_ordercompletedate.setVisibility(View.GONE);
                    tv_ordercompletedateValue.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Repeats the listener's visibility rule once, because the initial setSelection above may
        // run before the listener is attached and would otherwise leave the date row in its layout
        // default state.
        if((int) sp_status.getSelectedItemId()==1){
            tv_ordercompletedate.setVisibility(View.VISIBLE);
            tv_ordercompletedateValue.setVisibility(View.VISIBLE);
        }else
        {
            tv_ordercompletedate.setVisibility(View.GONE);
            tv_ordercompletedateValue.setVisibility(View.GONE);
        }

        // Defaults to now; if orderFullfilledDate is present but cannot be parsed, the exception
        // is swallowed and now is kept, so the picker and tag fall back to today.
        DateTime dateTimeObj=new DateTime();
            if(modelSetupTabsForOrder.orderFullfilledDate!=null) {
                try {
                    dateTimeObj = new DateTime(modelSetupTabsForOrder.orderFullfilledDate);
                } catch (Exception ex) {

                }
            }

        final Calendar cal = Calendar.getInstance();
        // Joda months run 1-12 and Calendar months 0-11, so one is subtracted; e.g. a March date
        // (3) becomes Calendar month 2.
        cal.set(dateTimeObj.getYear(), dateTimeObj.getMonthOfYear()-1, dateTimeObj.getDayOfMonth());
        String value ="";
        // When a fulfilled date exists but formatting throws, value stays empty and the field
        // shows no text while the tag still carries a date.
        if(modelSetupTabsForOrder.orderFullfilledDate!=null) {
            try {
               value = RelDate.DateViewer(modelSetupTabsForOrder.activity, dateTimeObj, false, true,false,true);
            }catch(Exception ex){}
        }
        else
        {
            value = RelDate.DateViewer(modelSetupTabsForOrder.activity, new DateTime(cal.getTime()), false, true,false,true);
        }

        tv_ordercompletedateValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
        tv_ordercompletedateValue.setCompoundDrawablePadding(5);
        tv_ordercompletedateValue.setTextSize(16);
        tv_ordercompletedateValue.setPadding(2, 1, 0, 1);
        tv_ordercompletedateValue.setTextColor(Color.parseColor("#000000"));
        tv_ordercompletedateValue.setText(value);
        // The tag holds an unpadded year-month-day string with a 1-based month, e.g. "2024-3-7";
        // it is what gets sent as orderDate on save, not the displayed text.
        tv_ordercompletedateValue.setTag(dateTimeObj.getYear()+"-"+dateTimeObj.getMonthOfYear()+"-"+dateTimeObj.getDayOfMonth());


        final DatePickerDialog.OnDateSetListener datePickerDialogListener =new DatePickerDialog.OnDateSetListener(){

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String value = RelDate.DateViewer(modelSetupTabsForOrder.activity, new DateTime(cal.getTime()), false, true,false,true);
                tv_ordercompletedateValue.setText(value);
                // DatePicker gives a 0-based month, so one is added to keep the tag in the same
                // 1-based format written above.
                tv_ordercompletedateValue.setTag(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }
        };
        tv_ordercompletedateValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePicker = new DatePickerDialog(modelSetupTabsForOrder.activity, datePickerDialogListener,
                        year,month,day);
                datePicker.show();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(modelSetupTabsForOrder.activity);
        // Resetting title and view here has no lasting effect, since both are set again on the
        // next line.
        builder
                .setTitle(null)
                .setView(null); // clear the builder..
        builder.setTitle(modelSetupTabsForOrder.activity.getString(R.string.change)).setView(dialoglayout)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // We will set custom action to prevent
                        // closing when save button is pressed
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ex) {
                        }
                    }
                });

        builder.create();
        final AlertDialog dialog = builder.show();
        final Boolean finalHasCustomStage = hasCustomStage;
        (dialog.getButton(DialogInterface.BUTTON_POSITIVE)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean validationFailed = false;

                final int orderStatus = (int)sp_status.getSelectedItemId();
                // Key 0 is the "choose" placeholder in both the custom and the built-in stage
                // lists, so 0 means no stage was picked.
                int orderStage = ((ModelSpinnerKeyValue) sp_stage.getSelectedItem()).getKeyId();
                if (orderStageIsRequired && orderStage==0) {
                    tv_stage.setError(modelSetupTabsForOrder.activity.getString(R.string.order_stage_isrequired));
                    validationFailed = true;
                }
                else
                {tv_stage.setError(null);}
               String orderDate="";
                if(null!=tv_ordercompletedateValue.getTag()&&!tv_ordercompletedateValue.getTag().toString().isEmpty()){
                    orderDate=tv_ordercompletedateValue.getTag().toString();
                }
                TaskOrderUpdateStatus.AsyncListenerOrderUpdateStatus listenerOrderUpdateStatus = new TaskOrderUpdateStatus.AsyncListenerOrderUpdateStatus() {
                    @Override
                    public void onComplete(ModelUpdateStatus orderUpdateStatus) {
                        // A null response or a false Result leaves the model and the header
                        // unchanged, with no message to the user.
                        if (orderUpdateStatus != null && orderUpdateStatus.Result) {
                            try {
                                // An unparseable colour string is only logged; the rest of the
                                // update still runs.
                                rl_containerMain_local.setBackgroundColor(Color.parseColor(orderUpdateStatus.Color));
                                modelSetupTabsForOrder.nt_order_color = orderUpdateStatus.Color;
                            } catch (Exception ex) {
                                Log.e("TEAMGRAM", "TabHelpers - TaskOrderUpdateStatus.AsyncListenerOrderUpdateStatus orderUpdateStatus.Color: " +
                                        orderUpdateStatus.Color + " exception:" + ex);
                            }

                            // Status and stage are read again from the spinners when the task
                            // completes rather than taken from the values sent; if the user could
                            // change the spinners meanwhile these could differ, but the dialog is
                            // already dismissed by then.
                            final int orderStatus = (int) sp_status.getSelectedItemId();
                            ModelSpinnerKeyValue modelSpinnerKeyValue = ((ModelSpinnerKeyValue) sp_stage.getSelectedItem());
                            final int orderStage = modelSpinnerKeyValue.getKeyId();
                            modelSetupTabsForOrder.orderStatus =orderStatus;
                            String customStageName = null;
                            if (finalHasCustomStage){
                                // The placeholder is recognised by its display text, so a custom
                                // stage whose name equals that string would be stored with a null
                                // name.
                                if (!modelSpinnerKeyValue.getValue().equals(modelSetupTabsForOrder.activity.getString(R.string.order_stage_choose)))
                                {customStageName = modelSpinnerKeyValue.getValue();}
                            }
                            // Custom and built-in stage ids share one int field on the request but
                            // are stored in separate model fields; which one is written depends on
                            // whether custom stages were loaded when the dialog opened.
                            if(finalHasCustomStage) {
                                modelSetupTabsForOrder.orderCustomStageId = orderStage;
                                modelSetupTabsForOrder.orderCustomStageName = customStageName;
                            }
                            else
                            {
                                modelSetupTabsForOrder.orderStageId = orderStage;
                            }

                            String formattedOrderStatusStageText = CommonFunctionsOrder.getOrderStatusStageText(modelSetupTabsForOrder.activity,
                                    orderStatus, orderStage, customStageName);

                            modelSetupTabsForOrder.nt_order_stage = formattedOrderStatusStageText;
                            tv_headerOrderStage.setText(formattedOrderStatusStageText);

                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                            // The header and author views carry a JSON snapshot of the whole model
                            // in their tags, refreshed after each successful change so later
                            // readers see the new status and stage.
                            tv_headerOrderStage.setTag(gson.toJson(modelSetupTabsForOrder));
                            if (tv_orderStage_Author_StartDate != null) {
                                tv_orderStage_Author_StartDate.setTag(gson.toJson(modelSetupTabsForOrder));
                            }
                            modelSetupTabsForOrder.nt_order_addedToAccount = orderUpdateStatus.AddedToAccounting;
                            modelSetupTabsForOrder.activity.invalidateOptionsMenu();
                        }
                    }
                };

                if (!validationFailed) {
                    // The update runs asynchronously and the dialog is closed immediately; the
                    // model and header change only later, inside onComplete.
                    new TaskOrderUpdateStatus(listenerOrderUpdateStatus, modelSetupTabsForOrder.activity, modelSetupTabsForOrder.orderGetId, orderStatus, orderStage, orderDate).execute();
                    dialog.dismiss();
                }
            }
        });
        (dialog.getButton(DialogInterface.BUTTON_NEGATIVE)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                }
            }
        });
    }
}
