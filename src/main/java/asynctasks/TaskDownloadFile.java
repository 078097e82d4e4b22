/*
 * Downloads a file from a URL into a subfolder of the app's external cache directory while a
 * horizontal progress dialog shows the percentage. doInBackground runs Download on the worker
 * thread. Download reads the response from AuthImageDownloader in 1 KB chunks, writes it to the
 * file and publishes a percentage worked out from the bytes read and the declared size.
 * onProgressUpdate passes each percentage to the dialog. onPostExecute reports the elapsed time
 * and a download event tagged with the selected domain to the analytics tracker, dismisses the
 * dialog, and gives the listener the file name, content type and success flag.
 */
package asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.image.AuthImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TaskDownloadFile extends AsyncTask<Void, String, Boolean> {
    public AsyncListenerDownloadFile listener;
    private Context ctx;
    private String url;
    private String filename;
    private String contentType;
    private long startTime = 0;
    /**
     * Declared size in bytes, used only as the divisor for the percentage. A value of 0 turns
     * progress updates off.
     */
    private int contentSize;

    public void setListener(AsyncListenerDownloadFile listener) {
        Log.d("TEAMGRAM", "TaskDownloadFile - setListener fired");
        this.listener = listener;
    }

    private ProgressDialog dialog;

    public interface AsyncListenerDownloadFile {
        void onComplete(String Filename, String ContentType, Boolean Downloaded);
    }


    public TaskDownloadFile(AsyncListenerDownloadFile listener, Context c, String pUrl, String pFilename, String pContentType, int pContentSize) {
        setListener(listener);
        ctx = c;
        url = pUrl;
        filename = pFilename;
        contentType = pContentType;
        contentSize = pContentSize;
    }

    @Override
    protected void onPreExecute() {
        Activity a = (Activity) ctx;
        dialog = new ProgressDialog(ctx);
        // A horizontal ProgressDialog has a default maximum of 100, so the published percentages
        // map straight onto the bar.
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Cancelling by back or outside touch is turned off, so only the negative button can close
        // the dialog early.
        dialog.setCancelable(false);

        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ctx.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // cancel(true) interrupts the copy loop's thread. A cancelled task skips
                        // onPostExecute, so the listener is not told about the cancellation.
                        if (getStatus() != Status.FINISHED) {
                            cancel(true);
                            final Snackbar mSnackBar = Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), ctx.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG);
                            mSnackBar.show();
                        }
                        dialogInterface.dismiss();
                    }
                });

        dialog.show();
    }

    @Override
    protected void onProgressUpdate(String... percentage) {
        // Progress is published as strings because the task's progress type is String, so each
        // value is parsed back to an int here.
        dialog.setProgress(Integer.parseInt(percentage[0]));
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskDownloadFile - doInBackground - calling controllers.cFile.Download");
        startTime = System.currentTimeMillis();
        // Download runs on the worker thread and returns true only when the whole stream has been
        // written and the file closed.
        Boolean isDownloaded = this.Download(ctx, url, filename, contentSize);
        return isDownloaded;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Calculating the load time
        long loadTime = System.currentTimeMillis() - startTime;
        // Google Analytics
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Download")
                .setValue(loadTime)
                .setVariable("DownloadFile")
                .setLabel(null)
                .build());
        Log.d("TEAMGRAM", "TaskDownloadFile - onPostExecute - loadTime:" + loadTime);

        Activity a = (Activity) ctx;
        // dismiss the progress dialog after receiving data from API
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
                // nothing
            }
        }

        // save to GA - which file types are downloaded by who.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The event is sent whether or not the download succeeded, with the selected domain from
        // Config as its action.
        Config config = new Config(pref);
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("DownloadFile")
                        .setAction(config.SelectedDomain())
                        .setLabel(null)
                        .build()
        );

        // result is false when the stream could not be opened or the copy failed; the listener is
        // called without a null check.
        listener.onComplete(filename, contentType, result);
    }

    /**
     * Returns false when getStream throws an IOException, or when anything in the write block
     * throws. In the second case the exception is printed and the input stream is still closed.
     */
    public Boolean Download(Context ctx, String urlString, String filename, int pContentSize) {
        Log.d("TEAMGRAM", "TaskDownloadFile - Get fired");
        Boolean downloaded = false;
        AuthImageDownloader authImageDownloader = new AuthImageDownloader(ctx, 10000, 10000);
        InputStream is = null;
        try {
            is = authImageDownloader.getStream(urlString, null);
            // The folder path is built from the static AuthImageDownloader.context, not from the
            // ctx parameter.
            File filedir = new File(AuthImageDownloader.context.getExternalCacheDir() + "/TeamGram/");
            if (!filedir.exists()) {
                // mkdir creates only the last folder level. The no-media marker is added only when
                // the folder is new.
                filedir.mkdir();
                // Create .nomedia by default to not show in Gallery
                CommonFunctions.createNoMediaFile(filedir);
            }
            try {
                File getfile = new File(filedir, filename);
                // Rejects names that resolve outside the folder. For example, "../x.pdf" becomes a
                // path in the cache directory itself, which does not start with the folder path
                // plus a separator. The IOException is caught by the inner catch, so the method
                // returns false.
                if (!getfile.getCanonicalPath().startsWith(filedir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid file name: " + filename);
                }
                FileOutputStream outputStream = new FileOutputStream(getfile);
                try {
                    byte[] buffer = new byte[1024];
                    long total = 0;
                    int count;
                    // read returns -1 at the end of the stream; count can be less than 1024 on any
                    // chunk, so only count bytes are written.
                    while ((count = is.read(buffer)) != -1) {
                        total += count;
                        // publishing the progress....
                        double pbr;
                        // Trick to support large files
                        long totalx = total * 100;
                        // Integer division by the declared size; a size of 0 skips the progress
                        // update, and a server sending more than the declared size pushes the
                        // value past 100.
                        if (pContentSize != 0) {
                            // total is a long, so multiplying by 100 before dividing keeps whole
                            // percentages without int overflow on large files. For example, 512000
                            // bytes read of 1024000 gives 51200000 / 1024000 = 50, while 1023 of
                            // 2048 gives 102300 / 2048 = 49, truncated.
                            pbr = totalx / pContentSize;
                            publishProgress("" + (int) pbr);
                        }
                        outputStream.write(buffer, 0, count);
                    }
                    outputStream.flush();
                } finally {
                    // Closing in finally releases the file handle even when a read or write throws
                    // partway through.
                    outputStream.close();
                }
                // Reached only when the copy loop, flush and close all finish without an
                // exception.
                downloaded = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    // Closing the input in finally runs on both success and failure. Only an
                    // IOException from close is caught here.
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

        } catch (IOException e) {
            downloaded = false;
        }
        return downloaded;
    }

}
