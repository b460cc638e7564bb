package de.norvovex.project;

import com.infodesire.v20.datastore.Transaction;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The employees' contracts read within one transaction, handed to the working day checks.
 */
public class EmployeeContractCache {

	private static final Map<Transaction, EmployeeContractCache> CACHES = new WeakHashMap<>();

	/** The cache of the transaction, created on first use; a new one for no transaction. */
	public static synchronized EmployeeContractCache getEmployeeContractsCache( Transaction transaction ) {
		if( transaction == null ) {
			return new EmployeeContractCache();
		}
		return CACHES.computeIfAbsent( transaction, key -> new EmployeeContractCache() );
	}
}
