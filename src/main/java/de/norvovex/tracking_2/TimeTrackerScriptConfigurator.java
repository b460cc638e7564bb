package de.norvovex.tracking_2;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;

import de.norvovex.tracking_2.config.TTScriptConfig;

/**
 * The rules of the time tracker as its stored configuration "Default" (TimeTrackerConfig) holds
 * them: the collections Restrictions, Tables, Colors and Attributes and the number MaxDaysInPast.
 * Without a stored configuration there are no rules. As a component it answers those who ask the
 * application for the TTScriptConfig.
 */
public class TimeTrackerScriptConfigurator implements TTScriptConfig, ApplicationComponent {

	private final Application application;
	private final Document configuration;

	public TimeTrackerScriptConfigurator( Application application ) {
		this.application = application;
		Query query = new Query();
		// Read without access control, so the configuration is found whoever runs the tracker.
		query.setAccessControl( false );
		query.setDocumentType( "TimeTrackerConfig" );
		query.add( Query.exp( "Name", "=", new Value( "Default" ) ) );
		CollectionDocument configs = application.performQuery( query );
		// If several Default configurations exist, only the first counts.
		configuration = configs.getDocumentCount() > 0 ? configs.getDocument( 0 ) : null;
	}

	private ValueList collection( String field ) {
		ValueList list = configuration == null ? null : configuration.collectionValue( field );
		// An empty list instead of null, so callers can loop without a check.
		return list != null ? list : new ValueListImpl( application );
	}

	@Override
	public ValueList getColors() {
		return collection( "Colors" );
	}

	@Override
	public Document getConfiguration() {
		return configuration;
	}

	@Override
	public int getMaxDaysInPast() {
		// -1 stands for no limit on days back, as the day check of TimeRestrictions reads it.
		if( configuration == null || configuration.getValue( "MaxDaysInPast" ).isNull() ) {
			return -1;
		}
		return configuration.intValue( "MaxDaysInPast" );
	}

	@Override
	public ValueList getRestrictions() {
		return collection( "Restrictions" );
	}

	@Override
	public ValueList getTables() {
		return collection( "Tables" );
	}
}
