package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.file.EasyFile;

import de.norvovex.project.OfferHeader;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The dialog of all an offer may include at once: the jobs, tickets, items, contracts, budgets,
 * resources and resource usages the offer finds. Like the single selections it is of type
 * "AddOffer" and keeps the offer's view under "CurrentOffer", where its include actions find the
 * offer.
 */
public class OfferAllIncludeablesDialog {

	/**
	 * Shows the dialog for the offer of the view; with selectMode all entries start selected. A
	 * layout that can't be read is logged and nothing is shown.
	 */
	public static void show( Application application, View view, Document offerHeader, boolean selectMode ) {
		Document container = new Document( application, "AddOffer" );
		container.addValue( "HeaderDocument", new Value( offerHeader.createDocumentLink() ), false );
		// The insertion order keeps the screens in the order the lists are added below, from Jobs
		// to ResourceUsages.
		Set<String> screens = new LinkedHashSet<String>();
		list( container, screens, "Jobs", OfferHeader.findJobs( offerHeader, application ), selectMode );
		list( container, screens, "Tickets", OfferHeader.findTickets( offerHeader, application ), selectMode );
		list( container, screens, "Items", OfferHeader.findItems( offerHeader, application ), selectMode );
		list( container, screens, "Contracts", OfferHeader.findContracts( offerHeader, application ), selectMode );
		list( container, screens, "Budgets", OfferHeader.findBudgets( offerHeader, application ), selectMode );
		list( container, screens, "Resources", OfferHeader.findResourceItems( offerHeader, application ), selectMode );
		list( container, screens, "ResourceUsages", OfferHeader.findResourceUsages( offerHeader, application ), selectMode );
		// Stored before the layout is read. When reading fails the view stays stored, though no
		// dialog is shown.
		application.putData( "CurrentOffer", view );
		AllIncludeablesDialog dialog = new AllIncludeablesDialog( application, container, null,
			new EasyFile( new File( application.fullname( "config/views/AllIncludeablesDialog.rav" ) ) ), screens );
		try {
			// Reading the layout fills the dialog from the container. The dialog is only shown
			// once this has succeeded.
			dialog.runRav();
		} catch ( IOException ex ) {
			// The IOException is logged and not passed on, so the caller gets no sign that nothing
			// was shown.
			application.log( ex );
			return;
		}
		application.show( dialog );
	}

	/** Puts the found documents into the container's list of the name, whose include button runs "Include" + name. */
	private static void list( Document container, Set<String> screens, String name, CollectionDocument found, boolean selectMode ) {
		container.addValue( name, new Value( found.getCollection() ), false );
		// For "ResourceUsages" the property is "Action_IncludeResourceUsages" with the action
		// "actionEvent:IncludeResourceUsages".
		container.setProperty( name, "Action_Include" + name, new Value( "actionEvent:Include" + name ) );
		if ( selectMode ) {
			// Every entry of the list starts selected, so including keeps all unless some are
			// deselected.
			container.collectionValue( name ).selectAll( true );
		}
		// For "Tickets" the screen is "SHOW_LIST_Tickets". A name given twice adds its screen only
		// once.
		screens.add( "SHOW_LIST_" + name );
	}
}
