package de.norvovex.figures.job;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.pricing.JobPricing;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The full cost (internal price with surcharges) of the hours tracked on the job.
 */
public class CostInternalTrackedJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.COST_INTERNAL;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) throws DatastoreException {
		Document job = ask.document;
		ComputationCache cache = ask.cache();
		// JobPricing and getFullCost both receive the same window, so they must be changed
		// together. Full cost is read here instead of salary, so surcharges are included.
		return new Value( new JobPricing( job, cache, true, ask.from, ask.to, false ).getFullCost( ask.from, ask.to,
			null, cache ) );
	}

}
