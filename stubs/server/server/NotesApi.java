package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Stand-in server's endpoints for notes, files, tags, search, gamification, users and departments. */
class NotesApi
{
    /** Areas searched: search group, stored collection, Search/Index flag, QuickSearch flag, Controller, quick-search type. */
    static final String[][] AREAS = {
            {"Companies", "Companies", "comp", "getcompany", "Parties", "Party"},
            {"Contacts", "Contacts", "con", "getcontact", "Individuals", "Individual"},
            {"Leads", "Leads", "lead", "getlead", "Leads", "Lead"},
            {"Opportunities", "Opportunities", "opp", "getopp", "Opportunities", "Opportunity"},
            {"Products", "Products", "prod", "getproduct", "Products", "Product"},
            {"Notes", "Notes", "note", "-", "Notes", "Note"},
            {"Tasks", "Tasks", "task", "gettask", "Tasks", "Task"},
            {"Proposals", "Proposals", "proposal", "getproposal", "Proposals", "Proposal"},
            {"Orders", "Orders", "order", "getorder", "Orders", "Order"},
            {"Purchases", "Purchases", "purchase", "getpurchase", "Purchases", "Purchase"},
            {"AccountingItems", "Accounting", "accountingItem", "-", "Accounting", "AccountingItem"},
            {"CustomAppDocuments", "CustomApplicationDocuments", "custom", "getcustomappform", "CustomApplications", "CustomApplicationForm"}};
    static final String NAME_KEYS = "|name|lastname|companyname|tradingname|displayname|firstname|title|subject|body|description|sku|value|";
    /** Uploaded files by attachment id, and profile pictures (ProfilePhoto) by their record's id. */
    static final Map<Integer, byte[]> FILES = new HashMap<>();

    /**
     * A record's uploaded picture (ProfilePhoto), kept and named by the addresses that serve it at each size;
     * ClearProfilePhoto=true drops it.
     */
    static void picture(Call c, JsonObject o)
    {
        if ("true".equals(c.f("ClearProfilePhoto")))
        {
            FILES.remove(o.get("Id").getAsInt());
            o.remove("ProfilePictureFileKey");
            o.remove("ProfilePictures");
        }
        if (!c.files.containsKey("ProfilePhoto"))
            return;
        FILES.put(o.get("Id").getAsInt(), c.files.get("ProfilePhoto"));
        String at = "https://api.crm-service.example/" + c.domain + "/Attachment/GetProfileImageWithId?id=" + o.get("Id") + "&size=";
        o.addProperty("ProfilePictureFileKey", at + "medium");
        o.add("ProfilePictures", Call.obj("Small", at + "small", "Medium", at + "medium", "Large", at + "large"));
    }

