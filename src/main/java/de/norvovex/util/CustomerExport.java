package de.norvovex.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * The export of a customer's master data into a semicolon separated file in the download folder
 * ("charts") of the installation: a header line with the field names, then a line per customer.
 */
public class CustomerExport {

	private static final String[] FIELDS = { "Customer1", "Debtor", "Address", "PostalCode", "City", "Country", "PhoneNumber" };

	private final Application application;
	/** The name of the written file in the download folder. */
	public String filename;

	public CustomerExport( Application application ) {
		this.application = application;
	}

	private File file() {
		// The path is built from filename on every call, so writeFileHeader must run before any
		// line is written.
		return new File( Fullname.fullname( "charts" ), filename );
	}

	private void write( String line, StandardOpenOption option ) throws ApplicationException {
		try {
			// The folder is created if missing before each write.
			file().getParentFile().mkdirs();
			// Lines end in CRLF and are UTF-8. CREATE with the given option: the header truncates
			// an existing file, data lines append.
			Files.write( file().toPath(), ( line + "\r\n" ).getBytes( StandardCharsets.UTF_8 ), StandardOpenOption.CREATE,
				StandardOpenOption.WRITE, option );
		} catch( IOException ex ) {
			application.log( ex );
			throw new ApplicationException( "The customer export can't be written: " + file(), ex );
		}
	}

	/** Appends the customer's line, its fields in header order, semicolons in values replaced by commas. */
	public void writeFileData( Document customer ) throws ApplicationException {
		StringBuilder line = new StringBuilder();
		for( String field : FIELDS ) {
			String value = customer.has( field ) && !customer.getValue( field ).isNull() ? customer.stringValue( field ) : "";
			// No semicolon goes before the first field. Line breaks are removed so each customer
			// stays on one line.
			line.append( field == FIELDS[0] ? "" : ";" ).append( value.replace( ';', ',' ).replace( "\r", "" ).replace( '\n', ' ' ) );
		}
		write( line.toString(), StandardOpenOption.APPEND );
	}

	/** Starts the file, named after the customer, with the header line. */
	public void writeFileHeader( Document customer ) throws ApplicationException {
		// A later export for the same customer name overwrites this file.
		filename = "Customer_" + StringUtils.purifyFileName( customer.stringValue( "Customer1" ) ) + ".csv";
		write( String.join( ";", FIELDS ), StandardOpenOption.TRUNCATE_EXISTING );
	}
}
