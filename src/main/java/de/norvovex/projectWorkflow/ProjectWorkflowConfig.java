package de.norvovex.projectWorkflow;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.pmkernel.WorkingTimeType;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The configuration of the project workflow, fetched from the application as a component. Each
 * call answers a new list, since callers add to it. The project transitions are those of the
 * stored configuration, the ProjectWorkflowConfig document of the WorkflowConfig datastore.
 */
public class ProjectWorkflowConfig implements ApplicationComponent {

	private final Application application;
	/** The stored configuration, read at its first use (see document()). */
	private Document document;

	public ProjectWorkflowConfig( Application application ) {
		this.application = application;
	}

	/** Whether an absence may be applied for again over days already applied for; not by default. */
	public boolean getAbsenceApplicationAgain() {
		return false;
	}

	/** Whether an absence in the past goes through a workflow of its own; not by default. */
	public boolean getAbsenceApplicationInPast() {
		return false;
	}

	/** Whether applying for or removing an absence in the past warns; it does by default. */
	public boolean getAbsenceApplicationInPastWarning() {
		return true;
	}

	/** The most days an absence may be applied for at once: a year, 365. */
	public int getAbsenceApplicationMaxDays() {
		// Counted in days. An application of more than 365 days at once is over the limit.
		return 365;
	}

	/** The layout file of the absence application view; none by default, so the view's own. */
	public String getAbsenceApplicationRav() {
		return null;
	}

	/** The comment an absence application starts with; none by default. */
	public String getAbsenceComment() {
		return null;
	}

	/** The project states (values of a project's Active field) that count as active: "Active". */
	public Collection<Value> getActiveStates() {
		return states( ProjectActivity.ACTIVE );
	}

	/** Whether the absence application offers its first extra field; not by default. */
	public boolean getApplicationExtraField1() {
		return false;
	}

	/** Whether the absence application offers its second extra field; not by default. */
	public boolean getApplicationExtraField2() {
		return false;
	}

	/** Whether the absence application offers its third extra field; not by default. */
	public boolean getApplicationExtraField3() {
		return false;
	}

	/** Whether a project may go back to a passive state though time is booked on it; not by default. */
	public boolean getAllowBackToPassive() {
		return false;
	}

	/** The project states (values of a project's Active field) that count as closed; none by default. */
	public Collection<Value> getClosedStates() {
		return states();
	}

	/** The absence type (presence name) that must be applied for with a comment; none by default. */
	public String getCommentRequiredAbsenceType() {
		return null;
	}

	/** The project states (values of a project's Active field) of planning, before it is active; none by default. */
	public Collection<Value> getDesignStates() {
		return states();
	}

	/** Whether a workflow's chart is shown without asking for its parameters first; not by default. */
	public boolean getHideChartParameterDialog() {
		return false;
	}

	/** The fewest days a vacation must take; 0 by default, no minimum. */
	public int getMandatoryLeaveDays() {
		return 0;
	}

	/** The project states (values of a project's Active field) that count as passive: "Passive". */
	public Collection<Value> getPassiveStates() {
		return states( ProjectActivity.PASSIVE );
	}

	/** The absences (presence names) shown and applied for: vacation, half vacation and special vacation. */
	public Collection<Value> getRelevantAbsences() {
		// The order is vacation, half vacation, special vacation. Each entry is the type's name as
		// a Value.
		Collection<Value> absences = new ArrayList<Value>();
		for( WorkingTimeType type : new WorkingTimeType[] { WorkingTimeType.HOLIDAY, WorkingTimeType.HALF_VACATION, WorkingTimeType.SPECIAL_VACATION } ) {
			absences.add( new Value( type.getName() ) );
		}
		return absences;
	}

	/** "1" when absences are removed by picking them from a list; off by default. */
	public String getSelectToDeleteAbsences() {
		return null;
	}

	/** The group the sheet of absent times goes to on each application or removal; none by default. */
	public String getSendAbsentSheetToGroup() {
		return null;
	}

	/** Whether the absence application shows the employee's bookings; not by default. */
	public boolean getShowBookings() {
		return false;
	}

	/** Whether the sheet of absent times can be printed from the absence application; not by default. */
	public boolean getShowButtonAbsentTimesSheet() {
		return false;
	}

	/** The most days the presences of employees may be planned for at once: a month, 31. */
	public int getTrackEmployeePresencesMaxDays() {
		// Counted in days. 31 covers the longest month.
		return 31;
	}

	/** The project transitions of the configuration, links to ProjectTransition documents. */
	public Collection<Value> getTransitions() {
		// Callers add to the answer, so it is a new list. Changes reach the configuration only
		// through setTransitions and then save().
		return new ArrayList<Value>( document().collectionValue( "Transitions" ).toList() );
	}

	/** Stores the configuration. */
	public void save() throws DatastoreException, ApplicationException {
		// Saves the document held by document(). This is the stored one, or the new one while none
		// was stored.
		document().save( true );
	}

	public void setTransitions( Collection<Value> transitions ) {
		// Replaces the whole Transitions list of the held document. Nothing is stored until
		// save().
		document().setValue( "Transitions", new ValueList( transitions ) );
	}

	/** Whether the vacation due counts the current year only, without days carried over; not by default. */
	public boolean getVacationEntitlementOnlyCurrentYear() {
		return false;
	}

	/** The stored configuration: the ProjectWorkflowConfig document of the WorkflowConfig datastore; a new one while none is stored. */
	private Document document() {
		// Read once and then held for the life of this component. Later changes that others store
		// are not seen here.
		if( document == null ) {
			Query query = Query.create( false, "ProjectWorkflowConfig" );
			query.setDatastore( "WorkflowConfig" );
			CollectionDocument stored = application.perform( query );
			// With several stored, the first one the query answers is taken. With none, a new
			// document is used, and save() stores it.
			document = stored.getDocumentCount() > 0 ? stored.getDocument( 0 ) : new Document( application, "ProjectWorkflowConfig" );
		}
		return document;
	}

	private static Collection<Value> states( ProjectActivity... activities ) {
		Collection<Value> states = new ArrayList<Value>();
		for( ProjectActivity activity : activities ) {
			// Each value is the activity's toString. It matches a project's Active field only
			// while that text is what is stored there. With no activities, the list is empty.
			states.add( new Value( activity.toString() ) );
		}
		return states;
	}
}
