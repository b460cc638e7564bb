package de.norvovex.figures.employee;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Time of the employee billed by invoice: its jobs' invoiced time summed.
 */
public class TimeBilledInvoiceEmployee extends AbstractEmployeeFigure {

	public static final FigureType TYPE = ProjectileFigureType.TIME;
	public static final FigureSource SOURCE = ProjectileFigureSource.BILLED_INVOICE;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Employee" );

	@Override
	protected Value value( Ask ask ) {
		// Sums the jobs' TIME/BILLED_INVOICE figures, not TIME/BILLED as TimeBilledEmployee does.
		// Which time counts as invoiced is decided by that job figure.
		return sumJobs( ask, ProjectileFigureType.TIME, ProjectileFigureSource.BILLED_INVOICE );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
