package de.norvovex.figures.customer;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Invoiced turnover of the customer's projects summed.
 */
public class TurnoverTrackedInvoiceCustomer extends AbstractCustomerFigure {

	public static final FigureType TYPE = ProjectileFigureType.TURNOVER_INVOICE;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	/**
	 * The "Customer" part keeps this id apart from the project figure with the same type and
	 * source.
	 */
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Customer" );

	@Override
	protected Value value( Ask ask ) {
		// Asks the invoiced turnover of each main project. Subprojects enter only through their
		// main projects, since projects() leaves them out.
		return sumProjects( ask, ProjectileFigureType.TURNOVER_INVOICE, ProjectileFigureSource.TRACKED );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
