package de.norvovex.project.printing;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.openoffice.gui.TemplateDesigning;
import com.infodesire.v20.openoffice.gui.TemplateSelectedCallback;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FilesetView;
import com.infodesire.v20.util.StringUtils;

import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Prints invoices and delivery notes as RTF.
 */
public final class InvoicePrintOut {

	/**
	 * Only static methods, so no instances.
	 */
	private InvoicePrintOut() {
	}

	/**
	 * Lets the user design the office template of the name in the printing settings' template
	 * folder: one found is opened at once, among several the user picks one; printing from the
	 * designer runs the print action of the design action ("DesignX" prints with "PrintX").
	 */
	public static void designTemplate( Application application, Projectile projectile, View view, String templateName,
		String actionCommand ) throws Exception {
		PrintingSettings settings = projectile.getPrintingSettings();
		List<File> templates = PrintOutUtils.findTemplates( new File( Fullname.fullname( settings.getOOTemplateDir() ) ),
			templateName, view.getDocument() );
		// The designer's print runs the command with its first "Design" turned into "Print". For
		// example, "DesignInvoiceTemplate" becomes "PrintInvoiceTemplate", which
		// isPrintInvoiceAction accepts.
		TemplateSelectedCallback design = template -> application.show( new TemplateDesigning( application, view,
			"actionEvent:" + actionCommand.replaceFirst( "Design", "Print" ), template, null, templateName ) );
		// When no template of the name is found, nothing is shown.
		if( templates.size() == 1 ) {
			design.call( templates.get( 0 ) );
		}
		else if( templates.size() > 1 ) {
			PrintOutUtils.selectOfficeTemplate( view, templates, design );
		}
	}

	/** Whether the action prints the invoice: "PrintInvoice", or printing from a template's designer ("Print...Template"). */
	public static boolean isPrintInvoiceAction( String actionCommand ) {
		// && binds tighter than ||, so any command starting with "Print" and ending with
		// "Template" matches, "PrintTemplate" itself included.
		return actionCommand.equals( "PrintInvoice" ) || actionCommand.startsWith( "Print" ) && actionCommand.endsWith( "Template" );
	}

	/**
	 * Whether a line of the invoice billing a job (its Source) has an external amount other than
	 * its hours at the job's external price (PriceExternal), as when it was altered by hand.
	 */
	public static boolean jobPositionAltered( Application application, Document invoiceHeader, ComputationCache cache ) {
		for( Value link : invoiceHeader.collectionValue( "InvoiceLines" ) ) {
			try {
				Document line = application.getDocument( link.documentLinkValue() );
				// Lines without a Source, or whose Source is not a Job, are not checked.
				if( line.getValue( "Source" ).isNull() || !line.documentLinkValue( "Source" ).getType().equals( "Job" ) ) {
					continue;
				}
				Document job = application.getDocument( line.documentLinkValue( "Source" ) );
				// Differences under half a cent count as rounding. For example, 2.5 h at 80 is
				// 200.00: a stored 200.004 is unchanged, while 200.01 is altered.
				if( Math.abs( line.doubleValue( "Hours" ) * job.doubleValue( "PriceExternal" ) - line.doubleValue( "AmountExternal" ) ) >= 0.005 ) {
					// The first altered line ends the search.
					return true;
				}
			} catch( DatastoreException | AccessException ex ) {
				// A line that can't be read is logged and counts as unaltered.
				application.log( ex );
			}
		}
		return false;
	}

