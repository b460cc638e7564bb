package de.norvovex.figures.invoice;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.figures.AbstractFigure;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The amounts received by the payments of the invoice dated within the days.
 */
public class IncomingPaymentTrackedInvoice extends AbstractFigure {

	public static final FigureType TYPE = ProjectileFigureType.INCOMING_PAYMENT;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Invoice" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) {
		// Payments are picked by their own Date, not the invoice's. Payments of one invoice on
		// different days therefore fall into different windows, and only their Receipt amounts are
		// added up.
		return new Value( sum( documents( ask, "Payment", "Date", is( "Invoice", ask.document ) ), "Receipt" ) );
	}

}
