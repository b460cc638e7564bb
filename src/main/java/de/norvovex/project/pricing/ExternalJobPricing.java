package de.norvovex.project.pricing;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

import de.norvovex.project.Project;

/**
 * Prices of projects and jobs in two currencies: a price field ("HourlyPrice") in the local currency
 * and its twin ("HourlyPrice2") in the document's currency (Currency) at its rate (Rate).
 */
public class ExternalJobPricing {

	/**
	 * Converts the price the user changed into its twin: a changed twin (against the stored version)
	 * gives the local price, else the local price gives the twin. Only for documents with a twin.
	 */
	public static void convertChangedPrice( Document document, String field ) {
		if( !document.has( field + "2" ) ) {
			return;
		}
		Document stored = document.getDocumentBeforeUpdate();
		double rate = rate( document );
		if( stored != null && !stored.getValue( field + "2" ).equals( document.getValue( field + "2" ) ) ) {
			document.setValue( field, document.doubleValue( field + "2" ) / rate );
		} else {
			document.setValue( field + "2", document.doubleValue( field ) * rate );
		}
	}

	/**
	 * The project's currency or rate changed: its prices in its currency (HourlyPrice2, Budget2)
	 * follow, and its jobs take its currency and rate with their external price (ExternalPrice2).
	 */
	public static void inheritCurrencyChange( Document project ) throws DatastoreException, ApplicationException {
		double rate = rate( project );
		project.setValue( "HourlyPrice2", project.doubleValue( "HourlyPrice" ) * rate );
		project.setValue( "Budget2", project.doubleValue( "Budget" ) * rate );
		for( Document job : new Project( project ).getJobs( false, false ) ) {
			job.setValue( "Currency", project.getValue( "Currency" ) );
			job.setValue( "Rate", project.getValue( "Rate" ) );
			job.setValue( "ExternalPrice2", job.doubleValue( "ExternalPrice" ) * rate );
			job.save( true );
		}
	}

	/** The document's rate (Rate); 1 where it has none. */
	private static double rate( Document document ) {
		return document.hasValue( "Rate" ) && document.doubleValue( "Rate" ) != 0 ? document.doubleValue( "Rate" ) : 1;
	}
}
