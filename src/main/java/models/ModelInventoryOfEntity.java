/*
 * Holds one product's inventory items with totals. The quantities are boxed Doubles that may be
 * null, while Count, ProductId and inv_ttype default to 0.
 */
package models;

import java.util.List;

public class ModelInventoryOfEntity {
    public Boolean CanExport;
    public int Count;
    public Boolean HasItems;
    public Double Inventory;
    public Double InventoryLater;
    public Double InventoryNow;
    public List<ModelInventoryOfEntityListItem> Items;
    public Double ProductCriticalInventory;
    public int ProductId;
    public String Unit;
    public int inv_ttype;
}
