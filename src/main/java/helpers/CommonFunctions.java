/*
 * Static helpers shared by the app's screens: they turn server codes into localized labels, read
 * settings and metadata stored as JSON in the default shared preferences through Config, build the
 * navigation drawer, and work with file names, MIME types and content URIs. They also copy streams
 * into a folder under the external cache dir, decode and rotate images, run contact-picker dialogs
 * and open downloaded files. The section helpers feed getMenuArrayasDrawerItem, the file-name
 * helpers feed getPath, and the download tasks report back through showDownloadedFile, which
 * expects files in that same cache folder. Metadata is parsed again from preferences on each call
 * that needs it, unless the caller passes an instance that is already parsed.
 */
package helpers;

import adapters.CompanyContactsSelectionArrayAdapter;
import adapters.ContactInfoSelectionArrayAdapter;
import adapters.OwnerWithDepartmentsAdapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import asynctasks.TaskContactInfoList;
import asynctasks.TaskDownloadPDF;
import asynctasks.TaskDownloadVCF;
import asynctasks.TaskNoteLike;
import asynctasks.TaskPrimaryContactList;

import com.syvivik.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import fragments.fNewsFeed;

import helpers.image.AuthImageDownloader;
import helpers.image.CustomUrlPrimaryDrawerItem;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import models.ModelCompanyFilters;
import models.ModelContactFilters;
import models.ModelContactInfoList;
import models.ModelCustomAppFilters;
import models.ModelDomain;
import models.ModelLeadFilters;
import models.ModelNoteBase;
import models.ModelOwnIndividual;
import models.ModelPrimaryContactList;
import models.ModelProductFilters;
import models.ModelProposalFilters;
import models.ModelScheduledRequestsMetadata;
import models.ModelSpinnerOwner;
import models.ModelTaskFilters;
import models.ModelTimeLineFilters;

import widgets.ClearableAutoCompleteTextView;

public class CommonFunctions {

    /**
     * Separators used by the file-name helpers. A dot starts an extension, and either slash style
     * ends a folder, so paths written with forward slashes or backslashes split the same way.
     */
    public static final char EXTENSION_SEPARATOR = '.';
    private static final char UNIX_SEPARATOR = '/';
    private static final char WINDOWS_SEPARATOR = '\\';


    /**
     * Error categories with explicit numeric codes. getValue returns the number given in the
     * declaration; for these seven constants that number matches declaration order, 0 through 6.
     */
    public enum ExceptionTypes {
        GeneralError(0),
        EntityLimitExceeded(1),
        MaxStorageExceeded(2),
        MaxFileSizeExceeded(3),
        MonthlyMaxFilesExceeded(4),
        CreateRestriction(5),
        RequiredDataMissing(6);


        private int value;

        ExceptionTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Returns two spaces per count, so a count of 3 gives six spaces. Zero or a negative count
     * gives an empty string because the loop never runs. The builder only concatenates, and the
     * result is converted back to a plain String.
     */
    public static String GetSpacer(int count) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
        for (int i = 0; i < count; i++) {
            spannableStringBuilder.append("  ");
        }
        return spannableStringBuilder.toString();
    }

    /**
     * Chooses a placeholder image address from typeText: contact, company or product. Any other
     * text, including an empty one, leaves the placeholder empty. The decoded pictureUrl is used
     * instead whenever it is non-empty. An exception while decoding leaves the placeholder as the
     * result.
     */
    public static String normalizePictureUrl(String pictureUrl, String typeText) {

        String picUrl = "";

        if (typeText.equals("contact"))
            picUrl = "https://cdn.example/i/silhouette-contact-50.png";
        else if (typeText.equals("company"))
            picUrl = "https://cdn.example/i/silhouette-company-50.png";
        else if (typeText.equals("product"))
            picUrl = "https://cdn.example/i/silhouette-product-100.png";

        try {
            // Uri.decode undoes percent-encoding, so an address stored in encoded form is readable
            // before the checks below run.
            String decodedUrl = Uri.decode(pictureUrl);

            if (decodedUrl == null || decodedUrl.isEmpty())
                decodedUrl = picUrl;

            // An address that starts with two slashes has no scheme, so https: is placed in front
            // of those two slashes to make it loadable.
            if (decodedUrl.startsWith("//"))
                decodedUrl = "https:" + decodedUrl;

            picUrl = decodedUrl;

        } catch (Exception ex) {

        }

        return picUrl;
    }

    /**
     * Drops the final character, so abc becomes ab. Null and empty strings come back unchanged, so
     * callers do not need to check first.
     */
    public static String removeLastChar(String s) {
        return (s == null || s.length() == 0)
                ? s
                : (s.substring(0, s.length() - 1));
    }

    /**
     * Looks up key1 first, then key2, then falls back to defaultValue. A key that is absent or
     * holds null counts as missing, but an empty string stored under key1 is returned as found.
     */
    public static String getBundleString(Bundle bundle, String key1, String key2, String defaultValue) {
        String text = "";

        text = bundle.getString(key1);
        if (text == null) {
            text = bundle.getString(key2);
            if (text == null)
                text = defaultValue;
        }

        return text;
    }

