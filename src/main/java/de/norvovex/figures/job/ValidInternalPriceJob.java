package de.norvovex.figures.job;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.project.pricing.JobPricing;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The job's hourly salary valid at the day asked for.
 */
public class ValidInternalPriceJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.INTERNAL_PRICE;
	public static final FigureSource SOURCE = ProjectileFigureSource.VALID;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) throws DatastoreException {
		Document job = ask.document;
		// JobPricing's Value is returned as it comes rather than wrapped from a double, so the
		// caller gets it unchanged. The lookup is for the day asked for and uses the ask's cache.
		return JobPricing.getHourlySalary( ask.application, job, ask.day(), ask.cache(), false );
	}

}
