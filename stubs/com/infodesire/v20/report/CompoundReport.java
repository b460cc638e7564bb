// Stand-in for the host framework (com.infodesire), which can't be had: reports written one after
// the other into one file, under the title if given.
package com.infodesire.v20.report;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CompoundReport {

	private final String title;
	private final List<Report> reports = new ArrayList<>();
	private boolean singlePagePerReport;
	private com.infodesire.v20.format.Block reportFooter;

	public CompoundReport( String title ) {
		this.title = title;
	}

	/** Adds the report; the flag (a page break before it) is the stand-in's single page setting. */
	public void add( Report report, boolean pageBreak ) {
		reports.add( report );
	}

	/** Writes the reports into one new file of the directory; a page per report separated by a form feed. */
	public String[] generate( String outputDirectory ) throws IOException {
		StringBuilder text = new StringBuilder( title == null ? "" : title + "\n" );
		File parts = Files.createTempDirectory( "compound" ).toFile();
		for( int i = 0; i < reports.size(); i++ ) {
			if( i > 0 && singlePagePerReport ) {
				text.append( '\f' );
			}
			for( String written : reports.get( i ).generate( parts.getPath() ) ) {
				text.append( Files.readString( new File( written ).toPath(), StandardCharsets.UTF_8 ) );
				new File( written ).delete();
			}
		}
		parts.delete();
		text.append( reportFooter == null ? "" : reportFooter.evaluate( null ).toString() );
		File directory = new File( outputDirectory );
		directory.mkdirs();
		File file = File.createTempFile( "report_", ".txt", directory );
		Files.writeString( file.toPath(), text.toString(), StandardCharsets.UTF_8 );
		return new String[] { file.getPath() };
	}

	/** The block written after the reports; null while there is none. */
	public com.infodesire.v20.format.Block getReportFooter() {
		return reportFooter;
	}

	/** Writes the tokens after the reports. */
	public void setReportFooter( com.infodesire.v20.format.token.TokenStream footer ) {
		reportFooter = new com.infodesire.v20.format.Block( footer );
	}

	public void setSinglePagePerReport( boolean singlePagePerReport ) {
		this.singlePagePerReport = singlePagePerReport;
	}
}
