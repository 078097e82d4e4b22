package helpers;

import adapters.ExpListApprovalsAdapter;
import adapters.KeyValueSpinnerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import asynctasks.TaskUpdateApprovalStatus;
import com.syvivik.R;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import models.ModelApproveStatus;
import models.ModelSecurityRights;
import models.ModelSetupTabsForProposal;
import models.ModelSpinnerKeyValue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TabHelpers {

    /**
     * Shows a dialog to change a proposal's approval status (approve / reject), with optional
     * departments and users to notify, and updates the given views once the change is saved.
     */
    private static void showQuickApprovalChangeForProposal(final ModelSetupTabsForProposal model, final TextView tv_status, final TextView tv_statusChange,
                                                           final RelativeLayout rl_container, final TextView tv_ApprovalDescription,
                                                           final TextView tv_headerProposalStage, final TextView tv_headerProposalStageChange,
                                                           final RelativeLayout rl_containerMain2, final TextView tv_headerproposalstatus)
    {
        // inflate the dialog's view
        LayoutInflater layoutInflater = (LayoutInflater) model.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view_customapp_quickstatus_change = layoutInflater.inflate(R.layout.customapp_quickstatus_change, null);

        final Spinner sp_customapp_approve_status = (Spinner)  view_customapp_quickstatus_change.findViewById(R.id.sp_customapp_approve_status);
        final EditText et_customapp_approve_description = (EditText)  view_customapp_quickstatus_change.findViewById(R.id.et_customapp_approve_description);

        if (model.nt_proposal_documentApprovalDescription!=null) {
            et_customapp_approve_description.setText(model.nt_proposal_documentApprovalDescription);
        }

        final ExpandableListView expListView = (ExpandableListView) view_customapp_quickstatus_change.findViewById(R.id.exp_customapp_approve_additionalsSelected);

        final ModelSecurityRights modelApprovals = new ModelSecurityRights();

        //get security rights object
        SecurityRightsHelper.fillSecurityRights(model.activity, modelApprovals);
        // User Ids are compared in the form "<Id>|Individual". When there is no current individual
        // the key is empty, so nothing is removed unless some Id is empty.
        String currentIndividualKey = (model.config.CurrentIndividual() != null) ? model.config.CurrentIndividual().Id + "|Individual" : "";

        // the current user is not offered in the list
        int currentUserToRemove = -1;
        for (int i = 0; i < modelApprovals.Users.size(); i++) {
            if (modelApprovals.Users.get(i).Id.equals(currentIndividualKey)) {
                currentUserToRemove = i;
                break;
            }
        }
        // The user is removed after the loop, by index, so the list is not changed while it is
        // being iterated. At most one entry is removed.
        if (currentUserToRemove >= 0) modelApprovals.Users.remove(currentUserToRemove);

        final ExpListApprovalsAdapter expListApprovalsAdapter = new ExpListApprovalsAdapter(model.activity, modelApprovals);

        expListView.setAdapter(expListApprovalsAdapter);
        // Group 0 holds departments and group 1 holds users, matching the groupPosition switch
        // below. The adapter must provide at least two groups.
        expListView.expandGroup(0);
        expListView.expandGroup(1);

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                try {
                    InputMethodManager imm = (InputMethodManager) model.activity.getSystemService(model.activity.INPUT_METHOD_SERVICE);
                    // Hiding the keyboard is best-effort. A failure is only logged and does not
                    // stop the selection toggle.
                    imm.hideSoftInputFromWindow(view_customapp_quickstatus_change.getWindowToken(), 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                CheckedTextView ctv = (CheckedTextView) v.findViewById(R.id.tv_header);
                ctv.toggle();
                // The group view is only checked for null before the selection lists are updated
                // and the adapter is refreshed.
                View checkView = parent.getExpandableListAdapter().getGroupView(groupPosition, true, null, null);
                if (checkView != null) {
                    switch (groupPosition) {
                        case 0: //departments
                            if (ctv.isChecked()) {
                                // The display list and the key list are appended together. Only
                                // the display list is sorted afterwards, so positions in the two
                                // lists do not line up. They must be read as separate sets, never
                                // matched by index.
                                modelApprovals.SelectionDepartments.add(ctv.getText().toString());
                                modelApprovals.SelectionDepartmentsKeys.add(ctv.getTag().toString());

                                Collections.sort(modelApprovals.SelectionDepartments, new SecurityRightsHelper.CustomComparator());
                            } else {
                                // Removal is by value, so if two entries share the same text or
                                // key, the first match is removed.
                                modelApprovals.SelectionDepartments.remove(ctv.getText().toString());
                                modelApprovals.SelectionDepartmentsKeys.remove(ctv.getTag().toString());
                            }
                            break;
                        case 1: //users
                            if (ctv.isChecked()) {
                                modelApprovals.SelectionUsers.add(ctv.getText().toString());
                                modelApprovals.SelectionUsersKeys.add(ctv.getTag().toString());

                                Collections.sort(modelApprovals.SelectionUsers, new SecurityRightsHelper.CustomComparator());
                            } else {
                                modelApprovals.SelectionUsers.remove(ctv.getText().toString());
                                modelApprovals.SelectionUsersKeys.remove(ctv.getTag().toString());
                            }
                            break;
                    }
                    expListApprovalsAdapter.notifyDataSetChanged();
                }
                // Returning true marks the click as handled.
                return true;
            }

        });


        // 2 = approved, 3 = rejected
        final List<ModelSpinnerKeyValue> listStatuses = new ArrayList<>();
        // Key 2 means approved and key 3 means rejected. Their positions in this list (0 and 1)
        // are what the preselection switch below relies on.
        listStatuses.add(new ModelSpinnerKeyValue(2, model.activity.getString(R.string.customapp_approve_status_approve)));
        listStatuses.add(new ModelSpinnerKeyValue(3, model.activity.getString(R.string.customapp_approve_status_reject)));

        KeyValueSpinnerAdapter dataAdapter = new KeyValueSpinnerAdapter(model.activity, listStatuses);
        sp_customapp_approve_status.setAdapter(dataAdapter);
        sp_customapp_approve_status.setPadding(2, 1, 0, 1);

        // The spinner is preselected to the proposal's current status. Any other status keeps the
        // spinner's default first item, which is approve.
        switch (model.nt_proposal_documentStatus)
        {
            case 2:
                sp_customapp_approve_status.setSelection(0);
                break;
            case 3:
                sp_customapp_approve_status.setSelection(1);
                break;
            default:
                break;
        }



        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(model.activity);

        // reset title and view
        alertDialogBuilder.setTitle(null).setView(null);


        // set title, view and buttons
        alertDialogBuilder.setTitle(model.activity.getString(R.string.change)).setView(view_customapp_quickstatus_change).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        ModelSpinnerKeyValue statusModelSelected = (ModelSpinnerKeyValue) sp_customapp_approve_status.getSelectedItem();
                        int statusId = statusModelSelected.getKeyId();

                        final String approve_description = et_customapp_approve_description.getText().toString();
                        // The description is written to the model as soon as Save is pressed, even
                        // if the update later fails.
                        model.nt_proposal_documentApprovalDescription = approve_description;

                        String SelectionKeysAll = "";

                        if (modelApprovals != null) {

                            if (modelApprovals.SelectionDepartmentsKeys != null && modelApprovals.SelectionDepartmentsKeys.size() > 0) {
                                for (String item : modelApprovals.SelectionDepartmentsKeys) {
                                    SelectionKeysAll += item + ",";
                                }
                            }

                            if (modelApprovals.SelectionUsersKeys != null && modelApprovals.SelectionUsersKeys.size() > 0) {
                                for (String item : modelApprovals.SelectionUsersKeys) {
                                    SelectionKeysAll += item + ",";
                                }
                            }
                        }
                        // Each key was appended with a trailing comma, and the last one is dropped
                        // here. For example, department "d1" and user "u7" become "d1,u7," and
                        // then "d1,u7".
                        SelectionKeysAll = CommonFunctions.removeLastChar(SelectionKeysAll);

                        // The selected status and the joined keys are copied into final locals so
                        // the listener and task use the values taken at save time.
                        final int statusIdToCheck = statusId;
                        final String userKeysAll = SelectionKeysAll;

                        TaskUpdateApprovalStatus.AsyncListenerUpdateApprovalStatus listener = new TaskUpdateApprovalStatus.AsyncListenerUpdateApprovalStatus() {
                            @Override
                            public void onComplete(final ModelApproveStatus updatedStatus) {
                                // Views and the model status are only changed when the server
                                // reports success. On a null or failed result nothing is changed.
                                if (updatedStatus != null && updatedStatus.Success) {
                                    if(tv_ApprovalDescription!=null) tv_ApprovalDescription.setText(approve_description);

                                    // The status is read again from the spinner when the task
                                    // completes, not taken from statusIdToCheck. The UI therefore
                                    // shows whatever the spinner holds at that moment.
                                    int statusId = ((ModelSpinnerKeyValue) sp_customapp_approve_status.getSelectedItem()).getKeyId();
                                    String sStatus = "";
                                    String userName = (model.config.CurrentIndividual() != null) ? model.config.CurrentIndividual().Name : "";

                                    // The model is updated before serialisation, so the JSON tag
                                    // below carries the new status and colour.
                                    model.nt_proposal_documentStatus = statusId;
                                    model.nt_proposal_documentStatusColor = updatedStatus.Color;

                                    // The spinner built in this method only offers keys 2 and 3.
                                    // Any other key leaves sStatus empty and does not change the
                                    // background colour.
                                    switch (statusId) {
                                        case 0: //draft
                                            sStatus = model.activity.getString(R.string.customapp_approve_status_draft);

                                            // Each branch falls back to a fixed colour when the
                                            // server returns no colour. Color.parseColor throws on
                                            // text that is not a valid colour.
                                            rl_container.setBackgroundColor(Color.parseColor((updatedStatus.Color != null) ? updatedStatus.Color : "#CCCCCC"));
                                            tv_statusChange.setVisibility(View.GONE);
                                            break;
                                        case 1: //waiting for approval
                                            sStatus = model.activity.getString(R.string.approve_status_waitingforapproval) + ": " + userName;

                                            rl_container.setBackgroundColor(Color.parseColor((updatedStatus.Color != null) ? updatedStatus.Color : "#fec107"));
                                            tv_statusChange.setVisibility(View.VISIBLE);
                                            break;
                                        case 2: //approved
                                            SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                                            sdfIn.setTimeZone(TimeZone.getTimeZone("GMT"));

                                            SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                                            sdfOut.setTimeZone(TimeZone.getDefault());

                                            try {
                                                // The current instant is formatted as GMT wall-clock
                                                // text and then parsed back as local time. The
                                                // stored Date therefore shows UTC clock values when
                                                // read in the device zone. For example, at UTC+2 a
                                                // local time of 12:00 is formatted as "10:00:00" and
                                                // parsed back as 10:00 local. If parsing fails, the
                                                // plain current instant is stored instead.
                                                model.nt_proposal_documentApproveDate = sdfOut.parse(sdfIn.format(new Date()));
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                                model.nt_proposal_documentApproveDate = new DateTime(DateTimeZone.UTC).toDate();
                                            }
                                            model.nt_proposal_documentApprovedByName = userName;

                                            // The stored approve date is wrapped in a DateTime for
                                            // display in the status text.
                                            String UpdatedDate1 = RelDate.DateViewer(model.activity, new DateTime(model.nt_proposal_documentApproveDate), true, false, true, false);
                                            sStatus = model.activity.getString(R.string.approve_status_approved) + ": " + UpdatedDate1 + " (" + userName + ")";

                                            rl_container.setBackgroundColor(Color.parseColor((updatedStatus.Color != null) ? updatedStatus.Color : "#67B82A"));
                                            tv_statusChange.setVisibility(View.VISIBLE);
                                            break;
                                        case 3: //rejected
                                            SimpleDateFormat sdfIn2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                                            sdfIn2.setTimeZone(TimeZone.getTimeZone("GMT"));

                                            SimpleDateFormat sdfOut2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                                            sdfOut2.setTimeZone(TimeZone.getDefault());

                                            try {
                                                // Same GMT-to-local shift as for the approved case,
                                                // so rejected dates are stored on the same basis as
                                                // approved dates.
                                                model.nt_proposal_documentApproveDate = sdfOut2.parse(sdfIn2.format(new Date()));
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                                model.nt_proposal_documentApproveDate = new DateTime(DateTimeZone.UTC).toDate();
                                            }
                                            model.nt_proposal_documentApprovedByName = userName;

                                            String UpdatedDate2 = RelDate.DateViewer(model.activity, new DateTime(model.nt_proposal_documentApproveDate), true, false, true, false);
                                            sStatus = model.activity.getString(R.string.approve_status_rejected) + ": " + UpdatedDate2 + " (" + userName + ")";

                                            rl_container.setBackgroundColor(Color.parseColor((updatedStatus.Color != null) ? updatedStatus.Color : "#ee5b5f"));
                                            tv_statusChange.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                    tv_status.setText(sStatus);

                                    // A JSON snapshot of the model is stored as the tag on both
                                    // status views. Dates use the yyyy-MM-dd'T'HH:mm:ss pattern
                                    // without a zone.
                                    final String json = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().toJson(model);
                                    tv_status.setTag(json);
                                    tv_headerProposalStage.setTag(json);

                                    // The stage-change link is only shown when the proposal is
                                    // editable and its status is approved (2). Otherwise it is
                                    // hidden.
                                    if (model.nt_proposal_canEdit && model.nt_proposal_documentStatus == 2) {
                                        tv_headerProposalStageChange.setVisibility(View.VISIBLE);
                                        // The underline flag is OR-ed in so existing paint flags
                                        // are kept.
                                        tv_headerProposalStageChange.setPaintFlags(tv_headerProposalStageChange.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                        tv_headerProposalStageChange.setText(R.string.changelink);
                                        tv_headerProposalStageChange.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                showQuickStateChangeForProposal(model, rl_containerMain2, tv_headerProposalStage, model.tv_stageDescription, tv_headerproposalstatus, tv_headerProposalStageChange);
                                            }
                                        });
                                    } else {
                                        tv_headerProposalStageChange.setVisibility(View.GONE);
                                    }
                                    // The options menu is rebuilt so it reflects the new status.
                                    model.activity.invalidateOptionsMenu();
                                }
                            }
                        };

                        // The update runs asynchronously. The dialog closes on Save without
                        // waiting, and the views change only when onComplete is called.
                        new TaskUpdateApprovalStatus(listener, model.activity, model.proposalGetId, statusIdToCheck, approve_description, userKeysAll).execute();
                    }
                }).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismiss errors are ignored.
                        try {
                            dialog.dismiss();
                        } catch (Exception ex) {
                        }
                    }
                });

        // The created dialog is not kept. show() builds and shows its own dialog.
        alertDialogBuilder.create();

        // show it
        alertDialogBuilder.show();

    }

}
