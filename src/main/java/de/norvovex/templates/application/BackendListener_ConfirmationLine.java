package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.common.Comparator;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;

import de.norvovex.modules.groupingPositions.GroupingPositionsUtils;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.ConfirmationLine;
import de.norvovex.project.InvoiceLine;
import de.norvovex.project.Position;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Reacts to lifecycle and field-change commands on a confirmation line; the action command selects
 * the branch, and unknown commands do nothing.
 */
public class BackendListener_ConfirmationLine implements ExtendedActionListener {

	@Override
	public void actionPerformed( ActionEvent e ) throws Exception {

		Document line = (Document) e.getSource();
		Application application = line.getApplication();

		if ( e.getActionCommand().equals( "AfterCreate" ) ) {
			AccessManager.getRights( line, true );
		} else if ( e.getActionCommand().equals( "AfterDelete" ) ) {

			// The header totals and invoice-line back references only exist when the InvoiceLine
			// template has a ConfirmationLine field.
			if ( application.getTemplate( "InvoiceLine" ).hasValue(
					"ConfirmationLine" ) ) {

				Document confirmationHeader = application.getDocument( line
						.getValue( "Confirmation" ).documentLinkValue() );

				// The deleted line's invoiced amount is taken off the header, e.g. header 500
				// minus line 120 leaves 380, and the remaining amount is recomputed from that.
				double invoiceAmount = confirmationHeader.getValue(
						"InvoiceAmount" ).doubleValue()
						- line.getValue( "InvoiceAmount" ).doubleValue();

				confirmationHeader.setValue( "InvoiceAmount", invoiceAmount );

				double remainingAmount = confirmationHeader
						.getValue( "Amount" ).doubleValue()
						- invoiceAmount;

				confirmationHeader.setValue( "RemainingAmount",
						remainingAmount );

				// The tax document is read through the header's ValueAddedTax link; the gross
				// values below apply the percentage, e.g. 380 at 19 gives 380 * 119 / 100 = 452.2.
				DocumentLink vatLink = confirmationHeader.getValue( "ValueAddedTax" )
						.documentLinkValue();
				Document vatDocument = vatLink != null ? application
						.getDocument( vatLink ) : null;
				Double vat = vatDocument != null ? vatDocument.getValue(
						"TaxAmount" ).doubleValue() : null;

				if ( vat != null ) {
					double invoiceTotal = invoiceAmount * ( 100 + vat ) / 100;
					double remainingTotal = confirmationHeader.getValue(
							"ConfirmationTotal" ).doubleValue()
							- invoiceTotal;

					confirmationHeader.setValue( "InvoiceTotal", invoiceTotal );
					confirmationHeader.setValue( "RemainingTotal",
							remainingTotal );
				}

				// Header totals are saved before the invoice lines are detached.
				confirmationHeader.save( false );

				// Reset Relation to deleted line;
				Query invoiceLineQuery = Query.create( false, "InvoiceLine" );
				invoiceLineQuery.add( Query.exp( "ConfirmationLine",
						Comparator.Type.Equal, new Value( line ) ) );

				CollectionDocument invoiceLines = application
						.perform( invoiceLineQuery );

				// Every invoice line still pointing at the deleted line has the link cleared so
				// that it does not reference a removed document.
				for ( int i = 0; i < invoiceLines.getDocumentCount(); i++ ) {

					Document invoiceLine = application
							.getDocument( new DocumentLink( invoiceLines
									.get( i ) ) );
					if ( invoiceLine != null ) {
						invoiceLine.setValue( "ConfirmationLine", "" );
						invoiceLine.save( false );
					}

				}
			}
		} else if ( e.getActionCommand().equals( "OnChange_Hours" ) ) {

			// State 0 is a new line with nothing stored to compare against, so only lines with a
			// stored state recompute when Hours differs from the reloaded value.
			if ( line.getState() != 0 ) {

				Projectile projectile = (Projectile) application
						.getComponentOfType( Projectile.class );
				ComputationCache recalculateCache = projectile
						.getComputationCache();
				// A copy reloaded from the datastore holds the stored Hours, which the edited line
				// is then compared with.
				Document original = new DocumentImpl( line, true, false );
				try {
					original.cloneFrom( line, true, false );
					original.reload();
				} catch ( DatastoreException ex ) {
					application.handleException( ex );
				}

				if ( !line.getValue( "Hours" )
						.compareTo( (byte) 0, original.getValue( "Hours" ) ) ) {

					ConfirmationLine conLineUtil = new ConfirmationLine(
							line );
					conLineUtil.calculateSelf( recalculateCache );
				}
			}
			
			// A grouping position with manual hours gets the sum of its lines' hours; the edited
			// line adds its unsaved value instead of the stored one.
			if( line.hasValue( DocumentType.CONFIRMATION_GROUPING_POSITION ) && line.getValue( DocumentType.CONFIRMATION_GROUPING_POSITION ) != null ) {
				
				Document confirmationGroupingPosition = line.load( DocumentType.CONFIRMATION_GROUPING_POSITION );
				double hours = 0.0;
				
				if( confirmationGroupingPosition != null && confirmationGroupingPosition.hasValue( "HoursManual" ) ) {
					
					for( Value link : confirmationGroupingPosition.collectionValue( "ConfirmationLines" ) ) {
						
						Document confirmationLine = application.load( link.documentLinkValue() );
						
						if( confirmationLine.equalKeys( line ) ) {
							hours += line.doubleValue( "Hours" );
						} else {
							hours += confirmationLine.doubleValue( "Hours" );
						}
						
					}
					
					// Precision falls back to 3 when the field declares none.
					int precision = confirmationGroupingPosition.getProperty( "HoursManual", "Precision", new Value( 3 ) ).intValue();
					hours = GroupingPositionsUtils.convertToPt( confirmationGroupingPosition, hours, precision );
					
					confirmationGroupingPosition.setValue( "HoursManual", hours );
					confirmationGroupingPosition.save( true );
				}
			}

		} else if ( e.getActionCommand().equals( "OnChange_ConfirmationBlock" )
				|| e.getActionCommand().equals(
						"OnChange_ConfirmationGroupingPosition" ) ) {
			
			Value vA = null;

			// VA is copied from the grouping position only when one is linked; otherwise the line
			// keeps its own VA.
			if ( !line.getValue( DocumentType.CONFIRMATION_GROUPING_POSITION )
					.isNull() ) {
				 
				vA = line.getLinked( DocumentType.CONFIRMATION_GROUPING_POSITION
						+ ".VA" );
			}

			if ( vA != null ) {
				line.setValue( "VA" , vA );
			}

		} else if ( e.getActionCommand().equals( "BeforeInsert" ) ) {
			Projectile projectile = (Projectile) application
					.getComponentOfType( Projectile.class );
			ComputationCache recalculateCache = projectile.getComputationCache();
			
			// Unit price is set before calculateSelf so that the computed amounts use it.
			ConfirmationLine.calculateUnitPrice( line );
			ConfirmationLine conLineUtil = new ConfirmationLine(
					line );
			conLineUtil.calculateSelf( recalculateCache );

			if ( line.hasValue( "DateCreated" ) ) {
				line.setValue( "DateCreated", application.getLocalTime().now() );
			}

			// aktualisiere LastChange
			if ( line.hasValue( "LastChange" ) ) {
				line.setValue( "LastChange", application.getLocalTime().now() );
			}
			// Header access control is switched off so that rights can be derived even when the
			// user cannot read the confirmation; a missing header skips rights setup silently.
			try {
				DocumentLink confirmationLink = line
						.documentLinkValue( "Confirmation" );
				confirmationLink.setAccessControl( false );
				Document confirmation = application
						.getDocument( confirmationLink );

				// Project-specific rights are created only when the confirmation belongs to a
				// project; header rights are adopted in either case.
				if ( confirmation.getValue( "Project" ).documentLinkValue() != null ) {

					new ConfirmationLine( line )
							.createRights( false );
				}

				new ConfirmationLine( line ).adoptHeaderRights( false );
			} catch ( DataNotFoundException ex ) {

			} catch ( DatastoreException ex ) {
				application.log( ex );
			} catch ( AccessException ex ) {
				application.log( ex );
			}
			
			Position.copyNote( line );
			
			ExternalJobPricing.setProjectCurrencyAmount( line , true );
			
			if( line.hasValue( "OrderedEffort" ) ) {
				// OrderedEffort stores whether the field is enabled, not a user entry.
				line.setValue( "OrderedEffort", line.isEnabled( "OrderedEffort" ) );
			}

		} else if ( e.getActionCommand().equals( "OnChange_TradeDiscount" ) ) {
			InvoiceLine.calculateTradeDiscount( line );
			
		} else if ( e.getActionCommand().equals( "OnChange_AmountExternalOriginal" ) ) {

			line.setValue( "AmountExternal", line.getValue( "AmountExternalOriginal" ) );
			
		} else if ( e.getActionCommand().equals( "ValidityChecking" ) ) {
			valid( line );
			
		} else if ( e.getActionCommand().equals( "AcceptChange" ) ) {
			acceptChange( line );
			
		} else if ( e.getActionCommand().equals( "AfterInsert" ) ) {
		} else if ( e.getActionCommand().equals( "BeforeUpdate" ) ) {
			ConfirmationLine.calculateUnitPrice( line );

			// aktualisiere LastChange
			if ( line.hasValue( "LastChange" ) ) {
				line.setValue( "LastChange", application.getLocalTime().now() );
			}
			try {
				new ConfirmationLine( line )
						.adoptHeaderRights( false );
			} catch ( DatastoreException ex ) {
				application.log( ex );
			}
			
			ExternalJobPricing.setProjectCurrencyAmount( line , false );
			
		} else if ( e.getActionCommand().equals( "AfterUpdate" ) ) {
			// Saving the header after an update lets it recompute from its lines; access control
			// is switched off for that load.
			if( line.getValue( "Confirmation" ).documentLinkValue() != null ) {
				try {
					DocumentLink link = line.getValue( "Confirmation" ).documentLinkValue();
					link.setAccessControl( false );
					Document confirmationHeader = application.getDocument( link , true );
					confirmationHeader.save( true );
					
				} catch( DatastoreException ex ) {
					application.handleException( ex );
				} catch ( AccessException ex ) {
					application.handleException( ex );
				}
			}
		}

	}

	/**
	 * Überprüft, ob die Daten im übergebenen Dokument im gültigen Zustand sind.
	 * 
	 * @param line
	 *            Das zu überprüfende Dokument.
	 * 
	 * @return <code>true</code>, wenn die Daten des Dokuments gültig sind -
	 *         andernfalls <code>false</code>.
	 */
	protected boolean valid( Document line ) {
		if( line.hasValue( "AmountExternalOriginal" ) ) {
			InvoiceLine.calculateTradeDiscount( line );
		}
		
		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate( line );
		acceptChange( line );

		if ( validity == null ) {
			validity = line.getValidity();
		} else {
			validity.add( line.getValidity() );
		}

		if ( validity != null ) {
			line.setValidity( validity );
			return false;
		}
		return true;
	}

	/**
	 * No checks are made here, so this always returns true.
	 */
	protected boolean acceptChange( Document line ) {
		DocumentValidity validity = null;
		if ( validity != null )  {
			line.setValidity( validity );
			return false;
		}
		return true;
	}

}
