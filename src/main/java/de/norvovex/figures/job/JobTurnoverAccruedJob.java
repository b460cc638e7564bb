package de.norvovex.figures.job;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;
import com.infodesire.v20.util.DateTime;

import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The job's estimated turnover in the measure its estimated time was tracked within the days (at
 * most all of it).
 */
public class JobTurnoverAccruedJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.JOB_TURNOVER;
	public static final FigureSource SOURCE = ProjectileFigureSource.ACCRUED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	private static double done( Document job, DateTime to ) {
		// Share of the estimated time tracked up to to, capped at 1 so overtime never accrues more
		// than the whole turnover. 50 h tracked of 40 give 1.
		return Math.min( 1, percent( trackedTime( job, null, to ), job.doubleValue( "EstimatedTime" ) ) / 100 );
	}

	@Override
	protected Value value( Ask ask ) throws DatastoreException {
		Document job = ask.document;
		double turnover = ExternalJobPricing.getEstimatedExternalCost( job, ask.projectile().getSettings(), null,
			null, ask.cache(), false )[0];
		double done = done( job, ask.to );
		// With a from day, the share done before it is subtracted, measured one millisecond
		// earlier. A share of 0.8 now and 0.5 before, on a turnover of 1000, gives 300.
		return new Value( turnover * ( ask.from == null ? done : done - done( job,
			new DateTime( ask.from.getTime().getTime() - 1 ) ) ) );
	}

}
