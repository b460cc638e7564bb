package de.norvovex.projectCreation;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

/** The view creating a project, started from a document that gives its context. */
public class ProjectCreationView extends View {

	private ProjectCreationView( Application application, Document project ) {
		super( application );
		setDocument( project );
	}

	/**
	 * Goes on with creating the structure the creator holds, from the step given. From step 2 on the
	 * structure is complete: a template creator reads its template under the parent (the parent of
	 * the new top project, null for none), the structure is completed with the dates rounded as
	 * beautifyMode says and, with move, the projects widened to their jobs' times, checked and
	 * stored; when it is invalid the problems are shown and nothing is stored. Before step 2 the top
	 * project is shown for the user to fill in.
	 */
	public static void continueProjectCreation( Application application, ProjectCreator creator, int step, byte beautifyMode,
			boolean move, DocumentLink parent ) {
		try {
			// The template is read before the step test, so the top project shown before step 2
			// already holds the template's values.
			if ( creator instanceof ProjectTemplatesCreator ) {
				( (ProjectTemplatesCreator) creator ).readStructure( parent );
			}
			if ( step < 2 ) {
				application.show( new ProjectCreationView( application, creator.getTopProject().getDocument() ) );
				return;
			}
			creator.setBeautifyBeginEndDatesMode( new Value( (int) beautifyMode ) );
			creator.formDataCompleted( move );
			String problems = creator.validityCheck();
			// Only validity 2 stops the saving. With warnings only (1) the structure is stored and
			// the problems are not shown.
			if ( creator._getValidity() == 2 ) {
				application.showMessage( problems );
				return;
			}
			creator.save();
		} catch ( Exception ex ) {
			// Any failure in reading, checking or saving goes to the application's handler;
			// nothing is rethrown.
			application.handleException( ex );
		}
	}

	/**
	 * Shows a new project for the view's document: a customer's, or a contact's, with the contact's
	 * customer.
	 */
	public static void callWithContext( View view ) {
		Application application = view.getApplication();
		Document context = view.getDocument();
		Document project = application.create( "Project" );
		// Any other context type gives a project with neither customer nor contact.
		if ( "Customer".equals( context.getType() ) ) {
			project.setValue( "Customer", new DocumentLink( context ) );
		} else if ( "Contact".equals( context.getType() ) ) {
			project.setValue( "Contact", new DocumentLink( context ) );
			// The contact's Customer value is passed on only when the field exists and is set.
			if ( context.has( "Customer" ) && !context.getValue( "Customer" ).isNull() ) {
				project.setValue( "Customer", context.getValue( "Customer" ) );
			}
		}
		application.show( new ProjectCreationView( application, project ) );
	}
}
