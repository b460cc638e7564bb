package de.norvovex.project.printing;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.openoffice.OOFilters;
import com.infodesire.v20.openoffice.pool.OOConnectionPool;
import com.infodesire.v20.openoffice.templating.TemplateProcessor;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FilesetView;
import com.infodesire.v20.util.TemplateReplacer;
import com.infodesire.v20.util.file.EasyFile;

import de.norvovex.projectile.Projectile;

import java.io.File;

/**
 * Prints a view's document with an office template of the printing settings' template folder and
 * offers the result for download.
 */
public class SimplePrinter {

	private final View view;
	private TemplateReplacer template;
	private String ooTemplateName;
	private PlaceholderCalculation placeholderCalculation;
	private String outputName;
	private OOFilters.Format outputFormat;

	public SimplePrinter( View view ) {
		this.view = view;
	}

	/**
	 * For designing the office template: fills it with the document's values into
	 * "&lt;name&gt;_Design" in the invoice folder, in the template's own format, and offers it, so
	 * the designer sees where each value lands. Without the template the user is told so.
	 */
	public void designTemplate() {
		// Fills in the replacer and template name first, since fill needs both.
		defaults();
		// The suffix keeps the design file apart from printouts of the same template.
		fill( ooTemplateName + "_Design" );
	}

	/**
	 * Without a template name the template is the one named after the document's type; without a
	 * replacer every field of the document fills its placeholder.
	 */
	private void defaults() {
		Document document = view.getDocument();
		// A replacer given through setTemplateReplacer is used as it stands; the document's fields
		// are put in only when none was set.
		if ( template == null ) {
			template = new TemplateReplacer( document );
			for ( String name : document.names() ) {
				template.replace( name, document.getValue( name ) );
			}
		}
		if ( ooTemplateName == null ) {
			ooTemplateName = document.getType();
		}
		// Runs after the fields are in place, on every print or design call, also on a replacer
		// set from outside.
		if ( placeholderCalculation != null ) {
			placeholderCalculation.calculate( template );
		}
	}

	/** Fills the office template into the file of the name in the invoice folder and offers it. */
	private void fill( String outputName ) {
		Application application = view.getApplication();
		Projectile projectile = application.getComponentOfType( Projectile.class );
		String templateDir = projectile.getPrintingSettings().getOOTemplateDir();
		// Matches the template name followed by a dot, e.g. "Offer" finds "Offer.odt" but not
		// "Offer2.odt". listFiles gives null when the folder is missing or cannot be read.
		File[] found = templateDir == null ? null : new File( Fullname.fullname( templateDir ) ).listFiles( ( folder, name ) -> name.startsWith( ooTemplateName + "." ) );
		if ( found == null || found.length == 0 ) {
			view.showError( application.getCaption( "Printing", "Template not found" ) + ": " + ooTemplateName );
			return;
		}
		// Everything after the first dot counts as the extension, e.g. "Offer.odt" gives "odt" and
		// "Offer.tpl.odt" gives "tpl.odt".
		String extension = found[0].getName().substring( ooTemplateName.length() + 1 );
		// An output format that was set wins. Otherwise the format follows the template's
		// extension, and ODT is used when that is unknown.
		OOFilters.Format format = outputFormat != null ? outputFormat : OOFilters.getFormatByString( extension );
		if ( format == null ) {
			format = OOFilters.Format.ODT;
		}
		// With an output format the file takes that format's extension; otherwise it keeps the
		// template's.
		EasyFile output = new EasyFile( new File( projectile.getInvoicePath() ), outputName,
			outputFormat != null ? OOFilters.getExtension( outputFormat ) : extension );
		new TemplateProcessor().replace( application, application.getComponentOfType( OOConnectionPool.class ), template, found[0],
			output, format );
		DownloadableFileset fileset = new DownloadableFileset( "$invoices/", application, false );
		// The file is offered by its bare name within "$invoices/".
		fileset.add( output.getFileName() );
		application.show( new FilesetView( application, ooTemplateName, fileset, "_new" ) );
	}

	/**
	 * Prints the view's document with the office template into the invoice folder as the output
	 * name, else "&lt;template&gt;_&lt;id&gt;", in the output format, else the template's, and offers
	 * the file.
	 */
	public void print() {
		defaults();
		// E.g. template "Offer" and document id 42 give "Offer_42".
		fill( outputName != null ? outputName : ooTemplateName + "_" + view.getDocument().getId() );
	}

	public void setOOTemplateName( String ooTemplateName ) {
		this.ooTemplateName = ooTemplateName;
	}

	public void setOutputFormat( OOFilters.Format outputFormat ) {
		this.outputFormat = outputFormat;
	}

	public void setOutputName( String outputName ) {
		this.outputName = outputName;
	}

	public void setPlaceholderCalculation( PlaceholderCalculation placeholderCalculation ) {
		this.placeholderCalculation = placeholderCalculation;
	}

	public void setTemplateReplacer( TemplateReplacer template ) {
		this.template = template;
	}
}
