package server;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the stand-in server (stubs/server, ApiServer) as its own process with this JVM's class
 * path, unless one already answers on 127.0.0.1:443; the started one ends with this JVM.
 */
public class ServerProcess
{
    static Process process;

    public static synchronized void ensureStarted() throws Exception
    {
        if (process != null || answers())
            return;
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--add-opens", "jdk.httpserver/sun.net.httpserver=ALL-UNNAMED",
                "-cp", cp, "server.ApiServer", "stubs/server/data.json", System.getProperty("javax.net.ssl.trustStore", "target/server.p12"))
                .redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        while (!answers())
        {
            if (!process.isAlive())
                throw new IllegalStateException("server.ApiServer ended, see target/server.log");
            Thread.sleep(100);
        }
    }

    static boolean answers()
    {
        try (Socket s = new Socket())
        {
            s.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
