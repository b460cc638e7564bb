// Stand-in for the host framework (com.infodesire), which can't be had: the columns of a list in
// the order added.
package com.infodesire.v20.gui.cgi.list.config;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.gui.cgi.list.ColumnConfig;
import com.infodesire.v20.gui.cgi.list.ListColumn;

import java.util.ArrayList;
import java.util.List;

public class SimpleColumnConfig implements ColumnConfig {

	private final List<ListColumn> columns = new ArrayList<>();

	public SimpleColumnConfig( Application application ) {
	}

	public void add( ListColumn column ) {
		columns.add( column );
	}

	/** The column showing the field; null when there is none. */
	public ListColumn getColumn( String field ) {
		for( ListColumn column : columns ) {
			if( column.getField().equals( field ) ) {
				return column;
			}
		}
		return null;
	}

	public List<ListColumn> getColumns() {
		return columns;
	}
}
