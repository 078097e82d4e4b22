/*
 * Names for a lead conversion with ExistingCompany and ExistingContact flags; Id and OwnerId
 * default to 0.
 */
package models;

public class ModelLeadConvert {
    public String CompanyName;
    public String ContactName;
    public boolean ExistingCompany;
    public boolean ExistingContact;
    public int Id;
    public String OpportunityName;
    public int OwnerId;
}
