package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request to the stand-in server (stubs/server): its user, domain, query and posted form fields
 * (multipart/form-data; files kept as bytes, their field holding the file name), and helpers over
 * the domain's stored collections.
 */
public class Call
{
    static final Gson GSON = new Gson();

    public final HttpExchange ex;
    public final String host, path;
    public String domain;
    public JsonObject user;
    public final Map<String, String> query = new HashMap<>();
    public final Map<String, List<String>> form = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();

    Call(HttpExchange ex) throws Exception
    {
        this.ex = ex;
        host = ex.getRequestHeaders().getFirst("Host");
        path = ex.getRequestURI().getPath();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String kv : raw.split("&"))
                query.put(URLDecoder.decode(kv.replaceAll("=.*", ""), "UTF-8"), URLDecoder.decode(kv.contains("=") ? kv.substring(kv.indexOf('=') + 1) : "", "UTF-8"));
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data"))
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9))))
            {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0)
                    continue;
                String head = part.substring(0, end), value = part.substring(end + 4, part.length() - 2);
                String name = attr(head, "name"), file = attr(head, "filename");
                if (file != null)
                    files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
                form.computeIfAbsent(name, k -> new ArrayList<>()).add(file != null ? file : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
    }

    static String attr(String head, String name)
    {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** Checks the Basic auth (URL-safe Base64 of user:pass) against the data file's users. */
    void auth()
    {
        String a = ex.getRequestHeaders().getFirst("Authorization");
        String[] up = a == null ? new String[0] : new String(Base64.getUrlDecoder().decode(a.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        for (JsonElement u : ApiServer.data.getAsJsonArray("Users"))
            if (up.length == 2 && u.getAsJsonObject().get("Username").getAsString().equals(up[0]) && u.getAsJsonObject().get("Password").getAsString().equals(up[1]))
            {
                if (u.getAsJsonObject().has("LockedOut") && u.getAsJsonObject().get("LockedOut").getAsBoolean())
                    throw new ApiServer.Fail(401, "lockedout");
                user = u.getAsJsonObject();
                return;
            }
        throw new ApiServer.Fail(401);
    }

    public boolean hasDomain(String name)
    {
        for (JsonElement d : user.getAsJsonArray("Domains"))
            if (d.getAsString().equalsIgnoreCase(name))
                return true;
        return false;
    }

    /** The domain's entry in the data file. */
    public JsonObject domainData()
    {
        return ApiServer.domain(domain);
    }

    public String q(String name)
    {
        return query.get(name);
    }

    public int qi(String name, int otherwise)
    {
        return q(name) == null || q(name).isEmpty() ? otherwise : Integer.parseInt(q(name));
    }

    /** First posted value of a field, or null. */
    public String f(String name)
    {
        return form.containsKey(name) ? form.get(name).get(0) : null;
    }

    /**
     * Posted fields as JSON: a repeated name becomes an array, Items[0].Name becomes
     * Items: [{Name}], Tags[0] becomes Tags: [..]; other values stay strings.
     */
    public JsonObject fields()
    {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, List<String>> e : form.entrySet())
        {
            Matcher m = Pattern.compile("(\\w+)\\[(\\d+)\\](?:\\.(\\w+))?").matcher(e.getKey());
            if (m.matches())
            {
                if (!o.has(m.group(1)))
                    o.add(m.group(1), new JsonArray());
                JsonArray a = o.getAsJsonArray(m.group(1));
                int i = Integer.parseInt(m.group(2));
                while (a.size() <= i)
                    a.add(m.group(3) == null ? null : new JsonObject());
                if (m.group(3) == null)
                    a.set(i, GSON.toJsonTree(e.getValue().get(0)));
                else
                    a.get(i).getAsJsonObject().addProperty(m.group(3), e.getValue().get(0));
            }
            else
                o.add(e.getKey(), e.getValue().size() > 1 ? GSON.toJsonTree(e.getValue()) : GSON.toJsonTree(e.getValue().get(0)));
        }
        return o;
    }

    /**
     * The posted custom field values (CustomFieldDatas[i].CustomFieldId / .Value) with each field's
     * definition from the domain metadata's CustomFields{entity}, in the shape the app shows.
     */
    public JsonArray customFieldDatas(String entity)
    {
        JsonArray out = new JsonArray();
        JsonObject in = fields();
        JsonElement defs = domainData().getAsJsonObject("Metadata").get("CustomFields" + entity);
        if (!in.has("CustomFieldDatas") || defs == null)
            return out;
        for (JsonElement posted : in.getAsJsonArray("CustomFieldDatas"))
            for (JsonElement def : defs.getAsJsonArray())
            {
                JsonObject d = def.getAsJsonObject(), v = posted.getAsJsonObject();
                if (d.get("Id").getAsString().equals(v.get("CustomFieldId").getAsString()))
                    out.add(obj("CustomFieldId", d.get("Id"), "CustomFieldName", d.get("Name"), "CustomFieldType", d.get("Type"), "IsRequired", d.get("Required"),
                            "Order", d.get("Order"), "ListValues", d.get("PropertiesPulldownStrings"), "Value", v.get("Value"),
                            "UnFormattedDate", v.get("Value"), "UnFormattedNumber", v.get("Value")));
            }
        return out;
    }

    /** The domain's stored collection of that name (created empty). */
    public List<JsonObject> list(String collection)
    {
        return list(domain, collection);
    }

    static List<JsonObject> list(String domain, String collection)
    {
        return ApiServer.STORE.computeIfAbsent(domain.toLowerCase() + "/" + collection, k -> new ArrayList<>());
    }

    /** Stores o in the collection, giving it a new Id unless it has one. */
    public JsonObject add(String collection, JsonObject o)
    {
        return add(domain, collection, o);
    }

    static JsonObject add(String domain, String collection, JsonObject o)
    {
        if (!o.has("Id"))
            o.addProperty("Id", ++ApiServer.nextId);
        ApiServer.nextId = Math.max(ApiServer.nextId, o.get("Id").getAsInt());
        list(domain, collection).add(o);
        return o;
    }

    /** The stored object with that Id; 404 if none. */
    public JsonObject find(String collection, int id)
    {
        for (JsonObject o : list(collection))
            if (o.get("Id").getAsInt() == id)
                return o;
        throw new ApiServer.Fail(404);
    }

    /** Copies the given fields onto the stored object. */
    public JsonObject edit(String collection, int id, JsonObject fields)
    {
        JsonObject o = find(collection, id);
        for (String k : fields.keySet())
            o.add(k, fields.get(k));
        return o;
    }

    public JsonObject remove(String collection, int id)
    {
        JsonObject o = find(collection, id);
        list(collection).remove(o);
        return o;
    }

    /** The page asked for by page (from 1) and pagesize (default 20). */
    public JsonArray page(List<JsonObject> all)
    {
        int size = qi("pagesize", 20), from = Math.min(all.size(), (qi("page", 1) - 1) * size);
        JsonArray a = new JsonArray();
        all.subList(from, Math.min(all.size(), from + size)).forEach(a::add);
        return a;
    }

    /** True if an object in the array has key equal to value. */
    public static boolean any(JsonArray a, String key, int value)
    {
        for (JsonElement e : a)
            if (e.getAsJsonObject().get(key).getAsInt() == value)
                return true;
        return false;
    }

    /** A JSON object from key, value pairs (values: JsonElement, String, Number, Boolean, lists...). */
    public static JsonObject obj(Object... kv)
    {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** A one-page PDF showing the lines, one under another (characters outside printable ASCII left out). */
    public static byte[] pdf(String... lines)
    {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 16 TL");
        for (String l : lines)
            text.append(" (").append(l.replaceAll("[^ -~]", "").replaceAll("([()\\\\])", "\\\\$1")).append(") '");
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++)
        {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        return (pdf + xref.toString() + "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + pdf.length() + "\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);
    }

    /** Now in the app's date format. */
    public static String now()
    {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }
}
