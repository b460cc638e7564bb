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
 * Hours on the project's billed invoices: those of the lines for a job.
 */
public class TimeBilledInvoiceProject extends AbstractProjectSumFigure {

	public static final FigureType TYPE = ProjectileFigureType.TIME;
	public static final FigureSource SOURCE = ProjectileFigureSource.BILLED_INVOICE;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Span span ) throws DatastoreException {
		double hours = 0;
		for( Document line : span.invoiceLines( InvoiceStatus.BILLED ) ) {
			hours += line.getValue( "Job" ).isNull() ? 0 : line.doubleValue( "Hours" );
		}
		return new Value( hours );
	}
}
