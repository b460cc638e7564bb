package de.norvovex.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.DocumentType;

import java.awt.event.ActionEvent;

/**
 * The counter booking of tracked time on a job: the hours entered are booked as a time bit of
 * the negated hours, which takes back time tracked before.
 */
public class EnterTimeTrackingReverseView implements ExtendedActionListener {

	private final Document job;

	private EnterTimeTrackingReverseView( Document job ) {
		this.job = job;
	}

	/** Asks for the day (today), employee (the job's) and hours of the counter booking on the job. */
	public static void showDialogue( Application application, Document job ) {
		Document dialog = new Document( application );
		// The day defaults to today and the employee to the job's.
		dialog.setValue( "Date", new Value( new DateTime().today() ) );
		dialog.setValue( "Employee", job.getValue( "Employee" ) );
		dialog.setValue( "Time", new Value( (byte) 2 ) );
		dialog.setProperty( "Time", "SubType", "DURATION" );
		application.show( new SimpleInputDialog( application.getCaption( "Application", "Counter booking" ), dialog,
			new EnterTimeTrackingReverseView( job ) ) );
	}

	/** OK books the hours as a time bit of the job with the negated hours; without hours or day the dialog stays. */
	@Override
	public void actionPerformed( ActionEvent event ) throws Exception {
		// The source is the input dialog's view.
		View view = (View) event.getSource();
		Application application = view.getApplication();
		if ( "OK".equals( event.getActionCommand() ) ) {
			Document dialog = view.getDocument();
			// Zero hours or no day keeps the dialog open with an error, as the return skips the
			// close.
			if ( dialog.doubleValue( "Time" ) == 0 || dialog.getValue( "Date" ).isNull() ) {
				view.showError( Phrase.mustNotBeEmpty( Loc.name( "Time" ) ) );
				return;
			}
			Document timeBit = application.createDocument( DocumentType.TIME_BIT );
			timeBit.setValue( "Job", new Value( job.createDocumentLink() ) );
			// The project is taken from the job, not from the dialog.
			timeBit.setValue( "Project", job.getValue( "Project" ) );
			timeBit.setValue( "Employee", dialog.getValue( "Employee" ) );
			timeBit.setValue( "Date", dialog.getValue( "Date" ) );
			// Entering 3 or -3 both book -3, so the booking always takes time back.
			timeBit.setValue( "Time", new Value( -Math.abs( dialog.doubleValue( "Time" ) ) ) );
			timeBit.save( true );
		}
		// Any command other than OK closes the dialog without booking.
		application.close( view );
	}
}
