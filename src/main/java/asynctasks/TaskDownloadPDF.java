/*
 * Downloads a server-generated PDF for one record into a folder under the external cache
 * directory, as an AsyncTask that shows a progress dialog while it runs. onPreExecute shows the
 * dialog on the UI thread. doInBackground records a start time and calls Download on a worker
 * thread. onPostExecute sends timing and event hits to the analytics tracker, closes the dialog
 * and hands the file name and success flag to the listener. The Context must be an Activity,
 * because both the cancel button and onPostExecute cast it.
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
import helpers.Constants;
import helpers.image.AuthImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes no parameters, publishes progress as strings and returns a Boolean that is true when the
 * file was written.
 */
public class TaskDownloadPDF extends AsyncTask<Void, String, Boolean> {

    /**
     * Called without a null check in onPostExecute, so it must be non-null by the time the task
     * finishes.
     */
    public AsyncListenerDownloadPDF listener;
    private Context ctx;
    private ProgressDialog dialog;
    private int id;
    /**
     * One of the Constants.PDFType_* values; Download uses it to choose the endpoint.
     */
    private int pdfType;
    /**
     * Set at the top of doInBackground, so the measured time excludes building and showing the
     * dialog.
     */
    private long startTime;
    /**
     * Name of the output file inside the cache folder; it is also passed back to the listener so
     * the caller can find the file.
     */
    private String filename;

    // Define the AsyncListener interface
    public interface AsyncListenerDownloadPDF {
        void onComplete(String filename, Boolean success);
    }

    public TaskDownloadPDF(AsyncListenerDownloadPDF listener, Context ctx, int id, String filename, int pdfType) {
        this.setListener(listener);
        this.ctx = ctx;
        this.id = id;
        this.filename = filename;
        this.pdfType = pdfType;
    }

