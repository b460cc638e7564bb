// Stand-in for the host framework (com.infodesire), which can't be had: how a grid shows its rows.
package com.infodesire.v20.gui.layouts;

public class ListConfig {

	private boolean allowAddRow;
	private com.infodesire.v20.gui.layouts.base.TemplateBasedButtons buttons;
	private boolean groupSummary;
	private int height;
	private String openAction;
	private boolean rowsClickable;
	private boolean showCheckBox;
	private boolean showIcon;
	private boolean showIndex;
	private boolean showPagingControls = true;
	private boolean showQuicksearch = true;
	private boolean showSum;
	private boolean sumNewRows;

	public void setAllowAddRow( boolean allowAddRow ) {
		this.allowAddRow = allowAddRow;
	}

	/** The buttons the list offers. */
	public void setButtons( com.infodesire.v20.gui.layouts.base.TemplateBasedButtons buttons ) {
		this.buttons = buttons;
	}

	public void setGroupSummary( boolean groupSummary ) {
		this.groupSummary = groupSummary;
	}

	public void setHeight( int height ) {
		this.height = height;
	}

	/** The action a click on a row runs. */
	public void setOpenAction( String openAction ) {
		this.openAction = openAction;
	}

	public void setRowsClickable( boolean rowsClickable ) {
		this.rowsClickable = rowsClickable;
	}

	public void setShowCheckBox( boolean showCheckBox ) {
		this.showCheckBox = showCheckBox;
	}

	public void setShowIcon( boolean showIcon ) {
		this.showIcon = showIcon;
	}

	public void setShowIndex( boolean showIndex ) {
		this.showIndex = showIndex;
	}

	public void setShowPagingControls( boolean showPagingControls ) {
		this.showPagingControls = showPagingControls;
	}

	public void setShowQuicksearch( boolean showQuicksearch ) {
		this.showQuicksearch = showQuicksearch;
	}

	public void setShowSum( boolean showSum ) {
		this.showSum = showSum;
	}

	public void setSumNewRows( boolean sumNewRows ) {
		this.sumNewRows = sumNewRows;
	}
}
