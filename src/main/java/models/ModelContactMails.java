/*
 * Holds a list of mails, each with subject, body, sender, recipient and send and read dates; the
 * inner Mail class needs an enclosing instance to construct.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelContactMails {

    public List<Mail> Mails;

    public class Mail {
        public String Body;
        public ModelRelatedEntitiesCrmEntity FromIndividual;
        public Date ReadDate;
        public Date SendDate;
        public String Subject;
        public String ToEmail;
    }
}
