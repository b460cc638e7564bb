package de.norvovex.project.pricing;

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
	 * The turnover of the invoice lines: the sum of their billed amounts (AmountExternal) dated
	 * from begin to end, both inclusive and open on a null side. A line is dated by its invoice's
	 * InvoiceDate with byInvoiceDate, else by its own Date; the invoice is read with or without
	 * access control. A line without a date counts only when there are no bounds.
	 */
	public static double calculateTurnover( CollectionDocument lines, DateTime begin, DateTime end, boolean accessControl,
		boolean byInvoiceDate ) {
		double turnover = 0;
		for( Document line : lines ) {
			DateTime date = line.dateTimeValue( "Date" );
			if( byInvoiceDate ) {
				Document invoice = line.followLink( "Invoice", accessControl );
				date = invoice == null ? null : invoice.dateTimeValue( "InvoiceDate" );
			}
			if( ( begin == null && end == null ) || date != null && ( begin == null || !date.before( begin ) ) && ( end == null || !date.after( end ) ) ) {
				turnover += line.doubleValue( "AmountExternal" );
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
		for( Document job : new Project( project ).getActualOfType( deep, false, "Job" ) ) {
			try {
				amount += ExternalJobPricing.getEstimatedExternalCost( job, projectile.getSettings(), null, null,
					projectile.getComputationCache(), false )[0];
			} catch( DatastoreException ex ) {
				application.log( ex );
			}
		}
		return amount;
	}

}
