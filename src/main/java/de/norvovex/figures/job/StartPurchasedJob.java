package de.norvovex.figures.job;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DatastoreException;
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
 * The first order date of the uncancelled purchase orders with lines for the job.
 */
public class StartPurchasedJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.START;
	public static final FigureSource SOURCE = ProjectileFigureSource.PURCHASED;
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
	protected Value value( Ask ask ) throws DatastoreException, AccessException {
		Document job = ask.document;
		DateTime first = null;
		// ask.from and ask.to are not passed, so the earliest date comes from the purchases
		// without the asked days' bounds. Several lines of one order repeat its date.
		for( Document line : TimePurchasedJob.purchases( job, null, null ) ) {
			DateTime date = line.followLink( "Order", false ).dateTimeValue( "OrderDate" );
			// Orders without an OrderDate are skipped. before() is strict, so an equal date keeps
			// the one seen earlier.
			first = date != null && ( first == null || date.before( first ) ) ? date : first;
		}
		// With no dated order the figure is an empty Value rather than a date.
		return first == null ? new Value() : new Value( first );
	}

}
