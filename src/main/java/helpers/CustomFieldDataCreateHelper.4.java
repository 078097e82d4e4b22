package helpers;

import ixvolix.AdapterUpdaterTaskProductFromSKU;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;

import com.syvivik.ContactsCompletionView;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yalantis.ucrop.UCrop;

import helpers.image.AuthImageDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import models.ModelCameraFile;
import models.ModelCustomFieldDatas;
import models.ModelCustomFields;
import models.ModelQuickSearchResultsResult;
import models.ModelRelationChips;

public class CustomFieldDataCreateHelper {

	/**
	 * Handles barcode scanner results for custom fields. Code 9001 fills a relation field with a
	 * chip found by SKU search. Code 9003 writes the scanned text into an EditText. The target
	 * view is found in llCustomFieldsHolder by the id passed back in the "customFieldId" extra.
	 */
	public static void onActivityResultCustomFieldsBarcodeReader(int requestCode, int resultCode, Intent data, LinearLayout llCustomFieldsHolder) {
		// barcode scanned for a relation field
		if (requestCode == 9001) {
			// handle barcode result
			if (resultCode == CommonStatusCodes.SUCCESS) {
				if (data != null) {
					Barcode barcode = data.getParcelableExtra("Barcode");

					int customFieldValuesId = data.getIntExtra("customFieldId", 0);
					// The view id comes back in the result intent. A result without
					// "customFieldId" looks up id 0.
					final ContactsCompletionView tv_values = (ContactsCompletionView) llCustomFieldsHolder.findViewById(customFieldValuesId);
					AdapterUpdaterTaskProductFromSKU.AsyncListenerSKUSearch loadFromBarcodeInterface = new AdapterUpdaterTaskProductFromSKU.AsyncListenerSKUSearch() {
						@Override
						public void onComplete(Boolean success, List<ModelQuickSearchResultsResult> qsrItems) {
							// Only the first search hit becomes a chip. Any other hits are
							// dropped.
							if (success) {
								ModelRelationChips modelRelationChips = new ModelRelationChips(
										false, "related", qsrItems.get(0).id, qsrItems.get(0).name, "",
										qsrItems.get(0).type,"", qsrItems.get(0)._inputtext);
								tv_values.addObjectSync(modelRelationChips);
							}
						}
					};
					// The scanned value is wrapped in double quotes before the SKU search.
					new AdapterUpdaterTaskProductFromSKU(loadFromBarcodeInterface, AuthImageDownloader.context, "\"" + barcode.displayValue + "\"").execute();
					Log.d("TEAMGRAM", "fCustomAppCreate onActivityResult requestCode:" + requestCode + " - resultCode:" + resultCode + " - barcode.displayValue:" + barcode.displayValue);
				} else {
					Log.e("TEAMGRAM", "fCustomAppCreate onActivityResult requestCode:" + requestCode + " - resultCode:" + resultCode + " - barcode failed.");
				}
			} else {
				Log.e("TEAMGRAM", "fCustomAppCreate onActivityResult requestCode:" + requestCode + " - resultCode:" + resultCode + " - barcode failed. errorcode: " + CommonStatusCodes.getStatusCodeString(resultCode));
			}
		}
		// barcode scanned for a text field
		if (requestCode == 9003) {
			// handle barcode result
			if (resultCode == CommonStatusCodes.SUCCESS) {
				if (data != null) {
					Barcode barcode = data.getParcelableExtra("Barcode");

					int customFieldValuesId = data.getIntExtra("customFieldId", 0);
					// For text fields the scan is written straight into the view, with no lookup.
					final EditText tv_values = (EditText) llCustomFieldsHolder.findViewById(customFieldValuesId);
					tv_values.setText(barcode.displayValue);
					Log.d("TEAMGRAM", "fCustomAppCreate onActivityResult requestCode:" + requestCode + " - resultCode:" + resultCode + " - barcode.displayValue:" + barcode.displayValue);
				} else {
					Log.e("TEAMGRAM", "fCustomAppCreate onActivityResult requestCode:" + requestCode + " - resultCode:" + resultCode + " - barcode failed.");
				}
			} else {
				Log.e("TEAMGRAM", "fCustomAppCreate onActivityResult requestCode:" + requestCode + " - resultCode:" + resultCode + " - barcode failed. errorcode: " + CommonStatusCodes.getStatusCodeString(resultCode));
			}
		}

	}

