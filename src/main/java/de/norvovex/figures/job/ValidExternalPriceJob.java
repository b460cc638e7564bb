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
 * The job's external hourly price with its resources valid at the day asked for.
 */
public class ValidExternalPriceJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.EXTERNAL_PRICE;
	public static final FigureSource SOURCE = ProjectileFigureSource.VALID;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) throws DatastoreException {
		Document job = ask.document;
		// Priced at the single day asked for, not over the window. Currency 0 keeps the job's own
		// currency, while ValidExternalPriceJob2 passes 1 for the project's.
		return new Value( externalPrice( ask.projectile(), job, ask.day(), 0 ) );
	}

}
