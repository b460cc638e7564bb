package de.norvovex.accounting.view;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;

import de.norvovex.accounting.Accounting;

/**
 * The accounting the user works in, kept in the application data under "AccountingSystemManager"
 * by the central component (ProjectileImpl) of the application.
 */
public class AccountingSystemManager {

	private final Application application;

	public AccountingSystemManager( Application application ) {
		this.application = application;
	}

	/** Opens a new transaction with nothing filled in. */
	public void newSimpleTransaction() throws DatastoreException {
		// Every value is null, so the user fills in the whole transaction; the current view is
		// passed along.
		new Accounting( application ).showTransactionDialog( null, null, null, null, null, application.getCurrentView() );
	}
}
