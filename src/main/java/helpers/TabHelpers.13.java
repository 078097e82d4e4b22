package helpers;
import adapters.KeyValueSpinnerAdapter;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import asynctasks.TaskLeadUpdateStatus;
import asynctasks.TaskOpportunityUpdateStatus;
import asynctasks.TaskProposalSyncWithOpp;
import asynctasks.TaskProposalUpdateStatus;
import com.syvivik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import models.ModelProposalSyncWithOpp;
import models.ModelRelatedEntitiesCrmEntity;
import models.ModelSetupTabsForLead;
import models.ModelSetupTabsForProposal;
import models.ModelSpinnerKeyValue;
import models.ModelUpdateStatus;
import models.ModelUpdateStatusLead;

import org.joda.time.DateTime;

public class TabHelpers {

    //**********************************************************************************************************************************
    // QUICK STATUS CHANGE
    //**********************************************************************************************************************************

    private static void showQuickStateChangeForProposal(final ModelSetupTabsForProposal modelSetupTabsForProposal, final RelativeLayout rl_containerMain, final TextView tv_headerProposalStage, final TextView tv_stageDescription, final TextView tv_headerproposalApprovalStatus, final TextView tv_headerProposalStageChange) {
        // Inflated with no parent because the dialog built below becomes the view's parent through
        // setView.
        LayoutInflater layoutInflater = (LayoutInflater) modelSetupTabsForProposal.activity.getSystemService(modelSetupTabsForProposal.activity.LAYOUT_INFLATER_SERVICE);
        final View proposalView = layoutInflater.inflate(R.layout.proposal_quickstatus_change, null);

        Context mContext2 = modelSetupTabsForProposal.activity;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext2);
        // The settings are read when the dialog opens. The callbacks below use this instance to
        // find the current individual who submits the stage.
        final Config config = new Config(sharedPreferences);
        final Spinner sp_stage = (Spinner) proposalView.findViewById(R.id.sp_stage);
        final TextView tv_dateValue = (TextView) proposalView.findViewById(R.id.tv_dateValue);
        tv_dateValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
        tv_dateValue.setCompoundDrawablePadding(5);
        tv_dateValue.setBackgroundColor(Color.parseColor("#f6f6f6"));
        // This is the date the Clear button goes back to. It is taken once, when the dialog opens,
        // so it is not recomputed when the button is pressed.
        final DateTime todaysDate = new DateTime();

