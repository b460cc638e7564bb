package de.norvovex.views.invoice;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

import de.norvovex.project.InvoiceHeader;
import de.norvovex.project.Project;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The address block and the info line of a printed invoice (and of the notes printed from it), as
 * placeholders of the print templates and their values.
 */
public final class PrintInvoice_Address {

	private PrintInvoice_Address() {
	}

	private static String text( Document document, String field ) {
		// A null document, a missing field and a null value all read as "", so every placeholder
		// gets a string, never null.
		return document != null && document.has( field ) && !document.getValue( field ).isNull() ? document.stringValue( field ) : "";
	}

	/**
	 * The recipient's address: the invoice's customer (the project's), its contact, street, postal
	 * code, city and country, and the whole block "Adresse", its lines broken for the output: a new
	 * line for the office templates, else an RTF paragraph.
	 */
	public static Map<String, String> writeAddress( Document invoice, Project project, Application application, byte outputType,
		boolean useOpenOffice ) {
		Document customer = new InvoiceHeader( invoice ).getCustomer();
		Document contact = null;
		// Only a set contact is followed. If it cannot be loaded or read, that is logged and the
		// contact's name stays empty.
		if ( invoice.has( "Contact" ) && !invoice.getValue( "Contact" ).isNull() ) {
			try {
				contact = invoice.followLink( "Contact", false );
			} catch ( DataNotFoundException | AccessException ex ) {
				application.log( ex );
			}
		}
		// "\\par " is the RTF paragraph mark; the space ends the control word.
		String lineBreak = useOpenOffice ? "\n" : "\\par ";
		// A LinkedHashMap keeps the placeholders in the order they are put.
		Map<String, String> fields = new LinkedHashMap<>();
		fields.put( "Firma", text( customer, "Name" ) );
		// Without a first name, " Name" trims to "Name"; without either it is "".
		fields.put( "Ansprechpartner", ( text( contact, "FirstName" ) + " " + text( contact, "Name" ) ).trim() );
		fields.put( "Strasse", text( customer, "Address" ) );
		fields.put( "PLZ", text( customer, "PostalCode" ) );
		fields.put( "Ort", text( customer, "City" ) );
		fields.put( "Land", text( customer, "Country" ) );
		StringBuilder block = new StringBuilder();
		// Postal code and city share one line, e.g. "12345 City", or just "City" when the code is
		// empty.
		for ( String line : new String[] { fields.get( "Firma" ), fields.get( "Ansprechpartner" ), fields.get( "Strasse" ),
			( fields.get( "PLZ" ) + " " + fields.get( "Ort" ) ).trim(), fields.get( "Land" ) } ) {
			// Empty lines are skipped, so the block has no blank lines.
			if ( !line.isEmpty() ) {
				// Breaks go between lines only, never before the first or after the last:
				// "Name\nStreet 1\n12345 City".
				block.append( block.length() > 0 ? lineBreak : "" ).append( line );
			}
		}
		fields.put( "Adresse", block.toString() );
		return fields;
	}

	/** The info line: the customer's number, the invoice's number and date. */
	public static Map<String, String> writeInfoLine( Document invoice ) {
		Map<String, String> fields = new LinkedHashMap<>();
		fields.put( "KundenNummer", text( new InvoiceHeader( invoice ).getCustomer(), "Number" ) );
		fields.put( "RechnungsNummer", text( invoice, "Description" ) );
		fields.put( "RechnungsDatum", text( invoice, "InvoiceDate" ) );
		return fields;
	}
}
