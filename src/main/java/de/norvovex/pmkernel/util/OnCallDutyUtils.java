package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.DocumentType;

/**
 * The on-call duty account of an employee: the hours tracked on jobs of on-call duty, each job
 * crediting its share of them (its OnCallDuty in percent), changed by bookings
 * (EmployeeTimeAccountChange of the EmployeeTimeAccountChangeType "OnCallDuty").
 */
public class OnCallDutyUtils {

	/** The on-call duty hours at the day: those credited and booked in the year before it. */
	public static double calculateOnCallDutyAccount( Document employee, DateTime date ) {
		Application application = employee.getApplication();
		DateTime begin = new DateTime( date );
		// The window is one calendar year back: for a date of 15 March it runs from 15 March of
		// the year before, inclusive, up to the date itself, exclusive.
		begin.add( java.util.Calendar.YEAR, -1 );
		double account = 0;
		Query bookings = Query.create( false, "EmployeeTimeAccountChange" );
		bookings.add( Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );
		bookings.add( Query.exp( "EmployeeTimeAccountChangeType", "=", new Value( "OnCallDuty" ) ) );
		bookings.add( Query.exp( "BookingDate", ">=", new Value( begin ) ) );
		bookings.add( Query.exp( "BookingDate", "<", new Value( date ) ) );
		for ( Document booking : application.performQuery( bookings ) ) {
			account += booking.doubleValue( "Amount" );
		}
		Query timeBits = Query.create( false, DocumentType.TIME_BIT );
		timeBits.add( Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );
		timeBits.add( Query.exp( "Date", ">=", new Value( begin ) ) );
		timeBits.add( Query.exp( "Date", "<", new Value( date ) ) );
		// Time bits are taken in the same window as the bookings, so both parts of the account
		// cover the same year.
		for ( Document timeBit : application.performQuery( timeBits ) ) {
			// A time bit without a job, or whose job has no OnCallDuty, credits nothing.
			Document job = timeBit.getValue( "Job" ).isNull() ? null : application.getDocument( timeBit.documentLinkValue( "Job" ) );
			if ( job != null && !job.getValue( "OnCallDuty" ).isNull() ) {
				// OnCallDuty is a percentage: 8 hours on a job of 25 credit 8 * 25 / 100 = 2
				// hours.
				account += timeBit.doubleValue( "Time" ) * job.doubleValue( "OnCallDuty" ) / 100;
			}
		}
		return account;
	}
}
