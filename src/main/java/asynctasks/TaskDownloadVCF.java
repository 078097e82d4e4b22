/*
 * Downloads a vCard export for one contact, company or lead into a folder under the external cache
 * directory, as an AsyncTask with a progress dialog. The UI thread shows the dialog in
 * onPreExecute. The worker thread timestamps the start and calls Download, which chooses an
 * endpoint from entityType and streams the response into the named file. Back on the UI thread,
 * onPostExecute sends timing and event hits, closes the dialog and reports the file name and
 * success flag to the listener. The Context must be an Activity, because it is cast in the cancel
 * handler and in onPostExecute.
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
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.image.AuthImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes no parameters, publishes string progress values and returns whether the file was written.
 */
public class TaskDownloadVCF extends AsyncTask<Void, String, Boolean> {

    /**
     * Invoked unconditionally at the end of onPostExecute, so it must be non-null by then.
     */
    public AsyncListenerDownloadVCF listener;
    private Context ctx;
    private ProgressDialog dialog;
    private int id;
    /**
     * Matched case-sensitively against "Individual", "Party" and "Lead" in Download.
     */
    private String entityType;
    private long startTime;
    /**
     * Output file name inside the cache folder, returned to the listener together with the result.
     */
    private String filename;

    // Define the AsyncListener interface
    public interface AsyncListenerDownloadVCF {
        void onComplete(String filename, Boolean success);
    }

    public TaskDownloadVCF(AsyncListenerDownloadVCF listener, Context ctx, int id, String filename, String entityType) {
        this.setListener(listener);
        this.ctx = ctx;
        this.id = id;
        this.filename = filename;
        this.entityType = entityType;
    }

    public void setListener(AsyncListenerDownloadVCF listener) {
        Log.d("CRMAPP", "TaskDownloadVCF - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(this.ctx);
        dialog.setIndeterminate(true);
        // Back press and outside touches cannot close the dialog; only its negative button can.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling a running task means onPostExecute is skipped, so no completion
                // callback follows a user cancel.
                if (getStatus() != AsyncTask.Status.FINISHED) {
                    cancel(true);
                    Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), ctx.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Throws NumberFormatException if the first value is not a decimal integer string.
        dialog.setProgress(Integer.parseInt(values[0]));
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Log.d("CRMAPP", "TaskDownloadVCF - doInBackground - calling controllers.cFile.Download");
        startTime = System.currentTimeMillis();

        return Download(this.ctx, this.id, this.filename, this.entityType);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Elapsed milliseconds measured from the start of doInBackground.
        long loadTime = System.currentTimeMillis() - startTime;

        // tracker
        Tracker t = MyApplication.getGaTracker();
        t.send(new HitBuilders.TimingBuilder()
                .setCategory("Download")
                .setValue(loadTime)
                .setVariable("DownloadVCF")
                .setLabel(null)
                .build());

        Log.d("CRMAPP", "TaskDownloadVCF - onPostExecute - loadTime:" + loadTime);

        Activity act = (Activity) ctx;

        // Dismiss the progress dialog
        if (dialog != null && dialog.isShowing())
        {
            try{
                dialog.dismiss();
                dialog = null;
            }
            catch (java.lang.Exception ignored)
            {
            }
        }


        // tracker
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(act);            //to get values
        Config config = new Config(sharedPreferences);

        t.send(new HitBuilders.EventBuilder()
                .setCategory("DownloadFileVCF")
                .setAction(config.SelectedDomain())
                .setLabel(null)
                .build());

        // Called for both outcomes, with the Boolean telling them apart.
        listener.onComplete(this.filename, result);
    }



    /**
     * Chooses an export endpoint, opens a stream through AuthImageDownloader and writes it to the
     * named file. result stays true unless opening the stream throws an IOException or writing or
     * closing the output file throws. The method does network and file I/O and must run off the UI
     * thread.
     */
    public Boolean Download(Context ctx, int id, String filename, String entityType) {
        Log.d("CRMAPP", "TaskDownloadVCF - Get fired");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);            //to get values
        Config config = new Config(sharedPreferences);

        String URL = "";
        Boolean result = true;
        String lang = config.SelectedLanguage(true);

        // A switch on a String uses equals, so "Individual" maps to the contacts endpoint, "Party"
        // to companies and "Lead" to Leads. For example, id 7 gives id=7 in the query.
        switch(entityType) {
            case "Individual":
                URL = String.format("https://api.crmportal.example/%s/contacts/ExportAsVCF?id=%s&lang=%s", config.SelectedDomain(), id, lang);
                break;
            case "Party":
                URL = String.format("https://api.crmportal.example/%s/companies/ExportAsVCF?id=%s&lang=%s", config.SelectedDomain(), id, lang);
                break;
            case "Lead":
                URL = String.format("https://api.crmportal.example/%s/Leads/ExportAsVCF?id=%s&lang=%s", config.SelectedDomain(), id, lang);
                break;
            default:
                break;
        }

        try {
            AuthImageDownloader imageDownloader = new AuthImageDownloader(ctx, 10*1000, 10*1000);

            File dir = null;
            InputStream inputStream = null;

            // Opening the stream first means a connection failure leaves any existing file
            // untouched.
            inputStream = imageDownloader.getStream(URL, null);
            // The directory is resolved from AuthImageDownloader's static context, not from the
            // ctx parameter.
            dir = new File(AuthImageDownloader.context.getExternalCacheDir() + "/TeamGram/" );

            // The no-media file is created only together with the folder itself.
            if (!dir.exists()) {
                dir.mkdir();
                CommonFunctions.createNoMediaFile(dir);
            }

            File file = null;
            OutputStream output = null;
            try {
                file = new File(dir, filename);
                // Removing an old file with the same name means the new export replaces it.
                if (file.exists()) {
                    file.delete();
                }

                output = new FileOutputStream(file);

                byte output32[] = new byte[1024];
                int count = 0;
                // read returns -1 at end of stream. Each pass writes exactly the count bytes read,
                // so a 1500-byte body is written as 1024 bytes followed by 476.
                while ((count = inputStream.read(output32)) != -1) {
                    output.write(output32, 0, count);
                }
                output.flush();
            }
            catch (Exception e) {
                e.printStackTrace();
                // Any exception during the copy marks the result as failed, even though a partial
                // file may remain.
                result = false;
            }
            finally {
                // Closing in finally frees the file handle on every path; a close failure also
                // counts as a failed download.
                if (output != null) {
                    try {
                        output.close();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        result = false;
                    }
                    output = null;
                }
            }

            // Errors closing the input stream are only logged and leave result unchanged.
            try {
                inputStream.close();
                inputStream = null;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        catch (java.io.IOException e) {
            // Mostly reached when getStream throws, before any file work has happened.
            result = false;
        }

        return result;
    }

}
