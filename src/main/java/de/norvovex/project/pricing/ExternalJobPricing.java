package de.norvovex.project.pricing;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.util.DateTime;

import de.norvovex.config.ProjectileDefault;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.Project;

import java.util.ArrayList;
import java.util.List;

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
		// The twin is always field + "2".
		if( !document.has( field + "2" ) ) {
			return;
		}
		// Without a stored version, as for a new document, the local price always gives the twin.
		Document stored = document.getDocumentBeforeUpdate();
		double rate = rate( document );
		// At rate 1.1, a twin changed to 110 sets the local price to 100. Otherwise a local price
		// of 100 sets the twin to 110.
		if( stored != null && !stored.getValue( field + "2" ).equals( document.getValue( field + "2" ) ) ) {
			// rate() never returns 0, so this never divides by zero.
			document.setValue( field, document.doubleValue( field + "2" ) / rate );
		} else {
			document.setValue( field + "2", document.doubleValue( field ) * rate );
		}
	}

	/**
	 * The external cost of the job's estimated time (EstimatedTime) at its external price, and the
	 * same in the project's currency.
	 */
	public static double[] getEstimatedExternalCost( Document job, ProjectileDefault settings, DateTime begin, DateTime end,
			ComputationCache recalculateCache, boolean ignoreResourceCost ) throws DatastoreException {
		double[] prices = getExternalPriceArray( job, settings, begin, end, recalculateCache, ignoreResourceCost );
		double time = job.doubleValue( "EstimatedTime" );
		// [0] is local and [1] is in the project's currency: 10 h at 80 with rate 1.2 gives 800
		// and 960.
		return new double[] { time * prices[0], time * prices[1] };
	}

	/**
	 * The external cost of the job's time trackings from begin to end (either may be null) at its
	 * external price: their booked time (Time) or, in the assessable modes, their AssessableTime.
	 */
	public static double getExternalCost( Document job, ProjectileDefault settings, DateTime begin, DateTime end,
			ComputationCache recalculateCache, boolean ignoreResourceCost, PricingMode mode ) throws DatastoreException {
		Application application = job.getApplication();
		Query query = Query.create( false, DocumentType.TIME_TRACKING );
		query.add( Query.exp( "Job", "=", new Value( job.createDocumentLink() ) ) );
		if( begin != null ) {
			query.add( Query.exp( "Date", ">=", new Value( begin ) ) );
		}
		if( end != null ) {
			query.add( Query.exp( "Date", "<=", new Value( end ) ) );
		}
		// All assessable modes read AssessableTime alike.
		String timeField = mode == PricingMode.ACTUAL_TIME ? "Time" : "AssessableTime";
		double cost = 0;
		for( Document timeTracking : application.perform( query ) ) {
			cost += timeTracking.doubleValue( timeField )
					* getExternalPrice( job, settings, timeTracking.dateTimeValue( "Date" ), recalculateCache, ignoreResourceCost );
		}
		return cost;
	}

	/**
	 * As getExternalCost( job, settings, begin, end, recalculateCache, ignoreResourceCost, mode ) for
	 * billing by the header at its date; the price sources are not dated, so the header, its date and
	 * the last flag change nothing.
	 */
	public static double getExternalCost( Document job, Document header, ProjectileDefault settings, DateTime begin, DateTime end,
			DateTime headerDate, ComputationCache recalculateCache, boolean ignoreResourceCost, PricingMode mode, boolean flag )
			throws DatastoreException {
		return getExternalCost( job, settings, begin, end, recalculateCache, ignoreResourceCost, mode );
	}

	/**
	 * The external hourly price of a job of that project, occupation and employee with those
	 * resources, from the first place that holds one: the job (ExternalPrice), the project's own
	 * price of the employee, the project's own price of the occupation (HourlyPrice each), the
	 * project (HourlyPrice), the employee (ExternalPrice), the occupation and the project's
	 * customer (HourlyPrice each); plus the price of each resource (PriceExternal of the project's own
	 * price of the resource, else of the resource). begin, end and the header are
	 * not used by the price sources, which are not dated.
	 */
	public static Pricings getExternalJobPricings( Application application, ProjectileDefault settings, Document job,
			DocumentLink projectLink, DocumentLink occupationLink, DocumentLink employeeLink, DocumentLink resourceItem,
			ValueList resourceItems, DateTime begin, DateTime end, Document header, ComputationCache recalculateCache )
			throws DatastoreException {
		PricingInformation pricing = new PricingInformation();
		pricing.rootDocument = job != null ? job.createDocumentLink() : null;
		// Each source below is asked only while workPriceSource is null, so the first source
		// holding a price wins, even a price of 0.
		if( job != null && job.hasValue( "ExternalPrice" ) && !job.getValue( "ExternalPrice" ).isNull() ) {
			pricing.setWorkPrice( job.doubleValue( "ExternalPrice" ), job.createDocumentLink() );
		}
		Document project = recalculateCache.getDocument( application, projectLink, false );
		if( pricing.workPriceSource == null && project != null ) {
			Project projectUtil = new Project( project );
			Document wise = projectUtil.getProjectWiseExternalPrice( key( application, employeeLink ), recalculateCache );
			if( !hasPrice( wise, "HourlyPrice" ) ) {
				wise = projectUtil.getProjectWiseOccupation( key( application, occupationLink ), recalculateCache );
			}
			if( !hasPrice( wise, "HourlyPrice" ) ) {
				// The project's own HourlyPrice is the last of the project-level sources.
				wise = project;
			}
			if( hasPrice( wise, "HourlyPrice" ) ) {
				pricing.setWorkPrice( wise.doubleValue( "HourlyPrice" ), wise.createDocumentLink() );
			}
		}
		if( pricing.workPriceSource == null ) {
			Document employee = recalculateCache.getDocument( application, employeeLink, false );
			Document occupation = recalculateCache.getDocument( application, occupationLink, false );
			// Without a project there is no customer to take a price from.
			Document customer = project != null ? recalculateCache.getDocument( application, project.documentLinkValue( "Customer" ), false ) : null;
			if( hasPrice( employee, "ExternalPrice" ) ) {
				pricing.setWorkPrice( employee.doubleValue( "ExternalPrice" ), employee.createDocumentLink() );
			} else if( hasPrice( occupation, "HourlyPrice" ) ) {
				pricing.setWorkPrice( occupation.doubleValue( "HourlyPrice" ), occupation.createDocumentLink() );
			} else if( hasPrice( customer, "HourlyPrice" ) ) {
				pricing.setWorkPrice( customer.doubleValue( "HourlyPrice" ), customer.createDocumentLink() );
			}
		}
		List<DocumentLink> resources = new ArrayList<DocumentLink>();
		// ResourceItem is priced first, then each of ResourceItems. A resource listed twice is
		// priced twice.
		if( resourceItem != null ) {
			resources.add( resourceItem );
		}
		for( int i = 0; resourceItems != null && i < resourceItems.size(); i++ ) {
			resources.add( resourceItems.get( i ).documentLinkValue() );
		}
		for( DocumentLink resource : resources ) {
			Document resourceDoc = recalculateCache.getDocument( application, resource, false );
			// The project's own price of a resource is looked up by the resource's Resource value.
			Document priceDoc = project != null && resourceDoc != null
					? new Project( project ).getProjectWiseResourceItem( resourceDoc.stringValue( "Resource" ), recalculateCache ) : null;
			if( !hasPrice( priceDoc, "PriceExternal" ) ) {
				priceDoc = resourceDoc;
			}
			// A resource without a price is left out rather than counted as 0.
			if( hasPrice( priceDoc, "PriceExternal" ) ) {
				pricing.resourcePrices.add( new PricingInformation.ResourcePricing( resource, priceDoc.createDocumentLink(),
						priceDoc.doubleValue( "PriceExternal" ) ) );
			}
		}
		Pricings pricings = new Pricings();
		pricings.add( pricing );
		return pricings;
	}

	/** The job's external hourly price at the date (see getExternalPriceArray). */
	public static double getExternalPrice( Document job, ProjectileDefault settings, DateTime date,
			ComputationCache recalculateCache, boolean ignoreResourceCost ) throws DatastoreException {
		return getExternalPriceArray( job, settings, date, date, recalculateCache, ignoreResourceCost )[0];
	}

	/**
	 * The job's external hourly price, with its resources' prices unless ignoreResourceCost, and the
	 * same in the project's currency at the job's rate (Rate).
	 */
	public static double[] getExternalPriceArray( Document job, ProjectileDefault settings, DateTime date, DateTime headerDate,
			ComputationCache recalculateCache, boolean ignoreResourceCost ) throws DatastoreException {
		Application application = job.getApplication();
		PricingInformation pricing = getExternalJobPricings( application, settings, job, job.documentLinkValue( "Project" ),
				job.documentLinkValue( "Occupation" ), job.documentLinkValue( "Employee" ),
				!job.getValue( "ResourceItem" ).isNull() ? job.documentLinkValue( "ResourceItem" ) : null,
				!job.getValue( "ResourceItems" ).isNull() ? job.collectionValue( "ResourceItems" ) : null,
				date, headerDate, null, recalculateCache ).get( 0 );
		// With ignoreResourceCost, the resources' prices are left out.
		double price = ignoreResourceCost ? pricing.getWorkPrice() : pricing.getTotalPrice();
		return new double[] { price, price * rate( job ) };
	}

	/** The external prices of a job of that project, occupation, employee and resources (see getExternalJobPricings). */
	public static List<PricingInformation> getHourlyPricesExternal( Application application, ProjectileDefault settings, Document job,
			DocumentLink projectLink, DocumentLink occupationLink, DocumentLink employeeLink, DocumentLink resourceItem,
			ValueList resourceItems, DateTime begin, DateTime end, Document header, ComputationCache recalculateCache )
			throws DatastoreException {
		return getExternalJobPricings( application, settings, job, projectLink, occupationLink, employeeLink, resourceItem,
				resourceItems, begin, end, header, recalculateCache ).asOldStyleList();
	}

	/** The hourly price of the job's resources (ResourceItem, ResourceItems) together. */
	public static double getResourcePrice( Document job, ComputationCache recalculateCache, DateTime date ) throws DatastoreException {
		// Without a job, employee or occupation, the work price can still come from the project.
		// Subtracting it leaves only the resources: 95 total less 80 work gives 15.
		PricingInformation pricing = getExternalJobPricings( job.getApplication(), null, null, job.documentLinkValue( "Project" ), null, null,
				!job.getValue( "ResourceItem" ).isNull() ? job.documentLinkValue( "ResourceItem" ) : null,
				!job.getValue( "ResourceItems" ).isNull() ? job.collectionValue( "ResourceItems" ) : null,
				date, date, null, recalculateCache ).get( 0 );
		return pricing.getTotalPrice() - pricing.getWorkPrice();
	}

	/**
	 * The project's currency or rate changed: its prices in its currency (HourlyPrice2, Budget2)
	 * follow, and its jobs take its currency and rate with their external price (ExternalPrice2).
	 */
	public static void inheritCurrencyChange( Document project ) throws DatastoreException, ApplicationException {
		// The rate is read once from the project. Each job is saved here, but the project is not.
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

	/** Whether the document is there and holds a price in the field. */
	private static boolean hasPrice( Document document, String field ) {
		return document != null && document.hasValue( field ) && !document.getValue( field ).isNull();
	}

	/** The key of the linked document; null where there is no link or no document. */
	private static String key( Application application, DocumentLink link ) {
		try {
			return link == null ? null : Links.getFirstKey( application, link );
		} catch( DataNotFoundException ex ) {
			return null;
		}
	}

	/** The document's rate (Rate); 1 where it has none. */
	private static double rate( Document document ) {
		// A missing or zero rate counts as 1, so converted amounts stay unchanged.
		return !document.getValue( "Rate" ).isNull() && document.doubleValue( "Rate" ) != 0 ? document.doubleValue( "Rate" ) : 1;
	}
	/**
	 * A line's amounts in the project's currency (UnitPrice2, AmountExternal2) at its rate (Rate):
	 * a new line takes them from its amounts, a changed line converts the side the user changed.
	 */
	public static void setProjectCurrencyAmount( Document line, boolean insert ) {
		for( String field : new String[] { "UnitPrice", "AmountExternal" } ) {
			// Lines without both the amount and its twin are skipped.
			if( !line.has( field ) || !line.has( field + "2" ) ) {
				continue;
			}
			if( insert ) {
				line.setValue( field + "2", line.doubleValue( field ) * rate( line ) );
			} else {
				convertChangedPrice( line, field );
			}
		}
	}

	/** The time a tracked cost is priced by. */
	public enum PricingMode {
		ACTUAL_TIME, ASSESSABLE_TIME, ASSESSABLE_TIME_JOB, ASSESSABLE_TIME_TT, ASSESSABLE_TIME_TT_BOOKED, ASSESSABLE_TIME_TT_TRACKED
	}

	/** The pricings of a job, one a price period (the price sources are not dated: one). */
	public static class Pricings extends ArrayList<PricingInformation> {

		/**
		 * Returns this list itself, so changes to either show in both.
		 */
		public List<PricingInformation> asOldStyleList() {
			return this;
		}
	}
}