        // If there is no stored stage date, or parsing it fails, this stays at now. The picker
        // then opens on today while the text stays empty.
        DateTime dateTime = new DateTime();
        String date_value = "";
        if (modelSetupTabsForProposal.stageChangeDate != null) {
            // A date that cannot be formatted is ignored, so the field is left blank instead of
            // the dialog failing to open.
            try {
                dateTime = new DateTime(modelSetupTabsForProposal.stageChangeDate);
                date_value = RelDate.DateViewer(modelSetupTabsForProposal.activity, dateTime, false, true, false, true);
            } catch (Exception e) {
            }
        }
        tv_dateValue.setText(date_value);
        // The tag holds the value sent to the server, as year-month-day without zero padding, for
        // example "2024-3-7". With no stored date the tag stays null, and saving sends an empty
        // date.
        if (modelSetupTabsForProposal.stageChangeDate != null) {
            Date date = modelSetupTabsForProposal.stageChangeDate;
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int year = cal.get(Calendar.YEAR);
            // Calendar months start at zero, so one is added to give the calendar month. January
            // becomes 1.
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DATE);
            String d = year + "-" + month + "-" + day;
            tv_dateValue.setTag(d);
        }

        // The picker state lives in this calendar so reopening the picker shows the last chosen or
        // cleared date. The listener and the Clear button both change it.
        final Calendar calDate = Calendar.getInstance();
        calDate.set(Calendar.YEAR, dateTime.getYear());
        // Joda months run from 1 to 12 and Calendar months from 0 to 11, so March (3) becomes 2.
        calDate.set(Calendar.MONTH, dateTime.getMonthOfYear() - 1); //Starts with Zero.
        calDate.set(Calendar.DAY_OF_MONTH, dateTime.getDayOfMonth());

        DatePickerDialog.OnDateSetListener datePickerDialogListenerStartdate = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                calDate.set(Calendar.YEAR, selectedYear);
                // The picker already gives a zero-based month, so the calendar takes it as is.
                // Only the tag string adds one, in the same form as the stored date.
                calDate.set(Calendar.MONTH, selectedMonth);
                calDate.set(Calendar.DAY_OF_MONTH, selectedDay);
                String date_value = RelDate.DateViewer(modelSetupTabsForProposal.activity, new DateTime(calDate.getTime()), false, true, false, true);
                tv_dateValue.setText(date_value);
                String d = selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay;
                tv_dateValue.setTag(d);
            }
        };
        tv_dateValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets the zero-based month straight from the calendar, with no
                // conversion.
                int year = calDate.get(Calendar.YEAR);
                int month = calDate.get(Calendar.MONTH);
                int day = calDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(modelSetupTabsForProposal.activity, datePickerDialogListenerStartdate, year, month, day);
                datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, modelSetupTabsForProposal.activity.getString(R.string.clear), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clear puts the picker back on the day the dialog opened and removes both
                        // the text and the tag. Saving then sends an empty date instead of the old
                        // one.
                        calDate.set(Calendar.YEAR, todaysDate.getYear());
                        calDate.set(Calendar.MONTH, todaysDate.getMonthOfYear() - 1); //Starts with Zero.
                        calDate.set(Calendar.DAY_OF_MONTH, todaysDate.getDayOfMonth());

                        tv_dateValue.setText(null);
                        tv_dateValue.setTag(null);
                        dialog.dismiss();
                    }
                });
                datePickerDialog.show();
            }
        });

        // The dropdown selects the stage currently stored on the model.
        populateProposalStageDropdown(modelSetupTabsForProposal, sp_stage, modelSetupTabsForProposal.proposalStageId);
        final TextView et_description = (TextView) proposalView.findViewById(R.id.et_description);
        // A description that is null keeps the field's default text.
        if (modelSetupTabsForProposal.nt_proposal_stageDescription != null)
            et_description.setText(modelSetupTabsForProposal.nt_proposal_stageDescription);

        final AlertDialog.Builder builder = new AlertDialog.Builder(modelSetupTabsForProposal.activity);
        builder.setTitle(null).setView(null);
        builder.setTitle(modelSetupTabsForProposal.activity.getString(R.string.change))
                .setView(proposalView)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The stage is read when Save is pressed, and this value is what the
                        // server request sends.
                        int iProposalStage = ((ModelSpinnerKeyValue) sp_stage.getSelectedItem()).getKeyId();

                        String stageChangeDate = "";
                        // An empty or missing tag sends an empty string, not null, to the status
                        // update.
                        if (tv_dateValue.getTag() != null && !tv_dateValue.getTag().toString().isEmpty())
                            stageChangeDate = tv_dateValue.getTag().toString();
                        final String description = et_description.getText().toString();

                        // The description is written to the model before the server answers, so it
                        // stays changed even if the update fails.
                        modelSetupTabsForProposal.nt_proposal_stageDescription = description;

                        TaskProposalUpdateStatus.AsyncListenerProposalUpdateStatus asyncListenerProposalUpdateStatus = new TaskProposalUpdateStatus.AsyncListenerProposalUpdateStatus() {
                            @Override
                            public void onComplete(ModelUpdateStatus proposalUpdateStatus) {
                                // The header and model fields below change only on a successful
                                // result. A null result or a failed update leaves the screen as it
                                // was.
                                if (proposalUpdateStatus != null && proposalUpdateStatus.Result) {
                                    if (tv_stageDescription != null) {
                                        tv_stageDescription.setText(description);
                                    }

                                    // If the server's colour string is missing or cannot be
                                    // parsed, the background and the stored colour both stay as
                                    // they were, and the rest of the update still runs.
                                    try {
                                        rl_containerMain.setBackgroundColor(Color.parseColor(proposalUpdateStatus.Color));
                                        modelSetupTabsForProposal.nt_proposal_color = proposalUpdateStatus.Color;
                                    } catch (Exception e) {
                                        Log.e("TEAMGRAM", "TabHelpers - TaskProposalUpdateStatus.AsyncListenerProposalUpdateStatus proposalUpdateStatus.Color: " + proposalUpdateStatus.Color + " exception:" + e);
                                    }

                                    // The spinner is read again when the callback runs, not taken
                                    // from the value sent to the server.
                                    int iProposalStage = ((ModelSpinnerKeyValue) sp_stage.getSelectedItem()).getKeyId();
                                    modelSetupTabsForProposal.proposalStageId = iProposalStage;
                                    // The dropdown is rebuilt so its selection matches the stage
                                    // just stored on the model.
                                    populateProposalStageDropdown(modelSetupTabsForProposal, sp_stage, iProposalStage);

                                    // The stored stage date is replaced only when a date was
                                    // picked. Clearing the date in the dialog leaves the old date
                                    // on the model.
                                    if (tv_dateValue.getTag() != null && !tv_dateValue.getTag().toString().isEmpty()) {
                                        modelSetupTabsForProposal.stageChangeDate = new DateTime(tv_dateValue.getTag().toString()).toDate();
                                    }
                                    String proposalStageText = CommonFunctions.getProposalStatusText(modelSetupTabsForProposal.activity, iProposalStage);
                                    modelSetupTabsForProposal.nt_proposal_stage = proposalStageText;

                                    // The header reads as stage text, then ": " and the formatted
                                    // stage date, but only when the model has a date.
                                    if (modelSetupTabsForProposal.stageChangeDate != null) {
                                        proposalStageText += ": " + RelDate.DateViewer(modelSetupTabsForProposal.activity, new DateTime(modelSetupTabsForProposal.stageChangeDate), false, true, true, false);

                                    }

                                    SpannableStringBuilder sb = new SpannableStringBuilder();
                                    if (proposalStageText != null) {
                                        sb.append(proposalStageText);
                                    }
                                    // Stage 0 removes the submitter. Any positive stage records
                                    // the current individual as submitter, as long as that
                                    // individual has a positive id.
                                    if (iProposalStage == 0) {
                                        modelSetupTabsForProposal.proposalJsonSubmittedBy = null;
                                        modelSetupTabsForProposal.activity.invalidateOptionsMenu();
                                    } else if (config.CurrentIndividual().Id > 0 && iProposalStage > 0) {
                                        ModelRelatedEntitiesCrmEntity submittedBy = new ModelRelatedEntitiesCrmEntity();
                                        submittedBy.Id = config.CurrentIndividual().Id;
                                        submittedBy.Displayname = config.CurrentIndividual().Name;
                                        submittedBy.ClassName = config.CurrentIndividual().Controller;
                                        submittedBy.Own = config.CurrentIndividual().Own;

                                        // The date format matches the one used for the tag
                                        // serialisation below, so the stored JSON has the same
                                        // shape.
                                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                                        modelSetupTabsForProposal.proposalJsonSubmittedBy = gson.toJson(submittedBy);

                                        // The submitter's name goes on a second line in
                                        // parentheses, and only the name itself is made clickable.
                                        sb.append("\n");
                                        sb.append("(");

                                        sb.append(config.CurrentIndividual().Name);
                                        // The span start is worked out after the name is appended.
                                        // If the text is 10 characters long and the name is 4, the
                                        // span covers characters 6 to 10, and the ")" added
                                        // afterwards is left outside it.
                                        sb.setSpan(
                                                new CustomSpans.CustomURLSpanRelations(modelSetupTabsForProposal.fragmentManager, modelSetupTabsForProposal.config, config.CurrentIndividual().Controller, config.CurrentIndividual().Id, config.CurrentIndividual().Own, true, "#ffffff")
                                                , sb.length() - config.CurrentIndividual().Name.length()
                                                , sb.length()
                                                , 0
                                        );

                                        //next add last ")"
                                        sb.append(")");
                                    }
                                    tv_headerProposalStage.setText(sb, TextView.BufferType.SPANNABLE);
                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                                    // Other code reads the header tag as a JSON snapshot of the
                                    // model, so it is rewritten after every successful change.
                                    tv_headerProposalStage.setTag(gson.toJson(modelSetupTabsForProposal));

                                    // The approval status header keeps its own copy of the same
                                    // snapshot, and it is refreshed here so the two do not drift
                                    // apart.
                                    if (tv_headerproposalApprovalStatus != null) {
                                        //refresh the tag
                                        tv_headerproposalApprovalStatus.setTag(gson.toJson(modelSetupTabsForProposal));
                                    }

                                    // The change link is wired again so a later tap reopens this
                                    // dialog. It uses the model's stage description view, not the
                                    // one passed in.
                                    tv_headerProposalStageChange.setVisibility(View.VISIBLE);
                                    tv_headerProposalStageChange.setPaintFlags(tv_headerProposalStageChange.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                    tv_headerProposalStageChange.setText(R.string.changelink);
                                    tv_headerProposalStageChange.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showQuickStateChangeForProposal(modelSetupTabsForProposal, rl_containerMain, tv_headerProposalStage, modelSetupTabsForProposal.tv_stageDescription, tv_headerproposalApprovalStatus, tv_headerProposalStageChange);
                                        }
                                    });
                                    // The options menu depends on the stage and the submitter, so
                                    // it is rebuilt after they change.
                                    modelSetupTabsForProposal.activity.invalidateOptionsMenu();
                                }
                            }
                        };

                        // The status update and the opportunity sync check below both start right
                        // away. Neither waits for the other, and the sync runs whether or not the
                        // update succeeds.
                        TaskProposalUpdateStatus updateStatus = new TaskProposalUpdateStatus(asyncListenerProposalUpdateStatus, modelSetupTabsForProposal.activity, modelSetupTabsForProposal.proposalGetId, iProposalStage, stageChangeDate, description);
                        updateStatus.execute();

                        // stage 4 with a related opportunity: offer to sync the opportunity
                        if (iProposalStage == 4 && modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityId > 0) {
                            TaskProposalSyncWithOpp.AsyncListenerProposalSyncWithOpp asyncListenerProposalSyncWithOpp = new TaskProposalSyncWithOpp.AsyncListenerProposalSyncWithOpp() {
                                @Override
                                public void onComplete(final ModelProposalSyncWithOpp proposalSyncWithOpp) {
                                    // The update prompt appears only when the server says the
                                    // opportunity needs an update. Otherwise the flow goes
                                    // straight to the close question.
                                    if (proposalSyncWithOpp != null && proposalSyncWithOpp.NeedsUpdate) {
                                        final AlertDialog.Builder builder2 = new AlertDialog.Builder(modelSetupTabsForProposal.activity);
                                        builder2.setTitle(null).setView(null);
                                        // The message shows the accepted quote total and the
                                        // opportunity's current amount, each followed by the
                                        // currency name.
                                        builder2.setTitle(modelSetupTabsForProposal.activity.getString(R.string.update) + ": " + modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityDisplayname)
                                                .setMessage(String.format(modelSetupTabsForProposal.activity.getString(R.string.proposal_openproposal_updateconfirmation), proposalSyncWithOpp.TotalAcceptedQuoteAmount + " " + proposalSyncWithOpp.CurrencyName, proposalSyncWithOpp.Amount + " " + proposalSyncWithOpp.CurrencyName))
                                                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        /**
                                                         *  Update Opportunity
                                                         */
                                                        TaskOpportunityUpdateStatus.AsyncListenerOpportunityUpdateStatus asyncListenerOpportunityUpdateStatus = new TaskOpportunityUpdateStatus.AsyncListenerOpportunityUpdateStatus() {
                                                            @Override
                                                            public void onComplete(ModelUpdateStatus opportunity_UpdateStatus) {
                                                                //ask for close
                                                                if (proposalSyncWithOpp != null && proposalSyncWithOpp.IsOpen) {
                                                                    showProposalOppSync_OppCloseDialog(modelSetupTabsForProposal);
                                                                }
                                                            }
                                                        };

                                                        // The opportunity takes the accepted quote total and
                                                        // currency from the sync result. The other arguments
                                                        // are fixed values for this call.
                                                        TaskOpportunityUpdateStatus updateStatusValue = new TaskOpportunityUpdateStatus(asyncListenerOpportunityUpdateStatus,
                                                                modelSetupTabsForProposal.activity,
                                                                modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityId,
                                                                -1,
                                                                0,
                                                                0,
                                                                "",
                                                                proposalSyncWithOpp.TotalAcceptedQuoteAmount,
                                                                proposalSyncWithOpp.CurrencyName,
                                                                null,
                                                                null,
                                                                5,
                                                                "",
                                                                false
                                                        );
                                                        updateStatusValue.execute();
                                                    }
                                                })
                                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog2, int id) {
                                                        try {
                                                            dialog2.dismiss();

                                                            //ask for close
                                                            if (proposalSyncWithOpp != null && proposalSyncWithOpp.IsOpen) {
                                                                showProposalOppSync_OppCloseDialog(modelSetupTabsForProposal);
                                                            }
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                });
                                        builder2.create();
                                        builder2.show();
                                    } else {
                                        //ask for close
                                        if (proposalSyncWithOpp != null && proposalSyncWithOpp.IsOpen) {
                                            showProposalOppSync_OppCloseDialog(modelSetupTabsForProposal);
                                        }
                                    }
                                }
                            };

                            TaskProposalSyncWithOpp syncWithOpp = new TaskProposalSyncWithOpp(asyncListenerProposalSyncWithOpp, modelSetupTabsForProposal.activity, modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityId);
                            syncWithOpp.execute();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ignored) {
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * This asks whether to close the related opportunity. The close request has no listener, so
     * nothing on screen is refreshed after it.
     */
    private static void showProposalOppSync_OppCloseDialog(final ModelSetupTabsForProposal modelSetupTabsForProposal) {
        final AlertDialog.Builder builder2 = new AlertDialog.Builder(modelSetupTabsForProposal.activity);
        builder2.setTitle(null).setView(null);
        builder2.setTitle(modelSetupTabsForProposal.activity.getString(R.string.close) + ": " + modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityDisplayname)
                .setMessage(R.string.proposal_openproposal_closeconfirmation)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /**
                         *  Update Opportunity
                         */
                        TaskOpportunityUpdateStatus updateStatusValue = new TaskOpportunityUpdateStatus(null,
                                modelSetupTabsForProposal.activity,
                                modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityId,
                                2,
                                0,
                                0,
                                "",
                                null,
                                null,
                                null,
                                null,
                                4,
                                "",
                                false
                        );
                        updateStatusValue.execute();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog2, int id) {
                        try {
                            dialog2.dismiss();
                        } catch (Exception ignored) {
                        }
                    }
                });
        builder2.create();
        builder2.show();
    }

    private static void showQuickStateChangeForLead(final ModelSetupTabsForLead modelSetupTabsForLead, final RelativeLayout rl_containerMain, final TextView tv_headerLeadStatus, final TextView tv_leadStatusDescription, final RatingBar rb_headerRatingValue) {
        LayoutInflater layoutInflater = (LayoutInflater) modelSetupTabsForLead.activity.getSystemService(modelSetupTabsForLead.activity.LAYOUT_INFLATER_SERVICE);
        final View leadView = layoutInflater.inflate(R.layout.lead_quickstatus_change, null);

        Context mContext2 = modelSetupTabsForLead.activity;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext2);
        final Config config = new Config(sharedPreferences);
        final Spinner sp_status = (Spinner) leadView.findViewById(R.id.sp_status);

        // The dropdown is filled before the dialog opens, with the selection taken from the
        // model's current status.
        populateLeadStatusDropdown(modelSetupTabsForLead, sp_status, modelSetupTabsForLead.leadStatusId);

        final RatingBar rb_ratingValue = (RatingBar) leadView.findViewById(R.id.rb_ratingValue);
        rb_ratingValue.setRating(modelSetupTabsForLead.rating);

        final TextView et_reason = (TextView) leadView.findViewById(R.id.et_reason);
        if (modelSetupTabsForLead.statusReason != null)
            et_reason.setText(modelSetupTabsForLead.statusReason);

        final AlertDialog.Builder builder = new AlertDialog.Builder(modelSetupTabsForLead.activity);
        builder.setTitle(null).setView(null);
        builder.setTitle(modelSetupTabsForLead.activity.getString(R.string.change))
                .setView(leadView)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        final int iStatus = ((ModelSpinnerKeyValue) sp_status.getSelectedItem()).getKeyId();
                        final String reason = et_reason.getText().toString();
                        // The rating bar value is cut to a whole number before it is mapped for
                        // the server, so 3.5 is sent as 3.
                        final Integer ratingBarValAsTgLeadRating = CommonFunctions.getRatingBarValAsTgLeadRating((int) rb_ratingValue.getRating());

                        TaskLeadUpdateStatus.AsyncListenerLeadUpdateStatus asyncListenerLeadUpdateStatus = new TaskLeadUpdateStatus.AsyncListenerLeadUpdateStatus() {


                            @Override
                            public void onComplete(ModelUpdateStatusLead leadUpdateStatus) {
                                // Model and header fields change only on a successful update.
                                if (leadUpdateStatus != null && leadUpdateStatus.Result) {
                                    // The rating is read from the dialog's bar when the answer
                                    // arrives, not from the mapped value that was sent.
                                    modelSetupTabsForLead.rating = (int) rb_ratingValue.getRating();
                                    modelSetupTabsForLead.statusReason = reason;
                                    modelSetupTabsForLead.leadStatusId = iStatus;
                                    rb_headerRatingValue.setRating(modelSetupTabsForLead.rating);
                                    if (tv_leadStatusDescription != null) {
                                        tv_leadStatusDescription.setText(reason);
                                    }

                                    // If the server's colour cannot be parsed, the old background
                                    // and stored colour stay in place.
                                    try {
                                        rl_containerMain.setBackgroundColor(Color.parseColor(leadUpdateStatus.Color));
                                        modelSetupTabsForLead.statusColor = leadUpdateStatus.Color;
                                    } catch (Exception e) {
                                        Log.e("TEAMGRAM", "TabHelpers - TaskProposalUpdateStatus.AsyncListenerProposalUpdateStatus proposalUpdateStatus.Color: " + leadUpdateStatus.Color + " exception:" + e);
                                    }

                                    // The spinner is read again here, and the model's status is
                                    // set before the dropdown is rebuilt, because the rebuild
                                    // selects using the model's status.
                                    int iProposalStage = ((ModelSpinnerKeyValue) sp_status.getSelectedItem()).getKeyId();
                                    modelSetupTabsForLead.leadStatusId = iProposalStage;
                                    populateLeadStatusDropdown(modelSetupTabsForLead, sp_status, iProposalStage);

                                    String proposalStageText = CommonFunctions.getLeadStatusText(modelSetupTabsForLead.activity, iProposalStage);

                                    SpannableStringBuilder sb = new SpannableStringBuilder();
                                    if (proposalStageText != null) {
                                        sb.append(proposalStageText);
                                    }

                                    // The qualified date is set to now on every successful status
                                    // change, whatever the new status is. The header shows it
                                    // after the status text.
                                    modelSetupTabsForLead.qualifiedDate = new Date();

                                    String QualifiedDate = RelDate.DateViewer(modelSetupTabsForLead.activity, new DateTime(modelSetupTabsForLead.qualifiedDate), true, true, true, false);
                                    sb.append(": ");
                                    sb.append(QualifiedDate);

                                    // Status 0 removes the qualifier's name. A positive status
                                    // records the current individual, as long as that individual's
                                    // id is positive.
                                    if (iProposalStage == 0) {
                                        modelSetupTabsForLead.qualifiedByDisplayname = null;
                                        modelSetupTabsForLead.activity.invalidateOptionsMenu();
                                    } else if (config.CurrentIndividual().Id > 0 && iProposalStage > 0) {

                                        modelSetupTabsForLead.qualifiedByDisplayname = config.CurrentIndividual().Name;

                                        sb.append("\n");
                                        sb.append(" (");

                                        sb.append(config.CurrentIndividual().Name);
                                        //next add last ")"
                                        sb.append(")");
                                    }
                                    tv_headerLeadStatus.setText(sb, TextView.BufferType.SPANNABLE);
                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                                    // The header tag is rewritten as a JSON snapshot of the
                                    // updated model, in the same date format as the proposal
                                    // version.
                                    tv_headerLeadStatus.setTag(gson.toJson(modelSetupTabsForLead));
                                    modelSetupTabsForLead.activity.invalidateOptionsMenu();
                                }
                            }
                        };

                        TaskLeadUpdateStatus updateStatus = new TaskLeadUpdateStatus(asyncListenerLeadUpdateStatus, modelSetupTabsForLead.activity, modelSetupTabsForLead.leadId, iStatus, ratingBarValAsTgLeadRating, reason);
                        updateStatus.execute();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ignored) {
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * The list order is not the order of the keys. New (0) comes first, then Qualifying (3),
     * Qualified (1), Disqualified (2), Unknown (4) and Previously entered (5), so selection has to
     * go by key id and not by position.
     */
    private static void populateLeadStatusDropdown(ModelSetupTabsForLead modelSetupTabsForLead, Spinner spinner, int selStatusId) {
        List<ModelSpinnerKeyValue> list = new ArrayList<>();
        list.add(new ModelSpinnerKeyValue(0, modelSetupTabsForLead.activity.getString(R.string.lead_status_new)));
        list.add(new ModelSpinnerKeyValue(3, modelSetupTabsForLead.activity.getString(R.string.lead_status_qualifying)));
        list.add(new ModelSpinnerKeyValue(1, modelSetupTabsForLead.activity.getString(R.string.lead_status_qualifed)));
        list.add(new ModelSpinnerKeyValue(2, modelSetupTabsForLead.activity.getString(R.string.lead_status_disqualified)));
        list.add(new ModelSpinnerKeyValue(4, modelSetupTabsForLead.activity.getString(R.string.lead_status_unknown)));
        list.add(new ModelSpinnerKeyValue(5, modelSetupTabsForLead.activity.getString(R.string.lead_status_previouslyentered)));

        KeyValueSpinnerAdapter keyValueSpinnerAdapter = new KeyValueSpinnerAdapter(modelSetupTabsForLead.activity, list);
        spinner.setAdapter(keyValueSpinnerAdapter);
        spinner.setPadding(2, 1, 0, 1);
        // The selection comes from the model's lead status id, so callers must set that field
        // before calling this method to get a new selection.
        spinner.setSelection(((KeyValueSpinnerAdapter) spinner.getAdapter()).getIndexByKeyId(Integer.valueOf(modelSetupTabsForLead.leadStatusId)), true);
    }

}
