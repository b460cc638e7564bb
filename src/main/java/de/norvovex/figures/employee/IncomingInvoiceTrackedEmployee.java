package de.norvovex.figures.employee;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * External amounts of the lines of foreign invoices booked to the employee, invoiced in the window
 * and not cancelled.
 */
public class IncomingInvoiceTrackedEmployee extends AbstractEmployeeFigure {

	public static final FigureType TYPE = ProjectileFigureType.INCOMING_INVOICE;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Employee" );

	@Override
	protected Value value( Ask ask ) {
		// Lines are picked by their InvoiceDate lying in the window and by the line's own
		// ForeignInvoiceLine.Employee field. Then their AmountExternal values are added up.
		return new Value( sum( foreignInvoiceLines( ask, "InvoiceDate", is( "ForeignInvoiceLine.Employee", ask.document ) ), "AmountExternal" ) );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
