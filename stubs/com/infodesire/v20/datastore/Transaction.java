// Stand-in for the host framework (com.infodesire), which can't be had: the transaction the
// application's work runs in; the stand-in opens one for each request a user's application handles.
package com.infodesire.v20.datastore;

import com.infodesire.v20.application.WorkContext;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class Transaction {

	private static final AtomicInteger subTransactions = new AtomicInteger();

	private final Set<DocumentLink> deleting = new HashSet<>();
	private final Map<Object, Object> values = new HashMap<>();
	private com.infodesire.v20.datastore.caching.Precaching precaching;
	private final long timestamp = System.currentTimeMillis();
	private final WorkContext workContext = new WorkContext();

	/** What was put under the key in this transaction; null if nothing. */
	public Object get( String key ) {
		return values.get( key );
	}

	/** What the owner put under the key in this transaction; null if nothing. */
	public Object get( Object owner, String key ) {
		return values.get( Map.entry( owner, key ) );
	}

	/** Whether the document is being deleted in this transaction. */
	public boolean getDeleting( Document document ) {
		return deleting.contains( document.createDocumentLink() );
	}

	/** The precaching of this transaction; with create it is made if missing, else null answers. */
	public com.infodesire.v20.datastore.caching.Precaching getPrecaching( boolean create ) {
		if( precaching == null && create ) {
			precaching = new com.infodesire.v20.datastore.caching.Precaching();
		}
		return precaching;
	}

	/** A new number, unique while the server runs, for a part of the work of this transaction. */
	public int getSubTransaction() {
		return subTransactions.incrementAndGet();
	}

	/** When the transaction began, in milliseconds. */
	public long getTimestamp() {
		return timestamp;
	}

	/** The documents the transaction works on besides the stored ones. */
	public WorkContext getWorkContext() {
		return workContext;
	}

	public void put( String key, Object value ) {
		values.put( key, value );
	}

	public void put( Object owner, String key, Object value ) {
		values.put( Map.entry( owner, key ), value );
	}

	public void remove( String key ) {
		values.remove( key );
	}

	/** Marks the document as being deleted in this transaction. */
	public void setDeleting( Document document ) {
		deleting.add( document.createDocumentLink() );
	}
}
