package de.norvovex.figures.job;

import com.infodesire.v20.datastore.Query;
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
 * The hours on the job's lines of billed invoices dated within the days.
 */
public class TimeBilledInvoiceJob extends AbstractJobFigure {

	public static final FigureType TYPE = ProjectileFigureType.TIME;
	public static final FigureSource SOURCE = ProjectileFigureSource.BILLED_INVOICE;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Ask ask ) {
		Document job = ask.document;
		// Invoice lines reach the job through Source and are dated by their header's InvoiceDate.
		// Only BILLED headers count, compared as the enum's toString(), so the stored status must
		// match that string.
		return new Value( sum( jobLines( job, "InvoiceLine", "Source", "=", "Invoice", "InvoiceHeader", "InvoiceDate", ask.from, ask.to,
			Query.exp( "InvoiceHeader.InvoiceStatus", "=", new Value( InvoiceStatus.BILLED.toString() ) ) ), "Hours" ) );
	}

}
