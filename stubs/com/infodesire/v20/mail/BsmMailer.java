// Stand-in for the host framework (com.infodesire), which can't be had: the mail server component.
// There is no mail transport here: a sent mail is kept in the datastore's "OUTBOX" folder.
package com.infodesire.v20.mail;

import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.Log;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.mail.mail2.Mail;
import com.infodesire.v20.mail.mail2.persistency.PersistentMail;

public class BsmMailer {

	/** The mailer's configuration, the configuration document "Mail"/"Default". */
	public MailConfig getConfig() {
		return new MailConfig( ConfigDatastore.readConfigDocument( "Mail", "Default" ) );
	}

	/** The mailer of the booted server. */
	public static BsmMailer getInstance() {
		return Server.getServer().getComponentOfType( BsmMailer.class );
	}

	/** Puts the mail into the outbox; a mail that can't be stored is an error in the log. */
	public void send( Mail mail, Log log ) {
		try {
			mail.toPersistentMail().store( "OUTBOX" );
		} catch( DatastoreException ex ) {
			log.error( new LocalizedString( "Mail", "Mail could not be sent: $0", ex.getMessage() ) );
		}
	}

	/** Puts the mail into the outbox; a mail that can't be stored is an error in the log. */
	public void send( PersistentMail mail, MemoryLog log ) {
		try {
			mail.store( "OUTBOX" );
		} catch( DatastoreException ex ) {
			log.error( new LocalizedString( "Mail", "Mail could not be sent: $0", ex.getMessage() ) );
		}
	}
}
