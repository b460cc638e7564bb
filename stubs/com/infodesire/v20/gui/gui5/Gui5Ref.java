// Stand-in for the host framework (com.infodesire), which can't be had: the reference by which the
// web front end addresses a view: the view's name and the entity (a unique id) it shows. Written as
// text it is "name/entity", or the name alone when the entity is the name.
package com.infodesire.v20.gui.gui5;

import com.infodesire.v20.document.DocumentLink;

public class Gui5Ref {

	private final String name;
	private final String entity;

	public Gui5Ref( String name, String entity ) {
		this.name = name;
		this.entity = entity;
	}

	/** The reference written as text (toString): "name/entity", or a name alone, the entity too. */
	public Gui5Ref( String text ) {
		this( text.indexOf( '/' ) < 0 ? text : text.substring( 0, text.indexOf( '/' ) ),
			text.indexOf( '/' ) < 0 ? text : text.substring( text.indexOf( '/' ) + 1 ) );
	}

	/** The reference of the view of the document: its template's name, its link the entity. */
	public Gui5Ref( com.infodesire.v20.document.Document document ) {
		this( document.getType(), document );
	}

	/** The reference of the view of the name showing the document, its link the entity. */
	public Gui5Ref( String name, com.infodesire.v20.document.Document document ) {
		this( name, String.valueOf( document.createDocumentLink() ) );
	}

	/** The reference of the view of the name showing the linked document, the link the entity. */
	public Gui5Ref( String name, DocumentLink link ) {
		this( name, String.valueOf( link ) );
	}

	/** The reference named by the link written as text, name and entity alike. */
	public Gui5Ref( DocumentLink link ) {
		this( String.valueOf( link ), String.valueOf( link ) );
	}

	/** The reference of the views of the class, by its name. */
	public Gui5Ref( Class<?> viewClass ) {
		this( viewClass.getSimpleName(), viewClass.getName() );
	}

	/** Equal to a reference of the same name and entity. */
	@Override
	public boolean equals( Object other ) {
		return other instanceof Gui5Ref && java.util.Objects.equals( name, ( (Gui5Ref) other ).name )
			&& java.util.Objects.equals( entity, ( (Gui5Ref) other ).entity );
	}

	public String getEntity() {
		return entity;
	}

	/** The instance the view shows: its entity (for a document's view the link written as text). */
	public String getInstance() {
		return entity;
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash( name, entity );
	}

	/** The reference as text, as Gui5Ref( String ) reads it back. */
	@Override
	public String toString() {
		return java.util.Objects.equals( name, entity ) ? name : name + "/" + entity;
	}
}
