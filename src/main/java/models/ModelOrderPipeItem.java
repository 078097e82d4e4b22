/*
 * Groups a list of Item records under an Id and Name, with ListCount, TotalCount and a ColumnInfo
 * that holds a total amount and a currency name. Item keeps ExpectedClosingDate as a String but
 * ModifiedDate as a Date. Both nested classes are inner, so creating one needs an enclosing
 * ModelOrderPipeItem.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelOrderPipeItem {

	public int Id;
	public String Name;
	public int ListCount;
	public int TotalCount;

	public ColumnInfo ColumnInfo;
	public List<Item> Items;

	public class Item {
		public int Id;
		public String Name;
		public double Amount;
        public String ExpectedClosingDate;
        public String RelatedEntityDisplayname;
        public int StageId;
        public boolean CanEdit;
        public boolean Overdue;
        public int Status;
		public int CurrencyId;
		public String CurrencyName;
		public String CurrencyRate;
		public ModelRelatedEntities Owner;
		public Date ModifiedDate;
	}

	public class ColumnInfo {
		public double TotalAmount;
		public String CurrencyName;
	}
}
