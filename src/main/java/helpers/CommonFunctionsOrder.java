/*
 * Builds the combined status and stage label for orders and stores a default order filter. Both
 * model overloads pass Status, Stage and CustomStageName to the int version, which joins the two
 * labels with a hyphen.
 */
package helpers;

import android.content.Context;

import com.syvivik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import models.ModelOrderFilters;
import models.ModelOrderGet;
import models.ModelOrders;

public class CommonFunctionsOrder {

    /**
     * Status codes 0 to 2 and stage codes 1 to 3 map to string resources, and a non-empty custom
     * stage name replaces the stage label. Example: status 1 with stage 3 gives the fulfilled
     * label, "-", then the shipped label. An unknown status makes the result start with "-".
     */
    public static String getOrderStatusStageText(Context context, int orderStatus, int orderStage, String customStageName){
        String orderStatusStageText = "";

        switch (orderStatus) {
            case 0:
                orderStatusStageText = context.getString(R.string.order_status_opennew);
                break;
            case 1:
                orderStatusStageText = context.getString(R.string.order_status_closedfulfilled);
                break;
            case 2:
                orderStatusStageText = context.getString(R.string.order_status_closedcancelled);
                break;
        }

        if (customStageName != null && !customStageName.isEmpty()) {
            orderStatusStageText += "-" + customStageName;
        } else {
            switch (orderStage) {
                case 1:
                    orderStatusStageText += "-" + context.getString(R.string.order_stage_pending);
                    break;
                case 2:
                    orderStatusStageText += "-" + context.getString(R.string.order_stage_processing);
                    break;
                case 3:
                    orderStatusStageText += "-" + context.getString(R.string.order_stage_shipped);
                    break;
            }
        }

        return orderStatusStageText;
    }

    public static String getOrderStatusStageText(Context context, ModelOrderGet order) {
        return getOrderStatusStageText(context, order.Status, order.Stage, order.CustomStageName);
    }

    public static String getOrderStatusStageText(Context context, ModelOrders.Orders order) {
        return getOrderStatusStageText(context, order.Status, order.Stage, order.CustomStageName);
    }

    /**
     * Serializes a default-constructed filter model with Gson and passes the JSON string to
     * config.
     */
    public static void initializeDefaultOrderFilters(final Context ctx, Config config) {
        ModelOrderFilters filters = new ModelOrderFilters();

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        String modelFilterString = gson.toJson(filters);

        config.SaveOrderSelectedFilters(modelFilterString);
    }

}
