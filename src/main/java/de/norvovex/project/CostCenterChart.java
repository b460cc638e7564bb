package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

/**
 * The units, employees, projects and jobs a chart's parameters select.
 */
public class CostCenterChart {

	/**
	 * The employees named in the parameters ("Employee") and those of the units; with none selected all
	 * employees when allIfNone is set, else null.
	 */
	public static CollectionDocument getEmployees( Application application, Document parameters,
		CollectionDocument units, boolean allIfNone ) {
		CollectionDocument selected = selected( application, parameters, "Employee" );
		// allIfNone matters only when neither employees nor units are given; with either, the
		// result is never null.
		if( selected == null && units == null ) {
			return allIfNone ? application.perform( Query.create( false, "Employee" ) ) : null;
		}
		CollectionDocument employees = selected == null ? new CollectionDocument( application ) : selected;
		if( units != null ) {
			// All employees are read once and tested against every unit; the break adds an
			// employee of several units only once.
			for( Document employee : application.perform( Query.create( false, "Employee" ) ) ) {
				for( Document unit : units ) {
					// An index of 0 or more means the unit is among the employee's "Unit" links.
					if( employee.collectionValue( "Unit" ).getIndex( new Value( unit.createDocumentLink() ) ) >= 0 ) {
						employees.addDocument( employee );
						break;
					}
				}
			}
		}
		return employees;
	}

	/**
	 * The jobs a chart covers: those named in the parameters ("Job"), else the jobs of the
	 * projects given; null (no restriction) when neither is.
	 */
	public static CollectionDocument getJobs( Application application, Document parameters, CollectionDocument projects,
		CollectionDocument employees, boolean accessControl ) {
		CollectionDocument selected = selected( application, parameters, "Job" );
		// Jobs named in the parameters win; the projects are then not used.
		if( selected != null || projects == null ) {
			return selected;
		}
		CollectionDocument jobs = new CollectionDocument( application );
		for( Document project : projects ) {
			// One query per project, each with the access control asked for.
			Query query = Query.create( accessControl, "Job" );
			query.add( Query.exp( "Project", "=", new Value( project.createDocumentLink() ) ) );
			for( Document job : application.perform( query ) ) {
				jobs.addDocument( job );
			}
		}
		return jobs;
	}

	/** The projects named in the parameters ("Project"); null if none. */
	public static CollectionDocument getProjects( Application application, Document parameters, boolean accessControl ) {
		return selected( application, parameters, "Project" );
	}

	/** The units named in the parameters ("Unit"); null if none. */
	public static CollectionDocument getUnits( Application application, Document parameters ) {
		return selected( application, parameters, "Unit" );
	}

	private static CollectionDocument selected( Application application, Document parameters, String field ) {
		// hasValue is tested first, so parameters without the field give null; a set but empty
		// list gives null as well, so nothing chosen means no restriction.
		if( !parameters.hasValue( field ) || parameters.getValue( field ).isNull()
			|| parameters.collectionValue( field ).size() == 0 ) {
			return null;
		}
		return new CollectionDocument( application, field, parameters.collectionValue( field ) );
	}
}
