// Stand-in for the host framework (com.infodesire), which can't be had: the order of a query's
// documents, by fields in turn, each ascending or descending.
package com.infodesire.v20.document;

import com.infodesire.v20.application.Application;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Sorting implements Comparator<Document> {

	private final List<String> fields = new ArrayList<>();
	private final List<Boolean> ascending = new ArrayList<>();

	public Sorting() {
	}

	public Sorting( Application application ) {
	}

	@Override
	public int compare( Document one, Document other ) {
		for( int i = 0; i < fields.size(); i++ ) {
			int order = one.getValue( fields.get( i ) ).compareTo( other.getValue( fields.get( i ) ) );
			if( order != 0 ) {
				return ascending.get( i ) ? order : -order;
			}
		}
		return 0;
	}

	/** The order of the sorting; without fields the documents keep their order. */
	public Comparator<Document> getComparator( Application application ) {
		return this;
	}

	/** Sorts next by the field. */
	public void sort( String field, boolean ascending ) {
		fields.add( field );
		this.ascending.add( ascending );
	}
}
