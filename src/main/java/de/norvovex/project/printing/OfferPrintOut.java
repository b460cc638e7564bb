package de.norvovex.project.printing;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.project.Project;
import de.norvovex.views.invoice.PrintInvoice_Address;

import java.util.Map;

/**
 * Printing of offers.
 */
public class OfferPrintOut {

	private OfferPrintOut() {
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
}
