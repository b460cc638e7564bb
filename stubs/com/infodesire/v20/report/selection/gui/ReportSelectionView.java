// Stand-in for the host framework (com.infodesire), which can't be had: runs a report. Into a view
// it goes as a document "Report" whose "Lines" hold a line a document.
package com.infodesire.v20.report.selection.gui;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.base.DocumentList;
import com.infodesire.v20.report.OutputFormat;
import com.infodesire.v20.report.ReportDefinition;

import java.util.StringJoiner;

public final class ReportSelectionView {

	private ReportSelectionView() {
	}

	public static void performReport( Application application, DocumentList data, ReportDefinition report,
		OutputFormat format, String documentType ) {
		Document result = new Document( application, "Report" );
		result.setValue( "Name", new Value( report.getName() ) );
		for( Document document : data.getDocuments() ) {
			StringJoiner line = new StringJoiner( "; " );
			if( report.isFull() ) {
				for( String name : document.names() ) {
					line.add( name + "=" + document.stringValue( name ) );
				}
			} else {
				line.add( document.getDisplayName() );
			}
			result.collectionValue( "Lines" ).add( new Value( line.toString() ) );
		}
		application.show( result );
	}
}
