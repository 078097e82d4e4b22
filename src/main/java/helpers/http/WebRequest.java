/*
 * Sends one HTTP request with Basic credentials through OkHttp and reports the outcome in a
 * ModelResponse. A constructor fixes the URL, GET or POST, the credentials, the form fields and up
 * to two file parts. Get2 then builds a client with the TLS-adjusting socket factory and no
 * timeouts, adds user-agent and Authorization headers, appends the selected language to API URLs,
 * and assembles a multipart form for POST. Get2 writes into the shared response field and also
 * rewrites _url, so calling it again on the same instance reuses both. Any exception is printed,
 * and the response is returned with whatever fields had been set by then.
 */
package helpers.http;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.syvivik.MyApplication;
import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Crashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import models.ModelResponse;

public class WebRequest
{
    public enum PostType
    {
        GET, POST
    }

    /**
     * Reused across Get2 calls; Get2 resets HttpCode, IsLockedout and Result but leaves Has2FA as
     * it was.
     */
    public ModelResponse response = new ModelResponse();
    /**
     * Replaced with a new client on each Get2 call.
     */
    OkHttpClient httpclient;
    public String _url;
    public String _username;
    public String _password;
    public PostType _postType;
    /**
     * Optional file parts; each one is added to a POST form only when it is non-null.
     */
    public FileRequestBody _reqEntity;
    public FileRequestBody _reqEntity2;
    /**
     * Form fields for POST; entries whose value is null are skipped.
     */
    public List<NameValuePair> _nameValuePairs;
    /**
     * Sent as a form field named message, but only alongside _reqEntity.
     */
    public String _reqEntityMessage;

    /**
     * Defaults to POST with no credentials, so the Authorization header carries the encoding of
     * the string null:null.
     */
    public WebRequest(String url)
    {
        _url = url;
        _postType = PostType.POST;
    }

    public WebRequest (String url, PostType postType)
    {
        _url = url;
        _postType = postType;
    }

    public WebRequest (String url, PostType postType, String username, String password)
    {
        _url = url;
        _postType = postType;
        _username = username;
        _password = password;
    }

    public WebRequest (String url, PostType postType, String username, String password, FileRequestBody reqEntity)
    {
        _url = url;
        _postType = postType;
        _username = username;
        _password = password;
        _reqEntity = reqEntity;
    }

    public WebRequest (String url, PostType postType, String username, String password, FileRequestBody reqEntity, String reqEntityMessage)
    {
        _url = url;
        _postType = postType;
        _username = username;
        _password = password;
        _reqEntity = reqEntity;
        _reqEntityMessage = reqEntityMessage;
    }

    public WebRequest (String url, PostType postType, String username, String password, List<NameValuePair> pairs)
    {
        _url = url;
        _postType = postType;
        _username = username;
        _password = password;
        _nameValuePairs = pairs;
    }

    public WebRequest (String url, PostType postType, String username, String password, List<NameValuePair> pairs, FileRequestBody requestBody1)
    {
        _url = url;
        _postType = postType;
        _username = username;
        _password = password;
        _nameValuePairs = pairs;
        _reqEntity = requestBody1;
    }

    public WebRequest (String url, PostType postType, String username, String password, List<NameValuePair> pairs, FileRequestBody requestBody1, FileRequestBody requestBody2)
    {
        _url = url;
        _postType = postType;
        _username = username;
        _password = password;
        _nameValuePairs = pairs;
        _reqEntity = requestBody1;
        _reqEntity2 = requestBody2;
    }

