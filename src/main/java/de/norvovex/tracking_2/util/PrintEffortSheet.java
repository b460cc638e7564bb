package de.norvovex.tracking_2.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import de.norvovex.pmkernel.DocumentType;

import java.awt.event.ActionEvent;

/**
 * The effort sheet of an employee on a project: the dialog offers the employee's projects
 * (Projects) to choose one (Project); "Print" sums the time bits of the employee's jobs on it
 * into Hours.
 */
public class PrintEffortSheet {

	public static View showSelectionDialog( Document employee, ValueList projects ) {
		Application application = employee.getApplication();
		View dialog = new View( application );
		dialog.setCaption( application.getCaption( "TimeTracker", "Print effort sheet" ) );
		Document document = dialog.getDocument();
		document.setValue( "Employee", new DocumentLink( employee ) );
		document.setValue( "Projects", projects );
		dialog.setActionListener( ( ActionEvent e ) -> {
			// Only Print with a chosen project computes; otherwise Hours is left as it is.
			if( e.getActionCommand().equals( "Print" ) && document.documentLinkValue( "Project" ) != null ) {
				document.setValue( "Hours", hours( application, employee, document.documentLinkValue( "Project" ) ) );
			}
		} );
		// Shown before returning, and the listener keeps writing into this dialog's document.
		application.showView( dialog );
		return dialog;
	}

	private static double hours( Application application, Document employee, DocumentLink project ) {
		Query query = new Query();
		// Access control is off for this query, so the sum is not narrowed to what the current
		// user may see.
		query.setAccessControl( false );
		query.setDocumentType( DocumentType.TIME_BIT );
		query.add( "Job.Employee", "=", new Value( new DocumentLink( employee ) ) );
		query.add( "Job.Project", "=", new Value( project ) );
		// Connects the time bit's Job with the Job that the two conditions above test.
		query.add( Query.exp( DocumentType.TIME_BIT + ".Job", "->", "Job" ) );
		// With no matching time bits the result is 0.
		double hours = 0;
		for( Document timeBit : application.performQuery( query ) ) {
			hours += timeBit.doubleValue( "Time" );
		}
		return hours;
	}
}
