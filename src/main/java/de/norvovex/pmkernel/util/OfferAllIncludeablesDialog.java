package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.ButtonComponent;

import de.norvovex.project.OfferHeader;

/**
 * One list of everything an offer can include (jobs, tickets, items, contracts, budgets, resources
 * and resource usages of its project), whose "Include" button includes the documents selected.
 */
public final class OfferAllIncludeablesDialog {

	private OfferAllIncludeablesDialog() {
	}

	/** Shows the list for the offer, modal when asked; the offer's view is kept as "CurrentOffer". */
	public static void show( Application application, View view, com.infodesire.v20.document.Document offerHeader, boolean modal ) {
		CollectionDocument selection = new CollectionDocument( application, application.getCaption( "Document", "AddOfferAll" ) );
		selection.add( OfferHeader.findJobs( offerHeader, application ), false );
		selection.add( OfferHeader.findTickets( offerHeader, application ), false );
		selection.add( OfferHeader.findItems( offerHeader, application ), false );
		selection.add( OfferHeader.findContracts( offerHeader, application ), false );
		selection.add( OfferHeader.findBudgets( offerHeader, application ), false );
		selection.add( OfferHeader.findResourceItems( offerHeader, application ), false );
		selection.add( OfferHeader.findResourceUsages( offerHeader, application ), false );
		selection.setType( "AddOffer" );
		application.putData( "CurrentOffer", view );
		View list = new View( application );
		list.setDocument( selection );
		list.setCaption( application.getCaption( "Application", "Include" ) );
		ButtonComponent include = new ButtonComponent( "Include" );
		include.setOnAction( "actionEvent:IncludeAll" );
		list.install( include );
		application.showView( list, modal );
	}
}
