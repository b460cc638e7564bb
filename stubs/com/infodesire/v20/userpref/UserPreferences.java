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

	/** The current user's setting of the key for the linked document; null when the user has none. */
	public String get( DocumentLink document, String key ) {
		Value value = values.get( application.getUserId() + "/" + document + "/" + key );
		return value == null ? null : value.stringValue();
	}

	public boolean has( String key ) {
		return values.containsKey( application.getUserId() + "/" + key );
	}

	/** Drops the current user's setting of the key for the linked document. */
	public void remove( DocumentLink document, String key ) {
		values.remove( application.getUserId() + "/" + document + "/" + key );
	}

	public void set( String key, Value value ) {
		values.put( application.getUserId() + "/" + key, new Value( value ) );
	}

	/** Keeps the text as the current user's setting of the key for the linked document. */
	public void set( DocumentLink document, String key, String value ) {
		values.put( application.getUserId() + "/" + document + "/" + key, new Value( value ) );
	}
}
