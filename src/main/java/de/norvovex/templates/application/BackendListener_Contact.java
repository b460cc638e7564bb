package de.norvovex.templates.application;

import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.util.DateTime;

import de.norvovex.modules.notes.NotesExport;
import de.norvovex.project.Customer;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.util.Date;

/**
 * Reacts to lifecycle and field-change commands on a contact.
 */
public class BackendListener_Contact implements ExtendedActionListener {

	@Override
	public void actionPerformed( ActionEvent e ) throws Exception {

		Document contact = (Document) e.getSource();

		if ( e.getActionCommand().equals( "AfterCreate" ) ) {
			if ( contact.hasValue( "DateCreation" ) ) {
				contact.setValue( "DateCreation", new DateTime() );
			}

		} else if ( e.getActionCommand().equals( "OnChange_Customer" ) ) {

			// Decide whether this contact is really new or already exists
			if ( contact.getState() == 0 ) {
				// Only a new contact (state 0) takes defaults from its customer, and inherit fills
				// only fields that are empty on the contact.
				if ( contact.documentLinkValue( "Customer" ) != null ) {
					Application application = contact.getApplication();
					Document customer = application.getDocument( contact
							.documentLinkValue( "Customer" ) );

					inherit( customer, contact, "FaxNumber" );
					inherit( customer, contact, "Address" );
					inherit( customer, contact, "PostalCode" );
					inherit( customer, contact, "City" );
					inherit( customer, contact, "Country" );
					
					// The customer email is copied only when the Email field carries the
					// SetCustomerEmail property with value "1".
					if ( contact.getProperty( "Email", "SetCustomerEmail" ) != null &&
							contact.getProperty( "Email", "SetCustomerEmail" ).stringValue().equals( "1" ) ) {
						inherit( customer, contact, "Email" );
					}

					if ( !customer.getValue( "PhoneNumber" ).isNull() ) {
						if ( contact.getProperty( "PhonePrivate", "Caption" ) != null ) {
	
							// When the private phone field is captioned PhoneFoyer, the customer
							// number goes to PhoneNumber2 and overwrites it even if it is already
							// set.
							if ( contact.getProperty( "PhonePrivate", "Caption" )
									.stringValue().equals( "PhoneFoyer" ) ) {
								contact
										.setValue( "PhoneNumber2", customer
												.getValue( "PhoneNumber" ) );
							} else {
								inherit( customer, contact, "PhoneNumber" );
							}
						} else {
							inherit( customer, contact, "PhoneNumber" );
						}
					}
					
					if ( contact.hasValue( "Reference" ) ) {
						inherit( customer, contact, "Reference" );
					}
					
					if ( contact.hasValue( "Category" ) ) {
						inherit( customer, contact, "Category" );
					}

					if( contact.hasValue( "POBox" ) && contact.getValue( "POBox" ).isNull() && contact.hasValue( "Customer" ) && !contact.getValue( "Customer" ).isNull() ){

						Document customerDoc = null;
						customerDoc = application.getDocument(contact.documentLinkValue( "Customer" ));
						contact.setValue( "POBox" , customerDoc.getValue("POBox") );
					}
				}
			}

		} else if ( e.getActionCommand().equals( "ValidityChecking" ) ) {
			valid( contact );

		} else if ( e.getActionCommand().equals( "AcceptChange" ) ) {
			acceptChange( contact );
		} else if ( e.getActionCommand().equals( "AfterInsert" ) ) {

			Application application = contact.getApplication();
			Projectile projectile = (Projectile) application
					.getComponentOfType( Projectile.class );
			if ( projectile.getSettings().getUseNotesExport() ) {

				DocumentLink customerLink = contact
						.documentLinkValue( "Customer" );
				// Access control is switched off so the export can read the customer; as on
				// update, a contact without a customer link is not exported.
				if ( customerLink != null ) {
					customerLink.setAccessControl( false );
					Document customer = application.getDocument( customerLink );
					// The first argument of appendContactEvents is 1 on insert, 0 on update and 2 on
					// delete, with no customer passed on delete.
					NotesExport.appendContactEvents( 1, contact,
							customer );
				}
			}
		}
		else if ( e.getActionCommand().equals( "AfterUpdate" ) ) {

			Application application = contact.getApplication();
			Projectile projectile = (Projectile) application
					.getComponentOfType( Projectile.class );
			if ( projectile.getSettings().getUseNotesExport() ) {

				DocumentLink customerLink = contact
						.documentLinkValue( "Customer" );
				if ( customerLink != null ) {
					customerLink.setAccessControl( false );
					Document customer = application.getDocument( customerLink );
					NotesExport.appendContactEvents(
							0, contact, customer );
				}
			}
			
			// add an optional warning that another contact with same name exists
			showExtendedDuplicateWarning( application , contact );
			
		} else if ( e.getActionCommand().equals( "AfterDelete" ) ) {
			Application application = contact.getApplication();
			Projectile projectile = (Projectile) application
					.getComponentOfType( Projectile.class );
			if ( projectile.getSettings().getUseNotesExport() ) {

				NotesExport.appendContactEvents(
						2, contact, null );

			}
		} else if ( e.getActionCommand().equals( "BeforeDelete" ) ) {
			
			boolean preventDelete = false;
			
			// Deletion is refused while any linked actions, time entries, campaigns or meetings
			// remain.
			if( (contact.hasValue( "Actions" ) && !contact.getValue( "Actions" ).collectionValue().isEmpty()) ||
					(contact.hasValue( "TimeEntries" ) && !contact.getValue( "TimeEntries" ).collectionValue().isEmpty()) ||
					(contact.hasValue( "Campaign" ) && !contact.getValue( "Campaign" ).collectionValue().isEmpty()) ||
					(contact.hasValue( "MeetingsAsCustomer" ) && !contact.getValue( "MeetingsAsCustomer" ).collectionValue().isEmpty()) ||
					(contact.hasValue( "MeetingsAsPartner" ) && !contact.getValue( "MeetingsAsPartner" ).collectionValue().isEmpty()) ) {
				
				preventDelete = true;
			}
			if( preventDelete ) {
				throw new ApplicationException( new LocalizedString( "Error", "This contact cannot be deleted due to other documents linked to it." ) );
			}
		}
		else if ( e.getActionCommand().equals( "BeforeUpdate" ) ) {
			Application application = contact.getApplication();

			if ( contact.hasValue( "DateCreation" ) ) {
				boolean fieldModified = false;
				// DateCreation is reset whenever the stored and current versions of the contact
				// differ in any field, using compare mode 1 for each field.
				if ( contact.getState() != 0 ) {
					Document original = null;
					original = new DocumentImpl( contact );

					try {
						original.cloneFrom( contact, true, false );
						original.reload();
						String fieldName = "";
						Value contactValue = null;
						Value originalValue = null;
						for ( int fieldIndex = 0; fieldIndex < original.size(); fieldIndex++ ) {
							fieldName = original.getName( fieldIndex );
							originalValue = original.getValue( fieldName );
							contactValue = contact.getValue( fieldName );
							
							if ( originalValue.compareTo( (byte) 1, 
										contactValue ) ) {
								fieldModified = true;
							}
						}
						
						if ( fieldModified ) {
							contact.setValue( "DateCreation", new DateTime() );
						}
					} catch ( DatastoreException ex ) {
						application.handleException( ex );
					}
				}
			}

			java.util.Date now = new java.util.Date();
			Value date = new Value( now );

			// aktualisiere LastChange
			if ( contact.hasValue( "LastChange" ) ) {
				contact.setValue( "LastChange", date );
			}
			
		} else if ( e.getActionCommand().equals( "OnChange_CreateUser" ) ) {
			
			Customer.setNewOwner( contact );
			
		} else if ( e.getActionCommand().equals( "OnChange_Private" ) ) {
			
			Customer.setNewOwner( contact );
			
		} else if ( e.getActionCommand().equals( "OnChange_Blocked" ) ) {
			
			// Right Update
			contact.rightsChanged(); 
		}  
	}
	