    public void setListener(AsyncListenerDownloadPDF listener) {
        Log.d("CRMAPP", "TaskDownloadPDF - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is indeterminate and not cancelable by back press or an outside touch, so its
        // negative button is the only way for the user to close it early.
        dialog = new ProgressDialog(this.ctx);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancels only if the task has not already finished. A cancelled AsyncTask runs
                // onCancelled instead of onPostExecute, so the listener gets no callback in that
                // case.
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
        // The first value must be a decimal integer string; any other text throws
        // NumberFormatException on the UI thread.
        dialog.setProgress(Integer.parseInt(values[0]));
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Log.d("CRMAPP", "TaskDownloadPDF - doInBackground - calling controllers.cFile.Download");
        startTime = System.currentTimeMillis();

        return Download(this.ctx, this.id, this.filename, this.pdfType);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Milliseconds from the start of doInBackground to now; for example, a start at 1000 and a
        // now of 3500 gives 2500.
        long loadTime = System.currentTimeMillis() - startTime;

        // tracker
        Tracker t = MyApplication.getGaTracker();
        t.send(new HitBuilders.TimingBuilder()
                .setCategory("Download")
                .setValue(loadTime)
                .setVariable("DownloadPDF")
                .setLabel(null)
                .build());

        Log.d("CRMAPP", "TaskDownloadPDF - onPostExecute - loadTime:" + loadTime);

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
        // Config reads the selected domain from the default shared preferences, and that domain
        // becomes the event action.
        Config config = new Config(sharedPreferences);

        t.send(new HitBuilders.EventBuilder()
                .setCategory("DownloadFile")
                .setAction(config.SelectedDomain())
                .setLabel(null)
                .build());

        // Reached on both success and failure; the listener tells them apart by result.
        listener.onComplete(this.filename, result);
    }



    /**
     * Builds the endpoint URL, opens a stream through AuthImageDownloader and copies it into the
     * cache folder. result starts as true. It becomes false on an IOException while opening the
     * stream, or on any exception while writing or closing the output file. The method performs
     * network and file I/O, so it must run off the UI thread.
     */
    public Boolean Download(Context ctx, int id, String filename, int pdfType) {
        Log.d("CRMAPP", "TaskDownloadPDF - Get fired");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);            //to get values
        Config config = new Config(sharedPreferences);

        String URL = "";
        Boolean result = true;
        // SelectedLanguage(true) supplies the lang query parameter for every endpoint below.
        String lang = config.SelectedLanguage(true);

        // Order, Proposal and Purchase share the getPdf endpoint keyed by salesId, while the other
        // types each have their own endpoint keyed by id. The int is formatted with %s, so id 42
        // yields salesId=42.
        switch (pdfType) {
            case Constants.PDFType_Order:
                URL = String.format("https://www.crmportal.example/%s/common/getPdf?salesId=%s&lang=%s", config.SelectedDomain(), id, lang);
                break;
            case Constants.PDFType_Proposal:
                URL = String.format("https://www.crmportal.example/%s/common/getPdf?salesId=%s&lang=%s", config.SelectedDomain(), id, lang);
                break;
            case Constants.PDFType_CustomApplicationForm:
                URL = String.format("https://www.crmportal.example/%s/common/GetCustomApplicationFormPdf?id=%s&lang=%s", config.SelectedDomain(), id, lang);
                break;
            case Constants.PDFType_Accounting:
                URL = String.format("https://www.crmportal.example/%s/common/GetAccountingItemPdf?id=%s&lang=%s", config.SelectedDomain(), id, lang);
                break;
            case Constants.PDFType_Purchase:
                URL = String.format("https://www.crmportal.example/%s/common/getPdf?salesId=%s&lang=%s", config.SelectedDomain(), id, lang);
                break;
            case Constants.PDFType_Task:
                URL = String.format("https://www.crmportal.example/%s/common/GetTaskPdf?id=%s&lang=%s", config.SelectedDomain(), id, lang);
                break;
            case Constants.PDFType_Product:
                URL = String.format("https://www.crmportal.example/%s/common/GetProductPdf?id=%s&lang=%s", config.SelectedDomain(), id, lang);
                break;
            default:
                break;
        }

        try {
            AuthImageDownloader imageDownloader = new AuthImageDownloader(ctx, 10*1000, 10*1000);

            File dir = null;
            InputStream inputStream = null;

            // The stream is opened before any file is touched, so if getStream throws, an earlier
            // copy of the file stays in place.
            inputStream = imageDownloader.getStream(URL, null);
            // Uses the Context held statically by AuthImageDownloader, not the ctx argument, to
            // locate the external cache directory.
            dir = new File(AuthImageDownloader.context.getExternalCacheDir() + "/TeamGram/" );

            // CommonFunctions.createNoMediaFile is called only when the folder is first created.
            if (!dir.exists()) {
                dir.mkdir();
                CommonFunctions.createNoMediaFile(dir);
            }

            File file = null;
            OutputStream output = null;
            try {
                file = new File(dir, filename);
                // An earlier file with the same name is removed, so each download replaces it.
                if (file.exists()) {
                    file.delete();
                }

                output = new FileOutputStream(file);

                // Copies the stream in 1024-byte chunks and writes only count bytes each time. For
                // example, a 2348-byte response takes two full reads followed by one 300-byte
                // read.
                byte output32[] = new byte[1024];
                int count = 0;
                while ((count = inputStream.read(output32)) != -1) {
                    output.write(output32, 0, count);
                }
                output.flush();
            }
            catch (Exception e) {
                e.printStackTrace();
                // A write failure can leave a partial file on disk; the false result is the only
                // signal of that.
                result = false;
            }
            finally {
                // Closing in finally releases the file handle even after a failed copy. A close
                // error also marks the download as failed, because buffered bytes may not have
                // reached the file.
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

            // A failure to close the input stream is only logged and does not change the result,
            // because the file has already been written by this point.
            try {
                inputStream.close();
                inputStream = null;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        catch (java.io.IOException e) {
            // Reached mainly when getStream throws; in that case no file has been created or
            // deleted.
            result = false;
        }

        return result;
    }

}