    /**
     * True only when an active network exists and reports itself connected. getActiveNetworkInfo
     * returns null when no network is active, which gives false.
     */
    public static boolean isOnline(Context applicationContext) {
        ConnectivityManager cm =
                (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * True on API level 11 and above.
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Converts density-independent pixels to pixels, rounding half up. At density 1.5, 3 dip is
     * 4.5; adding 0.5 gives 5.0, which casts to 5. At density 1.0 the value is unchanged.
     */
    public static int convertDip2Px(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        int px = (int) (dip * density + 0.5f);
        return px;
    }

    /**
     * Finds a domain name in the JSON array cached under the domainslist preference, matching on
     * the numeric id. Returns an empty string when the list is missing, empty or has no such id.
     */
    public static String getDomainNameFromId(Context context, Integer notificationDomainId) {
        Log.d("TEAMGRAM", "getDomainNameFromId fired with notificationDomainId:" + notificationDomainId);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String domainslist = prefs.getString("domainslist", "");
        String returnValue = "";
        Log.d("TEAMGRAM", "getDomainNameFromId domainslist:" + domainslist);

        // Every settings JSON in this class uses the same Gson date pattern, so dates written and
        // read here agree.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelDomain.Domain[] domains = gson.fromJson(domainslist, ModelDomain.Domain[].class);

        // Gson returns null for an empty stored string, and the isEmpty check covers the same
        // case, so the loop only runs over a parsed array.
        if (domains != null && !domainslist.isEmpty()) {

            for (ModelDomain.Domain domain : domains) {

                // intValue comparison is needed because == on two Integer objects compares
                // references, which fails for equal ids outside the small cached range.
                if (domain.Id.intValue() == notificationDomainId.intValue()) {
                    Log.d("TEAMGRAM", "getDomainNameFromId domains loop - domain.Id:" + domain.Id + "== notificationDomainId:" + notificationDomainId + " - returning name:" + domain.Name);
                    return domain.Name;
                }

            }
        } else {
            Log.d("TEAMGRAM", "getDomainNameFromId domains array is null or empty");
        }

        return returnValue;
    }

    /**
     * Reverse of getDomainNameFromId. The first domain whose Name equals domainName gives its Id.
     * Returns 0 when nothing matches or no list is stored.
     */
    public static Integer getDomainIdFromName(Context context, String domainName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String domainslist = prefs.getString("domainslist", "");

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelDomain.Domain[] domains = gson.fromJson(domainslist, ModelDomain.Domain[].class);

        if (domains != null && !domainslist.isEmpty()) {

            for (ModelDomain.Domain domain : domains) {

                if (domain.Name.equals(domainName)) {
                    return domain.Id;
                }

            }
        }

        return 0;
    }

    /**
     * Removes entries with duplicate ids, keeping the first occurrence and the original order: ids
     * 3, 5, 3 give a list of 3 and 5. Each item is compared with everything kept so far, so the
     * cost grows with the square of the list length.
     */
    public static List<ModelDomain.Domain> unifyDomainList(ModelDomain modelDomain) {
        List<ModelDomain.Domain> returnValue = new ArrayList<>();
        Boolean added = false;

        for (ModelDomain.Domain itemDomain : modelDomain.domains) {

            added = false;

            for (ModelDomain.Domain returnDomain : returnValue) {

                if (returnDomain.Id.intValue() == itemDomain.Id.intValue()) {
                    added = true;
                    break;
                }

            }

            if (!added) {
                returnValue.add(itemDomain);
            }


        }


        return returnValue;
    }


    /**
     * Joins versionName and versionCode with a dot, so name N and code C give N.C. A null context
     * gives an empty string. A failed package lookup returns whatever text was built before the
     * failure.
     */
    public static String getVersion(Context context) {
        if (context == null)
            return "";

        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0).versionName;
            version += "." + context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0).versionCode;
            Log.d("TEAMGRAM", "CommonFunctions getVersion:" + version);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Returns versionCode alone, or 0 for a null context or a failed package lookup.
     */
    public static int getVersionCode(Context context) {
        if (context == null)
            return 0;

        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }


    /**
     * Reads a raw resource into memory one byte at a time and decodes it with the platform default
     * charset. On an IOException, the bytes read so far are still returned.
     */
    public static String readTextFromResource(Context context, int resourceId) {
        InputStream raw = context.getResources().openRawResource(resourceId);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        int i;
        try {
            i = raw.read();
            while (i != -1) {
                stream.write(i);
                i = raw.read();
            }
            raw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stream.toString();
    }


    /**
     * Sets the page title, and shows the up arrow when enableBackArrow is true.
     */
    public static void setupActionBar(ActionBar actionBar, String pageTitle, boolean hasFilters,
                                      boolean enableBackArrow, final boolean hasMenu) {

        actionBar.setTitle(pageTitle);
        actionBar.setDisplayHomeAsUpEnabled(enableBackArrow);
    }

    /**
     * Formats a byte count in the largest unit that reaches 1, stepping by 1024. For example, 1536
     * bytes is 1.5 kB and prints as 1.50 kB, while 3221225472 bytes is exactly 3 GB. String.format
     * uses the default locale, so the decimal mark may be a comma.
     */
    public static String Byte2KB(long bytes) {

        float kb = (float) bytes / 1024;
        float mb = kb / 1024;
        float gb = mb / 1024;

        if (gb >= 1) {
            return String.format("%.2f %s", gb, "GB");
        } else {

            String size = "MB";

            // Below 1 MB the kilobyte value is shown instead, and mb is reused to hold it.
            if (mb < 1) {
                size = "kB";
                mb = kb;
            }

            return String.format("%.2f %s", mb, size);
        }

    }


    /**
     * Maps proposal stage codes 0 to 8 to localized labels. Any other code gives an empty string.
     */
    public static String getProposalStatusText(Context context, int proposalStage) {
        String returnValue = "";

        switch (proposalStage) {
            case 8:
                returnValue = context.getString(R.string.proposal_stage_waiting);
                break;
            case 7:
                returnValue = context.getString(R.string.proposal_stage_revised);
                break;
            case 6:
                returnValue = context.getString(R.string.proposal_stage_withdrawn);
                break;
            case 5:
                returnValue = context.getString(R.string.proposal_stage_abandoned);
                break;
            case 4:
                returnValue = context.getString(R.string.proposal_stage_accepted);
                break;
            case 3:
                returnValue = context.getString(R.string.proposal_stage_rejected);
                break;
            case 2:
                returnValue = context.getString(R.string.proposal_stage_revisionrequested);
                break;
            case 1:
                returnValue = context.getString(R.string.proposal_stage_submitted);
                break;
            case 0:
                returnValue = context.getString(R.string.proposal_stage_draft);
                break;
        }

        return returnValue;
    }

    /**
     * Maps lead status codes 0 to 5 to localized labels. Other codes give an empty string.
     */
    public static String getLeadStatusText(Context context, int leadStatus) {
        String returnValue = "";

        switch (leadStatus) {
            case 5:
                returnValue = context.getString(R.string.lead_status_previouslyentered);
                break;
            case 4:
                returnValue = context.getString(R.string.lead_status_unknown);
                break;
            case 3:
                returnValue = context.getString(R.string.lead_status_qualifying);
                break;
            case 2:
                returnValue = context.getString(R.string.lead_status_disqualified);
                break;
            case 1:
                returnValue = context.getString(R.string.lead_status_qualifed);
                break;
            case 0:
                returnValue = context.getString(R.string.lead_status_new);
                break;
        }

        return returnValue;
    }

    /**
     * Maps activity type codes 0 to 6 to the same labels as getTaskActivityTypeText. Other codes
     * give an empty string.
     */
    public static String getActivityTypeText(Context context, int activityType) {
        String returnValue = "";

        switch (activityType) {
            case 6:
                returnValue = context.getString(R.string.task_activitytype_dd_other);
                break;
            case 5:
                returnValue = context.getString(R.string.task_activitytype_dd_event);
                break;
            case 4:
                returnValue = context.getString(R.string.task_activitytype_dd_visit);
                break;
            case 3:
                returnValue = context.getString(R.string.task_activitytype_dd_email);
                break;
            case 2:
                returnValue = context.getString(R.string.task_activitytype_dd_meeting);
                break;
            case 1:
                returnValue = context.getString(R.string.task_activitytype_dd_call);
                break;
            case 0:
                returnValue = context.getString(R.string.task_activitytype_dd_task);
                break;
        }

        return returnValue;
    }

    /**
     * Maps lead source codes 1 to 5 to labels. Code 0 has no case, so it gives an empty string, as
     * does any code outside the range.
     */
    public static String getLeadSourceText(Context context, int leadSource) {
        String returnValue = "";

        switch (leadSource) {
            case 5:
                returnValue = context.getString(R.string.lead_source_other);
                break;
            case 4:
                returnValue = context.getString(R.string.lead_source_webform);
                break;
            case 3:
                returnValue = context.getString(R.string.lead_source_coldcall);
                break;
            case 2:
                returnValue = context.getString(R.string.lead_source_phonein);
                break;
            case 1:
                returnValue = context.getString(R.string.lead_source_email);
                break;
        }


        return returnValue;
    }

    /**
     * Task activity type labels for codes 0 to 6. getTaskActivityTypeDrawableRes returns the
     * matching icon for the same codes.
     */
    public static String getTaskActivityTypeText(Context context, int activityType) {
        String returnValue = "";

        switch (activityType) {
            case 6:
                returnValue = context.getString(R.string.task_activitytype_dd_other);
                break;
            case 5:
                returnValue = context.getString(R.string.task_activitytype_dd_event);
                break;
            case 4:
                returnValue = context.getString(R.string.task_activitytype_dd_visit);
                break;
            case 3:
                returnValue = context.getString(R.string.task_activitytype_dd_email);
                break;
            case 2:
                returnValue = context.getString(R.string.task_activitytype_dd_meeting);
                break;
            case 1:
                returnValue = context.getString(R.string.task_activitytype_dd_call);
                break;
            case 0:
                returnValue = context.getString(R.string.task_activitytype_dd_task);
                break;
        }

        return returnValue;
    }

    /**
     * Converts a stored lead rating, kept in steps of 25, to a 1-to-5 star value: 0 gives 1, 50
     * gives 3 and 100 gives 5. Null, or a value off those steps such as 30, gives 0, which means
     * no stars.
     */
    public static int getTgLeadRatingAsRatingBarVal(Integer tgLeadRating) {
        int returnValue = 0;

        if (tgLeadRating != null) {

            if (tgLeadRating == 0) {
                returnValue = 1;
            } else if (tgLeadRating == 25) {
                returnValue = 2;
            } else if (tgLeadRating == 50) {
                returnValue = 3;
            } else if (tgLeadRating == 75) {
                returnValue = 4;
            } else if (tgLeadRating == 100) {
                returnValue = 5;
            }

        }

        return returnValue;
    }

    /**
     * Inverse of getTgLeadRatingAsRatingBarVal. Zero stars gives null (no rating), 3 gives 50 and
     * 5 gives 100. A value outside 0 to 5 keeps the initial 0, which converts back to 1 star.
     */
    public static Integer getRatingBarValAsTgLeadRating(int tgLeadRating) {
        Integer returnValue = 0;

        switch (tgLeadRating) {
            case 0:
                returnValue = null;
                break;
            case 1:
                returnValue = 0;
                break;
            case 2:
                returnValue = 25;
                break;
            case 3:
                returnValue = 50;
                break;
            case 4:
                returnValue = 75;
                break;
            case 5:
                returnValue = 100;
                break;
        }

        return returnValue;
    }

    /**
     * Serializes a freshly built product filter model to JSON and stores it through Config,
     * resetting the saved product filters to the model's defaults. The other initializeDefault
     * methods do the same for their own filter kind.
     */
    public static void initializeDefaultProductFilters(Context context, Config config) {
        ModelProductFilters modelProductFilters = new ModelProductFilters();

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        String filters = gson.toJson(modelProductFilters);
        config.SaveProductSelectedFilters(filters);
    }

    /**
     * Resets saved company filters to a default ModelCompanyFilters.
     */
    public static void initializeDefaultCompanyFilters(Context context, Config config) {
        ModelCompanyFilters modelCompanyFilters = new ModelCompanyFilters();

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        String filters = gson.toJson(modelCompanyFilters);
        config.SaveCompanySelectedFilters(filters);
    }

    /**
     * Resets saved contact filters to a default ModelContactFilters.
     */
    public static void initializeDefaultContactFilters(Context context, Config config) {
        ModelContactFilters modelContactFilters = new ModelContactFilters();

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        String filters = gson.toJson(modelContactFilters);
        config.SaveContactSelectedFilters(filters);
    }

    public static void initializeDefaultProposalFilters(Context context, Config config) {
        ModelProposalFilters modelProposalFilters = new ModelProposalFilters();

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        String filters = gson.toJson(modelProposalFilters);
        config.SaveProposalSelectedFilters(filters);
    }

    public static void initializeDefaultTimeLineFilters(Context context, Config config) {
        ModelTimeLineFilters modelTimeLineFilters = new ModelTimeLineFilters();

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        String filters = gson.toJson(modelTimeLineFilters);
        config.SaveTimeLineSelectedFilters(filters);
    }

    public static void initializeDefaultTaskFilters(Context context, Config config) {
        ModelTaskFilters modelTaskFilters = new ModelTaskFilters();

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        String filters = gson.toJson(modelTaskFilters);
        config.SaveTaskSelectedFilters(filters);
    }

    /**
     * Resets saved lead filters to a default ModelLeadFilters.
     */
    public static void initializeDefaultLeadFilters(Context context, Config config) {
        ModelLeadFilters modelLeadFilters = new ModelLeadFilters();

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        String filters = gson.toJson(modelLeadFilters);
        config.SaveLeadSelectedFilters(filters);
    }

    /**
     * Unlike the other filter kinds, this reset is passed to Config together with
     * customAppObjectId, so it targets a single custom application's saved filters.
     */
    public static void initializeDefaultCustomAppFilters(Context context, Config config, int customAppObjectId) {
        ModelCustomAppFilters modelCustomAppFilters = new ModelCustomAppFilters();

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        String filters = gson.toJson(modelCustomAppFilters);
        config.SaveCustomAppSelectedFilters(customAppObjectId, filters);
    }


    /**
     * Runs logcat once to dump the buffered log. Only the app's own tag is kept at debug level and
     * above, and every other tag is silenced. The -d flag makes logcat exit after the dump, so the
     * read loop ends at end of stream. Any failure returns an empty string.
     */
    public static String getLogCatDetails() {
        String returnValue = "";

        try {
            Log.d("TEAMGRAM", "CommonFunctions - getLogCatDetails process1");
            Process process = Runtime.getRuntime().exec("logcat -v time -d TEAMGRAM:D *:S");
            Log.d("TEAMGRAM", "CommonFunctions - getLogCatDetails process2");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            StringBuilder log = new StringBuilder();
            String line = "";

            // Each line gets its newline back because readLine strips it.
            while (true) {
                line = bufferedReader.readLine();
                if (line == null)
                    break;
                log.append(line + "\n");
            }

            return log.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return returnValue;
    }


    /**
     * Guesses a MIME type from the lowercased text after the last dot, so a name ending in .PDF
     * gives application/pdf. Text the platform table does not know, such as pdf?v=1 when a query
     * follows the extension, falls back to application/octet-stream, as does a string with no dot.
     */
    public static String getMimeType(String url) {
        String type = "application/octet-stream";

        int addressFragmentIndex = url.lastIndexOf(".");
        if (addressFragmentIndex != -1) {
            String extension = url.substring(url.lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType != null) {
                type = mimeType;
            }
        }

        return type;
    }


    /**
     * Renders a note's like state. tv_likes gets the names of everyone who liked the note, or is
     * hidden when nobody has. likeButton gets an icon, the like label and a clickable span.
     * Returns whether currentUserId is among the likers.
     */
    public static Boolean prepareNoteLikeButton(Activity activity, int currentUserId, TextView tv_likes, TextView likeButton, ModelNoteBase note, TaskNoteLike.AsyncListenerLikeNote asyncListenerLikeNote, fNewsFeed.ArrayAdapterExtension Adapter, FragmentManager fragmentManager){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        Config config = new Config(prefs);
        Boolean isLiked = false;


        TextView tv_liked = tv_likes;

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 decodes the icon at half its width and height.
            options.inSampleSize = 2;
            Bitmap myLogo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_menu_like, options);
            String linkText = "http://likeClick/" + note.Id;
            String likeText = activity.getString(R.string.like_like);
            String likes = "";



            // The liked icon replaces the plain one when the current user's id appears among the
            // likes. Names are collected into one comma-separated string.
            for (ModelNoteBase.Like like : note.Likes) {

                if (like.Id == currentUserId) {
                    isLiked = true;
                    myLogo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_menu_liked, options);
                }

                likes += like.Name + ", ";

            }

            // With two likers, the collected text ends in a comma and a space. Trimming removes
            // the space, leaving a trailing comma, which removeLastChar then cuts.
            likes = likes.trim();
            if (likes.endsWith(",")) {
                String valSubstring = "";
                valSubstring = CommonFunctions.removeLastChar(likes);
                likes = valSubstring;
            }


            if (!likes.isEmpty()) {
                tv_liked.setVisibility(View.VISIBLE);
                // The names are wrapped in bold HTML, followed by the localized liked text.
                tv_liked.setText(Html.fromHtml("<b>" + likes + "</b> " + activity.getString(R.string.liked)));
            } else {
                tv_liked.setVisibility(View.GONE);
            }

            // The builder holds only an asterisk, a space and the label. The image span therefore
            // covers index 0 to 1, showing the icon in place of the asterisk, and the link span
            // covers the whole text.
            SpannableStringBuilder str = new SpannableStringBuilder();
            String like = "* " + likeText;
            str.append(like);
            str.setSpan(new ImageSpan(activity, myLogo), str.length() - like.length(), str.length() - like.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // One link colour is used when the current user already likes the note and another
            // when they do not.
            String selectedLinkcolor = "#acaeb1";
            if (isLiked)
                selectedLinkcolor = "#0b578f";

            // The span receives the link text built from the note id, the liked flag, the current
            // individual's id taken from Config, both text views, the adapter, the note and the
            // colour.
            str.setSpan(new CustomSpans.CustomURLSpan(fragmentManager, config, activity, asyncListenerLikeNote, Adapter, linkText, isLiked, config.CurrentIndividual().Id, tv_likes, likeButton, note, selectedLinkcolor), str.length() - like.length(), str.length(), 0);

            likeButton.setText(str, TextView.BufferType.SPANNABLE);

        return isLiked;
    }

    /**
     * Resolves a section's display name in three steps. It first checks the passed metadata's
     * SectionNames. If the passed metadata is null or has no names, it checks metadata parsed from
     * Config instead. If no entry matched, or the matched name is empty, it uses built-in string
     * resources. For Accounting, hasAccounting chooses between two resource labels.
     */
    public static String getSectionName(Context context, String sectionId, ModelScheduledRequestsMetadata metadata, Boolean hasAccounting) {
        String returnValue = "";

        if (metadata != null && metadata.SectionNames != null && metadata.SectionNames.size() > 0) {

            for (ModelScheduledRequestsMetadata.SectionName sectionName : metadata.SectionNames) {

                // The first entry whose Section equals sectionId wins; later duplicates are
                // ignored.
                if (sectionName.Section.equals(sectionId)) {
                    returnValue = sectionName.Name;
                    break;
                }

            }

        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Config config = new Config(prefs);

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelScheduledRequestsMetadata metadataTemp = gson.fromJson(config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);

            if (metadataTemp != null && metadataTemp.SectionNames != null && metadataTemp.SectionNames.size() > 0) {

                for (ModelScheduledRequestsMetadata.SectionName sectionName : metadataTemp.SectionNames) {

                    if (sectionName.Section.equals(sectionId)) {
                        returnValue = sectionName.Name;
                        break;
                    }

                }

            }
        }


        // Ids with no case here, when no name was found above, come back as an empty string.
        if (TextUtils.isEmpty(returnValue)) {
            switch (sectionId) {
                case "Timeline":
                    returnValue = context.getString(R.string.nav_timeline);
                    break;
                case "Tasks":
                    returnValue = context.getString(R.string.nav_tasks);
                    break;
                case "Opportunities":
                    returnValue = context.getString(R.string.nav_opportunities);
                    break;
                case "Proposals":
                    returnValue = context.getString(R.string.nav_proposals);
                    break;
                case "Orders":
                    returnValue = context.getString(R.string.nav_orders);
                    break;
                case "Purchases":
                    returnValue = context.getString(R.string.nav_purchases);
                    break;
                case "Contacts":
                    returnValue = context.getString(R.string.nav_contacts);
                    break;
                case "Companies":
                    returnValue = context.getString(R.string.nav_companies);
                    break;
                case "Products":
                    returnValue = context.getString(R.string.nav_products);
                    break;
                case "Leads":
                    returnValue = context.getString(R.string.nav_leads);
                    break;
                case "Tags":
                    returnValue = context.getString(R.string.nav_tags);
                    break;
                case "Accounting":
                    if (hasAccounting)
                        returnValue = context.getString(R.string.nav_accountingleftmenu);
                    else
                        returnValue = context.getString(R.string.nav_accounting);

                    break;
            }
        }

        return returnValue;
    }


    /**
     * Checks visibility against the given metadata in two stages. A matching SectionNames entry
     * marked NotVisible hides the section at once. Otherwise, a matching SectionVisibility entry
     * decides. With null metadata, or no matching entry in either list, the section counts as
     * visible.
     */
    public static Boolean hasSectionVisibilityRightWithMetadata(Context context, String sectionId, ModelScheduledRequestsMetadata metadata) {
        Boolean returnValue = true;

        if (metadata != null && metadata.SectionNames != null && metadata.SectionNames.size() > 0) {

            for (ModelScheduledRequestsMetadata.SectionName sectionName : metadata.SectionNames) {

                if (sectionName.Section.equals(sectionId)) {
                    Log.d("TEAMGRAM", "CommonFunctions - hasSectionVisibilityRight - visibility:" + !sectionName.NotVisible + " for section:" + sectionId);
                    returnValue = !sectionName.NotVisible;
                    break;
                }

            }

        }


        // Stage one can only veto. A section visible in SectionNames can still be turned off by
        // SectionVisibility.
        if (!returnValue)
            return false;

        if (metadata != null && metadata.SectionVisibility != null && metadata.SectionVisibility.size() > 0) {

            for (ModelScheduledRequestsMetadata.Section section : metadata.SectionVisibility) {

                if (section.Section.equals(sectionId)) {
                    Log.d("TEAMGRAM", "CommonFunctions - hasSectionVisibilityRight - visibility:" + !section.NotVisible + " for section:" + sectionId);
                    returnValue = !section.NotVisible;
                    break;
                }

            }

        }

        return returnValue;
    }

    /**
     * Applies the same two-stage rule as hasSectionVisibilityRightWithMetadata, but parses the
     * metadata JSON stored in Config on every call.
     */
    public static Boolean hasSectionVisibilityRight(Context context, String sectionId) {
        Boolean returnValue = true;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);

        if (metadata != null && metadata.SectionNames != null && metadata.SectionNames.size() > 0) {

            for (ModelScheduledRequestsMetadata.SectionName sectionName : metadata.SectionNames) {

                if (sectionName.Section.equals(sectionId)) {
                    Log.d("TEAMGRAM", "CommonFunctions - hasSectionVisibilityRight - visibility:" + !sectionName.NotVisible + " for section:" + sectionId);
                    returnValue = !sectionName.NotVisible;
                    break;
                }

            }

        }


        if (!returnValue)
            return false;

        if (metadata != null && metadata.SectionVisibility != null && metadata.SectionVisibility.size() > 0) {

            for (ModelScheduledRequestsMetadata.Section section : metadata.SectionVisibility) {

                if (section.Section.equals(sectionId)) {
                    Log.d("TEAMGRAM", "CommonFunctions - hasSectionVisibilityRight - visibility:" + !section.NotVisible + " for section:" + sectionId);
                    returnValue = !section.NotVisible;
                    break;
                }

            }

        }

        return returnValue;
    }

    /**
     * Returns false only when a SectionVisibility entry for sectionId has NoPrice set. Missing
     * metadata or a missing entry means prices may be shown.
     */
    public static Boolean hasSectionPriceRight(Context context, String sectionId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);

        if (metadata != null && metadata.SectionVisibility != null && metadata.SectionVisibility.size() > 0) {

            for (ModelScheduledRequestsMetadata.Section section : metadata.SectionVisibility) {

                if (section.Section.equals(sectionId)) {
                    Log.d("TEAMGRAM", "CommonFunctions - hasSectionVisibilityRight - NoPrice:" + section.NoPrice + " for section:" + sectionId);
                    return !section.NoPrice;
                }

            }

        }

        Log.d("TEAMGRAM", "CommonFunctions - hasSectionVisibilityRight - no data found for section: " + sectionId + " - exiting with true");
        return true;
    }

