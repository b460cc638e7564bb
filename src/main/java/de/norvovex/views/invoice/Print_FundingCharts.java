package de.norvovex.views.invoice;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FilesetView;
import com.infodesire.v20.util.StringUtils;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.projectile.Projectile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The papers of a funded project's invoice, written as text into the invoice folder and offered
 * for download: the request for reimbursement (its lines and amount) and the proof of usage (the
 * time bits it billed).
 */
public final class Print_FundingCharts {

	private Print_FundingCharts() {
	}

	/** The proof of usage: date, employee and assessable time of each time bit the invoice billed, and their sum. */
	public static void printProof( View view, Document invoiceHeader ) throws IOException {
		Application application = invoiceHeader.getApplication();
		// Only time bits linked to this invoice header are read, sorted by Date.
		Query query = Query.create( false, DocumentType.TIME_BIT );
		query.add( Query.exp( "InvoiceHeader", "=", new Value( invoiceHeader.createDocumentLink() ) ) );
		query.sort( "Date", true );
		StringBuilder text = new StringBuilder( invoiceHeader.stringValue( "Invoice" ) + "\n" );
		// The sum adds the unformatted times and is formatted once, at the end.
		double sum = 0;
		for( Document timeBit : application.performQuery( query ) ) {
			sum += timeBit.doubleValue( "AssessableTime" );
			text.append( timeBit.stringValue( "Date" ) ).append( '\t' ).append( timeBit.stringValue( "Employee" ) ).append( '\t' )
				.append( StringUtils.printPrecision( timeBit.doubleValue( "AssessableTime" ), 2 ) ).append( '\n' );
		}
		// Two tabs put the sum under the time column of the rows above.
		text.append( '\t' ).append( '\t' ).append( StringUtils.printPrecision( sum, 2 ) ).append( '\n' );
		offer( view, "ProofOfUsage_", invoiceHeader, text );
	}

	/** The request for reimbursement: description and amount of each line, and the invoice's net amount. */
	public static void printReimbursement( View view, Document invoiceHeader ) throws Exception {
		Application application = invoiceHeader.getApplication();
		StringBuilder text = new StringBuilder( invoiceHeader.stringValue( "Invoice" ) + "\n" );
		for( Value link : invoiceHeader.collectionValue( "InvoiceLines" ) ) {
			// Unlike the proof, a line that fails to load throws and aborts the print before any
			// file is written.
			Document line = application.load( link.documentLinkValue() );
			text.append( line.stringValue( "Description" ) ).append( '\t' )
				.append( StringUtils.printPrecision( line.doubleValue( "AmountExternal" ), 2 ) ).append( '\n' );
		}
		// One tab puts the total under the amounts. It is the invoice's InvoiceAmount, not the sum
		// of the printed lines.
		text.append( '\t' ).append( StringUtils.printPrecision( invoiceHeader.doubleValue( "InvoiceAmount" ), 2 ) ).append( '\n' );
		offer( view, "Reimbursement_", invoiceHeader, text );
	}

	private static void offer( View view, String prefix, Document invoiceHeader, CharSequence text ) throws IOException {
		Application application = invoiceHeader.getApplication();
		// The name is the prefix, the invoice number made fit for a file name, and ".txt".
		// Printing the same invoice again overwrites the earlier file.
		String fileName = prefix + StringUtils.purifyFileName( invoiceHeader.stringValue( "Invoice" ) ) + ".txt";
		File folder = new File( application.getComponentOfType( Projectile.class ).getInvoicePath() );
		// The folder is made if missing; if that fails, the write below throws.
		folder.mkdirs();
		Files.writeString( new File( folder, fileName ).toPath(), text, StandardCharsets.UTF_8 );
		DownloadableFileset fileset = new DownloadableFileset( "$invoices/", application, false );
		fileset.add( fileName );
		application.show( new FilesetView( application, application.getCaption( "Template", "InvoiceHeader" ), fileset, "_new" ) );
	}
}
