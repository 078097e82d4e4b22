/*
 * Loads one product by id off the UI thread, then fills a product detail screen with it on the UI
 * thread. The constructor keeps the screen's root view and fragment manager, and builds a Config
 * from the default shared preferences. doInBackground times and runs cProduct.Get. onPostExecute
 * hides the page progress bar and branches on the result's HTTP code: a login redirect, a
 * Snackbar, or the full build of header, picture, tabs, info rows and metadata. The context passed
 * in must be an Activity, because onPostExecute casts it to one.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import controllers.cProduct;

import helpers.CommonFunctions;
import helpers.CommonFunctionsAccounting;
import helpers.Config;
import helpers.CustomFieldDataDisplayHelper;
import helpers.KeyValueDataDisplayHelper;
import helpers.TabHelpers;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import models.ModelCustomFieldDatas;
import models.ModelProduct;
import models.ModelResult;

public class TaskProductGet extends AsyncTask<Void, Void, ModelResult> {
    /**
     * Public, but the constructor already fills it through setListener; the failure branches check
     * it for null before calling it.
     */
    public AsyncListenerProductGet listener;
    private int id;
    private Context ctx;
    private Config config;
    private View view;
    private FragmentManager fragmentManager;
    /**
     * Written in doInBackground and read in onPostExecute, so the measured time starts when the
     * background work starts, not when the task was created.
     */
    private long startTime;

    public void setListener(AsyncListenerProductGet listener) {
        Log.d("TEAMGRAM", "TaskProductGet - setListener fired");
        this.listener = listener;
    }

    public interface AsyncListenerProductGet {
        /**
         * Receives false with a null product for no-response, 500 and 404 results, and true with
         * the loaded product once every row has been added; a 401 result never reaches it.
         */
        void onComplete(Boolean success, ModelProduct productdetail);
    }

    /**
     * The view must contain every id looked up in onPostExecute: the page progress bar, the
     * header, the picture, the info and metadata tables and the expander views.
     */
    public TaskProductGet(FragmentManager fm, AsyncListenerProductGet callbackfunction, Context ctx, int id, View view) {
        this.ctx = ctx;
        this.id = id;
        this.view = view;
        this.setListener(callbackfunction);
        this.fragmentManager = fm;
        // This Config is later handed to the tab setup and read for DomainInfo().UsesVat when
        // deciding on the VAT row.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        this.config = new Config(preferences);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskProductGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM","TaskProductGet - doInBackground - calling controllers.Product.Get");
        // The clock starts here, on the worker thread, so time the task spent waiting in the
        // executor queue is not counted.
        startTime = System.currentTimeMillis();
        return cProduct.Get(ctx, id);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // For example, a start at 1000 ms and an end at 1350 ms give 350, which is sent as a
        // timing hit under category Product.
        long loadTime = System.currentTimeMillis() - startTime;

        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Product").setValue(loadTime).setVariable("ProductGet").setLabel(null).build());

        Log.d("TEAMGRAM", "TaskProductGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // Unchecked cast; a context that is not an Activity throws here before any result
        // handling.
        Activity act=(Activity)this.ctx;

        // The progress bar is hidden before the branching, so it disappears on every outcome,
        // including the login redirect.
        ProgressBar pb_page = (ProgressBar)this.view.findViewById(R.id.progressbar_page);
        pb_page.setVisibility(View.GONE);

        // On 401 the login screen opens with a flag that tells a locked account apart from a plain
        // unauthorised one; the early return skips the listener.
        if(result.httpCode == 401) {
            Intent errorIntent = new Intent((this.ctx), LoginActivity.class);
            if(result.isLockedout == true) {
                errorIntent.putExtra("error401locked", true);
            } else {
                errorIntent.putExtra("error401", true);
            }
            act.startActivity(errorIntent);
            return;
        } else if(result.httpCode == 0) {
            Snackbar
                    .make(((Activity)this.ctx).findViewById(android.R.id.content), act.getString(R.string.noresponse),Snackbar.LENGTH_LONG)
                    .show();
            if(this.listener !=null) {
                this.listener.onComplete(false, null);
            }
        } else if(result.httpCode == 500) {
            Snackbar
                    .make(((Activity)this.ctx).findViewById(android.R.id.content), act.getString(R.string.errorfromserver),Snackbar.LENGTH_LONG)
                    .show();
            if(this.listener !=null) {
                this.listener.onComplete(false, null);
            }
        } else if(result.httpCode == 404) {
            if(this.listener !=null) {
                this.listener.onComplete(false, null);
            }
        } else {
            // Any code not handled above counts as success, and the requested id is written into
            // the product so the tabs and the listener see the id that was asked for.
            result.productdetail.Id = id;

            TextView tv_header = (TextView)this.view.findViewById(R.id.tv_headerProduct);
            ImageView iv_picture = (ImageView)this.view.findViewById(R.id.iv_pictureProduct);
            TableLayout tl_productinfos = (TableLayout)this.view.findViewById(R.id.tl_productinfos);

            tv_header.setText(result.productdetail.DisplayName);

            // The file key is turned into a full picture URL with the "product" kind. The same URL
            // feeds both the image loader and the tabs.
            String pictureUrl = CommonFunctions.normalizePictureUrl(result.productdetail.ProfilePictureFileKey, "product");

            ImageLoader.getInstance().displayImage(pictureUrl, iv_picture, MyApplication.getDisplayImageOptionsProduct());

            // This Gson, with its second-precision date pattern, serialises the reader and writer
            // id lists and the whole product into JSON strings for the tabs.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            // A null Vat stays null instead of becoming the text "null"; the final argument names
            // the tab to select.
            TabHelpers.setupTabsForProduct(act,
                    view,
                    fragmentManager,
                    config,
                    String.valueOf(pictureUrl),
                    result.productdetail.Id,
                    result.productdetail.DisplayName,
                    result.productdetail.NotAvaliable,
                    result.productdetail.Unit,
                    result.productdetail.Price,
                    result.productdetail.CurrencyName,
                    result.productdetail.Vat == null ? null : String.valueOf(result.productdetail.Vat),
                    result.productdetail.NoInventory,
                    result.productdetail.LogoId,
                    result.productdetail.IsFavorite,
                    gson.toJson(result.productdetail.ReadersIdToString),
                    gson.toJson(result.productdetail.WritersIdToString),
                    gson.toJson(result.productdetail),
                    "info");

            // Info rows are appended in a fixed order: category, SKU, unit, selling price,
            // purchase price, VAT, then details, tags and custom fields. Each optional row is
            // skipped when its value is null or empty.
            if(result.productdetail.Category != null) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tl_productinfos , null, this.ctx.getString(R.string.product_category), result.productdetail.Category.Name, R.drawable.contactinfo_black_category, null, false, false, false, true);
            }

            if (result.productdetail.Sku != null && !result.productdetail.Sku.isEmpty()) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tl_productinfos , null, this.ctx.getString(R.string.product_sku), result.productdetail.Sku, R.drawable.contactinfo_black_code, null, false, false, false, true);
            }
            // Unit takes precedence, and the measurement's unit is shown only when Unit is null or
            // empty and a Measurement exists.
            if (result.productdetail.Unit != null && !result.productdetail.Unit.isEmpty()) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tl_productinfos , null, this.ctx.getString(R.string.product_measurement_unit), result.productdetail.Unit, R.drawable.contactinfo_black_spacer, null, false, false, false, true);
            } else if(result.productdetail.Measurement != null && !result.productdetail.Measurement.MeasurementUnit.isEmpty()) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tl_productinfos , null, this.ctx.getString(R.string.product_measurement_unit), result.productdetail.Measurement.MeasurementUnit, R.drawable.contactinfo_black_spacer, null, false, false, false, true);
            }
            // The selling price is shown only if it is present and the user has the price right
            // for the Products section. It is formatted with the product's currency name.
            if (result.productdetail.Price != null) {
                if(CommonFunctions.hasSectionPriceRight(this.ctx, "Products")) {
                    String price = CommonFunctionsAccounting.getCurrencyFormattedTotal(result.productdetail.Price, result.productdetail.CurrencyName);

                    KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tl_productinfos , null, this.ctx.getString(R.string.product_price_selling), price, R.drawable.contactinfo_black_price, null, false, false, false, true);
                }
            }
            // The purchase price uses its own right check and its own currency name, so a user can
            // see one price without the other.
            if (result.productdetail.PurchasePrice != null) {
                if(CommonFunctions.hasSectionPurchasePriceRight(this.ctx, "Products")) {
                    String price = CommonFunctionsAccounting.getCurrencyFormattedTotal(result.productdetail.PurchasePrice, result.productdetail.PurchaseCurrencyName);

                    KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tl_productinfos , null, this.ctx.getString(R.string.product_price_purchase), price, R.drawable.contactinfo_black_price, null, false, false, false, true);
                }
            }
            // The VAT row needs a domain that uses VAT, a non-null rate and at least one of the
            // two price rights. With 0 to 5 fraction digits, 20.0 formats as "20" and 7.125 as
            // "7.125" before the percent string resource wraps it.
            if(config.DomainInfo().UsesVat && result.productdetail.Vat != null) {
                if( CommonFunctions.hasSectionPriceRight(this.ctx, "Products") || CommonFunctions.hasSectionPurchasePriceRight(this.ctx, "Products") ) {
                    NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
                    nf.setMinimumFractionDigits(0);
                    nf.setMaximumFractionDigits(5);
                    String vat = String.format(this.ctx.getString(R.string.order_percentwriter), nf.format(result.productdetail.Vat));
                    KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tl_productinfos, null, this.ctx.getString(R.string.product_vat), vat, R.drawable.contactinfo_black_spacer, null, false, false, false, true);
                }
            }
            // Web URLs in the free-text details become clickable spans before the text goes into
            // its row.
            if(result.productdetail.Details != null && !result.productdetail.Details.isEmpty()) {
                SpannableStringBuilder sp = new SpannableStringBuilder(result.productdetail.Details);
                Linkify.addLinks(sp, Linkify.WEB_URLS);
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx, tl_productinfos, null, this.ctx.getString(R.string.product_add_details), sp, R.drawable.contactinfo_black_detail, null, false, false, false, true);
            }

            KeyValueDataDisplayHelper.showTags(act, tl_productinfos, result.productdetail.Tags, false);

            // Custom field rows are appended after the tags, and the list is passed on as
            // received.
            List<ModelCustomFieldDatas> listwithskipempty = result.productdetail.CustomFieldDatas;
            CustomFieldDataDisplayHelper.showCustomFieldDataRows(act, fragmentManager, tl_productinfos, listwithskipempty, false);

            RelativeLayout rl_ListViewRow_Clickable = (RelativeLayout)this.view.findViewById(R.id.expandable_view_clickable_content);
            ImageView iv_RightIcon_Expander = (ImageView)this.view.findViewById(R.id.expandable_view_right_icon);

            TableLayout tl_metadata = (TableLayout)this.view.findViewById(R.id.tl_metadata);

            // The stock value stays an empty string when there is no critical inventory. For
            // example, 5.0 with Unit "kg" becomes "5.0 kg", and 5.0 with no unit stays "5.0".
            String productstock_value = "";
            if(result.productdetail.CriticalInventory != null) {
                productstock_value = Double.toString(result.productdetail.CriticalInventory) + "";
                if(result.productdetail.Unit != null && !result.productdetail.Unit.isEmpty()) {
                    productstock_value += " " + result.productdetail.Unit;
                }
            }

            // The metadata table gets the audit dates and users, the reader and writer ids, the
            // stock text and the logo id, and it is wired to the expander row and icon.
            KeyValueDataDisplayHelper.showEntityMetadata(act, fragmentManager, tl_metadata, result.productdetail.EnteredDate, result.productdetail.EnteredBy, result.productdetail.ModifiedDate, result.productdetail.ModifiedBy, result.productdetail.LastActivityDate, result.productdetail.Owner, result.productdetail.WritersIdToString, result.productdetail.ReadersIdToString, false, rl_ListViewRow_Clickable, iv_RightIcon_Expander, productstock_value, result.productdetail.LogoId);

            // The listener is called last, so by then every row and tab is already in place.
            this.listener.onComplete(true, result.productdetail);
        }
    }
}
