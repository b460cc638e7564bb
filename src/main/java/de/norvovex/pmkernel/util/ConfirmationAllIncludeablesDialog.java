package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.file.EasyFile;

import de.norvovex.project.ConfirmationHeader;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The dialog of all a confirmation may include at once: the jobs, budgets, items and contracts the
 * confirmation finds. Like the single selections it is of type "AddConfirmation" and keeps the
 * confirmation's view under "CurrentConfirmation", where its include actions find the confirmation.
 */
public class ConfirmationAllIncludeablesDialog {

	/** Shows the dialog for the confirmation of the view; with selectMode all entries start selected. */
	public static void show( Application application, View view, Document confirmationHeader, boolean selectMode )
			throws IOException {
		Document container = new Document( application, "AddConfirmation" );
		container.addValue( "HeaderDocument", new Value( confirmationHeader.createDocumentLink() ), false );
		// The insertion order keeps the screens in the order the lists are added below.
		Set<String> screens = new LinkedHashSet<String>();
		list( container, screens, "Jobs", ConfirmationHeader.findJobs( confirmationHeader, application ), selectMode );
		list( container, screens, "Budgets", ConfirmationHeader.findBudgets( confirmationHeader, application ), selectMode );
		// The items are found from the application alone, not narrowed by the confirmation.
		list( container, screens, "Items", ConfirmationHeader.findItems( application ), selectMode );
		list( container, screens, "Contracts", ConfirmationHeader.findContracts( confirmationHeader, application ), selectMode );
		// Stored before the dialog is shown, so the include actions can reach the confirmation's
		// view.
		application.putData( "CurrentConfirmation", view );
		AllIncludeablesDialog dialog = new AllIncludeablesDialog( application, container, null,
			new EasyFile( new File( application.fullname( "config/views/AllIncludeablesDialog.rav" ) ) ), screens );
		// An IOException from reading the layout reaches the caller, and then nothing is shown.
		dialog.runRav();
		application.show( dialog );
	}

	/** Puts the found documents into the container's list of the name, whose include button runs "Include" + name. */
	private static void list( Document container, Set<String> screens, String name, CollectionDocument found, boolean selectMode ) {
		container.addValue( name, new Value( found.getCollection() ), false );
		// For "Jobs" the property is "Action_IncludeJobs" with the action
		// "actionEvent:IncludeJobs".
		container.setProperty( name, "Action_Include" + name, new Value( "actionEvent:Include" + name ) );
		if( selectMode ) {
			container.collectionValue( name ).selectAll( true );
		}
		// For "Jobs" the screen is "SHOW_LIST_Jobs". A name given twice adds its screen only once.
		screens.add( "SHOW_LIST_" + name );
	}
}
