package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server's endpoints for proposals, orders and purchases (collections Proposals, Orders,
 * Purchases): lists, forms with line totals, stages from the domain metadata, approvals, mails,
 * status logs, pipes, charts summed from the stored documents, PDFs, the proposal's opportunity sync.
 */
class SalesApi
{
    static final String[] KINDS = {"Proposals", "Orders", "Purchases"};
    static final String[] PROPOSAL_STAGES = {"Draft", "Submitted", "Revision requested", "Rejected", "Accepted", "Abandoned", "Withdrawn", "Revised", "Waiting"};
    static final String[] BUILTIN_STAGES = {"Choose", "Pending", "Processing", "Shipped"};
    static final String[] STATUS_COLORS = {"#1e88e5", "#67B82A", "#999999"};
    static final String[] APPROVAL = {"Draft", "Waiting for approval", "Approved", "Rejected"};
    static final String[] APPROVAL_COLORS = {"#CCCCCC", "#fec107", "#67B82A", "#ee5b5f"};

    static void routes()
    {
        for (String kind : KINDS)
        {
            ApiServer.on(kind + "/Index", c -> index(c, kind));
            ApiServer.on(kind + "/Get", c -> view(c, c.find(kind, c.qi("id", 0))));
            // GET Orders/Edit?id= loads the edit form; a post saves
            ApiServer.on(kind + "/Edit", c -> c.form.isEmpty() ? view(c, c.find(kind, c.qi("id", 0))) : save(c, kind));
            ApiServer.on(kind + "/Create", c -> save(c, kind));
            ApiServer.on(kind + "/Delete", c -> {
                boolean allowed = !sharing(c, single(kind), "CantDeleteRecord");
                if (allowed)
                    c.remove(kind, Integer.parseInt(c.f("id")));
                return Call.obj("Result", allowed);
            });
            ApiServer.on(kind + "/UpdateStatus", c -> updateStatus(c, kind));
            ApiServer.on(kind + "/StatusLog", c -> c.find(kind, c.qi("id", 0)).get("StatusLog"));
            ApiServer.on(kind + "/ListMails", c -> Call.obj("Mails", c.find(kind, c.qi("id", 0)).get("Mails")));
            ApiServer.on(kind + "/Pipe", c -> pipe(c, kind));
        }
        ApiServer.on("common/OrderMail", c -> mail(c, "Orders"));
        ApiServer.on("common/proposalmail", c -> mail(c, "Proposals"));
        ApiServer.on("common/PurchaseMail", c -> mail(c, "Purchases"));
        ApiServer.on("Orders/OrderChartData", c -> chart(c, "Orders", c.q("ordGrphT")));
        ApiServer.on("Purchases/PurchaseChartData", c -> chart(c, "Purchases", c.q("prchsGrphT")));
        ApiServer.on("Shared/UpdateApprovalStatus", c -> {
            JsonObject d = doc(c, Integer.parseInt(c.f("id")));
            JsonObject a = d.getAsJsonObject("ApprovalInfo");
            int status = Integer.parseInt(c.f("status"));
            if (approver(a) != me(c).get("Id").getAsInt() || status < 2)
                return Call.obj("Success", false, "NewStatusId", a.get("StatusId"), "Message", "Only the approver can approve or reject");
            a.addProperty("StatusId", status);
            a.addProperty("Status", APPROVAL[status]);
            a.addProperty("StatusColor", APPROVAL_COLORS[status]);
            a.addProperty("ApprovalDate", Call.now());
            a.addProperty("ApprovalDescription", c.f("description"));
            return Call.obj("Success", true, "NewStatusId", status, "NewStatus", APPROVAL[status], "Color", APPROVAL_COLORS[status]);
        });
        // A purchase made from an order or proposal, stored with its lines
        ApiServer.on("Purchases/ConvertToPurchase", c -> {
            JsonObject from = doc(c, c.qi("id", 0)), p = from.deepCopy();
            p.remove("Id");
            p.add("ParentProposal", from.get("ClassName").getAsString().equals("Proposal") ? ref(from) : from.get("ParentProposal"));
            JsonObject fresh = Call.obj("ClassName", "Purchase", "Owner", ref(me(c)), "EnteredBy", ref(me(c)), "EnteredDate", Call.now(), "Stage", 0, "CustomStageId", 0,
                    "CustomStageName", null, "Status", 0, "Color", STATUS_COLORS[0], "AddedToAccounting", false, "MailSent", false, "Mails", new JsonArray(), "StatusLog", new JsonArray(),
                    "ApprovalInfo", Call.obj("StatusId", 0, "Status", APPROVAL[0]));
            fresh.keySet().forEach(k -> p.add(k, fresh.get(k)));
            return view(c, c.add("Purchases", p));
        });
        // The opportunity's amount against its accepted proposals' total
        ApiServer.on("Opportunities/proposalsync", c -> {
            JsonObject o = c.find("Opportunities", c.qi("id", 0));
            String currency = o.has("CurrencyName") ? o.get("CurrencyName").getAsString() : ProductsApi.currency(c);
            double amount = num(o, "Amount"), total = accepted(c, o, currency);
            return Call.obj("Id", o.get("Id"), "Amount", amount, "TotalAcceptedQuoteAmount", total, "CurrencyName", currency,
                    "DisplayName", name(o), "IsOpen", num(o, "Status") == 0, "NeedsUpdate", amount != total);
        });
        ApiServer.on("Opportunities/GetSyncData", c -> Call.obj("Value", String.valueOf(accepted(c, c.find("Opportunities", c.qi("id", 0)), ProductsApi.currency(c))), "CurrencyName", ProductsApi.currency(c)));
        ApiServer.on("common/getPdf", c -> pdf(doc(c, c.qi("salesId", 0))));
    }

