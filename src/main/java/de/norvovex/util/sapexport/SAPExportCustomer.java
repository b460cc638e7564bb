package de.norvovex.util.sapexport;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The export of customers to SAP through an exchange folder: a record file per customer, which SAP
 * takes up (and removes). While a customer's record still lies in the folder, no further one is written.
 */
public class SAPExportCustomer {

	private final Application application;
	private final File folder;
	private final Charset charset;

	/** With no folder the one the setting bsm.sapExportPath names, else "sapexport"; with no charset UTF-8. */
	public SAPExportCustomer( Application application, File folder, Charset charset ) {
		this.application = application;
		this.folder = folder != null ? folder : new File( Fullname.fullname( System.getProperty( "bsm.sapExportPath", "sapexport" ) ) );
		this.charset = charset != null ? charset : StandardCharsets.UTF_8;
	}

	private SAPExportResultType export( Document customer, String action ) {
		File file = new File( folder, "Customer_" + customer.getId() + ".txt" );
		// A file still lying there means SAP has not taken up the last record. The answer is LOCK,
		// and nothing is queried or written.
		if( file.exists() ) {
			return SAPExportResultType.LOCK;
		}
		// Any other customer with the same Customer1 makes this DUPLICATE. The customer itself may
		// be among the results; with no results the check passes.
		Query query = Query.create( "Customer" );
		query.add( Query.exp( "Customer1", "=", new Value( customer.stringValue( "Customer1" ) ) ) );
		CollectionDocument same = application.performQuery( query );
		for( int i = 0; i < same.getDocumentCount(); i++ ) {
			if( !customer.getId().equals( same.getDocument( i ).getId() ) ) {
				return SAPExportResultType.DUPLICATE;
			}
		}
		// A record looks like "NEW;42;;Name;Street 1;12345;City;DE": the action, the id, then the
		// six fields in this order.
		StringBuilder record = new StringBuilder( action ).append( ';' ).append( customer.getId() );
		for( String field : new String[] { "Debtor", "Customer1", "Address", "PostalCode", "City", "Country" } ) {
			// A missing or null field gives an empty column, so every record has eight columns.
			String value = customer.has( field ) && !customer.getValue( field ).isNull() ? customer.stringValue( field ) : "";
			// Semicolons inside a value become commas so they cannot shift the columns.
			record.append( ';' ).append( value.replace( ';', ',' ) );
		}
		try {
			folder.mkdirs();
			// The line ends in CRLF and is encoded in the chosen charset. An existing file would
			// be overwritten, but the check above returns first.
			Files.write( file.toPath(), ( record + "\r\n" ).getBytes( charset ) );
			return SAPExportResultType.SUCCESS;
		} catch( IOException ex ) {
			application.log( ex );
			return SAPExportResultType.ERROR;
		}
	}

	/** Writes the request of a new debtor number for the customer. */
	public SAPExportResultType getDebtorNumberForCustomer( Document customer ) {
		return export( customer, "NEW" );
	}

	/** Writes the update of the customer's record under its debtor number. */
	public SAPExportResultType updateCustomer( Document customer ) {
		return export( customer, "UPDATE" );
	}
}
