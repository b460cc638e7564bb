package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import java.awt.event.ActionEvent;

/**
 * The list of free budgets that IncludeProjectBudgets of a foreign invoice shows (view type
 * AddForeignInvoice): Include makes each ticked budget a line of the foreign invoice whose view is
 * stored under "CurrentForeignInvoice", of the budget's project, cost, description and internal
 * budget (net; the line's listener takes its gross from its tax), and links the budget to its line.
 */
public class FrontendListener_AddForeignInvoice implements ExtendedActionListener {

	@Override
	public void actionPerformed( ActionEvent e ) throws Exception {
		// Any other command leaves everything unchanged.
		if( !e.getActionCommand().equals( "IncludeProjectBudgets" ) ) {
			return;
		}
		View view = (View) e.getSource();
		Application application = view.getApplication();
		// "CurrentForeignInvoice" must hold the invoice's view. Anything else fails here, before
		// any line is made.
		Document foreignInvoice = ( (View) application.getData( "CurrentForeignInvoice" ) ).getDocument();
		ValueList selected = view.getDocument().collectionValue( "Entries" );
		for( int i = 0; i < selected.size(); i++ ) {
			// Only ticked entries become lines. With none ticked, the invoice is still reloaded
			// and shown and the list closed.
			if( selected.isSelected( i ) ) {
				Document budget = application.getDocument( selected.get( i ).documentLinkValue() );
				Document line = application.createDocument( "ForeignInvoiceLine" );
				line.setValue( "Invoice", foreignInvoice.createDocumentLink() );
				line.setValue( "Project", budget.getValue( "Project" ) );
				line.setValue( "Cost", budget.getValue( "Cost" ) );
				line.setValue( "Description", budget.getValue( "Description" ) );
				line.setValue( "AmountInternal", budget.getValue( "BudgetIntern" ) );
				// Both amounts start at the budget's internal value; the external one is net.
				line.setValue( "AmountExternal", budget.getValue( "BudgetIntern" ) );
				// The line is saved before the budget links to it, so the link points at a stored
				// line. If a later save throws, the earlier lines and links stay stored.
				line.save( true );
				budget.setValue( "ForeignInvoiceLine", line.createDocumentLink() );
				budget.save( true );
			}
		}
		// The lines are stored on their own: the invoice is reloaded to show them.
		foreignInvoice.reload();
		application.show( foreignInvoice );
		// The list is closed only after every ticked budget is done.
		application.close( view );
	}
}
