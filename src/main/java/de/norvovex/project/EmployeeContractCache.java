package de.norvovex.project;

import com.infodesire.v20.datastore.Transaction;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PureDate;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The employees' contracts read within one transaction, handed to the working day checks.
 */
public class EmployeeContractCache {

	/**
	 * Weak keys drop a cache once its transaction is no longer referenced elsewhere; WeakHashMap
	 * isn't thread-safe, so access is synchronized.
	 */
	private static final Map<Transaction, EmployeeContractCache> CACHES = new WeakHashMap<>();

	/** A new cache of its own. */
	public static EmployeeContractCache createInstance() {
		return new EmployeeContractCache();
	}

	/** The employee's contract valid on the day; null if none. */
	public Document get( Employee employee, PureDate date ) {
		return employee.getContract( new DateTime( date.getTime() ) );
	}

	/** The cache of the transaction, created on first use; a new one for no transaction. */
	public static synchronized EmployeeContractCache getEmployeeContractsCache( Transaction transaction ) {
		if( transaction == null ) {
			// Without a transaction nothing is shared: each call gets a fresh cache.
			return new EmployeeContractCache();
		}
		return CACHES.computeIfAbsent( transaction, key -> new EmployeeContractCache() );
	}
}
