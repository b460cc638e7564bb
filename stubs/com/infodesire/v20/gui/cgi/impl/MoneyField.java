// Stand-in for the host framework (com.infodesire), which can't be had: the field showing an amount of
// money with its currency.
package com.infodesire.v20.gui.cgi.impl;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

public final class MoneyField {

	private MoneyField() {
	}

	/**
	 * The short name of the currency the document's amounts are in: the PrintConstant of the currency
	 * its field "Currency" links to, else the host's setting Currency; empty when neither is set.
	 */
	public static String getCurrency( Application application, Document document ) {
		DocumentLink currency = document == null || !document.has( "Currency" ) ? null : document.documentLinkValue( "Currency" );
		Document currencyDocument = currency == null ? null : currency.checkDocument();
		if( currencyDocument != null && !currencyDocument.getValue( "PrintConstant" ).isNull() ) {
			return currencyDocument.stringValue( "PrintConstant" );
		}
		return application.getSystemProperty( "Currency" ).stringValue();
	}
}
