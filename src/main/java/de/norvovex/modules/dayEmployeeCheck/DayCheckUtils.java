package de.norvovex.modules.dayEmployeeCheck;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.document.Document;

/**
 * Whether an employee's day has been checked: a DayEmployeeChecked record for the employee and
 * the day says so.
 */
public class DayCheckUtils {

	/** "Checked" when the day of the employee holds a check record, else "Not checked". */
	public static LocalizedString getDayCheckStatus( DateTime date, Document employee ) {
		Query query = new Query();
		query.setAccessControl( false );
		query.setDocumentType( "DayEmployeeChecked" );
		query.add( Query.exp( "Employee", "=", new Value( new DocumentLink( employee ) ) ) );
		query.add( Query.exp( "Date", "=", new Value( date.dateOnly() ) ) );
		boolean checked = employee.getApplication().performQuery( query ).getDocumentCount() > 0;
		return new LocalizedString( "TimeTracker", checked ? "Checked" : "Not checked" );
	}
}