	/**
	 * Shown only when the ShowExtendedDuplicateWarning property is true; it finds other contacts
	 * with the same name and first name but a different number and lists their customers.
	 */
	private void showExtendedDuplicateWarning( final Application application , final Document contact ) {
		Value showExtendedDuplicateWarning = contact.getProperty( "ShowExtendedDuplicateWarning" );
		if ( showExtendedDuplicateWarning != null &&					
			 showExtendedDuplicateWarning.booleanValue() ) {
				
			String name = contact.stringValue( "ContactName" );
			String firstName = contact.stringValue( "ContactFirstName" );
			Value contactNumber = contact.getValue( "Number" );
			
			Query contactQuery = Query.create( false , "Contact" );

			contactQuery.addQueryExpression( new QueryExpression( "ContactName", 
					(byte) 0,
					new Value( name ) ) );

			contactQuery.addQueryExpression( new QueryExpression( "ContactFirstName", 
					(byte) 0,
					new Value( firstName ) ) );
			
			contactQuery.addQueryExpression( new QueryExpression( "Number", 
					(byte) 1,
					new Value( contactNumber ) ) );
			
			CollectionDocument contacts = application.performQuery( contactQuery );
			int contactsCount = contacts.getDocumentCount();
			
			if( contactsCount > 0 ) {
				if( contactsCount == 1 ) {
					String warnMessage = application.getCaption( "Warning", "There is already a contact person with the same name in the company" );
					Document contactDoc = contacts.getDocument( 0 );
					
					if( J.notNull( contactDoc.getValue( "Customer" ) ) ) {
						try {
							Document customerDoc = application.load( contactDoc.documentLinkValue( "Customer" ) );
							String customerName = customerDoc.getCaption( false );
							application.getCurrentView().showWarning( warnMessage + " " + customerName );
						} 
						catch ( DataNotFoundException e ) {
							application.log( e );
						} 
					}
				}
				else if( contactsCount > 1) {
					String warnMessage = application.getCaption( "Warning", "There are already contact point with the same name in the companies" );
					String customers = "";
					
					// A customer that cannot be loaded ends the loop; the warning is still shown
					// with the names collected so far.
					try {
						for( int i = 0; i < contactsCount; i++ ) {
							Document contactDoc = contacts.getDocument( i );
													
							if( i == 0 ) {
								if( J.notNull( contactDoc.getValue( "Customer" ) ) ) {
									Document customerDoc = application.load( contactDoc.documentLinkValue( "Customer" ) );
									String customerName = customerDoc.getCaption( false );
									customers = customers + customerName;
								}
							}
							else {
								if( J.notNull( contactDoc.getValue( "Customer" ) ) ) {
									Document customerDoc = application.load( contactDoc.documentLinkValue( "Customer" ) );
									String customerName = ", " + customerDoc.getCaption( false );
									customers = customers + customerName;
								}
							}
						}
						
					} 
					catch ( DataNotFoundException e ) {
						application.log( e );
					} 
					
					application.getCurrentView().showWarning( warnMessage + " " + customers );
				}
			}
		}
	}