    static void routes()
    {
        ApiServer.on("Notes/TimeLine", c -> {
            List<JsonObject> notes = new ArrayList<>();
            int id = c.qi("id", 0), box = c.qi("orgboxId", 0);
            String from = day(c.q("startDate")), to = day(c.q("endDate"));
            for (JsonObject n : c.list("Notes"))
                if ((id > 0 ? Call.any(n.getAsJsonArray("RelatedEntities"), "Id", id) || n.get("EnteredByIndividualId").getAsInt() == id : !n.has("DoNotShowInNewsfeed"))
                        && (box <= 0 || user(n.get("EnteredByIndividualId").getAsInt()).get("OrgBoxId").getAsInt() == box)
                        && (c.q("nType") == null || n.get("nType").getAsString().equals(c.q("nType")))
                        && (c.q("noRel") == null || n.getAsJsonArray("RelatedEntities").size() == 0)
                        && (from == null || n.get("EnteredDate").getAsString().compareTo(from) >= 0)
                        && (to == null || n.get("EnteredDate").getAsString().substring(0, 10).compareTo(to) <= 0))
                    notes.add(0, view(c, n));
            notes.sort(Comparator.comparing((JsonObject n) -> n.get("EnteredDate").getAsString()).reversed());
            return Call.obj("Notes", c.page(notes), "NoteTotalCount", notes.size(), "CurrentIndividualId", me(c).get("Id"),
                    "Filters", c.domainData().get("TimeLineFilters"), "FiltersNTypes", c.domainData().get("NoteTypes"));
        });
        ApiServer.on("Notes/GetNote", c -> Call.obj("CurrentIndividualId", me(c).get("Id"), "NoteId", c.qi("id", 0), "Note", view(c, c.find("Notes", c.qi("id", 0)))));
        ApiServer.on("Notes/PostNote", c -> {
            JsonObject n = Call.obj("Body", c.f("body"), "nType", Integer.parseInt(c.f("noteType")), "Owner", ref(me(c)), "EnteredBy", ref(me(c)),
                    "EnteredByIndividualName", me(c).get("Name"), "EnteredByIndividualId", me(c).get("Id"), "Comments", new JsonArray(), "Likes", new JsonArray());
            String date = Call.now();
            if (c.f("nDate") != null)
                date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new SimpleDateFormat("yyyy-M-d HH:mm").parse(c.f("nDate")));
            for (String k : new String[]{"EnteredDate", "ModifiedDate", "LastActivityDate"})
                n.addProperty(k, date);
            if ("true".equals(c.f("doNotShowInNewsfeed")))
                n.addProperty("DoNotShowInNewsfeed", true);
            return Call.obj("Id", c.add("Notes", save(c, n)).get("Id"), "Result", true);
        });
        ApiServer.on("Notes/EditNote", c -> {
            JsonObject n = c.find("Notes", Integer.parseInt(c.f("id")));
            if (n.get("EnteredByIndividualId").getAsInt() != me(c).get("Id").getAsInt())
                return Call.obj("Id", n.get("Id"), "Result", false);
            n.addProperty("Body", c.f("body"));
            n.addProperty("ModifiedDate", Call.now());
            n.addProperty("LastActivityDate", Call.now());
            n.add("ModifiedBy", ref(me(c)));
            return Call.obj("Id", save(c, n).get("Id"), "Result", true);
        });
        ApiServer.on("Notes/LikeNote", c -> {
            JsonObject n = c.find("Notes", Integer.parseInt(c.f("id")));
            toggle(n.getAsJsonArray("Likes"), Call.obj("Id", me(c).get("Id"), "Name", me(c).get("Name")));
            return Call.obj("CurrentIndividualId", me(c).get("Id"), "Likes", n.get("Likes"), "Result", true);
        });
        ApiServer.on("Notes/DeleteNote", c -> {
            JsonObject n = c.find("Notes", Integer.parseInt(c.f("id")));
            boolean mine = n.get("EnteredByIndividualId").getAsInt() == me(c).get("Id").getAsInt();
            if (mine)
                c.list("Notes").remove(n);
            return Call.obj("Result", mine);
        });
        ApiServer.on("Notes/SaveComment", c -> {
            JsonObject n = c.find("Notes", Integer.parseInt(c.f("noteId")));
            n.getAsJsonArray("Comments").add(Call.obj("Id", ++ApiServer.nextId, "Body", c.f("comment"), "EnteredDate", Call.now(), "OwnerId", me(c).get("Id"), "OwnerName", me(c).get("Name"),
                    "LikedBy", new JsonArray(), "Attachment", c.f("aid") == null || c.f("aid").matches("0?") ? null : c.find("Attachments", Integer.parseInt(c.f("aid")))));
            n.addProperty("LastActivityDate", Call.now());
            return Call.obj("Result", true);
        });
        ApiServer.on("Notes/DeleteComment", c -> {
            for (JsonObject n : c.list("Notes"))
                for (JsonElement m : n.getAsJsonArray("Comments"))
                    if (m.getAsJsonObject().get("Id").getAsInt() == Integer.parseInt(c.f("id")))
                    {
                        boolean mine = m.getAsJsonObject().get("OwnerId").getAsInt() == me(c).get("Id").getAsInt();
                        if (mine)
                            n.getAsJsonArray("Comments").remove(m);
                        return Call.obj("Result", mine);
                    }
            throw new ApiServer.Fail(404);
        });
        ApiServer.on("Notes/LikeComment", c -> {
            JsonArray liked = comment(c, Integer.parseInt(c.f("id"))).getAsJsonArray("LikedBy");
            toggle(liked, Call.obj("Id", me(c).get("Id"), "Name", me(c).get("Name"), "Controller", "OwnIndividual", "Own", true));
            return Call.obj("Count", liked.size(), "CurrentIndividualId", me(c).get("Id"), "Result", true);
        });
        ApiServer.on("Notes/LikeCommentWho", c -> Call.obj("Result", true, "Likers", comment(c, Integer.parseInt(c.f("id"))).get("LikedBy")));
        ApiServer.on("Attachment/PostAttachment", c -> {
            String name = c.f("bin");
            JsonObject a = c.add("Attachments", Call.obj("FileName", name, "Description", name, "ContentSize", c.files.get("bin").length,
                    "ContentType", URLConnection.guessContentTypeFromName(name) == null ? "application/octet-stream" : URLConnection.guessContentTypeFromName(name), "EnteredDate", Call.now()));
            a.addProperty("KeyName", "file" + a.get("Id"));
            a.addProperty("Url", "https://api.crm-service.example/" + c.domain + "/Attachment/Download?id=" + a.get("Id"));
            FILES.put(a.get("Id").getAsInt(), c.files.get("bin"));
            return Call.obj("Result", true, "Attachments", new JsonObject[]{Call.obj("Id", a.get("Id"), "FileName", name, "Success", true, "MessageCode", 0, "Url", a.get("Url"))});
        });
        // attachment/index serves a picture at any size as the stored file.
        for (String path : new String[]{"Attachment/Download", "attachment/index"})
            ApiServer.on(path, c -> {
                c.find("Attachments", c.qi("id", 0));
                return FILES.get(c.qi("id", 0));
            });
        ApiServer.on("Attachment/GetProfileImageWithId", c -> {
            if (!FILES.containsKey(c.qi("id", 0)))
                throw new ApiServer.Fail(404);
            return FILES.get(c.qi("id", 0));
        });
        ApiServer.on("Notes/DeleteAttachment", c -> {
            int id = Integer.parseInt(c.f("id")), nid = Integer.parseInt(c.f("nid"));
            if (nid > 0)
            {
                JsonObject n = c.find("Notes", nid);
                if (n.get("EnteredByIndividualId").getAsInt() != me(c).get("Id").getAsInt())
                    return Call.obj("Result", false);
                n.getAsJsonArray("Attachments").asList().removeIf(a -> a.getAsJsonObject().get("Id").getAsInt() == id);
            }
            c.remove("Attachments", id);
            FILES.remove(id);
            return Call.obj("Result", true);
        });
        ApiServer.on("Notes/AttachmentList", c -> {
            List<JsonObject> files = files(c, n -> true);
            return Call.obj("Count", files.size(), "Attachments", c.page(files));
        });
        // id: a record (or note) whose notes' files are listed; ofid: a user whose posted files are listed.
        ApiServer.on("Notes/AttachmentListOfAnEntity", c -> {
            int id = c.qi("id", 0), of = c.qi("ofid", 0);
            List<JsonObject> files = files(c, n -> id > 0 && (n.get("Id").getAsInt() == id || Call.any(n.getAsJsonArray("RelatedEntities"), "Id", id))
                    || of > 0 && n.get("EnteredByIndividualId").getAsInt() == of);
            return Call.obj("PageSize", c.qi("pagesize", 20), "Page", c.qi("page", 1), "AttachmentCount", files.size(), "Attachments", c.page(files));
        });
        ApiServer.on("Search/Index", c -> search(c, null));
        ApiServer.on("Search/LoadMore", c -> search(c, c.q("entityType")));
        ApiServer.on("Search/QuickSearch", c -> {
            String q = c.f("query").toLowerCase();
            JsonArray out = new JsonArray();
            if ("true".equals(c.f("getuser")))
                for (JsonObject u : users(c, 0))
                    if (u.get("Name").getAsString().toLowerCase().contains(q))
                        out.add(Call.obj("id", u.get("Id"), "name", u.get("Name"), "type", "Own", "title", u.get("Position")));
            for (String[] area : AREAS)
                if ("true".equals(c.f(area[3])))
                    for (JsonObject o : c.list(area[1]))
                        if (matches(o, q))
                            out.add(Call.obj("id", o.get("Id"), "name", name(o), "type", area[5], "title", o.get("Position"), "companyName", o.get("CompanyName"), "tradingName", o.get("TradingName"),
                                    "notemployed", o.get("NotEmployed"), "notavailable", o.get("NotAvaliable"), "sku", o.get("Sku"), "Unit", o.get("Unit"), "Description", o.get("Description"),
                                    "price", o.get("Price"), "purchasePrice", o.get("PurchasePrice"), "Vat", o.get("Vat"), "currencyName", o.get("CurrencyName"), "purchaseCurrencyName", o.get("PurchaseCurrencyName"), "measurement", o.get("Measurement"),
                                    "customerPhone", infos(o, "Phone").stream().map(i -> i[1]).findFirst().orElse(null), "customerEmail", infos(o, "Email").stream().map(i -> i[1]).findFirst().orElse(null)));
            return Call.obj("Query", c.f("query"), "QuickResults", out);
        });
        ApiServer.on("Search/ContactInfoList", c -> {
            JsonArray out = new JsonArray();
            for (int id : new int[]{c.qi("ofid", 0), c.qi("attnid", 0)})
                if (id > 0)
                    for (String[] area : AREAS)
                        for (JsonObject o : c.list(area[1]))
                            if (o.get("Id").getAsInt() == id && !area[0].equals("Notes"))
                                for (String[] info : infos(o, c.q("type")))
                                    out.add(Call.obj("ContactinfoTypeSubType", info[0], "Value", info[1]));
            return Call.obj("ContactInfoList", out);
        });
        ApiServer.on("contacts/PrimaryContactList", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject o : c.list("Contacts"))
                if (o.has("CompanyId") && o.get("CompanyId").getAsInt() == Integer.parseInt(c.f("id")))
                    out.add(Call.obj("Id", o.get("Id"), "Name", name(o)));
            return Call.obj("List", out);
        });
        ApiServer.on("Shared/CheckDuplicates", c -> {
            for (String[] area : AREAS)
                if (area[5].equals(c.q("entitytype")))
                    for (JsonObject o : c.list(area[1]))
                        if (c.q("q").trim().equalsIgnoreCase(area[0].equals("Products") ? (o.has("Sku") ? o.get("Sku").getAsString() : "") : name(o)))
                            return Call.obj("Result", true);
            return Call.obj("Result", false);
        });
        ApiServer.on("Search/TagList", c -> {
            Set<String> tags = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            ApiServer.STORE.forEach((k, list) -> {
                if (k.startsWith(c.domain.toLowerCase() + "/"))
                    for (JsonObject o : list)
                        if (o.has("Tags") && o.get("Tags").isJsonArray())
                            o.getAsJsonArray("Tags").forEach(t -> tags.add(t.getAsString()));
            });
            return named(tags);
        });
        ApiServer.on("Search/HashTagList", c -> {
            Set<String> tags = new TreeSet<>();
            for (JsonObject n : c.list("Notes"))
            {
                tags.addAll(hashtags(n.get("Body").getAsString()));
                n.getAsJsonArray("Comments").forEach(m -> tags.addAll(hashtags(m.getAsJsonObject().get("Body").getAsString())));
            }
            return named(tags);
        });
        ApiServer.on("OwnIndividual/OwnIndividualList", c -> Call.obj("Individuals", users(c, c.qi("orgBoxId", 0))));
        ApiServer.on("Shared/OrgBoxList", c -> Call.obj("OrgBoxList", c.domainData().getAsJsonObject("Metadata").get("OrgBoxList")));
        ApiServer.on("OwnIndividual/stats", c -> stats(c, c.qi("id", 0), day(c.q("startdate")), day(c.q("enddate"))));
        ApiServer.on("Gamifications/games", NotesApi::games);
        ApiServer.on("Gamifications/badges", NotesApi::badges);
    }

    /** The comment with this id, from any note. */
    static JsonObject comment(Call c, int id)
    {
        for (JsonObject n : c.list("Notes"))
            for (JsonElement m : n.getAsJsonArray("Comments"))
                if (m.getAsJsonObject().get("Id").getAsInt() == id)
                    return m.getAsJsonObject();
        throw new ApiServer.Fail(404);
    }

    /** Attachments of the notes that pass, newest note first, each with its note. */
    static List<JsonObject> files(Call c, Predicate<JsonObject> of)
    {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : c.list("Notes"))
            if (of.test(n))
                for (JsonElement a : n.getAsJsonArray("Attachments"))
                    out.add(0, Call.obj("Id", a.getAsJsonObject().get("Id"), "EnteredDate", n.get("EnteredDate"), "Attachment", a,
                            "Note", Call.obj("Id", n.get("Id"), "EnteredDate", n.get("EnteredDate"), "EnteredByIndividualName", n.get("EnteredByIndividualName"), "Body", n.get("Body"), "RelatedEntities", n.get("RelatedEntities"))));
        return out;
    }

    /** A record's contact infos of one type (Phone, Email, Address, Web) as {subtype, value}, from its plain fields. */
    static List<String[]> infos(JsonObject o, String type)
    {
        List<String[]> out = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (e.getKey().replace("Website", "Web").replace("DeliveryAddress", "AddressDelivery").startsWith(type) && e.getValue().isJsonPrimitive())
            {
                String sub = e.getKey().replace("DeliveryAddress", "Delivery").replace(type, "");
                out.add(new String[]{sub.isEmpty() ? "Work" : sub, e.getValue().getAsString()});
            }
        return out;
    }

    static JsonArray named(Collection<String> names)
    {
        JsonArray out = new JsonArray();
        for (String n : names)
            out.add(Call.obj("Id", out.size() + 1, "Name", n, "IsChecked", false));
        return out;
    }

    /** The domain's users (of one department unless orgBox is 0). */
    static List<JsonObject> users(Call c, int orgBox)
    {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement u : ApiServer.data.getAsJsonArray("Users"))
            if (u.getAsJsonObject().getAsJsonArray("Domains").contains(c.domainData().get("Name"))
                    && (orgBox == 0 || u.getAsJsonObject().getAsJsonObject("Individual").get("OrgBoxId").getAsInt() == orgBox))
                out.add(u.getAsJsonObject().getAsJsonObject("Individual"));
        return out;
    }

    /** Who owns or entered a stored record. */
    static int owner(JsonObject o)
    {
        for (String k : new String[]{"Owner", "EnteredBy"})
            if (o.has(k) && o.get(k).isJsonObject())
                return o.getAsJsonObject(k).get("Id").getAsInt();
        for (String k : new String[]{"EnteredByIndividualId", "OwnerId", "EnteredById"})
            if (o.has(k))
                return o.get(k).getAsInt();
        return 0;
    }

    /** The user's records in a collection entered in [from, to] (records without a date always count) that pass the test. */
    static int count(Call c, String collection, int user, String from, String to, Predicate<JsonObject> test)
    {
        int n = 0;
        for (JsonObject o : c.list(collection))
        {
            String d = o.has("EnteredDate") ? o.get("EnteredDate").getAsString() : null;
            if (owner(o) == user && (d == null || (from == null || d.compareTo(from) >= 0) && (to == null || d.substring(0, 10).compareTo(to) <= 0)) && test.test(o))
                n++;
        }
        return n;
    }

    static int num(JsonObject o, String key)
    {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    static JsonObject stats(Call c, int id, String from, String to)
    {
        int comments = 0;
        for (JsonObject n : c.list("Notes"))
            for (JsonElement m : n.getAsJsonArray("Comments"))
                comments += m.getAsJsonObject().get("OwnerId").getAsInt() == id ? 1 : 0;
        double won = 0;
        for (JsonObject o : c.list("Opportunities"))
            won += owner(o) == id && num(o, "Status") == 2 && o.has("Amount") ? o.get("Amount").getAsDouble() : 0;
        Map<Integer, int[]> activity = new TreeMap<>();
        for (JsonObject t : c.list("Tasks"))
            if (owner(t) == id)
            {
                int[] given = activity.computeIfAbsent(num(t, "ActivityType"), k -> new int[2]);
                given[0]++;
                given[1] += t.has("Completed") && t.get("Completed").getAsBoolean() ? 1 : 0;
            }
        JsonArray given = new JsonArray(), completed = new JsonArray();
        activity.forEach((k, v) -> {
            given.add(Call.obj("Key", k, "Value", v[0]));
            completed.add(Call.obj("Key", k, "Value", v[1]));
        });
        JsonArray apps = new JsonArray();
        for (JsonElement a : c.domainData().getAsJsonObject("Metadata").getAsJsonArray("CustomApplications"))
        {
            int app = a.getAsJsonObject().get("Id").getAsInt();
            apps.add(Call.obj("Id", app, "Name", a.getAsJsonObject().get("Name"), "Icon", a.getAsJsonObject().get("Icon"),
                    "DocumentCount", count(c, "CustomApplicationDocuments", id, from, to, o -> num(o, "AppId") == app)));
        }
        return Call.obj("Id", id, "Individual", Call.obj("Created", count(c, "Contacts", id, from, to, o -> true)), "Party", Call.obj("Created", count(c, "Companies", id, from, to, o -> true)),
                "Lead", Call.obj("Created", count(c, "Leads", id, from, to, o -> true), "Qualified", count(c, "Leads", id, from, to, o -> num(o, "StatusId") > 0),
                        "Converted", count(c, "Leads", id, from, to, o -> o.has("Converted") && o.get("Converted").getAsBoolean())),
                "Deal", Call.obj("Created", count(c, "Opportunities", id, from, to, o -> true), "Won", count(c, "Opportunities", id, from, to, o -> num(o, "Status") == 2), "WonAmount", won,
                        "Lost", count(c, "Opportunities", id, from, to, o -> num(o, "Status") == 3)),
                "Activity", Call.obj("Given", given, "Completed", completed, "CompletedByUser", completed),
                "Product", Call.obj("Created", count(c, "Products", id, from, to, o -> true)),
                "Note", Call.obj("Created", count(c, "Notes", id, from, to, o -> true), "CommentsCreated", comments),
                "Order", Call.obj("Taken", count(c, "Orders", id, from, to, o -> true), "Fulfilled", count(c, "Orders", id, from, to, o -> num(o, "Status") == 1)),
                "Purchase", Call.obj("Given", count(c, "Purchases", id, from, to, o -> true), "Fulfilled", count(c, "Purchases", id, from, to, o -> num(o, "Status") == 1)),
                "Proposal", Call.obj("Created", count(c, "Proposals", id, from, to, o -> true), "Submitted", count(c, "Proposals", id, from, to, o -> num(o, "Stage") == 1),
                        "Accepted", count(c, "Proposals", id, from, to, o -> num(o, "Stage") == 4), "Rejected", count(c, "Proposals", id, from, to, o -> num(o, "Stage") == 3)),
                "CustomApplications", apps, "DefaultCurrencyName", c.domainData().getAsJsonObject("Metadata").getAsJsonArray("Domains").get(0).getAsJsonObject().getAsJsonObject("Currency").get("Name"));
    }

    /** Games (seed "Games") by period: each rule scores its points per record of its collection a participant entered during the game. */
    static JsonObject games(Call c)
    {
        JsonObject out = Call.obj("Active", new JsonArray(), "Completed", new JsonArray(), "Future", new JsonArray());
        String now = Call.now();
        for (JsonObject g : c.list("Games"))
        {
            List<JsonObject> infos = new ArrayList<>();
            for (JsonElement p : g.getAsJsonArray("Participants"))
            {
                JsonArray points = new JsonArray();
                int total = 0;
                for (JsonElement r : g.getAsJsonArray("Rules"))
                {
                    JsonObject rule = r.getAsJsonObject();
                    int score = rule.get("Points").getAsInt() * count(c, rule.get("Collection").getAsString(), p.getAsInt(), g.get("StartDate").getAsString(), g.get("EndDate").getAsString().substring(0, 10), o -> true);
                    points.add(Call.obj("RuleId", rule.get("Id"), "RuleName", rule.get("Name"), "Total", score));
                    total += score;
                }
                JsonObject participant = ref(user(p.getAsInt()));
                participant.addProperty("Controller", "Individuals");
                infos.add(Call.obj("Participant", participant, "Points", points, "TotalPoints", total));
            }
            infos.sort(Comparator.comparing((JsonObject i) -> i.get("TotalPoints").getAsInt()).reversed());
            for (int i = 0; i < infos.size(); i++)
                infos.get(i).addProperty("Order", i + 1);
            String list = now.compareTo(g.get("StartDate").getAsString()) < 0 ? "Future" : now.compareTo(g.get("EndDate").getAsString()) > 0 ? "Completed" : "Active";
            // An ongoing game lists the user's own standing first, then the ranking.
            for (JsonObject i : new ArrayList<>(infos))
                if (list.equals("Active") && i.getAsJsonObject("Participant").get("Id").equals(me(c).get("Id")))
                    infos.add(0, i);
            JsonObject item = Call.obj("Id", g.get("Id"), "Name", g.get("Name"), "ColorHex", g.get("ColorHex"), "IconName", g.get("IconName"), "StartDate", g.get("StartDate"), "EndDate", g.get("EndDate"),
                    "Master", ref(user(g.get("MasterId").getAsInt())), "CurrentIndividualId", me(c).get("Id"), "GamerCount", infos.size(), "ParticipantInfos", infos);
            item.addProperty("Status", list.equals("Active") ? 0 : list.equals("Future") ? 1 : 2);
            out.getAsJsonArray(list).add(item);
        }
        return out;
    }

    /** Badges (seed "Badges"): the user's records of the badge's collection; every Quantity of them earns it once. */
    static JsonObject badges(Call c)
    {
        JsonArray active = new JsonArray(), earned = new JsonArray();
        int id = me(c).get("Id").getAsInt();
        for (JsonObject b : c.list("Badges"))
        {
            int done = count(c, b.get("Collection").getAsString(), id, null, null, o -> true), quantity = b.get("Quantity").getAsInt();
            JsonObject item = b.deepCopy();
            item.addProperty("CompletedQuantity", done % quantity);
            item.addProperty("EarnedQuantity", done / quantity);
            item.add("EarnedBy", ref(me(c)));
            active.add(item);
            if (done >= quantity)
                earned.add(item);
        }
        return Call.obj("ActiveList", active, "EarnedList", earned);
    }

    /** The signed-in user's individual. */
    static JsonObject me(Call c)
    {
        return c.user.getAsJsonObject("Individual");
    }

    /** A user as a related entity. */
    static JsonObject ref(JsonObject individual)
    {
        return Call.obj("Id", individual.get("Id"), "Name", individual.get("Name"), "Controller", "OwnIndividual", "Own", true);
    }

    /** The individual of the user with this id. */
    static JsonObject user(int id)
    {
        for (JsonElement u : ApiServer.data.getAsJsonArray("Users"))
            if (u.getAsJsonObject().getAsJsonObject("Individual").get("Id").getAsInt() == id)
                return u.getAsJsonObject().getAsJsonObject("Individual");
        return null;
    }

    /** A filter date (yyyy-M-d) as yyyy-MM-dd, or null. */
    static String day(String date) throws Exception
    {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-M-d").parse(date));
    }

    /** A stored note as the user sees it: own rights, comment likes. */
    static JsonObject view(Call c, JsonObject stored)
    {
        JsonObject n = stored.deepCopy();
        boolean mine = n.get("EnteredByIndividualId").getAsInt() == me(c).get("Id").getAsInt();
        n.addProperty("IsEditable", mine);
        n.addProperty("IsDeletable", mine);
        n.addProperty("CanEditSharingRights", mine);
        for (JsonElement e : n.getAsJsonArray("Comments"))
        {
            JsonObject m = e.getAsJsonObject();
            m.addProperty("IsDeletable", m.get("OwnerId").getAsInt() == me(c).get("Id").getAsInt());
            m.addProperty("LikeCount", m.getAsJsonArray("LikedBy").size());
            m.addProperty("LikedThis", Call.any(m.getAsJsonArray("LikedBy"), "Id", me(c).get("Id").getAsInt()));
        }
        return n;
    }

    /** Copies the posted rights, relations, attachments and location onto a note. */
    static JsonObject save(Call c, JsonObject n)
    {
        for (String k : new String[]{"WritersIdToString", "ReadersIdToString"})
            if (c.form.containsKey(k) || !n.has(k))
            {
                JsonArray a = new JsonArray();
                c.form.getOrDefault(k, new ArrayList<>()).stream().filter(s -> !s.isEmpty()).forEach(a::add);
                n.add(k, a);
            }
        JsonArray related = new JsonArray();
        for (String id : c.form.getOrDefault("relations", new ArrayList<>()))
            related.add(entity(c, Integer.parseInt(id)));
        n.add("RelatedEntities", related);
        if (!n.has("Attachments"))
            n.add("Attachments", new JsonArray());
        if (c.f("attachmentids") != null)
            for (String id : c.f("attachmentids").split(","))
                n.getAsJsonArray("Attachments").add(c.find("Attachments", Integer.parseInt(id)));
        if (c.f("Latitude") != null)
            n.add("GeoLocation", Call.obj("Latitude", Double.parseDouble(c.f("Latitude")), "Longitude", Double.parseDouble(c.f("Longitude")),
                    "Altitude", Double.parseDouble(c.f("Altitude")), "Accuracy", Double.parseDouble(c.f("Accuracy"))));
        return n;
    }

    /** Adds o to the array, or removes the entry with its Id. */
    static void toggle(JsonArray a, JsonObject o)
    {
        for (JsonElement e : a)
            if (e.getAsJsonObject().get("Id").equals(o.get("Id")))
            {
                a.remove(e);
                return;
            }
        a.add(o);
    }

    /** The stored record (or user) with this id as a related entity. */
    static JsonObject entity(Call c, int id)
    {
        if (user(id) != null)
            return Call.obj("Id", id, "Name", user(id).get("Name"), "Controller", "Individuals", "Own", true);
        for (String[] area : AREAS)
            for (JsonObject o : c.list(area[1]))
                if (o.get("Id").getAsInt() == id && !area[0].equals("Notes"))
                    return Call.obj("Id", id, "Name", name(o), "Controller", area[4], "Own", false, "CompanyName", o.has("CompanyName") ? o.get("CompanyName") : null);
        throw new ApiServer.Fail(404);
    }

    static String name(JsonObject o)
    {
        for (String k : new String[]{"Displayname", "DisplayName", "Name", "Title", "Subject", "Description"})
            if (o.has(k) && o.get(k).isJsonPrimitive())
                return o.get(k).getAsString();
        return "";
    }

    /** Search/Index over every flagged area, or Search/LoadMore over one (entityType): by name fields, tags (m=tag) or hashtag (m=hashtag). */
    static JsonObject search(Call c, String only)
    {
        String q = c.q("query").toLowerCase().replaceFirst("^#", "");
        JsonObject out = Call.obj("Query", c.q("query"));
        for (String[] area : AREAS)
        {
            if (only == null ? !"true".equals(c.q(area[2])) : !only.equals(area[0]) && !only.equals(area[5]))
                continue;
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject o : c.list(area[1]))
                if ("tag".equals(c.q("m")) ? tagged(o, q.split(","), "OR".equalsIgnoreCase(c.q("op")))
                        : "hashtag".equals(c.q("m")) ? o.has("Body") && hashtags(o.get("Body").getAsString()).contains(q) : matches(o, q))
                {
                    JsonObject r = area[0].equals("Notes") ? view(c, o) : o;
                    if (area[0].equals("Notes"))
                        r.addProperty("HasAttachment", o.getAsJsonArray("Attachments").size() > 0);
                    found.add(0, r);
                }
            out.add(area[0], only == null ? Call.GSON.toJsonTree(found.subList(0, Math.min(5, found.size()))) : c.page(found));
            out.addProperty(area[0] + "Found", found.size());
        }
        return out;
    }

    /**
     * True if a name field (or a phone, e-mail or contact info value) holds q; phone numbers compare by digits;
     * a query in double quotes must be the whole value.
     */
    static boolean matches(JsonObject o, String q)
    {
        for (Map.Entry<String, JsonElement> e : o.entrySet())
        {
            String k = e.getKey().toLowerCase();
            if (e.getValue().isJsonPrimitive() && (NAME_KEYS.contains("|" + k + "|") || k.startsWith("phone") || k.startsWith("email")))
            {
                String v = e.getValue().getAsString().toLowerCase();
                if (q.matches("\".*\"") ? v.equals(q.substring(1, q.length() - 1)) : v.contains(q) || q.matches("[+\\d ()-]{5,}") && v.replaceAll("\\D", "").contains(q.replaceAll("\\D", "")))
                    return true;
            }
            if (e.getValue().isJsonArray() && k.startsWith("contactinfo"))
                for (JsonElement i : e.getValue().getAsJsonArray())
                    if (matches(i.getAsJsonObject(), q))
                        return true;
        }
        return false;
    }

    static boolean tagged(JsonObject o, String[] tags, boolean any)
    {
        List<String> has = new ArrayList<>();
        if (o.has("Tags") && o.get("Tags").isJsonArray())
            o.getAsJsonArray("Tags").forEach(t -> has.add(t.getAsString().toLowerCase()));
        int n = 0;
        for (String t : tags)
            n += has.contains(t.trim()) ? 1 : 0;
        return any ? n > 0 : n == tags.length;
    }

    /** The #hashtags in a text, lower case, without '#'. */
    static List<String> hashtags(String text)
    {
        List<String> tags = new ArrayList<>();
        Matcher m = Pattern.compile("(?<=^|\\W)#([\\p{L}\\d]+)").matcher(text);
        while (m.find())
            tags.add(m.group(1).toLowerCase());
        return tags;
    }
}
