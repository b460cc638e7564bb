package de.norvovex.figures.employee;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Turnover invoiced for the employee: external amounts of the lines of its jobs on invoices booked
 * in the window and not cancelled.
 */
public class TurnoverTrackedEmployee extends AbstractEmployeeFigure {

	public static final FigureType TYPE = ProjectileFigureType.TURNOVER;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Employee" );

	@Override
	protected Value value( Ask ask ) {
		return new Value( sum( documents( ask, "InvoiceLine", "InvoiceHeader.BookingDateBill",
				Query.exp( "InvoiceLine.Invoice", "->", "InvoiceHeader" ),
				Query.exp( "InvoiceHeader.InvoiceStatus", "!=", new Value( InvoiceStatus.CANCELLED.toString() ) ),
				is( "InvoiceLine.Job.Employee", ask.document ) ), "AmountExternal" ) );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
