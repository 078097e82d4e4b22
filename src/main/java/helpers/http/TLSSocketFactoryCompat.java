/*
 * Wraps a platform SSLSocketFactory built from a TLS SSLContext and passes every socket it creates
 * through one filter before returning it. The cipher-suite queries go straight to the wrapped
 * factory. Each of the six createSocket overloads delegates to that factory and then calls
 * enableTLSOnSocket. That filter narrows the socket's enabled protocols to TLS names and makes
 * sure TLSv1.1 and TLSv1.2 are on. WebRequest installs a fresh instance on its OkHttp client for
 * each request.
 */
package helpers.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TLSSocketFactoryCompat extends SSLSocketFactory
{
    /**
     * Set once by a constructor; all socket creation and cipher-suite queries delegate to it.
     */
    private SSLSocketFactory internalSSLSocketFactory;

    /**
     * Passing null for all three arguments makes SSLContext fall back to the default key managers,
     * the platform's default trust managers and a default random source.
     */
    public TLSSocketFactoryCompat() throws KeyManagementException, NoSuchAlgorithmException
    {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        internalSSLSocketFactory = context.getSocketFactory();
    }

    /**
     * Same as above, except certificate checks use the caller's trust managers and an explicit
     * SecureRandom.
     */
    public TLSSocketFactoryCompat(TrustManager[] trustManagers) throws KeyManagementException, NoSuchAlgorithmException
    {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers, new SecureRandom());
        internalSSLSocketFactory = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return internalSSLSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return internalSSLSocketFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket());
    }

    @Override
    public Socket createSocket(Socket socket, String s, int i, boolean b) throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(socket, s, i, b));
    }

    @Override
    public Socket createSocket(String s, int i) throws IOException, UnknownHostException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(s, i));
    }

    @Override
    public Socket createSocket(String s, int i, InetAddress inetAddress, int i2) throws IOException, UnknownHostException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(s, i, inetAddress, i2));
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(inetAddress, i));
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress2, int i2) throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(inetAddress, i, inetAddress2, i2));
    }

    /**
     * Rebuilds the enabled-protocol list for SSL sockets; null or non-SSL sockets pass through
     * untouched. Any name containing TLS in any letter case is kept, and others such as SSLv3 are
     * dropped. For example, enabled {SSLv3, TLSv1} becomes {TLSv1, TLSv1.1, TLSv1.2}.
     */
    private Socket enableTLSOnSocket(Socket socket)
    {
        if(socket != null && (socket instanceof SSLSocket))
        {

            ArrayList<String> enabledProtocols =  new ArrayList<>();

            String[] stringsEnabledProtocols = ((SSLSocket) socket).getEnabledProtocols();

            for (String st : stringsEnabledProtocols)
            {
                if (st.toUpperCase().contains("TLS"))
                {
                    enabledProtocols.add(st);
                }
            }

            // Adding a name the socket implementation does not support makes setEnabledProtocols
            // throw IllegalArgumentException, which reaches the createSocket caller.
            if (!enabledProtocols.contains("TLSv1.1")) {enabledProtocols.add("TLSv1.1");}
            if (!enabledProtocols.contains("TLSv1.2")) {enabledProtocols.add("TLSv1.2");}

            ((SSLSocket) socket).setEnabledProtocols(enabledProtocols.toArray(new String[enabledProtocols.size()]));
        }
        return socket;
    }
}
