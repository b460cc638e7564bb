package de.norvovex.modules.multiCurrency;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.util.BaseException;
import com.infodesire.v20.util.DateTime;

import de.norvovex.money.Currency;
import de.norvovex.pmkernel.ExportedDocumentStatus;
import de.norvovex.projectile.Projectile;

/**
 * Amounts in more than one currency: a document's "LocalAmount" is its "Amount" (in the
 * installation's currency) converted into its "LocalCurrency" at the rate of its date. When rates
 * or dates change, the local amount can be recalculated.
 */
public class MultiCurrency {

	private final Application application;

	/**
	 * Instances come only from getInstance, which makes a new one on each call. No state is held
	 * beyond the application.
	 */
	private MultiCurrency( Application application ) {
		this.application = application;
	}

	/** Whether amounts are kept in more than one currency: the installation holds the module "MultiCurrency2". */
	public boolean getActive() {
		return application.hasModule( "MultiCurrency2" );
	}

	public static MultiCurrency getInstance( Application application ) {
		return new MultiCurrency( application );
	}

	/**
	 * The local currency of the linked document (an employee or a project): its "Currency", else
	 * the installation's currency; null when neither is set.
	 */
	public static DocumentLink getLocalCurrency( Application application, DocumentLink link ) {
		// A null link, a missing document or an empty Currency all fall back to the installation's
		// currency. A read failure is logged and falls back as well.
		if( link != null ) {
			try {
				Document document = application.getDocument( link );
				if( document != null && !document.getValue( "Currency" ).isNull() ) {
					return document.documentLinkValue( "Currency" );
				}
			} catch( DatastoreException | AccessException ex ) {
				application.log( ex );
			}
		}
		return application.getComponentOfType( Projectile.class ).getConfig().getCurrency();
	}

	/**
	 * A drive that is billed (belongs to an invoice), booked to the bookkeeping export or paid off
	 * keeps its amounts.
	 */
	public boolean isDriveFixed( Document drive ) {
		// Any one of the three conditions fixes a drive. PayedOffDrive counts only when it is set
		// and true.
		return !drive.getValue( "InvoiceHeader" ).isNull()
			|| ExportedDocumentStatus.INCLUDED.toString().equals( drive.getValue( "Status" ).stringValue() )
			|| !drive.getValue( "PayedOffDrive" ).isNull() && drive.booleanValue( "PayedOffDrive" );
	}

	/** Whether the document keeps its amounts when they are recalculated, as a fixed drive does. */
	public boolean isFixedForRecalculation( Document document ) {
		return isDriveFixed( document );
	}

	/** Recalculates the local amount and saves the document when it changed. */
	public void recalculate( Document document ) throws BaseException, NoExchangeRateException {
		// The document is saved only on a real change, so an unchanged one isn't stored again.
		if( recalculate( document, false ) ) {
			try {
				document.save( true );
			} catch( DatastoreException ex ) {
				throw new BaseException( ex );
			}
		}
	}

	/**
	 * Whether the local amount differs from the amount converted at the current rate; unless
	 * checkOnly, it is set to that. A document without amount or local currency, or whose rate is
	 * missing when only checked, needs no recalculation.
	 */
	public boolean recalculate( Document document, boolean checkOnly ) throws NoExchangeRateException {
		// There is nothing to convert without an amount or a target currency.
		if( document.getValue( "Amount" ).isNull() || document.getValue( "LocalCurrency" ).isNull() ) {
			return false;
		}
		Projectile projectile = application.getComponentOfType( Projectile.class );
		Currency currency = projectile.getDefaultCurrency();
		Currency localCurrency;
		try {
			localCurrency = new Currency( application.getDocument( document.documentLinkValue( "LocalCurrency" ) ) );
		} catch( DatastoreException | AccessException ex ) {
			application.log( ex );
			return false;
		}
		// The rate is taken at DriveEnd, or at the current time without it, so the result of an
		// open drive can change from day to day.
		DateTime date = !document.getValue( "DriveEnd" ).isNull() ? document.dateValue( "DriveEnd" ) : new DateTime();
		double localAmount;
		try {
			// A missing installation currency is passed to the exchange as null.
			localAmount = projectile.getMoneyExchange().convert( document.doubleValue( "Amount" ),
				currency == null ? null : currency.getPrintConstant(), localCurrency.getPrintConstant(), date );
		} catch( NoExchangeRateException ex ) {
			// When only checking, a missing rate counts as no change. When setting, the exception
			// reaches the caller.
			if( checkOnly ) {
				return false;
			}
			throw ex;
		}
		// Differences under half a cent count as equal. For example, 12.344 against 12.347 (0.003)
		// is no change, but 12.34 against 12.35 (0.01) is one.
		if( !document.getValue( "LocalAmount" ).isNull() && Math.abs( document.doubleValue( "LocalAmount" ) - localAmount ) < 0.005 ) {
			return false;
		}
		// With checkOnly the method only answers whether a change is due and leaves the document
		// untouched.
		if( !checkOnly ) {
			document.setValue( "LocalAmount", localAmount );
		}
		return true;
	}
}
