/*
 * List of mails, each with subject, body, recipient address, send and read dates, and sender.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelCompanyMails {

    public List<Mail> Mails;

    public class Mail {
        public String Subject;
        public String Body;
        public String ToEmail;
        public Date SendDate;
        public Date ReadDate;
        public ModelRelatedEntitiesCrmEntity FromIndividual;
    }
}
