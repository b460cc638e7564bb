package de.norvovex.money;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

/**
 * A currency, read from its document.
 */
public class Currency {

	private final Document document;

	public Currency( Document document ) {
		this.document = document;
	}

	/** The link to the currency's document. */
	public DocumentLink createLink() {
		return document.createDocumentLink();
	}

	/** The decimals amounts of the currency are printed with (Precision); 2 when not set. */
	public int getPrecision() {
		// A Precision of 0 is kept for whole amounts; only an unset one gives 2.
		return !document.getValue( "Precision" ).isNull() ? document.intValue( "Precision" ) : 2;
	}

	/** The short name the currency is printed and exchanged under, e.g. "EUR". */
	public String getPrintConstant() {
		return document.stringValue( "PrintConstant" );
	}
}
