package de.norvovex.figures.budget;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;

import de.norvovex.figures.AbstractDocumentFigure;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.project.Budget;

import java.util.Collections;

/**
 * Base of the figures of a budget: planned amounts spread over the budget's run, tracked ones
 * from its receipts, foreign invoice line and job.
 */
public abstract class AbstractBudgetFigure extends AbstractDocumentFigure {

	/** The budget's planned amount of the field, the share of its run that falls in the window. */
	protected static double planned( Request request, String field ) {
		Document budget = request.document;
		return budget.doubleValue( field ) * Budget.getOverlap( budget, request.start, request.end );
	}

	/** Internal amount of the budget's foreign invoice line, when its invoice is dated in the window and not cancelled. */
	protected static double foreignInvoiceLine( Request request ) throws Exception {
		Document line = request.document.followLink( "ForeignInvoiceLine", false );
		Document invoice = line == null ? null : line.followLink( "Invoice", false );
		if( invoice == null || invoice.stringValue( "InvoiceStatus" ).equals( InvoiceStatus.CANCELLED.toString() )
				|| !request.inWindow( invoice.dateTimeValue( "InvoiceDate" ) ) ) {
			return 0;
		}
		return line.doubleValue( "AmountInternal" );
	}

	/** The figure of the budget's job, 0 without a job. */
	protected static double jobFigure( Request request, FigureType type, FigureSource source ) throws Exception {
		Document job = request.document.followLink( "Job", false );
		return job == null ? 0 : request.sumFigure( Collections.singletonList( job ), type, source, "Job" );
	}

	/** The amounts of the budget's receipts dated in the window. */
	protected static double receipts( Request request ) throws Exception {
		double sum = 0;
		for( Value link : request.document.collectionValue( "Receipts" ) ) {
			Document receipt = request.application.load( link.documentLinkValue() );
			if( receipt != null && request.inWindow( receipt.dateTimeValue( "Date" ) ) ) {
				sum += receipt.doubleValue( "Amount" );
			}
		}
		return sum;
	}
}
