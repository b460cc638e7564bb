package de.norvovex.util.eloexport;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import java.io.IOException;
import java.io.Writer;

/**
 * The invoice as XML for the archive (ELO): its number, billing date, customer, net amount and
 * lines, marked as a cancellation where it is one.
 */
public class EloExport {

	private final Document invoiceHeader;
	private final Application application;

	public EloExport( Document invoiceHeader, Application application ) {
		this.invoiceHeader = invoiceHeader;
		this.application = application;
	}

	/** Writes the XML to the writer and answers it. */
	public Writer getContent( Writer writer, boolean cancel ) throws IOException {
		// Only the text fields are escaped. The amount and the flag are written as Java prints
		// them: 1234.5 as "1234.5", 10000000.0 as "1.0E7", the flag as "true" or "false".
		writer.write( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Invoice number=\"" + xml( invoiceHeader.stringValue( "Invoice" ) )
			+ "\" date=\"" + xml( invoiceHeader.stringValue( "DateBilled" ) ) + "\" customer=\"" + xml( invoiceHeader.stringValue( "Customer" ) )
			+ "\" amount=\"" + invoiceHeader.doubleValue( "InvoiceAmount" ) + "\" cancellation=\"" + cancel + "\">\n" );
		for( Value link : invoiceHeader.collectionValue( "InvoiceLines" ) ) {
			try {
				Document line = application.load( link.documentLinkValue() );
				writer.write( "  <Line amount=\"" + line.doubleValue( "AmountExternal" ) + "\">" + xml( line.stringValue( "Description" ) ) + "</Line>\n" );
			} catch( Exception ex ) {
				application.log( ex );
			}
		}
		writer.write( "</Invoice>\n" );
		return writer;
	}

	private static String xml( String text ) {
		// "&" is replaced first so the entities added after it are not escaped again. A null text
		// becomes "".
		return text == null ? "" : text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
	}
}
