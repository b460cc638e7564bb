package de.norvovex.projectCreation;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.gui.View;

/** The view creating a project, started from a document that gives its context. */
public class ProjectCreationView extends View {

	private ProjectCreationView( Application application, Document project ) {
		super( application );
		setDocument( project );
	}

	/**
	 * Shows a new project for the view's document: a customer's, or a contact's, with the contact's
	 * customer.
	 */
	public static void callWithContext( View view ) {
		Application application = view.getApplication();
		Document context = view.getDocument();
		Document project = application.create( "Project" );
		if ( "Customer".equals( context.getType() ) ) {
			project.setValue( "Customer", new DocumentLink( context ) );
		} else if ( "Contact".equals( context.getType() ) ) {
			project.setValue( "Contact", new DocumentLink( context ) );
			if ( context.has( "Customer" ) && !context.getValue( "Customer" ).isNull() ) {
				project.setValue( "Customer", context.getValue( "Customer" ) );
			}
		}
		application.show( new ProjectCreationView( application, project ) );
	}
}
