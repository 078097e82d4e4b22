/*
 * Wraps the comment endpoints of the Notes API as static calls. Each POSTs a small field list with
 * the credentials from settings, then folds the HTTP status: 401 and 404 pass, other 4xx codes
 * become 404 and 5xx codes become 500. Save and Delete pull the Result value out of the JSON reply
 * as text. Like parses its reply into a like result and LikeCommentWho into a list of likers. Only
 * Like takes its domain from the caller; the others read it from Config.
 */
package controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import helpers.Config;
import helpers.http.NameValuePair;
import helpers.http.WebRequest;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import models.ModelLikeComment;
import models.ModelLikers;
import models.ModelResponse;
import models.ModelResult;

import org.json.JSONException;
import org.json.JSONObject;

public class cComment {

    /**
     * Posts a new comment on a note. The entity id is sent under the field name noteId, and aid is
     * passed through as given.
     */
    public static ModelResult Save(Context context, Integer entityId, String comment, String aid) {
        Log.d("TEAMGRAM", "cComment - Save fired");

        ModelResult Result;

        // post the data
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(settings);
        List<NameValuePair> post = new ArrayList<NameValuePair>();
        // A null entityId is sent as the text "null", since String.valueOf takes its Object
        // overload for an Integer.
        post.add(new NameValuePair("noteId", String.valueOf(entityId)));
        post.add(new NameValuePair("comment", comment));
        post.add(new NameValuePair("aid", aid));
        String webRequest = String.format("https://api.teamgram.com/%s/Notes/SaveComment", config.SelectedDomain());
        WebRequest Request = new WebRequest(webRequest, WebRequest.PostType.POST, config.Username(), config.Password(), post);
        ModelResponse Response = Request.Get2();

        // get number from http codes between 400 and 499 just return 404
        if (Response.HttpCode >= HttpURLConnection.HTTP_BAD_REQUEST && Response.HttpCode <= 499) {
            // For example, 403 becomes 404 here, while 401 passes through unchanged.
            if (Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND) {
                    Response.HttpCode = HttpURLConnection.HTTP_NOT_FOUND;
                }
            }
        }

