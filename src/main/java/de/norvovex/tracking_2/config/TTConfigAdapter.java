package de.norvovex.tracking_2.config;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.entity.base.AbstractEntityRealm;
import com.infodesire.v20.entity.base.SimpleNamedDataSupport;

import de.norvovex.projectile.TimeTracker;
import de.norvovex.projectile.impl.TimeTrackerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The component an application asks for the time tracker configuration that applies to its user:
 * the stored TimeTrackerConfig record named "Default". Without a stored record every setting keeps
 * its default; a collection without a default is empty, as an unset collection field of a record is.
 */
public class TTConfigAdapter extends AbstractEntityRealm implements ApplicationComponent {

	private final Application application;

	public TTConfigAdapter( Application application ) {
		this.application = application;
	}

	public TimeTracker getConfig() {
		try {
			Query query = new Query();
			query.setDocumentType( "TimeTrackerConfig" );
			query.add( Query.exp( "Name", "=", new Value( "Default" ) ) );
			CollectionDocument configs = application.performQuery( query );
			// Only the first record is used when several are named Default.
			if( configs.getDocumentCount() > 0 ) {
				return new TimeTrackerImpl( this, configs.getDocument( 0 ) );
			}
		} catch( Exception ex ) {
			application.log( ex );
		}
		// Built from the public DEFAULT_ fields of TimeTracker, read through reflection.
		SimpleNamedDataSupport defaults = new SimpleNamedDataSupport();
		for( Field field : TimeTracker.class.getFields() ) {
			if( field.getName().startsWith( "DEFAULT_" ) ) {
				try {
					Object value = field.get( null );
					// substring(8) drops the "DEFAULT_" prefix, so DEFAULT_X becomes X. get(null)
					// works only for static fields. A null default of declared type Collection
					// becomes a new empty list.
					defaults.setValue( field.getName().substring( 8 ), value == null && field.getType() == Collection.class ? new ArrayList<Object>() : value );
				} catch( IllegalAccessException ex ) {
					application.log( ex );
				}
			}
		}
		return new TimeTrackerImpl( this, defaults );
	}
}
