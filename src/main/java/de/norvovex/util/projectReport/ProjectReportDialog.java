package de.norvovex.util.projectReport;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FilesetView;
import com.infodesire.v20.util.TemplateReplacer;

import de.norvovex.projectile.Projectile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The print of a project report dialog.
 */
public class ProjectReportDialog {

	private ProjectReportDialog() {
	}

	/**
	 * Each field of the report fills its placeholder with its value as the user reads it. Only the
	 * placeholders are filled when an office template is printed with them (placeholdersOnly);
	 * else the report is printed here as a page "ProjectReport_&lt;id&gt;.html" in the invoice
	 * folder, one row a field, and offered for download.
	 */
	public static void printReport( Document report, TemplateReplacer template, boolean placeholdersOnly ) {
		// The page is built even when only the placeholders are wanted.
		StringBuilder page = new StringBuilder( "<html><body><table>\n" );
		for ( String name : report.names() ) {
			String value = report.getLocalizedValue( name );
			// The template gets every field before placeholdersOnly is checked, so both modes fill
			// it.
			template.replace( name, value );
			page.append( "<tr><td>" ).append( html( name ) ).append( "</td><td>" ).append( html( value ) ).append( "</td></tr>\n" );
		}
		// Returns before any file is written or offered.
		if ( placeholdersOnly ) {
			return;
		}
		Application application = report.getApplication();
		// The name holds only the report's id, so printing the same report again overwrites the
		// earlier page.
		String file = "ProjectReport_" + report.getId() + ".html";
		try {
			Files.writeString( Path.of( application.getComponentOfType( Projectile.class ).getInvoicePath(), file ),
				page.append( "</table></body></html>\n" ), StandardCharsets.UTF_8 );
		} catch ( IOException ex ) {
			// A failed write leaves the call unchecked and offers nothing.
			throw new UncheckedIOException( ex );
		}
		DownloadableFileset fileset = new DownloadableFileset( "$invoices/", application, false );
		fileset.add( file );
		application.show( new FilesetView( application, "ProjectReport", fileset, "_new" ) );
	}

	private static String html( String text ) {
		// Quotes are not escaped; the values only go into element text. "&" comes first so added
		// entities stay as they are.
		return text == null ? "" : text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
	}
}
