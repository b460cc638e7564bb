// Stand-in for the host framework (com.infodesire), which can't be had: a mail kept in a folder of
// the datastore, as a "Mail" document (Folder, Subject, Text, Scheduled, Recipients, References).
package com.infodesire.v20.mail.mail2.persistency;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.mail.mail2.MailRecipient;
import com.infodesire.v20.util.DateTime;

public class PersistentMail {

	private final Document document;

	private PersistentMail( Document document ) {
		this.document = document;
	}

	/** Adds the part: a link to the references, a text as a further line of the mail's text. */
	public void addPart( com.infodesire.v20.mail.mail2.base.SimpleMailPart part ) {
		if( part.getLink() != null ) {
			addReference( part.getLink() );
		} else {
			String text = document.stringValue( "Text" );
			document.setValue( "Text", text.isEmpty() ? part.getText() : text + "\n" + part.getText() );
		}
	}

	/** Attaches the file, kept by its path; a file that can't be read can't be attached. */
	public void addAttachment( java.io.File file ) throws java.io.IOException {
		if( !file.canRead() ) {
			throw new java.io.IOException( "Cannot read " + file );
		}
		document.collectionValue( "Attachments" ).add( new Value( file.getPath() ) );
	}

	public void addRecipient( MailRecipient recipient ) {
		document.collectionValue( "Recipients" ).add( new Value( recipient.toString() ) );
	}

	public void addReference( DocumentLink reference ) {
		document.collectionValue( "References" ).add( new Value( reference ) );
	}

	/** A new mail of the type in the folder of the application's datastore. */
	public static PersistentMail createNew( Application application, byte type, String folder ) {
		Document document = new Document( application, "Mail" );
		document.setValue( "Folder", folder );
		return new PersistentMail( document );
	}

	public void setScheduled( DateTime scheduled ) {
		document.setValue( "Scheduled", scheduled );
	}

	public void setSubject( String subject ) {
		document.setValue( "Subject", subject );
	}

	public void setText( String text ) {
		document.setValue( "Text", text );
	}

	/** Stores the mail in the folder. */
	public void store( String folder ) throws DatastoreException {
		document.setValue( "Folder", folder );
		document.getApplication().getDefaultDatastore().store( document );
	}
}
