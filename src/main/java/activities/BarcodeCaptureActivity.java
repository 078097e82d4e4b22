/*
 * Scans a barcode with the device camera and returns it to the caller as the activity result.
 * onCreate builds a full-screen SurfaceView, a barcode detector whose processor sets the result
 * and finishes on the first frame containing any barcode, and a CameraSource that feeds camera
 * frames to that detector. The camera is started through startCamera, which runs both when the
 * surface is created and when camera permission is granted, because either event may happen last.
 * Destroying the surface stops the camera, and onDestroy releases it.
 */
package activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * Shows the camera and returns the first barcode read, as the "Barcode" extra (with the caller's
 * "customFieldId" echoed back) under CommonStatusCodes.SUCCESS. Extra "AutoFocus" turns on
 * continuous focus.
 */
public class BarcodeCaptureActivity extends Activity implements SurfaceHolder.Callback {
    private SurfaceView preview;
    private CameraSource cameraSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preview = new SurfaceView(this);
        setContentView(preview);

        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this).build();
        // Called with each frame's detections; nothing happens until a frame holds at least one
        // barcode.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() > 0) {
                    Intent data = new Intent();
                    // When one frame holds several barcodes, valueAt(0) takes the entry with the
                    // smallest key in the SparseArray, and the rest are dropped.
                    data.putExtra("Barcode", barcodes.valueAt(0));
                    // The caller's customFieldId is echoed back so the caller can tell which field
                    // the scan belongs to; it is 0 when the caller did not pass one.
                    data.putExtra("customFieldId", getIntent().getIntExtra("customFieldId", 0));
                    setResult(CommonStatusCodes.SUCCESS, data);
                    finish();
                }
            }
        });
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(getIntent().getBooleanExtra("AutoFocus", false))
                .build();
        preview.getHolder().addCallback(this);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The result comes back through onRequestPermissionsResult, which does not check this
            // request code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        }
    }

    private void startCamera() {
        // Both conditions must hold, because the surface and the permission can become ready in
        // either order; calls made too early return without doing anything.
        if (preview.getHolder().getSurface().isValid() && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                cameraSource.start(preview.getHolder());
            } catch (IOException e) {
                // A failed start closes the activity without calling setResult, so the caller
                // receives RESULT_CANCELED.
                Log.e("CRMAPP", "BarcodeCaptureActivity - camera start failed: " + e);
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, which the platform sends when the request is interrupted,
        // is treated like a denial and closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only stopped here; release waits for onDestroy so the same CameraSource can start again
        // if the surface is recreated.
        cameraSource.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraSource.release();
    }
}
