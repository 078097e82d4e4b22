package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's CRM server (not part of the app): HTTPS on server.ip:443 (127.0.0.1 unless set) for every host the
 * app names, run as its own process: java -cp <test class path> server.ApiServer <data file> <keystore>.
 * Users, domains, metadata and seed records come from the data file; what the app posts is kept in
 * memory. Routes are registered by path after the /{domain}/ or /v1/{domain}/ prefix (on), or
 * without a domain (top; open = no auth).
 */
public class ApiServer
{
    public interface Handler
    {
        Object handle(Call c) throws Exception;
    }

    /** Ends a request with this status (and reason phrase, if given). */
    public static class Fail extends RuntimeException
    {
        final int code;
        final String reason;

        public Fail(int code)
        {
            this(code, null);
        }

        public Fail(int code, String reason)
        {
            this.code = code;
            this.reason = reason;
        }
    }

    static JsonObject data;
    static final Map<String, Handler> ROUTES = new HashMap<>(), TOP = new HashMap<>(), OPEN = new HashMap<>();
    /** Collections per domain, keyed "domain/Name". */
    static final Map<String, List<JsonObject>> STORE = new HashMap<>();
    static int nextId = 1000;

    public static void on(String path, Handler h)
    {
        ROUTES.put(path.toLowerCase(), h);
    }

    public static void top(String path, Handler h)
    {
        TOP.put(path.toLowerCase(), h);
    }

    public static void open(String path, Handler h)
    {
        OPEN.put(path.toLowerCase(), h);
    }

    public static void main(String[] args) throws Exception
    {
        data = JsonParser.parseReader(new FileReader(args[0])).getAsJsonObject();
        for (JsonElement d : data.getAsJsonArray("Domains"))
        {
            JsonObject seed = d.getAsJsonObject().getAsJsonObject("Seed");
            for (String name : seed.keySet())
                for (JsonElement o : seed.getAsJsonArray(name))
                    Call.add(d.getAsJsonObject().get("Name").getAsString(), name, o.getAsJsonObject());
        }
        routes();

        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(args[1]), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(ServerProcess.ip(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ApiServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Sign-in and start-up. */
    static void routes()
    {
        top("Domain", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement d : data.getAsJsonArray("Domains"))
                if (c.hasDomain(d.getAsJsonObject().get("Name").getAsString()))
                    list.add(Call.obj("Id", d.getAsJsonObject().get("Id"), "Name", d.getAsJsonObject().get("Name"), "DisplayName", d.getAsJsonObject().get("DisplayName")));
            if (c.user.has("TwoFACode"))
                c.ex.getResponseHeaders().add("TG-OTPTwoFAIsActive", "True");
            return Call.obj("Domains", list);
        });
        // The app glues the domain to this name: /{d}TwoFACodeValidate?code=
        top("TwoFACodeValidate", c -> Call.obj("Verified", c.user.has("TwoFACode") && c.user.get("TwoFACode").getAsString().equals(c.q("code"))));
        open("mobile_version_check.json", c -> data.get("AppVersion"));
        on("scheduledrequests/metadata", c -> {
            JsonObject md = c.domainData().getAsJsonObject("Metadata").deepCopy();
            md.add("CurrentIndividual", c.user.get("Individual"));
            // Domains lists every domain of the user (the drawer's header offers them to switch to).
            JsonArray domains = new JsonArray();
            for (JsonElement d : data.getAsJsonArray("Domains"))
                if (c.hasDomain(d.getAsJsonObject().get("Name").getAsString()))
                    domains.addAll(d.getAsJsonObject().getAsJsonObject("Metadata").getAsJsonArray("Domains"));
            md.add("Domains", domains);
            JsonArray own = new JsonArray();
            for (JsonElement u : data.getAsJsonArray("Users"))
                if (u.getAsJsonObject().getAsJsonArray("Domains").contains(c.domainData().get("Name")))
                    own.add(u.getAsJsonObject().get("Individual"));
            md.add("OwnIndividualList", own);
            return md;
        });
        // An empty regId unregisters the device.
        on("Shared/PushRegistrationWithDeviceId", c -> {
            c.list("PushRegistrations").removeIf(r -> r.get("DeviceId").getAsString().equals(c.f("deviceId")));
            if (c.f("regId").isEmpty())
                return Call.obj();
            return c.add("PushRegistrations", Call.obj("Username", c.user.get("Username"), "RegId", c.f("regId"), "DeviceId", c.f("deviceId"), "DeviceType", c.f("deviceType")));
        });
        SessionApi.routes();
        NotesApi.routes();
        CrmApi.routes();
        SalesApi.routes();
        TasksApi.routes();
        ProductsApi.routes();
        AppsApi.routes();
    }

    static JsonObject domain(String name)
    {
        for (JsonElement d : data.getAsJsonArray("Domains"))
            if (d.getAsJsonObject().get("Name").getAsString().equalsIgnoreCase(name))
                return d.getAsJsonObject();
        throw new Fail(404);
    }

    static void handle(HttpExchange ex)
    {
        try
        {
            Object out;
            synchronized (ApiServer.class)
            {
                out = dispatch(new Call(ex));
            }
            byte[] body = out instanceof byte[] ? (byte[]) out : out == null ? new byte[0] : out.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", out instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        }
        catch (Fail f)
        {
            send(ex, f);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            send(ex, new Fail(500));
        }
        ex.close();
    }

    static Object dispatch(Call c)
    {
        List<String> p = new ArrayList<>(Arrays.asList(c.path.substring(1).split("/")));
        if (p.get(0).equalsIgnoreCase("v1"))
            p.remove(0);
        String path = String.join("/", p).toLowerCase();
        if (OPEN.containsKey(path))
            return call(OPEN.get(path), c);
        c.auth();
        if (p.size() == 1)
            for (String k : TOP.keySet())
                if (path.endsWith(k))
                {
                    c.domain = p.get(0).substring(0, path.length() - k.length());
                    return call(TOP.get(k), c);
                }
        Handler h = ROUTES.get(path.substring(path.indexOf('/') + 1));
        if (h == null || p.size() < 2)
            throw new Fail(404);
        c.domain = p.get(0);
        if (!c.hasDomain(c.domain))
            throw new Fail(403);
        return call(h, c);
    }

    static Object call(Handler h, Call c)
    {
        try
        {
            return h.handle(c);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    static void send(HttpExchange ex, Fail f)
    {
        try
        {
            if (f.reason != null)
            {
                // The app tells a locked-out user by the reason phrase "lockedout", which
                // com.sun.net.httpserver cannot set: the status line is written to the raw stream
                // (needs --add-opens jdk.httpserver/sun.net.httpserver=ALL-UNNAMED).
                Field impl = ex.getClass().getDeclaredField("impl");
                impl.setAccessible(true);
                Object exchange = impl.get(ex);
                Field ros = exchange.getClass().getDeclaredField("ros");
                ros.setAccessible(true);
                OutputStream raw = (OutputStream) ros.get(exchange);
                raw.write(("HTTP/1.1 " + f.code + " " + f.reason + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                raw.flush();
            }
            else
                ex.sendResponseHeaders(f.code, -1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