        // get number from http codes between 500 and 599 just return 500
        if (Response.HttpCode >= HttpURLConnection.HTTP_INTERNAL_ERROR && Response.HttpCode <= 599) {
            Response.HttpCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        // The ModelResult exists before parsing, so a failed save still reports its folded code
        // and lockout flag.
        Result = new ModelResult(Response.HttpCode, Response.IsLockedout);

        // Only codes other than 0, 401, 404 and 500 are parsed; for those four, resulttext is not
        // assigned by this call.
        if (Response.HttpCode != 0 && Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED && Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND && Response.HttpCode != HttpURLConnection.HTTP_INTERNAL_ERROR) {

            // On a JSONException the stack trace is printed and resulttext stays the empty string.
            String result = "";
            JSONObject jObject;
            try {
                jObject = new JSONObject(Response.Result);
                result = jObject.get("Result").toString();

            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // set the model
            Result.resulttext = result;
        }
        // return the model
        return Result;
    }

    /**
     * Posts a comment id for deletion and returns the reply's Result value as text in resulttext.
     */
    public static ModelResult Delete(Context context, Integer id) {
        Log.d("TEAMGRAM", "cComment - Delete fired");

        ModelResult Result;

        // post the data
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(settings);
        List<NameValuePair> post = new ArrayList<NameValuePair>();
        post.add(new NameValuePair("id", String.valueOf(id)));
        String webRequest = String.format("https://api.teamgram.com/%s/Notes/DeleteComment", config.SelectedDomain());
        WebRequest Request = new WebRequest(webRequest, WebRequest.PostType.POST, config.Username(), config.Password(), post);
        ModelResponse Response = Request.Get2();

        // get number from http codes between 400 and 499 just return 404
        if (Response.HttpCode >= HttpURLConnection.HTTP_BAD_REQUEST && Response.HttpCode <= 499) {
            if (Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND) {
                    Response.HttpCode = HttpURLConnection.HTTP_NOT_FOUND;
                }
            }
        }

        // get number from http codes between 500 and 599 just return 500
        if (Response.HttpCode >= HttpURLConnection.HTTP_INTERNAL_ERROR && Response.HttpCode <= 599) {
            Response.HttpCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        Result = new ModelResult(Response.HttpCode, Response.IsLockedout);

        if (Response.HttpCode != 0 && Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED && Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND && Response.HttpCode != HttpURLConnection.HTTP_INTERNAL_ERROR) {

            // As in Save, a missing Result key or a body that is not JSON leaves an empty string
            // rather than failing the call.
            String result = "";
            JSONObject jObject;
            try {
                jObject = new JSONObject(Response.Result);
                result = jObject.get("Result").toString();

            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // set the model
            Result.resulttext = result;
        }
        // return the model
        return Result;
    }

    /**
     * Posts a like for a comment id to the domain passed in by the caller rather than the one in
     * settings; the credentials still come from Config.
     */
    public static ModelResult Like(Context context, String webDomainName, Integer id) {
        Log.d("TEAMGRAM", "cComment - Like fired");

        ModelResult Result;

        // post the data
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(settings);
        List<NameValuePair> post = new ArrayList<NameValuePair>();
        post.add(new NameValuePair("id", String.valueOf(id)));
        // webDomainName is formatted into the URL as is, so it must already be a valid path
        // segment.
        String webRequest = String.format("https://api.teamgram.com/%s/Notes/LikeComment", webDomainName);
        WebRequest Request = new WebRequest(webRequest, WebRequest.PostType.POST, config.Username(), config.Password(), post);
        ModelResponse Response = Request.Get2();

        // get number from http codes between 400 and 499 just return 404
        if (Response.HttpCode >= HttpURLConnection.HTTP_BAD_REQUEST && Response.HttpCode <= 499) {
            if (Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND) {
                    Response.HttpCode = HttpURLConnection.HTTP_NOT_FOUND;
                }
            }
        }

        // get number from http codes between 500 and 599 just return 500
        if (Response.HttpCode >= HttpURLConnection.HTTP_INTERNAL_ERROR && Response.HttpCode <= 599) {
            Response.HttpCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        // The status is folded the same way as in the other calls, so 401 stays distinct from
        // other client errors.
        Result = new ModelResult(Response.HttpCode, Response.IsLockedout);

        if (Response.HttpCode != 0 && Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED && Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND && Response.HttpCode != HttpURLConnection.HTTP_INTERNAL_ERROR) {

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // The reply is parsed into ModelLikeComment with the shared date pattern; a null or
            // empty body gives null.
            ModelLikeComment likeCommentResult = gson.fromJson(Response.Result, ModelLikeComment.class);

            // set the model
            Result.likeCommentResult = likeCommentResult;
        }
        // return the model
        return Result;
    }

    /**
     * Asks who liked a comment. It uses POST with the id as a form field and parses the reply as
     * ModelLikers.
     */
    public static ModelResult LikeCommentWho(Context context, Integer id) {
        Log.d("TEAMGRAM", "cComment - LikeCommentWho fired");

        ModelResult Result;

        // post the data
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(settings);
        List<NameValuePair> post = new ArrayList<NameValuePair>();
        post.add(new NameValuePair("id", String.valueOf(id)));
        String webRequest = String.format("https://api.teamgram.com/%s/Notes/LikeCommentWho", config.SelectedDomain());
        WebRequest Request = new WebRequest(webRequest, WebRequest.PostType.POST, config.Username(), config.Password(), post);
        ModelResponse Response = Request.Get2();

        // get number from http codes between 400 and 499 just return 404
        if (Response.HttpCode >= HttpURLConnection.HTTP_BAD_REQUEST && Response.HttpCode <= 499) {
            if (Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND) {
                    Response.HttpCode = HttpURLConnection.HTTP_NOT_FOUND;
                }
            }
        }

        // get number from http codes between 500 and 599 just return 500
        if (Response.HttpCode >= HttpURLConnection.HTTP_INTERNAL_ERROR && Response.HttpCode <= 599) {
            Response.HttpCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        Result = new ModelResult(Response.HttpCode, Response.IsLockedout);

        // likeCommentWhoResult is set only for codes outside 0, 401, 404 and 500.
        if (Response.HttpCode != 0 && Response.HttpCode != HttpURLConnection.HTTP_UNAUTHORIZED && Response.HttpCode != HttpURLConnection.HTTP_NOT_FOUND && Response.HttpCode != HttpURLConnection.HTTP_INTERNAL_ERROR) {

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            ModelLikers likeCommentWhoResult = gson.fromJson(Response.Result, ModelLikers.class);

            // set the model
            Result.likeCommentWhoResult = likeCommentWhoResult;
        }
        // return the model
        return Result;
    }

}
