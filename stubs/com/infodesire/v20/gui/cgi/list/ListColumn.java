// Stand-in for the host framework (com.infodesire), which can't be had: one column of a list: the
// field shown, its caption, order, format, whether it is summed and its editor.
package com.infodesire.v20.gui.cgi.list;

import com.infodesire.v20.document.ValueFormat;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.SortOrder;

public class ListColumn {

	private com.infodesire.v20.gui.Align align;
	private boolean enabled = true;
	private boolean forceLoadOnExpand;
	private final String name;
	private final LocalizedString caption;
	private final SortOrder sortOrder;
	private final boolean summed;
	private final EditorType editor;
	private com.infodesire.bsm.api.gui.FieldDescription fieldDescription;
	private boolean serverSide;
	private boolean hideable = true;
	private boolean sortable = true;
	private boolean visible = true;

	public ListColumn( String name, LocalizedString caption, SortOrder sortOrder, ValueFormat format, Object width,
			ColumnType type, Object group, boolean summed, EditorType editor, Object style ) {
		this.name = name;
		this.caption = caption;
		this.sortOrder = sortOrder;
		this.summed = summed;
		this.editor = editor;
	}

	/** The name of the field the column shows. */
	public String getField() {
		return name;
	}

	public void setAlign( com.infodesire.v20.gui.Align align ) {
		this.align = align;
	}

	/** Whether the column's cells can be edited. */
	public void setEnabled( boolean enabled ) {
		this.enabled = enabled;
	}

	/** What the web front end is told about the column's field. */
	public void setFieldDescription( com.infodesire.bsm.api.gui.FieldDescription fieldDescription ) {
		this.fieldDescription = fieldDescription;
	}

	/** Whether the column's choices are loaded anew each time its list opens. */
	public void setForceLoadOnExpand( boolean forceLoadOnExpand ) {
		this.forceLoadOnExpand = forceLoadOnExpand;
	}

	/** Whether the user may hide the column. */
	public void setHideable( boolean hideable ) {
		this.hideable = hideable;
	}

	/** Whether the column's values are sorted and loaded by the server. */
	public void setServerSide( boolean serverSide ) {
		this.serverSide = serverSide;
	}

	public void setSortable( boolean sortable ) {
		this.sortable = sortable;
	}

	/** Whether the column is shown. */
	public void setVisible( boolean visible ) {
		this.visible = visible;
	}
}
