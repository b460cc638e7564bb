// Stand-in for the host framework (com.infodesire), which can't be had: a sheet of cells in rows,
// formatted into a report as a line a row.
package com.infodesire.v20.chart;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.format.token.TokenStream;

import java.util.ArrayList;
import java.util.List;

public class SpreadSheet {

	private final List<String[]> rows = new ArrayList<>();

	public SpreadSheet( Application application ) {
	}

	void addRow( String... cells ) {
		rows.add( cells );
	}

	/** Writes the rows, their cells tab separated, to the stream. */
	public void format( Application application, TokenStream stream ) {
		for( String[] row : rows ) {
			stream.write( String.join( "\t", row ) );
		}
	}
}
