// Stand-in for the host framework (com.infodesire), which can't be had: stored and written queries.
// A stored query is an "IDQLQuery" document (Name, Query). The stand-in reads the query language in
// its plain form: [Datastore.]Type [: ( Field op value [and Field op value ...] )], values as
// numbers, true/false, $parameters or quoted text.
package com.infodesire.v20.datastore;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.parser.query.ParseException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryManager {

	private static final Pattern QUERY = Pattern.compile( "\\s*(?:\\w+\\.)?(\\w+)\\s*(?::\\s*\\((.*)\\))?\\s*" );
	private static final Pattern CONDITION = Pattern.compile(
		"\\s*(\\w+)\\s*(<=|>=|!=|<>|=|<|>)\\s*('[^']*'|\"[^\"]*\"|[-\\w.$]+)\\s*" );

	/** The text of the stored query of the name, or null when there is none. */
	public static String getIdqlQuery( Application application, String name ) {
		Query query = Query.create( false, "IDQLQuery" );
		query.add( Query.exp( "Name", "=", new Value( name ) ) );
		CollectionDocument queries = application.getDefaultDatastore().perform( query );
		return queries.getDocumentCount() == 0 ? null : queries.getDocument( 0 ).stringValue( "Query" );
	}

	/**
	 * The stored query of the name of the client, read anew; null when there is none. The host
	 * declares no parse error here: a stored query that does not parse is thrown unchecked.
	 */
	public Query getQuery( String clientId, String name ) {
		String idql = getIdqlQuery( Server.getServer().getApplication(), name );
		try {
			return idql == null ? null : parse( idql, Server.getServer(), true );
		} catch( ParseException ex ) {
			throw new IllegalStateException( ex );
		}
	}

	/** The documents the stored query of the name finds; null when there is no such query or it can't be read. */
	public CollectionDocument getQueryResult( Application application, String name, boolean accessControl, Document context ) {
		String idql = getIdqlQuery( application, name );
		if( idql == null ) {
			return null;
		}
		try {
			return application.perform( parse( idql, Server.getServer(), accessControl ) );
		} catch( ParseException ex ) {
			application.log( ex );
			return null;
		}
	}

	/** As parse( idql, server, accessControl ), for the application. */
	public static Query parse( String idql, Application application, boolean accessControl ) throws ParseException {
		return parse( idql, Server.getServer(), accessControl );
	}

	public static Query parse( String idql, Server server, boolean accessControl ) throws ParseException {
		Matcher whole = QUERY.matcher( idql == null ? "" : idql );
		if( !whole.matches() ) {
			throw new ParseException( "Cannot parse query: " + idql );
		}
		Query query = Query.create( false, whole.group( 1 ) );
		if( whole.group( 2 ) != null && !whole.group( 2 ).isBlank() ) {
			for( String condition : whole.group( 2 ).split( "(?i)\\s+and\\s+" ) ) {
				Matcher part = CONDITION.matcher( condition );
				if( !part.matches() ) {
					throw new ParseException( "Cannot parse condition: " + condition );
				}
				String text = part.group( 3 );
				Value value = text.matches( "'.*'|\".*\"" ) ? new Value( text.substring( 1, text.length() - 1 ) )
					: text.matches( "-?\\d+(\\.\\d+)?" ) ? new Value( Double.parseDouble( text ) )
					: text.matches( "(?i)true|false" ) ? new Value( Boolean.parseBoolean( text ) ) : new Value( text );
				query.add( Query.exp( part.group( 1 ), "<>".equals( part.group( 2 ) ) ? "!=" : part.group( 2 ), value ) );
			}
		}
		return query;
	}

	/** The documents the written query finds; none when it can't be read, which is logged. */
	public static CollectionDocument perform( Application application, String idql, boolean accessControl ) {
		try {
			return application.perform( parse( idql, Server.getServer(), accessControl ) );
		} catch( ParseException ex ) {
			application.log( ex );
			return new CollectionDocument( application );
		}
	}
}
