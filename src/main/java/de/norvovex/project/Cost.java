package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.FieldComponent;

/**
 * A cost type; cost types form a tree through their "Subcosts".
 */
public class Cost {

	protected Document bobData;

	public Cost( Document bobData ) {
		this.bobData = bobData;
	}

	/**
	 * Links to the sub-costs, with the cost itself first when includeSelf is set and with the
	 * sub-costs of the sub-costs when recursive is set. A sub-cost that cannot be read is logged
	 * and its own sub-costs are left out.
	 */
	public ValueList getSubcosts( boolean includeSelf, boolean recursive ) {
		ValueList result = new ValueList();
		if( includeSelf ) {
			result.add( bobData.createDocumentLink() );
		}
		for( Value subcost : bobData.collectionValue( "Subcosts" ) ) {
			// A link already listed is skipped, so the cost itself, when included, is not repeated
			// among its sub-costs.
			if( result.contains( subcost ) ) {
				continue;
			}
			result.add( new Value( subcost ) );
			if( recursive ) {
				try {
					Document subcostDocument = bobData.getApplication().getDocument( subcost.documentLinkValue() );
					result.add( new Cost( subcostDocument ).getSubcosts( false, true ), false, (byte) 1 );
				} catch( DatastoreException | AccessException ex ) {
					bobData.getApplication().log( ex );
				}
			}
		}
		return result;
	}

	/**
	 * Offers in the document's "Account" field the accounts of its cost type: the cost's
	 * "Accounts" when it names some, else all accounts. An account chosen before that is not
	 * among them is cleared.
	 */
	public static void loadAccounts( Document document, View view ) {
		Application application = document.getApplication();
		ValueList accounts = null;
		// Without a cost type, or when it cannot be read or names no "Accounts", all accounts are
		// offered.
		if( !document.getValue( "Cost" ).isNull() ) {
			try {
				Document cost = application.getDocument( document.documentLinkValue( "Cost" ) );
				if( !cost.getValue( "Accounts" ).isNull() ) {
					accounts = cost.collectionValue( "Accounts" );
				}
			} catch( DatastoreException | AccessException ex ) {
				application.log( ex );
			}
		}
		if( accounts == null ) {
			Query query = new Query();
			query.setDocumentType( "Account" );
			accounts = application.performQuery( query ).getCollection();
		}
		// Named per document, so two documents open at once do not share their choices.
		String collectionName = "Accounts_Of_" + document.getId();
		application.getCollectionManager().setCollection( collectionName, accounts );
		// The view may lack the field; the document property below still carries the collection.
		if( view.get( "Account" ) != null ) {
			( (FieldComponent) view.get( "Account" ) ).setCollection( collectionName );
		}
		document.setProperty( "Account", "Collection", new Value( collectionName ) );
		// Checked against the list just offered, so the order after setting the collection
		// matters.
		if( !document.getValue( "Account" ).isNull() && !accounts.contains( document.getValue( "Account" ) ) ) {
			document.setValue( "Account", new Value( (byte) 8 ) );
		}
		// Redisplayed so the field shows the new choices and a cleared account.
		view.redisplay();
	}
}
