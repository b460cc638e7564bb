// Stand-in for the host framework (com.infodesire), which can't be had: a JSON array of the framework's
// ajax layer. It hands on to an org.json.JSONArray of the served org.json package; nested objects and
// arrays are kept there as org.json values and come back wrapped in this package's classes.
package com.infodesire.v20.ajax.json;

public class JSONArray {

	final org.json.JSONArray array;

	public JSONArray() {
		this( new org.json.JSONArray() );
	}

	/** The array the JSON text writes. */
	public JSONArray( String source ) throws JSONException {
		try {
			array = new org.json.JSONArray( source );
		} catch( org.json.JSONException ex ) {
			throw new JSONException( ex );
		}
	}

	JSONArray( org.json.JSONArray array ) {
		this.array = array;
	}

	/** The element at the index; objects and arrays come as this package's classes. */
	public Object get( int index ) throws JSONException {
		try {
			return JSONObject.wrap( array.get( index ) );
		} catch( org.json.JSONException ex ) {
			throw new JSONException( ex );
		}
	}

	public JSONObject getJSONObject( int index ) throws JSONException {
		try {
			return new JSONObject( array.getJSONObject( index ) );
		} catch( org.json.JSONException ex ) {
			throw new JSONException( ex );
		}
	}

	/** The element at the index as text, whatever its JSON type (a number gives its digits). */
	public String getString( int index ) throws JSONException {
		try {
			return array.get( index ).toString();
		} catch( org.json.JSONException ex ) {
			throw new JSONException( ex );
		}
	}

	public int length() {
		return array.length();
	}

	/** Appends the value (see JSONObject.put for how it is stored). */
	public JSONArray put( Object value ) {
		array.put( JSONObject.unwrap( value ) );
		return this;
	}

	/** Sets the element at the index; the array is filled with nulls up to it. */
	public JSONArray put( int index, Object value ) throws JSONException {
		try {
			array.put( index, JSONObject.unwrap( value ) );
		} catch( org.json.JSONException ex ) {
			throw new JSONException( ex );
		}
		return this;
	}

	/** The compact JSON text of the array. */
	@Override
	public String toString() {
		return array.toString();
	}
}
