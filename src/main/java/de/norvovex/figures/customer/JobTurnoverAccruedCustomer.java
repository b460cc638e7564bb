package de.norvovex.figures.customer;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Accrued job turnover of the customer's projects summed.
 */
public class JobTurnoverAccruedCustomer extends AbstractCustomerFigure {

	public static final FigureType TYPE = ProjectileFigureType.JOB_TURNOVER;
	public static final FigureSource SOURCE = ProjectileFigureSource.ACCRUED;
	/**
	 * The "Customer" part keeps this id apart from the project figure with the same type and
	 * source.
	 */
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Customer" );

	@Override
	protected Value value( Ask ask ) {
		// Asks the accrued job turnover of each main project. Subprojects enter only through their
		// main projects, since projects() leaves them out.
		return sumProjects( ask, ProjectileFigureType.JOB_TURNOVER, ProjectileFigureSource.ACCRUED );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
