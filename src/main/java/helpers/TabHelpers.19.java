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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import models.ModelApproveStatus;
import models.ModelSecurityRights;
import models.ModelSetupTabsForPurchase;
import models.ModelSpinnerKeyValue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TabHelpers {

	// ************* Approvals
	private static void showQuickApprovalChangeForPurchase(final ModelSetupTabsForPurchase model, final TextView tv_status, final TextView tv_statusChange,
			final RelativeLayout rl_container, final TextView tv_ApprovalDescription, final TextView tv_headerOrderStage,
			final TextView tv_headerPurchaseStageChange, final RelativeLayout rl_containerMain2, final TextView tv_headerpurchasestatus) {

		final View view_customapp_quickstatus_change = ((LayoutInflater) model.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.customapp_quickstatus_change, null);
		final Spinner sp_customapp_approve_status = (Spinner) view_customapp_quickstatus_change.findViewById(R.id.sp_customapp_approve_status);
		final EditText et_customapp_approve_description = (EditText) view_customapp_quickstatus_change
				.findViewById(R.id.et_customapp_approve_description);
		if (model.nt_order_documentApprovalDescription != null)
			et_customapp_approve_description.setText(model.nt_order_documentApprovalDescription);
		
		// Selected Users
		ExpandableListView expListView = (ExpandableListView) view_customapp_quickstatus_change.findViewById(R.id.exp_customapp_approve_additionalsSelected);
		final ModelSecurityRights modelSelectionUsersAndGroups = new ModelSecurityRights();
		SecurityRightsHelper.fillSecurityRights(model.activity, modelSelectionUsersAndGroups);
		// Remove current user from selection
		final String currentUseridStr = (model.config.CurrentIndividual() != null ? (model.config.CurrentIndividual().Id + "|Individual") : "");
		int currentIndIndex = -1;
		for (int i = 0; i < modelSelectionUsersAndGroups.Users.size(); i++) {
			if (modelSelectionUsersAndGroups.Users.get(i).Id.equals(currentUseridStr)) {
				currentIndIndex = i;
				break;
			}
		}
		// Removes the current user so they cannot pick themselves as an additional approver.
		if (currentIndIndex >= 0)
			modelSelectionUsersAndGroups.Users.remove(currentIndIndex);

		final ExpListApprovalsAdapter expListApprovalsAdapter = new ExpListApprovalsAdapter(model.activity, modelSelectionUsersAndGroups);
		expListView.setAdapter(expListApprovalsAdapter);
		// Group 0 holds departments and group 1 holds users, matching the switch in the child
		// click handler; both start expanded.
		expListView.expandGroup(0);
		expListView.expandGroup(1);
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				try {
					// Close Keyboard
					InputMethodManager inputManager = (InputMethodManager) model.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(view_customapp_quickstatus_change.getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				final CheckedTextView tv_header = (CheckedTextView) v.findViewById(R.id.tv_header);
				tv_header.toggle();
				ExpandableListAdapter listAdapter = parent.getExpandableListAdapter();
				// Only checks that the group exists; the view is built with null parents and is
				// otherwise unused.
				View groupView = listAdapter.getGroupView(groupPosition, true, null, null);
				if (groupView != null) {
					switch (groupPosition) {
					case 0: { // Departments
						if (tv_header.isChecked()) {
							// Display names and their keys are stored in parallel lists. Only the
							// names list is sorted, so the two lists lose index correspondence;
							// removal works by value, and only the key list is sent.
							modelSelectionUsersAndGroups.SelectionDepartments.add(tv_header.getText().toString());
							modelSelectionUsersAndGroups.SelectionDepartmentsKeys.add(tv_header.getTag().toString());
							Collections.sort(modelSelectionUsersAndGroups.SelectionDepartments, new SecurityRightsHelper.CustomComparator());
						} else {
							// Removes by value, so if two entries share a display name, the first
							// match is removed.
							modelSelectionUsersAndGroups.SelectionDepartments.remove(tv_header.getText().toString());
							modelSelectionUsersAndGroups.SelectionDepartmentsKeys.remove(tv_header.getTag().toString());
						}
						break;
					}
					case 1: { // Users
						if (tv_header.isChecked()) {
							modelSelectionUsersAndGroups.SelectionUsers.add(tv_header.getText().toString());
							modelSelectionUsersAndGroups.SelectionUsersKeys.add(tv_header.getTag().toString());
							Collections.sort(modelSelectionUsersAndGroups.SelectionUsers, new SecurityRightsHelper.CustomComparator());
						} else {
							modelSelectionUsersAndGroups.SelectionUsers.remove(tv_header.getText().toString());
							modelSelectionUsersAndGroups.SelectionUsersKeys.remove(tv_header.getTag().toString());
						}
						break;
					}
					}
					// Redraws the list so the check marks reflect the selection lists.
					expListApprovalsAdapter.notifyDataSetChanged();
				}
				// Returning true consumes the click so the default child handling does not run.
				return true;
			}

		});

		// ** Spinner (2 = approve, 3 = reject)
		List<ModelSpinnerKeyValue> modelSpinnerKeyValues = new ArrayList<ModelSpinnerKeyValue>();
		modelSpinnerKeyValues.add(new ModelSpinnerKeyValue(2, model.activity
				.getString(R.string.customapp_approve_status_approve)));
		modelSpinnerKeyValues.add(new ModelSpinnerKeyValue(3, model.activity
				.getString(R.string.customapp_approve_status_reject)));
		sp_customapp_approve_status.setAdapter(new KeyValueSpinnerAdapter(model.activity, modelSpinnerKeyValues));
		sp_customapp_approve_status.setPadding(2, 1, 0, 1);
		// Preselects the spinner only for status 2 or 3; any other status leaves the first item,
		// approve, selected.
		switch (model.nt_order_documentStatus) {
		case 2:
			sp_customapp_approve_status.setSelection(0);
			break;
		case 3:
			sp_customapp_approve_status.setSelection(1);
			break;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(model.activity);
		// Clears the title and view before they are set below.
		builder.setTitle(null).setView(null);
		builder.setTitle(model.activity.getString(R.string.change))
				.setView(view_customapp_quickstatus_change)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() { // SAVE
							public void onClick(DialogInterface dialog, int whichButton) {
								// Spinner keys are 2 (approve) or 3 (reject), so only those two
								// statuses can be sent from this dialog; cases 0 and 1 in the
								// completion handler are reached only if the adapter yields other
								// keys.
								final int newStatus = ((ModelSpinnerKeyValue) sp_customapp_approve_status.getSelectedItem()).getKeyId();
								final String approve_description = et_customapp_approve_description.getText().toString();
								// Temp Save
								model.nt_order_documentApprovalDescription = approve_description;
								// Joins department keys, then user keys, each followed by a comma.
								// With departments "d1" and user "u1" this yields "d1,u1," before
								// trimming.
								String selApprovalsStr = "";
								if (modelSelectionUsersAndGroups != null) {
									if (modelSelectionUsersAndGroups.SelectionDepartmentsKeys != null
											&& modelSelectionUsersAndGroups.SelectionDepartmentsKeys.size() > 0) {
										for (String deptid : modelSelectionUsersAndGroups.SelectionDepartmentsKeys) {
											selApprovalsStr += deptid + ",";
										}
									}
									if (modelSelectionUsersAndGroups.SelectionUsersKeys != null && modelSelectionUsersAndGroups.SelectionUsersKeys.size() > 0) {
										for (String userid : modelSelectionUsersAndGroups.SelectionUsersKeys) {
											selApprovalsStr += userid + ",";
										}
									}
								}
								// Drops the trailing comma. With no selection the string stays
								// empty and is passed to removeLastChar as is.
								selApprovalsStr = CommonFunctions.removeLastChar(selApprovalsStr);
								TaskUpdateApprovalStatus.AsyncListenerUpdateApprovalStatus approvalStatusCompleted = new TaskUpdateApprovalStatus.AsyncListenerUpdateApprovalStatus() {

									@Override
									public void onComplete(ModelApproveStatus modelApproveStatus) {
										// On a null result or Success false, nothing in the UI is
										// updated and no message is shown.
										if (modelApproveStatus != null) {
											if (modelApproveStatus.Success) {
												if (tv_ApprovalDescription != null) {
													tv_ApprovalDescription.setText(approve_description);
												}
												// Re-reads the spinner at completion time rather
												// than the value that was sent. If the selection
												// changed while the task ran, the local status can
												// differ from what the server received.
												final int newStatus = ((ModelSpinnerKeyValue) sp_customapp_approve_status.getSelectedItem()).getKeyId();
												String currentUserName = "";
												if (model.config.CurrentIndividual() != null)
													currentUserName = model.config.CurrentIndividual().Name;

												String approveStatus = "";
												model.nt_order_documentStatus = newStatus;
												// A server-supplied color wins; each case falls back
												// to its own default hex color only when it is null.
												model.nt_order_documentStatusColor = modelApproveStatus.Color;
												switch (newStatus) {
												case 3: // Rejected
													// UTC format
													SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
													sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
													// Local DateFormat (Default)
													DateFormat df = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
													df.setTimeZone(TimeZone.getDefault());
													try {
														// Formats the current instant as UTC wall-clock
														// text, then parses that text as local time. The
														// resulting Date holds UTC clock digits in local
														// zone, so on a UTC+2 device it lies two hours
														// earlier than now. The display below depends on
														// this shift.
														model.nt_order_documentApproveDate = df.parse(sdf.format(new java.util.Date()));
													} catch (ParseException e) {
														e.printStackTrace();
														// Fallback when parsing fails: an unshifted current
														// instant, so a failure here yields a different
														// value than the normal path.
														model.nt_order_documentApproveDate = new DateTime(DateTimeZone.UTC).toDate();
													}
													model.nt_order_documentApprovedByName = currentUserName;
													String statusDate = RelDate.DateViewer(model.activity, new DateTime(model.nt_order_documentApproveDate), true, false,
															true, false);
													approveStatus = model.activity.getString(R.string.approve_status_rejected) + ": " + statusDate + " ("
															+ currentUserName + ")";
													rl_container.setBackgroundColor(Color.parseColor((modelApproveStatus.Color != null ? modelApproveStatus.Color : "#ee5b5f")));
													tv_statusChange.setVisibility(View.VISIBLE);
													break;

												case 2: // Approved
													// UTC format
													SimpleDateFormat sdf1 = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
													sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
													// Local DateFormat (Default)
													DateFormat df1 = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
													df1.setTimeZone(TimeZone.getDefault());
													try {
														// Same UTC-digits-as-local conversion as in the
														// rejected branch. Change both branches together so
														// approved and rejected dates stay consistent.
														model.nt_order_documentApproveDate = df1.parse(sdf1.format(new java.util.Date()));
													} catch (ParseException e) {
														e.printStackTrace();
														model.nt_order_documentApproveDate = new DateTime(DateTimeZone.UTC).toDate();
													}
													model.nt_order_documentApprovedByName = currentUserName;
													statusDate = RelDate.DateViewer(model.activity, new DateTime(model.nt_order_documentApproveDate), true, false,
															true, false);
													approveStatus = model.activity.getString(R.string.approve_status_approved) + ": " + statusDate + " ("
															+ currentUserName + ")";
													rl_container.setBackgroundColor(Color.parseColor((modelApproveStatus.Color != null ? modelApproveStatus.Color : "#67B82A")));
													tv_statusChange.setVisibility(View.VISIBLE);
													break;

												case 1: // Waiting for approval
													approveStatus = model.activity.getString(R.string.approve_status_waitingforapproval) + ": " + currentUserName;
													rl_container.setBackgroundColor(Color.parseColor((modelApproveStatus.Color != null ? modelApproveStatus.Color : "#fec107")));
													tv_statusChange.setVisibility(View.VISIBLE);
													break;

												case 0: // Draft
													approveStatus = model.activity.getString(R.string.customapp_approve_status_draft);
													rl_container.setBackgroundColor(Color.parseColor((modelApproveStatus.Color != null ? modelApproveStatus.Color : "#CCCCCC")));
													tv_statusChange.setVisibility(View.GONE);
													break;

												}
												tv_status.setText(approveStatus);
												
												// Save to Tag
												GsonBuilder gsonBTmp = new GsonBuilder();
												// Fixed date pattern with no zone, so consumers of
												// the tag must parse dates in this same form.
												gsonBTmp.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
												Gson gsonTmp = gsonBTmp.create();
												// The serialized model is stored on the status view
												// and the header view so later handlers can rebuild
												// state from the tag.
												tv_status.setTag(gsonTmp.toJson(model));

												// Save to header Tag
												tv_headerOrderStage.setTag(gsonTmp.toJson(model));
												// Show Quick-Change-Link
												if (model.nt_order_canEdit && model.nt_order_documentStatus == 2)
												{	
													tv_headerPurchaseStageChange.setVisibility(View.VISIBLE);
													tv_headerPurchaseStageChange.setPaintFlags(tv_headerPurchaseStageChange.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
													tv_headerPurchaseStageChange.setText(R.string.changelink);
													tv_headerPurchaseStageChange.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															// Check if already added to account -> If so Warn!
															if (model.nt_order_addedToAccount) {
																new AlertDialog.Builder(model.activity)
																		.setTitle(model.activity.getString(R.string.order_addedtoaccount_warningtitle))
																		.setMessage(
																				model.activity.getString(R.string.order_addedtoaccount_warning))
																		.setPositiveButton(model.activity.getString(R.string.yes),
																				new DialogInterface.OnClickListener() {
																					public void onClick(DialogInterface dialog, int whichyes) {
																						showQuickStateChangeForPurchase(model, rl_containerMain2, tv_headerOrderStage, tv_headerpurchasestatus);
																					}
																				})
																		.setNegativeButton(model.activity.getString(R.string.no),
																				new DialogInterface.OnClickListener() {
																					public void onClick(DialogInterface dialog, int whichno) {
																						dialog.cancel();
																					}
																				}).show();
															} else {
																// Launch Quick-Status-Change-Dialog
																showQuickStateChangeForPurchase(model, rl_containerMain2, tv_headerOrderStage,
																		tv_headerpurchasestatus);
															}
														};
													});
												} else {
													tv_headerPurchaseStageChange.setVisibility(View.GONE);
												}

												// Refresh Options Menu
												model.activity.invalidateOptionsMenu();
											}
										}
									}
								};
								TaskUpdateApprovalStatus m_AsyncTaskUpdateDocumentStatus = new TaskUpdateApprovalStatus(approvalStatusCompleted, model.activity,
										model.orderGetId, newStatus, approve_description, selApprovalsStr);
								// Runs asynchronously; the dialog has already closed and all UI
								// updates happen in onComplete.
								m_AsyncTaskUpdateDocumentStatus.execute();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							dialog.dismiss();
						} catch (Exception e) {
						}
					}
				});

		// The dialog built here is discarded; show() builds and displays a new one.
		builder.create();
		builder.show();
	}
	// ************* Approvals

}
