package de.norvovex.project.pricing;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.project.Project;
import de.norvovex.projectile.Projectile;

import java.util.ArrayList;
import java.util.List;

/**
 * Turnover of projects from their invoices.
 */
public class Turnover {

	/**
	 * The turnover of the invoice lines (AmountExternal) whose invoice (Invoice) is dated from begin
	 * to end, either bound open when missing; with onlyRelevant lines on earnings accounts not
	 * relevant for figures (NotRelevantForFigures) are left out.
	 */
	public static double calculateTurnover( CollectionDocument invoiceLines, DateTime begin, DateTime end, boolean accessControl,
			boolean onlyRelevant ) {
		double turnover = 0;
		for( Document line : invoiceLines ) {
			try {
				Document invoice = line.followLink( "Invoice", accessControl );
				DateTime date = invoice == null ? null : invoice.dateTimeValue( "InvoiceDate" );
				// The account is looked up only with onlyRelevant and a set EarningsAccount.
				// Otherwise it stays null, which passes the relevance check below.
				Document account = onlyRelevant && !line.getValue( "EarningsAccount" ).isNull() ? line.followLink( "EarningsAccount", accessControl ) : null;
				// Both bounds are inclusive, so an invoice dated exactly on begin or end counts. A
				// line whose invoice is missing or has no date never counts.
				if( date != null && ( begin == null || !date.before( begin ) ) && ( end == null || !date.after( end ) )
						&& ( account == null || !account.booleanValue( "NotRelevantForFigures" ) ) ) {
					turnover += line.doubleValue( "AmountExternal" );
				}
			} catch( DatastoreException | AccessException ex ) {
				// A line that can't be read is logged and left out, and the sum goes on with the
				// other lines.
				line.getApplication().log( ex );
			}
		}
		return turnover;
	}

	/**
	 * The invoice date of the project's first billed invoice (with deep of its subprojects too), null
	 * when none is billed.
	 */
	public static DateTime getFirstBilledDate( Application application, Document project, boolean deep, boolean accessControl ) {
		List<QueryExpression> billed = new ArrayList<QueryExpression>();
		billed.add( Query.exp( "InvoiceStatus", "=", new Value( InvoiceStatus.BILLED.toString() ) ) );
		DateTime first = null;
		for( Document invoice : new Project( project ).getActualOfType( deep, accessControl, "InvoiceHeader", null, billed ) ) {
			DateTime date = invoice.dateTimeValue( "InvoiceDate" );
			// The earliest date wins and invoices without a date are ignored. On equal dates the
			// first one found is kept.
			if( date != null && ( first == null || date.before( first ) ) ) {
				first = date;
			}
		}
		return first;
	}

	/**
	 * The amount planned for the project (with deep for its subprojects too), as a line billing the
	 * whole project takes it: the external cost of its jobs' estimated time at their external prices.
	 */
	public static double getPlannedAmountWithProjectLines( Document project, boolean deep ) {
		Application application = project.getApplication();
		Projectile projectile = application.getComponentOfType( Projectile.class );
		double amount = 0;
		// Jobs are read without access control, whatever the caller's rights.
		for( Document job : new Project( project ).getActualOfType( deep, false, "Job" ) ) {
			try {
				// Only the first entry of the returned array is summed.
				amount += ExternalJobPricing.getEstimatedExternalCost( job, projectile.getSettings(), null, null,
					projectile.getComputationCache(), false )[0];
			} catch( DatastoreException ex ) {
				// A job that can't be priced is logged and left out of the sum.
				application.log( ex );
			}
		}
		return amount;
	}

}
