/*
 * Converts opportunity status, stage and probability values into localized text, image spans and
 * drawable ids, and stores a default opportunity filter. Every method that builds stage text uses
 * the same rule: a non-empty custom stage name wins, otherwise stage codes 1 to 5 map to fixed
 * strings and other codes add nothing. getOpportunityStatusStageText joins the status and stage
 * labels with a hyphen, while the other lookups return a single label or resource. No state is
 * kept between calls.
 */
package helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;

import com.syvivik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import models.ModelOpportunity;
import models.ModelOpportunityFilters;
import models.ModelOpportunityOfList;

public class CommonFunctionsOpportunity {

    /**
     *
     * @param opportunityStage ModelOpportunity.Stage
     * @return stage text
     */
    public static String getOppStageText(Activity activity, int opportunityStage, String customStageName) {
        // Starts empty, so a stage code outside 1 to 5 with no custom name returns an empty
        // string.
        String oppStageStatusText = "";

        // A non-empty custom name replaces the numeric stage entirely. Appending it to the empty
        // start is the same as assigning it.
        if (customStageName != null && !customStageName.isEmpty()) {
            oppStageStatusText += customStageName;
        } else {
            switch (opportunityStage) {
                case 1:
                    oppStageStatusText = activity.getString(R.string.opportunity_stage_identifyingcontacts);
                    break;
                case 2:
                    oppStageStatusText = activity.getString(R.string.opportunity_stage_contacted);
                    break;
                case 3:
                    oppStageStatusText = activity.getString(R.string.opportunity_stage_requestForProposal);
                    break;
                case 4:
                    oppStageStatusText = activity.getString(R.string.opportunity_stage_proposalSubmitted);
                    break;
                case 5:
                    oppStageStatusText = activity.getString(R.string.opportunity_stage_contract);
                    break;
            }
        }

        return oppStageStatusText;
    }

    /**
     *
     * @param opportunitydetail ModelOpportunity
     * @return stage text
     */
    public static String getOppStageText(Context context, ModelOpportunity opportunitydetail) {
        // Same mapping as the Activity overload, but Stage and CustomStage are read from the
        // model.
        String opportunityStageText = "";

        if (opportunitydetail.CustomStage != null && !opportunitydetail.CustomStage.isEmpty()) {
            opportunityStageText = opportunitydetail.CustomStage;
        } else {
            switch (opportunitydetail.Stage) {
                case 1:
                    opportunityStageText = context.getString(R.string.opportunity_stage_identifyingcontacts);
                    break;
                case 2:
                    opportunityStageText = context.getString(R.string.opportunity_stage_contacted);
                    break;
                case 3:
                    opportunityStageText = context.getString(R.string.opportunity_stage_requestForProposal);
                    break;
                case 4:
                    opportunityStageText = context.getString(R.string.opportunity_stage_proposalSubmitted);
                    break;
                case 5:
                    opportunityStageText = context.getString(R.string.opportunity_stage_contract);
                    break;
            }
        }

        // Both raw inputs are logged at debug level after the text is chosen, so the log shows
        // them even when the result is empty.
        Log.d("TEAMGRAM", "CommonFunctions - getOppStatusAndProbabilityText - opportunitydetail.Stage:"+opportunitydetail.Stage);
        Log.d("TEAMGRAM", "CommonFunctions - getOppStatusAndProbabilityText - opportunitydetail.CustomStage:"+opportunitydetail.CustomStage);

        return opportunityStageText;
    }

    /**
     *
     * @param opportunityStatus ModelOpportunity.Status
     * @return status text
     */
    public static String getOppStatusText(Context context, Integer opportunityStatus){
        // Returning early avoids the NullPointerException that unboxing a null Integer in the
        // switch would throw. Codes outside 0 to 5 also return an empty string.
        if(opportunityStatus == null)
            return "";

        switch (opportunityStatus) {
            case 0:
                return context.getString(R.string.opportunity_status_openactive);
            case 1:
                return context.getString(R.string.opportunity_status_openonhold);
            case 2:
                return context.getString(R.string.opportunity_status_closedwon);
            case 3:
                return context.getString(R.string.opportunity_status_closedlost);
            case 4:
                return context.getString(R.string.opportunity_status_closedabandoned);
            case 5:
                return context.getString(R.string.opportunity_status_closedcancelled);
            default:
                return "";
        }
    }

