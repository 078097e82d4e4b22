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
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import asynctasks.TaskUpdateApprovalStatus;
import com.syvivik.R;
import com.google.gson.Gson;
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
import models.ModelScheduledRequestsMetadata;
import models.ModelSecurityRights;
import models.ModelSetupTabsForOrder;
import models.ModelSpinnerKeyValue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TabHelpers {

    /**
     * Shows a dialog for changing the order's approval status and choosing extra approvers
     * (departments and users). On a successful save it updates the status views, the container
     * color, the serialized model tags and the stage-change link. Nothing on screen changes until
     * the server reports success.
     */
    private static void showQuickApprovalChangeForOrder(final ModelSetupTabsForOrder model, final TextView tv_status, final TextView tv_statusChange, final RelativeLayout rl_container, final TextView tv_ApprovalDescription, final TextView tv_headerOrderStage, final TextView tv_headerOrderStageChange, final RelativeLayout rl_containerMain2, final TextView tv_headerorderApprovalStatus) {
        LayoutInflater layoutInflater = (LayoutInflater) model.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view_customapp_quickstatus_change = layoutInflater.inflate(R.layout.customapp_quickstatus_change, null);

        final Spinner sp_customapp_approve_status = view_customapp_quickstatus_change.findViewById(R.id.sp_customapp_approve_status);
        final EditText et_customapp_approve_description = view_customapp_quickstatus_change.findViewById(R.id.et_customapp_approve_description);
        if (model.nt_order_documentApprovalDescription != null) {
            et_customapp_approve_description.setText(model.nt_order_documentApprovalDescription);
        }

        final ExpandableListView expListView = view_customapp_quickstatus_change.findViewById(R.id.exp_customapp_approve_additionalsSelected);
        final ModelSecurityRights modelApprovals = new ModelSecurityRights();
        SecurityRightsHelper.fillSecurityRights(model.activity, modelApprovals);
        // The current user is not offered as an approver
        String curUserKey = model.config.CurrentIndividual() != null ? model.config.CurrentIndividual().Id + "|Individual" : "";
        // Only the first entry whose Id matches the "<id>|Individual" key is removed. When there
        // is no current individual, the key is the empty string and normally matches no user.
        int u2remove = -1;
        for (int u = 0; u < modelApprovals.Users.size(); u++) {
            if (modelApprovals.Users.get(u).Id.equals(curUserKey)) {
                u2remove = u;
                break;
            }
        }
        if (u2remove >= 0) {
            modelApprovals.Users.remove(u2remove);
        }
        final ExpListApprovalsAdapter expListApprovalsAdapter = new ExpListApprovalsAdapter(model.activity, modelApprovals);
        expListView.setAdapter(expListApprovalsAdapter);
        // Group 0 is departments and group 1 is users, which is the order the click handler below
        // relies on. Both groups start expanded.
        expListView.expandGroup(0);
        expListView.expandGroup(1);
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                try {
                    InputMethodManager imm = (InputMethodManager) model.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard left open by the description field. A failure here is
                    // only logged, so the checkbox toggle still runs.
                    imm.hideSoftInputFromWindow(view_customapp_quickstatus_change.getWindowToken(), 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                final CheckedTextView tv_header = (CheckedTextView) view.findViewById(R.id.tv_header);
                tv_header.toggle();
                ExpandableListAdapter adapter = parent.getExpandableListAdapter();
                // The group view is fetched only as a non-null check. Its content is not used.
                View headerView = adapter.getGroupView(groupPosition, true, null, null);
                if (headerView != null) {
                    if (groupPosition == 0) {
                        if (tv_header.isChecked()) {
                            // The text list and the key list are separate. Sorting the text list
                            // changes its order relative to the keys. The keys keep click order,
                            // and only the keys are sent to the server.
                            modelApprovals.SelectionDepartments.add(tv_header.getText().toString());
                            modelApprovals.SelectionDepartmentsKeys.add(tv_header.getTag().toString());
                            Collections.sort(modelApprovals.SelectionDepartments, new SecurityRightsHelper.CustomComparator());
                        } else {
                            // Removal is by value and takes only the first match. Two entries with
                            // the same text or tag would leave a stale copy behind.
                            modelApprovals.SelectionDepartments.remove(tv_header.getText().toString());
                            modelApprovals.SelectionDepartmentsKeys.remove(tv_header.getTag().toString());
                        }
                    } else if (groupPosition == 1) {
                        if (tv_header.isChecked()) {
                            modelApprovals.SelectionUsers.add(tv_header.getText().toString());
                            modelApprovals.SelectionUsersKeys.add(tv_header.getTag().toString());
                            Collections.sort(modelApprovals.SelectionUsers, new SecurityRightsHelper.CustomComparator());
                        } else {
                            modelApprovals.SelectionUsers.remove(tv_header.getText().toString());
                            modelApprovals.SelectionUsersKeys.remove(tv_header.getTag().toString());
                        }
                    }
                    expListApprovalsAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });

        //Spinner Adapter
        List<ModelSpinnerKeyValue> states = new ArrayList<>();
        ModelSpinnerKeyValue state;
        // The key ids follow the status codes used below: 2 is approve and 3 is reject. Only these
        // two can be picked here, even though the save handler also handles 0 and 1.
        state = new ModelSpinnerKeyValue(2, model.activity.getString(R.string.customapp_approve_status_approve));
        states.add(state);
        state = new ModelSpinnerKeyValue(3, model.activity.getString(R.string.customapp_approve_status_reject));
        states.add(state);
        KeyValueSpinnerAdapter adapterStatus = new KeyValueSpinnerAdapter(model.activity, states);
        sp_customapp_approve_status.setAdapter(adapterStatus);
        sp_customapp_approve_status.setPadding(2, 1, 0, 1);
        // Any status other than 2 or 3 leaves the spinner on its default first entry, which is
        // approve.
        switch (model.nt_order_documentStatus) {
            case 2:
                sp_customapp_approve_status.setSelection(0);
                break;
            case 3:
                sp_customapp_approve_status.setSelection(1);
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(model.activity);
        builder.setTitle(null).setView(null);

        builder.setTitle(model.activity.getString(R.string.change))
                .setView(view_customapp_quickstatus_change).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The description is written to the model before the request runs, so it stays
                // changed even if the server call fails.
                int statusNew = ((ModelSpinnerKeyValue) sp_customapp_approve_status.getSelectedItem()).getKeyId();
                final String approve_description = et_customapp_approve_description.getText().toString();
                model.nt_order_documentApprovalDescription = approve_description;
                // Department keys come first, then user keys, each followed by a comma. For
                // example, departments [d1] and users [u1, u2] give "d1,u1,u2," and then
                // "d1,u1,u2" once the last character is removed.
                String approvalKeys = "";
                if (modelApprovals != null) {
                    if (modelApprovals.SelectionDepartmentsKeys != null && modelApprovals.SelectionDepartmentsKeys.size() > 0) {
                        for (String department : modelApprovals.SelectionDepartmentsKeys) {
                            approvalKeys += department + ",";
                        }
                    }
                    if (modelApprovals.SelectionUsersKeys != null && modelApprovals.SelectionUsersKeys.size() > 0) {
                        for (String user : modelApprovals.SelectionUsersKeys) {
                            approvalKeys += user + ",";
                        }
                    }
                }
                // Drops the trailing comma. If nothing is selected, removeLastChar receives an
                // empty string.
                approvalKeys = CommonFunctions.removeLastChar(approvalKeys);
                TaskUpdateApprovalStatus.AsyncListenerUpdateApprovalStatus updateApprovalStatusListener = new TaskUpdateApprovalStatus.AsyncListenerUpdateApprovalStatus() {
                    @Override
                    public void onComplete(ModelApproveStatus approveResult) {
                        if (approveResult != null && approveResult.Success) {
                            if (tv_ApprovalDescription != null) {
                                tv_ApprovalDescription.setText(approve_description);
                            }
                            // The spinner is read again when the result arrives. If the selection
                            // changed in the meantime, the UI can show a different status from the
                            // one that was sent.
                            int statusNew = ((ModelSpinnerKeyValue) sp_customapp_approve_status.getSelectedItem()).getKeyId();
                            ModelScheduledRequestsMetadata.CurrentIndividual currentIndividual = model.config.CurrentIndividual();
                            String currentIndividualName = "";
                            if (currentIndividual != null) {
                                currentIndividualName = model.config.CurrentIndividual().Name;
                            }
                            model.nt_order_documentStatus = statusNew;
                            model.nt_order_documentStatusColor = approveResult.Color;
                            String statusText = "";
                            // The nested checks map the status codes to a display: 0 is draft, 1
                            // is waiting, 2 is approved and 3 is rejected. Any other value leaves
                            // statusText empty and the color unchanged.
                            if (statusNew != 0) {
                                if (statusNew != 1) {
                                    if (statusNew != 2) {
                                        if (statusNew == 3) {
                                            SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                                            sdfEnd.setTimeZone(TimeZone.getTimeZone("GMT"));
                                            Date curDate;
                                            SimpleDateFormat sdfEndLocal = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                                            sdfEndLocal.setTimeZone(TimeZone.getDefault());
                                            try {
                                                // Current GMT wall-clock time read back in the local time zone
                                                String curDateString = sdfEnd.format(new Date());
                                                curDate = sdfEndLocal.parse(curDateString);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                                // If parsing fails, the fallback is the real current
                                                // instant with no shift, so the two paths can differ
                                                // by the zone offset.
                                                curDate = new DateTime(DateTimeZone.UTC).toDate();
                                            }
                                            model.nt_order_documentApproveDate = curDate;
                                            model.nt_order_documentApprovedByName = currentIndividualName;
                                            String dateOfApprove = RelDate.DateViewer(model.activity, new DateTime(model.nt_order_documentApproveDate), true, false, true, false);
                                            statusText = model.activity.getString(R.string.approve_status_rejected) + ": " + dateOfApprove + " (" + currentIndividualName + ")";
                                            String color = "#ee5b5f";
                                            // A color sent by the server takes precedence over the
                                            // default. Color.parseColor throws on a string it
                                            // cannot parse.
                                            if (approveResult.Color != null) {
                                                color = approveResult.Color;
                                            }
                                            rl_container.setBackgroundColor(Color.parseColor(color));
                                            tv_statusChange.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                                        sdfEnd.setTimeZone(TimeZone.getTimeZone("GMT"));
                                        Date curDate;
                                        SimpleDateFormat sdfEndLocal = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                                        sdfEndLocal.setTimeZone(TimeZone.getDefault());
                                        try {
                                            // Current GMT wall-clock time read back in the local time zone
                                            String curDateString = sdfEnd.format(new Date());
                                            curDate = sdfEndLocal.parse(curDateString);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                            curDate = new DateTime(DateTimeZone.UTC).toDate();
                                        }
                                        model.nt_order_documentApproveDate = curDate;
                                        model.nt_order_documentApprovedByName = currentIndividualName;
                                        String dateOfApprove = RelDate.DateViewer(model.activity, new DateTime(model.nt_order_documentApproveDate), true, false, true, false);
                                        statusText = model.activity.getString(R.string.approve_status_approved) + ": " + dateOfApprove + " (" + currentIndividualName + ")";
                                        String color = "#67B82A";
                                        if (approveResult.Color != null) {
                                            color = approveResult.Color;
                                        }
                                        rl_container.setBackgroundColor(Color.parseColor(color));
                                        tv_statusChange.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    statusText = model.activity.getString(R.string.approve_status_waitingforapproval) + ": " + currentIndividualName;
                                    String color = "#fec107";
                                    if (approveResult.Color != null) {
                                        color = approveResult.Color;
                                    }
                                    rl_container.setBackgroundColor(Color.parseColor(color));
                                    tv_statusChange.setVisibility(View.VISIBLE);
                                }
                            } else {
                                statusText = model.activity.getString(R.string.customapp_approve_status_draft);
                                String color = "#CCCCCC";
                                if (approveResult.Color != null) {
                                    color = approveResult.Color;
                                }
                                rl_container.setBackgroundColor(Color.parseColor(color));
                                // Only draft hides the status-change link. Every other status
                                // shows it.
                                tv_statusChange.setVisibility(View.GONE);
                            }
                            tv_status.setText(statusText);
                            // This repeats the assignment made earlier in this handler. The value
                            // is unchanged.
                            model.nt_order_documentStatus = statusNew;

                            // The model is stored as JSON on the views' tags so other handlers can
                            // rebuild it. The date pattern has no zone, so the shifted approve
                            // date is written as-is.
                            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                            tv_status.setTag(gson.toJson(model));
                            tv_headerOrderStage.setTag(gson.toJson(model));

                            // The stage can only be changed once the order is approved and
                            // editable. Otherwise the link is hidden.
                            if (model.nt_order_canEdit && model.nt_order_documentStatus == 2) {
                                tv_headerOrderStageChange.setVisibility(View.VISIBLE);
                                tv_headerOrderStageChange.setPaintFlags(tv_headerOrderStageChange.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                tv_headerOrderStageChange.setText(R.string.changelink);
                                tv_headerOrderStageChange.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Orders already added to an account need an explicit
                                        // confirmation before their stage can be changed.
                                        if (model.nt_order_addedToAccount) {
                                            new AlertDialog.Builder(model.activity)
                                                    .setTitle(model.activity.getString(R.string.order_addedtoaccount_warningtitle))
                                                    .setMessage(model.activity.getString(R.string.order_addedtoaccount_warning))
                                                    .setPositiveButton(model.activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            showQuickStateChangeForOrder(model, rl_containerMain2, tv_headerOrderStage, tv_headerorderApprovalStatus);
                                                            return;
                                                        }
                                                    })
                                                    .setNegativeButton(model.activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                        }
                                                    })
                                                    .show();
                                        } else {
                                            showQuickStateChangeForOrder(model, rl_containerMain2, tv_headerOrderStage, tv_headerorderApprovalStatus);
                                        }
                                    }
                                });
                            } else {
                                tv_headerOrderStageChange.setVisibility(View.GONE);
                            }
                            // Rebuilds the options menu so that menu items can reflect the new
                            // status.
                            model.activity.invalidateOptionsMenu();
                        }
                    }
                };
                TaskUpdateApprovalStatus updateApprovalStatusTask = new TaskUpdateApprovalStatus(updateApprovalStatusListener, model.activity, model.orderGetId, statusNew, approve_description, approvalKeys);
                // The update runs asynchronously. The dialog closes right away, and onComplete
                // makes no UI change on failure or on a null result.
                updateApprovalStatusTask.execute();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                }
            }
        });
        builder.create();
        // show() creates its own dialog, so the dialog returned by create() just above is
        // discarded.
        builder.show();
    }
}
