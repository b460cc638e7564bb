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
 * The job's mean hourly salary within the days: the salary of the hours tracked per hour.
 */
public class ValidInternalPricePeriodicJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.INTERNAL_PRICE;
	public static final FigureSource SOURCE = ProjectileFigureSource.VALID_PERIODIC;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) throws DatastoreException {
		Document job = ask.document;
		double time = trackedTime( job, ask.from, ask.to );
		// A mean weighted by hours: a salary of 500 for 10 tracked hours gives 50 per hour. With
		// no tracked time the figure is 0, and the division is never made.
		return new Value( time == 0 ? 0 : salary( ask.projectile(), job, ask.from, ask.to ) / time );
	}

}
