/*
 * Saves edits to an existing product off the UI thread. The constructor captures the product
 * values, including prices with their currency ids, inventory settings, the photo path or clear
 * flag, sharing rights and custom field data, and doInBackground passes them to cProduct.Update in
 * one call while onPreExecute shows a blocking progress dialog with a cancel button. onPostExecute
 * closes the dialog, sends a timing hit, shows a snackbar chosen by HTTP code and then calls the
 * listener, which receives no success flag. The context must be an Activity with a content view,
 * since the handlers cast it and anchor snackbars on android.R.id.content.
 */
package asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import controllers.cProduct;

import helpers.Config;

import java.util.List;

import models.ModelCustomFieldDataEditVo;
import models.ModelResult;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;

//AsyncTask to give call controllers.cProduct.Update
public class TaskProductEdit extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Notified after every result except 401 and cancellation; it carries no outcome, so the
     * caller cannot tell success from failure through it.
     */
    public AsyncListenerProductEdit listener;

    // Declare Variables
    private Context ctx;
    private ProgressDialog dialog;

    /**
     * Identifies the product being updated; passed to cProduct.Update unchanged.
     */
    private int Id;
    private String brand;
    private String model;
    private String description;
    /**
     * Each price travels with its own currency id; the constructor and the Update call both take
     * them in the order selling price, selling currency, purchase price, purchase currency, which
     * differs from the field order here.
     */
    private Double price_selling;
    private Double price_purchase;
    private Integer currencyId_selling;
    private Integer currencyId_purchase;
    private Double vat;

    private String details;
    private Boolean isAvailable;
    private int iProductcategory;

    private String tagList;
    /**
     * Stored alongside clearProfilePhoto; both go to Update as given, and nothing here decides
     * which one applies if both are set.
     */
    private String profilePicPath;
    private Boolean clearProfilePhoto;

    private String sku;
    private String unit;
    private Boolean usesInventory;
    private Double criticalinventory;

    /**
     * Editor and reader rights, canEditSharingRights and the owner are forwarded as given; this
     * task does not inspect them.
     */
    private ModelSecurityRights modelSecurityRightsEditors;
    private ModelSecurityRights modelSecurityRightsReaders;
    private Boolean canEditSharingRights;
    private ModelSecurityRightsOwner modelSecurityRightsOwner;
    /**
     * Held by reference and read on the worker thread in doInBackground.
     */
    private List<ModelCustomFieldDataEditVo> customFieldDatasToSave;

    private long startTime;

    /**
     * The wrapper-typed arguments (Double, Integer, Boolean) are stored as given, null included;
     * only id and iProductcategory are primitive.
     */
    public TaskProductEdit(AsyncListenerProductEdit listener, Context ctx, int id, String brand, String model, String description,
                           Double price_selling, Integer currencyId_selling, Double price_purchase, Integer currencyId_purchase, Double vat,
                           String details, String sku, String unit, Boolean isAvailable, Boolean usesInventory, Double criticalinventory, int iProductcategory, String tagList,
                           String profilePicPath, Boolean clearProfilePhoto, ModelSecurityRights modelSecurityRightsEditors, ModelSecurityRights modelSecurityRightsReaders,
                           Boolean canEditSharingRights, ModelSecurityRightsOwner modelSecurityRightsOwner,
                           List<ModelCustomFieldDataEditVo> customFieldDatasToSave) {

        setListener(listener);
        this.ctx = ctx;
        this.Id=id;
        this.brand=brand;
        this.model=model;
        this.description=description;
        this.price_selling=price_selling;
        this.price_purchase=price_purchase;
        this.currencyId_selling=currencyId_selling;
        this.currencyId_purchase=currencyId_purchase;
        this.vat=vat;
        this.details=details;
        this.isAvailable=isAvailable;
        this.iProductcategory=iProductcategory;
        this.tagList =tagList;
        this.profilePicPath = profilePicPath;
        this.clearProfilePhoto = clearProfilePhoto;
        this.sku=sku;
        this.unit=unit;
        this.usesInventory=usesInventory;
        this.criticalinventory=criticalinventory;

        this.modelSecurityRightsEditors=modelSecurityRightsEditors;
        this.modelSecurityRightsReaders=modelSecurityRightsReaders;
        this.canEditSharingRights=canEditSharingRights;
        this.modelSecurityRightsOwner=modelSecurityRightsOwner;
        this.customFieldDatasToSave=customFieldDatasToSave;
    }

    public void setListener(AsyncListenerProductEdit listener) {
        Log.d("TEAMGRAM", "TaskProductEdit - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Precondition: ctx must be an Activity, or this cast throws before the dialog exists.
        final Activity activity = (Activity) ctx;
        // Create a progressdialog
        dialog = new ProgressDialog(ctx);
        // Set progressdialog title
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        // Set progressdialog message
        dialog.setMessage(ctx.getString(R.string.product_saving));
        dialog.setIndeterminate(true);
        // Set progressdialog not cancelable
        dialog.setCancelable(false);

        //the cancel button
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            // Cancels only an unfinished task; a cancelled AsyncTask skips onPostExecute, so the
            // listener is not called and the dialog is dismissed here.
            public void onClick(DialogInterface dialog, int which) {

                if (getStatus()!= AsyncTask.Status.FINISHED) {
                    cancel(true);

                    Snackbar snackbar = Snackbar.make(((Activity) TaskProductEdit.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }

                dialog.dismiss();
            }

        });

        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... params) {

        Log.d("TEAMGRAM", "TaskProductEdit - doInBackground - calling controllers.cProduct.Update");

        startTime = System.currentTimeMillis();

        // The argument order must match cProduct.Update's parameters exactly; neighbours share
        // types (Double prices and vat, Integer currency ids, several Strings), so a swap would
        // still compile but send values in the wrong slots.
        return cProduct.Update(ctx, this.Id, this.brand, this.model, this.description, this.price_selling,
                this.currencyId_selling, this.price_purchase, this.currencyId_purchase, this.vat, this.details, this.sku, this.unit, this.isAvailable,
                this.usesInventory, this.criticalinventory, this.iProductcategory, this.tagList, this.profilePicPath, this.clearProfilePhoto,
                this.modelSecurityRightsEditors, this.modelSecurityRightsReaders, this.canEditSharingRights, this.modelSecurityRightsOwner, this.customFieldDatasToSave);
    }

    @Override
    protected void onPostExecute(ModelResult result) {


        // Analytics
        long loadTime = System.currentTimeMillis() - startTime;
        Tracker t = MyApplication.getGaTracker();
        // Same timing scheme as the other product tasks, with variable "ProductEdit"; e.g. 300 ms
        // from the worker start to this point sends 300.
        HitBuilders.TimingBuilder tb = new HitBuilders.TimingBuilder()
                .setCategory("Product")
                .setValue(loadTime)
                .setVariable("ProductEdit")
                .setLabel(null);
        t.send(tb.build());

        Log.d("TEAMGRAM", "TaskProductEdit - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        Activity activity = (Activity) ctx;

        // Exceptions from dismissing are ignored so the outcome still reaches the user and the
        // listener.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog=null;
            } catch (Exception e) {
            }
        }

        // A 401 opens the login screen, flagged as locked out or not, and returns early: the only
        // branch that skips the listener call at the end.
        if (result.httpCode == 401) {
            Intent i = new Intent(activity, LoginActivity.class);
            if (result.isLockedout)
                i.putExtra("error401locked", true);
            else
                i.putExtra("error401", true);
            activity.startActivity(i);
            return;

        } else if (result.httpCode==0) {
            //Snackbar cast from the activity, activity needs a content view
            Snackbar snackbar = Snackbar.make(((Activity) TaskProductEdit.this.ctx).findViewById(android.R.id.content),
                    activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG);
            snackbar.show();

        } else if (result.httpCode == 404) {
            // 404 and 500 are tested before the range check below but show the same server-error
            // text it does.
            Snackbar snackbar = Snackbar.make(((Activity) TaskProductEdit.this.ctx).findViewById(android.R.id.content),
                    activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG);
            snackbar.show();

        } else if (result.httpCode == 500) {
            Snackbar snackbar = Snackbar.make(((Activity) TaskProductEdit.this.ctx).findViewById(android.R.id.content),
                    activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG);
            snackbar.show();

        } else if (result.httpCode < 200 || result.httpCode >= 300) {
            // Any remaining code outside 200–299, e.g. 302 or 403, is a failure; a code such as
            // 204 falls through to the success branch.
            Snackbar snackbar = Snackbar.make(((Activity) TaskProductEdit.this.ctx).findViewById(android.R.id.content),
                    activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG);
            snackbar.show();

        } else {
            // Analytics
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            // The event action is the domain read from preferences through Config, and the label
            // is empty because no product id is sent with this event.
            Config config = new Config(sp);

            Tracker t2 = MyApplication.getGaTracker();
            HitBuilders.EventBuilder eb = new HitBuilders.EventBuilder()
                    .setCategory("ProductEdit")
                    .setAction(config.SelectedDomain())
                    .setLabel("");

            t2.send(eb.build());

            Snackbar snackbar = Snackbar.make(((Activity) TaskProductEdit.this.ctx).findViewById(android.R.id.content),
                    activity.getString(R.string.product_saved), Snackbar.LENGTH_LONG);
            snackbar.show();
        }

        // Reached after every branch except 401, so the caller is notified on success and on each
        // error alike.
        Log.d("TEAMGRAM", "TaskProductEdit - calling Listener.onComplete");
        listener.onComplete();

    }

    public interface AsyncListenerProductEdit {
        void onComplete();
    }

}
