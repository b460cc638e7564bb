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
	private int dropDownWidth;
	private ListConfig listConfig;
	private Query query;
	private String queryName;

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

	/** The width of the field's drop-down list, in pixels. */
	public void setDropDownWidth( int width ) {
		this.dropDownWidth = width;
	}

	public void setListConfig( ListConfig listConfig ) {
		this.listConfig = listConfig;
	}

	/** The field's choices: what the query finds, or, given a name, what the stored query of the name finds; null for none. */
	public void setQuery( Object query ) {
		this.query = query instanceof Query ? (Query) query : null;
		this.queryName = query instanceof String ? (String) query : null;
	}

	/** The width of a text field in characters; the stand-in draws nothing. */
	public void setTextColumns( int columns ) {
	}

	/** The height of a text field in lines; the stand-in draws nothing. */
	public void setTextRows( int rows ) {
	}
}
