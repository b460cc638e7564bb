// Stand-in for the host framework (com.infodesire), which can't be had: the row documents of a list
// field of a view, in order; the field holds links to them.
package com.infodesire.v20.gui;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.gui5.Gui5Ref;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Rows implements Iterable<Document> {

	private final String field;
	private final List<Document> rows = new ArrayList<>();

	public Rows( Gui5Ref ref, String field, boolean gui5 ) {
		this.field = field;
	}

	/** Adds the row; it lives in the session, so the field's link to it leads to it. */
	public void addRow( Document row ) {
		row.createDocumentLink();
		row.getApplication().keepInSession( row );
		rows.add( row );
	}

	public Document getDocument( int index ) {
		return rows.get( index );
	}

	/** Links to the rows, for the list field. */
	public ValueList getList() {
		ValueList list = new ValueList();
		for( Document row : rows ) {
			list.add( row.createDocumentLink() );
		}
		return list;
	}

	@Override
	public Iterator<Document> iterator() {
		return new ArrayList<>( rows ).iterator();
	}

	public int size() {
		return rows.size();
	}
}
