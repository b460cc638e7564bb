// Stand-in for the host framework (com.infodesire), which can't be had: the component showing a field
// of the view's document; its choices come from a named collection or a query.
package com.infodesire.v20.gui.view;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.gui.cgi.list.ColumnConfig;
import com.infodesire.v20.gui.layouts.ListConfig;
import com.infodesire.v20.gui.ViewComponent;

public class FieldComponent extends ViewComponent {

	private String collection;
	private ColumnConfig columnConfig;
	private ListConfig listConfig;
	private Query query;

	public FieldComponent( String name ) {
		super( name );
	}

	public String getCollection() {
		return collection;
	}

	public Query getQuery() {
		return query;
	}

	public void setCollection( String collection ) {
		this.collection = collection;
	}

	public void setColumnConfig( ColumnConfig columnConfig ) {
		this.columnConfig = columnConfig;
	}

	public void setListConfig( ListConfig listConfig ) {
		this.listConfig = listConfig;
	}

	public void setQuery( Query query ) {
		this.query = query;
	}

	/** The width of a text field in characters; the stand-in draws nothing. */
	public void setTextColumns( int columns ) {
	}

	/** The height of a text field in lines; the stand-in draws nothing. */
	public void setTextRows( int rows ) {
	}
}
