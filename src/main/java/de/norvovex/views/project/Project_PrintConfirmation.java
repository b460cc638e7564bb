package de.norvovex.views.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.openoffice.gui.TemplateDesigning;
import com.infodesire.v20.openoffice.gui.TemplateSelectedCallback;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FilesetView;

import de.norvovex.project.ConfirmationHeader;
import de.norvovex.project.printing.PrintOutUtils;
import de.norvovex.project.printing.PrintingSettings;
import de.norvovex.projectile.Projectile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Objects;

/**
 * Prints order confirmations as text into the invoice folder of the printing settings: the confirmation with its lines
 * ("ConfirmationLines") or its sum only, between the opening and closing texts of the printing
 * settings, and the order sheet of a confirmation.
 */
public final class Project_PrintConfirmation {

	private Project_PrintConfirmation() {
	}

	/**
	 * Lets the user design the confirmation template of the printing settings: one found is opened at
	 * once, among several the user picks one; printing from the designer runs "PrintConfirmation".
	 */
	public static void designTemplate( Application application, Projectile projectile, View view ) throws Exception {
		PrintingSettings settings = projectile.getPrintingSettings();
		String templateName = settings.getOOConfirmationTemplate();
		List<File> templates = PrintOutUtils.findTemplates( new File( Fullname.fullname( settings.getOOTemplateDir() ) ),
			templateName, view.getDocument() );
		TemplateSelectedCallback design = template -> application.show( new TemplateDesigning( application, view,
			"actionEvent:PrintConfirmation", template, null, templateName ) );
		// If no template is found, nothing happens.
		if( templates.size() == 1 ) {
			design.call( templates.get( 0 ) );
		}
		else if( templates.size() > 1 ) {
			PrintOutUtils.selectOfficeTemplate( view, templates, design );
		}
	}

	/**
	 * Prints the confirmation to "Confirmation_&lt;Confirmation&gt;.txt" and offers it for download:
	 * its lines (description and amount) unless only the sum is asked for, then its amount.
	 */
	public static void printConfirmation( View view, Document confirmation, boolean sumOnly, String grouping ) throws IOException {
		Application application = view.getApplication();
		PrintingSettings settings = application.getComponentOfType( Projectile.class ).getPrintingSettings();
		// A missing opening text prints as an empty line.
		StringBuilder text = new StringBuilder( application.getCaption( "Template", "ConfirmationHeader" ) + " "
			+ confirmation.stringValue( "Confirmation" ) + "\n" + Objects.toString( settings.getOpeningTextConfirmation(), "" ) + "\n" );
		if( !sumOnly ) {
			lines( confirmation, text );
		}
		// The amount is printed as the confirmation's stored string. A missing closing text leaves
		// an empty line.
		text.append( confirmation.stringValue( "Amount" ) ).append( "\n" ).append( Objects.toString( settings.getClosingTextConfirmation(), "" ) ).append( "\n" );
		File file = write( application, "Confirmation_" + confirmation.stringValue( "Confirmation" ), text );
		// Only the bare file name is added, relative to "$invoices/".
		DownloadableFileset fileset = new DownloadableFileset( "$invoices/", application, false );
		fileset.add( file.getName() );
		application.show( new FilesetView( application, application.getCaption( "Template", "ConfirmationHeader" ), fileset, "_new" ) );
	}

	/**
	 * Prints the order sheet of the confirmation to "OrderSheet_&lt;Confirmation&gt;.txt": the order
	 * number, customer, project, order period and amount, and the lines.
	 */
	public static void printOrderSheet( Document confirmation ) throws IOException {
		Application application = confirmation.getApplication();
		StringBuilder text = new StringBuilder();
		for( String field : new String[] { "OrderNumber", "Customer", "Project", "OrderIntervalBegin", "OrderIntervalEnd", "Amount" } ) {
			// Fields that are absent or empty get no line at all, not even their caption.
			if( confirmation.hasValue( field ) && !confirmation.getValue( field ).isNull() ) {
				text.append( application.getCaption( "Document", field ) ).append( "\t" );
				// A type 8 value prints as the caption of the field's documentLinkValue. Every
				// other value prints as its string.
				text.append( confirmation.getValue( field ).getType() == 8
					? application.getCaption( confirmation.documentLinkValue( field ) ) : confirmation.stringValue( field ) ).append( "\n" );
			}
		}
		// The order sheet always lists the lines; there is no sum-only form.
		lines( confirmation, text );
		// The order sheet is only written. Unlike the confirmation, it is not offered for
		// download.
		write( application, "OrderSheet_" + confirmation.stringValue( "Confirmation" ), text );
	}

	private static void lines( Document confirmation, StringBuilder text ) {
		for( Document line : new ConfirmationHeader( confirmation ).getLines() ) {
			// Null entries among the lines are skipped.
			if( line != null ) {
				text.append( line.stringValue( "Description" ) ).append( "\t" ).append( line.stringValue( "AmountExternal" ) ).append( "\n" );
			}
		}
	}

	private static File write( Application application, String name, StringBuilder text ) throws IOException {
		File folder = new File( Fullname.fullname( application.getComponentOfType( Projectile.class ).getPrintingSettings().getInvoiceFolder() ) );
		// The result of mkdirs is ignored. A folder that cannot be made surfaces as the
		// IOException of the write.
		folder.mkdirs();
		// Every character other than an ASCII letter, digit, "_", "." or "-" becomes "_". For
		// example, "Confirmation_A/12 b" becomes "Confirmation_A_12_b.txt".
		File file = new File( folder, name.replaceAll( "[^\\w.-]", "_" ) + ".txt" );
		// An existing file of the same name is overwritten, so printing again replaces the earlier
		// print.
		Files.writeString( file.toPath(), text, StandardCharsets.UTF_8 );
		return file;
	}
}
