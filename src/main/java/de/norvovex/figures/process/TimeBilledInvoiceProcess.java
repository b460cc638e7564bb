package de.norvovex.figures.process;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.figures.job.TimeBilledInvoiceJob;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The hours of the process's jobs on the lines of billed invoices.
 */
public class TimeBilledInvoiceProcess extends AbstractProcessFigure {

	public static final FigureType TYPE = ProjectileFigureType.TIME;
	public static final FigureSource SOURCE = ProjectileFigureSource.BILLED_INVOICE;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Process" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) {
		// The process figure is the job figure summed over the process's jobs. Any window or
		// invoice status filter comes from TimeBilledInvoiceJob.
		return new Value( jobSum( ask, TimeBilledInvoiceJob.ID ) );
	}

}
