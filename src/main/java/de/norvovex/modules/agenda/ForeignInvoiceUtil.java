package de.norvovex.modules.agenda;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.projectile.Projectile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Hands supplier invoices to the Agenda bookkeeping export: a line an invoice, appended to
 * "Agenda_ForeignInvoices.csv" in the "ExportDirectory" of the "Agenda" customization.
 */
public final class ForeignInvoiceUtil {

	private ForeignInvoiceUtil() {
	}

	/**
	 * Books the invoice: its description, total and credit side (H), or, once cancelled, the debit
	 * side (S) reversing it. Without an export directory nothing is booked.
	 */
	public static void bookInvoice( Document foreignInvoice ) {
		Application application = foreignInvoice.getApplication();
		Document config = application.getComponentOfType( Projectile.class ).getCustomization( "Agenda" );
		if( config == null || config.getValue( "ExportDirectory" ).isNull() ) {
			return;
		}
		// Only the CANCELLED status books the debit side; every other status, including none,
		// books H.
		boolean cancelled = InvoiceStatus.CANCELLED.toString().equals( foreignInvoice.getValue( "InvoiceStatus" ).stringValue() );
		File file = new File( config.stringValue( "ExportDirectory" ), "Agenda_ForeignInvoices.csv" );
		// Opened to append, so each call adds a line; ISO-8859-1 encoding and CRLF line ends.
		try( Writer writer = new OutputStreamWriter( new FileOutputStream( file, true ), StandardCharsets.ISO_8859_1 ) ) {
			// The German locale writes the total with a decimal comma, e.g. 1234.5 as 1234,50.
			writer.write( String.format( Locale.GERMANY, "%s;%.2f;%s\r\n", foreignInvoice.stringValue( "Description" ),
				foreignInvoice.doubleValue( "InvoiceTotal" ), cancelled ? "S" : "H" ) );
		} catch( IOException ex ) {
			// A write failure goes to the application's handler, not to the caller.
			application.handleException( ex );
		}
	}
}
