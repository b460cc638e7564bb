package de.norvovex.modules.skyrix;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FilesetView;

import de.norvovex.projectile.Projectile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.StringJoiner;

/**
 * Exports customers for import into the Skyrix groupware: a CSV file in the invoice folder, a
 * line a customer, offered for download.
 */
public class SkyrixCustomerExport {

	/**
	 * These set the column order of the CSV; the header line and every row follow it.
	 */
	static final String[] FIELDS = { "Name", "Address", "PostalCode", "City", "Country", "PhoneNumber", "FaxNumber", "Email" };

	public static void exportCustomers( Application application, CollectionDocument customers ) throws IOException {
		write( application, "Skyrix_Customers.csv", FIELDS, customers );
	}

	/**
	 * Writes a header line of the fields and a line a document, separated by ';' and quoted; a link
	 * is written as its document's name. In the web front end the file is offered for download.
	 */
	static void write( Application application, String fileName, String[] fields, CollectionDocument documents )
		throws IOException {
		// Header names are written unquoted and values quoted. Every line, the last included, ends
		// with CRLF.
		StringBuilder csv = new StringBuilder( String.join( ";", fields ) ).append( "\r\n" );
		for( Document document : documents.getDocuments() ) {
			StringJoiner line = new StringJoiner( ";" );
			for( String field : fields ) {
				DocumentLink link = document.documentLinkValue( field );
				// A linked field is written as the linked document's caption, not its key.
				String text = link == null ? document.stringValue( field ) : application.getCaption( link );
				// Inner quotes are doubled as CSV requires: a"b becomes "a""b".
				line.add( "\"" + text.replace( "\"", "\"\"" ) + "\"" );
			}
			csv.append( line ).append( "\r\n" );
		}
		File folder = new File( application.getComponentOfType( Projectile.class ).getInvoicePath() );
		folder.mkdirs();
		// The folder is created if missing. A file of the same name is overwritten on every
		// export.
		Files.write( new File( folder, fileName ).toPath(), csv.toString().getBytes( StandardCharsets.UTF_8 ) );
		// Only the web front end gets the download view; elsewhere the file is just written.
		if( application instanceof ServletApplication ) {
			DownloadableFileset file = new DownloadableFileset( "$invoices/", (ServletApplication) application, false );
			file.add( fileName );
			application.show( new FilesetView( (ServletApplication) application, fileName, file, "_new" ) );
		}
	}
}
