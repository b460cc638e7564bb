package de.norvovex.modules.multiCurrency2;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

import de.norvovex.modules.multiCurrency.MultiCurrency;
import de.norvovex.money.Currency;
import de.norvovex.projectile.Projectile;

/**
 * Amounts kept in the currency of their project (module "MultiCurrency2").
 */
public final class MultiCurrencyUtils {

	private MultiCurrencyUtils() {
	}

	/**
	 * Evens out the rounding between the invoice's net amount in the installation's currency at
	 * its rate and the sum of its lines in the project's currency ("InvoiceAmount2"): the
	 * difference goes into its rounding position (an invoice line marked "RoundingPosition" of
	 * no amount in the installation's currency), made when there is none and stored without the
	 * line's listener (which would convert its amounts), and the invoice is saved.
	 */
	public static void addRoundingPosition( Application application, Document invoiceHeader ) throws Exception {
		// Only an invoice that has a project-currency amount and a rate can be evened out.
		if( !invoiceHeader.hasValue( "InvoiceAmount2" ) || invoiceHeader.getValue( "Rate" ).isNull() ) {
			return;
		}
		// For example, InvoiceAmount 100.00 at rate 1.0837 gives 108.37; lines summing to 108.36
		// leave a difference of 0.01.
		double difference = Value.round( Value.round( invoiceHeader.doubleValue( "InvoiceAmount" ) * invoiceHeader.doubleValue( "Rate" ), 2 )
			- invoiceHeader.doubleValue( "InvoiceAmount2" ), 2 );
		if( difference == 0 ) {
			return;
		}
		Query query = Query.create( false, "InvoiceLine" );
		query.add( "Invoice", "=", new Value( invoiceHeader.createDocumentLink() ) );
		query.add( "RoundingPosition", "=", new Value( true ) );
		CollectionDocument found = application.performQuery( query );
		// The first rounding position found is reused, so differences from repeated calls add up
		// in one line.
		Document line = found.getDocumentCount() > 0 ? found.getDocument( 0 ) : application.createDocument( "InvoiceLine" );
		if( found.getDocumentCount() == 0 ) {
			line.setValue( "Invoice", invoiceHeader.createDocumentLink() );
			line.setValue( "RoundingPosition", true );
			// An AmountExternal of 0 keeps the net amount in the installation's currency
			// unchanged; only the project-currency amount moves.
			line.setValue( "AmountExternal", 0d );
			line.setValue( "Description", application.getCaption( "Application", "Rounding difference" ) );
		}
		// The difference is added to what the line already holds, so earlier differences are kept.
		line.setValue( "AmountExternal2", Value.round( line.doubleValue( "AmountExternal2" ) + difference, 2 ) );
		// The line is saved before it is linked into the invoice's lines, so the link points at a
		// stored line.
		line.saveQuietly();
		if( found.getDocumentCount() == 0 ) {
			invoiceHeader.collectionValue( "InvoiceLines" ).add( line.createDocumentLink() );
		}
		// This brings the header to the converted amount, so a second call finds a difference of 0
		// and changes nothing.
		invoiceHeader.setValue( "InvoiceAmount2", Value.round( invoiceHeader.doubleValue( "InvoiceAmount2" ) + difference, 6 ) );
		invoiceHeader.save( true );
	}

	/**
	 * With the module, a stored document may not move to a project of another project currency
	 * ("ProjectCurrency"), as its amounts are in the old one: an error on "Project" is added to
	 * the validity, made when there is none. Answers the validity.
	 */
	public static DocumentValidity checkProjectCurrencyChange( Document document, DocumentValidity validity ) {
		// A document without an Id has no stored project to compare with.
		if( !document.getApplication().hasModule( "MultiCurrency2" ) || document.getId() == null ) {
			return validity;
		}
		try {
			// The stored state supplies the old project, whose currency is compared with that of
			// the project now set.
			Document stored = document.getApplication().load( document.createDocumentLink() );
			if( !currency( document, stored.documentLinkValue( "Project" ) ).equals( currency( document, document.documentLinkValue( "Project" ) ) ) ) {
				if( validity == null ) {
					// A validity is made only when an error is found, so a null one passes through
					// unchanged when the currencies agree.
					validity = new DocumentValidity( document, (byte) 2, null );
				}
				validity.invalidateField( "Project", (byte) 2,
					new LocalizedString( "Validity", "The project can't be changed to one of another currency" ) );
			}
		} catch( DataNotFoundException ex ) {
			// not stored yet
		}
		return validity;
	}