    static String single(String kind)
    {
        return kind.substring(0, kind.length() - 1);
    }

    static JsonObject me(Call c)
    {
        return c.user.getAsJsonObject("Individual");
    }

    static JsonObject domain(Call c)
    {
        return c.domainData().getAsJsonObject("Metadata").getAsJsonArray("Domains").get(0).getAsJsonObject();
    }

    static JsonObject ref(JsonObject o)
    {
        return Call.obj("Id", o.get("Id"), "Name", name(o), "Displayname", name(o), "ClassName", o.has("ClassName") ? o.get("ClassName") : o.get("Controller"), "Own", true);
    }

    static String name(JsonObject o)
    {
        for (String k : new String[]{"Displayname", "DisplayName", "Name", "TradingName"})
            if (o.has(k) && !o.get(k).isJsonNull())
                return o.get(k).getAsString();
        return (str(o, "FirstName") + " " + str(o, "LastName")).trim();
    }

    static String str(JsonObject o, String k)
    {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static double num(JsonObject o, String k)
    {
        String s = str(o, k);
        return s.isEmpty() || s.equals("null") ? 0 : Double.parseDouble(s);
    }

    /** A customer, contact, opportunity or product by id, as a relation. */
    static JsonObject entity(Call c, int id)
    {
        String[][] areas = {{"Contacts", "Contact"}, {"Companies", "Company"}, {"Leads", "Lead"}, {"Opportunities", "Opportunity"}, {"Products", "Product"}};
        for (String[] a : areas)
            for (JsonObject o : c.list(a[0]))
                if (o.get("Id").getAsInt() == id)
                {
                    JsonObject r = ref(o);
                    r.addProperty("ClassName", a[1]);
                    r.addProperty("Email", str(o, o.has("Email") ? "Email" : "EmailWork"));
                    r.addProperty("Sku", str(o, "Sku"));
                    return r;
                }
        throw new ApiServer.Fail(404);
    }

    /** A proposal, order or purchase by id. */
    static JsonObject doc(Call c, int id)
    {
        for (String kind : KINDS)
            for (JsonObject o : c.list(kind))
                if (o.get("Id").getAsInt() == id)
                    return o;
        throw new ApiServer.Fail(404);
    }

    /** A flag of the user's department sharing settings for that item type. */
    static boolean sharing(Call c, String itemType, String flag)
    {
        for (JsonElement box : c.domainData().getAsJsonObject("Metadata").getAsJsonObject("OrgBoxSharingSettings").getAsJsonArray("OrgBoxes"))
            for (JsonElement s : box.getAsJsonObject().getAsJsonArray("OrgBoxSharings"))
                if (s.getAsJsonObject().get("ItemType").getAsString().equals(itemType))
                    return s.getAsJsonObject().get(flag).getAsBoolean();
        return false;
    }

    /** The custom stages of the domain for orders or purchases; none for proposals. */
    static JsonArray stages(Call c, String kind)
    {
        JsonElement s = c.domainData().getAsJsonObject("Metadata").get("CustomStages" + single(kind));
        return s == null || kind.equals("Proposals") ? new JsonArray() : s.getAsJsonArray();
    }

    static String stageName(Call c, String kind, int stage)
    {
        if (kind.equals("Proposals"))
            return PROPOSAL_STAGES[stage];
        for (JsonElement s : stages(c, kind))
            if (s.getAsJsonObject().get("Id").getAsInt() == stage)
                return s.getAsJsonObject().get("Name").getAsString();
        if (stages(c, kind).size() > 0 && stage != 0 || stage < 0 || stage > 3)
            throw new ApiServer.Fail(400);
        return BUILTIN_STAGES[stage];
    }

    /** Whether the domain requires a stage on orders or purchases. */
    static boolean required(Call c, String kind)
    {
        JsonElement r = domain(c).get(single(kind) + "StageIsRequired");
        return r != null && r.getAsBoolean();
    }

    /** yyyy-M-d (with or without a time) as the app's date format. */
    static String date(String s)
    {
        return s == null || s.isEmpty() ? null : LocalDate.parse(s.split("[ T]")[0], DateTimeFormatter.ofPattern("y-M-d")).toString() + "T00:00:00";
    }

    static JsonObject index(Call c, String kind)
    {
        List<JsonObject> found = new ArrayList<>();
        int of = c.qi("ofid", 0), fid = c.qi("fid", 0);
        double total = 0;
        for (JsonObject d : c.list(kind))
        {
            boolean related = of <= 0 || ("true".equals(c.q("own")) ? d.getAsJsonObject("Owner").get("Id").getAsInt() == of
                    : d.getAsJsonObject("RelatedEntity").get("Id").getAsInt() == of || Call.any(d.getAsJsonArray("RelatedEntities"), "Id", of));
            if (related && (fid == 0 || fid == 1 && d.getAsJsonObject("Owner").get("Id").getAsInt() == me(c).get("Id").getAsInt() || fid == 2 && d.get("Status").getAsInt() == 0))
            {
                found.add(0, d);
                total += num(d, "DiscountedTotal");
            }
        }
        return Call.obj(single(kind) + "Count", found.size(), "DiscountedTotal", total, "List", c.page(found), "fid", fid,
                "Filters", List.of(Call.obj("Id", 0, "Name", "All"), Call.obj("Id", 1, "Name", "Mine"), Call.obj("Id", 2, "Name", "Open")),
                "CustomFields", c.domainData().getAsJsonObject("Metadata").has("CustomFields" + single(kind)) ? c.domainData().getAsJsonObject("Metadata").get("CustomFields" + single(kind)) : new JsonArray(),
                "Templates", new JsonArray());
    }

    /** The stored document as the current user sees it. */
    static JsonObject view(Call c, JsonObject d)
    {
        JsonObject a = d.getAsJsonObject("ApprovalInfo");
        a.addProperty("CanChangeStatus", approver(a) == me(c).get("Id").getAsInt());
        JsonArray booked = new JsonArray();
        for (JsonObject item : c.list("Accounting"))
            if (item.get("BelongsToId").equals(d.get("Id")))
                booked.add(ProductsApi.item(c, item));
        d.add("AccountingRelations", booked);
        return d;
    }

    /** Who was asked to approve; 0 when nobody was. */
    static int approver(JsonObject approvalInfo)
    {
        return approvalInfo.has("ApprovedBy") ? approvalInfo.getAsJsonObject("ApprovedBy").get("Id").getAsInt() : 0;
    }

    static JsonObject save(Call c, String kind)
    {
        JsonObject f = c.fields();
        int id = c.f("Id") == null ? 0 : Integer.parseInt(c.f("Id"));
        if (required(c, kind) && num(f, stages(c, kind).size() > 0 ? "CustomStageId" : "Stage") == 0)
            return Call.obj("Id", id, "Result", false, "MessageCode", 0, "Message", "A stage is required");
        JsonObject d = id > 0 ? c.find(kind, id) : Call.obj("ClassName", single(kind), "Owner", ref(me(c)), "EnteredBy", ref(me(c)), "EnteredDate", Call.now(),
                "Status", 0, "Stage", 0, "CustomStageId", 0, "CanEdit", true, "CanEditSharingRights", true, "MailSent", false, "AddedToAccounting", false,
                "NoTotal", false, "Mails", new JsonArray(), "StatusLog", new JsonArray(), "Templates", new JsonArray(), "AccountingRelations", new JsonArray(),
                "ApprovalInfo", Call.obj("StatusId", 0, "Status", APPROVAL[0]), "Color", STATUS_COLORS[0]);
        for (String k : new String[]{"Name", "Description", "DeliveryAddress", "BillingAddress", "SupplierAddress", "CustomerPhone", "CustomerEmail", "CustomerAddress", "DiscountCurrencyName"})
            if (f.has(k))
                d.add(k, f.get(k));
        d.addProperty("Displayname", str(d, "Name"));
        for (String k : new String[]{"Discount", "Deposit"})
            d.addProperty(k, num(f, k));
        for (String k : new String[]{"DiscountType", "VatType", "TemplateId", "Status", "Stage"})
            if (f.has(k))
                d.addProperty(k, (int) num(f, k));
        for (String k : new String[]{"OrderDate", "ScheduledFulfilment", "ValidUntilDate"})
            if (f.has(k))
                d.addProperty(k, date(str(f, k)));
        if (f.has("CustomStageId") || !kind.equals("Proposals") && stages(c, kind).size() > 0)
            d.addProperty("CustomStageId", (int) num(f, "CustomStageId"));
        if (!kind.equals("Proposals"))
        {
            int stage = stages(c, kind).size() > 0 ? d.get("CustomStageId").getAsInt() : d.get("Stage").getAsInt();
            d.addProperty("CustomStageName", stage == 0 ? null : stageName(c, kind, stage));
        }
        d.add("RelatedEntity", entity(c, Integer.parseInt(c.f("RelatedEntityId"))));
        d.add("Attn", num(f, "AttnId") > 0 ? entity(c, (int) num(f, "AttnId")) : null);
        JsonArray related = new JsonArray();
        for (String r : str(f, "RelatedEntityIds").split(","))
            if (!r.isEmpty())
                related.add(entity(c, Integer.parseInt(r)));
        d.add("RelatedEntities", related);
        JsonArray tags = new JsonArray();
        for (String t : str(f, "TagList").split(","))
            if (!t.isEmpty())
                tags.add(t);
        d.add("Tags", tags);
        d.add("CustomFieldDatas", c.customFieldDatas(single(kind)));
        d.add("Reminders", f.has("Reminders") && f.get("Reminders").isJsonArray() ? f.get("Reminders") : new JsonArray());
        for (String k : new String[]{"ReadersIdToString", "WritersIdToString"})
            if (f.has(k) || id == 0)
            {
                JsonArray keys = new JsonArray();
                for (JsonElement e : !f.has(k) ? new JsonArray() : f.get(k).isJsonArray() ? f.getAsJsonArray(k) : Call.GSON.toJsonTree(new String[]{f.get(k).getAsString()}).getAsJsonArray())
                    if (!e.getAsString().isEmpty())
                        keys.add(e);
                d.add(k, keys);
            }
        if (num(f, "OwnerId") > 0)
            for (JsonElement u : ApiServer.data.getAsJsonArray("Users"))
                if (u.getAsJsonObject().getAsJsonObject("Individual").get("Id").getAsInt() == (int) num(f, "OwnerId"))
                    d.add("Owner", ref(u.getAsJsonObject().getAsJsonObject("Individual")));
        items(c, d, f);
        if (num(f, "ApprovedById") > 0)
            for (JsonElement u : ApiServer.data.getAsJsonArray("Users"))
                if (u.getAsJsonObject().getAsJsonObject("Individual").get("Id").getAsInt() == (int) num(f, "ApprovedById"))
                    d.add("ApprovalInfo", Call.obj("EntityType", single(kind), "StatusId", 1, "Status", APPROVAL[1], "StatusColor", APPROVAL_COLORS[1],
                            "ApprovalDate", Call.now(), "ApprovedBy", ref(u.getAsJsonObject().getAsJsonObject("Individual"))));
        d.add("ModifiedBy", ref(me(c)));
        d.addProperty("ModifiedDate", Call.now());
        d.addProperty("LastActivityDate", Call.now());
        if (id == 0)
            c.add(kind, d);
        d.getAsJsonObject("ApprovalInfo").add("Id", d.get("Id"));
        return Call.obj("Id", d.get("Id"), "Result", true, "MessageCode", 0, "Message", "");
    }

    /**
     * Line totals as the form computes them: quantity x price, VAT taken out of VAT-inclusive
     * prices, less the line discount; then the document discount (percent, or an amount in its
     * currency) on their sum, VAT on what is left. Lines in mixed currencies are summed in the
     * domain's currency, each converted by the domain's rates.
     */
    static void items(Call c, JsonObject d, JsonObject f)
    {
        JsonArray items = new JsonArray();
        double net = 0, vat = 0;
        JsonArray posted = f.has("Items") ? f.getAsJsonArray("Items") : new JsonArray();
        String currency = posted.size() > 0 ? str(posted.get(0).getAsJsonObject(), "CurrencyName") : ProductsApi.currency(c);
        for (JsonElement e : posted)
            if (!str(e.getAsJsonObject(), "CurrencyName").equals(currency))
                currency = ProductsApi.currency(c);
        for (int i = 0; i < posted.size(); i++)
        {
            JsonObject it = posted.get(i).getAsJsonObject();
            String product = c.f("Items[" + i + "].Product.Id");
            JsonObject p = entity(c, Integer.parseInt(product));
            double q = num(it, "Quantity"), price = num(it, "Price"), rate = num(it, "Vat"), line = q * price;
            double lineNet = d.get("VatType").getAsInt() == 2 ? line / (1 + rate / 100) : line;
            lineNet = num(it, "DiscountType") == 0 ? lineNet * (100 - num(it, "Discount")) / 100 : lineNet - num(it, "Discount");
            double converted = lineNet / rate(c, str(it, "CurrencyName")) * rate(c, currency);
            net += converted;
            vat += d.get("VatType").getAsInt() == 0 ? 0 : converted * rate / 100;
            items.add(Call.obj("Product", p, "Quantity", q, "Unit", str(it, "Unit").equals("null") ? null : str(it, "Unit"), "Price", price,
                    "CurrencyName", str(it, "CurrencyName"), "Description", str(it, "Description"), "Vat", str(it, "Vat").isEmpty() || str(it, "Vat").equals("null") ? null : rate,
                    "DiscountType", (int) num(it, "DiscountType"), "Discount", num(it, "Discount"), "Title", it.get("Title"), "Optional", "true".equals(str(it, "Optional")),
                    "QuantityFormula", it.get("QuantityFormula"), "UnitPriceFormula", it.get("UnitPriceFormula"), "Variables", new JsonArray(),
                    "LineTotal", line, "LineTotalWithDiscount", lineNet));
        }
        double factor = d.get("DiscountType").getAsInt() == 0 ? (100 - num(d, "Discount")) / 100 : net == 0 ? 1 : (net - num(d, "Discount")) / net;
        d.add("Items", items);
        d.addProperty("CurrencyName", currency);
        d.addProperty("DiscountedTotal", round(net * factor));
        d.addProperty("VatTotal", round(vat * factor));
        d.addProperty("GrandTotal", round(net * factor) + round(vat * factor));
    }

    static double round(double v)
    {
        return Math.round(v * 100) / 100.0;
    }

    /**
     * Stage (and status) change. Orders and purchases: a stage the domain defines, required when
     * the domain says so; with approvals on, only once approved. Logged with who and when.
     */
    static JsonObject updateStatus(Call c, String kind)
    {
        boolean proposal = kind.equals("Proposals");
        JsonObject d = c.find(kind, Integer.parseInt(proposal ? c.f("id") : c.f("Id")));
        int stage = Integer.parseInt(proposal ? c.f("stage") : c.f("Stage")), status = proposal ? 0 : Integer.parseInt(c.f("Status"));
        String name = stageName(c, kind, stage);
        boolean approved = !sharing(c, single(kind), "HasApproval") || d.getAsJsonObject("ApprovalInfo").get("StatusId").getAsInt() == 2;
        if (required(c, kind) && stage == 0 || !approved)
            return Call.obj("Result", false, "Id", d.get("Id"), "Color", d.get("Color"), "AddedToAccounting", d.get("AddedToAccounting"));
        if (proposal)
        {
            d.addProperty("StageChangeDate", date(c.f("date")));
            d.addProperty("StageDescription", c.f("desc"));
            d.add("SubmittedBy", stage > 0 ? ref(me(c)) : null);
            d.addProperty("Color", stage == 4 ? STATUS_COLORS[1] : stage == 3 || stage == 5 || stage == 6 ? STATUS_COLORS[2] : STATUS_COLORS[0]);
        }
        else
        {
            d.addProperty("Status", status);
            d.addProperty("ActualFulfilment", status == 1 ? date(c.f("actualFulfilmentDate")) : null);
            d.addProperty("Color", STATUS_COLORS[status]);
            // Closing as fulfilled (received) books the sales (purchase) invoice of its total, once.
            if (status == 1 && !d.get("AddedToAccounting").getAsBoolean())
            {
                c.add("Accounting", Call.obj("Account", ProductsApi.account(c, d.getAsJsonObject("RelatedEntity").get("Id").getAsInt()), "TransactionType", kind.equals("Orders") ? 2 : 4,
                        "PaymentMethod", 0, "Description", name(d), "Amount", num(d, "GrandTotal"), "CurrencyName", d.get("CurrencyName"), "TransactionDate", Call.now(),
                        "ReturnOfItemId", 0, "BelongsToId", d.get("Id"), "XTransactions", new JsonArray(), "Attachments", new JsonArray(), "EnteredBy", me(c), "EnteredDate", Call.now()));
                d.addProperty("AddedToAccounting", true);
            }
        }
        d.addProperty(!proposal && stages(c, kind).size() > 0 ? "CustomStageId" : "Stage", stage);
        if (!proposal)
            d.addProperty("CustomStageName", stage == 0 ? null : name);
        d.getAsJsonArray("StatusLog").add(Call.obj("Stage", name, "Status", proposal ? "" : (kind.equals("Orders") ? new String[]{"Open", "Fulfilled", "Cancelled"} : new String[]{"Requested", "Received", "Cancelled"})[status],
                "Indate", Call.now().replace('T', ' '), "Who", me(c).get("Name").getAsString()));
        d.addProperty("ModifiedDate", Call.now());
        d.addProperty("LastActivityDate", Call.now());
        return Call.obj("Result", true, "Id", d.get("Id"), "Color", d.get("Color"), "AddedToAccounting", d.get("AddedToAccounting"));
    }

    static JsonObject mail(Call c, String kind)
    {
        JsonObject d = c.find(kind, Integer.parseInt(c.f("MailItemId")));
        d.getAsJsonArray("Mails").add(Call.obj("Subject", c.f("MailSubject"), "Body", c.f("MailBody"), "ToEmail", c.f("MailTo"), "SendDate", Call.now(), "FromIndividual", ref(me(c))));
        d.addProperty("MailSent", true);
        return Call.obj("success", true, "message", "");
    }

    /**
     * Columns by stage in the board's order (proposals: draft, submitted, revision requested,
     * waiting); with stageId only that column gets its page of items.
     */
    static JsonObject pipe(Call c, String kind)
    {
        List<Integer> ids = new ArrayList<>(List.of(0));
        if (kind.equals("Proposals"))
            ids.addAll(List.of(1, 2, 8));
        else if (stages(c, kind).size() > 0)
            stages(c, kind).forEach(s -> ids.add(s.getAsJsonObject().get("Id").getAsInt()));
        else
            ids.addAll(List.of(1, 2, 3));
        String stageKey = !kind.equals("Proposals") && stages(c, kind).size() > 0 ? "CustomStageId" : "Stage";
        Integer only = c.q("stageId") == null ? null : kind.equals("Proposals") ? ids.get(c.qi("stageId", 0)) : c.qi("stageId", 0);
        JsonArray columns = new JsonArray();
        for (int stage : ids)
        {
            List<JsonObject> found = new ArrayList<>();
            double total = 0;
            for (JsonObject d : c.list(kind))
                if (d.get(stageKey).getAsInt() == stage && (kind.equals("Proposals") || d.get("Status").getAsInt() == 0)
                        && (c.qi("id", 0) <= 0 || d.getAsJsonObject("Owner").get("Id").getAsInt() == c.qi("id", 0))
                        && (c.q("tagIds") == null || d.getAsJsonArray("Tags").toString().contains("\"" + c.q("tagIds") + "\"")))
                {
                    found.add(0, Call.obj("Id", d.get("Id"), "Name", d.get("Name"), "Amount", d.get("DiscountedTotal"), "CurrencyName", d.get("CurrencyName"),
                            "RelatedEntityDisplayname", d.getAsJsonObject("RelatedEntity").get("Displayname"), "StageId", stage, "Status", d.get("Status"),
                            "CanEdit", true, "Overdue", false, "Owner", d.get("Owner"), "ModifiedDate", d.get("ModifiedDate"),
                            "ExpectedClosingDate", d.get("ScheduledFulfilment"), "ValidUntilDate", d.get("ValidUntilDate")));
                    total += num(d, "DiscountedTotal");
                }
            JsonArray items = only == null || only == stage ? c.page(found) : new JsonArray();
            columns.add(Call.obj("Id", stage, "Name", kind.equals("Proposals") ? PROPOSAL_STAGES[stage] : stageName(c, kind, stage), "ListCount", items.size(), "TotalCount", found.size(),
                    "ColumnInfo", Call.obj("TotalAmount", total, "CurrencyName", domain(c).getAsJsonObject("Currency").get("Name")), "Items", items));
        }
        return Call.obj("Page", c.qi("page", 1), "List", columns);
    }

    /** Totals of the individual's documents by order date: per day for 7d and 30d, per month for 13m. */
    static JsonObject chart(Call c, String kind, String range)
    {
        boolean months = range.endsWith("m");
        int n = Integer.parseInt(range.substring(0, range.length() - 1));
        Map<String, Long> sums = new LinkedHashMap<>();
        for (int i = n - 1; i >= 0; i--)
            sums.put(months ? LocalDate.now().minusMonths(i).toString().substring(0, 7) : LocalDate.now().minusDays(i).toString(), 0L);
        for (JsonObject d : c.list(kind))
            if (d.getAsJsonObject("Owner").get("Id").getAsInt() == c.qi("indId", 0) && d.has("OrderDate") && !d.get("OrderDate").isJsonNull())
                sums.computeIfPresent(str(d, "OrderDate").substring(0, months ? 7 : 10), (k, v) -> v + Math.round(num(d, "DiscountedTotal")));
        JsonArray data = new JsonArray();
        sums.forEach((k, v) -> data.add(Call.obj("Key", k, "Value", v)));
        return Call.obj("Type", range, "CurrencyName", domain(c).getAsJsonObject("Currency").get("Name"), "Data", data);
    }

    static double accepted(Call c, JsonObject opportunity, String currency)
    {
        double total = 0;
        for (JsonObject p : c.list("Proposals"))
            if (p.get("Stage").getAsInt() == 4 && Call.any(p.getAsJsonArray("RelatedEntities"), "Id", opportunity.get("Id").getAsInt()))
                total += num(p, "DiscountedTotal") / rate(c, str(p, "CurrencyName")) * rate(c, currency);
        return round(total);
    }

    /** The domain's rate of a currency (its Currencies), 1 for one it doesn't list. */
    static double rate(Call c, String currency)
    {
        for (JsonElement e : c.domainData().getAsJsonObject("Metadata").getAsJsonArray("Currencies"))
            if (e.getAsJsonObject().get("Name").getAsString().equals(currency))
                return e.getAsJsonObject().get("Rate").getAsDouble();
        return 1;
    }

    /** A one-page PDF listing the document's lines and totals. */
    static byte[] pdf(JsonObject d)
    {
        List<String> lines = new ArrayList<>(List.of(str(d, "ClassName") + " " + str(d, "Name"), str(d.getAsJsonObject("RelatedEntity"), "Displayname")));
        for (JsonElement e : d.getAsJsonArray("Items"))
            lines.add(str(e.getAsJsonObject().getAsJsonObject("Product"), "Displayname") + "  " + str(e.getAsJsonObject(), "Quantity") + " x " + str(e.getAsJsonObject(), "Price") + " = " + str(e.getAsJsonObject(), "LineTotalWithDiscount"));
        lines.add("Total " + str(d, "DiscountedTotal") + " VAT " + str(d, "VatTotal") + " Grand total " + str(d, "GrandTotal") + " " + str(d, "CurrencyName"));
        return Call.pdf(lines.toArray(new String[0]));
    }
}