	/**
	 * Writes the document to the file as RTF: its caption and name, one row a line (of an
	 * InvoiceHeader its InvoiceLines, of a DeliveryNote its DeliveryNoteLines) with Description,
	 * Hours and AmountExternal, and its net amount (InvoiceAmount, DeliveryNoteAmount). The link
	 * is where the user fetches the file; the mode and the two options are the host's. queueMode is
	 * set when the print could not be done and waits in the error queue, so the file is not offered.
	 */
	public static void print( String fileName, Document document, String link, byte mode, Object options, boolean flag,
		Value queueMode ) {
		Application application = document.getApplication();
		// "InvoiceHeader" gives "Invoice", so the fields read are InvoiceLines and InvoiceAmount.
		// "DeliveryNote" stays as it is.
		String kind = document.getType().replace( "Header", "" );
		// This opens the RTF group, and the closing brace is added with the total.
		StringBuilder text = new StringBuilder( "{\\rtf1\\ansi " );
		// Caption and name go through rtf() so that braces or backslashes in them can't break the
		// RTF group.
		text.append( rtf( application.getCaption( "Template", document.getType() ) + " " + document.getDisplayName() ) ).append( "\\par\n" );
		for( Value line : document.collectionValue( kind + "Lines" ) ) {
			try {
				Document lineDocument = application.getDocument( line.documentLinkValue() );
				text.append( rtf( lineDocument.stringValue( "Description" ) ) ).append( "\\tab " )
					.append( StringUtils.printPrecision( lineDocument.doubleValue( "Hours" ), 2 ) ).append( "\\tab " )
					.append( StringUtils.printPrecision( lineDocument.doubleValue( "AmountExternal" ), 2 ) ).append( "\\par\n" );
			} catch( DatastoreException | AccessException ex ) {
				application.log( ex );
			}
		}
		// The two tabs put the total under the amount column.
		text.append( "\\tab \\tab " ).append( StringUtils.printPrecision( document.doubleValue( kind + "Amount" ), 2 ) ).append( "\\par\n}" );
		try {
			// rtf() leaves only characters up to 0xFF in the text, and this charset holds each of
			// them in one byte.
			Files.writeString( Path.of( fileName ), text, StandardCharsets.ISO_8859_1 );
		} catch( IOException ex ) {
			application.log( ex );
			// The write failure reaches the caller only through queueMode, and readAction relies
			// on it.
			queueMode.setValue( true );
		}
	}

	/**
	 * Prints the invoice of the view as "Invoice_&lt;Invoice&gt;.rtf" into the invoice folder and
	 * offers it for download; an error is shown when it can't be written.
	 */
	public static void readAction( View view, Document invoiceHeader, ActionEvent event ) {
		Application application = view.getApplication();
		// The name depends only on the invoice number, so printing the invoice again overwrites
		// the earlier file.
		String fileName = "Invoice_" + StringUtils.purifyFileName( invoiceHeader.stringValue( "Invoice" ) ) + ".rtf";
		File folder = new File( application.getComponentOfType( Projectile.class ).getInvoicePath() );
		// This creates the folder on the first print. If creating it fails, the write fails and
		// the error is shown.
		folder.mkdirs();
		Value failed = new Value( false );
		print( new File( folder, fileName ).getPath(), invoiceHeader, null, (byte) 0, null, false, failed );
		if( failed.booleanValue() ) {
			view.showError( application.getCaption( "Error", "The invoice can't be printed" ) );
			return;
		}
		DownloadableFileset fileset = new DownloadableFileset( "$invoices/", application, false );
		// Only the name is added, so the download is looked up under "$invoices/" and not at the
		// path written.
		fileset.add( fileName );
		application.show( new FilesetView( application, application.getCaption( "Template", "InvoiceHeader" ), fileset, "_new" ) );
	}

	/**
	 * A null text gives an empty string.
	 */
	private static String rtf( String text ) {
		if( text == null ) {
			return "";
		}
		StringBuilder escaped = new StringBuilder();
		// Backslashes are doubled first, so the backslashes added before braces are not doubled
		// again.
		for( char c : text.replace( "\\", "\\\\" ).replace( "{", "\\{" ).replace( "}", "\\}" ).toCharArray() ) {
			if( c > 0xFF ) {
				escaped.append( "\\u" ).append( (int) (short) c ).append( '?' );
			}
			else {
				escaped.append( c );
			}
		}
		return escaped.toString();
	}
}
