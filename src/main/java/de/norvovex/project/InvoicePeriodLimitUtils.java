package de.norvovex.project;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringUtils;

import de.norvovex.pmkernel.InvoiceStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The amounts a project may invoice in a period: its budget limits ("BudgetLimit", DateBegin to
 * DateEnd) allow the external costs they plan (ExternalJobCosts and ExternalMiscCosts).
 */
public class InvoicePeriodLimitUtils {

	private InvoicePeriodLimitUtils() {
	}

	/**
	 * A message for each budget limit of the invoice's project whose period holds the invoice
	 * (its InvoiceDate, else DateEnd) and whose allowed external amount the net amounts of the
	 * project's invoices in the period, not cancelled, this one included, pass. Empty for an
	 * invoice without project or date.
	 */
	public static List<LocalizedString> findPeriodAmountExccesses( Document invoiceHeader ) {
		List<LocalizedString> excesses = new ArrayList<>();
		DateTime date = date( invoiceHeader );
		if( invoiceHeader.getValue( "Project" ).isNull() || date == null ) {
			return excesses;
		}
		Query limits = Query.create( false, "BudgetLimit" );
		limits.add( "Project", "=", invoiceHeader.getValue( "Project" ) );
		Query invoices = Query.create( false, "InvoiceHeader" );
		invoices.add( "Project", "=", invoiceHeader.getValue( "Project" ) );
		invoices.add( "InvoiceStatus", "!=", new Value( InvoiceStatus.CANCELLED.toString() ) );
		for( Document limit : invoiceHeader.getApplication().performQuery( limits ) ) {
			DateTime begin = limit.dateTimeValue( "DateBegin" );
			DateTime end = limit.dateTimeValue( "DateEnd" );
			// A limit missing either date is skipped. Both bounds are included, so an invoice
			// dated on DateBegin or DateEnd counts.
			if( begin == null || end == null || date.before( begin.dateOnly() ) || end.dateOnly().before( date ) ) {
				continue;
			}
			// The invoice's own amount, as it is now. In the loop it is skipped by id so it isn't
			// counted twice.
			double sum = invoiceHeader.doubleValue( "InvoiceAmount" );
			// The invoice query runs again for each limit. Invoices without InvoiceDate and
			// DateEnd never count.
			for( Document other : invoiceHeader.getApplication().performQuery( invoices ) ) {
				DateTime otherDate = date( other );
				if( !other.getId().equals( invoiceHeader.getId() ) && otherDate != null
					&& !otherDate.before( begin.dateOnly() ) && !end.dateOnly().before( otherDate ) ) {
					sum += other.doubleValue( "InvoiceAmount" );
				}
			}
			double allowed = limit.doubleValue( "ExternalJobCosts" ) + limit.doubleValue( "ExternalMiscCosts" );
			// Compared at two decimals, so 1000.004 against 1000.00 is no excess.
			if( Value.round( sum, 2 ) > Value.round( allowed, 2 ) ) {
				excesses.add( new LocalizedString( "Validity",
					"The invoices of the period $0 to $1 amount to $2 and exceed its limit of $3",
					begin.getDateString(), end.getDateString(), StringUtils.printPrecision( sum, 2 ),
					StringUtils.printPrecision( allowed, 2 ) ) );
			}
		}
		return excesses;
	}

	private static DateTime date( Document invoiceHeader ) {
		// InvoiceDate, else DateEnd. The time of day is dropped so only days are compared.
		Value date = invoiceHeader.getValue( invoiceHeader.getValue( "InvoiceDate" ).isNull() ? "DateEnd" : "InvoiceDate" );
		return date.isNull() ? null : date.dateTimeValue().dateOnly();
	}
}
