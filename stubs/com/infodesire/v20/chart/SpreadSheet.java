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

	/** The index of the last row; -1 while there is none. */
	public int getMaxY() {
		return rows.size() - 1;
	}

	/** Puts the cell in the column of the row, adding empty rows and cells before it where needed. */
	public void set( int x, int y, Cell cell ) {
		while( rows.size() <= y ) {
			rows.add( new String[0] );
		}
		String[] row = rows.get( y );
		if( row.length <= x ) {
			row = java.util.Arrays.copyOf( row, x + 1 );
			java.util.Arrays.fill( row, rows.get( y ).length, x + 1, "" );
			rows.set( y, row );
		}
		row[x] = cell.toString();
	}

	/** Writes the rows, their cells tab separated, to the stream. */
	public void format( Application application, TokenStream stream ) {
		for( String[] row : rows ) {
			stream.write( String.join( "\t", row ) );
		}
	}
}
