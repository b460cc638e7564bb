// Stand-in for the host framework (com.infodesire), which can't be had: the mails of workflow steps,
// collected and then sent together: each goes into the outbox of the application's datastore.
package com.infodesire.v20.workflow;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.common.constants.NotificationType;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.mail.mail2.persistency.PersistentMail;
import com.infodesire.v20.mail.mail2.recipient.InternalMailRecpient;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.access.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectedWorkflowMails implements ApplicationComponent {

	private final List<PersistentMail> mails = new ArrayList<>();

	/**
	 * Collects a mail to the voters that are users, about the referenced documents, its subject made of
	 * the subject and the sub-subject; the host's further choices (kind, flags) change nothing here.
	 */
	public synchronized void add( Application application, Collection<? extends Voter> voters, Collection<Value> references,
			String subject, String subSubject, String text, NotificationType type, boolean flag, Object a, Object b ) {
		PersistentMail mail = PersistentMail.createNew( application, (byte) 1, "OUTBOX" );
		mail.setSubject( subject );
		mail.setText( subSubject + text );
		for( Voter voter : voters ) {
			if( voter instanceof WorkflowUser && ( (WorkflowUser) voter ).getRealUser() instanceof User ) {
				mail.addRecipient( new InternalMailRecpient( application.getAccessManager(), (User) ( (WorkflowUser) voter ).getRealUser() ) );
			}
		}
		for( Value reference : references ) {
			mail.addReference( reference.documentLinkValue() );
		}
		mails.add( mail );
	}

	/** Sends the collected mails, scheduled at the time: each is stored in the outbox. */
	public synchronized void send( DateTime scheduled ) throws DatastoreException {
		for( PersistentMail mail : mails ) {
			mail.setScheduled( scheduled );
			mail.store( "OUTBOX" );
		}
		mails.clear();
	}
}
