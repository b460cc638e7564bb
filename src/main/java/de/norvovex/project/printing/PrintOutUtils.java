package de.norvovex.project.printing;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.openoffice.gui.TemplateSelectedCallback;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FilesetView;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TemplateReplacer;
import com.infodesire.v20.util.file.EasyFile;

import de.norvovex.projectile.Projectile;
import de.norvovex.views.project.Project_PrintConfirmation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utilities of the printing of documents into office templates.
 */
public final class PrintOutUtils {

	/** The euro sign in an RTF text (code page 1252). */
	public static final String EURO_SYMBOL_RTF = "\\'80";

	private PrintOutUtils() {
	}

	/**
	 * The office templates of the name in the directory: the template itself and its variants,
	 * named like it with a suffix ("Credit.odt", "Credit_English.odt"), in name order. None when
	 * the directory or name is missing.
	 */
	public static List<File> findTemplates( File directory, String templateName, Document document ) {
		List<File> templates = new ArrayList<>();
		File[] files = directory.listFiles();
		if( files == null || templateName == null || templateName.isEmpty() ) {
			return templates;
		}
		int dot = templateName.lastIndexOf( '.' );
		String base = dot < 0 ? templateName : templateName.substring( 0, dot );
		String extension = dot < 0 ? "" : templateName.substring( dot );
		for( File file : files ) {
			String name = file.getName();
			if( file.isFile() && name.startsWith( base ) && name.endsWith( extension )
				&& ( name.equals( templateName ) || name.charAt( base.length() ) == '_' ) ) {
				templates.add( file );
			}
		}
		Collections.sort( templates );
		return templates;
	}

	/**
	 * The file name the pattern gives for the context's document: each "${Field}" replaced by the
	 * document's value of the field, made a safe file name.
	 */
	public static String getFileName( String pattern, PrintingContext context ) {
		Document document = context.getDocument();
		java.util.regex.Matcher field = java.util.regex.Pattern.compile( "\\$\\{(\\w+)\\}" ).matcher( pattern );
		StringBuffer name = new StringBuffer();
		while( field.find() ) {
			field.appendReplacement( name, java.util.regex.Matcher.quoteReplacement( document.stringValue( field.group( 1 ) ) ) );
		}
		field.appendTail( name );
		return StringUtils.purifyFileName( name.toString() );
	}

	/** The output file name of the document printed in the variant: its type and number ("OfferHeader_A-17"). */
	public static String getOutputName( Document document, byte variant ) {
		String number = document.hasValue( "Offer" ) ? document.stringValue( "Offer" ) : document.stringValue( "Description" );
		return StringUtils.purifyFileName( document.getType() + "_" + number );
	}

	/** Offers the printed file of the document, in the invoice folder ("$invoices/"), for download. */
	public static void linkAndDisplayResult( Application application, PrintingSettings settings, EasyFile result, Document document ) {
		DownloadableFileset fileset = new DownloadableFileset( "$invoices/", application, false );
		fileset.add( result.getFile().getName() );
		application.show( new FilesetView( application, application.getCaption( "Template", document.getType() ), fileset, "_new" ) );
	}

	/**
	 * Lets the document's print script add its own replacements to the template: the script its
	 * property "PrintScript" names ("javascript:File.js#function") runs with the template bound as
	 * "template"; nothing without the property. The last argument is the host's script context.
	 */
	public static void replaceFromScript( Document document, TemplateReplacer template, Object context ) {
		Value script = document.getProperty( "PrintScript" );
		if( script != null && !script.isNull() ) {
			document.getApplication().performScript( script.stringValue(), "template", template );
		}
	}

	/**
	 * Lets the user pick one of the templates: a view offering their names; the name picked runs
	 * the callback with its template.
	 */
	public static void selectOfficeTemplate( View view, List<File> templates, TemplateSelectedCallback callback ) {
		Application application = view.getApplication();
		View selection = new View( application );
		selection.setDocument( view.getDocument() );
		selection.setCaption( application.getCaption( "System", "Select template" ) );
		selection.setActionListener( e -> {
			for( File template : templates ) {
				if( template.getName().equals( e.getActionCommand() ) ) {
					application.close( selection );
					callback.call( template );
				}
			}
		} );
		application.show( selection );
	}

