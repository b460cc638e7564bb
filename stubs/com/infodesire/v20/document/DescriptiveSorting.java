// Stand-in for the host framework (com.infodesire), which can't be had: orders a query's documents by
// what the user sees of them, their display name.
package com.infodesire.v20.document;

import com.infodesire.v20.application.Application;

import java.util.Comparator;

public class DescriptiveSorting extends Sorting {

	public DescriptiveSorting() {
	}

	public DescriptiveSorting( Application application ) {
	}

	@Override
	public int compare( Document one, Document other ) {
		return one.getDisplayName().compareTo( other.getDisplayName() );
	}
}
