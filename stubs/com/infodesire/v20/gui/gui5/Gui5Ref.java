// Stand-in for the host framework (com.infodesire), which can't be had: the reference by which the
// web front end addresses a view: the view's name and the entity (a unique id) it shows.
package com.infodesire.v20.gui.gui5;

public class Gui5Ref {

	private final String name;
	private final String entity;

	public Gui5Ref( String name, String entity ) {
		this.name = name;
		this.entity = entity;
	}

	/** The reference of the view of the name. */
	public Gui5Ref( String name ) {
		this( name, name );
	}

	/** The reference of the view of the document: its template's name, its link the entity. */
	public Gui5Ref( com.infodesire.v20.document.Document document ) {
		this( document.getType(), document );
	}

	/** The reference of the view of the name showing the document, its link the entity. */
	public Gui5Ref( String name, com.infodesire.v20.document.Document document ) {
		this( name, String.valueOf( document.createDocumentLink() ) );
	}

	/** The reference of the views of the class, by its name. */
	public Gui5Ref( Class<?> viewClass ) {
		this( viewClass.getSimpleName(), viewClass.getName() );
	}

	public String getEntity() {
		return entity;
	}

	public String getName() {
		return name;
	}
}
