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
 * Time tracked on the acquisition projects (Akquise) among the project and its subprojects.
 */
public class TimeAcquisitionTrackedProject extends AbstractProjectSumFigure {

	public static final FigureType TYPE = ProjectileFigureType.TIME_ACQUISITION;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Span span ) throws DatastoreException {
		return new Value( span.sumJobs( job -> {
			Document project = Span.linked( job, "Project" );
			return project != null && project.booleanValue( "Akquise" ) ? span.bits( job, "Time" ) : 0;
		} ) );
	}
}
