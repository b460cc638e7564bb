// Stand-in for the host framework (com.infodesire), which can't be had: named worksheets of cells in
// rows ("default" at first), formatted into a report as a line a row.
package com.infodesire.v20.chart;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.format.token.TokenStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpreadSheet {

	private final Map<String, List<Cell[]>> worksheets = new LinkedHashMap<>();
	private final Map<String, String> worksheetProperties = new HashMap<>();
	private List<Cell[]> rows;

	public SpreadSheet( Application application ) {
		selectWorksheet( "default" );
	}

	void addRow( String... cells ) {
		Cell[] row = new Cell[cells.length];
		for( int i = 0; i < cells.length; i++ ) {
			row[i] = new Cell( cells[i] );
		}
		rows.add( row );
	}

	/** The cell in the column of the row of the selected worksheet; an empty cell where none was set. */
	public Cell get( int x, int y ) {
		Cell[] row = y < rows.size() ? rows.get( y ) : new Cell[0];
		return x < row.length && row[x] != null ? row[x] : new Cell( "" );
	}

	/** The index of the last column used in the selected worksheet; 0 while there is none. */
	public int getMaxX() {
		int max = 0;
		for( Cell[] row : rows ) {
			max = Math.max( max, row.length - 1 );
		}
		return max;
	}

	/** The index of the last row of the selected worksheet; 0 while there is none. */
	public int getMaxY() {
		return Math.max( 0, rows.size() - 1 );
	}

	/** The rows of the worksheet, empty when there is none of the name. */
	List<Cell[]> getRows( String worksheet ) {
		return worksheets.getOrDefault( worksheet, new ArrayList<>() );
	}

	/** Makes the worksheet of the name, new when there is none, the one read and written. */
	public void selectWorksheet( String name ) {
		rows = worksheets.computeIfAbsent( name, key -> new ArrayList<>() );
	}

	/** Puts the cell in the column of the row, adding empty rows and cells before it where needed. */
	public void set( int x, int y, Cell cell ) {
		while( rows.size() <= y ) {
			rows.add( new Cell[0] );
		}
		Cell[] row = rows.get( y );
		if( row.length <= x ) {
			row = java.util.Arrays.copyOf( row, x + 1 );
			rows.set( y, row );
		}
		row[x] = cell;
	}

	/** A display property of the worksheets, as BORDER. */
	public void setWorksheetProperty( String name, String value ) {
		worksheetProperties.put( name, value );
	}

	/** Writes the rows of the selected worksheet, their cells tab separated, to the stream. */
	public void format( Application application, TokenStream stream ) {
		for( Cell[] row : rows ) {
			stream.write( line( row ) );
		}
	}

	/** The cells of the row, tab separated; an unset cell is empty. */
	static String line( Cell[] row ) {
		StringBuilder line = new StringBuilder();
		for( int i = 0; i < row.length; i++ ) {
			line.append( i > 0 ? "\t" : "" ).append( row[i] == null ? "" : row[i].toString() );
		}
		return line.toString();
	}
}
