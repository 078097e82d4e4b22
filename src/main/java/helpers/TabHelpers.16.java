package helpers;

import adapters.ExpListApprovalsAdapter;
import adapters.KeyValueSpinnerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import asynctasks.TaskCustomAppUpdateStatus;
import com.syvivik.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import models.ModelSecurityRights;
import models.ModelSetupTabsForCustomAppDocument;
import models.ModelSpinnerKeyValue;
import models.ModelUpdateStatus;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Tab helpers, including the quick status-change dialog for custom app
 * documents: it builds the approval list, the status spinner, and the save
 * and cancel actions.
 */
public class TabHelpers
{
    /**
     * Builds and shows the quick status-change dialog for a custom app document. Nothing is sent
     * until Save is pressed, and the three header views are only updated after the server reports
     * success, so a failed or null result leaves the screen unchanged.
     */
    private static void showQuickStateChangeForCustomApp(final ModelSetupTabsForCustomAppDocument modelSetupTabsForCustomAppDocument, final TextView tv_headerDocumentStage, final TextView tv_headerDocumentStageChange, final TextView widget_color_documentstatus) {
        LayoutInflater li = (LayoutInflater) modelSetupTabsForCustomAppDocument.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view_customapp_quickstatus_change = li.inflate(R.layout.customapp_quickstatus_change, null);

        final Spinner sp_customapp_approve_status = (Spinner) view_customapp_quickstatus_change.findViewById(R.id.sp_customapp_approve_status);
        final EditText et_customapp_approve_description = (EditText) view_customapp_quickstatus_change.findViewById(R.id.et_customapp_approve_description);

        final ExpandableListView expListView = (ExpandableListView) view_customapp_quickstatus_change.findViewById(R.id.exp_customapp_approve_additionalsSelected);

        final ModelSecurityRights modelApprovals = new ModelSecurityRights();
        SecurityRightsHelper.fillSecurityRights(modelSetupTabsForCustomAppDocument.activity, modelApprovals);

        int iUserToRemove = -1;
        // The user key is the individual Id with "|Individual" appended, which is the form the
        // Users list holds. With no current individual the key is empty, no entry matches, and
        // nobody is removed.
        String currentUserKey = modelSetupTabsForCustomAppDocument.config.CurrentIndividual() != null ? modelSetupTabsForCustomAppDocument.config.CurrentIndividual().Id + "|Individual" : "";
        // The current user is removed so they cannot pick themselves. The loop stops at the first
        // match, so only one entry is dropped even if duplicates exist.
        for (int i = 0; i < modelApprovals.Users.size(); i++) {
            if (modelApprovals.Users.get(i).Id.equals(currentUserKey)) {
                iUserToRemove = i;
                break;
            }
        }
        if (iUserToRemove >= 0)
            modelApprovals.Users.remove(iUserToRemove);

        final ExpListApprovalsAdapter expListApprovalsAdapter = new ExpListApprovalsAdapter(modelSetupTabsForCustomAppDocument.activity, modelApprovals);
        expListView.setAdapter(expListApprovalsAdapter);

        // Groups 0 and 1 are taken to be Departments and Users. The click handler below relies on
        // the same order.
        expListView.expandGroup(0); // Expand Departments by default
        expListView.expandGroup(1); // Expand Users by default

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The keyboard opened by the description field would cover the list, so it is
                // hidden on each pick. A failure here is logged and the selection still goes
                // ahead.
                try //Hide keyboard
                {
                    InputMethodManager imm = (InputMethodManager) modelSetupTabsForCustomAppDocument.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view_customapp_quickstatus_change.getWindowToken(), 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                CheckedTextView tv_header = (CheckedTextView) v.findViewById(R.id.tv_header);
                // The checkbox is toggled before its state is read, so isChecked() below already
                // holds the new state.
                tv_header.toggle(); //Change state of click

                if (parent.getExpandableListAdapter().getGroupView(groupPosition, true, null, null) != null) {
                    switch (groupPosition) {
                        case 0: //Departments
                            if (tv_header.isChecked()) {
                                modelApprovals.SelectionDepartments.add(tv_header.getText().toString());
                                modelApprovals.SelectionDepartmentsKeys.add(tv_header.getTag().toString());
                                // Only the display names are sorted. The key list keeps click
                                // order, so names and keys no longer line up by index. Removal
                                // works by value, which still keeps both lists in step.
                                Collections.sort(modelApprovals.SelectionDepartments, new SecurityRightsHelper.CustomComparator());
                            } else {
                                // List.remove(Object) drops only the first equal entry. If two
                                // items share a display name, this may remove the other item's
                                // name while the key removed is the correct one.
                                modelApprovals.SelectionDepartments.remove(tv_header.getText().toString());
                                modelApprovals.SelectionDepartmentsKeys.remove(tv_header.getTag().toString());
                            }
                            break;
                        case 1: //Users
                            if (tv_header.isChecked()) {
                                modelApprovals.SelectionUsers.add(tv_header.getText().toString());
                                modelApprovals.SelectionUsersKeys.add(tv_header.getTag().toString());
                                Collections.sort(modelApprovals.SelectionUsers, new SecurityRightsHelper.CustomComparator());
                            } else {
                                modelApprovals.SelectionUsers.remove(tv_header.getText().toString());
                                modelApprovals.SelectionUsersKeys.remove(tv_header.getTag().toString());
                            }
                            break;
                        default:
                            break;
                    }
                    expListApprovalsAdapter.notifyDataSetChanged();
                }
                // Returning true marks the click as handled.
                return true;
            }
        });

        // The spinner order is Approve, Reject, Draft, with keys 2, 3 and 0. The
        // status-to-position switch below depends on this order. Keys are the status codes sent to
        // the server, not positions.
        List<ModelSpinnerKeyValue> listInput = new ArrayList<>();
        listInput.add(new ModelSpinnerKeyValue(2, modelSetupTabsForCustomAppDocument.activity.getString(R.string.customapp_approve_status_approve)));
        listInput.add(new ModelSpinnerKeyValue(3, modelSetupTabsForCustomAppDocument.activity.getString(R.string.customapp_approve_status_reject)));
        listInput.add(new ModelSpinnerKeyValue(0, modelSetupTabsForCustomAppDocument.activity.getString(R.string.customapp_approve_status_draft)));

        KeyValueSpinnerAdapter spinnerAdapter = new KeyValueSpinnerAdapter(modelSetupTabsForCustomAppDocument.activity, listInput);
        sp_customapp_approve_status.setAdapter(spinnerAdapter);
        sp_customapp_approve_status.setPadding(2, 1, 0, 1);
        // This maps the current status to a spinner position, for example status 3 (Rejected) to
        // position 1. Any other status, such as 1 (Pending), leaves the spinner's default first
        // item, Approve.
        switch (modelSetupTabsForCustomAppDocument.documentStatus) {
            case 0: //Draft
                sp_customapp_approve_status.setSelection(2);
                break;
            case 2: //Approved
                sp_customapp_approve_status.setSelection(0);
                break;
            case 3: //Rejected
                sp_customapp_approve_status.setSelection(1);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(modelSetupTabsForCustomAppDocument.activity);
        // Title and view are cleared here and then set again by the next call, so only the second
        // call takes effect.
        builder.setTitle(null)
                .setView(null);
        builder.setTitle(modelSetupTabsForCustomAppDocument.activity.getString(R.string.change))
                .setView(view_customapp_quickstatus_change)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen key is read when Save is pressed, so it is the value sent to
                        // the task.
                        int statusEn = ((ModelSpinnerKeyValue) sp_customapp_approve_status.getSelectedItem()).getKeyId();
                        String Description = et_customapp_approve_description.getText().toString();

                        //Set Departments and/or individuals selected
                        String departmentsTCSV = "";
                        if (modelApprovals != null) {
                            if (modelApprovals.SelectionDepartmentsKeys != null)
                                if (modelApprovals.SelectionDepartmentsKeys.size() > 0)
                                    for (String key : modelApprovals.SelectionDepartmentsKeys)
                                        departmentsTCSV += key + ",";
                            if (modelApprovals.SelectionUsersKeys != null)
                                if (modelApprovals.SelectionUsersKeys.size() > 0)
                                    for (String key : modelApprovals.SelectionUsersKeys)
                                        departmentsTCSV += key + ",";

                        }
                        // This strips the trailing comma left by the loops. When the string is
                        // empty, the result depends on how removeLastChar handles empty input.
                        departmentsTCSV = CommonFunctions.removeLastChar(departmentsTCSV);

                        TaskCustomAppUpdateStatus.AsyncListenerCustomAppUpdateStatus asyncListenerCustomAppUpdateStatus = new TaskCustomAppUpdateStatus.AsyncListenerCustomAppUpdateStatus() {
                            @Override
                            public void onComplete(ModelUpdateStatus modelUpdateStatus) {
                                if (modelUpdateStatus != null) {
                                    if (modelUpdateStatus.Result) {
                                        String status = "";
                                        // This re-reads the spinner rather than using the value
                                        // that was sent. If the selection changed before the task
                                        // finished, the header would show that newer value.
                                        int statusEn = ((ModelSpinnerKeyValue) sp_customapp_approve_status.getSelectedItem()).getKeyId();
                                        String username = modelSetupTabsForCustomAppDocument.config.CurrentIndividual() != null ? modelSetupTabsForCustomAppDocument.config.CurrentIndividual().Name : "";
                                        modelSetupTabsForCustomAppDocument.documentStatus = statusEn;
                                        // The server-supplied colour is stored on the model as is.
                                        // Each case below falls back to its own default only for
                                        // drawing the widget.
                                        modelSetupTabsForCustomAppDocument.documentStatusColor = modelUpdateStatus.Color;
                                        switch (statusEn) {
                                            case 0: //Draft
                                                status = modelSetupTabsForCustomAppDocument.activity.getString(R.string.customapp_approve_status_draft);
                                                // Color.parseColor throws on an unparseable string.
                                                // Only null is replaced by the fallback.
                                                widget_color_documentstatus.setBackgroundColor(Color.parseColor(modelUpdateStatus.Color != null ? modelUpdateStatus.Color : "#CCCCCC"));
                                                tv_headerDocumentStageChange.setVisibility(View.GONE);
                                                break;
                                            // The spinner never offers key 1. This case is reached
                                            // only if a key of 1 comes back here by some other
                                            // path.
                                            case 1: //Pending
                                                status = modelSetupTabsForCustomAppDocument.activity.getString(R.string.customapp_approve_status_waitingforapproval) + ": " + username;
                                                widget_color_documentstatus.setBackgroundColor(Color.parseColor(modelUpdateStatus.Color != null ? modelUpdateStatus.Color : "#fec107"));
                                                // The stage-change line is hidden only for Draft and
                                                // shown for every other handled status.
                                                tv_headerDocumentStageChange.setVisibility(View.VISIBLE);

                                                break;
                                            case 2: //Approved

                                                //Convert current UTC Datetime to GMT +0 and then to local Datetime
                                                SimpleDateFormat sdfFrom = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                                                sdfFrom.setTimeZone(TimeZone.getTimeZone("GMT")); //UTC TimeZONE
                                                DateFormat sdfTo = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                                                sdfTo.setTimeZone(TimeZone.getDefault()); //Local TimeZONE
                                                try {
                                                    // The current time is formatted as GMT wall-clock
                                                    // text and then parsed as local time. The resulting
                                                    // Date is shifted by the local UTC offset, so it
                                                    // holds the UTC wall-clock time read as local. For
                                                    // example, at UTC+2 and 12:00 local, the text reads
                                                    // 10:00 and is stored as 10:00 local.
                                                    modelSetupTabsForCustomAppDocument.documentApproveDate = sdfTo.parse(sdfFrom.format(new Date()));
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                    // If parsing fails, the fallback is the true current
                                                    // instant, which is not shifted the way the main
                                                    // path is.
                                                    modelSetupTabsForCustomAppDocument.documentApproveDate = new DateTime(DateTimeZone.UTC).toDate();
                                                }
                                                modelSetupTabsForCustomAppDocument.documentApprovedByName = username;
                                                String sRelativeTime = RelDate.DateViewer(modelSetupTabsForCustomAppDocument.activity, new DateTime(modelSetupTabsForCustomAppDocument.documentApproveDate), true, false, true, false);

                                                status = modelSetupTabsForCustomAppDocument.activity.getString(R.string.customapp_approve_status_approved) + ": " + sRelativeTime + " (" + modelSetupTabsForCustomAppDocument.documentApprovedByName + ")";

                                                widget_color_documentstatus.setBackgroundColor(Color.parseColor(modelUpdateStatus.Color != null ? modelUpdateStatus.Color : "#67B82A"));
                                                tv_headerDocumentStageChange.setVisibility(View.VISIBLE);

                                                break;
                                            case 3: //Rejected
                                                // This repeats the Approved steps. A rejection also
                                                // records its time and user in the approve date and
                                                // approved-by fields.
                                                sdfFrom = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                                                sdfFrom.setTimeZone(TimeZone.getTimeZone("GMT")); //UTC TimeZONE
                                                sdfTo = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                                                sdfTo.setTimeZone(TimeZone.getDefault()); //Local TimeZONE
                                                try {
                                                    modelSetupTabsForCustomAppDocument.documentApproveDate = sdfTo.parse(sdfFrom.format(new Date()));
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                    modelSetupTabsForCustomAppDocument.documentApproveDate = new DateTime(DateTimeZone.UTC).toDate();
                                                }
                                                modelSetupTabsForCustomAppDocument.documentApprovedByName = username;
                                                sRelativeTime = RelDate.DateViewer(modelSetupTabsForCustomAppDocument.activity, new DateTime(modelSetupTabsForCustomAppDocument.documentApproveDate), true, false, true, false);

                                                status = modelSetupTabsForCustomAppDocument.activity.getString(R.string.customapp_approve_status_rejected) + ": " + sRelativeTime + " (" + modelSetupTabsForCustomAppDocument.documentApprovedByName + ")";

                                                widget_color_documentstatus.setBackgroundColor(Color.parseColor(modelUpdateStatus.Color != null ? modelUpdateStatus.Color : "#ee5b5f"));
                                                tv_headerDocumentStageChange.setVisibility(View.VISIBLE);

                                                break;
                                        }
                                        // The tag holds the status code as an Integer, which other
                                        // code can read back instead of parsing the text.
                                        tv_headerDocumentStage.setText(status);
                                        // A status outside 0 to 3 still sets the model's status
                                        // and this tag, but leaves the text empty and the colour
                                        // unchanged.
                                        tv_headerDocumentStage.setTag(statusEn);

                                        // The options menu is rebuilt so that items depending on
                                        // the new documentStatus are refreshed.
                                        modelSetupTabsForCustomAppDocument.activity.invalidateOptionsMenu();//Update Menu
                                    }
                                }
                            }
                        };
                        // The dialog closes as soon as Save is pressed, so a failure from the task
                        // gives no visible feedback here.
                        TaskCustomAppUpdateStatus taskCustomAppUpdateStatus = new TaskCustomAppUpdateStatus(asyncListenerCustomAppUpdateStatus, modelSetupTabsForCustomAppDocument.activity, modelSetupTabsForCustomAppDocument.documentId, statusEn, Description, departmentsTCSV);
                        taskCustomAppUpdateStatus.execute();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ex) {
                        }
                    }
                });
        builder.create();
        builder.show();
    }
}
