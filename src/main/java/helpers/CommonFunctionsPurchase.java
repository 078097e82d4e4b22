/*
 * Builds the combined status and stage label for purchases and stores a default purchase filter.
 * The two model overloads read Status, Stage and CustomStageName and delegate to the int version,
 * which joins the two labels with a hyphen.
 */
package helpers;

import android.content.Context;

import com.syvivik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import models.ModelPurchaseFilters;
import models.ModelPurchaseGet;
import models.ModelPurchases;

public class CommonFunctionsPurchase {

    public static String getPurchaseStatusStageText(Context context, ModelPurchases.Purchases model){
        return getPurchaseStatusStageText(context, model.Status, model.Stage, model.CustomStageName);
    }

    public static String getPurchaseStatusStageText(Context context, ModelPurchaseGet model){
        return getPurchaseStatusStageText(context, model.Status, model.Stage, model.CustomStageName);
    }

    /**
     * Status codes 0 to 2 (requested, received, cancelled) and stage codes 1 to 3 map to
     * resources, and a non-empty custom stage name takes the stage's place. Example: status 0 with
     * stage 2 gives the requested label, "-", then the processing label. A stage outside 1 to 3
     * with no custom name leaves only the status.
     */
    public static String getPurchaseStatusStageText(Context context, int status, int stage, String customStageName){
        String purchaseStatusStageText = "";

        switch (status) {
            case 0:
                purchaseStatusStageText = context.getString(R.string.purchase_status_requested);
                break;
            case 1:
                purchaseStatusStageText = context.getString(R.string.purchase_status_received);
                break;
            case 2:
                purchaseStatusStageText = context.getString(R.string.purchase_status_cancelled);
                break;
        }

        if (customStageName != null && !customStageName.isEmpty()) {
            purchaseStatusStageText += "-" + customStageName;
        } else {
            switch (stage) {
                case 1:
                    purchaseStatusStageText += "-" + context.getString(R.string.purchase_stage_pending);
                    break;
                case 2:
                    purchaseStatusStageText += "-" + context.getString(R.string.purchase_stage_processing);
                    break;
                case 3:
                    purchaseStatusStageText += "-" + context.getString(R.string.purchase_stage_shipped);
                    break;
            }
        }

        return purchaseStatusStageText;
    }

    /**
     * Serializes a default-constructed filter model with Gson and passes the string to config.
     */
    public static void initializeDefaultPurchaseFilters(final Context ctx, Config config) {
        ModelPurchaseFilters filters = new ModelPurchaseFilters();

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        String modelFilterString = gson.toJson(filters);

        config.SavePurchaseSelectedFilters(modelFilterString);
    }

}
