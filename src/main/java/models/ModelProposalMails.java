/*
 * Lists Mail entries, each with a subject, send and read dates, a sender, a body and a recipient
 * address. Mail is an inner class and needs an enclosing instance.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelProposalMails {

	public List<Mail> Mails;

	public class Mail {

		public String Subject;
		public Date SendDate;
		public Date ReadDate;
		public ModelRelatedEntitiesCrmEntity  FromIndividual;
		public String Body;
		public String ToEmail;
	}

}
