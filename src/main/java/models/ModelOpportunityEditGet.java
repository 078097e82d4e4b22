/*
 * Holds the opportunity fields for editing, using its own nested RelatedEntities and RelatedEntity
 * types instead of the shared ModelRelatedEntities. Owner reuses the RelatedEntities shape. The
 * single RelatedEntity also carries ClassName, LastName and Displayname. Both nested types are
 * inner classes.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelOpportunityEditGet {

    public int Id;

    public Double Amount;

    public Date ExpectedClosingDate;

    /**
     * Boxed here, while ModelOpportunity keeps CustomStageId as an int, so a null value is
     * possible.
     */
    public Integer CustomStageId;

    public String Name;

    public Integer Probability;

    public Date EnteredDate;

    public Date ModifiedDate;

    public Integer Status;

    public List<String> ReadersIdToString;

    public List<String> WritersIdToString;

    public RelatedEntity RelatedEntity;

    public String CurrencyName;

    public List<RelatedEntities> RelatedEntities;

    public String Description;

    public String CustomStageName;

    public RelatedEntities Owner;

    public List<String> Tags;

    public Integer Stage;

    public class RelatedEntities {

        public Boolean Own;

        public String Controller;

        public String Name;

        public Integer Id;
    }

    public class RelatedEntity {

        public Boolean Own;

        public String ClassName;

        public String Name;

        public String LastName;

        public String Displayname;

        public Integer Id;


    }
}
