package server;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the stand-in server (stubs/server, ApiServer) as its own process with this JVM's class
 * path, unless one already answers on server.ip:443; the started one ends with this JVM.
 */
public class ServerProcess
{
    static Process process;

    public static synchronized void ensureStarted() throws Exception
    {
        if (process != null || answers())
            return;
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        File keystore = new File(System.getProperty("javax.net.ssl.trustStore", "target/server.p12"));
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--add-opens", "jdk.httpserver/sun.net.httpserver=ALL-UNNAMED",
                "-Dserver.ip=" + ip(), "-cp", cp, "server.ApiServer", "stubs/server/data.json", keystore.getPath())
                .redirectErrorStream(true).redirectOutput(new File(keystore.getParentFile(), "server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        while (!answers())
        {
            if (!process.isAlive())
                throw new IllegalStateException("server.ApiServer ended, see target/server.log");
            Thread.sleep(100);
        }
    }

    /** The address the hosts file points the app's hosts at (pom property server.ip). */
    static String ip()
    {
        return System.getProperty("server.ip", "127.0.0.1");
    }

    static boolean answers()
    {
        try (Socket s = new Socket())
        {
            s.connect(new InetSocketAddress(ip(), 443), 500);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
