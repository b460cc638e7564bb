// Stand-in for the host framework (com.infodesire), which can't be had: a view laid out in a table at
// the top (north) and one in the middle (center).
package com.infodesire.v20.gui.view;

import com.infodesire.v20.application.Application;

public class SimpleBorderView extends BorderView {

	private final TableComponent northTable = new TableComponent( "NorthTable" );
	private final TableComponent centerTable = new TableComponent( "CenterTable" );
	private boolean supportGui4 = true;

	public SimpleBorderView( Application application ) {
		super( application );
	}

	public TableComponent getCenterTable() {
		return centerTable;
	}

	public TableComponent getNorthTable() {
		return northTable;
	}

	/** Whether the view is offered in the older web interface as well; kept, as nothing is drawn. */
	public void setSupportGui4( boolean supportGui4 ) {
		this.supportGui4 = supportGui4;
	}
}
