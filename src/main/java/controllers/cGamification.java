/*
 * Fetches the gamification badges and games for the selected domain, each with an authenticated
 * GET that carries a language parameter from the stored config. Both methods share the same shape:
 * build the URL, send the request, then fold the status code. A 4xx other than 401 and 404 becomes
 * 404, and any 5xx becomes 500. The JSON body is parsed with Gson only when the folded code is
 * usable. The parsed model is stored in its own field of the ModelResult, gamification_badges or
 * gamification_games, and the other field is left untouched.
 */
package controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import helpers.Config;
import helpers.http.WebRequest;

import models.ModelGamificationBadges;
import models.ModelGamificationGames;
import models.ModelResponse;
import models.ModelResult;

public class cGamification
{
    public static ModelResult Badges(Context context)
    {
        Log.d("TEAMGRAM", "cGamification - Badges fired");

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(settings);

        // The language is read from a Config built for this call, so it reflects the preferences
        // as they stand now.
        String language = config.SelectedLanguage(true);

        String url = String.format("https://api.teamgram.com/%s/Gamifications/badges?lang=%s", config.SelectedDomain(), language);
        ModelResponse modelResponse = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password()).Get2();

        // Folding example: 429 becomes 404, 401 stays 401 and 504 becomes 500.
        if (modelResponse.HttpCode >= 400 && modelResponse.HttpCode <= 499) {
            if (modelResponse.HttpCode != 401 && modelResponse.HttpCode != 404) {
                modelResponse.HttpCode = 404;
            }
        }
        if (modelResponse.HttpCode >= 500 && modelResponse.HttpCode <= 599) {
            modelResponse.HttpCode = 500;
        }

        ModelResult modelResult = new ModelResult(modelResponse.HttpCode, modelResponse.IsLockedout);

        // only parse the body when the request produced a usable response
        if (modelResponse.HttpCode != 401 &&
            modelResponse.HttpCode != 404 &&
            modelResponse.HttpCode != 0 &&
            modelResponse.HttpCode != 500) {

            Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .create();

            // No null check follows, so a body that Gson reads as null leaves gamification_badges
            // null.
            ModelGamificationBadges modelGamificationBadges = gson.fromJson(modelResponse.Result, ModelGamificationBadges.class);

            Log.d("TEAMGRAM", "cGamification - Badges - exiting");

            modelResult.gamification_badges = modelGamificationBadges;
        }

        return modelResult;
    }

    public static ModelResult Games(Context context)
    {
        Log.d("TEAMGRAM", "cGamification - Games fired");

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(settings);

        // Same lookup as in Badges, so with unchanged settings both requests send the same lang
        // value.
        String language = config.SelectedLanguage(true);

        String url = String.format("https://api.teamgram.com/%s/Gamifications/games?lang=%s", config.SelectedDomain(), language);
        ModelResponse modelResponse = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password()).Get2();

        if (modelResponse.HttpCode >= 400 && modelResponse.HttpCode <= 499) {
            if (modelResponse.HttpCode != 401 && modelResponse.HttpCode != 404) {
                modelResponse.HttpCode = 404;
            }
        }
        if (modelResponse.HttpCode >= 500 && modelResponse.HttpCode <= 599) {
            modelResponse.HttpCode = 500;
        }

        ModelResult modelResult = new ModelResult(modelResponse.HttpCode, modelResponse.IsLockedout);

        // only parse the body when the request produced a usable response
        if (modelResponse.HttpCode != 401 &&
            modelResponse.HttpCode != 404 &&
            modelResponse.HttpCode != 0 &&
            modelResponse.HttpCode != 500) {

            Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .create();

            // Parsed and stored as it is; no counts are derived from the games model.
            ModelGamificationGames modelGamificationGames = gson.fromJson(modelResponse.Result, ModelGamificationGames.class);

            Log.d("TEAMGRAM", "cGamification - Games - exiting");

            modelResult.gamification_games = modelGamificationGames;
        }

        return modelResult;
    }
}
