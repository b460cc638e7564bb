package de.norvovex.modules.mailmerge;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

/**
 * The letter source of an offer for a mail merge: a CSV file, one row per offer line with the
 * offer's number and date, offered for download.
 */
public class MailMerge_Offer {

	private final MailMerge_Invoice writer;

	public MailMerge_Offer( Application application ) {
		this.writer = new MailMerge_Invoice( application );
	}

	/** Writes "&lt;name&gt;_&lt;Offer&gt;.csv" into the invoice folder and offers it in a view. */
	public void createLetterSourceCSV( String name, Document offer, View view ) {
		// Offers reuse the invoice writer, passing their own number, date and lines fields.
		writer.writeLetterSource( name, offer, view, "Offer", "OfferDate", "OfferLines" );
	}
}
