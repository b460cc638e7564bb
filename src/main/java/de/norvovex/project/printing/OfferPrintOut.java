package de.norvovex.project.printing;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.file.EasyFile;

import de.norvovex.project.OfferHeader;
import de.norvovex.project.Project;
import de.norvovex.projectile.Projectile;
import de.norvovex.views.invoice.PrintInvoice_Address;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.NullLogChute;

/**
 * Printing of offers.
 */
public class OfferPrintOut {

	/** The menu commands that print an offer, each in its variant (see the offer header view). */
	private static final Set<String> PRINT_ACTIONS = Set.of( "Print", "PrintMZ", "Print957", "Print766", "Print843", "Print27",
		"Print1104", "Print174", "Print1063", "Print1104NoLogo", "PrintNoLogo", "Print1097", "Print1142", "Print595", "Print1134",
		"Print1134Sum", "Print1192", "Print1510", "Print1509", "Print1710", "Print1453" );

	private OfferPrintOut() {
	}

	/**
	 * Whether the offer may be printed as to its payment plans: a fixed price project (its
	 * BillingPeriod "Fixed ...") needs a line of the offer taken from a payment plan.
	 */
	public static boolean checkPaymentPlans( Document offer ) {
		Document project = new OfferHeader( offer ).getProjectDocument();
		if ( project == null || !project.hasValue( "BillingPeriod" ) || !project.stringValue( "BillingPeriod" ).startsWith( "Fixed" ) ) {
			return true;
		}
		for ( Document line : lines( offer ) ) {
			Value source = line.getValue( "Source" );
			if ( !source.isNull() && source.documentLinkValue().getType().equals( "PaymentPlan" ) ) {
				return true;
			}
		}
		return false;
	}

	/** The command the standard print of an offer runs: the plain print. */
	public static String getStandardPrintAction( Application application ) {
		return "Print";
	}

	/** Whether the command is one printing an offer. */
	public static boolean isPrintOfferAction( String actionCommand ) {
		return PRINT_ACTIONS.contains( actionCommand );
	}

	private static List<Document> lines( Document offer ) {
		Application application = offer.getApplication();
		List<Document> lines = new ArrayList<>();
		for ( Value line : offer.collectionValue( "OfferLines" ) ) {
			try {
				lines.add( application.getDocument( line.documentLinkValue() ) );
			} catch ( DatastoreException | AccessException ex ) {
				application.log( ex );
			}
		}
		return lines;
	}

	/**
	 * Prints the offer in the variant into the file: through the office template ($offer, $lines,
	 * $variant, $url) where one is given, else as plain text of its lines. The result is the file
	 * written; the print is never queued here, so queueMode stays as it is.
	 */
	public static EasyFile print( EasyFile printFile, Document offer, String url, byte variant, File officeTemplate,
		Value queueMode ) {
		return print( printFile, offer, url, variant, officeTemplate, queueMode, null );
	}

	/** As print above, with the grouping chosen in the grouping selection for the template ($grouping). */
	public static EasyFile print( EasyFile printFile, Document offer, String url, byte variant, File officeTemplate,
		Value queueMode, String grouping ) {
		Application application = offer.getApplication();
		List<Document> lines = lines( offer );
		StringWriter text = new StringWriter();
		if ( officeTemplate != null ) {
			VelocityEngine engine = new VelocityEngine();
			engine.setProperty( RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, NullLogChute.class.getName() );
			engine.init();
			VelocityContext context = new VelocityContext();
			context.put( "offer", offer );
			context.put( "lines", lines );
			context.put( "variant", variant );
			context.put( "url", url );
			context.put( "grouping", grouping );
			try {
				engine.evaluate( context, text, officeTemplate.getName(),
					Files.readString( officeTemplate.toPath(), StandardCharsets.UTF_8 ) );
			} catch ( IOException ex ) {
				application.log( ex );
				return printFile;
			}
		} else {
			text.write( application.getCaption( "Template", "OfferHeader" ) + " " + offer.stringValue( "Offer" ) + "\n" );
			for ( Document line : lines ) {
				text.write( line.stringValue( "Description" ) + "\t" + line.stringValue( "AmountExternal" ) + "\n" );
			}
		}
		try {
			Files.writeString( printFile.getFile().toPath(), text.toString(), StandardCharsets.UTF_8 );
		} catch ( IOException ex ) {
			application.log( ex );
		}
		return printFile;
	}

	/**
	 * Prints the offer in the variant and the grouping chosen in the grouping selection to
	 * "Offer_&lt;Offer&gt;" in the invoice folder, with the template's extension (".txt" without one),
	 * and offers it.
	 */
	public static void printGrouped( PrintingSettings settings, Document offer, byte variant, File template, String grouping ) {
		Application application = offer.getApplication();
		String folder = application.getComponentOfType( Projectile.class ).getInvoicePath();
		String name = template == null ? "" : template.getName();
		new File( folder ).mkdirs();
		EasyFile file = new EasyFile( new File( folder, "Offer_" + StringUtils.purifyFileName( offer.stringValue( "Offer" ) )
			+ ( name.contains( "." ) ? name.substring( name.lastIndexOf( '.' ) ) : ".txt" ) ) );
		print( file, offer, "", variant, template, new Value( false ), grouping );
		PrintOutUtils.linkAndDisplayResult( application, settings, file, offer );
	}

	/** Prints the offer in the ICD variant (without an office template). */
	public static EasyFile printICD( EasyFile printFile, Document offer, String url, Value queueMode ) {
		return print( printFile, offer, url, (byte) 2, null, queueMode );
	}

	/** Prints the offer in the MZ variant (without an office template). */
	public static EasyFile printMZ( EasyFile printFile, Document offer, String url ) {
		return print( printFile, offer, url, (byte) 3, null, new Value( false ) );
	}

	/**
	 * The recipient's address for the placeholders of a printout, as an invoice's: the customer of
	 * the project, the offer's contact where an offer is given (see PrintInvoice_Address).
	 */
	public static Map<String, String> writeAddress( Document offer, Project project, Application application, byte outputType,
		boolean useOpenOffice ) {
		Document recipient = new Document( application, "OfferHeader" );
		recipient.setValue( "Project", new Value( project.getBobData().createDocumentLink() ) );
		if ( offer != null && offer.has( "Contact" ) ) {
			recipient.setValue( "Contact", offer.getValue( "Contact" ) );
		}
		return PrintInvoice_Address.writeAddress( recipient, project, application, outputType, useOpenOffice );
	}

	/** The info line: the customer's number, the offer's number and date. */
	public static Map<String, String> writeInfoLine( Document offer ) {
		Map<String, String> fields = new LinkedHashMap<>();
		Document customer = new OfferHeader( offer ).getCustomer();
		fields.put( "KundenNummer", customer == null ? "" : customer.stringValue( "Number" ) );
		fields.put( "AngebotsNummer", offer.stringValue( "Offer" ) );
		fields.put( "AngebotsDatum", offer.stringValue( "OfferDate" ) );
		return fields;
	}
}
