package de.norvovex.modules.datev;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.Projectile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Hands documents to the DATEV export: a line a document, appended to the export files in the
 * "ExportDirectory" of the "Datev" customization. Bookings (receipts, drives, invoices) go to the
 * booking file, master data (customers, contacts) to the master data file.
 */
public final class DatevExport {

	private DatevExport() {
	}

	/**
	 * Books the document: its amount ("Amount", a line's "AmountExternal" or a period cost position's
	 * "AmountPartTotal"), debit (S) or, for a cancellation, credit (H), the date, its type and id as
	 * the receipt field (a period cost position's those of its period cost) and its description.
	 * Master data (booking false) writes the document's id and caption.
	 */
	public static void dokumentBuchen( Document document, boolean cancel, boolean booking ) throws DatevException {
		Projectile projectile = document.getApplication().getComponentOfType( Projectile.class );
		Document config = projectile.getCustomization( "Datev" );
		if( config == null || config.getValue( "ExportDirectory" ).isNull() ) {
			throw new DatevException( "No DATEV export directory configured" );
		}
		File directory = new File( config.stringValue( "ExportDirectory" ) );
		// An existing directory is used as it is; otherwise it is created with its parents. If
		// creation fails, the export stops with an exception.
		if( !directory.isDirectory() && !directory.mkdirs() ) {
			throw new DatevException( "DATEV export directory can't be created" );
		}
		// A period cost position is recognised by its PeriodCost field. All positions of one
		// period cost then share one receipt.
		DocumentLink periodCost = document.has( "PeriodCost" ) ? document.documentLinkValue( "PeriodCost" ) : null;
		// The receipt is "type-id" of the period cost or of the document itself.
		String receipt = periodCost != null ? periodCost.getType() + "-" + periodCost.getId() : document.getType() + "-" + document.getId();
		String line;
		if( booking ) {
			// Without a ReceiptDate the booking is dated today.
			DateTime date = !document.getValue( "ReceiptDate" ).isNull() ? document.dateValue( "ReceiptDate" ) : new DateTime();
			// The first set field among Amount, AmountExternal and AmountPartTotal is used; none
			// set gives 0.
			double amount = !document.getValue( "Amount" ).isNull() ? document.doubleValue( "Amount" )
				: !document.getValue( "AmountExternal" ).isNull() ? document.doubleValue( "AmountExternal" )
				: !document.getValue( "AmountPartTotal" ).isNull() ? document.doubleValue( "AmountPartTotal" ) : 0d;
			// The German locale gives a decimal comma without grouping, so 1234.5 is written as
			// "1234,50". "ddMM" turns 3 March into "0303".
			line = String.format( Locale.GERMANY, "%.2f;%s;%s;%s;%s", amount, cancel ? "H" : "S",
				new SimpleDateFormat( "ddMM" ).format( date.getTime() ), receipt,
				!document.getValue( "Description" ).isNull() ? document.stringValue( "Description" ) : "" );
		} else {
			line = receipt + ";" + document.getApplication().getCaption( document.createDocumentLink() );
		}
		File file = new File( directory, booking ? "EXTF_Buchungsstapel.csv" : "EXTF_Stammdaten.csv" );
		// Opened in append mode for every call and closed again. Each line is written in
		// ISO-8859-1 and ends in CRLF.
		try( Writer writer = new OutputStreamWriter( new FileOutputStream( file, true ), StandardCharsets.ISO_8859_1 ) ) {
			writer.write( line + "\r\n" );
		} catch( IOException ex ) {
			throw new DatevException( "DATEV export file can't be written", ex );
		}
	}
}
