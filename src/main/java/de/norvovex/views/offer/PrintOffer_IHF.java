package de.norvovex.views.offer;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FilesetView;
import com.infodesire.v20.util.StringUtils;

import de.norvovex.project.OfferHeader;
import de.norvovex.project.printing.OfferPrintOut;
import de.norvovex.projectile.Projectile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * The fax cover of an offer (print variant 1142): the recipient's address and the info line of the
 * offer, written to "Fax_&lt;Offer&gt;.txt" in the invoice folder and offered for download.
 */
public final class PrintOffer_IHF {

	private PrintOffer_IHF() {
	}

	public static void printFAX( Document offer ) {
		Application application = offer.getApplication();
		StringBuilder text = new StringBuilder();
		Document project = new OfferHeader( offer ).getProjectDocument();
		// Without a project no address lines are written, only the info line.
		if ( project != null ) {
			for ( Map.Entry<String, String> field : OfferPrintOut.writeAddress( offer, new de.norvovex.project.Project( project ),
				application, (byte) 0, false ).entrySet() ) {
				// One "key: value" line per field, e.g. "Ort: City".
				text.append( field.getKey() ).append( ": " ).append( field.getValue() ).append( '\n' );
			}
		}
		for ( Map.Entry<String, String> field : OfferPrintOut.writeInfoLine( offer ).entrySet() ) {
			text.append( field.getKey() ).append( ": " ).append( field.getValue() ).append( '\n' );
		}
		String folder = application.getComponentOfType( Projectile.class ).getInvoicePath();
		// The same offer printed again overwrites the earlier file.
		String fileName = "Fax_" + StringUtils.purifyFileName( offer.stringValue( "Offer" ) ) + ".txt";
		try {
			new File( folder ).mkdirs();
			Files.writeString( new File( folder, fileName ).toPath(), text, StandardCharsets.UTF_8 );
		} catch ( IOException ex ) {
			// A failed write is logged and nothing is offered; the caller sees no exception.
			application.log( ex );
			return;
		}
		DownloadableFileset fileset = new DownloadableFileset( "$invoices/", application, false );
		fileset.add( fileName );
		application.show( new FilesetView( application, application.getCaption( "Application", "Offer" ), fileset, "_new" ) );
	}
}
