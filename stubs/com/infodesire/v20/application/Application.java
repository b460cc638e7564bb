// Stand-in for the host framework (com.infodesire), which can't be had: the application the project's
// code runs in. It answers the components the server created, keeps the documents in the in-memory
// datastore and calls the listeners of their templates.
package com.infodesire.v20.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.User;
import com.infodesire.v20.datastore.CollectionManager;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.locale.Translator;
import com.infodesire.v20.util.DateTime;

import org.picocontainer.PicoContainer;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class Application implements Translator {

	private final AccessManager accessManager = new AccessManager();
	private final PicoContainer container;
	private final Datastore datastore;
	private final CollectionManager collectionManager = new CollectionManager();
	private final ConcurrentHashMap<String, Optional<Class<?>>> templateListeners = new ConcurrentHashMap<>();
	private final List<Throwable> logged = new ArrayList<>();
	private User user;

	public Application( PicoContainer container ) {
		this.container = container;
		this.datastore = new Datastore( "Default", this );
	}

	/** The application a user works in, on the same components and datastore. */
	public Application( Application other, User user ) {
		this.container = other.container;
		this.datastore = other.datastore;
		this.user = user;
	}

	public AccessManager getAccessManager() {
		return accessManager;
	}

	/** The stand-in serves one client, the default one "0". */
	public String getClientId() {
		return "0";
	}

	public CollectionManager getCollectionManager() {
		return collectionManager;
	}

	public <T> T getComponentOfType( Class<T> type ) {
		return container.getComponent( type );
	}

	public Datastore getDefaultDatastore() {
		return datastore;
	}

	public DocumentTemplate getTemplate( String name ) {
		return new DocumentTemplate( datastore.getName(), name );
	}

	public DocumentTemplate getTemplate( String datastoreName, String name ) {
		return new DocumentTemplate( datastoreName, name );
	}

	public Document getDocument( DocumentLink link ) throws DatastoreException, AccessException {
		return datastore.load( link );
	}

	public Document load( DocumentLink link ) throws DatastoreException, AccessException {
		return datastore.load( link );
	}

	/** A new document of the template, handed to its listener's AfterCreate. */
	public Document createDocument( String type ) throws DatastoreException {
		Document document = new Document( this, type );
		fireTemplateEvent( document, "AfterCreate" );
		return document;
	}

	/** The values a query's $parameters stand for: Now and Today (midnight). */
	public Map<String, Value> createQueryDefaultInputs() {
		DateTime today = new DateTime();
		today.setMidnight( false );
		Map<String, Value> inputs = new HashMap<>();
		inputs.put( "Now", new Value( new DateTime() ) );
		inputs.put( "Today", new Value( today ) );
		return inputs;
	}

	public CollectionDocument performQuery( Query query ) throws DatastoreException, AccessException {
		return datastore.perform( query );
	}

	public CollectionDocument perform( Query query ) {
		return datastore.perform( query );
	}

	/** The stand-in keeps all documents in one datastore, whichever is named. */
	public CollectionDocument perform( Query query, Datastore datastore ) {
		return this.datastore.perform( query );
	}

	public CollectionDocument perform( Query query, String datastoreName ) {
		return datastore.perform( query );
	}

	/** The host translates captions; the stand-in answers the caption's own text. */
	@Override
	public String getCaption( String group, String text ) {
		return text;
	}

	/** The user working in this application; null for the server's own. */
	public User getUser() {
		return user;
	}

	public DateTime now() {
		return new DateTime();
	}

	public DateTime getLocalTime() {
		return new DateTime();
	}

	public void log( String message ) {
		log( new ApplicationException( message ) );
	}

	public void log( Throwable throwable ) {
		synchronized( logged ) {
			logged.add( throwable );
		}
		System.err.println( "[log] " + throwable );
	}

	public void handleException( Throwable throwable ) {
		log( throwable );
	}

	/** What was logged so far. */
	public List<Throwable> getLogged() {
		synchronized( logged ) {
			return new ArrayList<>( logged );
		}
	}

	/**
	 * Calls the backend listener of the document's template, de.norvovex.templates.application.
	 * BackendListener_X or ActionListener_X, with the command.
	 */
	public void fireTemplateEvent( Document document, String command ) throws DatastoreException {
		Optional<Class<?>> listener = templateListeners.computeIfAbsent( String.valueOf( document.getType() ),
			type -> find( "de.norvovex.templates.application.BackendListener_" + type,
				"de.norvovex.templates.application.ActionListener_" + type ) );
		if( listener.isPresent() ) {
			dispatch( listener.get(), new ActionEvent( document, 0, command ) );
		}
	}

	static Optional<Class<?>> find( String... names ) {
		for( String name : names ) {
			try {
				return Optional.of( Class.forName( name ) );
			} catch( ClassNotFoundException ex ) {
				// next
			}
		}
		return Optional.empty();
	}

	void dispatch( Class<?> listenerClass, ActionEvent event ) throws DatastoreException {
		try {
			( (ExtendedActionListener) listenerClass.getDeclaredConstructor().newInstance() ).actionPerformed( event );
		} catch( DatastoreException ex ) {
			throw ex;
		} catch( Exception ex ) {
			throw new DatastoreException( event.getActionCommand() + " failed in " + listenerClass.getSimpleName(), ex );
		}
	}
}
