package de.norvovex.accounting;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;

/**
 * Books money between accounts: transactions from a source to a target account.
 */
public class Accounting {

	private final Application application;

	public Accounting( Application application ) {
		this.application = application;
	}

	/**
	 * Opens a new, unsaved transaction for the user to fill in and save; what is given is filled in
	 * already, a null leaves the field empty.
	 */
	public void showTransactionDialog( DocumentLink sourceAccount, DocumentLink targetAccount, Double amount,
		String purpose, DateTime date, View view ) throws DatastoreException {
		// The transaction is created but not saved here; the user saves it from the shown form.
		Document transaction = application.createDocument( "Transaction" );
		// Only the given values are set; for a null, the field keeps what the new document holds.
		if( sourceAccount != null ) {
			transaction.setValue( "SourceAccount", new Value( sourceAccount ) );
		}
		if( targetAccount != null ) {
			transaction.setValue( "TargetAccount", new Value( targetAccount ) );
		}
		if( amount != null ) {
			transaction.setValue( "Amount", new Value( amount ) );
		}
		if( purpose != null ) {
			transaction.setValue( "Purpose", new Value( purpose ) );
		}
		if( date != null ) {
			transaction.setValue( "Date", new Value( date ) );
		}
		// This hands the transaction to the user; nothing else is done with it afterwards.
		application.show( transaction );
	}
}
