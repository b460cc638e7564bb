package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.gui.gui5.views.Gui5EnabledView;

/**
 * Opens the project planning of a project: the tree view of the project with its processes, jobs,
 * milestones and subprojects.
 */
public class Gui5ProjectPlanningAction {

	/** The project planning view of the project. */
	public static Gui5EnabledView createView( Gui5Application application, Document project ) {
		// Builds a new view on each call, for the project document as given.
		return new Gui5ProjectPlanning( application, project );
	}
}
