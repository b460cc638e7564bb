// Stand-in for the host framework (com.infodesire), which can't be had: one column of a list: the
// field shown, its caption, order, format, whether it is summed and its editor.
package com.infodesire.v20.gui.cgi.list;

import com.infodesire.v20.document.ValueFormat;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.SortOrder;

public class ListColumn {

	private final String name;
	private final LocalizedString caption;
	private final SortOrder sortOrder;
	private final boolean summed;
	private final EditorType editor;

	public ListColumn( String name, LocalizedString caption, SortOrder sortOrder, ValueFormat format, Object width,
			ColumnType type, Object group, boolean summed, EditorType editor, Object style ) {
		this.name = name;
		this.caption = caption;
		this.sortOrder = sortOrder;
		this.summed = summed;
		this.editor = editor;
	}

	/** The field the column shows. */
	public String getField() {
		return name;
	}
}
