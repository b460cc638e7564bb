// Stand-in for the host framework (com.infodesire), which can't be had: plain objects written as JSON.
package com.infodesire.v20.pojo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class Pojos {

	private Pojos() {
	}

	/**
	 * The object's public fields, but those marked Exclude, as a JSON object: numbers and truth values
	 * plain, others as text.
	 */
	public static String createJson( Object pojo ) {
		StringBuilder json = new StringBuilder( "{" );
		for( Field field : pojo.getClass().getFields() ) {
			if( Modifier.isStatic( field.getModifiers() ) || field.isAnnotationPresent( Exclude.class ) ) {
				continue;
			}
			Object value;
			try {
				value = field.get( pojo );
			} catch( IllegalAccessException ex ) {
				throw new IllegalStateException( ex );
			}
			json.append( json.length() > 1 ? "," : "" ).append( '"' ).append( field.getName() ).append( "\":" );
			if( value == null || value instanceof Number || value instanceof Boolean ) {
				json.append( value );
			} else {
				json.append( '"' ).append( value.toString().replace( "\\", "\\\\" ).replace( "\"", "\\\"" ) ).append( '"' );
			}
		}
		return json.append( "}" ).toString();
	}
}
