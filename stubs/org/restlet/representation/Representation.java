// Stand-in for Restlet (org.restlet), which is not served: the content of a request or response.
package org.restlet.representation;

import org.restlet.data.MediaType;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Representation {

	private final byte[] content;
	private final MediaType mediaType;

	public Representation( String text, MediaType mediaType ) {
		this( text.getBytes( StandardCharsets.UTF_8 ), mediaType );
	}

	public Representation( byte[] content, MediaType mediaType ) {
		this.content = content;
		this.mediaType = mediaType;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public InputStream getStream() {
		return new ByteArrayInputStream( content );
	}

	public String getText() {
		return new String( content, StandardCharsets.UTF_8 );
	}
}
