package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.document.Document;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.document.ProjectDocument;

/**
 * The row of a project in the project planning tree; it spans the planned begin and end of the
 * project.
 */
public class ProjectEntry extends Entry {

	public ProjectEntry( Document document, Gui5ProjectPlanning planning ) {
		super( document, planning );
	}

	@Override
	public String getEndField() {
		// The row's end and start map to the project's two planning date fields,
		// ProjectEndDatePlanning and ProjectBeginDatePlanning.
		return "ProjectEndDatePlanning";
	}

	@Override
	public String getStartField() {
		return "ProjectBeginDatePlanning";
	}

	@Override
	protected Entity createEntity( Document document ) {
		return new ProjectDocument( document );
	}
}
