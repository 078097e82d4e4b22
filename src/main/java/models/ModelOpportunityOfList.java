/*
 * A trimmed opportunity row: ids, name, amount, dates, probability, favourite flag, currency,
 * stage text, colour and display name. RelatedEntity and Owner share the inner RelatedEntities
 * type, which needs an enclosing instance to construct.
 */
package models;

import java.util.Date;

public class ModelOpportunityOfList {
    public Integer Id,
            Stage;

    public String Name;

    public Double Amount;

    public Date ModifiedDate,
                ExpectedClosingDate;

    public Integer Probability;

    public Boolean IsFavorite;

    public String  CurrencyName,
            CustomStage,
            Color,
            Displayname;


    public Integer Status;

    public RelatedEntities RelatedEntity,
                            Owner;

    public class RelatedEntities {

        public Boolean Own;

        public String Controller;

        public String Name;

        public Integer Id;
    }
}
