// Stand-in for the host framework (com.infodesire), which can't be had: the host's server. main()
// boots on the component repository named as its argument: it creates every component class the
// repository lists by constructor injection, starts the Startable ones, and stays up running the
// due timed actions until stopped.
package com.infodesire.v20.application;

import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.application.components.Component;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.application.components.impl.AbstractComponentRepository;
import com.infodesire.v20.application.components.impl.ApplicationFactory;
import com.infodesire.v20.document.util.NavigatorMenuPlugin;

import com.infodesire.v20.mail.BsmMailer;
import com.infodesire.v20.report.ReportManager;
import com.infodesire.v20.timedaction.TimedActionManager;
import com.infodesire.v20.util.TimedActionPlugins;
import com.infodesire.v20.workflow.WorkflowConfigRealm;
import com.infodesire.v20.workflow.WorkflowStarting;

import com.infodesire.v20.figures.FiguresManager;

import org.picocontainer.DefaultPicoContainer;
import org.picocontainer.MutablePicoContainer;
import org.picocontainer.Startable;
import org.picocontainer.behaviors.Caching;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Server {

	private static Server server;

	private boolean started;

	private final MutablePicoContainer container = new DefaultPicoContainer( new Caching() );
	private final Application application;
	private final List<Object> components = new ArrayList<>();
	private final java.util.Map<String, Object> modules = new java.util.HashMap<>();

	private Server() {
		application = new Application( container );
		container.addComponent( application );
		container.addComponent( ConfigDatastore.class );
		container.addComponent( com.infodesire.v20.application.config.ClientsDatastore.class );
		container.addComponent( com.infodesire.v20.multiclient.ClientManager.class );
		container.addComponent( ServerCollectionManager.class );
		container.addComponent( FiguresManager.class );
		container.addComponent( TimedActionPlugins.class );
		container.addComponent( TimedActionManager.class );
		container.addComponent( DocumentPool.class );
		container.addComponent( com.infodesire.v20.cache.DocumentPoolConfig.getInstance() );
		container.addComponent( com.infodesire.v20.gui.VisualConfig.getInstance( application ) );
		container.addComponent( ApplicationFactory.class );
		container.addComponent( DirectoryService.class );
		container.addComponent( com.infodesire.v20.access.password.PasswordManager.class );
		container.addComponent( BsmMailer.class );
		container.addComponent( SystemConfig.class );
		container.addComponent( RecurringMessages.class );
		container.addComponent( ReportManager.class );
		container.addComponent( NavigatorMenuPlugin.class );
		container.addComponent( WorkflowConfigRealm.class );
		container.addComponent( WorkflowStarting.class );
	}

	/** Whether the boot has created every component; they are started after. */
	public static boolean hasStarted() {
		return server != null && server.started;
	}

	/** The stand-in performs no table check. */
	public static boolean isTableCheck() {
		return false;
	}

	public static Server getServer() {
		return server;
	}

	/** Creates every component of the repository and starts the Startable ones. */
	public static synchronized Server boot( String repositoryClassName ) throws ReflectiveOperationException {
		Server booted = new Server();
		server = booted;
		AbstractComponentRepository repository = (AbstractComponentRepository) Class.forName( repositoryClassName )
			.getDeclaredConstructor().newInstance();
		for( Class<? extends Component> type : repository.getClasses() ) {
			booted.container.addComponent( type );
		}
		for( Class<? extends Component> type : repository.getClasses() ) {
			booted.components.add( booted.container.getComponent( type ) );
		}
		// The installation's modules: the names the setting bsm.modules lists, comma separated; one the
		// project holds a class for is made as getModule makes it, else as make( name ) does.
		for( String name : System.getProperty( "bsm.modules", "" ).split( "," ) ) {
			if( !name.isBlank() ) {
				Object module = booted.application.getModule( name.trim() );
				booted.installModule( name.trim(), module != null ? module : make( name.trim() ) );
			}
		}
		booted.started = true;
		for( Object component : booted.components ) {
			if( component instanceof Startable ) {
				( (Startable) component ).start();
			}
		}
		return booted;
	}

	/**
	 * The address a user outside opens to see the document: the server's address, the setting
	 * bsm.server.url (this machine unless set), with the client and the document.
	 */
	public String createExternalDocumentURL( String clientId, com.infodesire.v20.document.DocumentLink link ) {
		return System.getProperty( "bsm.server.url", "http://localhost:8080" ) + "/document?client=" + clientId + "&link=" + link;
	}

	public Application getApplication() {
		return application;
	}

	/** The pool telling open views of changed documents; the container creates it once. */
	public DocumentPool getDocumentPool() {
		return getComponentOfType( DocumentPool.class );
	}

	public <T> T getComponentOfType( Class<T> type ) {
		return container.getComponent( type );
	}

	/** The host's module of the name: one installed, else as the application has it; null when there is none. */
	public Object getModule( String name ) {
		Object module = modules.get( name );
		return module != null ? module : application.getModule( name );
	}

	/** Whether the module of the name is installed. */
	public boolean hasModule( String name ) {
		return modules.get( name ) != null;
	}

	/** Installs the module under its name, as the host does with a module package it finds on boot; null uninstalls it. */
	public void installModule( String name, Object module ) {
		modules.put( name, module );
	}

	/**
	 * The project's module class of the name (de.norvovex.modules.x.XModule) made as the host makes a
	 * module package: with no argument, or with its config made from the values the setting
	 * bsm.modules.X lists (those of the config's constructor, comma separated); the name alone where
	 * the project holds no such class or the setting is missing.
	 */
	private static Object make( String name ) throws ReflectiveOperationException {
		java.util.Optional<Class<?>> type = Application.find( "de.norvovex.modules." + Character.toLowerCase( name.charAt( 0 ) ) + name.substring( 1 ) + "." + name + "Module" );
		java.lang.reflect.Constructor<?> module = type.isPresent() ? type.get().getConstructors()[0] : null;
		String setting = System.getProperty( "bsm.modules." + name );
		if( module == null || module.getParameterCount() > 1 || ( module.getParameterCount() == 1 && setting == null ) ) {
			return name;
		}
		if( module.getParameterCount() == 0 ) {
			return module.newInstance();
		}
		java.lang.reflect.Constructor<?> config = module.getParameterTypes()[0].getConstructors()[0];
		String[] texts = setting.split( "," );
		Object[] values = new Object[texts.length];
		for( int i = 0; i < values.length; i++ ) {
			values[i] = config.getParameterTypes()[i] == double.class ? (Object) Double.valueOf( texts[i].trim() ) : texts[i].trim();
		}
		return module.newInstance( config.newInstance( values ) );
	}

	public static ServerCollectionManager getServerCollectionManager() {
		return server.getComponentOfType( ServerCollectionManager.class );
	}

	/** The document template of the name in the application's datastore; null when there is none. */
	public com.infodesire.v20.document.template.DocumentTemplate getTemplate( String name ) {
		return application.hasTemplate( name ) ? application.getTemplate( name ) : null;
	}

	public TimedActionManager getTimedActionManager() {
		return getComponentOfType( TimedActionManager.class );
	}

	public List<Object> getComponents() {
		return components;
	}

	/** The server's time now. */
	public com.infodesire.v20.util.DateTime now() {
		return new com.infodesire.v20.util.DateTime();
	}

	/** Reads the configuration again: calls the registered reload hooks. */
	public void reload() {
		ReloadManager.reload();
	}

	public void stop() {
		for( Object component : components ) {
			if( component instanceof Startable ) {
				( (Startable) component ).stop();
			}
		}
	}

	public static void main( String[] args ) throws Exception {
		Server booted = boot( args.length > 0 ? args[0] : "de.norvovex.projectile.ProjectileServerComponents" );
		for( Object component : booted.components ) {
			System.out.println( ( component instanceof Startable ? "started " : "created " ) + component.getClass().getName() );
		}
		Runtime.getRuntime().addShutdownHook( new Thread( booted::stop ) );
		// Runs the due timed actions every interval (seconds, setting timedactions.interval) until stopped.
		long interval = Long.getLong( "timedactions.interval", 60 );
		Executors.newSingleThreadScheduledExecutor().scheduleWithFixedDelay( () -> {
			try {
				booted.getTimedActionManager().runDue();
			} catch( Exception ex ) {
				booted.application.log( ex );
			}
		}, 0, interval, TimeUnit.SECONDS );
		Thread.currentThread().join();
	}
}
