package de.norvovex.figures.project;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Travel cost on the project's billed invoices: the amount of their lines for a travel.
 */
public class TravelCostBilledInvoiceProject extends AbstractProjectSumFigure {

	public static final FigureType TYPE = ProjectileFigureType.TRAVEL_COST_INVOICE;
	public static final FigureSource SOURCE = ProjectileFigureSource.BILLED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Span span ) throws DatastoreException {
		double amount = 0;
		for( Document line : span.invoiceLines( InvoiceStatus.BILLED ) ) {
			amount += line.getValue( "Travel" ).isNull() ? 0 : line.doubleValue( "AmountExternal" );
		}
		return new Value( amount );
	}
}
