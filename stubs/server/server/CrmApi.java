package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in server's endpoints for contacts, companies, leads and opportunities. Shared/AnalyseImage
 * (business-card text recognition) is a plain stand-in: it reads no picture and answers the lines of
 * the last business card seeded in the data file.
 */
class CrmApi
{
    /** Contact infos, kept as plain fields of a record: field, type name, subtype, type id. */
    static final String[][] INFOS = {{"PhoneWork", "Phone", "Work", "1"}, {"PhoneMobile", "Phone", "Mobile", "3"}, {"PhoneWhatsApp", "Phone", "WhatsApp", "24"},
            {"PhoneFaxWork", "Phone", "Fax", "4"}, {"PhoneFax", "Phone", "Fax", "4"}, {"EmailWork", "Email", "Business", "5"}, {"EmailPersonal", "Email", "Personal", "6"},
            {"AddressWork", "Address", "Business", "20"}, {"Address", "Address", "Business", "20"}, {"DeliveryAddress", "Address", "Delivery", "21"}, {"Website", "Web", "Website", "17"}};
    /** Collection, entity type and controller of each area. */
    static final String[][] AREAS = {{"Contacts", "Individual", "Individuals"}, {"Companies", "Party", "Parties"}, {"Leads", "Lead", "Leads"}, {"Opportunities", "Opportunity", "Opportunities"}};
    /** List filters: 1 favourites, 2 the user's own records. */
    static final JsonArray FILTERS = Call.GSON.toJsonTree(new Object[]{Call.obj("Id", 0, "Name", "All"), Call.obj("Id", 1, "Name", "Favorites"), Call.obj("Id", 2, "Name", "Mine")}).getAsJsonArray();
    /** Colours of lead statuses and of opportunity statuses, by status id. */
    static final String[] LEAD_COLORS = {"#2196f3", "#4caf50", "#f44336", "#ff9800", "#9e9e9e", "#607d8b"}, OPP_COLORS = {"#8bc34a", "#ffc107", "#4caf50", "#f44336", "#9e9e9e", "#607d8b"};

