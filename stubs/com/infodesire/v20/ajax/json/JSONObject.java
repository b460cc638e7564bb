// Stand-in for the host framework (com.infodesire), which can't be had: a JSON object of the framework's
// ajax layer. It hands on to an org.json.JSONObject of the served org.json package; nested objects and
// arrays are kept there as org.json values and come back wrapped in this package's classes.
package com.infodesire.v20.ajax.json;

public class JSONObject {

	final org.json.JSONObject object;

	public JSONObject() {
		this( new org.json.JSONObject() );
	}

	/** The object the JSON text writes. */
	public JSONObject( String source ) throws JSONException {
		try {
			object = new org.json.JSONObject( source );
		} catch( org.json.JSONException ex ) {
			throw new JSONException( ex );
		}
	}

	JSONObject( org.json.JSONObject object ) {
		this.object = object;
	}

	/** An object with the same keys and values (in any order). */
	@Override
	public boolean equals( Object other ) {
		return other instanceof JSONObject && object.similar( ( (JSONObject) other ).object );
	}

	public boolean getBoolean( String key ) throws JSONException {
		try {
			return object.getBoolean( key );
		} catch( org.json.JSONException ex ) {
			throw new JSONException( ex );
		}
	}

	public int getInt( String key ) throws JSONException {
		try {
			return object.getInt( key );
		} catch( org.json.JSONException ex ) {
			throw new JSONException( ex );
		}
	}

	public JSONArray getJSONArray( String key ) throws JSONException {
		try {
			return new JSONArray( object.getJSONArray( key ) );
		} catch( org.json.JSONException ex ) {
			throw new JSONException( ex );
		}
	}

	public JSONObject getJSONObject( String key ) throws JSONException {
		try {
			return new JSONObject( object.getJSONObject( key ) );
		} catch( org.json.JSONException ex ) {
			throw new JSONException( ex );
		}
	}

	/** The value of the key as text, whatever its JSON type (a number gives its digits). */
	public String getString( String key ) throws JSONException {
		try {
			return object.get( key ).toString();
		} catch( org.json.JSONException ex ) {
			throw new JSONException( ex );
		}
	}

	public boolean has( String key ) {
		return object.has( key );
	}

	@Override
	public int hashCode() {
		return object.toMap().hashCode();
	}

	/**
	 * Sets the key to the value; a null value removes the key. Objects and arrays of this package are
	 * stored as they are (changes to them show here); other objects are written as their text.
	 */
	public JSONObject put( String key, Object value ) throws JSONException {
		try {
			object.put( key, unwrap( value ) );
		} catch( org.json.JSONException ex ) {
			throw new JSONException( ex );
		}
		return this;
	}

	/** The compact JSON text of the object. */
	@Override
	public String toString() {
		return object.toString();
	}

	/** The org.json value that stands for the value given to put. */
	static Object unwrap( Object value ) {
		if( value instanceof JSONObject ) {
			return ( (JSONObject) value ).object;
		}
		if( value instanceof JSONArray ) {
			return ( (JSONArray) value ).array;
		}
		return value;
	}

	/** The value as the callers get it: org.json objects and arrays wrapped in this package's classes. */
	static Object wrap( Object value ) {
		if( value instanceof org.json.JSONObject ) {
			return new JSONObject( (org.json.JSONObject) value );
		}
		if( value instanceof org.json.JSONArray ) {
			return new JSONArray( (org.json.JSONArray) value );
		}
		return value;
	}
}
