package de.norvovex.modules.dayEmployeeCheck;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.DayEmployeeCheckedStatus;

import java.util.Calendar;

/**
 * The check of an employee's tracked days: one DayEmployeeChecked record (Employee, Date, Status)
 * a day says whether the manager approved or rejected its times.
 */
public class DayCheckUtils {

	/** Records the status for every day from begin to end, both included. */
	public static void checkDays( DateTime begin, DateTime end, Document employee, DayEmployeeCheckedStatus status )
			throws DatastoreException {
		// Both ends are cut to the date, so a time of day can't drop the last day. From the 1st to
		// the 3rd gives three records.
		DateTime day = begin.dateOnly();
		DateTime last = end.dateOnly();
		for( ; !day.after( last ); day.add( Calendar.DAY_OF_MONTH, 1 ) ) {
			CollectionDocument records = records( day, employee );
			// An existing record of the day is overwritten, so repeated checks add no duplicates.
			// Only the first match is updated.
			Document record = records.getDocumentCount() > 0 ? records.getDocument( 0 )
					: employee.getApplication().createDocument( "DayEmployeeChecked" );
			record.setValue( "Employee", new DocumentLink( employee ) );
			// Stored as its own DateTime, since the loop advances day in place.
			record.setValue( "Date", new DateTime( day ) );
			// The enum name is stored and read back by getDayCheckStatus as a caption key.
			record.setValue( "Status", status.name() );
			record.save();
		}
	}

	/** The status of the employee's day: "APPROVED" or "REJECTED" as recorded, else "Not checked". */
	public static LocalizedString getDayCheckStatus( DateTime date, Document employee ) {
		CollectionDocument records = records( date.dateOnly(), employee );
		String status = records.getDocumentCount() > 0 ? records.getDocument( 0 ).stringValue( "Status" ) : null;
		// No record or an empty status gives "Not checked"; otherwise the stored name is the
		// caption key.
		return new LocalizedString( "TimeTracker", status == null || status.isEmpty() ? "Not checked" : status );
	}

	private static CollectionDocument records( DateTime day, Document employee ) {
		Query query = new Query();
		// Access control is off, so the lookup finds records whatever the current user may see.
		query.setAccessControl( false );
		query.setDocumentType( "DayEmployeeChecked" );
		query.add( Query.exp( "Employee", "=", new Value( new DocumentLink( employee ) ) ) );
		// Matches the exact date value. Records are found only when stored date-only, as checkDays
		// writes them.
		query.add( Query.exp( "Date", "=", new Value( day ) ) );
		return employee.getApplication().performQuery( query );
	}
}
