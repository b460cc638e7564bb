package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.project.AnticipatedInvoice;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Backend hooks for anticipated invoices, dispatched on the action command string; commands not
 * listed here are ignored.
 */
public class BackendListener_AnticipatedInvoice implements ExtendedActionListener {
	public void actionPerformed( ActionEvent e ) throws Exception 
	{	
		final Document document = (Document) e.getSource();
		if ( e.getActionCommand().equals("AfterCreate") ) {
			final Application application = document.getApplication();
			Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
			Document user = projectile.getUser();
			if ( user != null ) {
				document.setValue( "Employee", new DocumentLink(user) );
			}
			DateTime today = application.getLocalTime().now();
			// The second argument selects the date form of the value; the time of day is not meant
			// to be kept.
			document.setValue( "Date", new Value(today, (byte) 4) );
			ConfigDocument config = projectile.getConfig();
			if ( config != null ) {
				String country = config.getCountry();
				if ( country != null ) {
					// The tax link depends on the configured country and today's date; a null
					// result leaves ValueAddedTax unset.
					DocumentLink tax = projectile.getTax(country, application.getLocalTime().now(), document);
					if ( tax != null )
						document.setValue( "ValueAddedTax", tax );
				}
				DocumentLink link = config.getCurrency();
				if (link != null )
					document.setValue( "Currency", link );
			}
			// CashUp is only reset when the document type has that field, so types without it are
			// left alone.
			if ( document.hasValue("CashUp") )
				document.setValue( "CashUp", new Value(false) );
		} else if ( e.getActionCommand().equals("BeforeInsert")
				|| e.getActionCommand().equals("BeforeUpdate") ) {
			final Application application = document.getApplication();
			// Rights can only be derived from a project, so documents without a project link skip
			// rights creation.
			if ( document.getValue("Project").documentLinkValue() != null ) {
				try {
					AnticipatedInvoice invoice = new AnticipatedInvoice( document );
					invoice.createRights( false );
				} catch ( DataNotFoundException ex ) {
				} catch ( DatastoreException ex ) {
					application.log( ex );
				}
			}
		} else if ( e.getActionCommand().equals("BeforeDelete") ) {
		} else if ( e.getActionCommand().equals("ValidityChecking") ) {
			valid(document);
		} else if ( e.getActionCommand().equals("AcceptChange") ) {
			acceptChange(document);
		}
	}
	
	/**
	 * Validates the document and keeps Amount and AmountTotal consistent with the tax rate, e.g.
	 * net 100 at 19 gives total 119.
	 */
	protected boolean valid(final Document document) {
        final Application application = document.getApplication();
		final DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate(document);
		final double net = document.doubleValue("Amount");
		final double gros = document.doubleValue("AmountTotal");
		double vat = 0;
		// Both start as the current tax so that a new document reports no tax change.
		Value vatNow = document.getValue("ValueAddedTax");
		Value vatOriginal = document.getValue("ValueAddedTax");
		try {
			Document vatDocument = application.getDocument(document.documentLinkValue("ValueAddedTax"));
			if (vatDocument != null)
				vat = vatDocument.doubleValue("TaxAmount");
		} catch (Exception ex) {
			application.handleException(ex);
		}
        // For a new document the old amounts are zero, so any non-zero amount counts as changed.
        double netOld = net;
        double grosOld = gros;
        try {
	        if (document.getState() != 0) {
	        	// A copy reloaded from the datastore supplies the stored values to compare against
	        	// the edited ones.
	        	final Document olddocument = new DocumentImpl(document);
	        	olddocument.cloneFrom(document, true, false, false);
	        	olddocument.reload();
	            netOld = olddocument.doubleValue("Amount");
	            grosOld = olddocument.doubleValue("AmountTotal");
	            vatOriginal = olddocument.getValue("ValueAddedTax");
	        } else {
	            netOld = 0;
	            grosOld = 0;
	        }
        } catch (DatastoreException ex) {
        	application.log(ex);
        }
        final boolean netChanged = (net != netOld);
        final boolean grosChanged = (gros != grosOld);
        final boolean vatChanged = !vatOriginal.compareTo((byte) 0,vatNow);
        // Net or tax changes recompute the total from net; only a gross change recomputes net,
        // e.g. total 119 at 19 gives net 100.
        if (netChanged || vatChanged)
        	document.setValue("AmountTotal", Value.round(net*(100+vat)/100,6));
        else if (grosChanged || vatChanged)
        	document.setValue("Amount", Value.round(gros*100/(100+vat),6));
        boolean isBilled = false;
        if (document.getValue("CashUp") != null && !document.getValue("CashUp").isNull())
        	isBilled = document.booleanValue("CashUp");
        // A cashed-up record may not have its amounts altered; the error is attached to Amount.
        if (isBilled && (netChanged || grosChanged)) {
        	String message = application.getCaption("Error", "This direct cost has already been invoiced and may not be altered");
			if ( validity == null )
				validity = new DocumentValidity( document, (byte) 2, null );
			else
				validity.add( document.getValidity() );
			validity.invalidateField( "Amount", (byte) 2, message );
        }
		acceptChange(document);
		if ( validity == null )
			validity = document.getValidity();
		else
			validity.add( document.getValidity() );
		if ( validity != null ) {
			document.setValidity( validity );
			return false;
		} else
			return true;
	}
	
	/**
	 * Check acceptable changes.
	 */
	protected boolean acceptChange(final Document document) {
		DocumentValidity validity = null;
		if ( validity != null ) {
			document.setValidity( validity );
			return false;
		} else {
			return true;
		}
	}
}
