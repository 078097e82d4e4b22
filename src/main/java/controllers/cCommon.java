/*
 * Wraps several shared server endpoints as static calls that return a ModelResult. Each call reads
 * the domain, language and credentials from default shared preferences through Config and issues
 * one WebRequest with Get2. Every method keeps the same order: build the URL and any form or file
 * body, collapse the HTTP code, return early on the error codes, then parse the body with Gson.
 * The parsed model is attached to one field of the result. No state is held between calls, since
 * each method builds its own Config, request and Gson instance.
 */
package controllers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Crashlytics;
import helpers.http.FileRequestBody;
import helpers.http.NameValuePair;
import helpers.http.WebRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import models.ModelAnalyseImage;
import models.ModelApproveStatus;
import models.ModelCheckDuplicates;
import models.ModelDepartmentList;
import models.ModelFavorite;
import models.ModelNearestLocations;
import models.ModelResponse;
import models.ModelResult;
import models.ModelValidate2FACode;

public class cCommon {

    /**
     * Sends a GET with the entity type, the encoded term and the selected language. Unlike the
     * other methods here, a body that parses to null becomes an error: a 200 with an empty body
     * makes fromJson return null, so a fresh result with code 0 is returned instead of a success
     * with no data.
     */
    public static ModelResult CheckDuplicates(Context context, String entType, String term){
        Log.d("TEAMGRAM", "cCommon - CheckDuplicates fired");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);
        // The term is percent-encoded, so characters such as & or # cannot split the query
        // string.
        String sCommand = String.format("https://api.teamgram.com/%s/Shared/CheckDuplicates?entitytype=%s&q=%s&lang=%s", config.SelectedDomain(), entType ,Uri.encode(term), config.SelectedLanguage(true));
        // Get2 yields a ModelResponse whose HttpCode, IsLockedout and Result fields drive
        // everything below; the username and password from Config go with every request.
        ModelResponse oResponse = new WebRequest(sCommand,WebRequest.PostType.GET,config.Username(),config.Password()).Get2();
        // Any 4xx other than 401 and 404 collapses to 404 (403 or 422 become 404), and any 5xx
        // collapses to 500 (503 becomes 500), so the error test below only has to check four
        // values. Codes outside those ranges, such as 200 or 302, pass through unchanged.
        if (oResponse.HttpCode >= 400 && oResponse.HttpCode <= 499 && oResponse.HttpCode!=401 && oResponse.HttpCode!=404)
            oResponse.HttpCode = 404; //always map 400 errors to 404
        if (oResponse.HttpCode >= 500 && oResponse.HttpCode <= 599)
            oResponse.HttpCode = 500; //always map 500 errors to 500
        // Built after normalisation, so callers only ever see the collapsed code together with the
        // lockout flag from the response.
        ModelResult aResult = new ModelResult(oResponse.HttpCode,oResponse.IsLockedout);

        //Deal with errors here
        if (oResponse.HttpCode==0 || oResponse.HttpCode==401 || oResponse.HttpCode==404 || oResponse.HttpCode==500) {
            return aResult;
        }

