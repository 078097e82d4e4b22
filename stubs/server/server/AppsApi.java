package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in server's endpoints for custom applications and their documents. An application and its
 * custom fields come from the domain metadata; a document (collection CustomApplicationDocuments)
 * keeps AppId, Name, Values (field id to posted value), Status, ApprovedById, IsArchived, Mails, Tags,
 * owner and dates, and every answer is built from it.
 */
class AppsApi
{
    static final String DOCS = "CustomApplicationDocuments";
    static final String[] COLORS = {"#CCCCCC", "#fec107", "#67B82A", "#ee5b5f"};
    /** List filters: fid 0 or 1 open documents, 2 archived ones, 3 all. */
    static final JsonArray FILTERS = Call.GSON.toJsonTree(List.of(Call.obj("id", 1, "name", "Open"), Call.obj("id", 2, "name", "Archived"), Call.obj("id", 3, "name", "All"))).getAsJsonArray();
    static final String[] CONTROLLERS = {"", "", "", "", "", "", "", "Company", "Individual", "OwnIndividual", "Product", "Opportunity", "Party", "", "", "Order", "Proposal", "", "Purchase", "", "CustomApplicationForm", "Lead", ""};

    static void routes()
    {
        ApiServer.on("CustomApplications/GetDocumentsOfApp", c -> {
            JsonObject app = app(c, c.qi("appid", 0));
            int fid = c.qi("fid", 0);
            List<JsonObject> docs = docs(c, d -> d.get("AppId").getAsInt() == c.qi("appid", 0) && (fid == 3 || d.get("IsArchived").getAsBoolean() == (fid == 2)));
            JsonArray lists = new JsonArray();
            for (JsonObject f : fields(app, 5))
                lists.add(Call.obj("id", f.get("Id"), "name", f.get("Name"), "isRequired", f.get("Required"), "pulldownStrings", f.get("PropertiesPulldownStrings")));
            return Call.obj("application", Call.obj("id", app.get("Id"), "name", app.get("Name"), "icon", app.get("Icon"), "approval", app.get("Approval")),
                    "filters", FILTERS, "forms", forms(c, docs), "pagination", pagination(c, docs.size()), "hasForms", !docs.isEmpty(),
                    "hasListFields", lists.size() > 0, "listItems", lists, "hasDateFields", false, "dateFields", new JsonArray(), "ownerList", new JsonArray());
        });
        ApiServer.on("CustomApplications/GetDocumentsOfEntity", c -> {
            List<JsonObject> docs = docs(c, d -> {
                for (JsonObject f : fields(app(c, d.get("AppId").getAsInt()), -1))
                    if (relation(f) && ids(f, value(d, f)).contains(c.qi("entityid", 0)))
                        return true;
                return false;
            });
            return Call.obj("forms", forms(c, docs), "pagination", pagination(c, docs.size()));
        });
        ApiServer.on("CustomApplications/GetDocumentsOfAppForCustomField", c -> {
            List<JsonObject> docs = docs(c, d -> d.get("AppId").getAsInt() == c.qi("appid", 0));
            JsonArray forms = new JsonArray();
            for (JsonElement d : c.page(docs))
                forms.add(Call.obj("id", d.getAsJsonObject().get("Id"), "name", d.getAsJsonObject().get("Name")));
            return Call.obj("applicationId", c.qi("appid", 0), "forms", forms, "page", c.qi("page", 1), "pageSize", c.qi("pagesize", 20), "totalCount", docs.size());
        });
        // Columns are the choices of the application's first choice field.
        ApiServer.on("CustomApplications/Pipe", c -> {
            JsonObject app = app(c, c.qi("appId", 0));
            JsonArray columns = new JsonArray();
            JsonObject list = fields(app, 5).get(0);
            JsonArray choices = list.getAsJsonArray("PropertiesPulldownStrings");
            for (int i = 0; i < choices.size(); i++)
            {
                String choice = choices.get(i).getAsString();
                if (c.q("columnId") != null && c.qi("columnId", 0) != i + 1)
                    continue;
                List<JsonObject> docs = docs(c, d -> d.get("AppId").getAsInt() == app.get("Id").getAsInt() && !d.get("IsArchived").getAsBoolean() && choice.equals(value(d, list)));
                JsonArray items = new JsonArray();
                for (JsonElement e : c.page(docs))
                {
                    JsonObject d = e.getAsJsonObject();
                    items.add(Call.obj("Id", d.get("Id"), "Name", d.get("Name"), "ModifiedDate", d.get("ModifiedDate"), "Owner", individual(d.get("OwnerId").getAsInt()), "CanEdit", true));
                }
                columns.add(Call.obj("Id", i + 1, "Name", choice, "Items", items, "ListCount", items.size(), "TotalCount", docs.size()));
            }
            return Call.obj("List", columns);
        });
        ApiServer.on("CustomApplications/GetDocumentOfApp", c -> document(c, c.find(DOCS, c.qi("id", 0))));
        ApiServer.on("CustomApplications/EditDocumentOfApp", c -> {
            JsonObject in = c.fields(), values = new JsonObject();
            JsonObject app = app(c, Integer.parseInt(c.f("appid")));
            for (JsonElement e : in.has("CustomFieldDatas") ? in.getAsJsonArray("CustomFieldDatas") : new JsonArray())
            {
                JsonObject v = e.getAsJsonObject();
                for (JsonObject f : fields(app, -1))
                    if (f.get("Id").getAsString().equals(v.get("CustomFieldId").getAsString()) && v.has("Value"))
                        values.addProperty(f.get("Id").getAsString(), normalize(f.get("Type").getAsInt(), v.get("Value").getAsString()));
            }
            int approver = c.f("approvedById") == null ? 0 : Integer.parseInt(c.f("approvedById"));
            JsonObject d = Call.obj("AppId", app.get("Id"), "Values", values, "ApprovedById", approver, "ModifiedDate", Call.now(),
                    "ModifiedById", c.user.getAsJsonObject("Individual").get("Id"), "Tags", c.f("TagList") == null || c.f("TagList").isEmpty() ? new String[0] : c.f("TagList").split(","),
                    "WritersIdToString", c.form.getOrDefault("WritersIdToString", new ArrayList<>()), "ReadersIdToString", c.form.getOrDefault("ReadersIdToString", new ArrayList<>()));
            if (c.f("OwnerId") != null)
                d.addProperty("OwnerId", Integer.parseInt(c.f("OwnerId")));
            // Reminders of date fields, as Shared/ReminderAdd keeps them on a record.
            JsonArray reminders = new JsonArray();
            for (JsonElement e : in.get("Reminders").isJsonArray() ? in.getAsJsonArray("Reminders") : new JsonArray())
            {
                JsonObject r = e.getAsJsonObject();
                String at = normalize(4, r.get("Date").getAsString()).replace(' ', 'T') + ":00";
                reminders.add(Call.obj("Id", r.get("Id").getAsInt() > 0 ? r.get("Id").getAsInt() : ++ApiServer.nextId, "At", at, "AtWithLocalTime", at,
                        "TimeZone", r.get("TimeZone"), "Text", r.get("Text"), "CustomFieldId", r.get("CustomFieldId").getAsInt()));
            }
            d.add("Reminders", reminders);
            int id = Integer.parseInt(c.f("Id"));
            if (id > 0)
                d = c.edit(DOCS, id, d);
            else
            {
                d.addProperty("Status", approver > 0 ? 1 : 0);
                d.add("EnteredById", d.get("ModifiedById"));
                if (!d.has("OwnerId"))
                    d.add("OwnerId", d.get("ModifiedById"));
                d.addProperty("EnteredDate", Call.now());
                d.addProperty("IsArchived", false);
                d.addProperty("MailSent", false);
                d.add("Mails", new JsonArray());
                d = c.add(DOCS, d);
            }
            // A document is named by its first text field, else by its application and id.
            List<JsonObject> texts = fields(app, 0);
            String subject = texts.isEmpty() ? null : value(d, texts.get(0));
            d.addProperty("Name", subject != null ? subject : app.get("Name").getAsString() + " " + d.get("Id"));
            return Call.obj("Id", d.get("Id"), "Result", true, "MessageCode", 0);
        });
        ApiServer.on("CustomApplications/DeleteDocument", c -> {
            c.remove(DOCS, c.qi("id", 0));
            return Call.obj("Result", true);
        });
        ApiServer.on("CustomApplications/Archive", c -> {
            JsonObject d = c.find(DOCS, Integer.parseInt(c.f("id")));
            d.addProperty("IsArchived", !d.get("IsArchived").getAsBoolean());
            return Call.obj("IsArchived", d.get("IsArchived"), "Success", true);
        });
        // Only the approver the document waits for may change its status.
        ApiServer.on("CustomApplications/StatusChange", c -> {
            JsonObject d = c.find(DOCS, Integer.parseInt(c.f("id")));
            int status = Integer.parseInt(c.f("status"));
            if (!canApprove(c, d))
                return Call.obj("Result", false, "Id", d.get("Id"));
            d.addProperty("Status", status);
            d.addProperty("ApproveDate", Call.now());
            d.addProperty("ModifiedDate", Call.now());
            return Call.obj("Result", true, "Id", d.get("Id"), "Color", COLORS[status]);
        });
        // The data id of a field value is document id * 1000 + custom field id.
        ApiServer.on("CustomApplications/DeleteAttachmentCustomField", c -> {
            int dataId = Integer.parseInt(c.f("id"));
            JsonObject values = c.find(DOCS, dataId / 1000).getAsJsonObject("Values");
            String field = String.valueOf(dataId % 1000);
            List<String> left = new ArrayList<>(List.of(values.has(field) ? values.get(field).getAsString().split(",") : new String[0]));
            boolean removed = left.remove(c.f("dataId"));
            values.addProperty(field, String.join(",", left));
            return Call.obj("Result", removed);
        });
        ApiServer.on("common/CustomApplicationFormMail", c -> {
            JsonObject d = c.find(DOCS, Integer.parseInt(c.f("MailItemId")));
            d.getAsJsonArray("Mails").add(Call.obj("ToEmail", c.f("MailTo"), "Subject", c.f("MailSubject"), "Body", c.f("MailBody"), "SendDate", Call.now(),
                    "FromIndividual", Call.obj("Id", c.user.getAsJsonObject("Individual").get("Id"), "Displayname", c.user.getAsJsonObject("Individual").get("Name"))));
            d.addProperty("MailSent", true);
            return Call.obj("success", true);
        });
        ApiServer.on("common/GetCustomApplicationFormPdf", c -> {
            JsonObject d = c.find(DOCS, c.qi("id", 0));
            List<String> lines = new ArrayList<>(List.of(d.get("Name").getAsString()));
            for (JsonObject f : fields(app(c, d.get("AppId").getAsInt()), -1))
                if (value(d, f) != null)
                    lines.add(f.get("Name").getAsString() + ": " + display(c, f, value(d, f)));
            return Call.pdf(lines.toArray(new String[0]));
        });
    }

