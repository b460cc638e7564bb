package de.norvovex.tracking_2;

import com.infodesire.v20.document.Document;

import java.awt.event.ActionEvent;

/**
 * The filter (customer and project of the jobs shown) and the day selection of the time tracker.
 * "Filter" applies the fields FilterCustomer and FilterProject, "SelectDay" makes the day in the
 * field Day the current one.
 */
public class TimeTrackerUtilView extends com.infodesire.v20.gui.View {

	private final TimeTrackerBase model;

	public TimeTrackerUtilView( TimeTrackerBase model, boolean filter, boolean daySelection ) {
		super( model.getApplication() );
		this.model = model;
		Document document = getDocument();
		if( filter ) {
			// Empty filters are written as null, so the fields show nothing.
			document.setValue( "FilterCustomer", model.getFilterCustomer() == null ? null : new com.infodesire.v20.document.DocumentLink( model.getFilterCustomer() ) );
			document.setValue( "FilterProject", model.getFilterProject() == null ? null : new com.infodesire.v20.document.DocumentLink( model.getFilterProject() ) );
		}
		if( daySelection ) {
			document.setValue( "Day", model.getDate( model.getCurrentDay() ) );
		}
		// Commands other than Filter and SelectDay are ignored.
		setActionListener( this::perform );
	}

	private void perform( ActionEvent e ) {
		Document document = getDocument();
		if( e.getActionCommand().equals( "Filter" ) ) {
			// Both filters are set before the single reload.
			model.setFilterCustomer( document.documentLinkValue( "FilterCustomer" ) );
			model.setFilterProject( document.documentLinkValue( "FilterProject" ) );
			model.reload( false, true );
		} else if( e.getActionCommand().equals( "SelectDay" ) && document.dateTimeValue( "Day" ) != null ) {
			model.setCurrentDay( document.dateTimeValue( "Day" ) );
		}
	}
}
