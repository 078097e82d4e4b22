/*
 * Registers ApiServer handlers for the task, reminder and task PDF routes, keeping tasks as
 * JsonObjects in each domain's store and filling defaults into the seeded ones. task() fills what
 * a new open task lacks. save() copies a posted form onto a stored task. view() sets the edit and
 * complete flags for the signed-in user before a task is returned. byDue sorts tasks by due date
 * string, with undated ones last; Index, CalendarIndex and Pipe filter that sorted list.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Stand-in server's endpoints for tasks and reminders. */
class TasksApi
{
    static void routes()
    {
        for (JsonElement d : ApiServer.data.getAsJsonArray("Domains"))
            for (JsonObject t : Call.list(d.getAsJsonObject().get("Name").getAsString(), "Tasks"))
                task(t.get("Owner"), t);
        // completed=false lists the open tasks; ofid narrows to the tasks of one entity (own: assigned to that user);
        // filter 1 keeps the tasks assigned to the signed-in user (the app asks for completed ones with filter 2).
        ApiServer.on("Tasks/Index", c -> {
            List<JsonObject> tasks = new ArrayList<>();
            JsonObject me = c.user.getAsJsonObject("Individual");
            int of = c.qi("ofid", 0);
            for (JsonObject t : byDue(c))
                if (t.get("Completed").getAsBoolean() == Boolean.parseBoolean(c.q("completed"))
                        && (of == 0 || ("true".equals(c.q("own")) ? Call.any(t.getAsJsonArray("AssignedTo"), "Id", of) : related(t, of)))
                        && (c.qi("fid", 0) != 1 || Call.any(t.getAsJsonArray("AssignedTo"), "Id", me.get("Id").getAsInt())))
                    tasks.add(view(c, t));
            return Call.obj("Tasks", c.page(tasks), "Count", tasks.size(), "CurrentIndividualId", me.get("Id"), "CurrentIndividualName", me.get("Name"),
                    "Filters", List.of(Call.obj("Id", 0, "Name", "All"), Call.obj("Id", 1, "Name", "Mine"), Call.obj("Id", 2, "Name", "Completed")));
        });
        ApiServer.on("Tasks/CalendarIndex", c -> {
            String month = String.format("%04d-%02d", c.qi("year", 0), c.qi("month", 0));
            List<JsonObject> tasks = new ArrayList<>();
            for (JsonObject t : byDue(c))
                if (t.get("DueDate").isJsonPrimitive() && t.get("DueDate").getAsString().startsWith(month))
                    tasks.add(view(c, t));
            return Call.obj("Tasks", tasks);
        });
        ApiServer.on("Tasks/Get", c -> view(c, c.find("Tasks", c.qi("id", 0))));
        ApiServer.on("Tasks/Create", c -> save(c, c.add("Tasks", task(c))));
        ApiServer.on("Tasks/Edit", c -> save(c, c.find("Tasks", Integer.parseInt(c.f("Id")))));
        ApiServer.on("Tasks/Delete", c -> Call.obj("Result", c.remove("Tasks", c.qi("id", 0)) != null));
        ApiServer.on("Tasks/Complete", c -> {
            JsonObject t = c.find("Tasks", c.qi("id", 0));
            t.addProperty("Completed", true);
            t.addProperty("Progress", 100);
            t.addProperty("CompletionDate", Call.now());
            return Call.obj("Result", true);
        });
        // A pipeline card's status change: status 100 (its progress) completes the task; other changes are not kept here.
        ApiServer.on("Tasks/StatusChange", c -> {
            JsonObject t = c.find("Tasks", Integer.parseInt(c.f("id")));
            if (!"100".equals(c.f("status")))
                throw new ApiServer.Fail(404);
            t.addProperty("Completed", true);
            t.addProperty("Progress", 100);
            return Call.obj("success", true);
        });
        // Ticks or unticks one checklist item; the progress follows the share of ticked items in tens.
        ApiServer.on("Tasks/CompleteSubItem", c -> {
            JsonObject t = c.find("Tasks", c.qi("id", 0));
            JsonArray items = t.getAsJsonArray("SubItems");
            int done = 0;
            for (JsonElement e : items)
            {
                JsonObject s = e.getAsJsonObject();
                if (s.get("Id").getAsInt() == c.qi("sid", 0))
                    s.addProperty("Completed", !s.get("Completed").getAsBoolean());
                done += s.get("Completed").getAsBoolean() ? 1 : 0;
            }
            t.addProperty("Progress", done * 10 / items.size() * 10);
            return Call.obj("Result", true);
        });
        // The next step of a lead or opportunity is a task related to it.
        ApiServer.on("Tasks/WhatsNext", c -> {
            JsonObject t = c.add("Tasks", task(c));
            t.addProperty("Name", c.f("whatsnextName"));
            t.addProperty("DueDate", date(c.f("whatsnextDue")));
            t.add("RelatedEntity", entity(c, Integer.parseInt(c.f("whatsnextOppId"))));
            return Call.obj("Result", true, "Id", t.get("Id"), "OppId", Integer.parseInt(c.f("whatsnextOppId")));
        });
        // Columns by priority (cid 0) or by activity type (cid 2, ids are the type + 1); a columnId pages one column.
        ApiServer.on("Tasks/Pipe", c -> {
            int[] columns = c.qi("cid", 0) == 0 ? new int[]{0, 1, 2} : c.qi("cid", 0) == 2 ? new int[]{1, 2, 3, 5, 6, 7} : new int[0];
            JsonArray list = new JsonArray();
            for (int column : columns)
            {
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject t : byDue(c))
                {
                    int type = t.get("ActivityType").getAsInt() + 1;
                    if (!t.get("Completed").getAsBoolean() && (c.qi("cid", 0) == 0 ? t.get("Priority").getAsInt() : type) == column
                            && (c.qi("tid", 0) == 0 || c.qi("tid", 0) == type) && (c.qi("id", 0) == 0 || Call.any(t.getAsJsonArray("AssignedTo"), "Id", c.qi("id", 0))))
                        items.add(view(c, t));
                }
                JsonArray page = c.q("columnId") == null || c.qi("columnId", 0) == column ? c.page(items) : new JsonArray();
                list.add(Call.obj("Id", column, "ListCount", page.size(), "TotalCount", items.size(), "Items", page));
            }
            return Call.obj("List", list);
        });
        // Reminders are kept on the record they belong to, whatever its kind.
        ApiServer.on("Shared/ReminderAdd", c -> {
            JsonObject o = stored(c, Integer.parseInt(c.f("id")));
            if (o == null)
                throw new ApiServer.Fail(404);
            if (!o.has("Reminders"))
                o.add("Reminders", new JsonArray());
            JsonObject r = reminder(0, date(c.f("date")), c.f("timeZone"), c.f("text"), c.f("customFieldId"));
            o.getAsJsonArray("Reminders").add(r);
            return Call.obj("Result", true, "Id", r.get("Id"));
        });
        ApiServer.on("Shared/ReminderDelete", c -> {
            JsonObject o = stored(c, Integer.parseInt(c.f("id")));
            return Call.obj("Result", o != null && o.has("Reminders") && o.getAsJsonArray("Reminders").asList().removeIf(r -> r.getAsJsonObject().get("Id").getAsString().equals(c.f("remId"))));
        });
        ApiServer.on("common/GetTaskPdf", c -> Call.pdf(c.find("Tasks", c.qi("id", 0)).get("Name").getAsString()));
    }

    static JsonObject task(Call c)
    {
        return task(c.user.get("Individual"), new JsonObject());
    }

    /** Fills what t lacks as on a new open task of owner, assigned to them. */
    static JsonObject task(JsonElement owner, JsonObject t)
    {
        JsonArray assigned = new JsonArray();
        assigned.add(owner);
        JsonObject d = Call.obj("Controller", "Task", "Completed", false, "Progress", 0, "Priority", 1, "ActivityType", 0, "Repeat", 0, "DueDate", null, "RelatedEntity", null, "Tags", new JsonArray(),
                "SubItems", new JsonArray(), "Reminders", new JsonArray(), "RelatedEntities", new JsonArray(), "AssignedTo", assigned, "Owner", owner, "EnteredBy", owner,
                "EnteredDate", Call.now(), "ReadersIdToString", new JsonArray(), "WritersIdToString", new JsonArray());
        for (String k : d.keySet())
            if (!t.has(k))
                t.add(k, d.get(k));
        return t;
    }

    /** Copies the posted task form (cTasks.EditPost) onto the stored task. */
    static Object save(Call c, JsonObject t)
    {
        JsonObject f = c.fields();
        t.addProperty("Name", c.f("Subject"));
        t.addProperty("Description", c.f("Description"));
        t.addProperty("Location", c.f("Location"));
        t.addProperty("ColorHex", c.f("ColorHex"));
        for (String k : new String[]{"ActivityType", "Priority", "Repeat", "Progress"})
            t.addProperty(k, Integer.parseInt(c.f(k)));
        t.addProperty("DueDate", date(c.f("DueDate")));
        t.addProperty("StartDate", date(c.f("StartDate")));
        if (Boolean.parseBoolean(c.f("Completed")) && !t.get("Completed").getAsBoolean())
            t.addProperty("CompletionDate", Call.now());
        t.addProperty("Completed", Boolean.parseBoolean(c.f("Completed")));
        JsonArray tags = new JsonArray();
        for (String tag : c.f("TagList").split(","))
            if (!tag.isEmpty())
                tags.add(tag);
        t.add("Tags", tags);
        t.add("RelatedEntity", c.f("RelatedEntityId").matches("0?") ? null : entity(c, Integer.parseInt(c.f("RelatedEntityId"))));
        t.add("RelatedEntities", entities(c, "RelatedEntityIds"));
        t.add("AssignedTo", entities(c, "AssignedToIds"));
        if (c.f("OwnerId") != null)
            t.add("Owner", entity(c, Integer.parseInt(c.f("OwnerId"))));
        for (String k : new String[]{"ReadersIdToString", "WritersIdToString"})
            if (c.form.containsKey(k))
                t.add(k, Call.GSON.toJsonTree(c.form.get(k).stream().filter(v -> !v.isEmpty()).toArray()));
        JsonArray items = new JsonArray();
        for (JsonElement e : f.has("SubItems") ? f.getAsJsonArray("SubItems") : new JsonArray())
        {
            JsonObject s = e.getAsJsonObject();
            items.add(Call.obj("Id", s.get("Id").getAsInt() > 0 ? s.get("Id").getAsInt() : ++ApiServer.nextId, "Content", s.get("Content"),
                    "Completed", s.get("Completed").getAsBoolean(), "OrderValue", s.get("OrderValue").getAsInt()));
        }
        t.add("SubItems", items);
        JsonArray reminders = new JsonArray();
        for (JsonElement e : f.has("ReminderInfos") ? f.getAsJsonArray("ReminderInfos") : new JsonArray())
        {
            JsonObject r = e.getAsJsonObject();
            reminders.add(reminder(r.get("Id").getAsInt(), date(r.get("Date").getAsString()), r.get("TimeZone").getAsString(), r.get("Text").getAsString(), r.get("CustomFieldId").getAsString()));
        }
        t.add("Reminders", reminders);
        t.add("ModifiedBy", c.user.get("Individual"));
        t.addProperty("ModifiedDate", Call.now());
        return Call.obj("Id", t.get("Id"), "Result", true);
    }

    /** A reminder due at the given time; one whose time has passed is sent at once. */
    static JsonObject reminder(int id, String at, String zone, String text, String customFieldId)
    {
        JsonObject r = Call.obj("Id", id > 0 ? id : ++ApiServer.nextId, "At", at, "AtWithLocalTime", at, "TimeZone", zone, "Text", text,
                "CustomFieldId", customFieldId == null ? 0 : Integer.parseInt(customFieldId));
        if (at.compareTo(Call.now()) <= 0)
            r.addProperty("SendDate", Call.now());
        return r;
    }

    /** The task with what the signed-in user may do with it, worked out from its owner and assignees. */
    static JsonObject view(Call c, JsonObject t)
    {
        int me = c.user.getAsJsonObject("Individual").get("Id").getAsInt();
        boolean mine = Call.any(t.getAsJsonArray("AssignedTo"), "Id", me) || t.getAsJsonObject("Owner").get("Id").getAsInt() == me;
        for (String k : new String[]{"CanEdit", "CanEditSharingRights", "CanComplete"})
            t.addProperty(k, mine);
        t.addProperty("RemindersCount", t.getAsJsonArray("Reminders").size());
        return t;
    }

    /** The domain's tasks, soonest due first, those without a due date last. */
    static List<JsonObject> byDue(Call c)
    {
        List<JsonObject> tasks = new ArrayList<>(c.list("Tasks"));
        tasks.sort(Comparator.comparing(t -> t.get("DueDate").isJsonNull() ? "~" : t.get("DueDate").getAsString()));
        return tasks;
    }

    static boolean related(JsonObject t, int id)
    {
        return t.get("RelatedEntity").isJsonObject() && t.getAsJsonObject("RelatedEntity").get("Id").getAsInt() == id
                || Call.any(t.getAsJsonArray("RelatedEntities"), "Id", id);
    }

    /** A user's individual or any stored record of the domain, as {Id, Name, Controller} (only the Id if not stored here). */
    static JsonElement entity(Call c, int id)
    {
        for (JsonElement u : ApiServer.data.getAsJsonArray("Users"))
            if (u.getAsJsonObject().getAsJsonObject("Individual").get("Id").getAsInt() == id)
                return u.getAsJsonObject().get("Individual");
        JsonObject o = stored(c, id);
        return o == null ? Call.obj("Id", id) : Call.obj("Id", id, "Name", o.get("Name"), "Controller", o.get("Controller"));
    }

    static JsonArray entities(Call c, String field)
    {
        JsonArray a = new JsonArray();
        for (String id : c.form.getOrDefault(field, Collections.emptyList()))
            a.add(entity(c, Integer.parseInt(id)));
        return a;
    }

    static JsonObject stored(Call c, int id)
    {
        for (Map.Entry<String, List<JsonObject>> e : ApiServer.STORE.entrySet())
            if (e.getKey().startsWith(c.domain.toLowerCase() + "/"))
                for (JsonObject o : e.getValue())
                    if (o.has("Id") && o.get("Id").getAsInt() == id)
                        return o;
        return null;
    }

    /** The app's "2024-3-5" or "2024-03-05 09:30" in the stored date format; empty stays null. */
    static String date(String s)
    {
        if (s == null || s.isEmpty())
            return null;
        return s.contains(" ") ? LocalDateTime.parse(s, DateTimeFormatter.ofPattern("u-M-d H:m")) + ":00" : LocalDate.parse(s, DateTimeFormatter.ofPattern("u-M-d")) + "T00:00:00";
    }
}