    static void routes()
    {
        ApiServer.on("Contacts/Index", c -> list(c, "Contacts", "Count", o -> true));
        ApiServer.on("Companies/ContactsOfCompany", c -> list(c, "Contacts", "Count", o -> o.has("CompanyId") && o.get("CompanyId").getAsInt() == c.qi("id", 0)));
        ApiServer.on("Companies/Index", c -> list(c, "Companies", "Count", o -> true));
        ApiServer.on("Leads/Index", c -> list(c, "Leads", "Count", o -> {
            int of = n(c.q("ofid"));
            return of == 0 || ("true".equals(c.q("own")) ? owner(o) == of : has(o, "ContactId", of) || has(o, "CompanyId", of));
        }));
        ApiServer.on("Opportunities/Index", c -> list(c, "Opportunities", "OpportunityCount", o -> true));
        ApiServer.on("Opportunities/OpportunitiesOfEntity", c -> list(c, "Opportunities", "OpportunityCount",
                o -> c.qi("ofid", 0) > 0 ? owner(o) == c.qi("ofid", 0) : related(o, c.qi("id", 0))));
        ApiServer.on("Opportunities/ListDialog", c -> list(c, "Opportunities", "OpportunityCount", o -> {
            if (!c.form.containsKey("customers"))
                return true;
            for (String id : c.form.get("customers"))
                if (related(o, n(id)))
                    return true;
            return false;
        }));

        for (String[] a : AREAS)
        {
            ApiServer.on(a[0] + "/Get", c -> view(c, c.find(a[0], c.qi("id", 0))));
            ApiServer.on(a[0] + "/Delete", c -> {
                int id = n(c.f("id") != null ? c.f("id") : c.q("id"));
                if (cantDelete(c, a[1]))
                    return Call.obj("Result", false);
                c.remove(a[0], id);
                return Call.obj("Result", true);
            });
        }
        // A user (own individual) opens in the contact detail too.
        ApiServer.on("Contacts/Get", c -> {
            for (JsonElement u : ApiServer.data.getAsJsonArray("Users"))
                if (u.getAsJsonObject().getAsJsonObject("Individual").get("Id").getAsInt() == c.qi("id", 0) && u.getAsJsonObject().getAsJsonArray("Domains").contains(c.domainData().get("Name")))
                {
                    JsonObject individual = u.getAsJsonObject().getAsJsonObject("Individual").deepCopy();
                    Call.obj("IsOwn", true, "IsFavorite", false, "NotEmployed", false, "CompanyId", 0).entrySet().forEach(e -> individual.add(e.getKey(), e.getValue()));
                    return view(c, individual);
                }
            return view(c, c.find("Contacts", c.qi("id", 0)));
        });
        ApiServer.on("Contacts/Create", c -> result(save(c, "Contacts", new JsonObject())));
        ApiServer.on("Companies/Create", c -> result(save(c, "Companies", new JsonObject())));
        ApiServer.on("Opportunities/Create", c -> result(save(c, "Opportunities", new JsonObject())));
        ApiServer.on("Contacts/Edit", c -> edit(c, "Contacts", c.qi("id", 0)));
        ApiServer.on("Companies/Edit", c -> edit(c, "Companies", c.qi("id", 0)));
        ApiServer.on("Opportunities/Edit", c -> edit(c, "Opportunities", c.f("Id") != null ? Integer.parseInt(c.f("Id")) : c.qi("id", 0)));
        ApiServer.on("Leads/Edit", c -> result(save(c, "Leads", c.f("Id") != null ? c.find("Leads", Integer.parseInt(c.f("Id"))) : new JsonObject())));

        ApiServer.on("Shared/Favorite", c -> {
            JsonObject o = entity(c, Integer.parseInt(c.f("id")));
            o.addProperty("IsFavorite", !flag(o, "IsFavorite"));
            return Call.obj("Success", true);
        });
        ApiServer.on("Shared/ListMails", CrmApi::mails);
        ApiServer.on("Opportunities/GetRelatedMails", CrmApi::mails);
        for (String m : new String[]{"IndividualMail", "PartyMail", "LeadMail", "OpportunityMail"})
            ApiServer.on("common/" + m, c -> {
                JsonObject o = entity(c, Integer.parseInt(c.f("MailItemId")));
                if (!o.has("Mails"))
                    o.add("Mails", new JsonArray());
                o.getAsJsonArray("Mails").add(Call.obj("Subject", c.f("MailSubject"), "Body", c.f("MailBody"), "ToEmail", c.f("MailTo"), "SendDate", Call.now(),
                        "FromIndividual", Call.obj("Id", me(c).get("Id"), "Name", me(c).get("Name"), "ClassName", "Individual")));
                return Call.obj("success", true);
            });
        for (String p : new String[]{"contacts", "companies", "Leads"})
            ApiServer.on(p + "/ExportAsVCF", c -> vcard(entity(c, c.qi("id", 0))));

        ApiServer.on("Leads/StatusChange", c -> {
            JsonObject o = c.find("Leads", Integer.parseInt(c.f("id")));
            int status = Integer.parseInt(c.f("status"));
            o.addProperty("StatusId", status);
            o.addProperty("StatusColor", LEAD_COLORS[status]);
            o.addProperty("Reason", c.f("reason"));
            o.addProperty("Rating", num(c.f("rating"), 0));
            o.addProperty("QualifiedDate", Call.now());
            o.add("QualifiedByDisplayname", status > 0 ? me(c).get("Name") : null);
            o.addProperty("ModifiedDate", Call.now());
            return Call.obj("Result", true, "Id", o.get("Id"), "Color", LEAD_COLORS[status]);
        });
        ApiServer.on("Leads/LeadConvert", c -> {
            if (c.f("Id") == null)
            {
                JsonObject o = c.find("Leads", c.qi("id", 0));
                return Call.obj("Id", o.get("Id"), "ContactName", o.get("Displayname"), "CompanyName", o.get("CompanyName"), "OwnerId", owner(o),
                        "ExistingContact", named(c, "Contacts", o.get("Displayname")) != null, "ExistingCompany", named(c, "Companies", o.get("CompanyName")) != null,
                        "OpportunityName", str(o, "CompanyName").isEmpty() ? o.get("Displayname") : o.get("CompanyName"));
            }
            return convert(c, c.find("Leads", Integer.parseInt(c.f("Id"))));
        });
        ApiServer.on("Opportunities/UpdateStatus", c -> {
            JsonObject o = c.find("Opportunities", Integer.parseInt(c.f("id"))), f = new JsonObject();
            // status -1 leaves the status as it is
            f.add("Status", "-1".equals(c.f("status")) ? o.get("Status") : Call.GSON.toJsonTree(num(c.f("status"), 0)));
            switch (c.f("cid"))
            {
                case "0":
                    f.addProperty("Stage", num(c.f("stage"), 0));
                    f.addProperty("CustomStageId", num(c.f("customStageId"), 0));
                    break;
                case "1":
                    f.add("Probability", "101".equals(c.f("dValue")) ? null : Call.GSON.toJsonTree(num(c.f("dValue"), 0)));
                    break;
                case "2":
                    f.add("Owner", ref(user(n(c.f("dValue")))));
                    break;
                case "3":
                    f.addProperty("ExpectedClosingDate", date(c.f("expectedClosingDate")));
                    break;
                case "5":
                    f.addProperty("Amount", num(c.f("realAmo"), 0));
                    f.addProperty("CurrencyName", c.f("realCurName"));
                    break;
            }
            if (c.f("date") != null && f.get("Status").getAsInt() > 1)
                f.addProperty("CloseDate", date(c.f("date")));
            if (!"5".equals(c.f("cid")))
            {
                if (c.f("realAmo") != null)
                    f.addProperty("RealizedAmount", num(c.f("realAmo"), 0));
                f.addProperty("RealizedCurrencyName", c.f("realCurName"));
            }
            f.addProperty("Reason", c.f("reason"));
            f.addProperty("LostReason", c.f("LostReason"));
            f.addProperty("ModifiedDate", Call.now());
            c.edit("Opportunities", o.get("Id").getAsInt(), f);
            derive(c, "Opportunities", o);
            return Call.obj("Result", true, "Id", o.get("Id"), "Color", o.get("Color"));
        });
        ApiServer.on("Opportunities/Pipe", CrmApi::pipe);

        ApiServer.on("Shared/GetCustomerLocations", c -> {
            List<JsonObject> near = new ArrayList<>();
            double lat = Double.parseDouble(c.q("latitude")), lon = Double.parseDouble(c.q("longitude"));
            for (String[] a : AREAS)
                if (c.q("entityTypes").contains(a[1]))
                    for (JsonObject o : c.list(a[0]))
                        if (o.has("GeoLocationInfos") && o.getAsJsonArray("GeoLocationInfos").size() > 0)
                        {
                            JsonObject g = o.getAsJsonArray("GeoLocationInfos").get(0).getAsJsonObject().deepCopy();
                            double dLat = Math.toRadians(g.get("Latitude").getAsDouble() - lat), dLon = Math.toRadians(g.get("Longitude").getAsDouble() - lon);
                            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(g.get("Latitude").getAsDouble())) * Math.pow(Math.sin(dLon / 2), 2);
                            g.addProperty("distance_in_km", 2 * 6371 * Math.asin(Math.sqrt(h)));
                            if (g.get("distance_in_km").getAsDouble() <= Double.parseDouble(c.q("distance_in_km")))
                                near.add(Call.obj("LocationInfo", g, "item", Call.obj("EntityId", o.get("Id"), "Name", o.get("Name"), "ClassName", a[1], "Own", false)));
                        }
            near.sort(Comparator.comparing(r -> r.getAsJsonObject("LocationInfo").get("distance_in_km").getAsDouble()));
            return Call.obj("Result", near);
        });
        // Plain stand-in for text recognition (see the top): the card's text lines come from the data file (Seed BusinessCards);
        // each line is classed by its form, as the app maps it (5 email, 17 web, 1 phone, -1 name, -2 position).
        ApiServer.on("Shared/AnalyseImage", c -> {
            List<JsonObject> cards = c.list("BusinessCards");
            if (c.files.get("bin") == null || cards.isEmpty())
                return Call.obj("Result", false);
            JsonArray lines = cards.get(cards.size() - 1).getAsJsonArray("Lines"), typed = new JsonArray();
            int plain = 0;
            for (JsonElement l : lines)
            {
                String v = l.getAsString();
                int type = v.matches("\\S+@\\S+\\.\\S+") ? 5 : v.matches("(https?://|www\\.).*") ? 17 : v.matches("[+0-9 ()-]{6,}") ? 1 : plain < 2 ? -1 - plain++ : 0;
                typed.add(Call.obj("ContactInfoType", type, "Value", v));
            }
            return Call.obj("Result", true, "List", lines, "ListWithType", typed);
        });
    }

    /** One page of the collection, contacts and companies by name, others newest first: letter, filter (fid) and the given condition applied. */
    static JsonObject list(Call c, String col, String countKey, Predicate<JsonObject> cond)
    {
        List<JsonObject> rows = new ArrayList<>();
        int fid = n(c.q("fid"));
        for (JsonObject o : c.list(col))
            if (cond.test(o) && (c.q("letter") == null || str(o, "Name").toUpperCase().startsWith(c.q("letter").toUpperCase()))
                    && (fid != 1 || flag(o, "IsFavorite")) && (fid != 2 || owner(o) == me(c).get("Id").getAsInt()))
                rows.add(view(c, o));
        if (col.equals("Contacts") || col.equals("Companies"))
            rows.sort(Comparator.comparing(o -> str(o, "Name").toLowerCase()));
        else
            rows.sort(Comparator.comparing((JsonObject o) -> o.get("Id").getAsInt()).reversed());
        return Call.obj(col, c.page(rows), countKey, rows.size(), "Filters", FILTERS, "Page", c.qi("page", 1), "PageSize", c.qi("pagesize", 20), "Letter", c.q("letter"),
                "Total", rows.stream().mapToDouble(o -> dbl(o, "Amount")).sum());
    }

    /** Edit form data (GET) or the posted changes (POST). */
    static Object edit(Call c, String col, int id)
    {
        JsonObject o = c.find(col, id);
        if ("POST".equals(c.ex.getRequestMethod()))
            return result(save(c, col, o));
        JsonObject v = view(c, o);
        v.add("Name", col.equals("Contacts") ? o.get("FirstName") : o.get("Name"));
        v.add("CustomStageName", o.get("CustomStage"));
        v.addProperty("CanEditSharingRights", true);
        return v;
    }

    /** Stores the posted fields of a create or edit form on o (new if it has no Id). */
    static JsonObject save(Call c, String col, JsonObject o)
    {
        Map<String, String> f = new HashMap<>();
        c.form.forEach((k, v) -> f.put(k.toLowerCase(), v.get(0)));
        for (String k : ("Name LastName CompanyName Position Description IdentityNo TradingName TaxNo TaxOffice CurrencyName RealizedCurrencyName LostReason").split(" "))
            if (f.containsKey(k.toLowerCase()))
                o.addProperty(k, f.get(k.toLowerCase()));
        for (String[] info : INFOS)
            if (f.containsKey(info[0].toLowerCase()))
                o.addProperty(info[0], f.get(info[0].toLowerCase()));
        for (String k : ("DefaultDueDays Amount RealizedAmount Status Stage CustomStageId Probability Rating StatusId:status SourceId:channel").split(" "))
        {
            String[] kf = (k + ":" + k.toLowerCase()).split(":");
            if (f.containsKey(kf[1]))
                o.add(kf[0], Call.GSON.toJsonTree(num(f.get(kf[1]), null)));
        }
        if (col.equals("Leads") && f.containsKey("contactinfos[0].value"))
            for (int i = 0; f.containsKey("contactinfos[" + i + "].value"); i++)
                for (String[] info : INFOS)
                    if (info[3].equals(f.get("contactinfos[" + i + "].contactinfotypeid")))
                    {
                        o.addProperty(info[0], f.get("contactinfos[" + i + "].value"));
                        break;
                    }
        if (f.containsKey("reason"))
            o.addProperty("Reason", f.get("reason"));
        if (f.containsKey("expectedclosingdate"))
            o.addProperty("ExpectedClosingDate", date(f.get("expectedclosingdate")));
        if (f.containsKey("notemployed"))
            o.addProperty("NotEmployed", Boolean.parseBoolean(f.get("notemployed")));
        if (f.containsKey("notavailable"))
            o.addProperty("NotAvailable", Boolean.parseBoolean(f.get("notavailable")));
        if (f.containsKey("taglist"))
        {
            JsonArray tags = new JsonArray();
            for (String t : f.get("taglist").split(","))
                if (!t.trim().isEmpty())
                    tags.add(t.trim());
            o.add("Tags", tags);
        }
        for (String k : new String[]{"WritersIdToString", "ReadersIdToString"})
            if (c.form.containsKey(k))
            {
                JsonArray keys = new JsonArray();
                c.form.get(k).stream().filter(s -> !s.isEmpty()).forEach(keys::add);
                o.add(k, keys);
            }
        if (c.fields().has("CustomFieldDatas"))
            o.add("CustomFieldDatas", c.customFieldDatas(col.equals("Contacts") ? "Contact" : col));
        if (f.containsKey("geolocationinfos[0].latitude"))
            o.add("GeoLocationInfos", Call.GSON.toJsonTree(new Object[]{Call.obj("EntityType", "Party", "Latitude", num(f.get("geolocationinfos[0].latitude"), 0),
                    "Longitude", num(f.get("geolocationinfos[0].longitude"), 0), "Zoom", num(f.get("geolocationinfos[0].zoom"), 15), "InDate", Call.now())}));
        if (f.containsKey("relatedentityid"))
            o.add("RelatedEntity", ref(c, n(f.get("relatedentityid"))));
        if (f.containsKey("attnid"))
            o.add("Attn", ref(c, n(f.get("attnid"))));
        if (f.containsKey("relatedentitiesids"))
        {
            JsonArray rel = new JsonArray();
            for (String id : f.get("relatedentitiesids").split(","))
                if (ref(c, n(id)) != null)
                    rel.add(ref(c, n(id)));
            o.add("RelatedEntities", rel);
        }
        if (f.containsKey("ownerid") || !o.has("Owner"))
            o.add("Owner", ref(f.containsKey("ownerid") ? user(n(f.get("ownerid"))) : me(c)));
        if (!o.has("Id"))
        {
            o.addProperty("EnteredDate", Call.now());
            o.add("EnteredBy", ref(me(c)));
            o.add("EnteredByIndividual", ref(me(c)));
            o.addProperty("IsFavorite", false);
            o.addProperty("NotEmployed", false);
            o.addProperty("NotAvailable", false);
            o.addProperty("Converted", false);
            c.add(col, o);
        }
        NotesApi.picture(c, o);
        o.addProperty("ModifiedDate", Call.now());
        o.addProperty("LastActivityDate", Call.now());
        o.add("ModifiedBy", ref(me(c)));
        o.add("ModifiedByIndividual", ref(me(c)));
        if (col.equals("Contacts"))
        {
            o.addProperty("FirstName", f.get("name"));
            o.addProperty("Name", (str(f, "name") + " " + str(f, "lastname")).trim());
            JsonObject company = company(c, str(o, "CompanyName"));
            o.addProperty("CompanyId", company == null ? 0 : company.get("Id").getAsInt());
        }
        if (col.equals("Companies") && !str(f, "contactname").isEmpty())
        {
            JsonObject contact = Call.obj("FirstName", f.get("contactname"), "LastName", str(f, "contactlastname"), "Name", (f.get("contactname") + " " + str(f, "contactlastname")).trim(),
                    "CompanyName", o.get("Name"), "CompanyId", o.get("Id"), "Owner", o.get("Owner"), "EnteredDate", Call.now(), "ModifiedDate", Call.now(), "IsFavorite", false, "NotEmployed", false);
            c.add("Contacts", contact);
        }
        derive(c, col, o);
        return o;
    }

    /** Fields computed from the stored ones: display name, status colour, stage name. */
    static void derive(Call c, String col, JsonObject o)
    {
        if (col.equals("Leads"))
        {
            o.addProperty("Displayname", (str(o, "Name") + " " + str(o, "LastName")).trim());
            o.addProperty("StatusColor", LEAD_COLORS[o.has("StatusId") && !o.get("StatusId").isJsonNull() ? o.get("StatusId").getAsInt() : 0]);
        }
        if (col.equals("Opportunities"))
        {
            o.addProperty("Displayname", str(o, "Name"));
            o.addProperty("Color", OPP_COLORS[o.has("Status") && !o.get("Status").isJsonNull() ? o.get("Status").getAsInt() : 0]);
            o.add("CustomStage", null);
            for (JsonElement s : c.domainData().getAsJsonObject("Metadata").getAsJsonArray("CustomStages"))
                if (o.has("CustomStageId") && s.getAsJsonObject().get("Id").equals(o.get("CustomStageId")))
                    o.add("CustomStage", s.getAsJsonObject().get("Name"));
        }
    }

    /** The record as detail screens read it: contact infos in both the nested and the flat shape, rights. */
    static JsonObject view(Call c, JsonObject o)
    {
        JsonObject v = o.deepCopy();
        for (String[] info : INFOS)
            v.addProperty(info[0] + "Id", str(o, info[0]).isEmpty() ? 0 : Integer.parseInt(info[3]));
        v.add("Contactinfos", infos(o));
        for (String k : new String[]{"RelatedEntity", "Attn"})
            if (o.has(k) && o.get(k).isJsonObject() && ref(c, o.getAsJsonObject(k).get("Id").getAsInt()) != null)
                v.add(k, ref(c, o.getAsJsonObject(k).get("Id").getAsInt()));
        if (!v.has("RelatedLeads"))
        {
            JsonArray leads = new JsonArray();
            for (JsonObject l : c.list("Leads"))
                if (has(l, "ContactId", o.get("Id").getAsInt()))
                    leads.add(ref(c, l.get("Id").getAsInt()));
            v.add("RelatedLeads", leads);
        }
        for (String k : "Tags WritersIdToString ReadersIdToString CustomFieldDatas Regions RelationshipTypes RelatedEntities Reminders".split(" "))
            if (!v.has(k))
                v.add(k, new JsonArray());
        for (String k : new String[]{"CanEdit", "Editable", "CanConvert", "CanEditSharingRights"})
            v.addProperty(k, true);
        if (!v.has("IsOwn"))
            v.addProperty("IsOwn", false);
        v.addProperty("StatusId", o.has("StatusId") && !o.get("StatusId").isJsonNull() ? o.get("StatusId").getAsInt() : 0);
        return v;
    }

    /** The record's contact infos, in both the nested (ContactinfoType) and the flat shape. */
    static JsonArray infos(JsonObject o)
    {
        JsonArray infos = new JsonArray();
        for (String[] info : INFOS)
            if (!str(o, info[0]).isEmpty())
                infos.add(Call.obj("Id", Integer.parseInt(info[3]), "Value", o.get(info[0]), "ContactinfoTypeId", Integer.parseInt(info[3]), "ContactinfoTypeName", info[1],
                        "ContactinfoTypeSubType", info[2], "ContactinfoType", Call.obj("Id", Integer.parseInt(info[3]), "Name", info[1], "SubType", info[2])));
        return infos;
    }

    static Object mails(Call c)
    {
        JsonObject o = entity(c, c.qi("id", 0));
        return Call.obj("Mails", o.has("Mails") ? o.get("Mails") : new JsonArray());
    }

    /** Makes a contact (and its company) from the lead, and an opportunity when asked; the lead is marked converted. */
    static JsonObject convert(Call c, JsonObject lead)
    {
        Map<String, String> f = new HashMap<>();
        c.form.forEach((k, v) -> f.put(k, v.get(0)));
        JsonObject owner = ref(user(n(f.get("OwnerId"))));
        JsonObject contact = named(c, "Contacts", lead.get("Displayname")), company = named(c, "Companies", lead.get("CompanyName"));
        if (company == null && !str(lead, "CompanyName").isEmpty())
        {
            company = c.add("Companies", Call.obj("Name", lead.get("CompanyName"), "TaxNo", lead.get("TaxNo"), "TaxOffice", lead.get("TaxOffice"), "Owner", owner,
                    "EnteredDate", Call.now(), "ModifiedDate", Call.now(), "IsFavorite", false, "NotAvailable", false));
            for (String[] info : INFOS)
                if (Boolean.parseBoolean(f.get(info[1].equals("Address") ? "ContactInfoAddToCompany" : info[1] + "sAddToCompany")) && lead.has(info[0]))
                    company.add(info[0].replace("AddressWork", "Address").replace("PhoneFaxWork", "PhoneFax"), lead.get(info[0]));
        }
        if (contact == null)
        {
            contact = c.add("Contacts", Call.obj("FirstName", lead.get("Name"), "LastName", lead.get("LastName"), "Name", lead.get("Displayname"), "Position", lead.get("Position"),
                    "CompanyName", lead.get("CompanyName"), "CompanyId", company == null ? 0 : company.get("Id").getAsInt(), "Description", lead.get("Description"), "Owner", owner,
                    "EnteredDate", Call.now(), "ModifiedDate", Call.now(), "IsFavorite", false, "NotEmployed", false));
            for (String[] info : INFOS)
                if (lead.has(info[0]))
                    contact.add(info[0], lead.get(info[0]));
        }
        JsonObject opp = null;
        if (Boolean.parseBoolean(f.get("CreateDeal")))
        {
            opp = c.add("Opportunities", Call.obj("Name", f.get("OpportunityName"), "Status", num(f.get("OpportunityStatus"), 0), "Stage", num(f.get("OpportunityStage"), 0),
                    "CustomStageId", num(f.get("OpportunityCustomStageId"), 0), "Probability", num(f.get("OpportunityProbability"), null), "Amount", num(f.get("OpportunityAmount"), null),
                    "ExpectedClosingDate", date(f.get("OpportunityExpectedClosingDate")), "Reason", f.get("OpportunityReason"), "LostReason", f.get("OpportunityLostReason"),
                    "RelatedEntity", ref(c, (company != null ? company : contact).get("Id").getAsInt()), "Attn", ref(c, contact.get("Id").getAsInt()),
                    "RelatedLeads", new JsonObject[]{ref(c, lead.get("Id").getAsInt())}, "Owner", owner, "EnteredDate", Call.now(), "ModifiedDate", Call.now(), "IsFavorite", false));
            derive(c, "Opportunities", opp);
        }
        lead.addProperty("Converted", true);
        lead.add("ContactId", contact.get("Id"));
        lead.add("CompanyId", company == null ? null : company.get("Id"));
        lead.add("RelatedContacts", Call.GSON.toJsonTree(new JsonObject[]{ref(c, contact.get("Id").getAsInt())}));
        lead.add("RelatedCompanies", Call.GSON.toJsonTree(company == null ? new JsonObject[0] : new JsonObject[]{ref(c, company.get("Id").getAsInt())}));
        lead.add("RelatedOpportunities", Call.GSON.toJsonTree(opp == null ? new JsonObject[0] : new JsonObject[]{ref(c, opp.get("Id").getAsInt())}));
        return Call.obj("Result", true, "Lead", idName(lead.get("Id"), lead.get("Displayname")), "Contact", idName(contact.get("Id"), contact.get("Name")),
                "Company", company == null ? null : idName(company.get("Id"), company.get("Name")), "Opportunity", opp == null ? null : idName(opp.get("Id"), opp.get("Name")));
    }

    /**
     * Opportunities in columns as the pipe asks for them (cid: 0 stage, 1 probability, 2 owner; stages of
     * pipeline cpid from the domain metadata), a column's page each; stageId asks for one column only.
     */
    static Object pipe(Call c)
    {
        int mode = c.qi("cid", 0);
        List<Integer> keys = new ArrayList<>();
        if (mode == 0)
        {
            keys.add(0);
            List<JsonObject> stages = stages(c, c.qi("cpid", 0));
            for (int i = 0; i < (stages.isEmpty() ? 5 : stages.size()); i++)
                keys.add(stages.isEmpty() ? i + 1 : stages.get(i).get("Id").getAsInt());
        }
        else if (mode == 1)
            keys.addAll(List.of(101, 0, 25, 50, 75, 100));
        else if (mode == 2)
            for (JsonElement u : ApiServer.data.getAsJsonArray("Users"))
                if (u.getAsJsonObject().getAsJsonArray("Domains").toString().toLowerCase().contains("\"" + c.domain.toLowerCase() + "\""))
                    keys.add(u.getAsJsonObject().getAsJsonObject("Individual").get("Id").getAsInt());
        JsonArray columns = new JsonArray();
        for (int key : keys)
        {
            List<JsonObject> items = new ArrayList<>();
            double total = 0;
            for (JsonObject o : c.list("Opportunities"))
            {
                String field = mode == 0 ? (stages(c, c.qi("cpid", 0)).isEmpty() ? "Stage" : "CustomStageId") : mode == 1 ? "Probability" : "Owner";
                int value = mode == 2 ? owner(o) : o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsInt() : mode == 1 ? 101 : 0;
                if (value == key && (c.q("tid") == null || n(c.q("tid")) == o.get("Status").getAsInt()) && (c.qi("id", 0) == 0 || owner(o) == c.qi("id", 0))
                        && (c.q("stageId") == null || n(c.q("stageId")) == key))
                {
                    JsonObject rel = o.has("RelatedEntity") && o.get("RelatedEntity").isJsonObject() ? o.getAsJsonObject("RelatedEntity") : new JsonObject();
                    items.add(Call.obj("Id", o.get("Id"), "StageId", key, "Name", o.get("Name"), "Status", o.get("Status"), "Probability", o.get("Probability"), "Amount", o.get("Amount"),
                            "CurrencyName", o.get("CurrencyName"), "ModifiedDate", o.get("ModifiedDate"), "ExpectedClosingDate", o.get("ExpectedClosingDate"),
                            "RelatedEntityDisplayname", rel.get("Name"), "Owner", o.get("Owner"), "CanEdit", true, "Overdue", false));
                    total += dbl(o, "Amount");
                }
            }
            JsonArray page = c.page(items);
            columns.add(Call.obj("StageId", key, "StageItems", page, "ProbabilityItems", page, "Items", page, "StageListCount", page.size(), "ProbabilityListCount", page.size(),
                    "ListCount", page.size(), "StageTotalCount", items.size(), "ProbabilityTotalCount", items.size(), "TotalCount", items.size(),
                    "ColumnInfo", Call.obj("CurrencyName", c.domainData().getAsJsonObject("Metadata").getAsJsonArray("Domains").get(0).getAsJsonObject().getAsJsonObject("Currency").get("Name"),
                            "TotalAmount", total)));
        }
        return Call.obj("Page", c.qi("page", 1), "List", columns);
    }

    static String vcard(JsonObject o)
    {
        StringBuilder v = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        v.append("N:").append(o.has("LastName") ? str(o, "LastName") + ";" + str(o, o.has("FirstName") ? "FirstName" : "Name") : str(o, "Name")).append("\r\n");
        v.append("FN:").append(o.has("Displayname") ? str(o, "Displayname") : str(o, "Name")).append("\r\n");
        for (String k : new String[]{"ORG:CompanyName", "TITLE:Position", "TEL;TYPE=WORK:PhoneWork", "TEL;TYPE=CELL:PhoneMobile", "TEL;TYPE=FAX:PhoneFaxWork", "TEL;TYPE=FAX:PhoneFax",
                "EMAIL;TYPE=WORK:EmailWork", "EMAIL;TYPE=HOME:EmailPersonal", "ADR;TYPE=WORK:AddressWork", "ADR;TYPE=WORK:Address", "URL:Website", "NOTE:Description"})
        {
            String field = k.substring(k.lastIndexOf(':') + 1);
            if (!str(o, field).isEmpty())
                v.append(k, 0, k.lastIndexOf(':') + 1).append(k.startsWith("ADR") ? ";;" : "").append(str(o, field).replace("\n", "\\n")).append("\r\n");
        }
        return v.append("END:VCARD\r\n").toString();
    }

    /** The record with that id in any of the four collections. */
    static JsonObject entity(Call c, int id)
    {
        for (String[] a : AREAS)
            for (JsonObject o : c.list(a[0]))
                if (o.get("Id").getAsInt() == id)
                    return o;
        throw new ApiServer.Fail(404);
    }

    /** A related-entity reference to the record with that id, or null. */
    static JsonObject ref(Call c, int id)
    {
        for (String[] a : AREAS)
            for (JsonObject o : c.list(a[0]))
                if (o.get("Id").getAsInt() == id)
                    return Call.obj("Id", id, "Name", o.has("Displayname") ? o.get("Displayname") : o.get("Name"), "Displayname", o.has("Displayname") ? o.get("Displayname") : o.get("Name"),
                            "Controller", a[2], "ClassName", a[1], "Own", false, "CompanyName", o.get("CompanyName"), "ContactInfos", infos(o));
        return null;
    }

    static JsonObject ref(JsonObject individual)
    {
        return Call.obj("Id", individual.get("Id"), "Name", individual.get("Name"), "Controller", "OwnIndividual", "Own", true);
    }

    static JsonObject idName(JsonElement id, JsonElement name)
    {
        return Call.obj("Id", id, "Name", name);
    }

    static JsonObject me(Call c)
    {
        return c.user.getAsJsonObject("Individual");
    }

    /** The user's individual with that id (the current user if none). */
    static JsonObject user(int id)
    {
        for (JsonElement u : ApiServer.data.getAsJsonArray("Users"))
            if (u.getAsJsonObject().getAsJsonObject("Individual").get("Id").getAsInt() == id)
                return u.getAsJsonObject().getAsJsonObject("Individual");
        throw new ApiServer.Fail(404);
    }

    static int owner(JsonObject o)
    {
        return o.has("Owner") && o.get("Owner").isJsonObject() ? o.getAsJsonObject("Owner").get("Id").getAsInt() : 0;
    }

    static boolean has(JsonObject o, String key, int id)
    {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsInt() == id;
    }

    /** True if the opportunity is of that customer (related entity, contact or other related records). */
    static boolean related(JsonObject o, int id)
    {
        for (String k : new String[]{"RelatedEntity", "Attn"})
            if (o.has(k) && o.get(k).isJsonObject() && o.getAsJsonObject(k).get("Id").getAsInt() == id)
                return true;
        return o.has("RelatedEntities") && Call.any(o.getAsJsonArray("RelatedEntities"), "Id", id);
    }

    /** The stored record of that name (case-insensitive), or null. */
    static JsonObject named(Call c, String col, JsonElement name)
    {
        for (JsonObject o : c.list(col))
            if (name != null && !name.isJsonNull() && str(o, "Name").equalsIgnoreCase(name.getAsString()))
                return o;
        return null;
    }

    /** The company of that name, made if there is none yet; null for no name. */
    static JsonObject company(Call c, String name)
    {
        if (name.isEmpty())
            return null;
        JsonObject o = named(c, "Companies", Call.GSON.toJsonTree(name));
        return o != null ? o : c.add("Companies", Call.obj("Name", name, "Owner", ref(me(c)), "EnteredDate", Call.now(), "ModifiedDate", Call.now(), "IsFavorite", false, "NotAvailable", false));
    }

    /** Opportunity stages of the pipeline with that id (0: the default one) in the domain metadata. */
    static List<JsonObject> stages(Call c, int pipeline)
    {
        List<JsonObject> stages = new ArrayList<>();
        JsonElement pipelines = c.domainData().getAsJsonObject("Metadata").get("CustomPipelineOpportunity");
        if (pipelines != null)
            for (JsonElement p : pipelines.getAsJsonArray())
                if (p.getAsJsonObject().get("Id").getAsInt() == pipeline)
                    p.getAsJsonObject().getAsJsonArray("CustomStages").forEach(s -> stages.add(s.getAsJsonObject()));
        return stages;
    }

    /** The domain's sharing settings say the user's department may not delete records of that type. */
    static boolean cantDelete(Call c, String type)
    {
        for (JsonElement box : c.domainData().getAsJsonObject("Metadata").getAsJsonObject("OrgBoxSharingSettings").getAsJsonArray("OrgBoxes"))
            if (box.getAsJsonObject().get("OrgBoxId").equals(me(c).get("OrgBoxId")))
                for (JsonElement s : box.getAsJsonObject().getAsJsonArray("OrgBoxSharings"))
                    if (s.getAsJsonObject().get("ItemType").getAsString().equals(type))
                        return s.getAsJsonObject().get("CantDeleteRecord").getAsBoolean();
        return false;
    }

    static JsonObject result(JsonObject o)
    {
        return Call.obj("Id", o.get("Id"), "Result", true);
    }

    static String str(JsonObject o, String key)
    {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static String str(Map<String, String> f, String key)
    {
        return f.get(key) == null ? "" : f.get(key);
    }

    static double dbl(JsonObject o, String key)
    {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    static int n(String s)
    {
        return num(s, 0).intValue();
    }

    static boolean flag(JsonObject o, String key)
    {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    /** The number in s (whole numbers as such), or otherwise when s holds none. */
    static Number num(String s, Number otherwise)
    {
        try
        {
            double d = Double.parseDouble(s.replace(',', '.'));
            return d == Math.rint(d) ? (Number) (long) d : d;
        }
        catch (Exception e)
        {
            return otherwise;
        }
    }

    /** A date the app sends as y-M-d (with or without a time) in the app's format, or null. */
    static String date(String s)
    {
        try
        {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new SimpleDateFormat("yyyy-M-d").parse(s));
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
