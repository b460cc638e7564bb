package de.norvovex.figures.job;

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
 * The job's planned time at its external price.
 */
public class TurnoverPlannedJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.TURNOVER;
	public static final FigureSource SOURCE = ProjectileFigureSource.PLANNED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) throws DatastoreException {
		Document job = ask.document;
		// The hours cover the asked days, while a single price looked up for ask.day() applies to
		// all of them. Example: 20 hours at 75 gives 1500.
		return new Value( plannedTime( ask.projectile(), job, ask.from, ask.to ) * externalPrice( ask.projectile(),
			job, ask.day(), currency() ) );
	}

	/** The currency the price is taken in: 0 the job's own, 1 the project's. */
	protected int currency() {
		// Overridable like TurnoverChargeableJob.currency().
		return 0;
	}

}
