/*
 * Asks the server for the domains the stored credentials can use and returns them in a
 * ModelDomain, together with the status, lockout and two-factor flags. The request goes to a fixed
 * URL with no domain segment, unlike the other calls here, which all insert the selected domain.
 * The body is read by hand with org.json rather than Gson, producing one Domain per array entry.
 */
package controllers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import helpers.Config;
import helpers.http.WebRequest;

import java.util.ArrayList;

import models.ModelDomain;
import models.ModelResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cDomains
{
    public static ModelDomain Refresh(Activity activity)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        Config config = new Config(settings);

        String url = "https://api.teamgram.com/Domain";
        // Sent as a POST with the stored username and password; the Activity serves only as the
        // Context for reading preferences.
        ModelResponse modelResponse = new WebRequest(url, WebRequest.PostType.POST, config.Username(), config.Password()).Get2();

        if (modelResponse.HttpCode >= 400 && modelResponse.HttpCode <= 499) {
            if (modelResponse.HttpCode != 401 && modelResponse.HttpCode != 404) {
                modelResponse.HttpCode = 404;
            }
        }
        if (modelResponse.HttpCode >= 500 && modelResponse.HttpCode <= 599) {
            modelResponse.HttpCode = 500;
        }

        ModelDomain modelDomain = new ModelDomain(modelResponse.HttpCode, modelResponse.IsLockedout);

        // only parse the body when the request produced a usable response
        if (modelResponse.HttpCode != 401 &&
            modelResponse.HttpCode != 404 &&
            modelResponse.HttpCode != 0 &&
            modelResponse.HttpCode != 500) {

            // The list is created before parsing, so a usable response always yields a non-null
            // list, even when the body holds no domains.
            modelDomain.domains = new ArrayList<ModelDomain.Domain>();

            try {
                JSONObject jsonObj = new JSONObject(modelResponse.Result);
                String json = jsonObj.get("Domains").toString();

                JSONArray jsonArray = new JSONArray(json);
                int len = jsonArray.length();
                for (int i = 0; i < len; i += 1) {
                    String id = jsonArray.getJSONObject(i).get("Id").toString();
                    ModelDomain.Domain domain = new ModelDomain.Domain();
                    domain.Id = Integer.valueOf(id);
                    domain.Name = jsonArray.getJSONObject(i).get("Name").toString();
                    domain.DisplayName = jsonArray.getJSONObject(i).get("DisplayName").toString();
                    modelDomain.domains.add(domain);
                }
            } catch (JSONException e) {
                // A parse error is only printed: any domains added before it stay in the list and
                // the method still returns normally.
                e.printStackTrace();
            }

            // The two-factor flag is copied even when the body could not be parsed.
            modelDomain.has2FA = modelResponse.Has2FA;
        }

        return modelDomain;
    }
}
