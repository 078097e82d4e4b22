/*
 * Reports a lead conversion with an id and name for each of the lead, company, contact and
 * opportunity, an overall Result flag that defaults to false, and failure messages. Opportunity
 * failures are kept as a list.
 */
package models;

import java.util.List;

public class ModelLeadConvertPost {
    public IdName Company;
    public IdName Contact;
    public FailMessage IndividualFail;
    public IdName Lead;
    public IdName Opportunity;
    public List<FailMessage> OpportunityFails;
    public FailMessage PartyFail;
    public boolean Result;

    public class FailMessage {
        public String Message;
    }

    public class IdName {
        public int Id;
        public String Name;
    }
}