	/**
	 * The rate at the date from the item's currency (its Currency, else the installation's) into
	 * the project's currency (ProjectCurrency, else the installation's); with reverse the other
	 * way. 1 where a currency or its rate is missing (logged).
	 */
	public static double getConversionRate( Document project, Document item, DateTime date, boolean reverse ) {
		Application application = project.getApplication();
		Projectile projectile = application.getComponentOfType( Projectile.class );
		try {
			String from = printConstant( application, item, "Currency", projectile );
			String to = printConstant( application, project, "ProjectCurrency", projectile );
			// Converting 1.0 yields the rate itself, and reverse takes its inverse; for example,
			// 1.25 becomes 0.8.
			double rate = projectile.getMoneyExchange().convert( 1.0, from, to, date );
			return reverse ? 1 / rate : rate;
		} catch( NoExchangeRateException | DataNotFoundException ex ) {
			application.log( ex );
			// Falling back to 1 lets amounts pass unconverted instead of failing.
			return 1;
		}
	}

	private static Value currency( Document document, DocumentLink project ) throws DataNotFoundException {
		// A missing project yields an empty currency value, which callers read as having no
		// currency.
		return project == null ? new Value() : document.getApplication().load( project ).getValue( "ProjectCurrency" );
	}
	/** The print constant of the currency the document links in the field, else of the installation's currency. */
	private static String printConstant( Application application, Document document, String field, Projectile projectile )
		throws DataNotFoundException {
		if( document != null && !document.getValue( field ).isNull() ) {
			return new Currency( application.load( document.documentLinkValue( field ) ) ).getPrintConstant();
		}
		Currency currency = projectile.getDefaultCurrency();
		return currency == null ? null : currency.getPrintConstant();
	}

	/**
	 * With the module, the document's local amounts are kept in its project's currency: its
	 * LocalCurrency becomes the project's ProjectCurrency and the local amount is recalculated.
	 */
	public static void recalculate( Document document ) throws Exception {
		// LocalCurrency is set first, so the conversion targets the project's currency. A project
		// without ProjectCurrency leaves it empty, and the recalculation then changes nothing.
		if( document.getApplication().hasModule( "MultiCurrency2" ) && document.documentLinkValue( "Project" ) != null ) {
			document.setValue( "LocalCurrency", currency( document, document.documentLinkValue( "Project" ) ) );
			// The document is changed but not saved here.
			MultiCurrency.getInstance( document.getApplication() ).recalculate( document, false );
		}
	}

	/**
	 * Sets the line's "Currency" to its project's currency (ProjectCurrency) and answers whether
	 * that matches the currency of the header it belongs to ("Invoice", else "Order"); a line
	 * without a header is matched against the currency it held. Without a project, a project
	 * currency or a currency to match (or a project that can't be read, logged) there is nothing
	 * to mismatch.
	 */
	public static boolean setCurrency( Document line ) {
		try {
			Value projectCurrency = currency( line, line.documentLinkValue( "Project" ) );
			if( projectCurrency.isNull() ) {
				return true;
			}
			// Invoice takes precedence over Order when both are set.
			String context = line.getValue( "Invoice" ).isNull() ? "Order" : "Invoice";
			// The line's own Currency is read before it is overwritten below, so a line without a
			// header is compared with its former currency.
			Value contextCurrency = line.getValue( context ).isNull() ? line.getValue( "Currency" )
				: line.getApplication().load( line.documentLinkValue( context ) ).getValue( "Currency" );
			// An empty header currency counts as a match.
			boolean match = contextCurrency.isNull() || contextCurrency.equals( projectCurrency );
			line.setValue( "Currency", projectCurrency );
			return match;
		} catch( DataNotFoundException ex ) {
			line.getApplication().log( ex );
			return true;
		}
	}

}
