package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.FieldComponent;

import de.norvovex.pmkernel.cache.ComputationCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * A customer document and the contacts of its customer hierarchy.
 */
public class Customer {

	private final Document customer;

	public Customer( Document customer ) {
		this.customer = customer;
	}

	/**
	 * The customer's contacts (in the list field) take its address: Address, PostalCode, City and
	 * Country. A contact whose UseCustomerAddress is set to false keeps its own.
	 */
	public static void contactsInheritAddress( Document customer, String fieldName ) throws DatastoreException {
		Application application = customer.getApplication();
		for( Value link : customer.collectionValue( fieldName ) ) {
			Document contact;
			try {
				contact = application.getDocument( link.documentLinkValue() );
			} catch( DatastoreException | AccessException ex ) {
				application.log( ex );
				continue;
			}
			if( !contact.getValue( "UseCustomerAddress" ).isNull() && !contact.booleanValue( "UseCustomerAddress" ) ) {
				continue;
			}
			for( String field : new String[] { "Address", "PostalCode", "City", "Country" } ) {
				contact.setValue( field, customer.getValue( field ) );
			}
			contact.save();
		}
	}

	/** The customer's own prices of the occupation (CustomerwiseOccupation of the occupation's key); null when it has none. */
	public Document getCustomerWiseOccupation( String occupationKey, ComputationCache cache ) {
		return Project.wiseDocument( customer, "CustomerwiseOccupation", "Customer", "Occupation", occupationKey );
	}

	/** Whether the contact link is set but leads to no document any more. */
	public static boolean isBrokenContact( DocumentLink contact, Application application ) {
		if( contact == null ) {
			return false;
		}
		try {
			application.getDocument( contact );
			return false;
		} catch( DatastoreException ex ) {
			return true;
		} catch( AccessException ex ) {
			return false;
		}
	}

	/**
	 * Points the view's "Contact" field at the contacts of the document's customer, blocked
	 * contacts left out, sorted by caption; without a customer at the empty collection. A chosen
	 * contact that is no longer offered is cleared.
	 */
	public static void loadContacts( View view ) {
		Document document = view.getDocument();
		Application application = view.getApplication();
		if( !( view.get( "Contact" ) instanceof FieldComponent ) ) {
			return;
		}
		String collectionName = "Empty";
		TreeMap<String, Value> sorted = new TreeMap<>();
		try {
			Document customer = document.followLink( "Customer", false );
			if( customer != null ) {
				collectionName = "Contacts_Of_" + customer.getId();
				for( Value contactValue : customer.collectionValue( "Contacts" ) ) {
					Document contact = contactValue.documentLinkValue() == null ? null : contactValue.documentLinkValue().getDocument();
					if( contact != null && !contact.booleanValue( "Blocked" ) ) {
						sorted.put( contact.getDisplayName() + "\u0000" + contact.getId(), new Value( contactValue ) );
					}
				}
			}
		} catch( DatastoreException | AccessException ex ) {
			application.log( ex );
		}
		ValueList contacts = new ValueList();
		sorted.values().forEach( contacts::add );
		application.getCollectionManager().setCollection( collectionName, contacts );
		( (FieldComponent) view.get( "Contact" ) ).setQuery( null );
		( (FieldComponent) view.get( "Contact" ) ).setCollection( collectionName );
		if( !document.getValue( "Contact" ).isNull() && !contacts.contains( document.getValue( "Contact" ) ) ) {
			document.setValue( "Contact", new Value( Value.DOCUMENT_LINK ) );
		}
	}

	/**
	 * The contacts in the field of all customers below the customer (its sub-customers, theirs and
	 * so on; each once), not its own.
	 */
	public static ValueList loadContactsBelowCustomerHierarchy( Document customer, String fieldName )
		throws DatastoreException, AccessException {
		ValueList contacts = new ValueList();
		Set<String> visited = new HashSet<>();
		visited.add( customer.getId() );
		List<Document> open = new ArrayList<>( List.of( customer ) );
		while( !open.isEmpty() ) {
			for( Value subCustomer : open.remove( 0 ).collectionValue( "SubCustomers" ) ) {
				DocumentLink link = subCustomer.documentLinkValue();
				Document sub = link == null || !visited.add( link.getId() ) ? null : link.getDocument();
				if( sub != null ) {
					open.add( sub );
					for( Value contact : sub.collectionValue( fieldName ) ) {
						contacts.add( contact );
					}
				}
			}
		}
		return contacts;
	}

	/**
	 * Points the field of the view at the contacts of the document's customer and of all its
	 * sub-customers, blocked contacts left out, sorted by caption. Without a customer the field
	 * offers the empty collection. A chosen contact that is no longer offered is cleared.
	 */
	public static void loadContactsHierarchy( View view, String fieldName ) {
		Document document = view.getDocument();
		Application application = view.getApplication();
		if( !( view.get( fieldName ) instanceof FieldComponent ) ) {
			return;
		}
		FieldComponent field = (FieldComponent) view.get( fieldName );
		String collectionName = "Empty";
		ValueList contacts = new ValueList();
		try {
			Document customer = document.followLink( "Customer", false );
			if( customer != null ) {
				collectionName = "ContactsHierarchy_Of_" + customer.getId();
				TreeMap<String, Value> sorted = new TreeMap<>();
				collectContacts( application, customer, new HashSet<>(), sorted );
				sorted.values().forEach( contacts::add );
			}
		} catch( DatastoreException | AccessException ex ) {
			application.log( ex );
		}
		application.getCollectionManager().setCollection( collectionName, contacts );
		field.setQuery( null );
		field.setCollection( collectionName );
		if( !document.getValue( fieldName ).isNull() && !contacts.contains( document.getValue( fieldName ) ) ) {
			document.setValue( fieldName, new Value( Value.DOCUMENT_LINK ) );
		}
	}

	/** Walks the sub-customers once each, so a cyclic hierarchy ends. */
	private static void collectContacts( Application application, Document customer, Set<String> visited,
		TreeMap<String, Value> contacts ) throws DatastoreException, AccessException {
		if( !visited.add( customer.getId() ) ) {
			return;
		}
		for( Value contactValue : customer.collectionValue( "Contacts" ) ) {
			DocumentLink link = contactValue.documentLinkValue();
			Document contact = link == null ? null : link.getDocument();
			if( contact != null && !contact.booleanValue( "Blocked" ) ) {
				contacts.put( contact.getDisplayName() + "\u0000" + link.getId(), new Value( link ) );
			}
		}
		for( Value subCustomer : customer.collectionValue( "SubCustomers" ) ) {
			DocumentLink link = subCustomer.documentLinkValue();
			Document sub = link == null ? null : link.getDocument();
			if( sub != null ) {
				collectContacts( application, sub, visited, contacts );
			}
		}
	}
	/**
	 * The contact's rights get their new owner: while the contact is Private the user of its
	 * CreateUser (the id of the employee's "User"), else none (0).
	 */
	public static void setNewOwner( Document contact ) {
		Integer owner = 0;
		if( contact.booleanValue( "Private" ) && contact.documentLinkValue( "CreateUser" ) != null ) {
			Query query = Query.create( false, "User" );
			query.add( Query.exp( "Employee", "=", contact.getValue( "CreateUser" ) ) );
			CollectionDocument users = contact.getApplication().performQuery( query );
			if( users.getDocumentCount() > 0 ) {
				owner = Integer.valueOf( users.getDocument( 0 ).getId() );
			}
		}
		AccessManager.getRights( contact, true ).setOwner( owner );
	}

}
