package helpers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import asynctasks.TaskOwnIndividualListGet;
import asynctasks.TaskPostAttachment;
import com.syvivik.ExpandableHeightGridView;
import com.syvivik.GridAdapter;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import models.ModelBasicEntity;
import models.ModelCameraFile;
import models.ModelCustomFieldDataValueAttachment;
import models.ModelCustomFieldDatas;
import models.ModelCustomFields;
import models.ModelOwnIndividualList;
import models.ModelPostAttachments;

import org.joda.time.DateTime;

/**
 * Static helpers that build the custom-field UI pieces (user picker, permission prompts) and route
 * activity results back to attachment-type custom fields.
 */
public class CustomFieldDataCreateHelper {

    /**
     * Shared Gson with the same second-precision date pattern used when attachment lists are
     * stored as JSON in view tags.
     */
    private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    /**
     * Shows a dialog listing the user's own individuals. The chosen entities are kept as a JSON
     * array of ModelBasicEntity in the tag of tv_values, and the OK button rebuilds the visible
     * text from that tag.
     */
    private static void showUserList(Activity activity, TextView tv_values) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.notepost_assignments, (ViewGroup) activity.findViewById(R.id.container));

        final PullToRefreshListView fListUsers = layout.findViewById(R.id.lstview);
        final ArrayAdapterExtensionUsers adapterUsers = new ArrayAdapterExtensionUsers(activity.getApplicationContext(), new ArrayList<>(), tv_values);
        fListUsers.setAdapter(adapterUsers);

        // The spinner is shown before the first load starts. onComplete always ends it, whether or
        // not a list came back.
        fListUsers.setRefreshing(true);
        TaskOwnIndividualListGet.AsyncListenerOwnInvidividualList asyncListenerOwnInvidividual =
            new TaskOwnIndividualListGet.AsyncListenerOwnInvidividualList()
            {
                @Override
                public void onComplete(ModelOwnIndividualList ownIndividuals) {
                    fListUsers.onRefreshComplete();
                    fListUsers.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());

                    // A null result means the list could not be loaded. A centered placeholder
                    // text is then attached next to the list as its empty view, and the adapter
                    // keeps whatever it held.
                    if (ownIndividuals == null) {
                        TextView emptyView = new TextView(activity.getApplicationContext());
                        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        emptyView.setText(R.string.empty_ownindividuallist);
                        emptyView.setTextSize(20);
                        emptyView.setTextColor(Color.parseColor("#bababa"));
                        emptyView.setVisibility(View.GONE);
                        emptyView.setGravity(Gravity.CENTER);
                        ((ViewGroup)fListUsers.getParent()).addView(emptyView);
                        fListUsers.setEmptyView(emptyView);
                    }
                    else {
                        // The adapter is cleared before adding, so a pull-to-refresh replaces the
                        // rows instead of appending duplicates.
                        adapterUsers.clear();
                        adapterUsers.addAll(ownIndividuals.Individuals);
                    }
                }
            };

        TaskOwnIndividualListGet taskOwnIndividualListGet = new TaskOwnIndividualListGet(asyncListenerOwnInvidividual, activity, adapterUsers, true);
        taskOwnIndividualListGet.execute();

        // Pull-to-refresh reuses the same listener and adapter, so a refresh goes through the same
        // null and clear-then-add handling as the first load.
        fListUsers.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showAssignmentList fListUsers onRefresh fired");

                TaskOwnIndividualListGet taskOwnIndividualListGet = new TaskOwnIndividualListGet(asyncListenerOwnInvidividual, activity, adapterUsers, true);
                taskOwnIndividualListGet.execute();
            }
        });

        // This layout is shared with the assignment dialog, and the due-date row does not apply to
        // a user selection.
        TextView tv_duedate = layout.findViewById(R.id.tv_duedate);
        TextView tv_duedateValue = layout.findViewById(R.id.tv_duedateValue);
        tv_duedate.setVisibility(View.GONE);
        tv_duedateValue.setVisibility(View.GONE);

        AlertDialog.Builder alertDialogAssignment = new AlertDialog.Builder(activity)
            .setTitle(R.string.nav_users)
            .setView(layout)
            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();

                        // Names are joined with ", ", then the trailing separator is removed. For
                        // example, "Ann, Bob, " trims to "Ann, Bob," and removing the last char
                        // gives "Ann, Bob".
                        String assList = "";
                        ModelBasicEntity[] entities = null;
                        // With no tag, or an empty array, the text of tv_values is left as it was.
                        if (tv_values.getTag() != null) {
                                entities = gson.fromJson(tv_values.getTag().toString(), ModelBasicEntity[].class);
                        }

                        if (entities != null && entities.length > 0) {
                            for (ModelBasicEntity ass : entities) {
                                    assList += ass.Name +", ";
                            }

                            assList = assList.trim();
                            assList = CommonFunctions.removeLastChar(assList);

                            Log.d("TEAMGRAM", "CustomFieldDataCreateHelper showAssignmentList alertDialogAssignment onClick - assList:" + assList);

                            // The placeholder is shown only when the joined names end up empty.
                            if (assList.isEmpty())
                                tv_values.setText(R.string.customapp_customfield_user_clicktoselect);
                            else
                                tv_values.setText(assList);
                        }

                    } catch (Exception exassList) { }
                }
            });

        alertDialogAssignment.show();
    }

    /**
     * The caller chooses the request code, and the result comes back through the fragment's
     * onRequestPermissionsResult with that code.
     */
    public static void requestPermission_WRITE_EXTERNAL_STORAGE(Activity activity, Fragment fragment, final int activityResultCode) {
        if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.d("TEAMGRAM", "CustomFieldDataCreateHelper requestPermission_WRITE_EXTERNAL_STORAGE  shouldShowRequestPermissionRationale: True");
            // Display a SnackBar with a button to request the missing permission.

            KeyboardHelper.hideKeyboard(activity);
            Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_externalstorage, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, activityResultCode);
                    }
                })
                .show();
        }
        else {
            Log.d("TEAMGRAM", "CustomFieldDataCreateHelper requestPermission_WRITE_EXTERNAL_STORAGE  shouldShowRequestPermissionRationale: False");

            // Request the permission. The result will be received in onRequestPermissionsResult().
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, activityResultCode);
        }
    }

    /**
     * Location is always requested with code 102, so the result handler must check for 102.
     */
    public static void requestPermission_ACCESS_FINE_LOCATION(Activity activity, Fragment fragment) {
        if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.d("TEAMGRAM", "CustomFieldDataCreateHelper requestPermission_ACCESS_FINE_LOCATION  shouldShowRequestPermissionRationale: True");
            // Display a SnackBar with a button to request the missing permission.
            Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_location, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fragment.requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 102);
                    }
                })
                .show();
        }
        else {
            Log.d("TEAMGRAM", "CustomFieldDataCreateHelper requestPermission_ACCESS_FINE_LOCATION  shouldShowRequestPermissionRationale: False");

            // Request the permission. The result will be received in onRequestPermissionsResult().
            fragment.requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 102);
        }
    }

    /**
     * Adds the permission to permissionsList only if it is not yet granted. Returns false only
     * when it is missing and no rationale should be shown. Returns true when it is granted, or
     * when it is missing but a rationale applies.
     */
    public static boolean addPermission(Activity activity, Fragment fragment, List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);

            if (!fragment.shouldShowRequestPermissionRationale(permission))
            {
                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper addPermission  shouldShowRequestPermissionRationale: false for permission: " + permission);

                return false;
            }
        }

        return true;
    }

    /**
     * Handles one custom field's activity result. Only type 6 (attachment) fields react. The
     * request code tells which of this field's three actions returned.
     */
    private static void onActivityResultCustomFieldsCustomFieldsAndDatasInternal(int requestCode, int resultCode, Intent data,
                                                                                 Activity activity,
                                                                                 Fragment fragment,
                                                                                 ModelCameraFile cameraFile,
                                                                                 List<ModelCustomFields> customFields,
                                                                                 List<ModelCustomFieldDatas> customFieldDatas,
                                                                                 Boolean forCreate,
                                                                                 int customFieldType, int customFieldOrder, int customField_CustomFieldDataId, int customFieldCustomFieldId,
                                                                                 TaskPostAttachment.AsyncListenerPostAttachment asyncListenerPostAttachment) {
        if (customFieldType == 6) {
            // Request codes are the field order followed by a one-digit action code
            int filemanagerFieldCode = Integer.valueOf(String.valueOf(customFieldOrder) + String.valueOf(1));
            int cameraFileFieldCode = Integer.valueOf(String.valueOf(customFieldOrder) + String.valueOf(2));
            int pickImageCode = Integer.valueOf(String.valueOf(customFieldOrder) + String.valueOf(3));

            // The activity was called for attachment operation
            if (requestCode == filemanagerFieldCode && resultCode == Activity.RESULT_OK) {
                Uri selectedUri = data.getData();

                String filemanagerstring = selectedUri.getPath();

                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onActivityResultCustomFieldsCustomFieldsAndDatasInternal requestCode: " + requestCode + " - filemanagerstring:" + filemanagerstring + " - customFieldId:" + customFieldCustomFieldId);

                // The content URI is resolved to a file path where possible. If it cannot be
                // resolved, the raw URI path is used instead.
                String selectedPath = CommonFunctions.getPath(activity, selectedUri);

                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onActivityResultCustomFieldsCustomFieldsAndDatasInternal requestCode: " + requestCode + " - filemanagerstring:" + filemanagerstring + " - selectedPath:" + selectedPath);

                if (selectedPath == null) {
                    selectedPath = filemanagerstring;
                }

                // The upload is tagged with both the custom field id and the field-data id, so the
                // listener can find the grid view and the data row.
                new TaskPostAttachment(asyncListenerPostAttachment, activity, selectedPath, customFieldCustomFieldId, customField_CustomFieldDataId).execute();
            }
            // Was this a request to upload a picked image
            else if (requestCode == pickImageCode && resultCode == Activity.RESULT_OK) {
                Uri selectedImageUri = data.getData();

                String selectedImagePath = selectedImageUri.getPath();

                String selectedPath = CommonFunctions.getPath(activity, selectedImageUri);

                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onActivityResultCustomFieldsCustomFieldsAndDatasInternal requestCode: " + requestCode + " - filemanagerstring:" + selectedImagePath + " - selectedImagePath:" + selectedPath);

                if (selectedPath == null) {
                    selectedPath = selectedImagePath;
                }

                new TaskPostAttachment(asyncListenerPostAttachment, activity, selectedPath, customFieldCustomFieldId, customField_CustomFieldDataId).execute();
            }
            // Was this a request to upload a photo taken with the camera
            else if (requestCode == cameraFileFieldCode && resultCode == Activity.RESULT_OK) {
                // cameraFile must point to the file the camera wrote into when the capture intent
                // was launched. A null file is only logged.
                File fromCameraFile = cameraFile.CameraFile;

                if (fromCameraFile != null) {
                    // The photo is decoded at a reduced size of about 1000x700 and re-encoded as
                    // JPEG at quality 90. The result overwrites the original capture file, so the
                    // upload sends the smaller image.
                    Bitmap myBitmap = CommonFunctions.decodeSampledBitmapFromFile(fromCameraFile.getAbsolutePath(), 1000, 700);

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    boolean isCompressed = myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

                    Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onActivityResultCustomFieldsCustomFieldsAndDatasInternal isCompressed: " + isCompressed + " - cameraFile.getPath:" + fromCameraFile.getPath());

                    // Write the bytes in file
                    FileOutputStream fo;
                    try {
                        fo = new FileOutputStream(fromCameraFile);
                        try {
                            fo.write(bytes.toByteArray());

                            Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onActivityResultCustomFieldsCustomFieldsAndDatasInternal requestCode: " + requestCode + " - cameraFile.getPath:" + fromCameraFile.getPath());

                            // This upload is built without a field-data id, unlike the file
                            // manager and image picker paths.
                            new TaskPostAttachment(asyncListenerPostAttachment, activity, fromCameraFile.getPath(), customFieldCustomFieldId).execute();

                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                // The stream is closed in finally, so the file handle is released
                                // even when the write fails.
                                fo.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    }
                }
                else
                    Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onActivityResultCustomFieldsCustomFieldsAndDatasInternal requestCode: " + requestCode + " - cameraFile == null");
            }
        }
    }

    /**
     * Entry point called from a fragment's onActivityResult. With forCreate it checks every
     * ModelCustomFields; otherwise it checks every ModelCustomFieldDatas. Each is passed to the
     * internal handler, and only a field whose order-based code matches requestCode acts.
     */
    public static void onActivityResultCustomFieldsCustomFieldsAndDatas(int requestCode, int resultCode, Intent data,
                                                                        Activity activity,
                                                                        Fragment fragment,
                                                                        LinearLayout ll_customFields,
                                                                        ModelCameraFile cameraFile,
                                                                        List<ModelCustomFields> customFields,
                                                                        List<ModelCustomFieldDatas> customFieldDatas,
                                                                        Boolean forCreate,
                                                                        int forTypeParam) {
        Log.d("TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultCustomFieldsCustomFieldsAndDatas fired. requestCode:" + requestCode + " - resultCode:" + resultCode + " - fragment:" + fragment + " - forCreate:" + forCreate);

        // The list used for the current mode must be non-null. The other list may be null and is
        // passed through unused.
        if (forCreate && customFields == null) {
            Log.d("TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultCustomFieldsCustomFieldsAndDatas fired. requestCode:" + requestCode + " - resultCode:" + resultCode + " - fragment:" + fragment + " - forCreate:" + forCreate + " - customfields null returning...");
            return;
        }
        else if (!forCreate && customFieldDatas == null) {
            Log.d("TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultCustomFieldsCustomFieldsAndDatas fired. requestCode:" + requestCode + " - resultCode:" + resultCode + " - fragment:" + fragment + " - forCreate:" + forCreate + " - customfielddatas null returning...");
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        final Config config = new Config(prefs);
        // One listener is shared by all fields. The grid to update is identified by gridViewId,
        // which comes back from the upload task.
        TaskPostAttachment.AsyncListenerPostAttachment asyncListenerPostAttachment = new TaskPostAttachment.AsyncListenerPostAttachment() {
            @Override
            public void onComplete(final ModelPostAttachments postAttachments, String selectedPath, Integer gridViewId, final Integer customFieldDataId) {
                if (postAttachments != null) {
                    Crashlytics.log("D", "TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete - postAttachments.Result:" + postAttachments.Result);

                    // Result is the overall outcome. Each attachment then carries its own Success
                    // flag, so a batch can partly succeed.
                    if (postAttachments.Result) {
                        Crashlytics.log("D", "TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete - postAttachments.Attachments.size:" + postAttachments.Attachments.size());

                        for (ModelPostAttachments.AttachmentUploadVo attch : postAttachments.Attachments) {
                            if (attch.Success) {
                                // The MIME type is derived from the local path that was uploaded,
                                // not from the server's reply.
                                String contentType = CommonFunctions.getMimeType(selectedPath);

                                Crashlytics.log("D", "TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete. attch.Success == true - attch.FileName: " + attch.FileName + " - customFieldDataId:" + customFieldDataId);

                                ExpandableHeightGridView gridViewAtt = ll_customFields.findViewById(gridViewId);
                                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

                                // The tag of the grid view holds the current attachments as JSON.
                                // They are copied into an array one slot longer, and i ends at the
                                // old length, which is where the new attachment goes. For example,
                                // a tag with 2 items gives an array of 3 with the upload at index
                                // 2.
                                int i = 0;
                                ModelCustomFieldDataValueAttachment[] listItemsArray;
                                if (gridViewAtt != null && gridViewAtt.getTag() != null) {
                                    ModelCustomFieldDataValueAttachment[] listItems = gson.fromJson(gridViewAtt.getTag().toString(), ModelCustomFieldDataValueAttachment[].class);

                                    if (listItems != null) {
                                        listItemsArray = new ModelCustomFieldDataValueAttachment[listItems.length + 1];
                                        for (int j = 0; j < listItems.length; j++, i++)
                                            listItemsArray[i] = listItems[j];
                                    }
                                    else
                                        listItemsArray = new ModelCustomFieldDataValueAttachment[1];
                                }
                                else {
                                    Crashlytics.log("D", "TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete. gridViewAtt.getTag() == null");

                                    listItemsArray = new ModelCustomFieldDataValueAttachment[1];
                                }

                                ModelCustomFieldDataValueAttachment[] latestAtts = new ModelCustomFieldDataValueAttachment[1];
                                latestAtts[0] = new ModelCustomFieldDataValueAttachment();
                                latestAtts[0].Id = attch.Id;
                                latestAtts[0].FileName = attch.FileName;
                                latestAtts[0].Url = attch.Url;
                                latestAtts[0].ContentType = contentType;
                                // The size is not returned by the upload result, so it is stored
                                // as 0.
                                latestAtts[0].ContentSize = 0;

                                listItemsArray[i] = latestAtts[0];

                                // The updated array is written back to the tag before the adapter
                                // is rebuilt. The next upload then appends to this list rather
                                // than to the old one.
                                if (gridViewAtt != null) {
                                    gridViewAtt.setTag(gson.toJson(listItemsArray));

                                    Crashlytics.log("D", "TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete - customFieldDataId: " + customFieldDataId + " - setTag:" + gson.toJson(listItemsArray));

                                    GridAdapter gridAdapter = new GridAdapter(activity, true, customFieldDataId, listItemsArray, gridViewAtt, forTypeParam);
                                    gridAdapter.setListItems(listItemsArray);

                                    gridViewAtt.setAdapter(gridAdapter);
                                }
                            }
                            else {
                                Log.d("TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete. attch.Success == false - attch.MessageCode: " + attch.MessageCode);

                                // Only the storage-limit and file-size-limit codes get an
                                // analytics event and a dialog. Other failure codes are only
                                // logged.
                                if (attch.MessageCode == CommonFunctions.ExceptionTypes.MaxStorageExceeded.getValue()) {
                                    MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                                        .setCategory("LimitException")
                                        .setAction(config.SelectedDomain())
                                        .setLabel("MaxStorageExceeded")
                                        .build());

                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity)
                                        .setTitle(R.string.gopremium)
                                        .setMessage(R.string.note_maxstorage_exceeded)
                                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    dialog.dismiss();
                                                } catch (Exception e) {
                                                }
                                            }
                                        });

                                    alertDialog.show();
                                }
                                else if (attch.MessageCode == CommonFunctions.ExceptionTypes.MaxFileSizeExceeded.getValue()) {
                                    MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                                        .setCategory("LimitException")
                                        .setAction(config.SelectedDomain())
                                        .setLabel("MaxFileSizeExceeded")
                                        .build());

                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity)
                                        .setTitle(R.string.gopremium)
                                        .setMessage(R.string.note_maxfilesize_exceeded)
                                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    dialog.dismiss();
                                                } catch (Exception e) {
                                                }
                                            }
                                        });

                                    alertDialog.show();
                                }
                            }
                        }
                    }
                }
                else
                    Log.d("TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultCustomFieldsCustomFieldsAndDatas onAttach asyncListenerPostAttachment onComplete - postAttachments:" + postAttachments);
            }
        };

        // In create mode no data rows exist yet, so the field Id stands in for both the data id
        // and the custom field id.
        if (forCreate) {
            for (ModelCustomFields customField : customFields) {
                onActivityResultCustomFieldsCustomFieldsAndDatasInternal(requestCode, resultCode, data, activity, fragment, cameraFile, customFields, customFieldDatas, forCreate, customField.Type, customField.Order, customField.Id, customField.Id, asyncListenerPostAttachment);
            }
        }
        else {
            for (ModelCustomFieldDatas customFieldData : customFieldDatas) {
                onActivityResultCustomFieldsCustomFieldsAndDatasInternal(requestCode, resultCode, data, activity, fragment, cameraFile, customFields, customFieldDatas, forCreate, customFieldData.CustomFieldType, customFieldData.Order, customFieldData.Id, customFieldData.CustomFieldId, asyncListenerPostAttachment);
            }
        }
    }
}
