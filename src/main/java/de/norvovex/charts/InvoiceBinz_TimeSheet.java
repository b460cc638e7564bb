package de.norvovex.charts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringUtils;

import de.norvovex.charts.invoice.ReportTimeSheet;
import de.norvovex.pmkernel.util.BillingUtils;
import de.norvovex.projectile.Projectile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The time sheet of an invoice or delivery note: the time trackings of the jobs its lines bill
 * (their Source), within its period (DateBegin to DateEnd, either open), one row each with date,
 * employee, assessable time and description, and their sum; written as RTF to the invoice folder
 * and shown in a view captioned with the file.
 */
public class InvoiceBinz_TimeSheet {

	private final Application application;
	/**
	 * Set only by the two-argument constructor; timeSheet(header) relies on it for the invoice
	 * path.
	 */
	private Projectile projectile;

	public InvoiceBinz_TimeSheet( Application application ) {
		this.application = application;
	}

	/** A time sheet for the application and component it is made with. */
	public InvoiceBinz_TimeSheet( Application application, Projectile projectile ) {
		this( application );
		this.projectile = projectile;
	}

	/** The time sheet of the header, for the application and component it was made with. */
	public void timeSheet( Document header ) throws ApplicationException {
		timeSheet( header, projectile, application );
	}

	public void timeSheet( Document header, Projectile projectile, Application application ) throws ApplicationException {
		// A missing bound leaves that side of the period open.
		DateTime begin = header.getValue( "DateBegin" ).isNull() ? null : header.dateValue( "DateBegin" );
		DateTime end = header.getValue( "DateEnd" ).isNull() ? null : header.dateValue( "DateEnd" );
		StringBuilder text = new StringBuilder( "{\\rtf1\\ansi " + header.getDisplayName() + "\\par\n" );
		double sum = 0;
		// The lines field follows the header type: "InvoiceHeader" reads "InvoiceLines",
		// "DeliveryNoteHeader" reads "DeliveryNoteLines".
		for( Value line : header.collectionValue( header.getType().replace( "Header", "" ) + "Lines" ) ) {
			DocumentLink source = application.load( line.documentLinkValue() ).documentLinkValue( "Source" );
			// Lines with no source, or a source that is not a job, add no rows.
			if( source == null || !source.getType().equals( "Job" ) ) {
				continue;
			}
			for( Document timeBit : BillingUtils.getTimeTrackings( application.load( source ), null, begin, end, null, false, null, (byte) 0, null ) ) {
				// The total covers every row written. Two lines billing the same job list its
				// trackings twice and count them twice.
				sum += timeBit.doubleValue( "AssessableTime" );
				// A missing date or employee leaves that cell empty; only the description goes
				// through rtfText.
				text.append( timeBit.getValue( "Date" ).isNull() ? "" : timeBit.dateValue( "Date" ).getDateString() ).append( "\\tab " )
					.append( timeBit.getValue( "Employee" ).isNull() ? "" : application.getCaption( timeBit.documentLinkValue( "Employee" ) ) ).append( "\\tab " )
					.append( StringUtils.printPrecision( timeBit.doubleValue( "AssessableTime" ), 2 ) ).append( "\\tab " )
					.append( ReportTimeSheet.rtfText( timeBit.stringValue( "Description" ) ) ).append( "\\par\n" );
			}
		}
		// Two tabs put the total under the time column, the third.
		text.append( "\\tab \\tab " ).append( StringUtils.printPrecision( sum, 2 ) ).append( "\\par\n}" );
		// One file per header type and id; a new run overwrites the previous file.
		Path file = Path.of( projectile.getInvoicePath(), "TimeSheet_" + header.getType() + "_" + header.getId() + ".rtf" );
		try {
			Files.createDirectories( file.getParent() );
			// A character that ISO-8859-1 cannot hold makes writeString fail; the failure is
			// rethrown below.
			Files.writeString( file, text, StandardCharsets.ISO_8859_1 );
		} catch( IOException ex ) {
			throw new ApplicationException( "The time sheet can't be written to " + file, ex );
		}
		View result = new View( application );
		result.setDocument( header );
		result.setCaption( file.toString() );
		application.show( result );
	}
}
