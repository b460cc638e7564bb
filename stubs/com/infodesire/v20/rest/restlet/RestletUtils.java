// Stand-in for the host framework (com.infodesire), which can't be had: helpers of the host's REST
// resources.
package com.infodesire.v20.rest.restlet;

import org.apache.commons.beanutils.LazyDynaBean;
import org.restlet.Request;
import org.restlet.representation.Representation;
import org.restlet.resource.ServerResource;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public class RestletUtils {

	private static final Pattern JSON_FIELD = Pattern.compile( "\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-\\w.]+))" );

	/** The request body as a bean: the fields of a flat JSON object or the child elements of an XML root. */
	public static Object getData2( Representation entity, String encoding ) throws Exception {
		String text = new String( entity.getStream().readAllBytes(), Charset.forName( encoding ) ).trim();
		LazyDynaBean bean = new LazyDynaBean();
		if( text.startsWith( "<" ) ) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse( new ByteArrayInputStream( text.getBytes( encoding ) ) ).getDocumentElement();
			for( Node child = root.getFirstChild(); child != null; child = child.getNextSibling() ) {
				if( child instanceof Element ) {
					bean.set( child.getNodeName(), child.getTextContent() );
				}
			}
		} else {
			Matcher field = JSON_FIELD.matcher( text );
			while( field.find() ) {
				bean.set( field.group( 1 ), field.group( 2 ) != null ? field.group( 2 ).replaceAll( "\\\\(.)", "$1" )
					: "null".equals( field.group( 3 ) ) ? null : field.group( 3 ) );
			}
		}
		return bean;
	}

	/** The stand-in's requests carry no charset header, so this is UTF-8. */
	public static String getEncodingFromHeader( Request request ) {
		return "UTF-8";
	}

	/** The stand-in's responses carry no headers. */
	public static void makeResponseHeaders( ServerResource resource ) {
	}
}
