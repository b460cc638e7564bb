package de.norvovex.modules.moveTimeTrackings;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

import de.norvovex.pmkernel.DocumentType;

/**
 * Moves tracked time: lists the time bits the Employees tracked from Start to End (rows of
 * MoveTimeTrackingViewStarter's template in "TimeTrackings"); the command "Move" moves the time
 * bits of the rows marked Move to the job in "TargetJob" and lists them anew.
 */
public class MoveTimeTrackingViewJobs extends View {

	static final String ROW = "MoveTimeTrackingRow";

	public MoveTimeTrackingViewJobs( Application application, Document parameters, View parent ) {
		super( application );
		setDocument( parameters );
		setCaption( application.getCaption( "Action", "MoveTimeTrackings2" ) );
		parameters.addValue( "TargetJob", Value.DOCUMENT_LINK, false );
		parameters.addValue( "TimeTrackings", Value.COLLECTION, false );
		setActionListener( e -> {
			if( e.getActionCommand().equals( "Move" ) ) {
				move();
			}
		} );
		list();
	}

	private void list() {
		Document parameters = getDocument();
		parameters.collectionValue( "TimeTrackings" ).clear();
		for( Value employee : parameters.collectionValue( "Employees" ) ) {
			Query query = Query.create( false, DocumentType.TIME_BIT );
			query.add( Query.exp( "Job.Employee", "=", new Value( employee.documentLinkValue() ) ) );
			query.add( Query.exp( "Date", ">=", parameters.getValue( "Start" ) ) );
			query.add( Query.exp( "Date", "<=", parameters.getValue( "End" ) ) );
			for( Document timeBit : application.performQuery( query ) ) {
				Document row = application.create( ROW );
				row.setValue( "TimeBit", new DocumentLink( timeBit ) );
				row.setValue( "Job", timeBit.getValue( "Job" ) );
				row.setValue( "Date", timeBit.getValue( "Date" ) );
				row.setValue( "Time", timeBit.getValue( "Time" ) );
				parameters.collectionValue( "TimeTrackings" ).add( new Value( row.createDocumentLink() ) );
			}
		}
	}

	private void move() {
		Document parameters = getDocument();
		if( parameters.getValue( "TargetJob" ).isNull() ) {
			showError( application.getCaption( "Error", "Choose the job to move to" ) );
			return;
		}
		for( Value link : parameters.collectionValue( "TimeTrackings" ) ) {
			Document row = application.getDocument( link.documentLinkValue() );
			if( row.booleanValue( "Move" ) ) {
				Document timeBit = application.getDocument( row.documentLinkValue( "TimeBit" ) );
				timeBit.setValue( "Job", parameters.getValue( "TargetJob" ) );
				timeBit.save();
			}
		}
		list();
	}
}
