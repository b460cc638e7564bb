package de.norvovex.figures.project;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Target time of the project less its tracked time.
 */
public class RemainingTimeTargetProject extends AbstractProjectSumFigure {

	public static final FigureType TYPE = ProjectileFigureType.REMAINING_TIME;
	public static final FigureSource SOURCE = ProjectileFigureSource.TARGET;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Span span ) throws DatastoreException {
		return new Value( span.figure( TimeTargetProject.ID ) - span.figure( TimeTrackedProject.ID ) );
	}
}
