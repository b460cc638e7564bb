package de.norvovex.figures.employee;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Orders placed with the employee as a supplier (the customer of its creditor number) in the
 * window.
 */
public class SupplierTurnoverEmployee extends AbstractEmployeeFigure {

	public static final FigureType TYPE = ProjectileFigureType.SUPPLIER_TURNOVER;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Employee" );

	@Override
	protected Value value( Ask ask ) {
		// Uses the same creditorSupplier lookup as SupplierBudgetEmployee, so both figures refer
		// to one supplier. Per the class comment, only orders placed in the window count here.
		return new Value( supplierTurnover( ask, creditorSupplier( ask ) ) );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