	protected boolean valid( Document contact ) {
		DocumentValidator validator = new DocumentValidator();

		DocumentValidity validity = validator.validate( contact );

		Application application = contact.getApplication();

		// Only one responsible contact is allowed per customer; a stored contact leaves itself out
		// of the query by number.
		if ( contact.hasValue( "Responsible" )
				&& contact.booleanValue( "Responsible" ) ) {
			Query query = Query.create( false, "Contact" );
			query.add( "Responsible", "=", new Value( true ) );
			query.add( "Customer", "=", contact.getValue( "Customer" ) );
			if ( contact.getState() != 0 )
				query.add( "Number", "!=", contact.getValue( "Number" ) );

			CollectionDocument otherResponsibles = application
					.performQuery( query );

			if ( otherResponsibles.getDocumentCount() > 0 ) {
				if ( validity == null )
					validity = new DocumentValidity( contact, (byte)2,
							null );
				else
					validity.add( contact.getValidity() );

				LocalizedString message = new LocalizedString( "Validity",
						"Only one contact may be responsible for customer. There is already one responsible with $0",
						otherResponsibles.getDocument( 0 ).getDisplayName( false ) );
				validity.invalidateField( "Responsible", (byte)2,
						message.toString( application ) );
			}

		}

		// check if contact is blocked but there are no comments for blocking
		if ( contact.hasValue( "ContactStatus" ) ) {
			boolean blocked = contact.getValue( "Blocked" ).booleanValue();
			Value blockReason = contact.getValue( "ReasonForBlocking" );
			// A blocked contact needs a reason; when this is the first error, Blocked is also
			// cleared, so the user must tick it again.
			if ( blocked && blockReason.isNull() ) {

				if ( validity == null ) {
					validity = new DocumentValidity( contact,
							(byte)2, null );
					contact.setValue( "Blocked", false );
				} else
					validity.add( contact.getValidity() );

				LocalizedString message = Phrase.mustNotBeEmpty( Loc
						.name( "ReasonForBlocking" ) );
				LocalizedString warning = new LocalizedString(
						"Condition",
						"Please check the checkbox again" );

				validity.invalidateField( "Blocked",
						(byte)1, warning.toString( application ) );
				validity.invalidateField( "ReasonForBlocking",
						(byte)2, message.toString( application ) );
			}
		}

		acceptChange( contact );

		if ( validity == null )
			validity = contact.getValidity();
		else
			validity.add( contact.getValidity() );

		if ( validity != null ) {
			contact.setValidity( validity );
			return false;
		}
		return true;
	}

	protected boolean acceptChange( Document doc ) {
		DocumentValidity validity = null;
		if ( validity != null ) {
			doc.setValidity( validity );
			return false;
		}
		return true;
	}
	
	 /**
	  * Copies a field only when the ancestor has a value and the child has none, so entered values
	  * are never overwritten.
	  */
	 private void inherit( Document ancestor, Document child, 
     		String field ) {
		 if ( ancestor.getValue( field ).isNull() ) return;
		 if ( !child.getValue( field ).isNull() ) return;
		 child.setValue( field, ancestor.getValue( field ) );
	 }

}
