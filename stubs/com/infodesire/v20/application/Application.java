// Stand-in for the host framework (com.infodesire), which can't be had: the application the project's
// code runs in. It answers the components the server created, keeps the documents in the in-memory
// datastore and calls the listeners of their templates.
package com.infodesire.v20.application;

import com.infodesire.v20.document.Value;
import java.util.HashMap;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.acl.AccessControlList;
import com.infodesire.v20.access.User;
import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.datastore.CollectionManager;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryManager;
import com.infodesire.v20.datastore.Transaction;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.flyer.Flyer;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewManager;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Translator;
import com.infodesire.v20.util.DateTime;

import org.picocontainer.MutablePicoContainer;
import org.picocontainer.PicoContainer;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class Application implements Translator, Gui5Application {

	private final AccessManager accessManager = new AccessManager();
	private final AccessControlList acl = new AccessControlList();
	private final PicoContainer container;
	private final Datastore datastore;
	private final CollectionManager collectionManager = new CollectionManager();
	private final com.infodesire.v20.gui.gui5.buffer.CommitBuffer commitBuffer = new com.infodesire.v20.gui.gui5.buffer.CommitBuffer();
	private final ConcurrentHashMap<String, Optional<Class<?>>> templateListeners = new ConcurrentHashMap<>();
	private final List<Datastore> datastores = new java.util.concurrent.CopyOnWriteArrayList<>();
	private final com.infodesire.v20.gui.gui5.Dock dock = new com.infodesire.v20.gui.gui5.Dock();
	private final List<Throwable> logged = new ArrayList<>();
	private final Map<String, Object> data = new ConcurrentHashMap<>();
	private final Map<Document, Object> documentData = java.util.Collections.synchronizedMap( new java.util.IdentityHashMap<>() );
	private final List<View> shownViews = new ArrayList<>();
	/** The files handed out for download, numbered from 1. */
	private final List<java.io.File> registeredFiles = java.util.Collections.synchronizedList( new ArrayList<>() );
	/** What the front end is sent; the stand-in keeps one for the application. */
	private final com.infodesire.v20.gui.gui5.protocol.Reply reply = new com.infodesire.v20.gui.gui5.protocol.Reply();
	/** The documents of session templates, living in the session, by their links. */
	private final Map<DocumentLink, Document> sessionDocuments = new ConcurrentHashMap<>();
	private User user;
	/** What the web front end does after the current action; null for nothing more. */
	private com.infodesire.v20.ajax.ActionReply actionReply;
	private String language = "en";
	/** The debug level set for the application; 0 for none. */
	private int debug;
	/** The application whose request the current thread handles (see handle). */
	private static final ThreadLocal<Application> working = new ThreadLocal<>();
	/** The transaction of the request the current thread handles. */
	private static final ThreadLocal<Transaction> transaction = new ThreadLocal<>();

	public Application( PicoContainer container ) {
		this.container = container;
		this.datastore = new com.infodesire.v20.datastore.SQLDatastore( "Default", this );
	}

	/** The absolute path of the path, taken from the installation's (working) directory. */
	public String fullname( String path ) {
		return Fullname.fullname( path );
	}

	/** The rights granted to the user. */
	public AccessControlList getAcl() {
		return acl;
	}

	public AccessManager getAccessManager() {
		return accessManager;
	}

	/** The application a user works in, on the same components and datastore. */
	public Application( Application other, User user ) {
		this.container = other.container;
		this.datastore = other.datastore;
		this.user = user;
	}

	/** The stand-in serves one client, the default one "0". */
	public String getClientId() {
		return "0";
	}

	/** Another application on the same components and datastore. */
	protected Application( Application other ) {
		this.container = other.container;
		this.datastore = other.datastore;
	}

	/** Closes the open views the front end addresses by the reference's name. */
	public void close( com.infodesire.v20.gui.gui5.Gui5Ref ref ) {
		for( View view : getViews() ) {
			if( view.getRef() != null && view.getRef().getName().equals( ref.getName() ) ) {
				view.close();
			}
		}
	}

	/** Closes the view the user sees; its close(), which a view may override to ask for this, is not called back. */
	public void close( View view ) {
		view.markClosed();
	}

	/** The document of the view shown last that is still open; null without one. */
	public Document getCurrentDocument() {
		View view = getCurrentView();
		return view == null ? null : view.getDocument();
	}

	/** The view shown last that is still open. */
	public View getCurrentView() {
		synchronized( shownViews ) {
			for( int i = shownViews.size() - 1; i >= 0; i-- ) {
				if( !shownViews.get( i ).isClosed() ) {
					return shownViews.get( i );
				}
			}
			return null;
		}
	}

	/** A short note to the user in the application's language, as bubble( String ). */
	public void bubble( com.infodesire.v20.locale.LocalizedString message ) {
		bubble( message.toString() );
	}

	/** A short note to the user, shown in the current view; without one it is logged. */
	public void bubble( String message ) {
		View current = getCurrentView();
		if( current != null ) {
			current.showMessage( message );
		} else {
			log( message );
		}
	}

	/** A short note to the user, as bubble( String ); the severity is the front end's colouring. */
	public void bubble( com.infodesire.v20.ajax.Severity severity, String message ) {
		bubble( message );
	}

	/** The values the application's formats may refer to: the system settings (bsm.<name>) by name. */
	public java.util.Map<String, Value> getApplicationValues() {
		java.util.Map<String, Value> values = new java.util.HashMap<>();
		for( String name : System.getProperties().stringPropertyNames() ) {
			if( name.startsWith( "bsm." ) ) {
				values.put( name.substring( 4 ), new Value( System.getProperty( name ) ) );
			}
		}
		return values;
	}

	public CollectionManager getCollectionManager() {
		return collectionManager;
	}

	/** The views whose fields are sent to the front end when the request ends. */
	public com.infodesire.v20.gui.gui5.buffer.CommitBuffer getCommitBuffer() {
		return commitBuffer;
	}

	/** The host's system setting of the name: the Java system property bsm.<name>; a null value when unset. */
	public Value getSystemProperty( String name ) {
		String value = System.getProperty( "bsm." + name );
		return value == null ? new Value( Value.STRING ) : new Value( value );
	}

	/** The value of the system property (see getSystemProperty( name )); the default while it is not set. */
	public Value getSystemProperty( String name, Value defaultValue ) {
		Value value = getSystemProperty( name );
		return value.isNull() ? defaultValue : value;
	}

	/** A component of the server; an application component is created when it is first asked for, with those it takes. */
	public <T> T getComponentOfType( Class<T> type ) {
		T component = container.getComponent( type );
		if( component == null && ApplicationComponent.class.isAssignableFrom( type ) && container instanceof MutablePicoContainer ) {
			synchronized( container ) {
				if( container.getComponent( type ) == null ) {
					// the application components it takes are created first
					for( java.lang.reflect.Constructor<?> constructor : type.getConstructors() ) {
						for( Class<?> parameter : constructor.getParameterTypes() ) {
							if( ApplicationComponent.class.isAssignableFrom( parameter ) && parameter != type ) {
								getComponentOfType( parameter );
							}
						}
					}
					( (MutablePicoContainer) container ).addComponent( type );
				}
			}
			component = container.getComponent( type );
		}
		return component;
	}

	/** Data the session keeps under a name, e.g. "CurrentCustomer". */
	public Object getData( String name ) {
		return data.get( name );
	}

	/** Data kept with the document (this very object) while it is handled. */
	public Object getData( Document document ) {
		return documentData.get( document );
	}

	/** The datastore the user works in; the stand-in keeps all documents in one. */
	public Datastore getCurrentDatastore() {
		return datastore;
	}

	@Override
	public com.infodesire.v20.gui.gui5.protocol.Reply getCurrentTransaction() {
		return reply;
	}

	/** The datastores of the application besides its default one, as they add themselves. */
	public List<Datastore> getDatastores() {
		return datastores;
	}

	@Override
	public com.infodesire.v20.gui.gui5.Dock getDock() {
		return dock;
	}

	public Datastore getDefaultDatastore() {
		return datastore;
	}

	/** The template of the name in the datastore; one described by a document is the one made. */
	public DocumentTemplate getTemplate( String name ) {
		return getTemplate( datastore.getName(), name );
	}

	/** The template of the name in the datastore. */
	public DocumentTemplate getTemplate( Datastore datastore, String name ) {
		return getTemplate( datastore.getName(), name );
	}

	/**
	 * The template of the datastore; one of the session's Temp datastore is one the session added, null when none was; one a
	 * document describes is the one made; one of the Clients datastore is always described by a document: null when none was made.
	 */
	public DocumentTemplate getTemplate( String datastoreName, String name ) {
		if( "Temp".equals( datastoreName ) ) {
			return com.infodesire.v20.document.template.Templates.getSessionTemplate( name );
		}
		DocumentTemplate made = com.infodesire.v20.document.template.Templates.getTemplate( name );
		if( made instanceof com.infodesire.v20.document.template.impl.DocumentBasedTemplate ) {
			return made;
		}
		return "Clients".equals( datastoreName ) ? null : new DocumentTemplate( datastoreName, name );
	}

	/**
	 * The directory of the path, made when asked and missing, whose files are handed out under the
	 * alias: its absolute path, then the alias.
	 */
	public String[] getDownloadableDirectories( String path, String alias, boolean create ) {
		java.io.File directory = new java.io.File( fullname( path ) );
		if( create ) {
			directory.mkdirs();
		}
		return new String[] { directory.getPath(), alias };
	}

	/** The order by what the user sees of the documents, their names. */
	public com.infodesire.v20.document.DescriptiveSorting getDescriptiveSorting() {
		return new com.infodesire.v20.document.DescriptiveSorting( this );
	}

	public Document getDocument( DocumentLink link ) throws DataNotFoundException, AccessException {
		return load( link );
	}

	/**
	 * The open view the reference addresses, its entity the link of the document shown; with create
	 * a view of that document is made when none is open.
	 */
	public com.infodesire.v20.gui.gui5.views.Gui5EnabledView getView( com.infodesire.v20.gui.gui5.Gui5Ref ref, boolean create ) {
		for( View view : getShownViews() ) {
			if( !view.isClosed() && view.getDocument() != null && view.getDocument().getId() != null
					&& String.valueOf( view.getDocument().createDocumentLink() ).equals( ref.getEntity() ) ) {
				return view;
			}
		}
		return create ? createDocumentView( getDocument( new DocumentLink( ref.getEntity() ) ) ) : null;
	}

	public ViewManager getViewManager() {
		return new ViewManager( this );
	}

	/** The figures of the server. */
	public com.infodesire.v20.figures.FiguresManager getFiguresManager() {
		return getComponentOfType( com.infodesire.v20.figures.FiguresManager.class );
	}

	/** The stored queries of the installation. */
	public QueryManager getQueryManager() {
		return new QueryManager();
	}

	public Datastore getDatastore( String name ) {
		return datastore;
	}

	/** The views shown and not closed yet, in order. */
	public List<View> getViews() {
		synchronized( shownViews ) {
			return shownViews.stream().filter( view -> !view.isClosed() ).collect( java.util.stream.Collectors.toList() );
		}
	}

	/** The views shown so far, in order. */
	public List<View> getShownViews() {
		synchronized( shownViews ) {
			return new ArrayList<>( shownViews );
		}
	}

	/**
	 * How many background tasks the server runs at once, from the system property
	 * "bsm.SupportBackgroundTasks"; 0 (the default) when it runs none, so the work is done at once.
	 */
	public static int getSupportBackgroundTasks() {
		return Integer.getInteger( "bsm.SupportBackgroundTasks", 0 );
	}

	/** As getDocument( link ); the flag is the host's locking for an update, which the stand-in does not need. */
	public Document getDocument( DocumentLink link, boolean forUpdate ) throws DatastoreException, AccessException {
		return getDocument( link );
	}

	/** Whether the installation's licence holds the feature; the stand-in's licence holds none. */
	public boolean hasFeature( String feature ) {
		return false;
	}

	/** Whether the installation holds the add-on module: the server has it installed. */
	public boolean hasModule( String name ) {
		return Server.getServer() != null && Server.getServer().hasModule( name );
	}

	/** Whether the installation has the template: a registered factory made it. */
	public boolean hasTemplate( String name ) {
		return com.infodesire.v20.document.template.Templates.getTemplate( name ) != null;
	}

	/** Whether the installation has the template in the datastore: a registered factory made it. */
	public boolean hasTemplate( String datastoreName, String name ) {
		return com.infodesire.v20.document.template.Templates.getTemplate( this, datastoreName, name ) != null;
	}

	/**
	 * The document of the link: the one the link keeps, else the one an open view shows (the host's
	 * views share the documents they show), else loaded, and kept while a save or delete is under way.
	 */
	public Document load( DocumentLink link ) throws DataNotFoundException {
		if( link != null && link.getKeptDocument() != null ) {
			return link.getKeptDocument();
		}
		View open = link == null ? null : getViewManager().getViewForDocument( link );
		Document document = open != null ? open.getDocument()
			: link != null && sessionDocuments.containsKey( link ) ? sessionDocuments.get( link ) : datastore.load( link );
		datastore.keep( link, document );
		return document;
	}

	/** The document of the link in the client; the stand-in serves one client, whose documents are the application's. */
	public Document load( String clientId, DocumentLink link ) throws DataNotFoundException {
		return load( link );
	}

	/** The transaction of the request being handled; outside a request each call opens its own. */
	public Transaction currentTransaction() {
		return transaction.get() != null ? transaction.get() : new Transaction();
	}

	/**
	 * A new document of the template, as createDocument( type ); of a session template (a view's
	 * rows) it holds the template's fields, no listener hears it, and it lives in the session: a link
	 * to it leads to it.
	 */
	public Document create( String type ) throws DatastoreException {
		com.infodesire.v20.document.template.DocumentTemplate template = com.infodesire.v20.document.template.Templates.getSessionTemplate( type );
		if( template == null ) {
			return createDocument( type );
		}
		Document document = new Document( this, type );
		for( int i = 0; i < template.size(); i++ ) {
			document.addValue( template.getField( i ).getName(), template.getField( i ).getType() );
		}
		sessionDocuments.put( document.createDocumentLink(), document );
		return document;
	}

	/** As createDocument( type ): the stand-in keeps all documents in one datastore, whichever is named. */
	public Document create( String datastore, String type ) throws DatastoreException {
		return createDocument( type );
	}

	/**
	 * A new document of the template, holding the fields of the template a factory registered,
	 * numbered (autoNumbersAfterCreate) and handed to its listener's AfterCreate.
	 */
	public Document createDocument( String type ) throws DatastoreException {
		DocumentTemplate registered = com.infodesire.v20.document.template.Templates.getTemplate( type );
		Document document = registered != null ? registered.createNew( this, datastore ) : new Document( this, type );
		document.autoNumbersAfterCreate( false );
		fireTemplateEvent( document, "AfterCreate" );
		return document;
	}

	/** As createDocument( type ): the stand-in keeps all documents in one datastore, whichever is named. */
	public Document createDocument( Datastore datastore, String type ) throws DatastoreException {
		return createDocument( type );
	}

	/**
	 * Runs the function of a script file of the installation's scripts directory, named as
	 * "javascript:File.js#function", with the object bound under the name, on the JavaScript engine
	 * the build serves (Nashorn).
	 */
	public void performScript( String script, String name, Object value ) throws ApplicationException {
		String file = script.substring( script.indexOf( ':' ) + 1, script.indexOf( '#' ) );
		javax.script.ScriptEngine engine = new javax.script.ScriptEngineManager().getEngineByName( "javascript" );
		if( engine == null ) {
			throw new ApplicationException( "No JavaScript engine to run " + file );
		}
		engine.put( name, value );
		try( java.io.Reader reader = java.nio.file.Files.newBufferedReader( java.nio.file.Path.of( Fullname.fullname( "scripts/" + file ) ) ) ) {
			engine.eval( reader );
			( (javax.script.Invocable) engine ).invokeFunction( script.substring( script.indexOf( '#' ) + 1 ) );
		} catch( Exception ex ) {
			throw new ApplicationException( ex );
		}
	}

	public CollectionDocument performQuery( Query query ) {
		return datastore.perform( query );
	}

	/** A profiler mark of the name; the stand-in profiles nothing but sums the time inside. */
	public com.infodesire.v20.profiler.Marker createMarker( String name ) {
		return new com.infodesire.v20.profiler.Marker( name );
	}

	/** A view of the document, not shown yet. */
	public View createDocumentView( Document document ) {
		View view = new View( this );
		view.setDocument( document );
		return view;
	}

	/** A view showing the message, its text in the field "Message". */
	public View createMessageView( String message ) {
		View view = new View( this );
		view.getDocument().setValue( "Message", message );
		return view;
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

	/** The debug level set for the application. */
	public int debug() {
		return debug;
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

	/** Runs the document action ("actionEvent:Command" or the command) through its template's listener. */
	public void performDocumentAction( Document document, String action ) throws DatastoreException {
		fireTemplateEvent( document, action.substring( action.indexOf( ':' ) + 1 ) );
	}

	/** Runs the view action ("actionEvent:Command") on the view. */
	public void performViewAction( View view, String action ) throws Exception {
		view.fireAction( action.substring( action.indexOf( ':' ) + 1 ) );
	}

	/** Runs the command ("actionEvent:Command") on the view the user sees. */
	public void performViewAction( String action ) throws Exception {
		performViewAction( getCurrentView(), action );
	}

	/** What the user sees of the linked document: its name; the link itself when it does not resolve. */
	public String getCaption( DocumentLink link ) {
		return getCaption( link, false );
	}

	public String getCaption( DocumentLink link, boolean withType ) {
		try {
			String name = getDocument( link ).getDisplayName();
			return withType ? link.getType() + " " + name : name;
		} catch( DatastoreException | AccessException ex ) {
			return String.valueOf( link );
		}
	}

	/** The host translates captions; the stand-in answers the caption's own text. */
	public String getCaption( String text ) {
		return text;
	}

	@Override
	public String getCaption( String group, String text ) {
		return text;
	}

	/** The caption of the group with the arguments filled in for $0, $1, ... */
	public String getCaption( String group, String text, Object... args ) {
		return new LocalizedString( group, text, args ).toString( this );
	}

	/** The internal text of a caption shown to the user; the stand-in translates nothing, so the caption itself. */
	public String getCaptionBack( String group, String caption ) {
		return caption;
	}

	/** The captions of the host's languages. */
	public com.infodesire.v20.locale.Captions getCaptions() {
		return new com.infodesire.v20.locale.Captions();
	}

	/** A caption of the host's "Error" group, in the user's language. */
	public String error( String text ) {
		return com.infodesire.v20.locale.Loc.error( text ).toString( this );
	}

	/** The name of the document type (template) or field, in the user's language. */
	public String name( String name ) {
		return com.infodesire.v20.locale.Loc.name( name ).toString( this );
	}

	/** A caption of the host's "System" group, in the user's language. */
	public String system( String text ) {
		return com.infodesire.v20.locale.Loc.system( text ).toString( this );
	}

	/** A tooltip, in the user's language. */
	public String tooltip( String text ) {
		return new LocalizedString( "Tooltip", text ).toString( this );
	}

	/**
	 * The user working in this application; the server's own answers the user whose request the
	 * thread handles, null outside one.
	 */
	public User getUser() {
		return user != null || working.get() == null ? user : working.get().user;
	}

	/** The settings the user keeps, by key: the application component, as getComponentOfType gives it. */
	public com.infodesire.v20.userpref.UserPreferences getUserPreferences() {
		return getComponentOfType( com.infodesire.v20.userpref.UserPreferences.class );
	}

	/** The hours of the user's working day, to show days as hours: the system setting HoursPerDay, else 8. */
	public double getUserHoursPerDay() {
		Value hours = getSystemProperty( "HoursPerDay" );
		return hours.isNull() ? 8 : hours.doubleValue();
	}

	public DateTime now() {
		return new DateTime();
	}

	/** The user's clipboard. */
	public PersonalClipboard getPersonalClipboard() {
		return new PersonalClipboard( this );
	}

	/**
	 * The host's module of the name: the one the server has installed; else the stand-in has the
	 * document archive "Flyer", and the project's module X made on this application,
	 * de.norvovex.modules.x.XModule( Application ); null for none.
	 */
	public Object getModule( String name ) {
		if( hasModule( name ) ) {
			return Server.getServer().getModule( name );
		}
		if( "Flyer".equals( name ) ) {
			return new Flyer();
		}
		Optional<Class<?>> module = find( "de.norvovex.modules." + Character.toLowerCase( name.charAt( 0 ) ) + name.substring( 1 ) + "." + name + "Module" );
		try {
			return module.isPresent() ? module.get().getConstructor( Application.class ).newInstance( this ) : null;
		} catch( NoSuchMethodException ex ) {
			return null;
		} catch( ReflectiveOperationException ex ) {
			throw new IllegalStateException( ex );
		}
	}

	/** The user's language; the stand-in holds its captions in one language. */
	public String getLanguage() {
		return language;
	}

	/** The login of the user; null without one. */
	public String getUserId() {
		return getUser() == null ? null : getUser().getLogin();
	}

	/** The user's locale, the machine's here. */
	public java.util.Locale getLocale() {
		return java.util.Locale.getDefault();
	}

	public DateTime getLocalTime() {
		return new DateTime();
	}

	/** Hands out the file for download under a number of its own; answers the number. */
	public long registerFile( java.io.File file ) {
		registeredFiles.add( file );
		return registeredFiles.size();
	}

	/** Keeps the document in the session, so a link to it leads to it. */
	public void keepInSession( Document document ) {
		sessionDocuments.put( new DocumentLink( document ), document );
	}

	/** Logs the message at the level (0 debug, 1 info, 2 warning, 3 error); the stand-in keeps every level. */
	public void log( int level, String message ) {
		log( message );
	}

	public void log( String message ) {
		log( new ApplicationException( message ) );
	}

	/** Logs the throwable with what was being done. */
	public void log( Throwable throwable, String message ) {
		log( new ApplicationException( message, throwable ) );
	}

	public void log( Throwable throwable ) {
		synchronized( logged ) {
			logged.add( throwable );
		}
		System.err.println( "[log] " + throwable );
	}

	/** Logs the message as an error. */
	public void logError( String message ) {
		log( message );
	}

	/** Logs the message as a warning. */
	public void logWarn( String message ) {
		log( message );
	}

	/** Handles a request of this application's user: while it runs, the thread works for that user. */
	public void handle( Runnable request ) {
		Application before = working.get();
		Transaction transactionBefore = transaction.get();
		working.set( this );
		transaction.set( new Transaction() );
		try {
			request.run();
		} finally {
			working.set( before );
			transaction.set( transactionBefore );
		}
	}

	public void handleException( Throwable throwable ) {
		log( throwable );
	}

	/** Whether the user's browser runs scripts; the stand-in's front end (gui5) does. */
	public boolean isJavascriptEnabled() {
		return true;
	}

	/** Whether the user works in the older grid client; the stand-in's client is the web front end (gui5), not it. */
	public boolean gui4() {
		return false;
	}

	/** Whether the user works in the web front end; the stand-in's recorded views are its. */
	public boolean gui5() {
		return true;
	}

	@Override
	public void showListDocument( com.infodesire.v20.gui.gui5.protocol.Reply reply, CollectionDocument list, Object options ) {
		show( list );
	}

	@Override
	public void updateDropdown( View view, String field ) {
		reply.dropdownChanged( view.getRef(), field );
	}

	/** What was logged so far. */
	public List<Throwable> getLogged() {
		synchronized( logged ) {
			return new ArrayList<>( logged );
		}
	}

	public void removeData( String name ) {
		data.remove( name );
	}

	public void removeData( Document document ) {
		documentData.remove( document );
	}

	/** Sets what the web front end does after the current action. */
	public void setActionReply( com.infodesire.v20.ajax.ActionReply reply ) {
		this.actionReply = reply;
	}

	public void setDebug( int debug ) {
		this.debug = debug;
	}

	public void setData( String name, Object value ) {
		data.put( name, value );
	}

	/** Switches the language the application's captions and prints are in. */
	public void setLanguage( String language ) {
		this.language = language;
	}

	/** The stand-in shows views as recorded objects, so it has a (recorded) user interface. */
	public boolean hasGui() {
		return true;
	}

	/** Shows the document, a list too, in a new view. */
	public void show( Document document ) {
		View view = new View( this );
		view.setDocument( document );
		showView( view );
	}

	/** Shows the dialog: it is recorded as a shown view. */
	public void showDialog( com.infodesire.v20.gui.SimpleInputDialog dialog ) {
		showView( dialog );
	}

	/** Shows the view as a dialog: it is recorded as a shown view. */
	public void showDialog( View view ) {
		showView( view );
	}

	public void showDocument( Document document ) {
		show( document );
	}

	/** Shows the error to the user: the stand-in logs it. */
	public void show( Throwable throwable ) {
		handleException( throwable );
	}

	/** Shows the documents the query finds, as a list. */
	public void show( com.infodesire.v20.datastore.Query query ) {
		show( performQuery( query ) );
	}

	public void show( View view ) {
		showView( view );
	}

	/** A message to the user, shown in the current view; without one it is logged. */
	public void showMessage( String message ) {
		bubble( message );
	}

	/** A message to the user, shown in the current view. */
	public void showMessage( LocalizedString message ) {
		getCurrentView().showMessage( message.toString( this ) );
	}

	public void putData( String name, Object value ) {
		data.put( name, value );
	}

	public void putData( Document document, Object value ) {
		documentData.put( document, value );
	}

	/** Shows the view, in a window of its own (or modal) when asked; the stand-in records it as showView( view ). */
	public void showView( View view, boolean newWindow ) {
		showView( view );
	}

	/** Shows the view to the user, again if it was closed: the stand-in records it. */
	public void showView( View view ) {
		synchronized( shownViews ) {
			view.open();
			shownViews.add( view );
		}
	}

	/**
	 * Calls the backend listener of the document's template, de.norvovex.templates.application.
	 * BackendListener_X or ActionListener_X (settings and conditions templates: BackendListener_X of
	 * de.norvovex.templates.settings / .conditions, then of the modules), with the command.
	 */
	public void fireTemplateEvent( Document document, String command ) throws DatastoreException {
		Optional<Class<?>> listener = templateListeners.computeIfAbsent( String.valueOf( document.getType() ),
			type -> find( "de.norvovex.templates.application.BackendListener_" + type,
				"de.norvovex.templates.application.ActionListener_" + type,
				"de.norvovex.templates.settings.BackendListener_" + type,
				"de.norvovex.templates.conditions.BackendListener_" + type,
				"de.norvovex.modules.employeeContractBonus.BackendListener_" + type,
				"de.norvovex.modules.hoai.BackendListener_" + type ) );
		if( listener.isPresent() && datastore.isActionsActive() ) {
			dispatch( listener.get(), new ActionEvent( document, 0, command ) );
		}
	}

	/** The first of the named classes that exists. */
	public static Optional<Class<?>> find( String... names ) {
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
