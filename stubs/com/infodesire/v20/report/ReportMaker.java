// Stand-in for the host framework (com.infodesire), which can't be had: makes a report of documents.
// As XLS it writes an Excel XML spreadsheet (a row a document: with a full report every field under
// a head row of the field names, else the document's name) into the folder "reports" and offers it.
package com.infodesire.v20.report;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.base.DocumentList;
import com.infodesire.v20.report.selection.ReportResult;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FilesetView;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class ReportMaker {

	private ReportMaker() {
	}

	private static String row( List<String> cells ) {
		StringBuilder row = new StringBuilder( "<Row>" );
		for( String cell : cells ) {
			row.append( "<Cell><Data ss:Type=\"String\">" ).append( cell.replace( "&", "&amp;" ).replace( "<", "&lt;" ) ).append( "</Data></Cell>" );
		}
		return row.append( "</Row>\n" ).toString();
	}

	public static ReportResult createReportResult( Application application, ReportDefinition definition, DocumentList data, OutputFormat format,
		Object selection ) {
		StringBuilder rows = new StringBuilder();
		List<Document> documents = data.getDocuments();
		List<String> names = definition.isFull() && !documents.isEmpty() ? documents.get( 0 ).names() : List.of( "Name" );
		rows.append( row( names ) );
		for( Document document : documents ) {
			List<String> cells = new ArrayList<>();
			for( String name : names ) {
				cells.add( definition.isFull() ? document.getValue( name ).stringValue() : document.getDisplayName() );
			}
			rows.append( row( cells ) );
		}
		File file = new File( Fullname.fullname( "reports" ), definition.getName() + ".xls" );
		try {
			file.getParentFile().mkdirs();
			Files.write( file.toPath(), ( "<?xml version=\"1.0\"?>\n<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" "
				+ "xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\"><Worksheet ss:Name=\"Report\"><Table>\n" + rows
				+ "</Table></Worksheet></Workbook>\n" ).getBytes( StandardCharsets.UTF_8 ) );
		} catch( IOException ex ) {
			throw new UncheckedIOException( ex );
		}
		DownloadableFileset fileset = new DownloadableFileset( "$reports/", application, false );
		fileset.add( file.getName() );
		return new ReportResult( new FilesetView( application, definition.getName(), fileset, "_new" ) );
	}
}
