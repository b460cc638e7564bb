package de.norvovex.figures.customer;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Orders placed with the customer as a supplier in the window.
 */
public class SupplierTurnoverCustomer extends AbstractCustomerFigure {

	public static final FigureType TYPE = ProjectileFigureType.SUPPLIER_TURNOVER;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Customer" );

	@Override
	protected Value value( Ask ask ) {
		// The customer is passed as a document link because it stands here as the supplier the
		// orders are placed with, not as the customer of projects.
		return new Value( supplierTurnover( ask, new Value( ask.document.createDocumentLink() ) ) );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
