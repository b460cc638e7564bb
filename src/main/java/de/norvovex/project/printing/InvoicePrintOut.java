package de.norvovex.project.printing;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.StringUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Prints invoices and delivery notes as RTF.
 */
public final class InvoicePrintOut {

	private InvoicePrintOut() {
	}

	/**
	 * Writes the document to the file as RTF: its caption and name, one row a line (of an
	 * InvoiceHeader its InvoiceLines, of a DeliveryNote its DeliveryNoteLines) with Description,
	 * Hours and AmountExternal, and its net amount (InvoiceAmount, DeliveryNoteAmount). The link
	 * is where the user fetches the file; the mode and the two options are the host's. queueMode is
	 * set when the print could not be done and waits in the error queue, so the file is not offered.
	 */
	public static void print( String fileName, Document document, String link, byte mode, Object options, boolean flag,
		Value queueMode ) {
		Application application = document.getApplication();
		String kind = document.getType().replace( "Header", "" );
		StringBuilder text = new StringBuilder( "{\\rtf1\\ansi " );
		text.append( rtf( application.getCaption( "Template", document.getType() ) + " " + document.getDisplayName() ) ).append( "\\par\n" );
		for( Value line : document.collectionValue( kind + "Lines" ) ) {
			try {
				Document lineDocument = application.getDocument( line.documentLinkValue() );
				text.append( rtf( lineDocument.stringValue( "Description" ) ) ).append( "\\tab " )
					.append( StringUtils.printPrecision( lineDocument.doubleValue( "Hours" ), 2 ) ).append( "\\tab " )
					.append( StringUtils.printPrecision( lineDocument.doubleValue( "AmountExternal" ), 2 ) ).append( "\\par\n" );
			} catch( DatastoreException | AccessException ex ) {
				application.log( ex );
			}
		}
		text.append( "\\tab \\tab " ).append( StringUtils.printPrecision( document.doubleValue( kind + "Amount" ), 2 ) ).append( "\\par\n}" );
		try {
			Files.writeString( Path.of( fileName ), text, StandardCharsets.ISO_8859_1 );
		} catch( IOException ex ) {
			application.log( ex );
			queueMode.setValue( true );
		}
	}

	private static String rtf( String text ) {
		return text == null ? "" : text.replace( "\\", "\\\\" ).replace( "{", "\\{" ).replace( "}", "\\}" );
	}
}
