package de.norvovex.modules.multiCurrency;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.template.DocumentTemplate;

import de.norvovex.money.Currency;
import de.norvovex.projectile.Projectile;

/**
 * The currencies of documents of a template: the installation's internal one and the foreign
 * (local) one a document's amounts are also kept in.
 */
public class Context {

	private final Projectile projectile;

	/**
	 * The template isn't kept, so the currencies depend only on the installation and the document.
	 */
	public Context( DocumentTemplate template, Projectile projectile ) {
		this.projectile = projectile;
	}

	/** The document's foreign currency: its LocalCurrency, else the internal one. */
	public Currency getForeignCurrency( Document document ) {
		Currency local = projectile.getCurrencyByLink( document.documentLinkValue( "LocalCurrency" ) );
		return local == null ? getInternalCurrency( document ) : local;
	}

	/** The installation's currency. */
	public Currency getInternalCurrency( Document document ) {
		// The document isn't consulted; every document gets the installation's default currency.
		return projectile.getDefaultCurrency();
	}
}
