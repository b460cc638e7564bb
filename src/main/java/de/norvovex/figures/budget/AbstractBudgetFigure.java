package de.norvovex.figures.budget;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.figures.AbstractFigure;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.project.Budget;

/**
 * Base of the figures of a budget: planned amounts spread over the budget's run, tracked ones
 * from its receipts, foreign invoice line and job.
 */
public abstract class AbstractBudgetFigure extends AbstractFigure {

	/** The budget's planned amount of the field, the share of its run that falls in the window. */
	protected static double planned( Ask ask, String field ) {
		Document budget = ask.document;
		return budget.doubleValue( field ) * Budget.getOverlap( budget, ask.from, ask.to );
	}

	/** Internal amount of the budget's foreign invoice line, when its invoice is dated in the window and not cancelled. */
	protected static double foreignInvoiceLine( Ask ask ) throws DatastoreException, AccessException {
		Document line = ask.document.followLink( "ForeignInvoiceLine", false );
		Document invoice = line == null ? null : line.followLink( "Invoice", false );
		if( invoice == null || invoice.stringValue( "InvoiceStatus" ).equals( InvoiceStatus.CANCELLED.toString() )
				|| !inDays( ask, invoice.dateTimeValue( "InvoiceDate" ) ) ) {
			return 0;
		}
		return line.doubleValue( "AmountInternal" );
	}

	/** The figure of the budget's job, 0 without a job. */
	protected static double jobFigure( Ask ask, FigureType type, FigureSource source ) throws DatastoreException, AccessException {
		Document job = ask.document.followLink( "Job", false );
		return job == null ? 0 : ask.number( new SimpleFigureId( type, source, "Job" ), job );
	}

	/** The amounts of the budget's receipts dated in the window. */
	protected static double receipts( Ask ask ) throws DatastoreException, AccessException {
		double sum = 0;
		for( Value link : ask.document.collectionValue( "Receipts" ) ) {
			Document receipt = ask.application.load( link.documentLinkValue() );
			if( receipt != null && inDays( ask, receipt.dateTimeValue( "Date" ) ) ) {
				sum += receipt.doubleValue( "Amount" );
			}
		}
		return sum;
	}
}
