/*
 * One named group holding a list of inner Item entries plus ListCount and TotalCount as primitive
 * ints; each Item carries an id, name, owner, modified date and edit flag.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelCustomApplicationPipeItem {
    public int Id;
    public List<Item> Items;
    public int ListCount;
    public String Name;
    public int TotalCount;

    public class Item {
        public boolean CanEdit;
        public int Id;
        public Date ModifiedDate;
        public String Name;
        public ModelRelatedEntities Owner;
    }
}