	/**
	 * Fills the template's table "Positionen" with the document's lines (of an InvoiceHeader its
	 * InvoiceLines, of a DeliveryNote its DeliveryNoteLines), in the grouping the callers give ("No
	 * grouping"), one position a line: its number (Position), Description (Bezeichnung), Hours
	 * (Menge), UnitPrice (Preis) and AmountExternal (PositionSumme), the amounts times the rate
	 * into the project's currency, to the cent.
	 */
	public static void groupPositions( Document document, String grouping, TemplateReplacer template, double rate ) {
		Application application = document.getApplication();
		int position = 0;
		for( Value link : document.collectionValue( document.getType().replace( "Header", "" ) + "Lines" ) ) {
			try {
				Document line = application.getDocument( link.documentLinkValue() );
				template.replacePosition( "Positionen", "Position", String.valueOf( ++position ) );
				template.replacePosition( "Positionen", "Bezeichnung", line.stringValue( "Description" ) );
				template.replacePosition( "Positionen", "Menge", StringUtils.printPrecision( line.doubleValue( "Hours" ), 2 ) );
				template.replacePosition( "Positionen", "Preis", StringUtils.printPrecision( line.doubleValue( "UnitPrice" ) * rate, 2 ) );
				template.replacePosition( "Positionen", "PositionSumme", StringUtils.printPrecision( line.doubleValue( "AmountExternal" ) * rate, 2 ) );
			} catch( DatastoreException | AccessException ex ) {
				application.log( ex );
			}
		}
	}

	/**
	 * A line's unit of quantity (QuantityUnit) as the printing settings give it for the kind of its
	 * source (a job, receipt, drive, travel, item sheet, foreign invoice line, direct cost, budget,
	 * resource usage, item or resource); a line without that field, with a unit or without a source
	 * keeps what it has.
	 */
	public static void setPositionUnit( Document line ) {
		if( !line.hasValue( "QuantityUnit" ) || !line.getValue( "QuantityUnit" ).isNull() || line.getValue( "Source" ).isNull() ) {
			return;
		}
		PrintingSettings settings = line.getApplication().getComponentOfType( Projectile.class ).getPrintingSettings();
		Value unit;
		switch( line.documentLinkValue( "Source" ).getType() ) {
			case "Job": unit = settings.getUnitJob(); break;
			case "Receipt": unit = settings.getUnitReceipt(); break;
			case "Drive": unit = settings.getUnitDrive(); break;
			case "Travel": unit = settings.getUnitTravel(); break;
			case "ItemSheet": unit = settings.getUnitItemSheet(); break;
			case "ForeignInvoiceLine": unit = settings.getUnitForeignInvoiceLine(); break;
			case "DirectCost": unit = settings.getUnitDirectCost(); break;
			case "Budget": unit = settings.getUnitBudget(); break;
			case "ResourceUsage": unit = settings.getUnitResourceUsage(); break;
			case "Item": unit = settings.getUnitItem(); break;
			case "ResourceItem": unit = settings.getUnitResource(); break;
			default: return;
		}
		if( unit != null ) {
			line.setValue( "QuantityUnit", unit );
		}
	}

	/**
	 * Lets the user choose the grouping the document is printed in: a dialog on a "PrintGrouping"
	 * document ("Grouping", at first "No grouping", and "International"), whose "Perform" prints the
	 * document in the grouping chosen, into the template given or none.
	 */
	public static void showGroupingSelection( Document document, View view, boolean international, File template ) {
		showGroupingSelection( document, view, international, (byte) 0, template );
	}

	/** As showGroupingSelection( document, view, international, template ), for the printout variant of the number ("Variant"). */
	public static void showGroupingSelection( Document document, View view, boolean international, byte variant, File template ) {
		Application application = view.getApplication();
		Document parameters = application.createDocument( "PrintGrouping" );
		parameters.setValue( "Grouping", new Value( "No grouping" ) );
		parameters.setValue( "International", new Value( international ) );
		View dialog = new View( application );
		dialog.setDocument( parameters );
		dialog.setCaption( application.getCaption( "System", "Grouping" ) );
		dialog.setActionListener( e -> {
			if( e.getActionCommand().equals( "Perform" ) ) {
				PrintingSettings settings = application.getComponentOfType( Projectile.class ).getPrintingSettings();
				application.close( dialog );
				if( document.getType().equals( "CreditNoteHeader" ) ) {
					CreditPrintOut.printCreditImpl( settings, document, template, parameters.stringValue( "Grouping" ) );
				} else if( document.getType().equals( "OfferHeader" ) ) {
					OfferPrintOut.printGrouped( settings, document, variant, template, parameters.stringValue( "Grouping" ) );
				} else if( document.getType().equals( "InvoiceHeader" ) ) {
					InvoicePrintOut.readAction( view, document, e );
				} else if( document.getType().equals( "ConfirmationHeader" ) ) {
					Project_PrintConfirmation.printConfirmation( view, document, false, parameters.stringValue( "Grouping" ) );
				}
			}
		} );
		application.show( dialog );
	}
}
