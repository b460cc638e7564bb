// Stand-in for the host framework (com.infodesire), which can't be had: how an editable grid shows its
// rows and which actions it offers on rows and groups of rows.
package com.infodesire.v20.gui.cgi.list;

import java.util.ArrayList;
import java.util.List;

public class ListConfig extends com.infodesire.v20.gui.layouts.ListConfig {

	private final List<GroupAction> groupActions = new ArrayList<>();
	private final List<RowAction> rowActions = new ArrayList<>();
	/** The row the grid starts editing when shown; -1 for none. */
	private int autoStartEditingRow = -1;
	private boolean groupCollapse = true;

	public void addGroupAction( GroupAction action ) {
		groupActions.add( action );
	}

	public void addRowAction( RowAction action ) {
		rowActions.add( action );
	}

	public int getAutoStartEditingRow() {
		return autoStartEditingRow;
	}

	public void setAutoStartEditingRow( int row ) {
		this.autoStartEditingRow = row;
	}

	/** Whether the user can fold the groups of rows. */
	public void setGroupCollapse( boolean groupCollapse ) {
		this.groupCollapse = groupCollapse;
	}
}
