package de.norvovex.figures.project;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Planned time of the jobs of the project's positions.
 */
public class ProjectPositionPlannedProject extends AbstractProjectSumFigure {

	public static final FigureType TYPE = ProjectileFigureType.PROJECT_POSITION;
	public static final FigureSource SOURCE = ProjectileFigureSource.PLANNED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Span span ) throws DatastoreException {
		double time = 0;
		for( Document position : span.util().getActualOfType( span.deep, false, "ProjectPosition" ) ) {
			Document job = Span.linked( position, "Job" );
			time += job == null ? 0 : span.planned( job );
		}
		return new Value( time );
	}
}
