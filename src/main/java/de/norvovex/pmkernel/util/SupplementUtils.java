package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

import de.norvovex.project.Employee;

/**
 * Supplements confirmed with the tracked times: hours of the flexible time account paid off or
 * forfeited.
 */
public class SupplementUtils {

	/**
	 * Takes the hours paid off and those forfeited from the employee's flexible time account on
	 * the day (see Employee.transferTimes), noted with the supplement; with reverse they are given
	 * back. No hours book nothing.
	 */
	public static void bookTimes( Application application, Document employee, Document supplement, double paidOffTime,
			double forfeitTime, DateTime date, boolean reverse ) throws DatastoreException {
		Employee account = new Employee( employee );
		// The supplement's display name goes into both notes, so each booking can be traced back
		// to it.
		String note = supplement.getDisplayName();
		// Each kind is transferred on its own, and only when it has hours; zero books nothing.
		if( paidOffTime != 0 ) {
			// Reverse passes the negated hours, so the same values booked and then reversed give
			// 3.5 and then -3.5.
			Employee.transferTimes( "Flexible Time", null, reverse ? -paidOffTime : paidOffTime,
				application.getCaption( "PaidOffTime" ) + " " + note, date, account );
		}
		if( forfeitTime != 0 ) {
			Employee.transferTimes( "Flexible Time", null, reverse ? -forfeitTime : forfeitTime,
				application.getCaption( "ForfeitTime" ) + " " + note, date, account );
		}
	}
}
