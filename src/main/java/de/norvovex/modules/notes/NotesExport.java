package de.norvovex.modules.notes;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.Projectile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Hands changed contacts to the Notes address book: a line an event, appended to
 * "Notes_Contacts.csv" in the "ExportDirectory" of the "Notes" customization.
 */
public final class NotesExport {

	private NotesExport() {
	}

	/**
	 * Appends the contact's event (0 changed, 1 new, 2 deleted): event, the contact's Number,
	 * ContactName and ContactFirstName and its customer's name (empty without customer). Without
	 * an export directory nothing is handed over.
	 */
	public static void appendContactEvents( int event, Document contact, Document customer ) {
		Application application = contact.getApplication();
		Document config = application.getComponentOfType( Projectile.class ).getCustomization( "Notes" );
		// Without the customization or its directory, nothing is written and no error is shown.
		if( config == null || config.getValue( "ExportDirectory" ).isNull() ) {
			return;
		}
		File file = new File( config.stringValue( "ExportDirectory" ), "Notes_Contacts.csv" );
		// The file is opened for appending, so events accumulate, and it is made when missing; the
		// directory itself has to exist. Lines end in CR LF.
		try( Writer writer = new OutputStreamWriter( new FileOutputStream( file, true ), StandardCharsets.UTF_8 ) ) {
			writer.write( event + ";" + contact.getValue( "Number" ).stringValue() + ";" + contact.getValue( "ContactName" ).stringValue()
				+ ";" + contact.getValue( "ContactFirstName" ).stringValue() + ";" + ( customer == null ? "" : customer.getDisplayName() ) + "\r\n" );
		} catch( IOException ex ) {
			// A write failure is only logged; the caller carries on.
			application.log( ex );
		}
	}
}