	/**
	 * Routes the picture flow for a profile picture. Code 6 means a file was picked and code 5
	 * means a photo was taken; both go on to a square UCrop. UCrop.REQUEST_CROP then records the
	 * cropped path and shows it in iv_picture.
	 */
	public static void onActivityResultProfilePic(int requestCode, int resultCode, Intent data, Activity activity, Fragment fragment, ModelCameraFile modelCameraFileProfilePic, ImageView iv_picture, int defaultres) {
		Log.d("TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultProfilePic fired. requestCode:" + requestCode + " - resultCode:" + resultCode + " - fragment:" + fragment + " - modelCameraFileProfilePic:" + modelCameraFileProfilePic);

		// picture chosen from the file manager
		if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
			Uri selectedImageUri = data.getData();

			String filemanagerstring = selectedImageUri.getPath();
			// A resolved file path is preferred. If it cannot be resolved, the content Uri itself
			// is handed to UCrop.
			String selectedImagePath = CommonFunctions.getPath(activity, selectedImageUri);
			Log.d("TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultProfilePic requestCode: " + requestCode + " - filemanagerstring:" + filemanagerstring + " - selectedImagePath:" + selectedImagePath);
			UCrop.Options options = new UCrop.Options();
			options.setShowCropGrid(true);
			options.setShowCropFrame(true);
			if (selectedImagePath != null) {
				// Source and destination are the same file, so the crop overwrites the picked
				// image in place.
				UCrop.of(Uri.parse(new File("file:///" + selectedImagePath).toString()), Uri.parse(new File("file:///" + selectedImagePath).toString()))
						.withAspectRatio(1, 1)
						.withOptions(options)
						.start(activity, fragment);
			} else {
				UCrop.of(selectedImageUri, selectedImageUri)
						.withAspectRatio(1, 1)
						.withOptions(options)
						.start(activity, fragment);
			}
		}
		// picture taken with the camera
		if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
			// The camera result carries no data here. The photo is read from the file stored in
			// modelCameraFileProfilePic before the camera was started.
			File cameraFile = modelCameraFileProfilePic.CameraFile;
			if (cameraFile != null) {
				// The photo is decoded sampled against 1000x700 and rewritten over the original as
				// JPEG quality 90. UCrop therefore works on the reduced file, not the full-size
				// capture.
				Bitmap bitmap = CommonFunctions.decodeSampledBitmapFromFile(cameraFile.getAbsolutePath(), 1000, 700);
				ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
				boolean isCompressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayStream);
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultProfilePic isCompressed: " + isCompressed + " - cameraFilePP.getPath:" + cameraFile.getPath());
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(cameraFile);
					try {
						fos.write(byteArrayStream.toByteArray());
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultProfilePic requestCode: " + requestCode + " - cameraFilePP.getPath:" + cameraFile.getPath());

						UCrop.Options options = new UCrop.Options();
						options.setShowCropGrid(true);
						options.setShowCropFrame(true);
						// The crop only starts after the reduced bytes are written. If the write
						// fails, no crop is launched.
						UCrop.of(Uri.parse(new File("file:///" + cameraFile.getPath()).toString()), Uri.parse(new File("file:///" + cameraFile.getPath()).toString()))
								.withAspectRatio(1, 1)
								.withOptions(options)
								.start(activity, fragment);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							// The stream is closed whether or not the write succeeded.
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultProfilePic requestCode: " + requestCode + " - cameraFile == null");
			}
		}

		if (requestCode == UCrop.REQUEST_CROP) {
			if (resultCode == Activity.RESULT_OK) {
				Uri mImageUri = UCrop.getOutput(data);
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultProfilePic requestCode: " + requestCode + " - mImageUri:" + mImageUri);
				if (modelCameraFileProfilePic == null) modelCameraFileProfilePic = new ModelCameraFile();
				// The cropped path replaces the stored camera path, so later reads of
				// CameraFilePath see the crop output.
				modelCameraFileProfilePic.CameraFilePath = mImageUri.getPath();
				modelCameraFileProfilePic.CopyProfilePicture = false;
				String imagePath = null;
				if (mImageUri != null) imagePath = mImageUri.getPath();

				// A null path falls back to the default image inside prepareSelectedPicture.
				prepareSelectedPicture(imagePath, iv_picture, defaultres);

			} else if (resultCode == UCrop.RESULT_ERROR) {
				final Throwable cropError = UCrop.getError(data);
				// UCrop may report an error without a Throwable. In that case a generic message is
				// shown instead.
				if (cropError != null) {
					Log.e("TEAMGRAM", "CustomFieldDataCreateHelper  onActivityResultProfilePic handleCropError: ", cropError);
					Snackbar.make(activity.findViewById(android.R.id.content), cropError.getMessage(), Snackbar.LENGTH_LONG).show();
				} else {
					Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.unexpected_error), Snackbar.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Shows the picked image, or the default resource when the path is null or empty. The view's
	 * tag is the selected path, or null when there is no picture, so the tag tells callers whether
	 * a picture is set.
	 */
	public static void prepareSelectedPicture(String imagePath, ImageView iv_picture, int defaultres) {

		iv_picture.setTag(imagePath);
		if (imagePath == null || imagePath.isEmpty()) {
			iv_picture.setImageResource(defaultres);
			iv_picture.setTag(null);

		} else {

			//display selected picture
			ImageLoader.getInstance().displayImage("file:///" + imagePath, iv_picture, MyApplication.getDisplayImageOptionsStubFile());
		}
	}

	/**
	 * Handles permission results for one custom field. Only image fields (type 6) react, and only
	 * when requestCode matches one of the codes derived from that field's Order. On a grant, the
	 * action that asked for the permission is restarted under the same code.
	 */
	private static void onRequestPermissionsResultInternal(int requestCode, String[] permissions, int[] grantResults, final Activity activity, final Fragment fragment, ModelCameraFile modelCameraFileProfilePic, int customFieldType, int order) {
		// image custom field
		if (customFieldType == 6) {
			// request codes are the field order followed by the action digit
			int REQUEST_CHOOSE_PIC_REQUESTCODE = Integer.valueOf(String.valueOf(order) + String.valueOf(1));
			// Each action's request code is built from the field's Order with a digit appended.
			// For example, Order 4 gives 41 (choose picture), 42 (take photo) and 43 (choose
			// file). Order 12 gives 121, 122 and 123.
			int REQUEST_TAKE_PHOTO_REQUESTCODE = Integer.valueOf(String.valueOf(order) + String.valueOf(2));
			int REQUEST_CHOOSE_FIEL_REQUESTCODE = Integer.valueOf(String.valueOf(order) + String.valueOf(3));

			// These single-permission branches read only grantResults[0], so they expect at least
			// one result.
			if (REQUEST_CHOOSE_PIC_REQUESTCODE == requestCode) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultInternal " + "IMAGE WRITE_EXTERNAL_STORAGE PERMISSION_GRANTED");
					choosePictureIntent(fragment, "*/*", activity.getString(R.string.note_choosepicture), REQUEST_CHOOSE_PIC_REQUESTCODE);
				} else {
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultInternal " + "IMAGE WRITE_EXTERNAL_STORAGE PERMISSION_DENIED");
					KeyboardHelper.hideKeyboard(activity);
					// On denial the keyboard is hidden first so the Snackbar is not covered. Its
					// action opens this app's system settings page so the permission can be
					// granted there.
					Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
							.setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
											Uri.parse("package:" + fragment.getContext().getPackageName()));
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									// The settings screen is started in its own task.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									activity.startActivity(intent);
								}
							})
							.show();
				}
			}
			if (REQUEST_CHOOSE_FIEL_REQUESTCODE == requestCode) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultInternal " + "FILE WRITE_EXTERNAL_STORAGE PERMISSION_GRANTED");
					choosePictureIntent(fragment, "image/*", activity.getString(R.string.note_choosefile), REQUEST_CHOOSE_FIEL_REQUESTCODE);
				} else {
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultInternal " + "FILE WRITE_EXTERNAL_STORAGE PERMISSION_DENIED");
					KeyboardHelper.hideKeyboard(activity);
					Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
							.setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
											Uri.parse("package:" + fragment.getContext().getPackageName()));
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									activity.startActivity(intent);
								}
							})
							.show();
				}
			}

			if (REQUEST_TAKE_PHOTO_REQUESTCODE == requestCode) {
				// Both permissions are first seeded as granted. Any permission the system did not
				// report then cannot block the photo; only a reported denial can.
				Map<String, Integer> perms = new HashMap<>();
				// Initial
				perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
				perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
				// Fill with results
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);
				// Both storage and camera must be granted before the camera is started.
				if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					// All Permissions Granted
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultInternal " + "CAMERA PERMISSION_GRANTED");
					takePictureIntent(activity, fragment, REQUEST_TAKE_PHOTO_REQUESTCODE, modelCameraFileProfilePic);

				} else {
					// Storage and camera denials are checked separately. When both are denied,
					// both messages are shown.
					if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultInternal " + "WRITE_EXTERNAL_STORAGE PERMISSION_DENIED");
						KeyboardHelper.hideKeyboard(activity);
						Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
								.setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
												Uri.parse("package:" + fragment.getContext().getPackageName()));
										intent.addCategory(Intent.CATEGORY_DEFAULT);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										activity.startActivity(intent);
									}
								})
								.show();
					}
					if (perms.get(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultInternal " + "CAMERA PERMISSION_DENIED");
						KeyboardHelper.hideKeyboard(activity);
						Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
								.setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
												Uri.parse("package:" + fragment.getContext().getPackageName()));
										intent.addCategory(Intent.CATEGORY_DEFAULT);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										activity.startActivity(intent);
									}
								})
								.show();
					}

				}
			}
		}
	}

	/**
	 * Offers the result to every field of the edited record. Each field checks whether the code is
	 * one of its own, so at most the matching field acts.
	 */
	public static void onRequestPermissionsResultForEdit(int requestCode, String[] permissions, int[] grantResults, final Activity activity, final Fragment fragment, ModelCameraFile modelCameraFileProfilePic, List<ModelCustomFieldDatas> customFieldDatas) {
		Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultForEdit requestCode:" + requestCode);
		// With no field list there is nothing to match against.
		if (customFieldDatas == null) {
			Log.e("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultForEdit customFieldDatas == null");
			return;
		}
		for (ModelCustomFieldDatas customFieldData :
				customFieldDatas) {
			onRequestPermissionsResultInternal(requestCode, permissions, grantResults,
					activity, fragment, modelCameraFileProfilePic,
					customFieldData.CustomFieldType, customFieldData.Order);
		}
	}

	/**
	 * Same routing as the edit variant, but over field definitions, which use Type where data rows
	 * use CustomFieldType.
	 */
	public static void onRequestPermissionsResultForCreate(int requestCode, String[] permissions, int[] grantResults, final Activity activity, final Fragment fragment, ModelCameraFile modelCameraFileProfilePic, List<ModelCustomFields> customFields) {
		Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultForCreate requestCode:" + requestCode);
		if (customFields == null) {
			Log.e("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultForEdit customFields == null");
			return;
		}
		for (ModelCustomFields customFieldData :
				customFields) {
			onRequestPermissionsResultInternal(requestCode, permissions, grantResults,
					activity, fragment, modelCameraFileProfilePic,
					customFieldData.Type, customFieldData.Order);
		}
	}

	/**
	 * Permission results for the profile picture, which uses the fixed codes 6 (file) and 5
	 * (camera). On a grant the same code is reused to start the chooser or camera, so
	 * onActivityResultProfilePic sees the matching code.
	 */
	public static void onRequestPermissionsResultProfilePic(int requestCode, String[] permissions, int[] grantResults, final Activity activity, final Fragment fragment, ModelCameraFile modelCameraFileProfilePic) {
		Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultProfilePic requestCode:" + requestCode);
		// Check for the file manager request
		if (6 == requestCode) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultProfilePic " + "FILE WRITE_EXTERNAL_STORAGE PERMISSION_GRANTED");
				choosePictureIntent(fragment, "image/*", activity.getString(R.string.note_choosefile), 6);
			} else {
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultProfilePic " + "FILE WRITE_EXTERNAL_STORAGE PERMISSION_DENIED");
				KeyboardHelper.hideKeyboard(activity);
				Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
						.setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
										Uri.parse("package:" + fragment.getContext().getPackageName()));
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activity.startActivity(intent);
							}
						})
						.show();
			}

		}
		// Check for the camera request
		if (5 == requestCode) {
			// As with image fields, both permissions are seeded as granted. Only results actually
			// reported can deny them.
			Map<String, Integer> perms = new HashMap<>();
			// Initial
			perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
			perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
			// Fill with results
			for (int i = 0; i < permissions.length; i++)
				perms.put(permissions[i], grantResults[i]);
			if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				// All Permissions Granted
				Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultProfilePic " + "CAMERA PERMISSION_GRANTED");
				// The camera request code 5 matches the camera branch in
				// onActivityResultProfilePic.
				takePictureIntent(activity, fragment, 5, modelCameraFileProfilePic);


			} else {
				if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultProfilePic " + "WRITE_EXTERNAL_STORAGE PERMISSION_DENIED");
					KeyboardHelper.hideKeyboard(activity);
					Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
							.setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
											Uri.parse("package:" + fragment.getContext().getPackageName()));
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									activity.startActivity(intent);
								}
							})
							.show();
				}
				if (perms.get(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					Log.d("TEAMGRAM", "CustomFieldDataCreateHelper onRequestPermissionsResultProfilePic " + "CAMERA PERMISSION_DENIED");
					KeyboardHelper.hideKeyboard(activity);
					Snackbar.make(activity.findViewById(android.R.id.content), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
							.setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
											Uri.parse("package:" + fragment.getContext().getPackageName()));
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									activity.startActivity(intent);
								}
							})
							.show();
				}

			}

		}
	}
}
