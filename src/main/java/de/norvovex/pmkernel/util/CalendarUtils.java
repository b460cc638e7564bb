package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.Calendar;
import de.norvovex.pmkernel.document.CalendarDocument;

/**
 * Finds the working calendars of the branches.
 */
public class CalendarUtils {

	/**
	 * The calendar of the branch; when the branch has none and useStandard is set, the standard
	 * calendar (the one without a branch). Null when there is none.
	 */
	public static Calendar getCalendar( String filiale, Application application, boolean useStandard ) {
		// A null or empty branch skips the branch lookup and falls through to the standard
		// calendar, whatever useStandard says.
		if( filiale != null && !filiale.isEmpty() ) {
			Query query = Query.create( false, "Calendar" );
			query.add( Query.exp( "Filiale", "=", Value.create( filiale ) ) );
			CollectionDocument calendars = application.performQuery( query );
			// With several calendars for the branch, the first the query returns is taken.
			if( calendars.getDocumentCount() > 0 ) {
				return new CalendarDocument( calendars.getDocument( 0 ) );
			}
			if( !useStandard ) {
				return null;
			}
		}
		// All calendars are read and the first whose Filiale is null or empty counts as the
		// standard one.
		Query query = Query.create( false, "Calendar" );
		CollectionDocument calendars = application.performQuery( query );
		for( int i = 0; i < calendars.getDocumentCount(); i++ ) {
			String branch = calendars.getDocument( i ).stringValue( "Filiale" );
			if( branch == null || branch.isEmpty() ) {
				return new CalendarDocument( calendars.getDocument( i ) );
			}
		}
		return null;
	}
}