    /**
     * Same rule for purchase prices, using the entry's NoPurchasePrice flag.
     */
    public static Boolean hasSectionPurchasePriceRight(Context context, String sectionId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);

        if (metadata != null && metadata.SectionVisibility != null && metadata.SectionVisibility.size() > 0) {

            for (ModelScheduledRequestsMetadata.Section section : metadata.SectionVisibility) {

                if (section.Section.equals(sectionId)) {
                    Log.d("TEAMGRAM", "CommonFunctions - hasSectionPurchasePriceRight - NoPurchasePrice:" + section.NoPurchasePrice + " for section:" + sectionId);
                    return !section.NoPurchasePrice;
                }

            }

        }

        Log.d("TEAMGRAM", "CommonFunctions - hasSectionVisibilityRight - no data found for section: " + sectionId + " - exiting with true");
        return true;
    }


    /**
     * Rewrites an image name to its medium-size JPEG variant, so photo.png becomes
     * photo_medium.jpg. Matching is case-sensitive on the listed endings, so a mixed-case ending
     * such as .Png comes back unchanged. replace swaps every occurrence of the ending, not only
     * the last one.
     */
    private static String getThumbKeyReplacedString(String imageName) {
        String returnValue = imageName;

        if (imageName.endsWith(".jpg"))
            returnValue = imageName.replace(".jpg", "_medium.jpg");
        else if (imageName.endsWith(".jpeg"))
            returnValue = imageName.replace(".jpeg", "_medium.jpg");
        else if (imageName.endsWith(".JPG"))
            returnValue = imageName.replace(".JPG", "_medium.jpg");
        else if (imageName.endsWith(".jfif"))
            returnValue = imageName.replace(".jfif", "_medium.jpg");
        else if (imageName.endsWith(".JFIF"))
            returnValue = imageName.replace(".JFIF", "_medium.jpg");
        else if (imageName.endsWith(".PNG"))
            returnValue = imageName.replace(".PNG", "_medium.jpg");
        else if (imageName.endsWith(".png"))
            returnValue = imageName.replace(".png", "_medium.jpg");
        else if (imageName.endsWith(".GIF"))
            returnValue = imageName.replace(".GIF", "_medium.jpg");
        else if (imageName.endsWith(".gif"))
            returnValue = imageName.replace(".gif", "_medium.jpg");

        return returnValue;
    }

    /**
     * True when the address ends with one of the listed endings in all-lowercase or all-uppercase
     * form. Mixed case such as .Jpg gives false, as does any text after the extension, such as a
     * query.
     */
    public static Boolean isImage(String imageUrl) {


        if (imageUrl.endsWith(".jpg"))
            return true;
        else if (imageUrl.endsWith(".jpeg"))
            return true;
        else if (imageUrl.endsWith(".JPG"))
            return true;
        else if (imageUrl.endsWith(".jfif"))
            return true;
        else if (imageUrl.endsWith(".JFIF"))
            return true;
        else if (imageUrl.endsWith(".PNG"))
            return true;
        else if (imageUrl.endsWith(".png"))
            return true;
        else if (imageUrl.endsWith(".GIF"))
            return true;
        else if (imageUrl.endsWith(".gif"))
            return true;

        return false;
    }


    /**
     * Builds the thumbnail address by replacing the key query parameter's value with its medium
     * variant, everywhere that value occurs in the address.
     */
    public static String getThumbKey(String imageUrl) {
        String returnValue = "";

        try {
            Uri uri = Uri.parse(imageUrl);
            // With no key parameter, key is null and replace throws. The catch then returns the
            // address unchanged.
            String key = uri.getQueryParameter("key");
            returnValue = imageUrl.replace(key, getThumbKeyReplacedString(key));
        } catch (Exception ex) {
            returnValue = imageUrl;
        }


        return returnValue;
    }

    /**
     * Position of the last forward or back slash, or -1 when there is none or the name is null.
     */
    private static int indexOfLastSeparator(String filename) {
        if (filename == null) {
            return -1;
        }

        int lastUnixPos = filename.lastIndexOf(UNIX_SEPARATOR);
        int lastWindowsPos = filename.lastIndexOf(WINDOWS_SEPARATOR);

        return Math.max(lastUnixPos, lastWindowsPos);
    }


    /**
     * A dot counts as the start of an extension only when no separator follows it. In dir.v2/file
     * the last dot comes before the last slash, so the result is -1.
     */
    private static int indexOfExtension(String filename) {
        if (filename == null) {
            return -1;
        }
        int extensionPos = filename.lastIndexOf(EXTENSION_SEPARATOR);
        int lastSeparator = indexOfLastSeparator(filename);
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    /**
     * Strips the extension together with its dot, so a/b.c.txt gives a/b.c. A name without an
     * extension is returned unchanged, and null stays null.
     */
    public static String removeExtension(String filename) {
        if (filename == null) {
            return null;
        }
        int index = indexOfExtension(filename);

        if (index == -1) {
            return filename;
        } else {
            return filename.substring(0, index);
        }
    }


    /**
     * Returns the text after the last dot anywhere in the string, without checking for separators.
     * report.final.pdf gives pdf. A name with no dot, null or an empty name gives an empty string.
     */
    public static String getFileNameExtension(String nombre) {
        String retorno = "";

        if (nombre != null && !nombre.equals("")) {
            int i = nombre.lastIndexOf(".");

            if (i != -1) {
                retorno = nombre.substring(i + 1);
            }
        }

        return retorno;
    }


    /**
     * Picks an attachment icon from the extension, ignoring case. jpeg, jfif, png and gif share
     * the jpg icon, docx shares doc and xlsx shares xls. Any extension not listed gets the generic
     * icon.
     */
    public static int getAttachmentIcon(String ext) {
        int result = R.drawable.atticon_xls;

        String extLower = ext.toLowerCase();

        if (extLower.equals("ai")) {
            result = R.drawable.atticon_ai;
        } else {
            if (extLower.equals("doc")) {
                result = R.drawable.atticon_doc;
            } else if (extLower.equals("docx")) {
                result = R.drawable.atticon_doc;
            } else if (extLower.equals("eps")) {
                result = R.drawable.atticon_eps;
            } else if (extLower.equals("html")) {
                result = R.drawable.atticon_html;
            } else if (extLower.equals("jpg")) {
                result = R.drawable.atticon_jpg;
            } else if (extLower.equals("jpeg")) {
                result = R.drawable.atticon_jpg;
            } else if (extLower.equals("jfif")) {
                result = R.drawable.atticon_jpg;
            } else if (extLower.equals("png")) {
                result = R.drawable.atticon_jpg;
            } else if (extLower.equals("gif")) {
                result = R.drawable.atticon_jpg;
            } else if (extLower.equals("mov")) {
                result = R.drawable.atticon_mov;
            } else if (extLower.equals("msg")) {
                result = R.drawable.atticon_msg;
            } else if (extLower.equals("pdf")) {
                result = R.drawable.atticon_pdf;
            } else if (extLower.equals("pptx")) {
                result = R.drawable.atticon_pptx;
            } else if (extLower.equals("psd")) {
                result = R.drawable.atticon_psd;
            } else if (extLower.equals("txt")) {
                result = R.drawable.atticon_txt;
            } else if (extLower.equals("visio")) {
                result = R.drawable.atticon_visio;
            } else if (extLower.equals("xls")) {
                result = R.drawable.atticon_xls;
            } else if (extLower.equals("xlsx")) {
                result = R.drawable.atticon_xls;
            } else if (extLower.equals("zip")) {
                result = R.drawable.atticon_zip;
            } else {
                result = R.drawable.atticon_other;
            }
        }

        return result;
    }

    /**
     * True when Double.parseDouble accepts the text. That includes forms such as 1e3, NaN and
     * Infinity, and surrounding whitespace is ignored.
     */
    public static boolean isNumeric(String value) {

        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Replaces the six Turkish letters that have plain ASCII look-alikes, in both cases, with
     * those letters, so ş becomes s and İ becomes I. Other characters are left alone. Null or
     * empty input is returned as is.
     */
    public static String normalizeFileName(String s){

        if(s == null) return null;
        if(s.isEmpty()) return s;

        String result = s;

        result = result.replace("Ğ", "G");
        result = result.replace("Ş", "S");
        result = result.replace("İ", "I");
        result = result.replace("Ö", "O");
        result = result.replace("Ü", "U");
        result = result.replace("Ç", "C");
        result = result.replace("ğ", "g");
        result = result.replace("ş", "s");
        result = result.replace("ı", "i");
        result = result.replace("ö", "o");
        result = result.replace("ü", "u");
        result = result.replace("ç", "c");

        return result;
    }

    /**
     * Opens a dialog listing stored addresses or phone numbers (typeText Address or Phone) for the
     * selected contact and company, and writes the picked value into editText. The ids come from
     * the autocomplete views' tags, and a missing tag counts as 0. Unless checkAgainstAnyEntry is
     * set, having neither id shows a no-info message and loads nothing.
     */
    public static void showAndUseCustomerInfo(Activity activity, final ClearableAutoCompleteTextView autoCompleteTextViewCustomer, final ClearableAutoCompleteTextView autoCompleteTextViewCompany, final EditText editText, final String typeText, boolean checkAgainstAnyEntry) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = activity.findViewById(R.id.lstview);
        final View dialoglayout = inflater.inflate(R.layout.contactinfolist, root);

        final TextView tv_infoline = dialoglayout.findViewById(R.id.tv_infoline);
        final PullToRefreshListView fList = dialoglayout.findViewById(R.id.lstview);
        final RelativeLayout rl_progressbar = dialoglayout.findViewById(R.id.rl_progressbar);

        // The list is filled once by the task, so pull-to-refresh and its indicator are turned
        // off.
        fList.setShowIndicator(false);
        fList.setMode(PullToRefreshBase.Mode.DISABLED);

        String customerId = "";
        if (autoCompleteTextViewCustomer != null && autoCompleteTextViewCustomer.getTag() != null)
            customerId = autoCompleteTextViewCustomer.getTag().toString();

        int customer = 0;
        // The tag must hold an integer id, because parseInt throws on any other text.
        if (!customerId.isEmpty())
            customer = Integer.parseInt(customerId);


        String companyId = "";
        if (autoCompleteTextViewCompany != null && autoCompleteTextViewCompany.getTag() != null)
            companyId = autoCompleteTextViewCompany.getTag().toString();

        int company = 0;
        if (!companyId.isEmpty())
            company = Integer.parseInt(companyId);

        if (!checkAgainstAnyEntry && company == 0 && customer == 0) {
            rl_progressbar.setVisibility(View.GONE);
            tv_infoline.setText(R.string.sales_noinfoavailable);
            fList.setVisibility(View.GONE);
        } else {
            // The callback hides the progress area, then either fills the list through an adapter
            // or shows the no-info line. A failed request is shown the same way as an empty
            // result.
            TaskContactInfoList.AsyncListenerContactInfoGet asyncListener = new TaskContactInfoList.AsyncListenerContactInfoGet() {
                @Override
                public void onComplete(Boolean success, ModelContactInfoList returnData) {
                    rl_progressbar.setVisibility(View.GONE);
                    if (success) {
                        if (returnData.ContactInfoList.size() > 0) {

                            // Only Address and Phone get a prompt; any other typeText keeps the
                            // layout's existing info line.
                            if (typeText.equals("Address"))
                                tv_infoline.setText(R.string.sales_clickonanaddress);

                            if (typeText.equals("Phone"))
                                tv_infoline.setText(R.string.sales_clickonaphone);

                            fList.setVisibility(View.VISIBLE);
                            ContactInfoSelectionArrayAdapter adapter = new ContactInfoSelectionArrayAdapter(activity.getApplicationContext(), returnData.ContactInfoList);
                            fList.setAdapter(adapter);
                        } else {
                            tv_infoline.setText(R.string.sales_noinfoavailable);
                            fList.setVisibility(View.GONE);
                        }
                    } else {
                        tv_infoline.setText(R.string.sales_noinfoavailable);
                        fList.setVisibility(View.GONE);
                    }
                }
            };

            // The task starts before the dialog is built, so the callback may run while or after
            // the dialog appears. The callback only touches views captured from the inflated
            // layout.
            TaskContactInfoList task = new TaskContactInfoList(asyncListener, activity, customer, company, typeText, checkAgainstAnyEntry);
            task.execute();
        }


        // The dialog is kept in a variable so the item click below can close it after a pick.
        final Dialog finalAlertDialogAddCustomerInfo = new AlertDialog.Builder(activity)
                .setTitle(R.string.sales_contactinfo)
                .setView(dialoglayout)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception ex) {
                                }
                            }
                        }).show();

        fList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ModelContactInfoList.ContactInfo contactInfo = (ModelContactInfoList.ContactInfo) ((ListView) fList.getRefreshableView()).getItemAtPosition(position);
                // HTML br tags in the stored value become newlines in the edit text.
                editText.setText(contactInfo.Value.replace("<br>", "\n"));

                if (finalAlertDialogAddCustomerInfo != null) {
                    try {
                        finalAlertDialogAddCustomerInfo.dismiss();
                    } catch (Exception ex) {
                    }
                }
            }
        });
    }

    /**
     * Opens a dialog listing the people of the company tagged on autoCompleteTextViewCompany.
     * Picking one writes that person's name and id into autoCompleteTextViewContact.
     */
    public static void showAndUseCompanyContacts(Activity activity, final ClearableAutoCompleteTextView autoCompleteTextViewCompany, final ClearableAutoCompleteTextView autoCompleteTextViewContact) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = activity.findViewById(R.id.lstview);
        final View dialoglayout = inflater.inflate(R.layout.contactinfolist, root);

        final TextView tv_infoline = dialoglayout.findViewById(R.id.tv_infoline);
        final PullToRefreshListView fList = dialoglayout.findViewById(R.id.lstview);
        final RelativeLayout rl_progressbar = dialoglayout.findViewById(R.id.rl_progressbar);

        fList.setShowIndicator(false);
        fList.setMode(PullToRefreshBase.Mode.DISABLED);

        String companyId = "";
        if (autoCompleteTextViewCompany != null && autoCompleteTextViewCompany.getTag() != null)
            companyId = autoCompleteTextViewCompany.getTag().toString();

        int company = 0;
        if (!companyId.isEmpty())
            company = Integer.parseInt(companyId);

        // A zero or missing company id skips the request and shows the no-contacts message.
        if (company == 0) {
            rl_progressbar.setVisibility(View.GONE);
            tv_infoline.setText(R.string.sales_nocontactsinthiscompany);
            fList.setVisibility(View.GONE);
        } else {
            TaskPrimaryContactList.AsyncListenerPrimaryContactList asyncListener = new TaskPrimaryContactList.AsyncListenerPrimaryContactList() {
                @Override
                public void onComplete(Boolean success, ModelPrimaryContactList returnData) {
                    rl_progressbar.setVisibility(View.GONE);
                    if (success) {
                        if (returnData.List.size() > 0) {
                            fList.setVisibility(View.VISIBLE);
                            CompanyContactsSelectionArrayAdapter adapter = new CompanyContactsSelectionArrayAdapter(activity.getApplicationContext(), returnData.List);
                            fList.setAdapter(adapter);
                        } else {
                            tv_infoline.setText(R.string.sales_nocontactsinthiscompany);
                            fList.setVisibility(View.GONE);
                        }
                    } else {
                        tv_infoline.setText(R.string.sales_nocontactsinthiscompany);
                        fList.setVisibility(View.GONE);
                    }
                }
            };

            TaskPrimaryContactList task = new TaskPrimaryContactList(asyncListener, activity, company);
            task.execute();
        }


        final Dialog finalAlertDialogAddCustomerInfo = new AlertDialog.Builder(activity)
                .setTitle(R.string.sales_selectaperson)
                .setView(dialoglayout)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception ex) {
                                }
                            }
                        }).show();

        fList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ModelPrimaryContactList.PrimaryContact contactInfo = (ModelPrimaryContactList.PrimaryContact) ((ListView) fList.getRefreshableView()).getItemAtPosition(position);

                // The adapter is detached while the text is set, so the autocomplete does not
                // filter and open its suggestion list, and then it is reattached. The tag receives
                // the contact's id for later lookups.
                ArrayAdapter adapter = (ArrayAdapter) autoCompleteTextViewContact.getAdapter();
                autoCompleteTextViewContact.setAdapter(null);
                autoCompleteTextViewContact.setText(contactInfo.Name);
                autoCompleteTextViewContact.setTag(contactInfo.Id);
                autoCompleteTextViewContact.setAdapter(adapter);

                if (finalAlertDialogAddCustomerInfo != null) {
                    try {
                        finalAlertDialogAddCustomerInfo.dismiss();
                    } catch (Exception ex) {
                    }
                }
            }
        });
    }


    /**
     * Builds the navigation drawer entries in a fixed order. Timeline, users, departments,
     * settings and about are added unconditionally. Most other sections depend on their visibility
     * rights, Accounting also needs the accounting setting, and gamification needs the domain
     * flag. Custom applications from the metadata sit between two dividers. Each item gets a
     * negative identifier.
     */
    public static IDrawerItem[] getMenuArrayasDrawerItem(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);

        Boolean hasAccounting = config.GetUsesAccounting();
        // section names are always resolved with their left menu labels
        Boolean useLeftMenuNames = true;

        // The metadata is parsed once here and shared by the name and visibility lookups below.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata metadata = gson.fromJson(config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);
        List<IDrawerItem> returnValue = new ArrayList<>();

        // Each label goes through getSectionName with the parsed metadata, so names supplied by
        // the server override the built-in ones.
        String timeLine = getSectionName(context, "Timeline", metadata, useLeftMenuNames);
        String tasks = getSectionName(context, "Tasks", metadata, useLeftMenuNames);
        String leads = getSectionName(context, "Leads", metadata, useLeftMenuNames);
        String opportunities = getSectionName(context, "Opportunities", metadata, useLeftMenuNames);
        String proposals = getSectionName(context, "Proposals", metadata, useLeftMenuNames);
        String orders = getSectionName(context, "Orders", metadata, useLeftMenuNames);
        String purchases = getSectionName(context, "Purchases", metadata, useLeftMenuNames);
        String contacts = getSectionName(context, "Contacts", metadata, useLeftMenuNames);
        String companies = getSectionName(context, "Companies", metadata, useLeftMenuNames);
        String products = getSectionName(context, "Products", metadata, useLeftMenuNames);
        String accounting = getSectionName(context, "Accounting", metadata, useLeftMenuNames);
        String files = context.getString(R.string.nav_attachments);
        String gamification = context.getString(R.string.nav_gamification);
        String tags = getSectionName(context, "Tags", metadata, useLeftMenuNames);
        String users = context.getString(R.string.nav_users);
        String Departments = context.getString(R.string.nav_departments);
        String settings = context.getString(R.string.nav_settings);
        String about = context.getString(R.string.nav_about);


        returnValue.add(new CustomUrlPrimaryDrawerItem().withName(timeLine).withIcon(R.drawable.navdrawer_newsfeed).withIdentifier(-101L));
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(context, "Tasks", metadata)) {
            returnValue.add(new CustomUrlPrimaryDrawerItem().withName(tasks).withIcon(R.drawable.navdrawer_tasks).withIdentifier(-109L));
        }
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(context, "Leads", metadata)) {
            returnValue.add(new CustomUrlPrimaryDrawerItem().withName(leads).withIcon(R.drawable.navdrawer_leads).withIdentifier(-115L));
        }
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(context, "Opportunities", metadata)) {
            returnValue.add(new CustomUrlPrimaryDrawerItem().withName(opportunities).withIcon(R.drawable.navdrawer_opportunities).withIdentifier(-104L));
        }
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(context, "Proposals", metadata)) {
            returnValue.add(new CustomUrlPrimaryDrawerItem().withName(proposals).withIcon(R.drawable.navdrawer_proposals).withIdentifier(-111L));
        }
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(context, "Orders", metadata)) {
            returnValue.add(new CustomUrlPrimaryDrawerItem().withName(orders).withIcon(R.drawable.navdrawer_customer_orders).withIdentifier(-110L));
        }
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(context, "Purchases", metadata)) {
            returnValue.add(new CustomUrlPrimaryDrawerItem().withName(purchases).withIcon(R.drawable.navdrawer_supplier_orders).withIdentifier(-114L));
        }
        // Accounting needs both the visibility right and the accounting setting read from Config.
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(context, "Accounting", metadata) && hasAccounting) {
            returnValue.add(new CustomUrlPrimaryDrawerItem().withName(accounting).withIcon(R.drawable.navdrawer_accounts).withIdentifier(-113L));
        }
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(context, "Contacts", metadata)) {
            returnValue.add(new CustomUrlPrimaryDrawerItem().withName(contacts).withIcon(R.drawable.navdrawer_contacts).withIdentifier(-102L));
        }
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(context, "Companies", metadata)) {
            returnValue.add(new CustomUrlPrimaryDrawerItem().withName(companies).withIcon(R.drawable.navdrawer_companies).withIdentifier(-103L));
        }
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(context, "Products", metadata)) {
            returnValue.add(new CustomUrlPrimaryDrawerItem().withName(products).withIcon(R.drawable.navdrawer_products).withIdentifier(-107L));
        }
        if (CommonFunctions.hasSectionVisibilityRightWithMetadata(context, "Files", metadata))
            returnValue.add(new CustomUrlPrimaryDrawerItem().withName(files).withIcon(R.drawable.navdrawer_attachments).withIdentifier(-112L));

        int customAppCount = 0;
        if (metadata != null && metadata.CustomApplications != null && metadata.CustomApplications.size() > 0)
            customAppCount = metadata.CustomApplications.size();

        // Custom apps get identifiers counting down from -601: the first gets -601 and the third
        // -603. Icon addresses pass through normalizePictureUrl with an empty type, so a missing
        // icon gives an empty address. The metadata object is attached as the item's tag.
        if (customAppCount > 0) {
            returnValue.add(new DividerDrawerItem());
            int customAppIdentifier = -600;
            for (int i = 0; i < customAppCount; i++) {
                ModelScheduledRequestsMetadata.CustomApplications customApplications = metadata.CustomApplications.get(i);
                returnValue.add(new CustomUrlPrimaryDrawerItem().withName(customApplications.Name).withIcon(CommonFunctions.normalizePictureUrl(customApplications.Icon, "")).withTag(customApplications).withIdentifier(customAppIdentifier - (i + 1)));
            }
            returnValue.add(new DividerDrawerItem());
        }

        // DomainInfo comes from Config; the gamification entry appears only when the domain uses
        // gamification.
        if (config.DomainInfo().UsesGamification)
            returnValue.add(new CustomUrlPrimaryDrawerItem().withName(gamification).withIcon(R.drawable.navdrawer_gamification).withIdentifier(-117L));

        // Tags is checked through hasSectionVisibilityRight, which parses the stored metadata
        // again instead of using the instance above. Both read the same Config value.
        if (CommonFunctions.hasSectionVisibilityRight(context, "Tags")) {
            returnValue.add(new CustomUrlPrimaryDrawerItem().withName(tags).withIcon(R.drawable.navdrawer_tag).withIdentifier(-106L));
        }
        returnValue.add(new CustomUrlPrimaryDrawerItem().withName(users).withIcon(R.drawable.navdrawer_users).withIdentifier(-108L));
        returnValue.add(new CustomUrlPrimaryDrawerItem().withName(Departments).withIcon(R.drawable.navdrawer_departments).withIdentifier(-116L));
        returnValue.add(new CustomUrlPrimaryDrawerItem().withName(settings).withIcon(R.drawable.navdrawer_settings).withIdentifier(-201L));
        returnValue.add(new CustomUrlPrimaryDrawerItem().withName(about).withIcon(R.drawable.navdrawer_info).withIdentifier(-202L));

        // toArray fills the pre-sized array in list order.
        IDrawerItem[] drawerItems = new IDrawerItem[returnValue.size()];
        returnValue.toArray(drawerItems);
        return drawerItems;
    }

    /**
     * Creates an empty .nomedia file in the folder so media scanners skip it. createNewFile
     * returns false when the file already exists, and failures are only logged.
     */
    public static void createNoMediaFile(File downloadedImagePath) {
        File nomedia = new File(downloadedImagePath.getAbsolutePath() + "/.nomedia");
        try {
            Boolean res = nomedia.createNewFile();
            Log.d("TEAMGRAM", "CommonFunctions createNoMediaFile res: " + res);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a File for a new camera image named from the current second; the file itself is not
     * created. The cache folder gets a .nomedia marker only when this call creates the folder. Two
     * calls in the same second produce the same name.
     */
    public static File createImageFile(Activity activity) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", new Locale("en-us")).format(new Date());
        String imageFileName = "TeamGram_" + timeStamp + ".jpg";
        Log.d("TEAMGRAM", "CommonFunctions createImageFile timeStamp: " + timeStamp + " - imageFileName:" + imageFileName);

        File dir = new File(activity.getExternalCacheDir() + "/TeamGram/");
        if (!dir.exists()) {
            // mkdir creates only the last folder level, so the external cache dir above it must
            // already exist.
            dir.mkdir();
            createNoMediaFile(dir);
        }

        return new File(dir, imageFileName);
    }


    /**
     * Finds a display name for a content URI, querying first the openable display name, then the
     * media data path, then the title. If all three are empty, it falls back to unknown plus an
     * extension derived from the provider's MIME type. For example, image/jpeg gives unknown.jpe,
     * because jpe is the first match in toExtension. A missing or unlisted type leaves nothing
     * after the dot.
     */
    private static String contentUriFilename(Context appContext, Uri contentURI) {

        String result = contentUriFilename(appContext, contentURI, OpenableColumns.DISPLAY_NAME);
        if (result == null || result.isEmpty())
            result = contentUriFilename(appContext, contentURI, MediaStore.Images.Media.DATA);


        if (result == null || result.isEmpty())
            result = contentUriFilename(appContext, contentURI, MediaStore.MediaColumns.TITLE);

        if (result == null || result.isEmpty()) {

            String mimeType = "";

            try {
                mimeType = appContext.getContentResolver().getType(contentURI);
            } catch (Exception ex) {
                mimeType = "";
            }

            String fileNameExtension = toExtension(mimeType);
            result = "unknown." + fileNameExtension;
        }

        return result;
    }

    /**
     * Looks up an extension for a MIME type, ignoring case, by testing entries from top to bottom
     * and returning the first match. A type listed several times therefore yields the extension of
     * its first entry: application/octet-stream gives aaf and text/html gives htm. Null or an
     * unlisted type gives an empty string.
     */
    private static String toExtension(String mimeType) {
        Log.d("TEAMGRAM", "CommonFunctions toExtension: " + mimeType);
        String result = "";

        if (mimeType == null)
            return result;

        if (mimeType.equalsIgnoreCase("text/h323"))
            return "323";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "aaf";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "aca";

        if (mimeType.equalsIgnoreCase("application/msaccess"))
            return "accdb";

        if (mimeType.equalsIgnoreCase("application/msaccess"))
            return "accde";

        if (mimeType.equalsIgnoreCase("application/msaccess"))
            return "accdt";

        if (mimeType.equalsIgnoreCase("application/internet-property-stream"))
            return "acx";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "afm";

        if (mimeType.equalsIgnoreCase("application/postscript"))
            return "ai";

        if (mimeType.equalsIgnoreCase("audio/x-aiff"))
            return "aif";

        if (mimeType.equalsIgnoreCase("audio/aiff"))
            return "aifc";

        if (mimeType.equalsIgnoreCase("audio/aiff"))
            return "aiff";

        if (mimeType.equalsIgnoreCase("application/x-ms-application"))
            return "application";

        if (mimeType.equalsIgnoreCase("image/x-jg"))
            return "art";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "asd";

        if (mimeType.equalsIgnoreCase("video/x-ms-asf"))
            return "asf";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "asi";

        // text/plain first matches here, so it maps to asm rather than txt.
        if (mimeType.equalsIgnoreCase("text/plain"))
            return "asm";

        if (mimeType.equalsIgnoreCase("video/x-ms-asf"))
            return "asr";

        if (mimeType.equalsIgnoreCase("video/x-ms-asf"))
            return "asx";

        if (mimeType.equalsIgnoreCase("application/atom+xml"))
            return "atom";

        if (mimeType.equalsIgnoreCase("audio/basic"))
            return "au";

        if (mimeType.equalsIgnoreCase("video/x-msvideo"))
            return "avi";

        if (mimeType.equalsIgnoreCase("application/olescript"))
            return "axs";

        if (mimeType.equalsIgnoreCase("text/plain"))
            return "bas";

        if (mimeType.equalsIgnoreCase("application/x-bcpio"))
            return "bcpio";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "bin";

        if (mimeType.equalsIgnoreCase("image/bmp"))
            return "bmp";

        if (mimeType.equalsIgnoreCase("text/plain"))
            return "c";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "cab";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-office.calx"))
            return "calx";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-pki.seccat"))
            return "cat";

        if (mimeType.equalsIgnoreCase("application/x-cdf"))
            return "cdf";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "chm";

        if (mimeType.equalsIgnoreCase("application/x-java-applet"))
            return "class";

        if (mimeType.equalsIgnoreCase("application/x-msclip"))
            return "clp";

        if (mimeType.equalsIgnoreCase("image/x-cmx"))
            return "cmx";

        if (mimeType.equalsIgnoreCase("text/plain"))
            return "cnf";

        if (mimeType.equalsIgnoreCase("image/cis-cod"))
            return "cod";

        if (mimeType.equalsIgnoreCase("application/x-cpio"))
            return "cpio";

        if (mimeType.equalsIgnoreCase("text/plain"))
            return "cpp";

        if (mimeType.equalsIgnoreCase("application/x-mscardfile"))
            return "crd";

        if (mimeType.equalsIgnoreCase("application/pkix-crl"))
            return "crl";

        if (mimeType.equalsIgnoreCase("application/x-x509-ca-cert"))
            return "crt";

        if (mimeType.equalsIgnoreCase("application/x-csh"))
            return "csh";

        if (mimeType.equalsIgnoreCase("text/css"))
            return "css";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "csv";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "cur";

        if (mimeType.equalsIgnoreCase("application/x-director"))
            return "dcr";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "deploy";

        if (mimeType.equalsIgnoreCase("application/x-x509-ca-cert"))
            return "der";

        if (mimeType.equalsIgnoreCase("image/bmp"))
            return "dib";

        if (mimeType.equalsIgnoreCase("application/x-director"))
            return "dir";

        if (mimeType.equalsIgnoreCase("text/xml"))
            return "disco";

        if (mimeType.equalsIgnoreCase("application/x-msdownload"))
            return "dll";

        if (mimeType.equalsIgnoreCase("text/xml"))
            return "dll.config";

        if (mimeType.equalsIgnoreCase("text/dlm"))
            return "dlm";

        if (mimeType.equalsIgnoreCase("application/msword"))
            return "doc";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-word.document.macroEnabled.12"))
            return "docm";

        if (mimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document"))
            return "docx";

        if (mimeType.equalsIgnoreCase("application/msword"))
            return "dot";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-word.template.macroEnabled.12"))
            return "dotm";

        if (mimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.template"))
            return "dotx";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "dsp";

        if (mimeType.equalsIgnoreCase("text/xml"))
            return "dtd";

        if (mimeType.equalsIgnoreCase("application/x-dvi"))
            return "dvi";

        if (mimeType.equalsIgnoreCase("drawing/x-dwf"))
            return "dwf";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "dwp";

        if (mimeType.equalsIgnoreCase("application/x-director"))
            return "dxr";

        if (mimeType.equalsIgnoreCase("message/rfc822"))
            return "eml";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "emz";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "eot";

        if (mimeType.equalsIgnoreCase("application/postscript"))
            return "eps";

        if (mimeType.equalsIgnoreCase("text/x-setext"))
            return "etx";

        if (mimeType.equalsIgnoreCase("application/envoy"))
            return "evy";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "exe";

        if (mimeType.equalsIgnoreCase("text/xml"))
            return "exe.config";

        if (mimeType.equalsIgnoreCase("application/vnd.fdf"))
            return "fdf";

        if (mimeType.equalsIgnoreCase("application/fractals"))
            return "fif";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "fla";

        if (mimeType.equalsIgnoreCase("x-world/x-vrml"))
            return "flr";

        if (mimeType.equalsIgnoreCase("video/x-flv"))
            return "flv";

        if (mimeType.equalsIgnoreCase("image/gif"))
            return "gif";

        if (mimeType.equalsIgnoreCase("application/x-gtar"))
            return "gtar";

        if (mimeType.equalsIgnoreCase("application/x-gzip"))
            return "gz";

        if (mimeType.equalsIgnoreCase("text/plain"))
            return "h";

        if (mimeType.equalsIgnoreCase("application/x-hdf"))
            return "hdf";

        if (mimeType.equalsIgnoreCase("text/x-hdml"))
            return "hdml";

        if (mimeType.equalsIgnoreCase("application/x-oleobject"))
            return "hhc";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "hhk";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "hhp";

        if (mimeType.equalsIgnoreCase("application/winhlp"))
            return "hlp";

        if (mimeType.equalsIgnoreCase("application/mac-binhex40"))
            return "hqx";

        if (mimeType.equalsIgnoreCase("application/hta"))
            return "hta";

        if (mimeType.equalsIgnoreCase("text/x-component"))
            return "htc";

        if (mimeType.equalsIgnoreCase("text/html"))
            return "htm";

        if (mimeType.equalsIgnoreCase("text/html"))
            return "html";

        if (mimeType.equalsIgnoreCase("text/webviewhtml"))
            return "htt";

        if (mimeType.equalsIgnoreCase("text/html"))
            return "hxt";

        if (mimeType.equalsIgnoreCase("image/x-icon"))
            return "ico";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "ics";

        if (mimeType.equalsIgnoreCase("image/ief"))
            return "ief";

        if (mimeType.equalsIgnoreCase("application/x-iphone"))
            return "iii";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "inf";

        if (mimeType.equalsIgnoreCase("application/x-internet-signup"))
            return "ins";

        if (mimeType.equalsIgnoreCase("application/x-internet-signup"))
            return "isp";

        if (mimeType.equalsIgnoreCase("video/x-ivf"))
            return "IVF";

        if (mimeType.equalsIgnoreCase("application/java-archive"))
            return "jar";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "java";

        if (mimeType.equalsIgnoreCase("application/liquidmotion"))
            return "jck";

        if (mimeType.equalsIgnoreCase("application/liquidmotion"))
            return "jcz";

        if (mimeType.equalsIgnoreCase("image/pjpeg"))
            return "jfif";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "jpb";

        // image/jpeg first matches here, so it maps to jpe.
        if (mimeType.equalsIgnoreCase("image/jpeg"))
            return "jpe";

        if (mimeType.equalsIgnoreCase("image/jpeg"))
            return "jpeg";

        if (mimeType.equalsIgnoreCase("image/jpeg"))
            return "jpg";

        if (mimeType.equalsIgnoreCase("application/x-javascript"))
            return "js";

        if (mimeType.equalsIgnoreCase("text/jscript"))
            return "jsx";

        if (mimeType.equalsIgnoreCase("application/x-latex"))
            return "latex";

        if (mimeType.equalsIgnoreCase("application/x-ms-reader"))
            return "lit";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "lpk";

        if (mimeType.equalsIgnoreCase("video/x-la-asf"))
            return "lsf";

        if (mimeType.equalsIgnoreCase("video/x-la-asf"))
            return "lsx";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "lzh";

        if (mimeType.equalsIgnoreCase("application/x-msmediaview"))
            return "m13";

        if (mimeType.equalsIgnoreCase("application/x-msmediaview"))
            return "m14";

        if (mimeType.equalsIgnoreCase("video/mpeg"))
            return "m1v";

        if (mimeType.equalsIgnoreCase("audio/x-mpegurl"))
            return "m3u";

        if (mimeType.equalsIgnoreCase("application/x-troff-man"))
            return "man";

        if (mimeType.equalsIgnoreCase("application/x-ms-manifest"))
            return "manifest";

        if (mimeType.equalsIgnoreCase("text/plain"))
            return "map";

        if (mimeType.equalsIgnoreCase("application/x-msaccess"))
            return "mdb";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "mdp";

        if (mimeType.equalsIgnoreCase("application/x-troff-me"))
            return "me";

        if (mimeType.equalsIgnoreCase("message/rfc822"))
            return "mht";

        if (mimeType.equalsIgnoreCase("message/rfc822"))
            return "mhtml";

        if (mimeType.equalsIgnoreCase("audio/mid"))
            return "mid";

        if (mimeType.equalsIgnoreCase("audio/mid"))
            return "midi";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "mix";

        if (mimeType.equalsIgnoreCase("application/x-smaf"))
            return "mmf";

        if (mimeType.equalsIgnoreCase("text/xml"))
            return "mno";

        if (mimeType.equalsIgnoreCase("application/x-msmoney"))
            return "mny";

        if (mimeType.equalsIgnoreCase("video/quicktime"))
            return "mov";

        if (mimeType.equalsIgnoreCase("video/x-sgi-movie"))
            return "movie";

        if (mimeType.equalsIgnoreCase("video/mpeg"))
            return "mp2";

        if (mimeType.equalsIgnoreCase("audio/mpeg"))
            return "mp3";

        if (mimeType.equalsIgnoreCase("video/mpeg"))
            return "mpa";

        if (mimeType.equalsIgnoreCase("video/mpeg"))
            return "mpe";

        if (mimeType.equalsIgnoreCase("video/mpeg"))
            return "mpeg";

        if (mimeType.equalsIgnoreCase("video/mpeg"))
            return "mpg";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-project"))
            return "mpp";

        if (mimeType.equalsIgnoreCase("video/mpeg"))
            return "mpv2";

        if (mimeType.equalsIgnoreCase("application/x-troff-ms"))
            return "ms";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "msi";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "mso";

        if (mimeType.equalsIgnoreCase("application/x-msmediaview"))
            return "mvb";

        if (mimeType.equalsIgnoreCase("application/x-miva-compiled"))
            return "mvc";

        if (mimeType.equalsIgnoreCase("application/x-netcdf"))
            return "nc";

        if (mimeType.equalsIgnoreCase("video/x-ms-asf"))
            return "nsc";

        if (mimeType.equalsIgnoreCase("message/rfc822"))
            return "nws";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "ocx";

        if (mimeType.equalsIgnoreCase("application/oda"))
            return "oda";

        if (mimeType.equalsIgnoreCase("text/x-ms-odc"))
            return "odc";

        if (mimeType.equalsIgnoreCase("application/oleobject"))
            return "ods";

        if (mimeType.equalsIgnoreCase("application/onenote"))
            return "one";

        if (mimeType.equalsIgnoreCase("application/onenote"))
            return "onea";

        if (mimeType.equalsIgnoreCase("application/onenote"))
            return "onetoc";

        if (mimeType.equalsIgnoreCase("application/onenote"))
            return "onetoc2";

        if (mimeType.equalsIgnoreCase("application/onenote"))
            return "onetmp";

        if (mimeType.equalsIgnoreCase("application/onenote"))
            return "onepkg";

        if (mimeType.equalsIgnoreCase("application/pkcs10"))
            return "p10";

        if (mimeType.equalsIgnoreCase("application/x-pkcs12"))
            return "p12";

        if (mimeType.equalsIgnoreCase("application/x-pkcs7-certificates"))
            return "p7b";

        if (mimeType.equalsIgnoreCase("application/pkcs7-mime"))
            return "p7c";

        if (mimeType.equalsIgnoreCase("application/pkcs7-mime"))
            return "p7m";

        if (mimeType.equalsIgnoreCase("application/x-pkcs7-certreqresp"))
            return "p7r";

        if (mimeType.equalsIgnoreCase("application/pkcs7-signature"))
            return "p7s";

        if (mimeType.equalsIgnoreCase("image/x-portable-bitmap"))
            return "pbm";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "pcx";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "pcz";

        if (mimeType.equalsIgnoreCase("application/pdf"))
            return "pdf";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "pfb";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "pfm";

        if (mimeType.equalsIgnoreCase("application/x-pkcs12"))
            return "pfx";

        if (mimeType.equalsIgnoreCase("image/x-portable-graymap"))
            return "pgm";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-pki.pko"))
            return "pko";

        if (mimeType.equalsIgnoreCase("application/x-perfmon"))
            return "pma";

        if (mimeType.equalsIgnoreCase("application/x-perfmon"))
            return "pmc";

        if (mimeType.equalsIgnoreCase("application/x-perfmon"))
            return "pml";

        if (mimeType.equalsIgnoreCase("application/x-perfmon"))
            return "pmr";

        if (mimeType.equalsIgnoreCase("application/x-perfmon"))
            return "pmw";

        if (mimeType.equalsIgnoreCase("image/png"))
            return "png";

        if (mimeType.equalsIgnoreCase("image/x-portable-anymap"))
            return "pnm";

        if (mimeType.equalsIgnoreCase("image/png"))
            return "pnz";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-powerpoint"))
            return "pot";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-powerpoint.template.macroEnabled.12"))
            return "potm";

        if (mimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.template"))
            return "potx";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-powerpoint.addin.macroEnabled.12"))
            return "ppam";

        if (mimeType.equalsIgnoreCase("image/x-portable-pixmap"))
            return "ppm";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-powerpoint"))
            return "pps";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-powerpoint.slideshow.macroEnabled.12"))
            return "ppsm";

        if (mimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.slideshow"))
            return "ppsx";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-powerpoint"))
            return "ppt";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-powerpoint.presentation.macroEnabled.12"))
            return "pptm";

        if (mimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.presentation"))
            return "pptx";

        if (mimeType.equalsIgnoreCase("application/pics-rules"))
            return "prf";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "prm";

        if (mimeType.equalsIgnoreCase("application/octet-stream p>"))
            return "prx";

        if (mimeType.equalsIgnoreCase("application/postscript"))
            return "ps";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "psd";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "psm";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "psp";

        if (mimeType.equalsIgnoreCase("application/x-mspublisher"))
            return "pub";

        if (mimeType.equalsIgnoreCase("video/quicktime"))
            return "qt";

        if (mimeType.equalsIgnoreCase("application/x-quicktimeplayer"))
            return "qtl";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "qxd";

        if (mimeType.equalsIgnoreCase("audio/x-pn-realaudio"))
            return "ra";

        if (mimeType.equalsIgnoreCase("audio/x-pn-realaudio"))
            return "ram";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "rar";

        if (mimeType.equalsIgnoreCase("image/x-cmu-raster"))
            return "ras";

        if (mimeType.equalsIgnoreCase("image/vnd.rn-realflash"))
            return "rf";

        if (mimeType.equalsIgnoreCase("image/x-rgb"))
            return "rgb";

        if (mimeType.equalsIgnoreCase("application/vnd.rn-realmedia"))
            return "rm";

        if (mimeType.equalsIgnoreCase("audio/mid"))
            return "rmi";

        if (mimeType.equalsIgnoreCase("application/x-troff"))
            return "roff";

        if (mimeType.equalsIgnoreCase("audio/x-pn-realaudio-plugin"))
            return "rpm";

        if (mimeType.equalsIgnoreCase("application/rtf"))
            return "rtf";

        if (mimeType.equalsIgnoreCase("text/richtext"))
            return "rtx";

        if (mimeType.equalsIgnoreCase("application/x-msschedule"))
            return "scd";

        if (mimeType.equalsIgnoreCase("text/scriptlet"))
            return "sct";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "sea";

        if (mimeType.equalsIgnoreCase("application/set-payment-initiation"))
            return "setpay";

        if (mimeType.equalsIgnoreCase("application/set-registration-initiation"))
            return "setreg";

        if (mimeType.equalsIgnoreCase("text/sgml"))
            return "sgml";

        if (mimeType.equalsIgnoreCase("application/x-sh"))
            return "sh";

        if (mimeType.equalsIgnoreCase("application/x-shar"))
            return "shar";

        if (mimeType.equalsIgnoreCase("application/x-stuffit"))
            return "sit";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-powerpoint.slide.macroEnabled.12"))
            return "sldm";

        if (mimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.slide"))
            return "sldx";

        if (mimeType.equalsIgnoreCase("audio/x-smd"))
            return "smd";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "smi";

        if (mimeType.equalsIgnoreCase("audio/x-smd"))
            return "smx";

        if (mimeType.equalsIgnoreCase("audio/x-smd"))
            return "smz";

        if (mimeType.equalsIgnoreCase("audio/basic"))
            return "snd";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "snp";

        if (mimeType.equalsIgnoreCase("application/x-pkcs7-certificates"))
            return "spc";

        if (mimeType.equalsIgnoreCase("application/futuresplash"))
            return "spl";

        if (mimeType.equalsIgnoreCase("application/x-wais-source"))
            return "src";

        if (mimeType.equalsIgnoreCase("application/streamingmedia"))
            return "ssm";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-pki.certstore"))
            return "sst";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-pki.stl"))
            return "stl";

        if (mimeType.equalsIgnoreCase("application/x-sv4cpio"))
            return "sv4cpio";

        if (mimeType.equalsIgnoreCase("application/x-sv4crc"))
            return "sv4crc";

        if (mimeType.equalsIgnoreCase("application/x-shockwave-flash"))
            return "swf";

        if (mimeType.equalsIgnoreCase("application/x-troff"))
            return "t";

        if (mimeType.equalsIgnoreCase("application/x-tar"))
            return "tar";

        if (mimeType.equalsIgnoreCase("application/x-tcl"))
            return "tcl";

        if (mimeType.equalsIgnoreCase("application/x-tex"))
            return "tex";

        if (mimeType.equalsIgnoreCase("application/x-texinfo"))
            return "texi";

        if (mimeType.equalsIgnoreCase("application/x-texinfo"))
            return "texinfo";

        if (mimeType.equalsIgnoreCase("application/x-compressed"))
            return "tgz";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-officetheme"))
            return "thmx";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "thn";

        if (mimeType.equalsIgnoreCase("image/tiff"))
            return "tif";

        if (mimeType.equalsIgnoreCase("image/tiff"))
            return "tiff";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "toc";

        if (mimeType.equalsIgnoreCase("application/x-troff"))
            return "tr";

        if (mimeType.equalsIgnoreCase("application/x-msterminal"))
            return "trm";

        if (mimeType.equalsIgnoreCase("text/tab-separated-values"))
            return "tsv";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "ttf";

        if (mimeType.equalsIgnoreCase("text/plain"))
            return "txt";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "u32";

        if (mimeType.equalsIgnoreCase("text/iuls"))
            return "uls";

        if (mimeType.equalsIgnoreCase("application/x-ustar"))
            return "ustar";

        if (mimeType.equalsIgnoreCase("text/vbscript"))
            return "vbs";

        if (mimeType.equalsIgnoreCase("text/x-vcard"))
            return "vcf";

        if (mimeType.equalsIgnoreCase("text/plain"))
            return "vcs";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-visio.viewer"))
            return "vdx";

        if (mimeType.equalsIgnoreCase("text/xml"))
            return "vml";

        if (mimeType.equalsIgnoreCase("application/vnd.visio"))
            return "vsd";

        if (mimeType.equalsIgnoreCase("application/vnd.visio"))
            return "vss";

        if (mimeType.equalsIgnoreCase("application/vnd.visio"))
            return "vst";

        if (mimeType.equalsIgnoreCase("application/x-ms-vsto"))
            return "vsto";

        if (mimeType.equalsIgnoreCase("application/vnd.visio"))
            return "vsw";

        if (mimeType.equalsIgnoreCase("application/vnd.visio"))
            return "vsx";

        if (mimeType.equalsIgnoreCase("application/vnd.visio"))
            return "vtx";

        if (mimeType.equalsIgnoreCase("audio/wav"))
            return "wav";

        if (mimeType.equalsIgnoreCase("audio/x-ms-wax"))
            return "wax";

        if (mimeType.equalsIgnoreCase("image/vnd.wap.wbmp"))
            return "wbmp";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-works"))
            return "wcm";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-works"))
            return "wdb";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-works"))
            return "wks";

        if (mimeType.equalsIgnoreCase("video/x-ms-wm"))
            return "wm";

        if (mimeType.equalsIgnoreCase("audio/x-ms-wma"))
            return "wma";

        if (mimeType.equalsIgnoreCase("application/x-ms-wmd"))
            return "wmd";

        if (mimeType.equalsIgnoreCase("application/x-msmetafile"))
            return "wmf";

        if (mimeType.equalsIgnoreCase("text/vnd.wap.wml"))
            return "wml";

        if (mimeType.equalsIgnoreCase("application/vnd.wap.wmlc"))
            return "wmlc";

        if (mimeType.equalsIgnoreCase("text/vnd.wap.wmlscript"))
            return "wmls";

        if (mimeType.equalsIgnoreCase("application/vnd.wap.wmlscriptc"))
            return "wmlsc";

        if (mimeType.equalsIgnoreCase("video/x-ms-wmp"))
            return "wmp";

        if (mimeType.equalsIgnoreCase("video/x-ms-wmv"))
            return "wmv";

        if (mimeType.equalsIgnoreCase("video/x-ms-wmx"))
            return "wmx";

        if (mimeType.equalsIgnoreCase("application/x-ms-wmz"))
            return "wmz";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-works"))
            return "wps";

        if (mimeType.equalsIgnoreCase("application/x-mswrite"))
            return "wri";

        if (mimeType.equalsIgnoreCase("x-world/x-vrml"))
            return "wrl";

        if (mimeType.equalsIgnoreCase("x-world/x-vrml"))
            return "wrz";

        if (mimeType.equalsIgnoreCase("text/xml"))
            return "wsdl";

        if (mimeType.equalsIgnoreCase("video/x-ms-wvx"))
            return "wvx";

        if (mimeType.equalsIgnoreCase("application/directx"))
            return "x";

        if (mimeType.equalsIgnoreCase("x-world/x-vrml"))
            return "xaf";

        if (mimeType.equalsIgnoreCase("application/xaml+xml"))
            return "xaml";

        if (mimeType.equalsIgnoreCase("application/x-silverlight-app"))
            return "xap";

        if (mimeType.equalsIgnoreCase("application/x-ms-xbap"))
            return "xbap";

        if (mimeType.equalsIgnoreCase("image/x-xbitmap"))
            return "xbm";

        if (mimeType.equalsIgnoreCase("text/plain"))
            return "xdr";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-excel"))
            return "xla";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-excel.addin.macroEnabled.12"))
            return "xlam";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-excel"))
            return "xlc";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-excel"))
            return "xlm";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-excel"))
            return "xls";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-excel.sheet.binary.macroEnabled.12"))
            return "xlsb";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-excel.sheet.macroEnabled.12"))
            return "xlsm";

        if (mimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"))
            return "xlsx";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-excel"))
            return "xlt";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-excel.template.macroEnabled.12"))
            return "xltm";

        if (mimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.template"))
            return "xltx";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-excel"))
            return "xlw";

        if (mimeType.equalsIgnoreCase("text/xml"))
            return "xml";

        if (mimeType.equalsIgnoreCase("x-world/x-vrml"))
            return "xof";

        if (mimeType.equalsIgnoreCase("image/x-xpixmap"))
            return "xpm";

        if (mimeType.equalsIgnoreCase("application/vnd.ms-xpsdocument"))
            return "xps";

        if (mimeType.equalsIgnoreCase("text/xml"))
            return "xsd";

        if (mimeType.equalsIgnoreCase("text/xml"))
            return "xsf";

        if (mimeType.equalsIgnoreCase("text/xml"))
            return "xsl";

        if (mimeType.equalsIgnoreCase("text/xml"))
            return "xslt";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "xsn";

        if (mimeType.equalsIgnoreCase("application/octet-stream"))
            return "xtp";

        if (mimeType.equalsIgnoreCase("image/x-xwindowdump"))
            return "xwd";

        if (mimeType.equalsIgnoreCase("application/x-compress"))
            return "z";

        if (mimeType.equalsIgnoreCase("application/x-zip-compressed"))
            return "zip";

        if (mimeType.equalsIgnoreCase("redirect/php"))
            return "php";

        if (mimeType.equalsIgnoreCase("application/x-7z-compressed"))
            return "7z";

        if (mimeType.equalsIgnoreCase("application/vnd.google-earth.kml+xml"))
            return "kml";

        if (mimeType.equalsIgnoreCase("application/vnd.google-earth.kmz"))
            return "kmz";

        if (mimeType.equalsIgnoreCase("image/svg xml"))
            return "svg";

        // video/mp4 maps to mp4 because this entry comes before m4v.
        if (mimeType.equalsIgnoreCase("video/mp4"))
            return "mp4";

        if (mimeType.equalsIgnoreCase("video/mp4"))
            return "m4v";

        if (mimeType.equalsIgnoreCase("application/x-xpinstall"))
            return "xpi";

        if (mimeType.equalsIgnoreCase("application/vnd.adobe.air-application-installer-package+zip"))
            return "air";

        return result;
    }

    /**
     * Queries one column of the URI and returns that column's value from the first row. The data
     * column can hold a full path, which getPath trims to its last segment.
     */
    private static String contentUriFilename(Context appContext, Uri contentURI, String documentProviderColumnName) {
        Log.d("TEAMGRAM", "CommonFunctions contentUriFilename - uri.getPath():" + contentURI.getPath() + " - columnName:" + documentProviderColumnName);
        // A provider can return a null cursor; that case gives an empty string.
        Cursor cursor = appContext.getContentResolver().query(contentURI, new String[]{documentProviderColumnName}, null, null, null);
        if (cursor == null)
            return "";

        String result = "";

        try {
            cursor.moveToFirst();
            // An empty cursor, or a column the provider lacks (getColumnIndexOrThrow throws),
            // lands in the catch and gives an empty string.
            result = cursor.getString(cursor.getColumnIndexOrThrow(documentProviderColumnName));
            Log.d("TEAMGRAM", "CommonFunctions contentUriFilename - uri.getPath():" + contentURI.getPath() + " - columnName:" + documentProviderColumnName + " - filename:" + result);
        } catch (Exception ex) {
            result = "";
        }


        return result;
    }

    /**
     * Turns a URI into a readable local path. A file URI returns its own path. Any other URI is
     * copied into the app's cache folder under the provider's file name, and the copy's path is
     * returned. Returns null when the copy fails, including when the provider cannot open the
     * stream.
     */
    public static String getPath(final Context context, final Uri uri) {

        Log.d("TEAMGRAM", "CommonFunctions getPath fired - uri.getScheme():" + uri.getScheme() + " - uri.getAuthority():" + uri.getAuthority() + " - uri.getPath():" + uri.getPath());
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            Log.d("TEAMGRAM", "CommonFunctions getPath - File -  uri: " + uri.getPath());
            return uri.getPath();
        }

        String extension = "";
        String filename = "";

        // OneDrive content names carry no extension; take it from the uri path
        if ("com.microsoft.skydrive.content.StorageAccessProvider".equalsIgnoreCase(uri.getAuthority())) {
            Log.d("TEAMGRAM", "CommonFunctions getPath - com.microsoft.skydrive.content.StorageAccessProvider");
            extension = getExtension(uri.getPath());
        }

        InputStream stream = null;
        Boolean isDownloaded = false;

        // getName keeps only the part after the last slash, because the data column may return a
        // full path.
        filename = getName(contentUriFilename(context, uri));
        if (!extension.isEmpty())
            filename = filename + "." + extension;

        Log.d("TEAMGRAM", "CommonFunctions getPath - filename:" + filename);

        try {
            stream = context.getContentResolver().openInputStream(uri);
            Log.d("TEAMGRAM", "CommonFunctions getPath - stream:" + stream);
            // The cache folder is created on first use together with its .nomedia marker.
            File dir = new File(context.getExternalCacheDir() + "/TeamGram/");
            if (!dir.exists()) {
                dir.mkdir();
                createNoMediaFile(dir);
            }

            int index = 0;

            try {
                File mFile = new File(dir, filename);
                // If the name is taken, up to two renames are tried, each inserting an underscore
                // and eight random hex characters before the extension. For example, scan.pdf
                // becomes scan_ followed by eight characters and .pdf. If the second new name also
                // exists, the loop stops and that file is overwritten.
                while (mFile.exists() && ++index <= 2) {
                    String ext = getFileNameExtension(filename);
                    filename = removeExtension(filename) + "_" + UUID.randomUUID().toString().substring(0, 8) + "." + ext;
                    mFile = new File(dir, filename);
                }

                FileOutputStream fout = new FileOutputStream(mFile);
                try {
                    byte[] buffer = new byte[1024];
                    int length;

                    // Copies in 1024-byte chunks until read returns -1 at end of stream. The
                    // output is closed in finally even when a write fails.
                    while ((length = stream.read(buffer)) != -1) {
                        fout.write(buffer, 0, length);
                    }

                    fout.flush();
                    isDownloaded = true;
                } finally {
                    fout.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                isDownloaded = false;
            } finally {
                // The input stream is closed whether or not the copy succeeded.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (isDownloaded) {
            // The returned path uses the final filename, including any random suffix added above.
            String returnPath = context.getExternalCacheDir() + "/TeamGram/" + filename;
            Log.d("TEAMGRAM", "CommonFunctions getPath - isDownloaded:" + isDownloaded + " - filePath:" + returnPath);
            return returnPath;
        } else
            return null;
    }


    /**
     * Fetches imageUri through AuthImageDownloader and saves it as targetFileName in the cache
     * folder, replacing any file with that name. Returns true only after the whole stream is
     * written. An IOException while opening the stream returns false without logging.
     */
    public static Boolean Download(Context context, String imageUri, String targetFileName) {
        Boolean isDownloaded = false;
        Log.d("TEAMGRAM", "Download url:" + imageUri);

        AuthImageDownloader logImage = new AuthImageDownloader(context, 10000, 10000);
        InputStream stream = null;

        try {
            stream = logImage.getStream(imageUri, null);

            // The folder comes from the context held in AuthImageDownloader's static field rather
            // than from the context argument. It is created here without a .nomedia marker.
            File dir = new File(AuthImageDownloader.context.getExternalCacheDir() + "/TeamGram/");
            if (!dir.exists()) {
                dir.mkdir();
            }

            try {
                File mFile = new File(dir, targetFileName);

                FileOutputStream fout = new FileOutputStream(mFile);
                try {
                    byte[] buffer = new byte[1024];
                    int length;

                    while ((length = stream.read(buffer)) != -1) {
                        fout.write(buffer, 0, length);
                    }

                    fout.flush();
                    isDownloaded = true;
                } finally {
                    fout.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                isDownloaded = false;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
        }

        return isDownloaded;
    }


    /**
     * Decodes an image scaled down to roughly reqWidth by reqHeight and rotated upright according
     * to its EXIF orientation. A bounds-only pass reads the size first. The sample size comes from
     * the height ratio and, if the width would still exceed reqWidth, is replaced by the width
     * ratio.
     */
    public static Bitmap decodeSampledBitmapFromFile(String imagePath, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // RGB_565 uses half the memory per pixel of ARGB_8888 and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Log.d("TEAMGRAM", "CommonFunctions decodeSampledBitmapFromFile width: " + width + " - height:" + height + " - reqWidth:" + reqWidth + " - reqHeight:" + reqHeight);

        // Example: a 4000 by 1000 image with an 800 by 600 request. 1000 divided by 600 rounds to
        // 2. At 2 the width would be 2000, which exceeds 800, so 4000 divided by 800 gives 5.
        // BitmapFactory rounds the sample size down to a power of two, so the image decodes at a
        // quarter of its size.
        if (height > reqHeight) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
        }

        int expectedWidth = width / inSampleSize;

        Log.d("TEAMGRAM", "CommonFunctions decodeSampledBitmapFromFile width: " + width + " - height:" + height + " - reqWidth:" + reqWidth + " - reqHeight:" + reqHeight + " - expectedWidth:" + expectedWidth + " - inSampleSize:" + inSampleSize);

        // The width ratio is computed from the full width, not from expectedWidth, so it replaces
        // the height-based value rather than multiplying it.
        if (expectedWidth > reqWidth) {
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }

        Log.d("TEAMGRAM", "CommonFunctions decodeSampledBitmapFromFile width: " + width + " - height:" + height + " - reqWidth:" + reqWidth + " - reqHeight:" + reqHeight + " - expectedWidth:" + expectedWidth + " - inSampleSize:" + inSampleSize);

        options.inSampleSize = inSampleSize;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // This second pass decodes the pixels, so options now describes the decoded image.
        final Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

        ExifInterface ei = null;
        try {
            ei = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (ei != null && bitmap != null) {
            String rotation = ei.getAttribute(ExifInterface.TAG_ORIENTATION);

            // A missing orientation tag counts as normal. Flipped and transposed orientations also
            // leave the angle at 0, so only the three plain rotations are applied.
            int orientation = rotation != null ? Integer.parseInt(rotation) : ExifInterface.ORIENTATION_NORMAL;
            int rotationAngle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                rotationAngle = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                rotationAngle = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                rotationAngle = 270;

            Matrix matrix = new Matrix();

            // Rotation is about the bitmap's centre. createBitmap applies the matrix with
            // filtering and returns a new bitmap.
            matrix.setRotate(rotationAngle, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            return Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
        } else {
            return bitmap;
        }
    }


    /**
     * A length of 0 gives an empty string, because substring then starts at the end of the text.
     */
    public static String right(final String value, final int length) {

        // To get the right characters from a string, start from the end and work backwards.
        //
        // "Hello" -> 2 characters = "lo"

        // Check for null input strings.
        if (value == null) {
            return null;
        }

        // Negative length is invalid.
        if (length < 0) {
            return "";
        }

        // Start at the end and work backwards.
        if (value.length() <= length) {
            // Whole string.
            return value;
        }

        return value.substring(value.length() - length);

    }


    /**
     * Keeps the text after the last separator of either style, so a/b\c.txt gives c.txt. A name
     * with no separator comes back whole, because the index is -1.
     */
    public static String getName(String filename) {
        if (filename == null) {
            return null;
        }
        int index = indexOfLastSeparator(filename);
        return filename.substring(index + 1);
    }

    /**
     * Returns the extension without its dot, or an empty string when there is no dot or the last
     * dot comes before the last separator. archive.tar.gz gives gz.
     */
    public static String getExtension(String filename) {
        if (filename == null) {
            return null;
        }
        int index = indexOfExtension(filename);
        if (index == -1) {
            return "";
        } else {
            return filename.substring(index + 1);
        }
    }


    /**
     * Converts only the exact lowercase br tag to a newline; other spellings stay as they are.
     * Null or empty text is returned unchanged.
     */
    public static String BrToNL(String text) {
        if (TextUtils.isEmpty(text))
            return text;

        return text.replace("<br>", "\n");
    }


    /**
     * Builds the owner spinner list in this order: an All entry, a users header, every own
     * individual, a departments header, then every department. Header rows are flagged true and,
     * like the All entry, carry id 0. The last field marks each row's kind.
     */
    public static OwnerWithDepartmentsAdapter GetOwnerWithDepartmentsAdapter(Activity activity, ModelScheduledRequestsMetadata metadata) {
        ArrayList<ModelSpinnerOwner> owners = new ArrayList<>();
        owners.add(new ModelSpinnerOwner(false, 0, activity.getString(R.string.all_propoercase), "individual"));
        owners.add(new ModelSpinnerOwner(true, 0, activity.getString(R.string.nav_users), "individualheader"));

        for (ModelOwnIndividual individual : metadata.OwnIndividualList) {
            owners.add(new ModelSpinnerOwner(false, individual.Id, individual.Name, "individual"));
        }

        owners.add(new ModelSpinnerOwner(true, 0, activity.getString(R.string.nav_departments), "orgboxheader"));

        for (ModelScheduledRequestsMetadata.OrgBoxList orgBox : metadata.OrgBoxList) {
            owners.add(new ModelSpinnerOwner(false, orgBox.Id, orgBox.Name, "orgbox"));
        }

        OwnerWithDepartmentsAdapter ownerAdapter = new OwnerWithDepartmentsAdapter(activity, owners);
        return ownerAdapter;
    }


    /**
     * Downloads the PDF of record id (TaskDownloadPDF's pdfType) as fileName and opens it in a viewer
     * through the FileProvider; asks for the storage permission first.
     */
    public static void DownloadPDF(final Activity activity, int id, String fileName, int pdfType) {
        // Without the storage permission it only asks for it and returns. The download has to be
        // started again after the user grants it.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.REQUEST_CODE_ASK_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
            return;
        }
        TaskDownloadPDF.AsyncListenerDownloadPDF asyncListenerDownloadPDF = new TaskDownloadPDF.AsyncListenerDownloadPDF() {
            @Override
            public void onComplete(String fileName, Boolean isDownloaded) {
                // fileName here is the name the task reports, which is the name showDownloadedFile
                // looks for in the cache folder.
                showDownloadedFile(activity, fileName, isDownloaded, "application/pdf");
            }
        };
        new TaskDownloadPDF(asyncListenerDownloadPDF, activity, id, fileName, pdfType).execute();
    }

    /**
     * Opens fileName, which a download task left in the cache folder, in a viewer for mimeType; says
     * so when the download failed or no app can show it.
     */
    public static void showDownloadedFile(Activity activity, String fileName, Boolean downloaded, String mimeType) {
        // A failed download only shows a message and stops.
        if (!downloaded) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.downloadfailed), Snackbar.LENGTH_LONG).show();
            return;
        }

        // The file is expected in the cache folder of the context held by AuthImageDownloader,
        // which is where Download writes.
        File file = new File(AuthImageDownloader.context.getExternalCacheDir() + "/TeamGram/" + fileName);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FileProvider issues a content URI under the package name plus .provider, and that
        // authority must match the provider declared for the app. The read grant flag lets the
        // viewer open the file, and NO_HISTORY keeps the viewer out of the back stack.
        Uri data = FileProvider.getUriForFile(AuthImageDownloader.context, AuthImageDownloader.context.getApplicationContext().getPackageName() + ".provider", file);

        intent.setDataAndType(data, mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // ActivityNotFoundException means no installed app handles this type, so the user sees a
        // message instead of a crash.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noappfoundtohandledownload), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Downloads a vCard for localId and opens it as text/x-vcard. Without the storage permission
     * it asks for it instead of downloading. When the platform says a rationale should be shown,
     * an indefinite snackbar first explains why. The user has to retry after granting.
     */
    public static void DownloadVCard(final Activity activity, String vcardName, int localId) {

        final String attachmentName;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                Snackbar snackbar = Snackbar
                        .make(activity.findViewById(android.R.id.content), R.string.requestpermission_externalstorage_downloadfile, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        Constants.REQUEST_CODE_ASK_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                            }
                        });


                // The snackbar text view allows up to four lines so the longer explanation is not
                // cut short.
                TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setMaxLines(4);  // show multiple line
                snackbar.show();

            } else {
                Log.d("TEAMGRAM", "fProposalDetail onCreateView - shouldShowRequestPermissionRationale: False");
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Constants.REQUEST_CODE_ASK_PERMISSIONS_WRITE_EXTERNAL_STORAGE);

            }
        } else {
            TaskDownloadVCF.AsyncListenerDownloadVCF asyncListenerDownloadVCF = new TaskDownloadVCF.AsyncListenerDownloadVCF() {
                @Override
                public void onComplete(String imageUrl, Boolean downloaded) {
                    showDownloadedFile(activity, imageUrl, downloaded, "text/x-vcard");
                }
            };

            attachmentName = activity.getString(R.string.vcard) + "_" + localId + ".pdf";

            TaskDownloadVCF task = new TaskDownloadVCF(asyncListenerDownloadVCF, activity, localId, attachmentName, vcardName);
            task.execute();
        }
    }


    /**
     * Icon for activity type codes 0 to 6, matching getTaskActivityTypeText. Any other code gives
     * 0, which is not a valid resource id.
     */
    public static int getTaskActivityTypeDrawableRes(int activityType) {
        int returnValue = 0;

        switch (activityType) {
            case 6:
                returnValue = R.drawable.contactinfo_blue_activitytype_other;
                break;
            case 5:
                returnValue = R.drawable.contactinfo_blue_activitytype_event;
                break;
            case 4:
                returnValue = R.drawable.contactinfo_blue_activitytype_visit;
                break;
            case 3:
                returnValue = R.drawable.contactinfo_blue_activitytype_email;
                break;
            case 2:
                returnValue = R.drawable.contactinfo_blue_activitytype_meeting;
                break;
            case 1:
                returnValue = R.drawable.contactinfo_blue_activitytype_call;
                break;
            case 0:
                returnValue = R.drawable.contactinfo_blue_activitytype_task;
                break;
        }


        return returnValue;
    }
}
