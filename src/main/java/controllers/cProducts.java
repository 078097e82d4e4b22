/*
 * Requests one page of products from the Products/Index path of the domain held in the default
 * shared preferences, sending the stored Username and Password, and returns a ModelResult. After
 * other 4xx codes are folded into 404 and 5xx into 500, the codes 0, 401, 404 and 500 count as
 * failure. Any other code leads to the JSON body being parsed into ModelProducts, and the page
 * size and reported total are copied onto the result with the parsed object.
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

import models.ModelProducts;
import models.ModelResponse;
import models.ModelResult;

public class cProducts
{
    public static ModelResult Get(Context context, int page, int pagesize, Integer folderId, String letter)
    {
        Log.d("TEAMGRAM", "cProducts - Get fired");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Config config = new Config(sharedPref);

        String url = String.format("https://api.teamgram.com/%s/Products/Index?page=%s&pagesize=%s", config.SelectedDomain(), page, pagesize);

        if (letter != null)
            url = url + "&letter=" + letter;

        // A null folder is sent as fid=0, so fid is always on the query string; with page 2,
        // pagesize 25 and no letter, the tail reads page=2&pagesize=25&fid=0.
        if (folderId == null)
            folderId = 0;

        url = url + "&fid=" +  folderId;

        WebRequest web = new WebRequest(url, WebRequest.PostType.GET, config.Username(), config.Password());

        ModelResponse response = web.Get2();

        // Collapse error codes into the ones callers check for
        if ((response.HttpCode >= 400) && (response.HttpCode <= 499) && (response.HttpCode != 401) && (response.HttpCode != 404))
            response.HttpCode = 404;
        if ((response.HttpCode >= 500) && (response.HttpCode <= 599))
            response.HttpCode = 500;

        ModelResult modelResult = new ModelResult(response.HttpCode, response.IsLockedout);

        // Any code outside 0, 401, 404 and 500, such as 200, is taken as success; on failure the
        // result carries only the code and the IsLockedout flag.
        if ((response.HttpCode != 0) &&
                (response.HttpCode != 401) &&
                (response.HttpCode != 404) &&
                (response.HttpCode != 500))
        {
            ModelProducts modelProducts = null;
            int productsCount = 0;
            int productsTotalCount = 0;

            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();

            // Gson returns null for an empty body and throws on malformed JSON, and that exception
            // is not caught in this method.
            modelProducts = gson.fromJson(response.Result, ModelProducts.class);

            // When the parse is null, both counts stay 0; productsCount is the size of this page,
            // while productsTotalCount is the server's count field.
            if (modelProducts != null)
            {
                productsCount = modelProducts.Products.size();
                productsTotalCount = modelProducts.count;
            }

            Log.d("TEAMGRAM", "cProducts - Get - productsCount: " +String.valueOf(productsCount));
            Log.d("TEAMGRAM", "cProducts - Get - productsTotalCount: " +String.valueOf(productsTotalCount));
            Log.d("TEAMGRAM", "cProducts - Get - exiting");

            modelResult.products = modelProducts;
            modelResult.productsTotalCount = productsTotalCount;
            modelResult.productsCount = productsCount;
        }

        return modelResult;
    }
}
