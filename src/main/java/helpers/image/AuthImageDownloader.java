package helpers.image;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import helpers.Config;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Image loader downloader that sends the signed-in user's Basic auth with every request, built
 * the same way as WebRequest. Keeps the application context for the callers that read it.
 */
public class AuthImageDownloader extends BaseImageDownloader {
    public static Context context;

    public AuthImageDownloader(Context ctx, int connectTimeout, int readTimeout) {
        super(ctx, connectTimeout, readTimeout);
        // The static field keeps the application context rather than an activity, because it
        // outlives any single downloader.
        context = ctx.getApplicationContext();
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection conn = super.createConnection(url, extra);
        // Credentials are read again for every connection, so a sign-in or sign-out takes effect
        // with the next image.
        Config config = new Config(PreferenceManager.getDefaultSharedPreferences(context));
        String source = config.Username() + ":" + config.Password();
        // URL_SAFE writes '-' and '_' in place of '+' and '/'. NO_WRAP keeps the header value on
        // one line.
        conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(source.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
        return conn;
    }
}
