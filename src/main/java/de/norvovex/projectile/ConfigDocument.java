package de.norvovex.projectile;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

/**
 * The installation's configuration, read from its stored document of template "Config".
 */
public class ConfigDocument {

	private final Document document;

	public ConfigDocument( Document document ) {
		this.document = document;
	}

	/** The country code of the installation, null while none is set. */
	public String getCountry() {
		return document.hasValue( "Country" ) ? document.stringValue( "Country" ) : null;
	}

	/** The default currency. */
	public DocumentLink getCurrency() {
		return document.documentLinkValue( "Currency" );
	}
}
