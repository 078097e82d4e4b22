/*
 * Groups proposal Item records under an Id and Name, with two counts and a ColumnInfo total amount
 * and currency. ValidUntilDate is a String while ModifiedDate is a Date, and both nested classes
 * are inner.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelProposalPipeItem {

	public int Id;
	public String Name;
	public int ListCount;
	public int TotalCount;

	public ColumnInfo ColumnInfo;
	public List<Item> Items;

	public class Item {
		public int Id;
		public String Name;
		public int StageId;
		public String ValidUntilDate;
		public int CurrencyId;
		public String CurrencyName;
		public double Amount;
		public ModelRelatedEntities Owner;
		public String CurrencyRate;
		public boolean CanEdit;
		public String RelatedEntityDisplayname;
		public boolean Overdue;
		public Date ModifiedDate;
	}

	public class ColumnInfo {
		public double TotalAmount;
		public String CurrencyName;
	}
}
