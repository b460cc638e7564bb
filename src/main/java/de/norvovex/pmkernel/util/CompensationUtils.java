package de.norvovex.pmkernel.util;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.WorkingTimeType;

/**
 * The compensation account of an employee: days off in lieu a year (the employee's Compensation),
 * changed by bookings (EmployeeTimeAccountChange of the EmployeeTimeAccountChangeType "Compensation") and taken as
 * spare time compensations (a whole or a half day).
 */
public class CompensationUtils {

	/**
	 * The compensation days left at the day: the entitlement and the bookings of the year before
	 * it, less the compensations taken in that year.
	 */
	public static double calculateCompensationAccount( Document employee, DateTime date ) {
		// The window ends before the day and begins the same day a year earlier, so the day itself
		// is not counted.
		DateTime begin = new DateTime( date );
		begin.add( java.util.Calendar.YEAR, -1 );
		// Bookings are summed from begin for one year, which is the same window that the taken
		// compensations below use.
		double account = getCompensationEntitlement( employee, begin ) + sumCompensationBookings( employee, begin );
		Query query = Query.create( false, "WorkingTime" );
		query.add( Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );
		query.add( Query.exp( "Date", ">=", new Value( begin ) ) );
		query.add( Query.exp( "Date", "<", new Value( date ) ) );
		for( Document taken : employee.getApplication().performQuery( query ) ) {
			String presence = taken.stringValue( "Presence" );
			// Any other presence leaves the account as it is. For example, an entitlement of 5,
			// bookings of 2, one whole day and one half day taken give 5 + 2 - 1 - 0.5 = 5.5.
			if( WorkingTimeType.SPARE_TIME_COMPENSATION.getName().equals( presence ) ) {
				account -= 1;
			} else if( WorkingTimeType.HALF_SPARE_TIME_COMPENSATION.getName().equals( presence ) ) {
				account -= 0.5;
			}
		}
		return account;
	}

	/** The compensation days a year the employee is entitled to (Compensation). */
	public static double getCompensationEntitlement( Document employee, DateTime beginYear ) {
		// Without a Compensation value the entitlement is 0.
		return employee.has( "Compensation" ) ? employee.doubleValue( "Compensation" ) : 0;
	}

	/** The compensation days booked for the year from its begin. */
	public static double sumCompensationBookings( Document employee, DateTime beginYear ) {
		DateTime endYear = new DateTime( beginYear );
		endYear.add( java.util.Calendar.YEAR, 1 );
		Query query = Query.create( false, "EmployeeTimeAccountChange" );
		query.add( Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );
		query.add( Query.exp( "EmployeeTimeAccountChangeType", "=", new Value( "Compensation" ) ) );
		// Begin is included and the end a year later is not, so adjacent years never share a
		// booking.
		query.add( Query.exp( "BookingDate", ">=", new Value( beginYear ) ) );
		query.add( Query.exp( "BookingDate", "<", new Value( endYear ) ) );
		double booked = 0;
		for( Document booking : employee.getApplication().performQuery( query ) ) {
			// Bookings are added with their sign, so a negative Amount lowers the account.
			booked += booking.doubleValue( "Amount" );
		}
		return booked;
	}
}
