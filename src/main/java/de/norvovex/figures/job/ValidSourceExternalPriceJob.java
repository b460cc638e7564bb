package de.norvovex.figures.job;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The document the job's external work price valid at the day asked for comes from.
 */
public class ValidSourceExternalPriceJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.EXTERNAL_PRICE;
	public static final FigureSource SOURCE = ProjectileFigureSource.VALID_SOURCE;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value initial() {
		return new Value();
	}

	@Override
	protected Value value( Ask ask ) throws DatastoreException {
		Document job = ask.document;
		// Asks for the pricings of a one-day span at the day asked for, keyed by the job's
		// project, occupation and employee. get( 0 ) relies on at least one pricing coming back.
		DocumentLink source = ExternalJobPricing.getExternalJobPricings( ask.application,
			ask.projectile().getSettings(), job, job.documentLinkValue( "Project" ),
			job.documentLinkValue( "Occupation" ), job.documentLinkValue( "Employee" ), null, null, ask.day(),
			ask.day(), null, ask.cache() ).get( 0 ).getWorkPriceSource();
		// A pricing without a source gives an empty Value, the same as initial().
		return source == null ? new Value() : new Value( source );
	}

}
