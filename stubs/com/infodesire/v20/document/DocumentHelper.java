// Stand-in for the host framework (com.infodesire), which can't be had: builds a template document
// from lines "DocumentType=X" and "FieldName=F Type=T Key=Value ...".
package com.infodesire.v20.document;

import com.infodesire.v20.application.Application;

import java.util.ArrayList;
import java.util.List;

public class DocumentHelper {

	private final List<String> lines = new ArrayList<>();

	/** The document of the lines: its type, and a field a FieldName line with its other entries as properties. */
	public Document getDocument( Application application ) {
		Document document = new Document( application );
		for( String line : lines ) {
			String field = null;
			for( String entry : line.trim().split( "\\s+" ) ) {
				String key = entry.substring( 0, entry.indexOf( '=' ) );
				String value = entry.substring( entry.indexOf( '=' ) + 1 );
				if( key.equals( "DocumentType" ) ) {
					document.setType( value );
				} else if( key.equals( "FieldName" ) ) {
					field = value;
					document.addValue( field, Value.STRING );
				} else if( field != null && key.equals( "Type" ) ) {
					document.addValue( field, type( value ) );
				} else if( field != null ) {
					document.setProperty( field, key, new Value( value ) );
				}
			}
		}
		return document;
	}

	private static byte type( String name ) {
		switch( name ) {
			case "FLOAT": return Value.NUMBER;
			case "INTEGER": return Value.INTEGER;
			case "BOOLEAN": return Value.BOOLEAN;
			case "DATE": case "DATETIME": return Value.DATE;
			case "DOCUMENT_LINK": return Value.DOCUMENT_LINK;
			case "COLLECTION": return Value.COLLECTION;
			default: return Value.STRING;
		}
	}

	public void put( String line ) {
		lines.add( line );
	}
}
