package de.norvovex.figures.project;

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
 * Start of the project's bookings: the first day of its time, receipts, item sheets or incoming invoice lines.
 */
public class StartTracked2Project extends AbstractProjectSumFigure {

	public static final FigureType TYPE = ProjectileFigureType.START;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED2;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Span span ) throws DatastoreException {
		DateTime first = null;
		for( Document job : span.jobs() ) {
			first = Span.first( span.bits( job ), "Date", first );
		}
		for( String type : new String[] { "Receipt", "ItemSheet", "ForeignInvoiceLine" } ) {
			first = Span.first( span.booked( type, "Date" ), "Date", first );
		}
		return first == null ? new Value() : new Value( first );
	}
}
