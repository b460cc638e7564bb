package de.norvovex.project.pricing;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.project.Project;

import java.util.ArrayList;
import java.util.List;

/**
 * Turnover of projects from their invoices.
 */
public class Turnover {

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

}
