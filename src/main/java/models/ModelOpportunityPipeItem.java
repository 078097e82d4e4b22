/*
 * One pipeline column, described by both probability and stage fields, with list and total counts,
 * its opportunity cards and a ColumnInfo amount total. Each card is a StageItems entry carrying
 * amount, currency, owner, overdue and edit flags and an optional WhatsNext summary. StageItems,
 * Items and ProbabilityItems all hold that same card type.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelOpportunityPipeItem {

    public int Id;

    public String Name;

    public int Probability;

    public String ProbabilityName;

    public int ProbabilityListCount;

    public int ProbabilityTotalCount;

    public List<StageItems> ProbabilityItems;

    public class StageItems {

        public int Id;

        public int StageId;

        public String RelatedEntityDisplayname;

        public Integer Probability;

        public Double Amount;

        public Date ModifiedDate;

        public String CurrencyId,
                     CurrencyName,
                     CurrencyRate;

        /**
         * A String here, not a Date as in ModelOpportunity, so callers must parse it themselves.
         */
        public String ExpectedClosingDate;

        public boolean CanEdit,
                       Overdue;

        public String Name;

        public int Status;

        public ModelRelatedEntities Owner;

        public WhatsNext WhatsNext;
    }

    public class WhatsNext {

        public String Name,
                      ListDate;

        /**
         * Primitive boolean, so an absent value reads as false rather than null.
         */
        public boolean IsOverdue;

    }

    public int StageId;

    public String StageName;

    public int StageListCount;

    public int StageTotalCount;

    public int TotalCount;

    public int ListCount;

    public List<ModelOpportunityPipeItem.StageItems> StageItems;

    public List<ModelOpportunityPipeItem.StageItems> Items;

    public ColumnInfo ColumnInfo;

    public class ColumnInfo {
        public String CurrencyName;
        public double TotalAmount;
    }

}
