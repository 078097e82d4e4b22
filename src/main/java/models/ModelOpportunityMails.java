/*
 * Lists mails, each with send and read dates, recipient, subject, body and the sending individual.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelOpportunityMails {

    public List<Mail> Mails;

    public class Mail {

        public Date SendDate;

        public Date ReadDate;

        public String ToEmail;

        public String Subject;

        public String Body;

        public ModelRelatedEntitiesCrmEntity FromIndividual;
    }
}
