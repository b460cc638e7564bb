package de.norvovex.money;

import com.infodesire.v20.document.Document;

/**
 * A currency, read from its document.
 */
public class Currency {

	private final Document document;

	public Currency( Document document ) {
		this.document = document;
	}

	/** The short name the currency is printed and exchanged under, e.g. "EUR". */
	public String getPrintConstant() {
		return document.stringValue( "PrintConstant" );
	}
}
