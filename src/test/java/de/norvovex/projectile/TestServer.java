package de.norvovex.projectile;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.util.DateTime;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Boots the server stand-in once for the tests; the documents, users, queries and chart pages the tests share. */
public final class TestServer {

	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private TestServer() {
	}

	/** Runs the work as a request of the user of the login; answers its result, or throws what it threw. */
	@SuppressWarnings( "unchecked" )
	public static <T> T asUser( Application application, String login, Callable<T> work ) throws Exception {
		// The user document is never stored; it only carries the login the work runs under.
		Document user = new Document( application, "User" );
		user.setValue( "Login", login );
		// A one-element array, because the lambda can't assign a local; it carries either the
		// result or the exception out of handle.
		Object[] result = new Object[1];
		new Application( application, new User( user ) ).handle( () -> {
			try {
				result[0] = work.call();
			} catch( Exception ex ) {
				// The exception is kept rather than thrown inside handle, so the caller gets the
				// same exception object after handle returns.
				result[0] = ex;
			}
		} );
		// A work that returns an Exception as its result is thrown too, since the two share one
		// slot.
		if( result[0] instanceof Exception ) {
			throw (Exception) result[0];
		}
		return (T) result[0];
	}

	/** A new, unsaved employee of the branch, with a calendar of the branch (8 working hours a day) stored. */
	public static Document branchEmployee( Application application, String branch ) throws DatastoreException {
		Document calendar = application.createDocument( "Calendar" );
		calendar.setValue( "Filiale", new Value( branch ) );
		calendar.setValue( "WorkingHoursDay", new Value( 8.0 ) );
		application.getDefaultDatastore().store( calendar );
		Document employee = application.createDocument( "Employee" );
		employee.setValue( "Filiale", new Value( branch ) );
		return employee;
	}

	/** The lines of the chart page of the name, as the charts wrote it; the page is removed. */
	public static List<String> chartPage( Application application, String name ) throws IOException {
		// The first downloadable charts directory; the page is deleted even when reading fails, so
		// the next test never reads an old page.
		File page = new File( application.getDownloadableDirectories( "./charts", "$charts", true )[0], name );
		try {
			return Files.readAllLines( page.toPath() );
		} finally {
			page.delete();
		}
	}

	/** The installation's configuration, stored directly: its default currency (EUR), as every installation has one. */
	private static void installationConfig( Application application ) {
		Document euro = new Document( application, "Currency" );
		// The currency's id is fixed, so the config links to the same currency on every boot.
		euro.setId( "EUR" );
		euro.setValue( "PrintConstant", "EUR" );
		euro.saveQuietly();
		Document config = new Document( application, "Config" );
		config.setValue( "Currency", euro.createDocumentLink() );
		config.saveQuietly();
	}

	/** The stored documents of the type whose field links to the document. */
	public static CollectionDocument linking( Application application, String type, String field, Document document ) {
		Query query = Query.create( false, type );
		query.add( Query.exp( field, "=", new Value( document.createDocumentLink() ) ) );
		return application.performQuery( query );
	}

	/** A list of links to the documents. */
	public static ValueList links( Document... documents ) {
		ValueList links = new ValueList();
		for( Document document : documents ) {
			links.add( new Value( document.createDocumentLink() ) );
		}
		return links;
	}

	/** The document as stored now, loaded anew by its link. */
	public static Document reloaded( Application application, Document document ) {
		return application.getDocument( document.createDocumentLink() );
	}

	/**
	 * Sets the document's fields to the values given in pairs of name and value: a value as given, a
	 * document as its link, a link, a date, a number, a flag, a list or a text.
	 */
	public static void setValues( Document document, Object... values ) {
		// Pairs of name then value; an odd count throws ArrayIndexOutOfBoundsException, and a name
		// that isn't a String throws ClassCastException.
		for( int i = 0; i < values.length; i += 2 ) {
			Object value = values[i + 1];
			// A Value is checked first and passed as given. A number is stored as a double, so 3
			// becomes 3.0. Any other type must be a String or the cast fails.
			document.setValue( (String) values[i], value instanceof Value ? (Value) value
				: value instanceof Document ? new Value( ( (Document) value ).createDocumentLink() )
				: value instanceof DocumentLink ? new Value( (DocumentLink) value )
				: value instanceof DateTime ? new Value( (DateTime) value ) : value instanceof Number ? new Value( ( (Number) value ).doubleValue() )
				: value instanceof Boolean ? new Value( (Boolean) value ) : value instanceof ValueList ? new Value( (ValueList) value )
				: new Value( (String) value ) );
		}
	}

