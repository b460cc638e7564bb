package de.norvovex.modules.staffTransfer;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.project.EmployeeContractCache;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

/**
 * Staff transfers: a project of a branch of its own (Filiale) takes the members of its team to that
 * branch for its period (TargetBegin to TargetEnd).
 */
public class StaffTransferUtils {

	/**
	 * The messages on team members of a transfer project who are in the team of another transfer
	 * project of an overlapping period; null when there are none or the project transfers no one.
	 */
	public static String[] checkProjectValidity( Document project ) {
		// Projects without a Filiale or a full period transfer no one, so they are not checked.
		if( !isTransfer( project ) ) {
			return null;
		}
		List<String> messages = new ArrayList<>();
		for( Value member : project.collectionValue( "ProjectTeam" ) ) {
			Query query = Query.create( false, "Project" );
			// This finds every project with the member in its team; the loop below keeps only
			// other transfer projects.
			query.add( Query.exp( "ProjectTeam", "contains", member ) );
			for( Document other : project.getApplication().performQuery( query ) ) {
				// Two periods overlap when each begins no later than the other ends. Ends count as
				// inside, so a period from the 1st to the 10th clashes with one from the 10th to
				// the 20th.
				if( !other.equalKeys( project ) && isTransfer( other )
					&& other.dateValue( "TargetBegin" ).compare( project.dateValue( "TargetEnd" ) ) <= 0
					&& project.dateValue( "TargetBegin" ).compare( other.dateValue( "TargetEnd" ) ) <= 0 ) {
					// There is one message per member and clashing project, so a member in two
					// other transfers gives two messages.
					messages.add( project.getApplication().getCaption( "Validity", "Employee is transferred to another project in this period" )
						+ ": " + member + ", " + other.stringValue( "Number" ) );
				}
			}
		}
		return messages.isEmpty() ? null : messages.toArray( new String[0] );
	}

	/**
	 * The branch the employee is transferred to on the date: the Filiale of the transfer project
	 * whose team holds the employee in its period; null when no transfer covers the date. The
	 * employee's transfer projects are kept in projectsCache by their begin, read when it is empty.
	 */
	public static String getProjectFiliale( Document employee, DateTime date, EmployeeContractCache contractsCache,
			SortedMap<DateTime, Document> projectsCache ) {
		// Only an empty map triggers the read; a filled one is used as this employee's projects as
		// it stands. Pass a fresh map per employee.
		if( projectsCache.isEmpty() ) {
			Query query = Query.create( false, "Project" );
			query.add( Query.exp( "ProjectTeam", "contains", new Value( new DocumentLink( employee ) ) ) );
			for( Document project : employee.getApplication().performQuery( query ) ) {
				if( isTransfer( project ) ) {
					// Projects are keyed by begin, so of two transfers starting at the same moment
					// only the last one read is kept.
					projectsCache.put( project.dateValue( "TargetBegin" ), project );
				}
			}
		}
		DateTime day = date.dateOnly();
		// headMap excludes its bound; one millisecond past the day's start takes in projects
		// beginning at that start.
		for( Document project : projectsCache.headMap( new DateTime( day.getTime().getTime() + 1 ) ).values() ) {
			// Projects are searched from the earliest begin, and the first whose end day is not
			// before the date wins. The end day itself still counts.
			if( day.compare( project.dateValue( "TargetEnd" ).dateOnly() ) <= 0 ) {
				return project.stringValue( "Filiale" );
			}
		}
		return null;
	}

	/** Whether the project transfers its team: it has a branch of its own (Filiale) and a period (TargetBegin, TargetEnd). */
	private static boolean isTransfer( Document project ) {
		return !project.getValue( "Filiale" ).isNull() && !project.getValue( "TargetBegin" ).isNull() && !project.getValue( "TargetEnd" ).isNull();
	}
}
