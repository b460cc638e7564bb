// Stand-in for the host framework (com.infodesire), which can't be had: a report filled row by row
// with values, not from documents.
package com.infodesire.v20.report.simple;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.report.ReportColumn;
import com.infodesire.v20.report.ReportDefinition;

import java.util.ArrayList;
import java.util.List;

public class SimpleReport {

	private final ReportDefinition reportDefinition;
	private final List<Object[]> rows = new ArrayList<Object[]>();

	public SimpleReport( String name, Application application ) {
		this.reportDefinition = new ReportDefinition( name, null, false );
	}

	/** Adds a column of the value type (0 text, 1 integer, 2 number, 4 date, 8 link). */
	public void addColumn( String name, byte type ) {
		reportDefinition.addColumn( new ReportColumn( name, type ) );
	}

	/** Adds a row, a value a column. */
	public void addValues( Object[] values ) {
		rows.add( values );
	}

	public ReportDefinition getReportDefinition() {
		return reportDefinition;
	}

	/**
	 * Shows the report to the user: its name, then a row a line, the values apart by tabs. The
	 * stand-in shows every format as a message.
	 */
	public void showReport( com.infodesire.v20.gui.gui5.Gui5Application application, com.infodesire.v20.report.OutputFormat format ) {
		StringBuilder text = new StringBuilder( reportDefinition.getName() );
		for( Object[] row : rows ) {
			text.append( '\n' );
			for( int i = 0; i < row.length; i++ ) {
				text.append( i > 0 ? "\t" : "" ).append( row[i] == null ? "" : row[i] );
			}
		}
		( (Application) application ).showMessage( text.toString() );
	}
}
