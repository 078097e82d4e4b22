/*
 * Creates a product on the server from a full set of form fields, behind a blocking progress
 * dialog. The constructor stores the fields and listener, and doInBackground passes them to
 * cProduct.Save in a fixed order. onPostExecute sends timing, closes the dialog, turns the HTTP
 * status into a snackbar, a login redirect or a success event, then gives
 * result.createProductResult to the listener. The context must be an Activity throughout, because
 * both onPreExecute and onPostExecute cast it.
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

import models.ModelCreateProductResult;
import models.ModelCustomFieldDataEditVo;
import models.ModelResult;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;

public class TaskProductAdd extends AsyncTask<Void, Void, ModelResult> {
    private Context ctx;
    private String brand;
    private String model;
    private String description;
    /**
     * The boxed numeric fields are passed to cProduct.Save as they are, so a null price, currency
     * id or VAT reaches the controller unchanged.
     */
    private Double price_selling;
    private Integer currencyId_selling;
    private Double price_purchase;
    private Integer currencyId_purchase;
    private Double vat;
    private String details;
    private String tagList;
    private String profilePicPath;

    private String sku;
    private String unit;
    private Boolean usesInventory;
    private int iProductcategory;
    private Double criticalinventory;

    private ModelSecurityRights modelSecurityRightsEditors;
    private ModelSecurityRights modelSecurityRightsReaders;
    private ModelSecurityRightsOwner modelSecurityRightsOwner;
    private List<ModelCustomFieldDataEditVo> customFieldDatasToSave;
    private ProgressDialog dialog;
    private long startTime;

    /**
     * The parameter order differs from the field declaration order: criticalinventory_ precedes
     * iProductcategory_, and tagList_ and profilePicPath_ follow them. The compiler cannot catch
     * swapped neighbours of the same type, such as sku_ and unit_, so callers must follow this
     * signature exactly.
     */
    public TaskProductAdd(AsyncListenerProductAdd asyncListener, Context context,
                          String brand_,
                          String model_,
                          String description_,
                          Double price_selling_,
                          Integer currencyId_selling_,
                          Double price_purchase_,
                          Integer currencyId_purchase_,
                          Double vat_,
                          String details_,
                          String sku_,
                          String unit_,
                          Boolean usesInventory_,
                          Double criticalinventory_,
                          int iProductcategory_,
                          String tagList_,
                          String profilePicPath_,
                          ModelSecurityRights modelSecurityRightsEditors_,
                          ModelSecurityRights modelSecurityRightsReaders_,
                          ModelSecurityRightsOwner modelSecurityRightsOwner_,
                          List<ModelCustomFieldDataEditVo> customFieldDatasToSave_) {
        setListener(asyncListener);
        ctx = context;
        brand = brand_;
        model = model_;
        description = description_;
        price_selling = price_selling_;
        currencyId_selling = currencyId_selling_;
        price_purchase = price_purchase_;
        currencyId_purchase = currencyId_purchase_;
        vat = vat_;
        details = details_;
        tagList = tagList_;
        profilePicPath = profilePicPath_;
        sku = sku_;
        unit = unit_;
        usesInventory = usesInventory_;
        iProductcategory = iProductcategory_;
        criticalinventory = criticalinventory_;

        modelSecurityRightsEditors = modelSecurityRightsEditors_;
        modelSecurityRightsReaders = modelSecurityRightsReaders_;
        modelSecurityRightsOwner = modelSecurityRightsOwner_;
        // The custom field list is kept by reference, not copied, so later changes by the caller
        // reach the save.
        customFieldDatasToSave = customFieldDatasToSave_;
    }

    public void setListener(AsyncListenerProductAdd asyncListener) {
        Log.d("TEAMGRAM", "TaskProductAdd - setListener fired");
        this.listener = asyncListener;
    }

    public AsyncListenerProductAdd listener;

    public interface AsyncListenerProductAdd {
        void onComplete(ModelCreateProductResult createProductResult);
    }

    @Override
    protected void onPreExecute() {
        final Activity act = (Activity) ctx;
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.product_saving));
        dialog.setIndeterminate(true);
        // Back presses and outside touches cannot close the dialog; only the cancel button ends it
        // early.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no
                // timing is sent and the listener is never told.
                if (getStatus() != Status.FINISHED) {
                    cancel(true);
                    Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), act.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    protected ModelResult doInBackground(Void... voids) {
        Log.d("TEAMGRAM", "TaskProductAdd - doInBackground - calling controllers.cContact.Save");
        // The clock starts on the worker thread, so loadTime excludes building and showing the
        // dialog.
        startTime = System.currentTimeMillis();

        // The argument order mirrors the constructor's, with criticalinventory before
        // iProductcategory, and must line up with cProduct.Save's parameters.
        return cProduct.Save(ctx, brand, model, description, price_selling, currencyId_selling, price_purchase, currencyId_purchase, vat, details, sku, unit, usesInventory, criticalinventory, iProductcategory, tagList, profilePicPath, modelSecurityRightsEditors, modelSecurityRightsReaders, modelSecurityRightsOwner, customFieldDatasToSave);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - startTime;
        Tracker mTracker = MyApplication.getGaTracker();
        // Sent for every finished task: a save started at 2000 ms and handled at 2600 ms reports
        // 600 under category Product, variable ProductAdd.
        mTracker.send(new HitBuilders.TimingBuilder().setCategory("Product").setValue(loadTime).setVariable("ProductAdd").setLabel(null).build());

        Log.d("TEAMGRAM", "TaskProductAdd - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        final Activity act = (Activity) ctx;

        // The dismissal is guarded and any exception is swallowed so status handling still runs.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
            }
        }
        // A 401 opens the login screen with a locked or unlocked flag and returns before the
        // listener.
        if (result.httpCode == 401) {
            Intent i = new Intent(act, LoginActivity.class);
            if (result.isLockedout)
                i.putExtra("error401locked", true);
            else
                i.putExtra("error401", true);
            ctx.startActivity(i);
            return;
        } else {
            if (result.httpCode == 0) //there is no http response, check the logs
            {
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), act.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            } else if (result.httpCode == 404) {
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), act.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            }else if (result.httpCode == 500) {
                // A 500 shows the same errorfromserver message as a 404.
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), act.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            } else if (result.httpCode >= 200 && result.httpCode < 300) {
                //if we get here we have a successful result
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
                // A 2xx status counts as success, and the event action is the selected domain.
                Config mConfig = new Config(sp);
                // Only a 2xx status sends the ProductAdd event, with the domain read from the
                // default shared preferences as its action.
                Tracker mTracker2 = MyApplication.getGaTracker();
                mTracker2.send(new HitBuilders.EventBuilder().setCategory("ProductAdd").setAction(mConfig.SelectedDomain()).setLabel("").build());
            }
        }
        Log.d("TEAMGRAM", "TaskProductAdd - calling Listener.onComplete");
        // Reached for every status except 401, including codes such as 403 that show no message,
        // so the listener must handle a failed create.
        listener.onComplete(result.createProductResult);
    }
}
