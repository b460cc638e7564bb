// Stand-in for the host framework (com.infodesire), which can't be had: a reference to a stored
// document by template name and id.
package com.infodesire.v20.document;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;

import java.io.Serializable;
import java.util.Objects;

public class DocumentLink implements Serializable {

	private final String type;
	private final String id;
	private transient boolean accessControl = true;
	private transient String tempCaption;
	/** The document loaded through the link, kept until setDocument( null ) drops it (see Datastore.keep). */
	private transient Document document;
	/** The name of the datastore the link points into; the stand-in keeps all documents in one. */
	private String datastore = "Default";

	/** An empty link, to none. */
	public DocumentLink() {
		this( null, (String) null );
	}

	public DocumentLink( String type, String id ) {
		this.type = type;
		this.id = id;
	}

	/** A link into the named datastore; the stand-in keeps all documents in one. */
	public DocumentLink( String datastore, String type, Value id ) {
		this( type, id.stringValue() );
		this.datastore = datastore;
	}

	/** A link into the named datastore; the stand-in keeps all documents in one. */
	public DocumentLink( String datastore, String type, String id ) {
		this( type, id );
		this.datastore = datastore;
	}

	/** A link by a compound key: the id is the key values joined by '|'. */
	public DocumentLink( String datastore, String type, Value[] keys ) {
		this( type, java.util.Arrays.stream( keys ).map( Value::stringValue ).collect( java.util.stream.Collectors.joining( "|" ) ) );
	}

	/** The link written as toString() writes it, "Type:id". */
	public DocumentLink( String text ) throws MalformedDocumentLinkException {
		this( type( text ), text.substring( text.indexOf( ':' ) + 1 ) );
	}

	private static String type( String text ) throws MalformedDocumentLinkException {
		if( text == null || text.indexOf( ':' ) < 1 ) {
			throw new MalformedDocumentLinkException( "Not a document link: " + text );
		}
		return text.substring( 0, text.indexOf( ':' ) );
	}

	/** A link to the document; of no document (null), an empty link, to none. */
	public DocumentLink( Document document ) {
		this( document == null ? null : document.getType(), document == null ? null : document.getId() );
	}

	public DocumentLink( DocumentLink link ) {
		this( link.getType(), link.getId() );
		this.datastore = link.datastore;
	}

	/** The name of the datastore the link points into. */
	public String getDatastore() {
		return datastore;
	}

	public void setDatastore( String datastore ) {
		this.datastore = datastore;
	}

	public DocumentLink( Value value ) {
		this( value.documentLinkValue().getType(), value.documentLinkValue().getId() );
	}

	/** Whether loading through the link checks the user's access; the stand-in checks none. */
	public void setAccessControl( boolean accessControl ) {
		this.accessControl = accessControl;
	}

	/** The linked document, as getDocument(); null when it can't be had. */
	public Document checkDocument() {
		try {
			return getDocument();
		} catch( DatastoreException | AccessException ex ) {
			return null;
		}
	}

	/** A link of its own to the same document, without the caption or anything loaded this one holds. */
	public DocumentLink clean() {
		return new DocumentLink( this );
	}

	/** The name of the linked document's template, as getType(). */
	public String getDocumentType() {
		return type;
	}

	/** The document the link keeps, handed out without loading it; null when it keeps none. */
	public Document getKeptDocument() {
		return document;
	}

	/** The key at the index of a compound id (keys joined by '|'). */
	public String getKey( int index ) {
		return id.split( "\\|" )[index];
	}

	public String getType() {
		return type;
	}

	/** The linked document from the running server's datastore; null when the link does not resolve. */
	public Document getDocument() throws DatastoreException, AccessException {
		try {
			return Server.getServer().getApplication().getDocument( this );
		} catch( DataNotFoundException ex ) {
			return null;
		}
	}

	/** The caption a list shows for the link in place of its document's name, as setTempCaption. */
	public void setCaption( String caption ) {
		setTempCaption( caption );
	}

	/**
	 * The document the link hands out without loading it; null drops it, so the next getDocument
	 * loads it anew. The stand-in's links keep one only while a save or delete is under way.
	 */
	public void setDocument( Document document ) {
		this.document = document;
	}

	/** The caption a list shows for the link in place of its document's name, for this link only. */
	public void setTempCaption( String caption ) {
		this.tempCaption = caption;
	}

	public String getId() {
		return id;
	}

	/** A link of its own to the same document, holding nothing loaded, to be handed on. */
	public DocumentLink unlink() {
		return new DocumentLink( this );
	}

	@Override
	public boolean equals( Object other ) {
		return other instanceof DocumentLink && Objects.equals( type, ( (DocumentLink) other ).type )
			&& Objects.equals( id, ( (DocumentLink) other ).id );
	}

	@Override
	public int hashCode() {
		return Objects.hash( type, id );
	}

	@Override
	public String toString() {
		return type + ":" + id;
	}
}
