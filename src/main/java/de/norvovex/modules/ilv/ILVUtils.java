package de.norvovex.modules.ilv;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.Phrase;

import de.norvovex.modules.export.util.ExportUtils;

/**
 * Internal service charging (ILV): internal billing between units, reckoned in man-days.
 */
public class ILVUtils {

	/** Hours of one man-day. */
	public static final double HOURS_PER_DAY = 8;

	/**
	 * Appends the invoice to "ilv.csv" in the invoice folder for the internal accounting: its
	 * number, the man-days of its lines (their Hours over HOURS_PER_DAY), its net amount and the
	 * mode (1 billing, 2 cancellation, the amounts then negated). Only an internal invoice, one
	 * naming the ordering unit's project (ILVProject), is exported.
	 */
	public static void exportILVData( Document invoiceHeader, byte mode ) throws Exception {
		// An invoice whose template lacks ILVProject, or whose ILVProject is empty, writes no row.
		if( !invoiceHeader.has( "ILVProject" ) || invoiceHeader.getValue( "ILVProject" ).isNull() ) {
			return;
		}
		Application application = invoiceHeader.getApplication();
		double hours = 0;
		for( Value link : invoiceHeader.collectionValue( "InvoiceLines" ) ) {
			hours += application.load( link.documentLinkValue() ).doubleValue( "Hours" );
		}
		// Any mode other than 2 counts as a billing, with positive values.
		int sign = mode == 2 ? -1 : 1;
		// Rows are number;days;amount;mode. For example, 20 hours in mode 2 give 20 / 8 = 2.5
		// man-days, written negated as -2.5, and an amount of 1000 is written as -1000.
		String row = invoiceHeader.stringValue( "Invoice" ) + ";" + Value.round( sign * hours / HOURS_PER_DAY, 3 ) + ";"
			+ Value.round( sign * invoiceHeader.doubleValue( "InvoiceAmount" ), 2 ) + ";" + mode + "\n";
		ExportUtils.append( invoiceHeader, null, "ilv", row );
	}

	/**
	 * The counter booking of an internal invoice: a direct cost on the ordering unit's project
	 * (ILVProject) of the invoice's net amount, described by its number, linked back in "Invoice";
	 * shown. An error in the view when the invoice names no ordering project.
	 */
	public static void generateCounterBooking( View view, Document invoiceHeader ) throws Exception {
		Application application = invoiceHeader.getApplication();
		// The check comes before the cost is created, so no direct cost is stored without a
		// project.
		if( !invoiceHeader.has( "ILVProject" ) || invoiceHeader.getValue( "ILVProject" ).isNull() ) {
			view.showError( Phrase.mustNotBeEmpty( invoiceHeader.getCaption( "ILVProject" ) ) );
			return;
		}
		Document cost = application.createDocument( "DirectCost" );
		cost.setValue( "Project", invoiceHeader.getValue( "ILVProject" ) );
		cost.setValue( "Invoice", new Value( invoiceHeader.createDocumentLink() ) );
		cost.setValue( "Description", invoiceHeader.stringValue( "Invoice" ) );
		// The invoice's amount is taken as it stands, with whatever sign it holds.
		cost.setValue( "Amount", invoiceHeader.getValue( "InvoiceAmount" ) );
		cost.save( true );
		application.show( cost );
	}

	/**
	 * A new line charging internal effort takes the effort key of its source (EffortKey: which
	 * internal effort it is charged as), where both have one and the line has none yet.
	 */
	public static void setEffortKey( Document line ) {
		// The line is left as it is when its template has no EffortKey, when a key is already set,
		// or when it has no source.
		if( !line.hasValue( "EffortKey" ) || !line.getValue( "EffortKey" ).isNull() || line.getValue( "Source" ).isNull() ) {
			return;
		}
		try {
			// A source that can't be loaded or read is logged, and the line keeps its empty key.
			Document source = line.followLink( "Source", false );
			if( source != null && source.hasValue( "EffortKey" ) ) {
				line.setValue( "EffortKey", source.getValue( "EffortKey" ) );
			}
		} catch( DataNotFoundException | AccessException ex ) {
			line.getApplication().log( ex );
		}
	}

}
