// Stand-in for the host framework (com.infodesire), which can't be had: the base of a datastore of its
// own. Queries, loads and deletes through it go to the implementation's queryImpl, loadImpl and
// deleteImpl.
package com.infodesire.v20.datastore;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.LoadedDocument;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.cache.DocumentPoolConfig;
import com.infodesire.v20.datastore.event.DatastoreEventManager;
import com.infodesire.v20.datastore.views.DataViewService;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.locale.Translator;
import com.infodesire.v20.multiclient.Client;
import com.infodesire.v20.util.DateTime;

public abstract class AbstractDatastore extends Datastore {

	private final DatastoreConfiguration config;
	private final DocumentPoolConfig documentPoolConfig;

	public AbstractDatastore( Application application, DataViewService dataViewService, DatastoreConfiguration config,
			DocumentPoolConfig documentPoolConfig, DatastoreEventManager eventManager, Translator translator, DateTime localTime ) {
		super( config.getName(), application );
		this.config = config;
		this.documentPoolConfig = documentPoolConfig;
	}

	/** The datastore's local time: the application's. */
	protected static DateTime createLocalTime( Application application ) {
		return application.getLocalTime();
	}

	/** The datastore's captions: the application's. */
	protected static Translator createTranslator( Application application ) {
		return application;
	}

	/** The documents the query finds, the implementation handing them to the iterator. */
	@Override
	public CollectionDocument perform( Query query ) {
		CollectedQueryResult result = new CollectedQueryResult( application );
		queryImpl( query, result );
		return result.getData();
	}

	@Override
	public void delete( Document document ) throws DatastoreException {
		deleteImpl( document, null );
	}

	@Override
	public void delete( Document document, String archive ) throws DatastoreException {
		deleteImpl( document, archive );
	}

	/** Deletes the client's documents of the datastore. */
	public abstract void deleteClientData( Client client ) throws DatastoreException;

	public abstract void deleteImpl( Document document, String archiveName ) throws DataNotFoundException, DatastoreException;

	public DatastoreConfiguration getConfig() {
		return config;
	}

	public DocumentPoolConfig getDocumentPoolConfig() {
		return documentPoolConfig;
	}

	@Override
	public Document load( DocumentLink link ) throws DataNotFoundException {
		try {
			return loadImpl( application.getClientId(), link ).getDocument();
		} catch( AccessException ex ) {
			throw new DataNotFoundException( link );
		}
	}

	public abstract LoadedDocument loadImpl( String clientId, DocumentLink documentLink ) throws DataNotFoundException, AccessException;

	/** A datastore of the same kind and settings. */
	public abstract Datastore newInstance();

	@Override
	public void query( Query query, QueryIterator iterator ) {
		queryImpl( query, iterator );
	}

	/** Hands the documents the query finds to the iterator; a collecting one's list is answered too. */
	public abstract CollectionDocument queryImpl( Query query, QueryIterator iterator );

	/** The package of the listeners of the datastore's documents. */
	public void setDocumentActions( String documentActions ) {
		config.setDocumentActions( documentActions );
	}
}
