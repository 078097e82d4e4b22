package helpers;
import adapters.KeyValueSpinnerAdapter;
import adapters.MyAdapterSpinnerPrice;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import asynctasks.TaskOpportunityUpdateStatus;
import com.syvivik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import models.ModelRelatedEntities;
import models.ModelScheduledRequestsMetadata;
import models.ModelSetupTabsForOpportunity;
import models.ModelSpinnerKeyValue;
import models.ModelUpdateStatus;

import org.joda.time.DateTime;

public class TabHelpers
{

    /**
     * Shows the quick status/stage/close-date dialog for an opportunity. On a successful save it
     * writes the new values back into modelSetupTabsForOpportunity and refreshes the header views
     * passed in. tvLostReason may be null; the other views are used without a null check.
     */
    private static void showQuickStateChangeForOpportunity(final ModelSetupTabsForOpportunity modelSetupTabsForOpportunity, final RelativeLayout rl_containerMain2, final TextView tv_headerOppStatus, final TextView tv_headerOppStage, final TextView tvLostReason)
    {
        LayoutInflater layoutInflater = (LayoutInflater)modelSetupTabsForOpportunity.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View promptView = layoutInflater.inflate(R.layout.opportunity_quickstatus_change,null);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(modelSetupTabsForOpportunity.activity);
        final Config config = new Config(prefs);
        final boolean dealStageIsRequired = config.GetDealStageIsRequired();
        final TextView tv_closedlostreasondetailed = promptView.findViewById(R.id.tv_closedlostreasondetailed);
        final Spinner sp_closedlostreason = promptView.findViewById(R.id.sp_closedlostreason);

        List<ModelSpinnerKeyValue> reasonList = new ArrayList<>();
        String scheduledRequestsMetadataJson = config.ScheduledRequestsMetadata();
        // The metadata JSON is parsed with this date pattern. The same Gson instance later
        // serializes closedBy and the whole model, so those use it too.
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata scheduledRequestsMetadata = gson.fromJson(scheduledRequestsMetadataJson, ModelScheduledRequestsMetadata.class);

        // Custom reasons from the stored metadata fully replace the built-in list. Both lists
        // start with a key-0 placeholder.
        if(scheduledRequestsMetadata!=null && scheduledRequestsMetadata.CustomReasonsOpportunity!=null && scheduledRequestsMetadata.CustomReasonsOpportunity.size()>0)
        {
            Log.d("TEAMGRAM", "fOpportunityEdit onCreateView - scheduledRequestsMetadata.CustomReasonsOpportunity!=null");
            reasonList.add(new ModelSpinnerKeyValue(0, modelSetupTabsForOpportunity.activity.getString(R.string.choose)));

            for(ModelScheduledRequestsMetadata.CustomReasonsOpportunity customReasonsOpportunity:scheduledRequestsMetadata.CustomReasonsOpportunity)
            {
                Log.d("TEAMGRAM", "fOpportunityEdit onCreateView - scheduledRequestsMetadata.CustomStages!=null - customStage.Id:"+customReasonsOpportunity.Id+" - Name:"+customReasonsOpportunity.Name);
                reasonList.add(new ModelSpinnerKeyValue(customReasonsOpportunity.Id, customReasonsOpportunity.Name));
            }
        }
        else
        {
            Log.d("TEAMGRAM", "fOpportunityEdit onCreateView - scheduledRequestsMetadata.CustomReasonsOpportunity==null");
            reasonList.add(new ModelSpinnerKeyValue(0, modelSetupTabsForOpportunity.activity.getString(R.string.choose)));
            reasonList.add(new ModelSpinnerKeyValue(1, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_closereason_highprices)));
            reasonList.add(new ModelSpinnerKeyValue(2, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_closereason_paymentterms)));
            reasonList.add(new ModelSpinnerKeyValue(3, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_closereason_deliverytime)));
            reasonList.add(new ModelSpinnerKeyValue(4, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_closereason_warrantyterms)));
        }

        KeyValueSpinnerAdapter adapter = new KeyValueSpinnerAdapter(modelSetupTabsForOpportunity.activity, reasonList);
        sp_closedlostreason.setAdapter(adapter);
        sp_closedlostreason.setPadding(2, 1, 0, 1);

        // The stored reason is matched by its display text, not by key. With duplicate names the
        // last match wins. With no match the spinner stays at position 0, the "choose" entry.
        for(int i = 0; i < sp_closedlostreason.getAdapter().getCount(); i++)
        {
            if(((ModelSpinnerKeyValue)sp_closedlostreason.getAdapter().getItem(i)).getValue().equals(modelSetupTabsForOpportunity.nt_opp_reason_dropdown))
            {
                sp_closedlostreason.setSelection(i);
            }
        }

        final TextView tv_closedlostreason = promptView.findViewById(R.id.tv_closedlostreason);
        final EditText et_closedlostreason = promptView.findViewById(R.id.et_closedlostreason);
        et_closedlostreason.setText(modelSetupTabsForOpportunity.nt_opp_reason);

        final TextView tv_amount_realized = promptView.findViewById(R.id.tv_amount_realized);
        final EditText et_amount_realized = promptView.findViewById(R.id.et_amount_realized);
        if(modelSetupTabsForOpportunity.nt_opp_realizedamount!=null)
            et_amount_realized.setText(String.valueOf(modelSetupTabsForOpportunity.nt_opp_realizedamount));

        final Spinner sp_currency_realized = promptView.findViewById(R.id.sp_currency_realized);
        MyAdapterSpinnerPrice adapter_currency_realized = new MyAdapterSpinnerPrice(modelSetupTabsForOpportunity.activity, CurrencyLookup.getList());
        sp_currency_realized.setAdapter(adapter_currency_realized);
        sp_currency_realized.setPadding(2, 1, 0, 1);
        if(modelSetupTabsForOpportunity.nt_opp_realizedcurrencyname!=null)
            sp_currency_realized.setSelection(adapter_currency_realized.getIndexByKeyValue(modelSetupTabsForOpportunity.nt_opp_realizedcurrencyname), true);
        final RelativeLayout rl_price_realized = promptView.findViewById(R.id.rl_price_realized);

        // This sets the initial visibility of the realized-amount fields before any selection
        // event, using the same closed-won key (2) that the status listener checks.
        if(modelSetupTabsForOpportunity.oppStatusId==2)
        {
            tv_amount_realized.setVisibility(View.VISIBLE);
            rl_price_realized.setVisibility(View.VISIBLE);
        }
        else
        {
            tv_amount_realized.setVisibility(View.GONE);
            rl_price_realized.setVisibility(View.GONE);
        }

        final Spinner sp_status = promptView.findViewById(R.id.sp_status);
        sp_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                ModelSpinnerKeyValue modelSpinnerKeyValue = (ModelSpinnerKeyValue)sp_status.getSelectedItem();

                // Key 2 is closed won. Only then can a realized amount and currency be entered.
                if(modelSpinnerKeyValue.getKeyId()==2)
                {
                    //Closed won
                    tv_amount_realized.setVisibility(View.VISIBLE);
                    rl_price_realized.setVisibility(View.VISIBLE);
                }
                else
                {
                    //Not closed won
                    tv_amount_realized.setVisibility(View.GONE);
                    rl_price_realized.setVisibility(View.GONE);
                }

                // Keys 3, 4 and 5 are the closed-but-not-won statuses. Only these show the reason
                // dropdown and the reason text.
                if((modelSpinnerKeyValue.getKeyId()==3 || modelSpinnerKeyValue.getKeyId()==4 || modelSpinnerKeyValue.getKeyId()==5))
                {
                    //Closed lost, Closed abandoned, Closed cancelled
                    tv_closedlostreason.setVisibility(View.VISIBLE);
                    et_closedlostreason.setVisibility(View.VISIBLE);
                    tv_closedlostreasondetailed.setVisibility(View.VISIBLE);
                    sp_closedlostreason.setVisibility(View.VISIBLE);
                }
                else
                {
                    //Not closed lost, closed abandoned, closed cancelled
                    tv_closedlostreason.setVisibility(View.GONE);
                    et_closedlostreason.setVisibility(View.GONE);
                    tv_closedlostreasondetailed.setVisibility(View.GONE);
                    sp_closedlostreason.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        final TextView tv_stage = promptView.findViewById(R.id.tv_stage);
        final Spinner sp_stage = promptView.findViewById(R.id.sp_stage);

        if(dealStageIsRequired)
        {
            tv_stage.setText(modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_newstage)+"*");
        }
        else
        {
            tv_stage.setText(R.string.opportunity_newstage);
        }

        DateTime selectedDate = new DateTime(); String dateText;
        final TextView tv_dateValue = promptView.findViewById(R.id.tv_dateValue);
        tv_dateValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
        tv_dateValue.setCompoundDrawablePadding(5);

        final DateTime todaysDate = new DateTime();
        final Calendar calDate = Calendar.getInstance();
        DateTime tmpChosenDate;

        // If converting closeDate fails, the label falls back to today. The tag is still set from
        // closeDate further down.
        if(modelSetupTabsForOpportunity.closeDate!=null)
        {
            try
            {
                tmpChosenDate = new DateTime(modelSetupTabsForOpportunity.closeDate);
                selectedDate = tmpChosenDate;
                dateText = RelDate.DateViewer(modelSetupTabsForOpportunity.activity, tmpChosenDate,false, true, false, true);
            }
            catch(Exception ex)
            {
                dateText = RelDate.DateViewer(modelSetupTabsForOpportunity.activity, new DateTime(),false, true, false, true);
            }
        }
        else
        {
            tmpChosenDate = new DateTime();
            selectedDate = tmpChosenDate;
            dateText = RelDate.DateViewer(modelSetupTabsForOpportunity.activity, tmpChosenDate,false, true, false, true);
            Date today = new Date();
            Calendar tmpCal = Calendar.getInstance();
            tmpCal.setTime(today);
            // The tag holds the date that will be sent, as year-month-day with no zero padding.
            // Calendar months are 0-based, so month index 2 becomes "3".
            tv_dateValue.setTag(tmpCal.get(Calendar.YEAR)+"-"+(tmpCal.get(Calendar.MONTH)+1)+"-"+tmpCal.get(Calendar.DAY_OF_MONTH));
        }

        tv_dateValue.setText(dateText);

        if(modelSetupTabsForOpportunity.closeDate!=null)
        {
            Date saveDateStart = modelSetupTabsForOpportunity.closeDate;
            Calendar tmpStartDateCal = Calendar.getInstance();
            tmpStartDateCal.setTime(saveDateStart);
            tv_dateValue.setTag(tmpStartDateCal.get(Calendar.YEAR)+"-"+(tmpStartDateCal.get(Calendar.MONTH)+1)+"-"+tmpStartDateCal.get(Calendar.DAY_OF_MONTH));
        }

        // Joda months run from 1 to 12 and Calendar months from 0 to 11, hence the -1. This seeds
        // the picker with the chosen date.
        calDate.set(Calendar.YEAR, selectedDate.getYear());
        calDate.set(Calendar.MONTH, selectedDate.getMonthOfYear()-1);
        calDate.set(Calendar.DAY_OF_MONTH, selectedDate.getDayOfMonth());

        final DatePickerDialog.OnDateSetListener datePickerDialogListenerStartdate = new DatePickerDialog.OnDateSetListener()
        {
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay)
            {
                // The picker reports a 0-based month, so the same value can go straight into
                // Calendar. The tag then adds 1.
                calDate.set(Calendar.YEAR, selectedYear);
                calDate.set(Calendar.MONTH, selectedMonth);
                calDate.set(Calendar.DAY_OF_MONTH, selectedDay);
                String dateTextStartdate = RelDate.DateViewer(modelSetupTabsForOpportunity.activity, new DateTime(calDate.getTime()),false, true, false, true);
                tv_dateValue.setText(dateTextStartdate);
                tv_dateValue.setTag(selectedYear+"-"+(selectedMonth+1)+"-"+selectedDay);
            }
        };

        tv_dateValue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {

                int year = calDate.get(Calendar.YEAR);
                int month = calDate.get(Calendar.MONTH);
                int day = calDate.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePicker = new DatePickerDialog(modelSetupTabsForOpportunity.activity, datePickerDialogListenerStartdate, year, month, day);
                // "Clear" resets the picker back to today but empties both the label and the tag.
                // Save then sends an empty close date.
                datePicker.setButton(DatePickerDialog.BUTTON_NEUTRAL, modelSetupTabsForOpportunity.activity.getString(R.string.clear), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        calDate.set(Calendar.YEAR, todaysDate.getYear());
                        calDate.set(Calendar.MONTH, todaysDate.getMonthOfYear()-1);
                        calDate.set(Calendar.DAY_OF_MONTH, todaysDate.getDayOfMonth());
                        tv_dateValue.setText(null);
                        tv_dateValue.setTag(null);
                        dialog.dismiss();
                    }
                });
                datePicker.show();
            }
        });

        List<ModelSpinnerKeyValue> statusList = new ArrayList<ModelSpinnerKeyValue>();
        statusList.add(new ModelSpinnerKeyValue(0, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_status_openactive)));
        statusList.add(new ModelSpinnerKeyValue(1, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_status_openonhold)));
        statusList.add(new ModelSpinnerKeyValue(2, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_status_closedwon)));
        statusList.add(new ModelSpinnerKeyValue(3, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_status_closedlost)));
        statusList.add(new ModelSpinnerKeyValue(4, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_status_closedabandoned)));
        statusList.add(new ModelSpinnerKeyValue(5, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_status_closedcancelled)));

        final KeyValueSpinnerAdapter adapterStatus = new KeyValueSpinnerAdapter(modelSetupTabsForOpportunity.activity, statusList);
        sp_status.setAdapter(adapterStatus);
        sp_status.setPadding(2, 1, 0, 1);

        List<ModelSpinnerKeyValue> stageList = new ArrayList<>();
        Boolean hasCustomStage;

        // hasCustomStage decides whether the selected stage key is sent and stored as the custom
        // stage id or as the built-in stage id. The other id is always sent as 0.
        if(scheduledRequestsMetadata!=null && scheduledRequestsMetadata.CustomStages!=null && scheduledRequestsMetadata.CustomStages.size()>0)
        {
            hasCustomStage = true;
            Log.d("TEAMGRAM", "showQuickStateChangeForOpportunity - scheduledRequestsMetadata.CustomStages!=null");
            stageList.add(new ModelSpinnerKeyValue(0, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_stage_choose)));

            for(ModelScheduledRequestsMetadata.CustomStage customStage:scheduledRequestsMetadata.CustomStages)
            {
                Log.d("TEAMGRAM", "showQuickStateChangeForOpportunity - scheduledRequestsMetadata.CustomStages!=null - customStage.Id:"+customStage.Id+" - Name:"+customStage.Name);
                stageList.add(new ModelSpinnerKeyValue(customStage.Id, customStage.Name));
            }
        }
        else
        {
            hasCustomStage = false;
            Log.d("TEAMGRAM", "showQuickStateChangeForOpportunity - scheduledRequestsMetadata.CustomStages==null");
            stageList.add(new ModelSpinnerKeyValue(0, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_stage_choose)));
            stageList.add(new ModelSpinnerKeyValue(1, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_stage_identifyingcontacts)));
            stageList.add(new ModelSpinnerKeyValue(2, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_stage_contacted)));
            stageList.add(new ModelSpinnerKeyValue(3, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_stage_requestForProposal)));
            stageList.add(new ModelSpinnerKeyValue(4, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_stage_proposalSubmitted)));
            stageList.add(new ModelSpinnerKeyValue(5, modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_stage_contract)));
        }

        final KeyValueSpinnerAdapter adapterStages = new KeyValueSpinnerAdapter(modelSetupTabsForOpportunity.activity, stageList);
        sp_stage.setAdapter(adapterStages);
        sp_stage.setPadding(2, 1, 0, 1);

        // Status keys 0 to 5 are added in order, so the stored status id doubles as the spinner
        // position. Passing animate=true makes onItemSelected fire for the initial value, which
        // sets the visibility of the realized-amount and lost-reason fields.
        sp_status.setSelection(modelSetupTabsForOpportunity.oppStatusId, true);

        KeyValueSpinnerAdapter adapterStage = (KeyValueSpinnerAdapter)sp_stage.getAdapter();

        if(hasCustomStage)
        {
            // The stored id is mapped to a position by key rather than used as a position
            // directly, because custom stage ids need not be contiguous.
            sp_stage.setSelection(adapterStage.getIndexByKeyId(Integer.valueOf(modelSetupTabsForOpportunity.oppCustomStageId)),true);
        }
        else
        {
            sp_stage.setSelection(adapterStage.getIndexByKeyId(Integer.valueOf(modelSetupTabsForOpportunity.oppStageId)),true);
        }

        // setup a dialog window
        AlertDialog.Builder builder = new AlertDialog.Builder(modelSetupTabsForOpportunity.activity);

        builder.setTitle(null).setView(null);

        builder.setTitle(modelSetupTabsForOpportunity.activity.getString(R.string.change))
                .setView(promptView)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                    }
                } )
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int i)
                    {
                        try { dialog.dismiss(); } catch(Exception ex) { }
                    }
                });


        // create & show alert dialog
        builder.create();

        AlertDialog dialog = builder.show();
        // The positive button gets its click listener only after show(). getButton returns null
        // before the dialog is shown, and the builder's own listener always dismisses the dialog.
        // With this listener, a validation error keeps the dialog open, because dismiss() is
        // called only when validation passes.
        Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Boolean validation_error = false;

                int status_keyId = ((ModelSpinnerKeyValue)sp_status.getSelectedItem()).getKeyId();

                ModelSpinnerKeyValue stage = (ModelSpinnerKeyValue)sp_stage.getSelectedItem();
                int stage_keyId = 0;
                int customStage_keyId = 0;

                if(hasCustomStage)
                {
                    customStage_keyId = stage.getKeyId();
                }
                else
                {
                    stage_keyId = stage.getKeyId();
                }

                // Only one of the two ids is filled. Both being 0 means the "choose" placeholder
                // is selected, which is rejected when the stage is required.
                if(dealStageIsRequired && stage_keyId==0 && customStage_keyId==0)
                {
                    validation_error=true; tv_stage.setError(modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_stage_isrequired));
                }
                else
                {
                    tv_stage.setError(null);
                }

                final String closeDate2;

                // An empty string is sent when there is no date, either because none was set or
                // because it was cleared.
                if(tv_dateValue.getTag()!=null && !tv_dateValue.getTag().toString().isEmpty())
                    closeDate2 = tv_dateValue.getTag().toString();
                else
                    closeDate2 = "";

                final Double nt_opp_realizedamount;

                // Non-empty text must parse as a Double, otherwise Double.valueOf throws. Empty
                // text sends null rather than 0.
                if(!et_amount_realized.getText().toString().isEmpty())
                    nt_opp_realizedamount = Double.valueOf(et_amount_realized.getText().toString());
                else
                    nt_opp_realizedamount = null;

                final String nt_opp_realizedcurrencyname = ((Currency)sp_currency_realized.getSelectedItem()).getCurrencyName();
                // The reason's display text is sent and stored, not its key. The placeholder's
                // text is sent as is.
                final String nt_opp_reason_dropdown = ((ModelSpinnerKeyValue)sp_closedlostreason.getSelectedItem()).getValue();
                final String nt_opp_reason_detailed = et_closedlostreason.getText().toString().trim();

                TaskOpportunityUpdateStatus.AsyncListenerOpportunityUpdateStatus opportunityUpdateStatusTaskAsyncListener = new TaskOpportunityUpdateStatus.AsyncListenerOpportunityUpdateStatus()
                {
                    @Override
                    public void onComplete(ModelUpdateStatus opportunityUpdateStatus)
                    {
                        // Nothing in the model or the header changes unless the server reports
                        // Result true.
                        if(opportunityUpdateStatus!=null && opportunityUpdateStatus.Result)
                        {
                            try
                            {
                                // Color.parseColor throws on a malformed color string. In that
                                // case the background and the stored color are left unchanged, and
                                // the rest of the update still runs.
                                rl_containerMain2.setBackgroundColor(Color.parseColor(opportunityUpdateStatus.Color));
                                modelSetupTabsForOpportunity.nt_opportunity_color = opportunityUpdateStatus.Color;
                            }
                            catch(Exception ex)
                            {
                                Log.e("TEAMGRAM", "TabHelpers - TaskOpportunityUpdateStatus.AsyncListenerOpportunityUpdateStatus opportunityUpdateStatus.Color: "+opportunityUpdateStatus.Color+" exception:"+ex);
                            }

                            // The spinners are read again when the callback runs, after the dialog
                            // has been dismissed. The values are the ones left in the dialog's
                            // views.
                            final int status_keyId2 = ((ModelSpinnerKeyValue)sp_status.getSelectedItem()).getKeyId();
                            modelSetupTabsForOpportunity.oppStatusId = status_keyId2;

                            ModelSpinnerKeyValue selectedModelSpinnerKeyValueStage = ((ModelSpinnerKeyValue)sp_stage.getSelectedItem());
                            int stage_keyId2 = selectedModelSpinnerKeyValueStage.getKeyId();

                            String stageText2 = null;

                            if(hasCustomStage)
                            {
                                // The placeholder text is compared so that choosing "choose"
                                // stores a null custom stage name instead of the placeholder
                                // label.
                                if(!selectedModelSpinnerKeyValueStage.getValue().equals(modelSetupTabsForOpportunity.activity.getString(R.string.opportunity_stage_choose)))
                                    stageText2 = selectedModelSpinnerKeyValueStage.getValue();

                                modelSetupTabsForOpportunity.oppCustomStageId = stage_keyId2;

                                modelSetupTabsForOpportunity.oppCustomStageName = stageText2;
                            }
                            else
                            {
                                modelSetupTabsForOpportunity.oppStageId = stage_keyId2;
                            }

                            // The tag's year-month-day string is parsed as an ISO date by Joda. A
                            // cleared tag keeps the previous closeDate, unless the status is open.
                            if(tv_dateValue.getTag()!=null && !tv_dateValue.getTag().toString().isEmpty())
                                modelSetupTabsForOpportunity.closeDate = new DateTime(tv_dateValue.getTag().toString()).toDate();

                            String stateText = CommonFunctionsOpportunity.getOppStatusText(modelSetupTabsForOpportunity.activity, status_keyId2);

                            SpannableStringBuilder sb = new SpannableStringBuilder(stateText);

                            // Keys 0 and 1 are the open statuses. Reopening drops both the
                            // closed-by info and the close date.
                            if(status_keyId2<2)
                            {
                                // if not closed, clear individual closedby info
                                modelSetupTabsForOpportunity.oppJsonClosedBy = null;
                                modelSetupTabsForOpportunity.closeDate = null;
                            }
                            else if(config.CurrentIndividual().Id>0 && status_keyId2>=2)
                            {
                                // else show closedby info
                                if (modelSetupTabsForOpportunity.closeDate != null)
                                {
                                    sb.append(": " + RelDate.DateViewer(modelSetupTabsForOpportunity.activity, new DateTime(modelSetupTabsForOpportunity.closeDate), false, true, true, false));
                                }

                                ModelRelatedEntities closedBy = new ModelRelatedEntities();
                                closedBy.Id = config.CurrentIndividual().Id;
                                closedBy.Name = config.CurrentIndividual().Name;
                                closedBy.Controller = config.CurrentIndividual().Controller;
                                closedBy.Own = config.CurrentIndividual().Own;

                                modelSetupTabsForOpportunity.oppJsonClosedBy = gson.toJson(closedBy);
                                sb.append("\n(");
                                sb.append(config.CurrentIndividual().Name);
                                // The span covers only the name, which was appended just before.
                                // Its start is the current length minus the name length. For
                                // example, a 20-char buffer and a 5-char name give the range 15 to
                                // 20, excluding "\n(" and ")".
                                sb.setSpan(new CustomSpans.CustomURLSpanRelations(modelSetupTabsForOpportunity.fragmentManager, modelSetupTabsForOpportunity.config, config.CurrentIndividual().Controller, config.CurrentIndividual().Id, config.CurrentIndividual().Own, true, "#ffffff"), sb.length() - config.CurrentIndividual().Name.length(), sb.length(), 0);
                                sb.append(")");
                            }

                            tv_headerOppStatus.setText(sb, TextView.BufferType.SPANNABLE);
                            modelSetupTabsForOpportunity.nt_opp_statusText = stateText;

                            modelSetupTabsForOpportunity.nt_opp_realizedamount = nt_opp_realizedamount;
                            modelSetupTabsForOpportunity.nt_opp_realizedcurrencyname = nt_opp_realizedcurrencyname;
                            modelSetupTabsForOpportunity.nt_opp_reason = nt_opp_reason_detailed;
                            modelSetupTabsForOpportunity.nt_opp_reason_dropdown = nt_opp_reason_dropdown;

                            String closedLostReason = "";

                            // Builds "(dropdown) detail", "(dropdown) " or "detail" alone. When
                            // both parts are empty, the existing lost-reason text is left as it
                            // was.
                            if(nt_opp_reason_dropdown!=null && !nt_opp_reason_dropdown.isEmpty())
                                closedLostReason = "(" + nt_opp_reason_dropdown + ") ";

                            if(nt_opp_reason_detailed!=null && !nt_opp_reason_detailed.isEmpty())
                                closedLostReason = closedLostReason + nt_opp_reason_detailed;

                            if(!TextUtils.isEmpty(closedLostReason) && tvLostReason!=null)
                            {
                                tvLostReason.setText(closedLostReason);
                            }

                            String stageText = CommonFunctionsOpportunity.getOppStageText(modelSetupTabsForOpportunity.activity, stage_keyId2, stageText2);

                            // The stage header is hidden when getOppStageText returns empty text.
                            if(!stageText.isEmpty())
                            {
                                tv_headerOppStage.setVisibility(View.VISIBLE);
                                tv_headerOppStage.setText(stageText);
                            }
                            else
                            {
                                tv_headerOppStage.setVisibility(View.GONE);
                            }

                            modelSetupTabsForOpportunity.nt_opp_stageText = stageText;
                            // The header tag holds a JSON snapshot of the whole updated model,
                            // taken after every field above is set.
                            tv_headerOppStage.setTag(gson.toJson(modelSetupTabsForOpportunity));
                        }
                    }
                };

                if(!validation_error)
                {
                    // Only the values captured at click time are sent. The two trailing arguments,
                    // 0 and "", are passed as fixed values.
                    TaskOpportunityUpdateStatus taskOpportunityUpdateStatus = new TaskOpportunityUpdateStatus(opportunityUpdateStatusTaskAsyncListener, modelSetupTabsForOpportunity.activity, modelSetupTabsForOpportunity.oppGetId, status_keyId, stage_keyId, customStage_keyId, closeDate2, nt_opp_realizedamount, nt_opp_realizedcurrencyname, nt_opp_reason_dropdown, nt_opp_reason_detailed, 0, "", true);
                    taskOpportunityUpdateStatus.execute();

                    dialog.dismiss();
                }
            }
        });

        final AlertDialog dialog3 = dialog;
        Button button2 = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
        // The negative button is given a direct dismiss as well. Any exception from dismiss is
        // ignored, just like in the builder's cancel listener.
        button2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    dialog3.dismiss();
                }
                catch(Exception ignored)
                {
                }
            }
        });
    }
}
