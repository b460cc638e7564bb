package de.norvovex.figures.project;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Turnover of the project's checked time bits at the jobs' price of the day.
 */
public class TurnoverCheckedProject extends AbstractProjectSumFigure {

	public static final FigureType TYPE = ProjectileFigureType.TURNOVER;
	public static final FigureSource SOURCE = ProjectileFigureSource.CHECKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Span span ) throws DatastoreException {
		return new Value( span.sumJobs( job -> span.turnover( job, "Time", Query.exp( "Checked", "=", new Value( true ) ) ) ) );
	}
}