    static JsonObject app(Call c, int id)
    {
        for (JsonElement a : c.domainData().getAsJsonObject("Metadata").getAsJsonArray("CustomApplications"))
            if (a.getAsJsonObject().get("Id").getAsInt() == id)
                return a.getAsJsonObject();
        throw new ApiServer.Fail(404);
    }

    /** The application's custom fields of that type (all for -1), in their order. */
    static List<JsonObject> fields(JsonObject app, int type)
    {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement f : app.getAsJsonArray("CustomFields"))
            if (type < 0 || f.getAsJsonObject().get("Type").getAsInt() == type)
                out.add(f.getAsJsonObject());
        out.sort((a, b) -> a.get("Order").getAsInt() - b.get("Order").getAsInt());
        return out;
    }

    static List<JsonObject> docs(Call c, Predicate<JsonObject> p)
    {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : c.list(DOCS))
            if (p.test(d))
                out.add(0, d);
        return out;
    }

    static String value(JsonObject d, JsonObject f)
    {
        JsonElement v = d.getAsJsonObject("Values").get(f.get("Id").getAsString());
        return v == null || v.getAsString().isEmpty() ? null : v.getAsString();
    }

    static JsonObject individual(int id)
    {
        for (JsonElement u : ApiServer.data.getAsJsonArray("Users"))
            if (u.getAsJsonObject().getAsJsonObject("Individual").get("Id").getAsInt() == id)
                return u.getAsJsonObject().getAsJsonObject("Individual");
        return null;
    }

    static boolean canApprove(Call c, JsonObject d)
    {
        return app(c, d.get("AppId").getAsInt()).get("Approval").getAsBoolean() && d.get("ApprovedById").getAsInt() == c.user.getAsJsonObject("Individual").get("Id").getAsInt();
    }

    /** Dates as the app posts them (2024-3-5, 2024-3-5 9:5) are kept zero-padded. */
    static String normalize(int type, String v)
    {
        if ((type == 3 || type == 4) && !v.isEmpty())
        {
            String[] p = v.split("[- :]");
            v = String.format("%s-%02d-%02d", p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2])) + (type == 4 && p.length > 4 ? String.format(" %02d:%02d", Integer.parseInt(p[3]), Integer.parseInt(p[4])) : "");
        }
        return v;
    }

    /** Ids a relation, user, multi-choice or attachment value holds. */
    static List<Integer> ids(JsonObject f, String v)
    {
        List<Integer> out = new ArrayList<>();
        int type = f.get("Type").getAsInt();
        if (v != null && (type == 6 || type == 22 || relation(f)))
            for (String id : v.split(","))
                out.add(Integer.parseInt(id.trim()));
        return out;
    }

    static boolean relation(JsonObject f)
    {
        return !CONTROLLERS[f.get("Type").getAsInt()].isEmpty();
    }

    /** The entities a relation value points at, named from whatever the domain stores under that id. */
    static JsonArray entities(Call c, JsonObject f, String v)
    {
        JsonArray out = new JsonArray();
        for (int id : ids(f, v))
        {
            JsonObject e = f.get("Type").getAsInt() == 9 ? individual(id) : null;
            for (String k : ApiServer.STORE.keySet())
                if (e == null && k.startsWith(c.domain.toLowerCase() + "/"))
                    for (JsonObject o : ApiServer.STORE.get(k))
                        if (o.has("Id") && o.get("Id").getAsInt() == id && o.has("Name") && o.get("Name").isJsonPrimitive())
                            e = o;
            out.add(Call.obj("Id", id, "Name", e == null ? String.valueOf(id) : e.get("Name").getAsString(), "Controller", CONTROLLERS[f.get("Type").getAsInt()]));
        }
        return out;
    }

    static JsonArray options(JsonObject f, String v)
    {
        JsonArray out = new JsonArray();
        for (JsonElement o : f.getAsJsonArray("SelectOptions"))
            if (ids(f, v).contains(o.getAsJsonObject().get("Id").getAsInt()))
                out.add(o);
        return out;
    }

    /** Attachments are looked up among the domain's stored ones (Attachment/PostAttachment). */
    static JsonArray attachments(Call c, JsonObject f, String v)
    {
        JsonArray out = new JsonArray();
        for (int id : ids(f, v))
            for (JsonObject a : c.list("Attachments"))
                if (a.get("Id").getAsInt() == id)
                    out.add(a);
        return out;
    }

    /** A value as the lists and the PDF show it. */
    static String display(Call c, JsonObject f, String v)
    {
        int type = f.get("Type").getAsInt();
        List<String> names = new ArrayList<>();
        for (JsonElement e : type == 22 ? options(f, v) : type == 6 ? attachments(c, f, v) : relation(f) ? entities(c, f, v) : new JsonArray())
            names.add(e.getAsJsonObject().get(type == 22 ? "Value" : type == 6 ? "FileName" : "Name").getAsString());
        return type == 6 || type == 22 || relation(f) ? String.join(", ", names) : v;
    }

    static JsonArray forms(Call c, List<JsonObject> docs)
    {
        JsonArray out = new JsonArray();
        for (JsonElement e : c.page(docs))
        {
            JsonObject d = e.getAsJsonObject(), app = app(c, d.get("AppId").getAsInt());
            JsonArray datas = new JsonArray();
            for (JsonObject f : fields(app, -1))
                if (value(d, f) != null)
                    datas.add(Call.obj("customFieldName", f.get("Name"), "customFieldType", f.get("Type"), "value", display(c, f, value(d, f))));
            JsonObject approver = individual(d.get("ApprovedById").getAsInt());
            out.add(Call.obj("id", d.get("Id"), "name", d.get("Name"), "customApplicationId", app.get("Id"), "customApplicationName", app.get("Name"), "customApplicationIconName", app.get("Icon"),
                    "approval", app.get("Approval"), "approveDate", d.get("ApproveDate"), "approvedByName", approver == null ? null : approver.get("Name"),
                    "status", d.get("Status"), "statusColor", COLORS[d.get("Status").getAsInt()], "enteredDate", d.get("EnteredDate"), "modifiedDate", d.get("ModifiedDate"),
                    "isArchived", d.get("IsArchived"), "mailSent", d.get("MailSent"), "customFieldDatas", datas));
        }
        return out;
    }

    static JsonObject pagination(Call c, int total)
    {
        int size = c.qi("pagesize", 20), page = c.qi("page", 1), pages = (total + size - 1) / size;
        return Call.obj("pageSize", size, "pageNumber", page, "pageCount", pages, "totalItemCount", total, "hasPreviousPage", page > 1, "hasNextPage", page < pages,
                "isFirstPage", page == 1, "isLastPage", page >= pages);
    }

    static JsonObject document(Call c, JsonObject d)
    {
        JsonObject app = app(c, d.get("AppId").getAsInt());
        JsonArray datas = new JsonArray();
        for (JsonObject f : fields(app, -1))
        {
            int type = f.get("Type").getAsInt();
            String v = value(d, f);
            JsonObject data = Call.obj("Id", d.get("Id").getAsInt() * 1000 + f.get("Id").getAsInt(), "CustomFieldId", f.get("Id"), "CustomFieldName", f.get("Name"), "CustomFieldType", type,
                    "IsRequired", f.get("Required"), "Order", f.get("Order"), "ScanCode", f.get("PropertiesScanCode"), "NotMovable", f.has("PropertiesNotMovable") && f.get("PropertiesNotMovable").getAsBoolean(),
                    "ListValues", f.get("PropertiesPulldownStrings"), "SelectOptions", f.get("SelectOptions"), "UnFormattedNumber", type == 2 ? v : null,
                    "UnFormattedDate", type == 3 || type == 4 ? v : null);
            if (type == 6)
                data.addProperty("Value", v == null ? null : attachments(c, f, v).toString());
            else
                data.addProperty("Value", v == null ? null : display(c, f, v));
            if (type == 22 || relation(f))
                data.addProperty("Values", v == null ? null : (type == 22 ? options(f, v) : entities(c, f, v)).toString());
            datas.add(data);
        }
        JsonObject approver = individual(d.get("ApprovedById").getAsInt());
        return Call.obj("Id", d.get("Id"), "Name", d.get("Name"), "Application", Call.obj("Id", app.get("Id"), "Name", app.get("Name"), "Icon", app.get("Icon"),
                        "Approval", app.get("Approval"), "ApprovalRequired", app.get("ApprovalRequired")),
                "CustomFieldDatas", datas, "Status", d.get("Status"), "StatusColor", COLORS[d.get("Status").getAsInt()], "ApprovedBy", approver, "ApproveDate", d.get("ApproveDate"),
                "CanApprove", canApprove(c, d), "CanEdit", true, "CanEditSharingRights", true, "CanProcess", false, "VerificationRequired", false, "HasWriterPermission", true,
                "IsArchived", d.get("IsArchived"), "Tags", d.get("Tags"), "Mails", d.get("Mails"),
                "Reminders", d.has("Reminders") ? d.get("Reminders") : new JsonArray(), "Regions", new JsonArray(), "RelationshipTypes", new JsonArray(),
                "Owner", individual(d.get("OwnerId").getAsInt()), "EnteredBy", individual(d.get("EnteredById").getAsInt()), "EnteredDate", d.get("EnteredDate"),
                "ModifiedBy", individual(d.get("ModifiedById").getAsInt()), "ModifiedDate", d.get("ModifiedDate"), "LastActivityDate", d.get("ModifiedDate"),
                "WritersIdToString", d.get("WritersIdToString"), "ReadersIdToString", d.get("ReadersIdToString"));
    }
}
