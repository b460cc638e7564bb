package de.norvovex.pmkernel.util;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.template.Templates;

/**
 * The solutions worked out for a project, where the installation keeps them (template Solution).
 */
public class SolutionUtils {

	/** Stores the first solution of a new project: a Solution of the project under its description. */
	public static void createInitialSolution( Document project ) throws DatastoreException {
		// An installation without the Solution template keeps no solutions, so the project is then
		// left without one.
		if( Templates.getTemplate( "Solution" ) == null ) {
			return;
		}
		Document solution = new Document( project.getApplication(), "Solution" );
		solution.setValue( "Project", project.createDocumentLink() );
		solution.setValue( "Description", project.getValue( "Description" ) );
		solution.save();
	}
}
