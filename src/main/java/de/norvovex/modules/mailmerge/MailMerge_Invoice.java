package de.norvovex.modules.mailmerge;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FilesetView;
import com.infodesire.v20.util.StringUtils;

import de.norvovex.projectile.Projectile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The letter source of an invoice for a mail merge: a CSV file, one row per invoice line with the
 * invoice's number and billing date, offered for download.
 */
public class MailMerge_Invoice {

	private final Application application;

	public MailMerge_Invoice( Application application ) {
		this.application = application;
	}

	/** Writes "&lt;name&gt;_&lt;Invoice&gt;.csv" into the invoice folder and offers it in a view. */
	public void createLetterSourceCSV( String name, Document invoice, View view ) {
		writeLetterSource( name, invoice, view, "Invoice", "DateBilled", "InvoiceLines" );
	}

	/**
	 * Writes "&lt;name&gt;_&lt;number&gt;.csv" into the invoice folder, one row per line of the
	 * document with its number and date, and offers it in a view captioned by the number field.
	 */
	void writeLetterSource( String name, Document document, View view, String numberField, String dateField, String linesField ) {
		// The first two header columns are named after the fields, so an offer's file starts with
		// Offer;OfferDate.
		StringBuilder csv = new StringBuilder( numberField + ";" + dateField + ";Position;Description;Quantity;AmountExternal\n" );
		for ( Value link : document.collectionValue( linesField ) ) {
			try {
				// A line that can't be read is logged and left out; the file is still written with
				// the other lines.
				Document line = application.getDocument( link.documentLinkValue() );
				csv.append( cell( document, numberField ) ).append( ';' ).append( cell( document, dateField ) ).append( ';' )
					.append( cell( line, "Position" ) ).append( ';' ).append( cell( line, "Description" ) ).append( ';' )
					.append( cell( line, "Quantity" ) ).append( ';' ).append( cell( line, "AmountExternal" ) ).append( '\n' );
			} catch ( DatastoreException | AccessException ex ) {
				application.log( ex );
			}
		}
		String fileName = StringUtils.purifyFileName( name + "_" + document.stringValue( numberField ) ) + ".csv";
		String folder = application.getComponentOfType( Projectile.class ).getInvoicePath();
		try {
			// The folder is made when missing. A failed write is shown in the view, and nothing is
			// offered.
			new File( folder ).mkdirs();
			Files.writeString( new File( folder, fileName ).toPath(), csv, StandardCharsets.UTF_8 );
		} catch ( IOException ex ) {
			view.showError( ex.getMessage() );
			return;
		}
		// Only the file name is added, so "$invoices/" has to lead to the same invoice folder the
		// file was written to.
		DownloadableFileset fileset = new DownloadableFileset( "$invoices/", application, false );
		fileset.add( fileName );
		application.show( new FilesetView( application, application.getCaption( "Application", numberField ), fileset, "_new" ) );
	}

	/** The field's text as a CSV cell: quoted, inner quotes doubled. */
	private static String cell( Document document, String field ) {
		// For example, the text Size 5" box becomes "Size 5"" box".
		return "\"" + document.stringValue( field ).replace( "\"", "\"\"" ) + "\"";
	}
}
