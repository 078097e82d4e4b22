/*
 * Drives a business-card scan from the camera to a prefilled create screen. CardScanWithCamera
 * either requests the camera and storage permissions or launches the camera. The host fragment
 * must forward its permission and activity results to onRequestPermissionsResult and
 * onActivityResult, and all three use request code 5 together with a ModelCameraFile that carries
 * the captured file between the steps. onActivityResult turns the photo upright from its EXIF tag,
 * rewrites it as JPEG and starts TaskAnalyseImage; a successful analysis opens a dialog in which
 * each recognised text line is matched to a contact field before the values go to fContactCreate
 * or fLeadCreate.
 */
package helpers;

import adapters.KeyValueSpinnerAdapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskAnalyseImage;

import com.syvivik.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fragments.fContactCreate;
import fragments.fLeadCreate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import models.ModelAnalyseImage;
import models.ModelCameraFile;
import models.ModelSpinnerKeyValue;
import models.ModelSpinnerStringKeyValue;

/**
 * Holds only static methods and no fields; everything shared between the steps travels in the
 * ModelCameraFile, the request code and the dialog's views.
 */
public class CameraScanHelper
{
    //region public methods
    public static void CardScanWithCamera(final Activity activity, final Fragment fragment, ModelCameraFile modelCameraFile){
        // Readable names of the permissions for which addPermission returned false; they are only
        // used to build the logged message, while the Snackbar shows a fixed string resource.
        List<String> missingPermissions = new ArrayList<>();
        // Only addPermission can add to this list, and it becomes the array passed to
        // requestPermissions; while it stays empty the camera is launched at once.
        List<String> permissions = new ArrayList<>();

        //region check permissions
        if(!CustomFieldDataCreateHelper.addPermission(activity, fragment, permissions, Manifest.permission.CAMERA))
            missingPermissions.add("CAMERA");

        // Both checks run even when the first one fails, so a single request can cover both
        // permissions.
        if(!CustomFieldDataCreateHelper.addPermission(activity, fragment, permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            missingPermissions.add("WRITE_EXTERNAL_STORAGE");
        //endregion

        if (permissions.size() > 0) {
            if (missingPermissions.size() > 0) {
                // Joins the names with commas, e.g. CAMERA then WRITE_EXTERNAL_STORAGE gives "You
                // need to grant access to CAMERA, WRITE_EXTERNAL_STORAGE".
                String message = "You need to grant access to " + missingPermissions.get(0);

                for (int i = 1; i < missingPermissions.size(); i++)
                    message = message + ", " + missingPermissions.get(i);

                Log.d("TEAMGRAM", "CameraScanHelper CardScanWithCamera  message: " + message);

                KeyboardHelper.hideKeyboard(activity);

                // Need Rationale
                Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_camera, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The request is sent only once the user taps OK on the indefinite
                                // Snackbar; its result reaches the fragment with code 5, which
                                // must be forwarded to onRequestPermissionsResult.
                                fragment.requestPermissions(permissions.toArray(new String[permissions.size()]), 5);
                            }
                        })
                        .show();

            } else {
                // With no missing names no rationale is shown and the system request is made at
                // once.
                fragment.requestPermissions(permissions.toArray(new String[permissions.size()]), 5);
            }
        }
        else {
            // A null model is replaced by a fresh instance so takePictureIntent always receives an
            // object.
            if(modelCameraFile == null) modelCameraFile = new ModelCameraFile();
            // Uses request code 5, the same code onActivityResult checks for.
            CustomFieldDataCreateHelper.takePictureIntent(activity, fragment, 5, modelCameraFile);
        }
    }

    /**
     * Reopens the camera when both permissions end up granted, or offers the app settings page for
     * each permission that was denied.
     */
    public static void onRequestPermissionsResult(final Activity activity, final Fragment fragment, ModelCameraFile modelCameraFile, int requestCode, String[] permissions, int[] grantResults) {

        Log.d("TEAMGRAM", "CameraScanHelper onRequestPermissionsResult requestCode:" + requestCode);

        // Make sure it's our camera permission request
        if (requestCode == 5) {
            // permissions that were not requested count as granted
            HashMap<String, Integer> permissionResult = new HashMap<String, Integer>();
            // Seeding both keys means the lookups below never return null, so unboxing them cannot
            // fail, and a permission left out of the request keeps its granted default; e.g. a
            // request for CAMERA alone that is granted still passes the storage check.
            permissionResult.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            permissionResult.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);

            // Each result overwrites the default of its permission; the loop reads grantResults at
            // the same index as permissions.
            for (int i = 0; i < permissions.length; i++) {
                permissionResult.put(permissions[i], grantResults[i]);
            }

            // An empty result array, which is what arrives when the request is interrupted, ends
            // the handling here without opening the camera.
            if (grantResults.length == 0)
                return;

            if (permissionResult.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    permissionResult.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                Log.d("TEAMGRAM", "CameraScanHelper onRequestPermissionsResult CAMERA PERMISSION_GRANTED");
                // Reuses request code 5, so the capture result lands in onActivityResult's branch.
                CustomFieldDataCreateHelper.takePictureIntent(activity, fragment, 5, modelCameraFile);

            } else {
                // The storage and camera checks are independent, so when both are denied both
                // Snackbars are made, one after the other.
                if(permissionResult.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)  != PackageManager.PERMISSION_GRANTED) {
                    Log.d("TEAMGRAM", "CameraScanHelper onRequestPermissionsResult WRITE_EXTERNAL_STORAGE PERMISSION_DENIED");

                    KeyboardHelper.hideKeyboard(activity);

                    Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
                            .setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Opens this app's system details page, addressed by
                                    // "package:" plus the package name, where the permission can
                                    // be granted by hand; NEW_TASK starts it in its own task.
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + fragment.getContext().getPackageName()));
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(intent);

                                }
                            }).show();
                }
                // Same handling as above, for the camera permission.
                if(permissionResult.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("TEAMGRAM", "CameraScanHelper onRequestPermissionsResult CAMERA PERMISSION_DENIED");

                    KeyboardHelper.hideKeyboard(activity);

                    Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
                            .setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + fragment.getContext().getPackageName()));
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(intent);                                }
                            }).show();
                }
            }
        }
    }

    /**
     * Straightens, rewrites and submits the captured photo for analysis; entityType is handed to
     * the analysis task and later decides which create screen opens.
     */
    public static void onActivityResult(final Activity activity, final Fragment fragment, final ModelCameraFile modelCameraFile, final String entityType, int requestCode, int resultCode, Intent data){
        if (requestCode == 5) {
            // A cancelled or failed capture returns without touching the file.
            if (resultCode != Activity.RESULT_OK)
                return;

            // The captured file is read from the model; when it is null the scan stops with only a
            // log line.
            final File cameraFile = modelCameraFile.CameraFile;
            if(cameraFile == null){
                Log.d("TEAMGRAM", "CameraScanHelper onActivityResult requestCode: " + requestCode + " - cameraFile == null");
                return;
            }
            else {
                // Decodes a copy of the photo through CommonFunctions with the target sizes 1000
                // and 700 rather than the full image; a null result is handled below.
                Bitmap bitmap = CommonFunctions.decodeSampledBitmapFromFile(cameraFile.getAbsolutePath(), 1000, 700);
                try {
                    ExifInterface exif = new ExifInterface(cameraFile.getAbsolutePath());
                    // A missing tag yields 0 and, like the mirrored values 2, 4, 5 and 7, falls to
                    // the default case with no rotation.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0); // default is 0 - Undefined

                    // Each case turns the pixels by the angle that undoes the recorded
                    // orientation, e.g. value 6 gets a 90 degree clockwise turn and value 8 a 270
                    // degree one.
                    switch (orientation) {
                        case 1: // Normal
                            Log.d("TEAMGRAM", "CameraScanHelper onActivityResult orientation: " + orientation);
                            // Do nothing. The original image is fine.
                            break;
                        case 3: // Upside down
                            bitmap = rotateImage(bitmap, 180);
                            Log.d("TEAMGRAM", "CameraScanHelper onActivityResult orientation: " + orientation);
                            break;
                        case 6: // Rotated 90 degrees CW
                            bitmap = rotateImage(bitmap, 90);
                            Log.d("TEAMGRAM", "CameraScanHelper onActivityResult orientation: " + orientation);
                            break;
                        case 8: // Rotated 90 degrees CCW
                            bitmap = rotateImage(bitmap, 270);
                            Log.d("TEAMGRAM", "CameraScanHelper onActivityResult orientation: " + orientation);
                            break;
                        default:
                            Log.d("TEAMGRAM", "CameraScanHelper onActivityResult orientation: default ");
                            break;
                    }
                }
                catch (IOException e) {
                    // A failure reading EXIF drops the bitmap even if it decoded, which leads to
                    // the error Snackbar below.
                    bitmap = null;
                    e.printStackTrace();
                }

                // Reached for a failed decode as well as for the EXIF failure.
                if(bitmap == null){
                    Snackbar.make(activity.findViewById(android.R.id.content), R.string.unexpected_error, Snackbar.LENGTH_LONG).show();
                    return;
                }

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Encodes JPEG at quality 90 into memory first, so the file is opened for writing
                // only once the new bytes exist; the returned flag is only logged.
                boolean isCompressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                Log.d("TEAMGRAM", "CameraScanHelper onActivityResult isCompressed: " + isCompressed + " - cameraFile.getPath:" + cameraFile.getPath());

                FileOutputStream fo = null;
                try {
                    // Opening the stream truncates the captured file, which is then overwritten
                    // with the rotated JPEG, so the path handed to the analysis points at the
                    // corrected image.
                    fo = new FileOutputStream(cameraFile);

                    try {
                        fo.write(bytes.toByteArray());
                        Log.d("TEAMGRAM", "CameraScanHelper onActivityResult requestCode: " + requestCode + " - cameraFilePP.getPath:" + cameraFile.getPath());

                        String cardImagePath = cameraFile.getPath();
                        // Stores the file and its path back in the model; MapAnalysedFields later
                        // reads CameraFilePath from this same model to send it to the create
                        // screen.
                        modelCameraFile.CameraFile = cameraFile;
                        modelCameraFile.CameraFilePath = cameraFile.getPath();

                        // Runs when the analysis completes; only a non-null result whose Result
                        // flag is true opens the matching dialog, anything else shows the analysis
                        // error Snackbar.
                        TaskAnalyseImage.AsyncListenerAnalyseImage asyncListenerDirectCall = new TaskAnalyseImage.AsyncListenerAnalyseImage() {
                            @Override
                            public void onComplete(ModelAnalyseImage modelAnalyseImage, String entityType) {

                                if(modelAnalyseImage != null && modelAnalyseImage.Result){
                                    // Uses the entityType handed back by the task, which shadows
                                    // the outer parameter of the same name.
                                    MapAnalysedFields(activity, fragment, modelAnalyseImage, entityType, modelCameraFile);
                                }
                                else{
                                    Snackbar.make(activity.findViewById(android.R.id.content), R.string.contact_businesscardanalyzeerror, Snackbar.LENGTH_LONG).show();
                                }
                            }
                        };

                        // The task starts only after the write succeeded; a write failure or a
                        // missing file is only printed, with no message to the user.
                        TaskAnalyseImage task = new TaskAnalyseImage(activity, asyncListenerDirectCall, cardImagePath, entityType);
                        task.execute();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    finally {
                        try {
                            // Runs whether or not the write succeeded; fo is set here because its
                            // constructor returned.
                            fo.close();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    //endregion

    //region private methods
    private static Bitmap rotateImage(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Returns a new bitmap whose size follows the rotation, e.g. 1000 by 700 turned 90 degrees
        // gives 700 by 1000.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * Builds a form with one row per analysed text line, a grey label over a spinner of contact
     * fields preselected from the line's ContactInfoType, and shows it in a non-cancellable dialog
     * whose Apply button turns the choices into JSON arguments for a create screen.
     */
    private static void MapAnalysedFields(final Activity activity, final Fragment fragment, final ModelAnalyseImage modelAnalyseImage, final String entityType, final ModelCameraFile modelCameraFile){
        final ScrollView scrollViewMainMatchFieldsForm = new ScrollView(activity);
        scrollViewMainMatchFieldsForm.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final LinearLayout linearLayoutMainMatchFieldsForm = new LinearLayout(activity);
        linearLayoutMainMatchFieldsForm.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayoutMainMatchFieldsForm.setOrientation(LinearLayout.VERTICAL);

        //region add separator
        View separatorLine = new View(activity);
        // One dp converted to pixels and truncated, e.g. density 1.5 gives 1 pixel and density 3
        // gives 3.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics());
        separatorLine.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixels));
        separatorLine.setBackgroundColor(Color.parseColor("#e3e3e3"));
        linearLayoutMainMatchFieldsForm.addView(separatorLine);
        //endregion

        int firstSpinnerId = 1000;
        int tagIndex = 0;
        // Rows are built in list order and spinner ids count up from 1000, so row i gets id 1000 +
        // i; the Apply handler relies on this to find each spinner again.
        for (final ModelAnalyseImage.ListType item : modelAnalyseImage.ListWithType) {
            Log.d("TEAMGRAM", item.Value);

            LinearLayout linearLayoutForm = new LinearLayout(activity);
            linearLayoutForm.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            linearLayoutForm.setOrientation(LinearLayout.VERTICAL);
            linearLayoutForm.setBaselineAligned(false);

            LinearLayout linearLayoutFormLabel = new LinearLayout(activity);
            linearLayoutFormLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayoutFormLabel.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout linearLayoutFormField = new LinearLayout(activity);
            linearLayoutFormField.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayoutFormField.setOrientation(LinearLayout.VERTICAL);

            //region add label
            TextView textField = new TextView(activity);
            LinearLayout.LayoutParams lpTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpTextView.setMargins(30, 5, 15, 0);
            textField.setLayoutParams(lpTextView);
            textField.setText(item.Value);
            // Labels are tagged text-0, text-1 and so on by row index.
            textField.setTag("text-" + tagIndex);
            tagIndex++;
            textField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textField.setPadding(15, 1, 8, 1);
            textField.setTextColor(Color.parseColor("#808080"));
            linearLayoutFormLabel.addView(textField);

            linearLayoutForm.addView(linearLayoutFormLabel);
            //endregion

            //region add field type spinner
            Spinner spinner = new Spinner(activity);
            LinearLayout.LayoutParams spinnerlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            spinnerlp.setMargins(0, 0, 15, 15);
            spinner.setLayoutParams(spinnerlp);
            // tagIndex has already been incremented, so the first row's spinner is tagged
            // spinner-1 while its label is text-0; the spinner is later found by id, not by this
            // tag.
            spinner.setTag("spinner-" + tagIndex);
            // ids are read back in order when the dialog is applied
            spinner.setId(firstSpinnerId);
            firstSpinnerId++;

            // Each entry's key equals its list position, 0 to 10, so a spinner position also names
            // the key that Apply reads back; position 0 is the choose placeholder.
            List<ModelSpinnerKeyValue> items = new ArrayList<>();
            items.add(new ModelSpinnerKeyValue(0, activity.getString(R.string.choose)));
            items.add(new ModelSpinnerKeyValue(1, activity.getString(R.string.contact_name_notrequired)));
            items.add(new ModelSpinnerKeyValue(2, activity.getString(R.string.contact_position)));
            items.add(new ModelSpinnerKeyValue(3, activity.getString(R.string.contact_company)));
            items.add(new ModelSpinnerKeyValue(4, activity.getString(R.string.contacttype_emailWorkFullname)));
            items.add(new ModelSpinnerKeyValue(5, activity.getString(R.string.contacttype_emailPersonalFullname)));
            items.add(new ModelSpinnerKeyValue(6, activity.getString(R.string.contacttype_phoneWorkFullname)));
            items.add(new ModelSpinnerKeyValue(7, activity.getString(R.string.contacttype_phoneMobileFullname)));
            items.add(new ModelSpinnerKeyValue(8, activity.getString(R.string.contacttype_faxWork)));
            items.add(new ModelSpinnerKeyValue(9, activity.getString(R.string.contacttype_addressWorkFullname)));
            items.add(new ModelSpinnerKeyValue(10, activity.getString(R.string.contacttype_webWebsite)));

            KeyValueSpinnerAdapter adapter = new KeyValueSpinnerAdapter(activity, items);
            spinner.setAdapter(adapter);
            spinner.setPadding(15, 1, 8, 1);

            //region Set Spinner Selected Value with switch case
            switch (item.ContactInfoType) {
                // Preselects a field from the analysed type: 1 gives position 6, 4 gives 8, 5
                // gives 4, 17 gives 10, 20 gives 9, -1 gives 1 and -2 gives 2; any other type
                // leaves position 0, the choose entry.
                case 1:
                    spinner.setSelection(6);
                    break;
                case 4:
                    spinner.setSelection(8);
                    break;
                case 5:
                    spinner.setSelection(4);
                    break;
                case 17:
                    spinner.setSelection(10);
                    break;
                case 20:
                    spinner.setSelection(9);
                    break;
                case -1:
                    spinner.setSelection(1);
                    break;
                case -2:
                    spinner.setSelection(2);
                    break;
            }
            //endregion

            linearLayoutFormField.addView(spinner);
            //endregion

            linearLayoutForm.addView(linearLayoutFormField);

            //region add separator
            View separatorLineInner = new View(activity);
            int pixelsInner = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics());
            separatorLineInner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixelsInner));
            separatorLineInner.setBackgroundColor(Color.parseColor("#e3e3e3"));
            linearLayoutForm.addView(separatorLineInner);
            //endregion

            linearLayoutForm.setPadding(0, 0, 0, 20);
            // Rows are appended in list order, which keeps the view order aligned with the
            // ListWithType indices.
            linearLayoutMainMatchFieldsForm.addView(linearLayoutForm);
        }
        scrollViewMainMatchFieldsForm.addView(linearLayoutMainMatchFieldsForm);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(null)
                .setView(null);

        builder.setTitle(activity.getString(R.string.contact_businesscardmatchfields))
                .setView(scrollViewMainMatchFieldsForm)
                .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Collects pairs of the chosen key, as a string, and the line's text; a
                        // row left on choose gives key "0".
                        ArrayList<ModelSpinnerStringKeyValue> values = new ArrayList<>();
                        int firstSpinnerId = 1000;
                        // Walks the list by index in the order the rows were built, so id 1000 + i
                        // refers to row i's spinner.
                        for (int i = 0; i < modelAnalyseImage.ListWithType.size(); i++) {
                            ModelAnalyseImage.ListType item = modelAnalyseImage.ListWithType.get(i);
                            TextView tv = (TextView) scrollViewMainMatchFieldsForm.findViewWithTag("text-" + i);
                            // The search covers only the scroll view's children, so the ids need
                            // to be unique only inside this form.
                            Spinner spinner = (Spinner) scrollViewMainMatchFieldsForm.findViewById(firstSpinnerId);
                            firstSpinnerId++;

                            // The selected item is the adapter entry, cast to ModelSpinnerKeyValue
                            // to read its key.
                            int contactInfoType = ((ModelSpinnerKeyValue) spinner.getSelectedItem()).getKeyId();
                            values.add(new ModelSpinnerStringKeyValue(String.valueOf(contactInfoType), item.Value));
                        }

                        // Only "Individual" and "Lead" open a screen; for any other entity type
                        // the dialog closes with nothing sent.
                        if(entityType.equals("Individual")){
                            Log.d("TEAMGRAM", "CameraScanHelper MapAnalysedFields - sending data to fContactCreate");
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

                            //region Switch to Create screen
                            fContactCreate fragmentContactCreate = new fContactCreate();
                            Bundle argumentBundle = new Bundle();
                            // Both create screens receive the same two arguments: the JSON array
                            // of key and text pairs and the path of the rewritten card image.
                            argumentBundle.putString("jsonBusinessCardValues", gson.toJson(values));
                            argumentBundle.putString("scannedCardPath", modelCameraFile.CameraFilePath);
                            fragmentContactCreate.setArguments(argumentBundle);

                            FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
                            // Replaces whatever fills content_frame and adds the swap to the back
                            // stack, so Back returns to the previous screen.
                            transaction.replace(R.id.content_frame, fragmentContactCreate, "contactAdd");
                            transaction.addToBackStack(null);
                            transaction.commit();
                            //endregion
                        }
                        else if(entityType.equals("Lead")){
                            Log.d("TEAMGRAM", "CameraScanHelper MapAnalysedFields - sending data to fLeadCreate");
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

                            //region Switch to Create screen
                            fLeadCreate fragmentLeadCreate = new fLeadCreate();
                            Bundle argumentBundle = new Bundle();
                            argumentBundle.putString("jsonBusinessCardValues", gson.toJson(values));
                            argumentBundle.putString("scannedCardPath", modelCameraFile.CameraFilePath);
                            fragmentLeadCreate.setArguments(argumentBundle);

                            FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
                            transaction.replace(R.id.content_frame, fragmentLeadCreate, "leadAdd");
                            transaction.addToBackStack(null);
                            transaction.commit();
                            //endregion
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Any exception thrown by dismiss is swallowed.
                        try {
                            dialog.dismiss();
                        } catch (Exception exc) {
                        }
                    }
                });

        // With cancelling off, Back and taps outside do not close the dialog; only Apply or Cancel
        // do.
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }
    //endregion
}
