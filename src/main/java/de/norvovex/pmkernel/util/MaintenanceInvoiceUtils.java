package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.util.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maintenance invoices: their lines billed month by month (maintenance positions, each with its
 * month in MaintenancePosMonth) and the monthly revenues they bring.
 */
public final class MaintenanceInvoiceUtils {

	private MaintenanceInvoiceUtils() {
	}

	/**
	 * Writes the invoice's revenue per month (MonthlyRevenue: Invoice, Month, Amount), the sum of its
	 * maintenance positions of the month. Answers true, changing nothing, when revenues of the invoice
	 * exist and overwrite is not set; with overwrite they are replaced.
	 */
	public static boolean createMonthlyRevenues( Application application, Document invoiceHeader, View view, boolean overwrite ) throws Exception {
		Query query = Query.create( false, "MonthlyRevenue" );
		query.add( Query.exp( "Invoice", "=", new Value( invoiceHeader.createDocumentLink() ) ) );
		CollectionDocument old = application.performQuery( query );
		// True means existing revenues were kept. The caller can tell that apart from a fresh
		// write.
		if( old.getDocumentCount() > 0 && !overwrite ) {
			return true;
		}
		// With overwrite the old revenues are deleted before the new ones are summed, so none is
		// left twice.
		for( Document revenue : old ) {
			revenue.delete();
		}
		// The linked map keeps the months in the order their first line appears. Lines with the
		// same MaintenancePosMonth add up.
		Map<DateTime, Double> months = new LinkedHashMap<>();
		for( Value link : invoiceHeader.collectionValue( "InvoiceLines" ) ) {
			Document line = application.load( link.documentLinkValue() );
			if( !line.getValue( "MaintenancePosMonth" ).isNull() ) {
				months.merge( line.dateValue( "MaintenancePosMonth" ), line.doubleValue( "AmountExternal" ), Double::sum );
			}
		}
		for( Map.Entry<DateTime, Double> month : months.entrySet() ) {
			Document revenue = application.createDocument( "MonthlyRevenue" );
			revenue.setValue( "Invoice", new Value( invoiceHeader.createDocumentLink() ) );
			revenue.setValue( "Month", new Value( month.getKey() ) );
			// Rounding comes after summing, so 100.004 and 50.003 give 150.01.
			revenue.setValue( "Amount", new Value( Value.round( month.getValue(), 2 ) ) );
			revenue.save( true );
		}
		// False also when no line is a maintenance position and no revenue was written.
		return false;
	}

	/**
	 * Splits each line of the invoice that is no maintenance position yet into one position a month
	 * of the invoice's period (DateBegin to DateEnd), the amount shared evenly, the last month taking
	 * the rounding; the line itself becomes the first month's. The period must be given.
	 */
	public static void splitMaintenancePositions( Application application, Document invoiceHeader, View view ) throws Exception {
		for( String field : new String[] { "DateBegin", "DateEnd" } ) {
			if( invoiceHeader.getValue( field ).isNull() ) {
				view.showError( Phrase.mustNotBeEmpty( invoiceHeader.getCaption( field ) ) );
				return;
			}
		}
		List<DateTime> months = new ArrayList<>();
		DateTime end = invoiceHeader.dateValue( "DateEnd" );
		DateTime begin = invoiceHeader.dateValue( "DateBegin" );
		// Calendar.MONTH counts from 0, hence the +1. A period from mid-January to mid-March gives
		// the first of January, February and March.
		for( DateTime month = new DateTime( begin.get( Calendar.YEAR ), begin.get( Calendar.MONTH ) + 1, 1 ); !month.after( end ); ) {
			months.add( month );
			// A new object each month, because the list holds the previous one and adding to it
			// would change that entry.
			month = new DateTime( month );
			month.add( Calendar.MONTH, 1 );
		}
		ValueList lines = new ValueList();
		for( Value link : invoiceHeader.collectionValue( "InvoiceLines" ) ) {
			Document line = application.load( link.documentLinkValue() );
			// Every original link is kept in its place. The new positions follow their line.
			lines.add( link );
			// Lines already split stay as they are. With no month in the period, nothing is split.
			if( !line.getValue( "MaintenancePosMonth" ).isNull() || months.isEmpty() ) {
				continue;
			}
			double amount = line.doubleValue( "AmountExternal" );
			// 100 over 3 months gives 33.33 for the first two months and 100 - 66.66 = 33.34 for
			// the last.
			double share = Value.round( amount / months.size(), 2 );
			for( int m = 0; m < months.size(); m++ ) {
				// The line itself becomes the first month's position. Later months are new
				// Documents made from the line.
				Document position = m == 0 ? line : new Document( line );
				position.setValue( "MaintenancePosMonth", new Value( months.get( m ) ) );
				position.setValue( "AmountExternal", new Value( m == months.size() - 1 ? Value.round( amount - share * m, 2 ) : share ) );
				position.save( true, false );
				if( m > 0 ) {
					// The first month's link is already in the list as the original line.
					lines.add( new Value( position.createDocumentLink() ) );
				}
			}
		}
		// The whole list is replaced, so the order built above is the one stored.
		invoiceHeader.setValue( "InvoiceLines", lines );
		invoiceHeader.save( true );
		view.redisplay();
	}
}
