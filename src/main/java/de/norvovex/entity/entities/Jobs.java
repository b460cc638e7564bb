package de.norvovex.entity.entities;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.ValueList;

import de.norvovex.tracking_2.config.TTConfigAdapter;

/**
 * Rules on job documents as a whole.
 */
public final class Jobs {

	private Jobs() {
	}

	/**
	 * The description a new job of the project for the employee starts with: the project's
	 * description, and when the time tracker's settings ask for it the employee's first skill in
	 * brackets. Empty without a project.
	 */
	public static String createDefaultJobDescription( Document project, Document employee ) {
		// Gives the empty string, not null, so callers can append to it directly.
		if( project == null ) {
			return "";
		}
		String description = project.stringValue( "Description" );
		Application application = project.getApplication();
		TTConfigAdapter configAdapter = application.getComponentOfType( TTConfigAdapter.class );
		// The skill is added only with an employee, a TTConfigAdapter component and its setting
		// on. If any is missing, the project's description stays as it is.
		if( employee != null && configAdapter != null && configAdapter.getConfig().getCreateJob_JobDescriptionIncludesSkill() ) {
			ValueList skills = employee.collectionValue( "Skills" );
			if( skills.size() > 0 ) {
				try {
					DocumentLink skillLink = skills.get( 0 ).documentLinkValue();
					// Access control is turned off on this link before the skill is read.
					skillLink.setAccessControl( false );
					description += " (" + application.getDocument( skillLink ).stringValue( "Description" ) + ")";
				} catch( Exception ex ) {
					application.log( ex );
				}
			}
		}
		return description;
	}
}
