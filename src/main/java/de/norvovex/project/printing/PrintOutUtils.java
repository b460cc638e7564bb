package de.norvovex.project.printing;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.openoffice.gui.TemplateSelectedCallback;

import de.norvovex.projectile.Projectile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utilities of the printing of documents into office templates.
 */
public final class PrintOutUtils {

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
				}
			}
		} );
		application.show( dialog );
	}

	/** As showGroupingSelection( document, view, international, template ), for the print variant of the number. */
	public static void showGroupingSelection( Document document, View view, boolean international, byte variant, File template ) {
		showGroupingSelection( document, view, international, template );
	}
}
