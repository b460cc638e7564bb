// Stand-in for the host framework (com.infodesire), which can't be had: base of the host's REST
// resources; writes replies as JSON or XML.
package com.infodesire.v20.rest.restlet;

import com.infodesire.bsm.api.rest.Reply;

import org.apache.commons.beanutils.PropertyUtils;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.ServerResource;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BsmResource extends ServerResource {

	protected String decode( String value, String encoding ) {
		try {
			return value == null ? null : URLDecoder.decode( value, encoding );
		} catch( UnsupportedEncodingException ex ) {
			throw new IllegalArgumentException( ex );
		}
	}

	/** The credentials the request was sent with. */
	protected AuthenticationInfo getAuthenticationInfo() {
		ChallengeResponse challenge = getRequest().getChallengeResponse();
		return challenge == null ? new AuthenticationInfo( null, null )
			: new AuthenticationInfo( challenge.getIdentifier(), challenge.getSecret() );
	}

	public Representation json( Reply<?> reply ) {
		return representation( "json", reply );
	}

	/** The reply as JSON for a format starting with "j", else as XML. */
	public Representation representation( String format, Reply<?> reply ) {
		boolean json = format != null && format.toLowerCase().startsWith( "j" );
		StringBuilder text = new StringBuilder( json ? "{" : "<reply>" );
		Map<String, Object> head = new LinkedHashMap<>();
		head.put( "statusCode", reply.getStatusCode() );
		head.put( "message", reply.getMessage() );
		head.put( "schemaBaseUrl", reply.getSchemaBaseUrl() );
		write( text, head, json );
		text.append( json ? ",\"data\":[" : "<data>" );
		for( int i = 0; i < reply.getData().size(); i++ ) {
			text.append( json ? ( i > 0 ? ",{" : "{" ) : "<item>" );
			try {
				Map<String, Object> properties = new LinkedHashMap<>( PropertyUtils.describe( reply.getData().get( i ) ) );
				properties.remove( "class" );
				write( text, properties, json );
			} catch( ReflectiveOperationException ex ) {
				throw new IllegalStateException( ex );
			}
			text.append( json ? "}" : "</item>" );
		}
		text.append( json ? "]}" : "</data></reply>" );
		return new Representation( text.toString(), json ? MediaType.APPLICATION_JSON : MediaType.TEXT_XML );
	}

	private static void write( StringBuilder text, Map<String, Object> values, boolean json ) {
		boolean first = true;
		for( Map.Entry<String, Object> entry : values.entrySet() ) {
			String value = entry.getValue() == null ? null : String.valueOf( entry.getValue() );
			if( json ) {
				text.append( first ? "" : "," ).append( '"' ).append( entry.getKey() ).append( "\":" )
					.append( value == null ? "null" : '"' + value.replace( "\\", "\\\\" ).replace( "\"", "\\\"" ) + '"' );
			} else if( value != null ) {
				text.append( '<' ).append( entry.getKey() ).append( '>' )
					.append( value.replace( "&", "&amp;" ).replace( "<", "&lt;" ) ).append( "</" ).append( entry.getKey() ).append( '>' );
			}
			first = false;
		}
	}
}
