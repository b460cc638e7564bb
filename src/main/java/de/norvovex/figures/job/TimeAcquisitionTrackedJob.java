package de.norvovex.figures.job;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The hours tracked on the job before its project was ordered (OrderDate); all of them while it is
 * not.
 */
public class TimeAcquisitionTrackedJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.TIME_ACQUISITION;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) {
		Document job = ask.document;
		Document project = linked( job, "Project" );
		DateTime ordered = project == null ? null : project.dateTimeValue( "OrderDate" );
		// The cut-off is one millisecond before OrderDate, so time tracked at the order instant
		// itself is excluded. Without a project or OrderDate, the asked end stands.
		DateTime to = ordered == null ? ask.to : new DateTime( ordered.getTime().getTime() - 1 );
		// The earlier of ask.to and the cut-off wins. A null ask.to yields the cut-off.
		return new Value( trackedTime( job, ask.from, ask.to != null && ask.to.before( to ) ? ask.to : to ) );
	}

}
