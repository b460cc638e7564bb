// Stand-in for the host framework (com.infodesire), which can't be had: a report run over documents,
// written as text (tab separated) or as CSV: a header line of the fields, a line a document, then
// the footer.
package com.infodesire.v20.report;

import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.format.Block;
import com.infodesire.v20.format.token.TokenStream;
import com.infodesire.v20.parser.report.ParseException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Report {

	public static final byte TEXT = 0;
	public static final byte CSV = 1;

	private final ReportDefinition definition;
	private final CollectionDocument data;
	private final byte format;
	private Block reportFooter;
	private Block reportHeader;

	protected Report( ReportDefinition definition, CollectionDocument data, byte format ) {
		this.definition = definition;
		this.data = data;
		this.format = format;
	}

	/** The report of the definition over the documents; a definition without a name can't be run. */
	public static Report createReport( ReportDefinition definition, CollectionDocument data, byte format, String urlBase,
		Document parameters ) throws ParseException {
		if( definition == null || definition.getName() == null ) {
			throw new ParseException( "No report definition" );
		}
		return new Report( definition, data, format );
	}

	/** The report in the output format: CSV for CSV, else text. */
	public static Report createReport( ReportDefinition definition, CollectionDocument data, OutputFormat format,
		String urlBase, Document parameters ) throws ParseException {
		return createReport( definition, data, format == OutputFormat.CSV ? CSV : TEXT, urlBase, parameters );
	}

	/** The report of the definition over the documents in the output format (see FormatingReport). */
	public static Report createReport( com.infodesire.v20.application.Application application, ReportDefinition definition,
		com.infodesire.v20.document.base.DocumentList data, OutputFormat format, Document parameters, String urlBase ) throws ParseException {
		return new FormatingReport( application, data, definition, null, format == OutputFormat.CSV ? FormatingReport.Format.CSV
			: FormatingReport.Format.TEXT, urlBase, false, false, format );
	}

	/** Writes the report into a new file of the directory; the files written. */
	public String[] generate( String outputDirectory ) throws IOException {
		String separator = format == CSV ? ";" : "\t";
		List<String> fields = new ArrayList<>();
		if( !definition.isFull() ) {
			fields.add( "Name" );
		} else if( definition.getTemplate() != null && definition.getTemplate().size() > 0 ) {
			for( int i = 0; i < definition.getTemplate().size(); i++ ) {
				fields.add( definition.getTemplate().getField( i ).getName() );
			}
		} else {
			// a template the stand-in does not describe: the fields the lines hold, as they first occur
			for( int i = 0; i < data.getDocumentCount(); i++ ) {
				data.getDocument( i ).names().stream().filter( name -> !fields.contains( name ) ).forEach( fields::add );
			}
		}
		StringBuilder text = new StringBuilder( reportHeader == null ? "" : reportHeader.evaluate( null ).toString() );
		text.append( String.join( separator, fields ) ).append( '\n' );
		for( int i = 0; i < data.getDocumentCount(); i++ ) {
			List<String> values = new ArrayList<>();
			for( String field : fields ) {
				values.add( data.getDocument( i ).getValue( field ).stringValue() );
			}
			text.append( String.join( separator, values ) ).append( '\n' );
		}
		if( reportFooter != null ) {
			text.append( reportFooter.evaluate( null ) );
		}
		File directory = new File( outputDirectory );
		directory.mkdirs();
		File file = File.createTempFile( getFilePrefix() + "_", format == CSV ? ".csv" : ".txt", directory );
		Files.writeString( file.toPath(), text.toString(), StandardCharsets.UTF_8 );
		return new String[] { file.getPath() };
	}

	public Block getReportFooter() {
		return reportFooter;
	}

	/** The start of the written files' names: the definition's name. */
	protected String getFilePrefix() {
		return definition.getName();
	}

	public Block getReportHeader() {
		return reportHeader;
	}

	/** The output format the chart parameters' "Display" names: CSV, else text. */
	public static byte outputFormat( String display ) {
		return "CSV".equalsIgnoreCase( display ) ? CSV : TEXT;
	}

	public void setReportFooter( TokenStream footer ) {
		reportFooter = new Block( footer );
	}

	public void setReportHeader( TokenStream header ) {
		reportHeader = new Block( header );
	}
}
