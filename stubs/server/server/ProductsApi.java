package server;

import static server.ApiServer.on;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server's endpoints for products, inventory and accounting. Inventory is the sum of a
 * product's stored adjustments. An accounting item keeps its Amount positive; served amounts carry
 * the sign of its effect on the account (SIGN: positive = credit, e.g. a purchase invoice), and an
 * item's outstanding balance is its amount less what payments and returns applied to it
 * (XTransactions, stored on the applying item).
 */
class ProductsApi
{
    static final int[] SIGN = {1, -1, -1, 1, 1, -1, -1, 1};
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("y-M-d"), STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    static void routes()
    {
        on("Products/Index", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : c.list("Products"))
                if (c.q("letter") == null || p.get("DisplayName").getAsString().toUpperCase().startsWith(c.q("letter")))
                    list.add(product(c, p));
            return Call.obj("count", list.size(), "page", c.qi("page", 1), "pageSize", c.qi("pagesize", 20), "Products", c.page(list),
                    "Filters", Arrays.asList(Call.obj("Id", 0, "Name", "All products")), "CustomFields", new JsonArray());
        });
        on("Products/Create", c -> {
            JsonObject p = save(c, c.add("Products", Call.obj("IsFavorite", false, "NotAvaliable", false, "Owner", c.user.get("Individual"), "EnteredBy", c.user.get("Individual"), "EnteredDate", Call.now())));
            return Call.obj("Id", p.get("Id"), "Result", true, "MessageCode", 0, "Message", "");
        });
        on("Products/Get", c -> product(c, c.find("Products", c.qi("id", 0))));
        on("Products/Edit", c -> {
            save(c, c.find("Products", c.qi("id", 0)));
            return Call.obj("Result", true);
        });
        on("Products/Delete", c -> {
            c.remove("Products", c.qi("id", 0));
            return Call.obj("Result", true);
        });
        on("Products/InventoryOfEntity", c -> {
            JsonObject p = c.find("Products", c.qi("entityID", 0));
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject a : c.list("Inventory"))
                if (a.getAsJsonObject("Product").get("Id").equals(p.get("Id")))
                    items.add(0, a);
            return Call.obj("Count", items.size(), "Items", c.page(items), "Inventory", inventory(c, p.get("Id").getAsInt()), "ProductId", p.get("Id"),
                    "ProductCriticalInventory", p.get("CriticalInventory"), "Unit", p.get("Unit"));
        });
        on("Products/InventoryAdjustment", c -> {
            JsonObject p = c.find("Products", Integer.parseInt(c.f("nInvAdj_ProductId")));
            String reason = null;
            for (JsonElement t : c.domainData().getAsJsonObject("Metadata").getAsJsonArray("InventoryAdjustmentTypes"))
                if (t.getAsJsonObject().get("Id").getAsString().equals(c.f("nInvAdj_Reason")))
                    reason = t.getAsJsonObject().get("Name").getAsString();
            c.add("Inventory", Call.obj("Product", Call.obj("Id", p.get("Id"), "Displayname", p.get("DisplayName")), "Indate", date(c.f("nInvAdj_Indate")),
                    "Quantity", Double.parseDouble(c.f("nInvAdj_Quantity")), "Reason", reason, "Description", c.f("nInvAdj_Desc"),
                    "EnteredByIndividualDisplayname", c.user.getAsJsonObject("Individual").get("Name")));
            return Call.obj("success", true, "description", "");
        });
        on("Products/InventoryAdjustmentDelete", c -> {
            JsonObject a = c.remove("Inventory", c.qi("id", 0));
            return Call.obj("success", true, "inventory", inventory(c, a.getAsJsonObject("Product").get("Id").getAsInt()));
        });
        on("common/GetProductPdf", c -> Call.pdf(c.find("Products", c.qi("id", 0)).get("DisplayName").getAsString()));

        on("accounting/Index", c -> {
            int fid = c.qi("fid", 0);
            List<JsonObject> list = new ArrayList<>();
            double total = 0;
            if (fid == -5 || fid > 0)
                for (JsonObject a : c.list("Accounting"))
                {
                    list.add(0, item(c, a));
                    total += signed(a);
                }
            else
                for (Map.Entry<String, List<JsonObject>> e : accounts(c).entrySet())
                {
                    JsonObject acc = e.getValue().get(0).getAsJsonObject("Account");
                    double sum = 0, overdue = 0;
                    for (JsonObject a : e.getValue())
                    {
                        sum += signed(a);
                        overdue += overdue(a) ? outstanding(c, a) : 0;
                    }
                    list.add(Call.obj("Id", acc.get("Id"), "Displayname", acc.get("Displayname"), "EntityType", acc.get("ClassName"),
                            "CurrencyName", e.getValue().get(0).get("CurrencyName"), "AmountSum", sum, "OverdueSum", overdue));
                }
            return Call.obj("Page", c.qi("page", 1), "PageSize", c.qi("pagesize", 20), "Count", list.size(), "Total", total, "DefaultCurrencyName", currency(c),
                    fid == -5 || fid > 0 ? "Transactions" : "AccountList", c.page(list),
                    "Filters", Arrays.asList(Call.obj("Id", 0, "Name", "Accounts"), Call.obj("Id", -5, "Name", "Transactions")));
        });
        on("accounting/DashboardData", c -> {
            double[] d = new double[8];
            LocalDate today = LocalDate.now();
            for (List<JsonObject> items : accounts(c).values())
            {
                double sum = 0;
                for (JsonObject a : items)
                    if (a.get("CurrencyName").getAsString().equals(c.q("cname")))
                    {
                        sum += signed(a);
                        double open = outstanding(c, a);
                        LocalDate due = a.has("DueDate") ? LocalDateTime.parse(a.get("DueDate").getAsString()).toLocalDate() : null;
                        int side = open < 0 ? 0 : 1;
                        d[side] += Math.abs(open);
                        if (due != null && due.isBefore(today))
                            d[2 + side] += Math.abs(open);
                        else if (due != null && !due.isAfter(today.plusDays(7)))
                            d[4 + side] += Math.abs(open);
                    }
                d[sum > 0 ? 6 : 7] += Math.abs(sum);
            }
            return Call.obj("DefaultCurrency", c.q("cname"), "Receivable", d[0], "Payable", d[1], "OverdueReceivables", d[2], "OverduePayables", d[3],
                    "ReceivablesNext7", d[4], "PayablesNext7", d[5], "Creditors", d[6], "Debtors", d[7]);
        });
        on("accounting/create", c -> {
            int type = c.qi("transactionType", 0), of = Math.max(c.qi("forId", 0), c.qi("returnOfId", 0));
            JsonObject acc = account(c, c.qi("accountId", 0)), form = Call.obj("Id", 0, "TransactionType", type, "AccountId", c.qi("accountId", 0), "Amount", 0,
                    "CurrencyName", currency(c), "BelongsToId", c.qi("belongsToId", 0), "ReturnOfItemId", c.qi("returnOfId", 0), "Attachments", new JsonArray());
            if (acc != null)
                form.add("AccountDisplayname", acc.get("Displayname"));
            if (of > 0)
            {
                JsonObject a = c.find("Accounting", of);
                form.addProperty("Amount", Math.abs(outstanding(c, a)));
                form.add("CurrencyName", a.get("CurrencyName"));
            }
            form.add("OutstandingTransactions", open(c, c.qi("accountId", 0), -SIGN[type], of, null));
            return form;
        });
        on("accounting/edit", c -> {
            if (c.form.isEmpty())
            {
                JsonObject a = c.find("Accounting", c.qi("id", 0)), form = item(c, a);
                form.addProperty("Amount", a.get("Amount").getAsDouble());
                form.add("AccountId", a.getAsJsonObject("Account").get("Id"));
                form.add("AccountDisplayname", a.getAsJsonObject("Account").get("Displayname"));
                for (String k : new String[]{"InvoiceNo", "Attachments", "ReturnOfItemId", "BelongsToId"})
                    form.add(k, a.get(k));
                form.add("OutstandingTransactions", open(c, a.getAsJsonObject("Account").get("Id").getAsInt(), -SIGN[a.get("TransactionType").getAsInt()], 0, a));
                return form;
            }
            JsonObject f = c.fields(), acc = account(c, Integer.parseInt(f.get("AccountId").getAsString()));
            if (acc == null)
                throw new ApiServer.Fail(404);
            int id = Integer.parseInt(c.f("Id"));
            JsonObject a = id > 0 ? c.find("Accounting", id) : c.add("Accounting", Call.obj("EnteredBy", c.user.get("Individual"), "EnteredDate", Call.now()));
            a.add("Account", acc);
            for (String k : new String[]{"Description", "InvoiceNo", "CurrencyName"})
                a.add(k, f.get(k));
            for (String k : new String[]{"TransactionType", "PaymentMethod", "ReturnOfItemId", "BelongsToId"})
                a.addProperty(k, Integer.parseInt(c.f(k)));
            // The form sends its (hidden) payment method with every type; only payments have one.
            if (a.get("TransactionType").getAsInt() > 1)
                a.addProperty("PaymentMethod", 0);
            a.addProperty("Amount", Math.abs(Double.parseDouble(c.f("Amount"))));
            a.addProperty("TransactionDate", date(c.f("TransactionDate")));
            a.remove("DueDate");
            if (!c.f("DueDate").isEmpty())
                a.addProperty("DueDate", date(c.f("DueDate")));
            JsonArray x = new JsonArray();
            if (f.has("OutstandingTransactions"))
                for (JsonElement t : f.getAsJsonArray("OutstandingTransactions"))
                    if (Double.parseDouble(t.getAsJsonObject().get("Xamount").getAsString()) != 0)
                        x.add(Call.obj("Id", ++ApiServer.nextId, "ItemId", Integer.parseInt(t.getAsJsonObject().get("ItemId").getAsString()), "Xamount", Math.abs(Double.parseDouble(t.getAsJsonObject().get("Xamount").getAsString()))));
            a.add("XTransactions", x);
            List<JsonElement> files = new ArrayList<>(c.list("Attachments"));
            if (a.has("Attachments"))
                files.addAll(a.getAsJsonArray("Attachments").asList());
            JsonArray att = new JsonArray();
            for (String fileId : c.f("attachmentFileIds").split(","))
                files.stream().filter(file -> file.getAsJsonObject().get("Id").getAsString().equals(fileId)).findFirst().ifPresent(att::add);
            a.add("Attachments", att);
            a.add("ModifiedBy", c.user.get("Individual"));
            a.addProperty("ModifiedDate", Call.now());
            return Call.obj("Id", a.get("Id"), "Result", true, "MessageCode", 0, "Message", "");
        });
        on("accounting/get", c -> {
            JsonObject a = c.find("Accounting", c.qi("id", 0)), out = item(c, a);
            JsonArray x = new JsonArray(), returns = new JsonArray();
            for (JsonObject o : c.list("Accounting"))
            {
                for (JsonElement l : o.getAsJsonArray("XTransactions"))
                {
                    JsonObject link = l.getAsJsonObject();
                    int other = o == a ? link.get("ItemId").getAsInt() : link.get("ItemId").getAsInt() == a.get("Id").getAsInt() ? o.get("Id").getAsInt() : 0;
                    if (other > 0)
                    {
                        JsonObject t = item(c, c.find("Accounting", other));
                        x.add(Call.obj("Id", link.get("Id"), "ItemId", other, "ItemTransactionType", t.get("TransactionType"), "ItemDescription", t.get("Description"),
                                "ItemAmount", t.get("Amount"), "ItemCurrencyName", t.get("CurrencyName"), "ItemOutstandingBalance", t.get("OutstandingBalance"),
                                "ItemDueDate", t.get("DueDate"), "ItemTransactionDate", t.get("TransactionDate"), "Xamount", link.get("Xamount")));
                    }
                }
                if (o.get("ReturnOfItemId").getAsInt() == a.get("Id").getAsInt())
                    returns.add(item(c, o));
            }
            for (String k : new String[]{"Orders", "Purchases"})
                for (JsonObject o : c.list(k))
                    if (o.get("Id").equals(a.get("BelongsToId")))
                        out.add(k.equals("Orders") ? "BelongsToOrder" : "BelongsToPurchase", o);
            out.add("XTransactions", x);
            out.add("Returns", returns);
            for (String k : new String[]{"Attachments", "EnteredBy", "EnteredDate", "ModifiedBy", "ModifiedDate", "InvoiceNo", "ReturnOfItemId"})
                out.add(k, a.get(k));
            return out;
        });
        on("accounting/Delete", c -> {
            JsonObject a = c.remove("Accounting", Integer.parseInt(c.f("id")));
            for (JsonObject o : c.list("Accounting"))
                o.getAsJsonArray("XTransactions").asList().removeIf(l -> l.getAsJsonObject().get("ItemId").equals(a.get("Id")));
            return Call.obj("Result", true);
        });
        on("accounting/accountingofentity", c -> {
            List<JsonObject> list = new ArrayList<>();
            Map<String, double[]> balances = new LinkedHashMap<>();
            LocalDate today = LocalDate.now();
            for (JsonObject a : accounts(c).getOrDefault(String.valueOf(c.qi("entityId", 0)), new ArrayList<>()))
            {
                list.add(0, item(c, a));
                double[] b = balances.computeIfAbsent(a.get("CurrencyName").getAsString(), k -> new double[5]);
                b[0] += signed(a);
                if (overdue(a))
                    b[outstanding(c, a) < 0 ? 1 : 2] += outstanding(c, a);
                if (a.get("PaymentMethod").getAsInt() == 2 && a.has("DueDate") && LocalDateTime.parse(a.get("DueDate").getAsString()).toLocalDate().isAfter(today))
                    b[a.get("TransactionType").getAsInt() == 0 ? 3 : 4] += a.get("Amount").getAsDouble();
            }
            JsonArray out = new JsonArray();
            for (Map.Entry<String, double[]> e : balances.entrySet())
                out.add(Call.obj("CurrencyName", e.getKey(), "Sum", e.getValue()[0], "OverdueReceivables", e.getValue()[1], "OverduePayables", e.getValue()[2],
                        "PostDatedChecksReceived", e.getValue()[3], "PostDatedChecksGiven", e.getValue()[4]));
            return Call.obj("AccountId", c.qi("entityId", 0), "CurrencyName", currency(c), "Count", list.size(), "Balances", out, "List", c.page(list));
        });
        on("accounting/DeleteAttachment", c -> {
            boolean removed = c.find("Accounting", Integer.parseInt(c.f("pid"))).getAsJsonArray("Attachments").asList()
                    .removeIf(f -> f.getAsJsonObject().get("Id").getAsString().equals(c.f("id")));
            return Call.obj("Result", removed);
        });
        on("common/GetAccountingItemPdf", c -> {
            JsonObject a = c.find("Accounting", c.qi("id", 0));
            return Call.pdf(a.getAsJsonObject("Account").get("Displayname").getAsString() + " " + a.get("Amount") + " " + a.get("CurrencyName").getAsString());
        });
    }

    /** Copies a posted product form onto p. */
    static JsonObject save(Call c, JsonObject p)
    {
        for (String k : new String[]{"Brand", "ProdModel", "Description", "Details", "Sku", "Unit"})
            p.addProperty(k, c.f(k));
        for (String k : new String[]{"Price", "PurchasePrice", "Vat", "CriticalInventory"})
            p.addProperty(k, c.f(k) == null ? null : Double.valueOf(c.f(k)));
        for (String k : new String[]{"NoInventory", "NotAvaliable"})
            if (c.f(k) != null)
                p.addProperty(k, Boolean.parseBoolean(c.f(k)));
        p.addProperty("CurrencyName", currency(c, c.f("CurrencyId")));
        p.addProperty("PurchaseCurrencyName", currency(c, c.f("PurchaseCurrencyId")));
        p.add("Tags", Call.GSON.toJsonTree(c.f("TagList").isEmpty() ? new String[0] : c.f("TagList").split(",")));
        String name = String.join(" ", p.get("Brand").getAsString(), p.get("ProdModel").getAsString()).trim();
        p.addProperty("DisplayName", name.isEmpty() ? p.get("Description").getAsString() : name);
        NotesApi.picture(c, p);
        p.add("ModifiedBy", c.user.get("Individual"));
        p.addProperty("ModifiedDate", Call.now());
        return p;
    }

    /** The stored product as served, with its inventory. */
    static JsonObject product(Call c, JsonObject p)
    {
        JsonObject out = p.deepCopy();
        out.addProperty("Inventory", inventory(c, p.get("Id").getAsInt()));
        out.addProperty("NoInventory", p.has("NoInventory") && p.get("NoInventory").getAsBoolean());
        out.addProperty("CanEdit", true);
        out.addProperty("CanEditSharingRights", true);
        out.add("CustomFieldDatas", new JsonArray());
        return out;
    }

    static double inventory(Call c, int productId)
    {
        double sum = 0;
        for (JsonObject a : c.list("Inventory"))
            if (a.getAsJsonObject("Product").get("Id").getAsInt() == productId)
                sum += a.get("Quantity").getAsDouble();
        return sum;
    }

    /** y-M-d as the app posts it, in the app's date format. */
    static String date(String ymd)
    {
        return STAMP.format(LocalDate.parse(ymd, YMD).atStartOfDay());
    }

    static String currency(Call c)
    {
        return c.domainData().getAsJsonObject("Metadata").getAsJsonArray("Domains").get(0).getAsJsonObject().getAsJsonObject("Currency").get("Name").getAsString();
    }

    static String currency(Call c, String id)
    {
        for (JsonElement cur : c.domainData().getAsJsonObject("Metadata").getAsJsonArray("Currencies"))
            if (cur.getAsJsonObject().get("Id").getAsString().equals(id))
                return cur.getAsJsonObject().get("Name").getAsString();
        return id == null ? null : currency(c);
    }

    /** The account (a stored contact or company) as the accounting items name it, or null. */
    static JsonObject account(Call c, int id)
    {
        for (JsonObject a : c.list("Accounting"))
            if (a.getAsJsonObject("Account").get("Id").getAsInt() == id)
                return a.getAsJsonObject("Account");
        for (String k : new String[]{"Contacts", "Companies"})
            for (JsonObject o : c.list(k))
                if (o.get("Id").getAsInt() == id)
                    return Call.obj("Id", id, "Displayname", o.get("Name"), "ClassName", k.equals("Contacts") ? "Individual" : "Party", "Own", false,
                            "TaxNo", o.get("TaxNo"), "TaxOffice", o.get("TaxOffice"));
        return null;
    }

    /** The stored items by account id. */
    static Map<String, List<JsonObject>> accounts(Call c)
    {
        Map<String, List<JsonObject>> out = new LinkedHashMap<>();
        for (JsonObject a : c.list("Accounting"))
            out.computeIfAbsent(a.getAsJsonObject("Account").get("Id").getAsString(), k -> new ArrayList<>()).add(a);
        return out;
    }

    static double signed(JsonObject a)
    {
        return SIGN[a.get("TransactionType").getAsInt()] * a.get("Amount").getAsDouble();
    }

    /** The signed part of the item's amount that nothing has been applied to yet. */
    static double outstanding(Call c, JsonObject a)
    {
        double open = a.get("Amount").getAsDouble();
        for (JsonObject o : c.list("Accounting"))
            for (JsonElement l : o.getAsJsonArray("XTransactions"))
                if (o == a || l.getAsJsonObject().get("ItemId").getAsInt() == a.get("Id").getAsInt())
                    open -= l.getAsJsonObject().get("Xamount").getAsDouble();
        return Math.signum(signed(a)) * Math.round(open * 100) / 100.0;
    }

    static boolean overdue(JsonObject a)
    {
        return a.has("DueDate") && LocalDateTime.parse(a.get("DueDate").getAsString()).toLocalDate().isBefore(LocalDate.now());
    }

    /** An item as the lists show it. */
    static JsonObject item(Call c, JsonObject a)
    {
        return Call.obj("Id", a.get("Id"), "Account", a.get("Account"), "TransactionType", a.get("TransactionType"), "PaymentMethod", a.get("PaymentMethod"),
                "Description", a.get("Description"), "Amount", signed(a), "CurrencyName", a.get("CurrencyName"), "TransactionDate", a.get("TransactionDate"),
                "DueDate", a.get("DueDate"), "OutstandingBalance", outstanding(c, a), "HasAttachment", a.getAsJsonArray("Attachments").size() > 0);
    }

    /**
     * The account's items of the given side that still have an outstanding balance, for a form
     * to apply an amount to: the item of = (for/return of) is offered in full; editing shows what
     * the edited item applied.
     */
    static JsonArray open(Call c, int accountId, int side, int of, JsonObject edited)
    {
        JsonArray out = new JsonArray();
        for (JsonObject a : accounts(c).getOrDefault(String.valueOf(accountId), new ArrayList<>()))
        {
            double applied = 0;
            if (edited != null)
                for (JsonElement l : edited.getAsJsonArray("XTransactions"))
                    if (l.getAsJsonObject().get("ItemId").equals(a.get("Id")))
                        applied += l.getAsJsonObject().get("Xamount").getAsDouble();
            double open = Math.abs(outstanding(c, a)) + applied;
            if (SIGN[a.get("TransactionType").getAsInt()] == side && a != edited && open > 0)
                out.add(Call.obj("Id", 0, "ItemId", a.get("Id"), "ItemTransactionType", a.get("TransactionType"), "ItemDescription", a.get("Description"),
                        "ItemAmount", signed(a), "ItemCurrencyName", a.get("CurrencyName"), "ItemOutstandingBalance", open, "ItemDueDate", a.get("DueDate"),
                        "ItemTransactionDate", a.get("TransactionDate"), "Xamount", a.get("Id").getAsInt() == of ? open : applied));
        }
        return out;
    }
}