	/** Saves a standard calendar (8 working hours a day, 5 days a week) unless the installation has one already. */
	public static void standardCalendar( Application application ) throws DatastoreException {
		// Skipped when the shared server already has a standard calendar, so repeated calls across
		// tests never store a second one.
		if( application.getComponentOfType( Projectile.class ).getStandardCalendar() == null ) {
			Document calendar = application.createDocument( "Calendar" );
			calendar.setValue( "WorkingHoursDay", new Value( 8.0 ) );
			calendar.setValue( "WorkingDaysWeek", new Value( 5.0 ) );
			calendar.save();
		}
	}

	/**
	 * A new document of the type, not made through its template, with the values (as setValues takes
	 * them), stored directly, behind its template's listener.
	 */
	public static Document stored( Application application, String type, Object... values ) {
		Document document = new Document( application, type );
		setValues( document, values );
		document.saveQuietly();
		return document;
	}

	/** A top project stored directly, behind the checks of the project listener (manager, licence), to hang test projects under. */
	public static Document topProject( Application application ) throws Exception {
		Document project = application.createDocument( "Project" );
		project.saveQuietly();
		return project;
	}

	/**
	 * Saves the document; a project is stored directly, behind the checks of the project listener (manager, licence),
	 * and so is an invoice header, behind its listener, which sums its amounts from its lines and saves its project anew.
	 */
	public static void save( Document document ) throws DatastoreException {
		// Only these two types bypass their listeners; every other type goes through save and its
		// checks.
		if( "Project".equals( document.getType() ) || "InvoiceHeader".equals( document.getType() ) ) {
			document.saveQuietly();
		} else {
			document.save();
		}
	}

	/** Runs the update's step as the update does, by its number; whether it finished. */
	public static boolean updateStep( Application application, int step ) throws Exception {
		// The step is reached by reflection, so the test runs exactly the update's own per-step
		// method.
		java.lang.reflect.Method run = AutoUpdate.class.getDeclaredMethod( "autoUpdate", int.class );
		run.setAccessible( true );
		AutoUpdate update = new AutoUpdate( application, application.getComponentOfType( Projectile.class ) );
		try {
			// A step that throws reaches the caller wrapped in InvocationTargetException; a null
			// answer fails on unboxing.
			return (Boolean) run.invoke( update, step );
		} finally {
			// Actions are switched on again whatever the step did or threw, so later tests on the
			// shared server see them on.
			application.getDefaultDatastore().activateActions( true );
		}
	}

	/**
	 * Runs the work while the installation has the templates the prototypes describe (a document made
	 * of one holds its fields); the templates held before under their names are put back after.
	 */
	@SuppressWarnings( "unchecked" )
	public static void withTemplates( Callable<?> work, Document... prototypes ) throws Exception {
		Field held = Templates.class.getDeclaredField( "templates" );
		held.setAccessible( true );
		// The static template map itself, not a copy; every change here is seen by the whole
		// installation.
		Map<String, DocumentTemplate> templates = (Map<String, DocumentTemplate>) held.get( null );
		Map<String, DocumentTemplate> before = new HashMap<>();
		for( Document prototype : prototypes ) {
			// Null is recorded when no template was held, so the restore removes the type instead
			// of putting null.
			before.put( prototype.getType(), templates.get( prototype.getType() ) );
			templates.put( prototype.getType(), new DocumentBasedTemplate( prototype, "Default", false ) );
		}
		try {
			work.call();
		} finally {
			before.forEach( ( type, template ) -> {
				if( template != null ) {
					templates.put( type, template );
				} else {
					templates.remove( type );
				}
			} );
		}
	}

	/**
	 * Synchronized, so tests running at once boot the server once; the installation config is
	 * stored only at that first boot.
	 */
	public static synchronized Application application() throws ReflectiveOperationException {
		if( Server.getServer() == null ) {
			Server.boot( ProjectileServerComponents.class.getName() );
			installationConfig( Server.getServer().getApplication() );
		}
		return Server.getServer().getApplication();
	}
}