    /**
     * Executes synchronously through execute(), blocking the calling thread until the whole body
     * has been read.
     */
    public ModelResponse Get2()
    {
        boolean isMultiPart = false;
        httpclient = new OkHttpClient();
        try
        {
            // If building the factory fails, the exception is printed and the client keeps
            // OkHttp's default socket factory.
            httpclient.setSslSocketFactory(new TLSSocketFactoryCompat());
        }
        catch (KeyManagementException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        // In OkHttp a value of 0 disables the timeout, so a stalled connect, read or write waits
        // indefinitely.
        httpclient.setConnectTimeout(0, TimeUnit.SECONDS);
        httpclient.setReadTimeout(0, TimeUnit.SECONDS);
        httpclient.setWriteTimeout(0, TimeUnit.SECONDS);
        // Reset before anything can fail, so an early exception returns code 0 and an empty
        // result.
        response.HttpCode = 0;
        response.IsLockedout = false;
        response.Result = "";
        try
        {
            // OkHttp calls this on a 401 challenge. The request already carries Basic credentials
            // from the builder. If they match the ones this would send, it returns null to stop
            // retrying and let the 401 come back; otherwise it resends the request with them.
            httpclient.setAuthenticator(new Authenticator()
            {
                @Override
                public Request authenticate(Proxy proxy, Response response) throws IOException
                {
                    String proposecredential = getB64Auth(_username, _password);
                    String origcredential = response.request().header("Authorization");
                    if (proposecredential.equals(origcredential))
                    {
                        Log.d("CRMAPP", "WebRequest - authenticate - return null dont retry - response:" + response.toString());
                        return null;
                    }
                    else
                    {
                        Log.d("CRMAPP", "WebRequest - authenticate - new request - - response:" + response.toString());
                        return response.request().newBuilder()
                                .header("Authorization", getB64Auth(_username, _password))
                                .build();
                    }
                }

                @Override
                public Request authenticateProxy(Proxy proxy, Response response) throws IOException
                {
                    // Proxy authentication challenges are never answered.
                    return null;
                }
            });
            String model = Build.MODEL;
            String osver = Build.VERSION.RELEASE;
            String brand = Build.BRAND;
            String version = CommonFunctions.getVersion(MyApplication.getAppContext());
            // Joins the word Android, the app token, the app version, the brand and model
            // separated by a space, and the OS release, with slashes between the parts.
            String agent = "Android/CrmApp/" + version + "/" + brand + " " + model + "/" + osver;
            // Only URLs under the API host prefix that lack a lang parameter get one. Because _url
            // itself is changed, a second call on the same instance finds lang= and adds nothing.
            // The separator depends on an existing query: .../items?id=5 gains &lang= plus the
            // language, while .../items gains ?lang= plus the language.
            if((_url.startsWith("https://api.crm-service.example/")) && !(_url.contains("lang=")))
            {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
                Config _config = new Config(sharedPreferences);
                String selectedLanguage = _config.SelectedLanguage(true);
                if (_url.contains("?"))
                {
                    _url+= "&lang=" + selectedLanguage;
                }
                else
                {
                    _url+= "?lang=" + selectedLanguage;
                }
            }
            // Request.Builder defaults to GET, so the method changes only if a multipart body is
            // attached below.
            Request.Builder builder = new Request.Builder()
                    .url(_url)
                    .addHeader("User-Agent", agent)
                    .addHeader("Authorization", getB64Auth(_username, _password));
            Crashlytics.log( "D", "CRMAPP", "WebRequest - _url:" + _url);
            if (_postType == PostType.POST)
            {
                MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
                // If the list is non-empty but every value is null, isMultiPart still becomes true
                // while the form has no parts; MultipartBuilder.build then throws, and the outer
                // catch absorbs it.
                if(_nameValuePairs != null && _nameValuePairs.size() > 0)
                {
                    for (int i = 0; i < _nameValuePairs.size(); i++)
                    {
                        if (_nameValuePairs.get(i).value != null)
                        {
                            Crashlytics.log( "D", "CRMAPP", "WebRequest - adding  _nameValuePairs - Parameters - name:[" + _nameValuePairs.get(i).name + "]");
                            multipartBuilder.addFormDataPart(_nameValuePairs.get(i).name, _nameValuePairs.get(i).value);
                        }
                    }
                    isMultiPart = true;
                }

                if(_reqEntity != null)
                {
                    multipartBuilder.addFormDataPart(_reqEntity.formInputName, _reqEntity.fileName,_reqEntity.requestBody);
                    // The message field depends on the first file part; when _reqEntity is null,
                    // _reqEntityMessage is ignored.
                    if (_reqEntityMessage != null)
                    {
                        multipartBuilder.addFormDataPart("message", _reqEntityMessage );
                    }
                    isMultiPart = true;
                }

                if(_reqEntity2 != null)
                {
                    multipartBuilder.addFormDataPart(_reqEntity2.formInputName, _reqEntity2.fileName,_reqEntity2.requestBody);
                    isMultiPart = true;
                }

                // A POST with no fields and no files goes out as a plain GET, because no body is
                // set.
                if (isMultiPart)
                {
                    builder.post(multipartBuilder.build());
                }

            }
            // The whole body is read into memory before the status is examined, whatever the
            // status code.
            Response resp = httpclient.newCall(builder.build()).execute();
            String result = resp.body().string();
            int HttpStatusCode = resp.code();
            Crashlytics.log( "D", "CRMAPP", "WebRequest - getStatusCode: " + HttpStatusCode);
            response.HttpCode = HttpStatusCode;
            String ReasonPhrase = resp.message();
            Crashlytics.log( "D", "CRMAPP", "WebRequest - getReasonPhrase: " + ReasonPhrase);
            // A 401 whose reason phrase is exactly lockedout marks the account as locked; HttpCode
            // stays 401 either way.
            if (HttpStatusCode == 401)
            {
                if(ReasonPhrase != null && ReasonPhrase.equals("lockedout"))
                {
                    response.IsLockedout = true;
                }
                else
                {
                    response.HttpCode = 401;
                }
            }
            // Only a 200 stores the body; other codes leave Result empty. The 2FA flag is set only
            // when the header value is exactly True, and it is never cleared here.
            if (HttpStatusCode == 200)
            {
                response.Result = result;
                String ResponseLogonIs2FA = resp.header("TG-OTPTwoFAIsActive");
                if(ResponseLogonIs2FA != null && ResponseLogonIs2FA.equals("True"))
                {
                    response.Has2FA = true;
                }
            }
        }
        catch (UnknownHostException e)
        {
            // Both handlers only print the trace; an HttpCode of 0 tells the caller that no status
            // arrived.
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Builds a Basic header value from login:pass, so login u with pass p encodes the bytes of
     * u:p. URL_SAFE uses - and _ in place of + and /, and NO_WRAP keeps the value on one line.
     * getBytes uses the platform default charset.
     */
    private String getB64Auth (String login, String pass)
    {
        String source = login + ":" + pass;
        String ret = "Basic " + Base64.encodeToString(source.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        return ret;
    }

    /**
     * Concatenates the stream's lines with their line breaks removed, so multi-line text comes
     * back as one run; the reader is not closed here.
     */
    private StringBuilder inputStreamToString(InputStream is) throws IOException
    {
        String line = "";
        StringBuilder total = new StringBuilder();
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        // Read response until the end
        while ((line = rd.readLine()) != null)
        {
            total.append(line);
        }
        // Return full string
        return total;
    }

    /**
     * Builds a fresh OkHttp client whose socket factory comes from a context requested under the
     * name SSL. Initialising the factory with a null KeyStore selects the system trust store. Any
     * setup failure is rethrown wrapped in a RuntimeException.
     */
    private static OkHttpClient getUnsafeOkHttpClient()
    {
        try
        {
            // Use the platform's default trust managers for certificate validation
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            final javax.net.ssl.SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            OkHttpClient client = new OkHttpClient();
            client.setSslSocketFactory(sslSocketFactory);
            return client;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}