        //Parse the results
        ModelCheckDuplicates checkDuplicates=null;
        // Date fields in the model must arrive in this exact pattern, with no time zone or
        // fractional seconds, or Gson fails to parse them.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        checkDuplicates = gson.fromJson(oResponse.Result, ModelCheckDuplicates.class);
        Log.d("TEAMGRAM", "cCommon returning.");
        if (checkDuplicates==null) {
            Crashlytics.log("E", "TEAMGRAM", "cCommon - CheckDuplicates - checkDuplicates==null, response.HttpCode:" + oResponse.HttpCode + " - assign httpcode to 0");
            // The earlier aResult is discarded; the new result carries code 0 and the original
            // lockout flag, so callers treat an unparseable body like a failed request.
            oResponse.HttpCode=0; //Signify there was an error
            return new ModelResult(oResponse.HttpCode,oResponse.IsLockedout);
        } else {
            //Set the result to pass back
            aResult.checkDuplicates = checkDuplicates;

            return aResult;
        }
    }

    /**
     * POSTs the id as a single form field. A body that parses to null leaves favoriteResult null
     * while the result keeps the success code.
     */
    public static ModelResult Favorite(Context context, int id){
        Log.d("TEAMGRAM", "cCommon - Favorite fired");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);
        String sCommand = String.format("https://api.teamgram.com/%s/Shared/Favorite", config.SelectedDomain());
        List<NameValuePair> aParms = new ArrayList<NameValuePair>();
        aParms.add(new NameValuePair("id", String.valueOf(id)));

        // The form pairs are sent as the POST body rather than in the query string.
        ModelResponse oResponse = new WebRequest(sCommand,WebRequest.PostType.POST,config.Username(),config.Password(),aParms).Get2();
        if (oResponse.HttpCode >= 400 && oResponse.HttpCode <= 499 && oResponse.HttpCode!=401 && oResponse.HttpCode!=404)
            oResponse.HttpCode = 404; //always map 400 errors to 404
        if (oResponse.HttpCode >= 500 && oResponse.HttpCode <= 599)
            oResponse.HttpCode = 500; //always map 500 errors to 500
        ModelResult aResult = new ModelResult(oResponse.HttpCode,oResponse.IsLockedout);

        //Deal with errors here
        if (oResponse.HttpCode==0 || oResponse.HttpCode==401 || oResponse.HttpCode==404 || oResponse.HttpCode==500) {
            return aResult;
        }

        //Parse the results
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelFavorite favoriteResult = gson.fromJson(oResponse.Result, ModelFavorite.class);

        //Set the result to pass back
        aResult.favoriteResult = favoriteResult;

        return aResult;
    }

    /**
     * POSTs four form fields: the id and status as decimal strings, and the description and
     * comma-separated ids passed through exactly as given.
     */
    public static ModelResult UpdateApprovalStatus(Context context, int approvalid, int status, String description, String ccComaSeparatedIds){
        Log.d("TEAMGRAM", "cCommon - UpdateApprovalStatus fired - id:" + approvalid);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);
        String sCommand = String.format("https://api.teamgram.com/%s/Shared/UpdateApprovalStatus", config.SelectedDomain());
        List<NameValuePair> aParms = new ArrayList<NameValuePair>();
        aParms.add(new NameValuePair("id", String.valueOf(approvalid)));
        aParms.add(new NameValuePair("status", String.valueOf(status)));
        aParms.add(new NameValuePair("description", description));
        aParms.add(new NameValuePair("ccComaSeparatedIds", ccComaSeparatedIds));

        ModelResponse oResponse = new WebRequest(sCommand,WebRequest.PostType.POST,config.Username(),config.Password(),aParms).Get2();
        if (oResponse.HttpCode >= 400 && oResponse.HttpCode <= 499 && oResponse.HttpCode!=401 && oResponse.HttpCode!=404)
            oResponse.HttpCode = 404; //always map 400 errors to 404
        if (oResponse.HttpCode >= 500 && oResponse.HttpCode <= 599)
            oResponse.HttpCode = 500; //always map 500 errors to 500
        ModelResult aResult = new ModelResult(oResponse.HttpCode,oResponse.IsLockedout);

        //Deal with errors here
        if (oResponse.HttpCode==0 || oResponse.HttpCode==401 || oResponse.HttpCode==404 || oResponse.HttpCode==500) {
            return aResult;
        }

        //Parse the results
        Log.d("TEAMGRAM", "cCommon - UpdateApprovalStatus - response.Result:" + oResponse.Result);
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        // The server's reply is mapped onto ModelApproveStatus, whose Success flag is the outcome
        // the caller reads from updateApprovalStatus.
        ModelApproveStatus updateApprovalStatus = gson.fromJson(oResponse.Result, ModelApproveStatus.class);
        // This reads the parsed object only when it is non-null, so an empty response body
        // returns a result rather than throwing here.
        if (updateApprovalStatus != null)
            Log.d("TEAMGRAM", "cCommon - UpdateApprovalStatus - updateApprovalStatus.Success:" + updateApprovalStatus.Success);

        //Set the result to pass back
        aResult.updateApprovalStatus = updateApprovalStatus;

        return aResult;
    }

    /**
     * Uploads one image file as a multipart part named bin, using the file's own name. The content
     * type comes from CommonFunctions.getMimeType applied to the path.
     */
    public static ModelResult AnalyseImage(Context context, String imageFullPathName){
        Log.d("TEAMGRAM", "cCommon - AnalyseImage fired");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);
        String sCommand = String.format("https://api.teamgram.com/%s/Shared/AnalyseImage", config.SelectedDomain());

        //Create file parms
        String mimetype = CommonFunctions.getMimeType(imageFullPathName);
        Log.d("TEAMGRAM", "cCommon - AnalyseImage mimetype:" + mimetype);
        File file = new File(imageFullPathName);
        // Existence is only logged; the request is still built and sent whether or not the file is
        // present.
        Log.d("TEAMGRAM", "cCommon - AnalyseImage file.exists():" + file.exists());
        // The request body refers to the File itself, so its bytes are read when the request is
        // sent rather than here.
        FileRequestBody formParms = new FileRequestBody("bin", file.getName(), RequestBody.create(MediaType.parse(mimetype), file));

        ModelResponse oResponse = new WebRequest(sCommand,WebRequest.PostType.POST,config.Username(),config.Password(),formParms).Get2();
        if (oResponse.HttpCode >= 400 && oResponse.HttpCode <= 499 && oResponse.HttpCode!=401 && oResponse.HttpCode!=404)
            oResponse.HttpCode = 404; //always map 400 errors to 404
        if (oResponse.HttpCode >= 500 && oResponse.HttpCode <= 599)
            oResponse.HttpCode = 500; //always map 500 errors to 500
        ModelResult aResult = new ModelResult(oResponse.HttpCode,oResponse.IsLockedout);

        //Deal with errors here
        if (oResponse.HttpCode==0 || oResponse.HttpCode==401 || oResponse.HttpCode==404 || oResponse.HttpCode==500) {
            return aResult;
        }

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        // The analysis reply is stored in analyseImage exactly as parsed, with no null check.
        ModelAnalyseImage analyseImage = gson.fromJson(oResponse.Result, ModelAnalyseImage.class);

        //Set the result to pass back
        aResult.analyseImage = analyseImage;

        return aResult;
    }

    /**
     * GETs the list with no query parameters and stores the parsed ModelDepartmentList in
     * departmentlist.
     */
    public static ModelResult OrgBoxList(Context context) {
        Log.d("TEAMGRAM", "cCommon - OrgBoxList fired");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);
        String sCommand = String.format("https://api.teamgram.com/%s/Shared/OrgBoxList", config.SelectedDomain());
        ModelResponse oResponse = new WebRequest(sCommand,WebRequest.PostType.GET,config.Username(),config.Password()).Get2();
        if (oResponse.HttpCode >= 400 && oResponse.HttpCode <= 499 && oResponse.HttpCode!=401 && oResponse.HttpCode!=404)
            oResponse.HttpCode = 404; //always map 400 errors to 404
        if (oResponse.HttpCode >= 500 && oResponse.HttpCode <= 599)
            oResponse.HttpCode = 500; //always map 500 errors to 500
        ModelResult aResult = new ModelResult(oResponse.HttpCode,oResponse.IsLockedout);

        //Deal with errors here
        if (oResponse.HttpCode==0 || oResponse.HttpCode==401 || oResponse.HttpCode==404 || oResponse.HttpCode==500) {
            return aResult;
        }

        ModelDepartmentList departmentList=null;
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        departmentList = gson.fromJson(oResponse.Result, ModelDepartmentList.class);
        Log.d("TEAMGRAM", "cCommon - OrgBoxList - exiting");

        //Set the result to pass back
        aResult.departmentlist = departmentList;

        return aResult;
    }

    public static ModelResult GetCustomerLocations(Activity activity, Double latitude, Double longitude, Double distanceInKm, String entityTypes, Integer fid) {
        Log.d("TEAMGRAM", "cCompanies - GetCustomerLocations fired");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        Config config = new Config(prefs);
        // Latitude and longitude are formatted with %s, and the distance has any comma turned into
        // a dot so the query always uses a dot as the decimal separator.
        String sCommand = String.format("https://api.teamgram.com/%s/Shared/GetCustomerLocations?latitude=%s&longitude=%s&distance_in_km=%s&entityTypes=%s", config.SelectedDomain(), latitude, longitude, String.valueOf(distanceInKm).replace(",","."), entityTypes, fid);
        // The fid filter is added only when given: fid 7 appends &fid=7, and null leaves it out of
        // the query.
        if (fid!=null) sCommand = sCommand + "&fid=" + fid;
        ModelResponse oResponse = new WebRequest(sCommand,WebRequest.PostType.GET,config.Username(),config.Password()).Get2();
        if (oResponse.HttpCode >= 400 && oResponse.HttpCode <= 499 && oResponse.HttpCode!=401 && oResponse.HttpCode!=404)
            oResponse.HttpCode = 404; //always map 400 errors to 404
        if (oResponse.HttpCode >= 500 && oResponse.HttpCode <= 599)
            oResponse.HttpCode = 500; //always map 500 errors to 500
        ModelResult aResult = new ModelResult(oResponse.HttpCode,oResponse.IsLockedout);

        //Deal with errors here
        if (oResponse.HttpCode==0 || oResponse.HttpCode==401 || oResponse.HttpCode==404 || oResponse.HttpCode==500) {
            return aResult;
        }

        ModelNearestLocations nearestLocations=null;
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        // The nearest-locations reply is parsed as is and attached to nearestLocations for the
        // caller.
        nearestLocations = gson.fromJson(oResponse.Result, ModelNearestLocations.class);
        Log.d("TEAMGRAM", "cCompanies - GetCustomerLocations - exiting");

        //Set the result to pass back
        aResult.nearestLocations = nearestLocations;

        return aResult;
    }

    public static ModelResult Validate2FACode(Context context, String twoFaCode) {
        Log.d("TEAMGRAM", "cCommon - Validate2FACode fired");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(prefs);
        // The code is placed in the query string exactly as given, directly after the selected
        // domain.
        String sCommand = String.format("https://api.teamgram.com/%sTwoFACodeValidate?code=%s", config.SelectedDomain(), twoFaCode);
        ModelResponse oResponse = new WebRequest(sCommand,WebRequest.PostType.GET,config.Username(),config.Password()).Get2();
        if (oResponse.HttpCode >= 400 && oResponse.HttpCode <= 499 && oResponse.HttpCode!=401 && oResponse.HttpCode!=404)
            oResponse.HttpCode = 404; //always map 400 errors to 404
        if (oResponse.HttpCode >= 500 && oResponse.HttpCode <= 599)
            oResponse.HttpCode = 500; //always map 500 errors to 500
        ModelResult aResult = new ModelResult(oResponse.HttpCode,oResponse.IsLockedout);

        //Deal with errors here
        if (oResponse.HttpCode==0 || oResponse.HttpCode==401 || oResponse.HttpCode==404 || oResponse.HttpCode==500) {
            return aResult;
        }

        ModelValidate2FACode validate2FACode=null;
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        // The validation reply is parsed into ModelValidate2FACode and returned in
        // validate2FACode.
        validate2FACode = gson.fromJson(oResponse.Result, ModelValidate2FACode.class);
        Log.d("TEAMGRAM", "cCommon - Validate2FACode - exiting");

        //Set the result to pass back
        aResult.validate2FACode = validate2FACode;

        return aResult;
    }

}
