// Stand-in for the host framework (com.infodesire), which can't be had: settings each user keeps, by
// key; the stand-in keeps them in memory while the server runs.
package com.infodesire.v20.userpref;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserPreferences implements ApplicationComponent {

	private final Application application;
	private final Map<String, Value> values = new ConcurrentHashMap<>();

	public UserPreferences( Application application ) {
		this.application = application;
	}

	/** The current user's setting of the key; null when the user has none. */
	public Value get( String key ) {
		return values.get( application.getUserId() + "/" + key );
	}

	/** The current user's setting of the key for the linked document, as text; null when the user has none. */
	public String get( DocumentLink link, String key ) {
		Value value = get( link + "/" + key );
		return value == null || value.isNull() ? null : value.stringValue();
	}

	public boolean has( String key ) {
		return values.containsKey( application.getUserId() + "/" + key );
	}

	public void set( String key, Value value ) {
		values.put( application.getUserId() + "/" + key, new Value( value ) );
	}

	/** Keeps the current user's setting of the key for the linked document, as text. */
	public void set( DocumentLink link, String key, String value ) {
		set( link + "/" + key, new Value( value ) );
	}
}
