package de.norvovex.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.range.SimpleRange;

/**
 * The time span a parent project needs for its children other than one: when only that child is
 * shown below the parent, the others still hold the parent's begin and end.
 */
public class ProjectTimeSpanCheck {

	/**
	 * From the earliest begin to the latest end of the parent's subprojects
	 * (ProjectBeginDatePlanning, ProjectEndDatePlanning), jobs (BeginDatePlanning, EndDatePlanning)
	 * and milestones (Date) other than the project; null when none of them has a date.
	 */
	public static SimpleRange<Value> getTimeSpan( Document parentProject, Document project, Application application ) {
		// span[0] holds the earliest begin and span[1] the latest end; each stays null until a
		// child gives one.
		Value[] span = new Value[2];
		widen( span, application, parentProject, project, "Project", "ParentProject", "ProjectBeginDatePlanning", "ProjectEndDatePlanning" );
		widen( span, application, parentProject, project, "Job", "Project", "BeginDatePlanning", "EndDatePlanning" );
		// A milestone's single date counts as both a begin and an end.
		widen( span, application, parentProject, project, "Milestone", "Project", "Date", "Date" );
		// Both ends are inclusive. One side may be null when the children give only begins or only
		// ends.
		return span[0] == null && span[1] == null ? null : new SimpleRange<Value>( span[0], true, span[1], true );
	}

	/** Widens the span to the begin and end of the parent's children of the type, but the project. */
	private static void widen( Value[] span, Application application, Document parentProject, Document project, String type,
			String parentField, String beginField, String endField ) {
		Query query = Query.create( false, type );
		query.add( Query.exp( parentField, "=", new Value( parentProject.createDocumentLink() ) ) );
		for( Document child : application.performQuery( query ) ) {
			// The project itself is skipped, so its own dates never widen the span.
			if( child.equals( project ) ) {
				continue;
			}
			Value begin = child.getValue( beginField );
			Value end = child.getValue( endField );
			if( !begin.isNull() && ( span[0] == null || begin.compareTo( span[0] ) < 0 ) ) {
				span[0] = new Value( begin );
			}
			if( !end.isNull() && ( span[1] == null || end.compareTo( span[1] ) > 0 ) ) {
				span[1] = new Value( end );
			}
		}
	}
}
