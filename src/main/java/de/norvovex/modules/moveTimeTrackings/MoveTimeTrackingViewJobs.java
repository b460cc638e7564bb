package de.norvovex.modules.moveTimeTrackings;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import de.norvovex.pmkernel.DocumentType;

import java.awt.event.ActionEvent;

/**
 * Moves tracked time to other jobs: the view lists, as Lines, the time bits of the Employees on
 * the Jobs (all jobs when none are chosen) from Start to End; "Move" puts each line's time bit on
 * its NewJob. The view it was started from is shown anew after a move.
 */
public class MoveTimeTrackingViewJobs extends View {

	private final View source;

	public MoveTimeTrackingViewJobs( Application application, Document parameters, View source ) throws DatastoreException {
		super( application );
		this.source = source;
		setDocument( parameters );
		// The lines are loaded before the listener is set, so the view opens with its list already
		// filled.
		loadLines();
		setActionListener( this::perform );
	}

	private void loadLines() throws DatastoreException {
		Document parameters = getDocument();
		// A parameters document without Lines gets the field added before the list is filled.
		ValueList lines = parameters.has( "Lines" ) ? parameters.collectionValue( "Lines" ) : null;
		if( lines == null ) {
			parameters.addValue( "Lines", (byte) 7 );
			lines = parameters.collectionValue( "Lines" );
		}
		// The list is cleared so that a reload after a move lists each time bit once.
		lines.clear();
		ValueList employees = parameters.collectionValue( "Employees" );
		ValueList jobs = parameters.collectionValue( "Jobs" );
		Query query = Query.create( false, DocumentType.TIME_BIT );
		// Start and End are each optional; when given, they are inclusive bounds on Date.
		if( !parameters.getValue( "Start" ).isNull() ) {
			query.add( "Date", ">=", parameters.getValue( "Start" ) );
		}
		if( !parameters.getValue( "End" ).isNull() ) {
			query.add( "Date", "<=", parameters.getValue( "End" ) );
		}
		for( Document timeBit : getApplication().performQuery( query ) ) {
			// The employee is taken from the time bit's job, not from the time bit. A time bit
			// without a job is skipped.
			Document job = timeBit.documentLinkValue( "Job" ) == null ? null : getApplication().getDocument( timeBit.documentLinkValue( "Job" ) );
			Value employee = job == null ? new Value() : job.getValue( "Employee" );
			// An empty Employees or Jobs list filters nothing; a filled one keeps only the time
			// bits that match it.
			if( job == null || employees != null && !employees.isEmpty() && !employees.contains( employee )
					|| jobs != null && !jobs.isEmpty() && !jobs.contains( new Value( timeBit.documentLinkValue( "Job" ) ) ) ) {
				continue;
			}
			Document line = getApplication().create( MoveTimeTrackingViewStarter.LINE );
			line.setValue( "TimeBit", new DocumentLink( timeBit ) );
			line.setValue( "Employee", employee );
			line.setValue( "Job", timeBit.getValue( "Job" ) );
			line.setValue( "Date", timeBit.getValue( "Date" ) );
			line.setValue( "Time", timeBit.getValue( "Time" ) );
			lines.add( new Value( line ) );
		}
	}

	private void perform( ActionEvent e ) throws Exception {
		if( !e.getActionCommand().equals( "Move" ) ) {
			return;
		}
		for( Value value : getDocument().collectionValue( "Lines" ) ) {
			Document line = value.documentLinkValue() != null ? getApplication().getDocument( value.documentLinkValue() ) : null;
			// Lines without a NewJob leave their time bit unchanged.
			if( line == null || line.documentLinkValue( "NewJob" ) == null ) {
				continue;
			}
			Document timeBit = getApplication().getDocument( line.documentLinkValue( "TimeBit" ) );
			timeBit.setValue( "Job", line.documentLinkValue( "NewJob" ) );
			timeBit.save();
		}
		// The lines are reloaded after the move, so a moved time bit drops out when the chosen
		// jobs no longer include its new job.
		loadLines();
		// The starting view is optional; without one, only this view is refreshed.
		if( source != null ) {
			source.redisplay();
		}
	}
}
