package de.norvovex.figures.job;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.figures.AbstractFigure;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.project.pricing.JobPricing;
import de.norvovex.projectile.Projectile;

/**
 * Base of the job figures, and what they share with the figures over jobs: the job's planned time
 * and cost, lines of offers, orders and invoices naming the job, and its prices.
 */
public abstract class AbstractJobFigure extends AbstractFigure {

	/** The job's external hourly price at the day: in the local currency (0) or the project's (1). */
	public static double externalPrice( Projectile projectile, Document job, DateTime day, int currency ) throws DatastoreException {
		// The same day is given as both bounds, so the price in force on that one day is taken.
		// The currency argument indexes the returned price array.
		return ExternalJobPricing.getExternalPriceArray( job, projectile.getSettings(), day, day, projectile.getComputationCache(),
			false )[currency];
	}

	/** The lines of the type naming the job whose header (link) is dated within the days, meeting the expressions. */
	public static CollectionDocument jobLines( Document job, String line, String jobField, String operator, String link, String header,
		String dateField, DateTime from, DateTime to, QueryExpression... expressions ) {
		// The date bound applies to the header's dateField, not the line's. The line reaches its
		// header through link, and operator decides how jobField is compared with the link to this
		// job.
		return documents( job.getApplication(), line, header + "." + dateField, from, to, and( expressions,
			Query.exp( line + "." + link, "->", header ), Query.exp( line + "." + jobField, operator, new Value( job.createDocumentLink() ) ) ) );
	}

	/** The cost of the job's planned time at its employee's salary, within the days in the measure of their planned time. */
	public static double plannedSalary( Projectile projectile, Document job, DateTime from, DateTime to ) throws DatastoreException {
		double salary = new JobPricing( job, projectile.getComputationCache(), false, null, null, true ).getEstimatedSalary();
		double estimated = job.doubleValue( "EstimatedTime" );
		// With no bounded day, or no estimate, the whole estimated salary is returned. This also
		// keeps the division below from dividing by zero.
		if( from == null && to == null || estimated == 0 ) {
			return salary;
		}
		// Prorated by planned time: a salary of 1000 and 40 h estimated, with 10 h planned in the
		// window, give 250.
		return salary * plannedTime( projectile, job, from, to ) / estimated;
	}

	/**
	 * The job's planned time within the days: its estimated time spread over its planned days in
	 * the measure of its employee's working time; all of it when no day is bounded.
	 */
	public static double plannedTime( Projectile projectile, Document job, DateTime from, DateTime to ) {
		if( from == null && to == null ) {
			return job.doubleValue( "EstimatedTime" );
		}
		// An open bound becomes a far past or far future day, so a window open on one side still
		// reaches every planned day on that side.
		PersonDayTime start = new PersonDayTime( from == null ? new DateTime( 1900, 1, 1 ).getTime() : from.getTime(), 0 );
		PersonDayTime end = new PersonDayTime( to == null ? new DateTime( 9999, 12, 31 ).getTime() : to.getTime(), 1 );
		ComputationCache cache = projectile.getComputationCache();
		return new de.norvovex.pmkernel.Job( job ).getPlannedTime( projectile, start, end, cache, true );
	}

	/** The job's planned working days (Monday to Friday) within the days; none without planned dates. */
	public static int plannedWorkingDays( Document job, DateTime from, DateTime to ) {
		return workingDays( job.dateValue( "BeginDatePlanning" ), job.dateValue( "EndDatePlanning" ), from, to );
	}

	/** The cost of the hours tracked on the job within the days at its employee's salary. */
	public static double salary( Projectile projectile, Document job, DateTime from, DateTime to ) throws DatastoreException {
		ComputationCache cache = projectile.getComputationCache();
		return new JobPricing( job, cache, true, from, to, false ).getSalary( from, to, null, cache );
	}

	/** The first (or last) day time was tracked on the job; null before any. */
	public static Value trackedDay( Document job, boolean first ) {
		// Only bits with positive Time count, so zero-hour entries never move the first or last
		// day. Passing !first asks for the latest date when the last day is wanted.
		DateTime day = outerDate( timeBits( job, null, null, Query.exp( "Time", ">", new Value( 0.0 ) ) ), "Date", !first, null );
		return day == null ? new Value() : new Value( day );
	}

	/** The time bits' hours (timeField) at the job's external price of their day, in the currency (0 or 1). */
	public static double turnover( Projectile projectile, Document job, Iterable<Document> bits, String timeField,
		int currency ) throws DatastoreException {
		double turnover = 0;
		for( Document bit : bits ) {
			// Each bit is priced at its own day, so a price change inside the window is honoured:
			// 2 h at 100 and 3 h at 120 give 560.
			turnover += bit.doubleValue( timeField ) * externalPrice( projectile, job, bit.dateTimeValue( "Date" ), currency );
		}
		return turnover;
	}

}
