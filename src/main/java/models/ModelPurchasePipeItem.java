/*
 * Groups purchase Item records under an Id and Name, with two counts and a ColumnInfo total amount
 * and currency. ExpectedClosingDate is a String while ModifiedDate is a Date, and both nested
 * classes are inner.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelPurchasePipeItem {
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