    /**
     *
     * @param opportunity ModelOpportunityOfList
     * @return string
     */
    public static String getOpportunityStatusStageText(Context context, ModelOpportunityOfList opportunity) {
        String opportunityStatusStageText = "";

        // Example: Status 2 and Stage 4 with no custom stage give the closed-won label, a hyphen,
        // then the proposal-submitted label. A status outside 0 to 5 makes the result start with
        // the hyphen.
        switch (opportunity.Status) {
            case 0:
                opportunityStatusStageText = context.getString(R.string.opportunity_status_openactive);
                break;
            case 1:
                opportunityStatusStageText = context.getString(R.string.opportunity_status_openonhold);
                break;
            case 2:
                opportunityStatusStageText = context.getString(R.string.opportunity_status_closedwon);
                break;
            case 3:
                opportunityStatusStageText = context.getString(R.string.opportunity_status_closedlost);
                break;
            case 4:
                opportunityStatusStageText = context.getString(R.string.opportunity_status_closedabandoned);
                break;
            case 5:
                opportunityStatusStageText = context.getString(R.string.opportunity_status_closedcancelled);
                break;
        }

        // A custom stage is appended after the hyphen in place of the stage label. A stage outside
        // 1 to 5 with no custom name leaves only the status text.
        if (opportunity.CustomStage != null && !opportunity.CustomStage.isEmpty()) {
            opportunityStatusStageText += "-" + opportunity.CustomStage;
        } else {
            switch (opportunity.Stage) {
                case 1:
                    opportunityStatusStageText += "-" + context.getString(R.string.opportunity_stage_identifyingcontacts);
                    break;
                case 2:
                    opportunityStatusStageText += "-" + context.getString(R.string.opportunity_stage_contacted);
                    break;
                case 3:
                    opportunityStatusStageText += "-" + context.getString(R.string.opportunity_stage_requestForProposal);
                    break;
                case 4:
                    opportunityStatusStageText += "-" + context.getString(R.string.opportunity_stage_proposalSubmitted);
                    break;
                case 5:
                    opportunityStatusStageText += "-" + context.getString(R.string.opportunity_stage_contract);
                    break;
            }
        }

        return opportunityStatusStageText;
    }

    /**
     * Gets the proper image for the Opportunity Probability
     *
     * @param probability ModelOpportunity.Probability as String
     */
    public static SpannableStringBuilder getProbabilitySpannableString(Activity activity, String probability) {
        // A one-character placeholder that the image span covers. The range length - 1 to length
        // is exactly index 0 to 1, the asterisk.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("*");
        Bitmap bitmap;

        // Only the literal text "null" and the exact strings "0", "25", "50", "75" and "100" get
        // an image. Any other value, such as "30", returns the bare asterisk. Each match decodes a
        // new bitmap from resources.
        if ("null".equals(probability)) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.fish_none_white);
            // With INCLUSIVE_INCLUSIVE, text inserted at either edge of the asterisk falls inside
            // the span.
            spannableStringBuilder.setSpan(new ImageSpan(activity, bitmap), spannableStringBuilder.length() - "*".length(), spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else if (probability.equals("0")) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.fish_0_white);
            spannableStringBuilder.setSpan(new ImageSpan(activity, bitmap), spannableStringBuilder.length() - "*".length(), spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else if (probability.equals("25")) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.fish_25_white);
            spannableStringBuilder.setSpan(new ImageSpan(activity, bitmap), spannableStringBuilder.length() - "*".length(), spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else if (probability.equals("50")) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.fish_50_white);
            spannableStringBuilder.setSpan(new ImageSpan(activity, bitmap), spannableStringBuilder.length() - "*".length(), spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else if (probability.equals("75")) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.fish_75_white);
            spannableStringBuilder.setSpan(new ImageSpan(activity, bitmap), spannableStringBuilder.length() - "*".length(), spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else if (probability.equals("100")) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.fish_100_white);
            spannableStringBuilder.setSpan(new ImageSpan(activity, bitmap), spannableStringBuilder.length() - "*".length(), spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return spannableStringBuilder;
    }

    /**
     * Serializes a default-constructed filter model with the same Gson date pattern as the other
     * helpers and passes the JSON to config.
     */
    public static void initializeDefaultOpportunityFilters(final Context ctx, Config config) {
        ModelOpportunityFilters filters = new ModelOpportunityFilters();

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        String modelFilterString = gson.toJson(filters);

        config.SaveOpportunitySelectedFilters(modelFilterString);
    }

    /**
     * Returns white state drawable ids for status codes 0 to 5, the same codes getOppStatusText
     * reads. Any other code falls back to the opportunity silhouette.
     */
    public static int getOppStatusImageWhite(Context context, int statusCode) {
        switch (statusCode) {
            case 0:
                return R.drawable.ic_opp_state_openactive_white;
            case 1:
                return R.drawable.ic_opp_state_openonhold_white;
            case 2:
                return R.drawable.ic_opp_state_closedwon_white;
            case 3:
                return R.drawable.ic_opp_state_closedlost_white;
            case 4:
                return R.drawable.ic_opp_state_closedabandoned_white;
            case 5:
                return R.drawable.ic_opp_state_closedcancelled_white;
            default:
                return R.drawable.silhouette_opportunity;
        }
    }
}
