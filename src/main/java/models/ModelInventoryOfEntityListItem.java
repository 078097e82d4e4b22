/*
 * One inventory entry: a boxed Quantity that may be null, plus its date, reason, product and who
 * entered it.
 */
package models;

import java.util.Date;

public class ModelInventoryOfEntityListItem {
    public String Description;
    public String EnteredByIndividualDisplayname;
    public int Id;
    public Date Indate;
    public ModelRelatedEntitiesCrmEntity Product;
    public Double Quantity;
    public String Reason;
}
