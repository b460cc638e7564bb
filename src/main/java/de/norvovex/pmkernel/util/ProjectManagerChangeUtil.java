package de.norvovex.pmkernel.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.mail.BsmMailer;
import com.infodesire.v20.mail.mail2.base.SimpleMail;
import com.infodesire.v20.mail.mail2.base.SimpleMailEnvelope;
import com.infodesire.v20.mail.mail2.base.SimpleMailPart;
import com.infodesire.v20.mail.mail2.recipient.EMailRecipient;
import com.infodesire.v20.mail.mail2.recipient.InternalMailRecpient;

/**
 * Tells employees that they took a role (a field such as ProjectLeader) in a project.
 */
public class ProjectManagerChangeUtil {

	/**
	 * Mails the employee, to the inbox of its user and to its mail address, that it is the project's
	 * role now, with a link to the project. An employee without a user gets none.
	 */
	public static void sendMail( DocumentLink employeeLink, Document project, String role ) {
		Application application = project.getApplication();
		try {
			Document employee = application.getDocument( employeeLink );
			// The user is looked up in the employee's client by the name held in the employee's
			// Employee field.
			User user = application.getAccessManager().getUserByName( employee.getClientId(), employee.stringValue( "Employee" ) );
			if( user == null ) {
				return;
			}
			// The current user is the sender.
			SimpleMailEnvelope envelope = new SimpleMailEnvelope( new InternalMailRecpient( application.getAccessManager(), application.getUser() ) );
			envelope.addRecipient( new InternalMailRecpient( application.getAccessManager(), user ) );
			// The inbox copy always goes out; the mail copy only when the user has an address.
			if( user.getEmail() != null ) {
				envelope.addRecipient( new EMailRecipient( user.getEmail() ) );
			}
			// The subject, number then description, also fills $1 of the body text.
			String subject = "Projekt " + project.stringValue( "Number" ) + " " + project.stringValue( "Description" );
			SimpleMail mail = new SimpleMail( application, envelope, subject, (byte) 1 );
			// $0 is the caption of the role's field in the Project template, so role must name a
			// field of that template.
			mail.addPart( new SimpleMailPart( new LocalizedString( "Mail", "You have been entered as $0 of $1.",
				application.getCaption( "Project", role ), subject ).toStringThis( application.getLanguage() ) ) );
			mail.addPart( new SimpleMailPart( project.createDocumentLink() ) );
			// Messages from sending are collected in a log local to this call.
			MemoryLog log = new MemoryLog( application );
			( (BsmMailer) application.getComponentOfType( BsmMailer.class ) ).send( mail, log );
		} catch( DatastoreException | AccessException ex ) {
			application.log( ex );
		}
	}
}
