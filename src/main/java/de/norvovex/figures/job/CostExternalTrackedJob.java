package de.norvovex.figures.job;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.Job;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The external cost of the job: its tracked hours at its external work price and its resources'
 * tracked time at their price.
 */
public class CostExternalTrackedJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.COST_EXTERNAL;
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
		// Hours tracked in the window are priced with ACTUAL_TIME at the job's external prices.
		double work = ExternalJobPricing.getExternalCost( job, ask.projectile().getSettings(), ask.from, ask.to,
			cache, true, ExternalJobPricing.PricingMode.ACTUAL_TIME );
		// Resource time in the window is multiplied by a single price for the job, not a price per
		// day: 5 units at 20 add 100 to the work cost.
		double resources = Job.getTrackedResourceTime( job, ask.from, ask.to )
			* ExternalJobPricing.getResourcePrice( job, cache, null );
		return new Value( work + resources );
	}

}
