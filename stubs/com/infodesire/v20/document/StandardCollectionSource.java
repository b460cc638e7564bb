// Stand-in for the host framework (com.infodesire), which can't be had: the choices of a field from a
// named collection or the documents of a named query.
package com.infodesire.v20.document;

public class StandardCollectionSource implements CollectionSource {

	private final String property;
	private final String name;

	private StandardCollectionSource( String property, String name ) {
		this.property = property;
		this.name = name;
	}

	/** The entries of the collection of the name. */
	public static StandardCollectionSource namedCollection( String name ) {
		return new StandardCollectionSource( "Collection", name );
	}

	/** The documents the query of the name finds. */
	public static StandardCollectionSource namedQuery( String name ) {
		return new StandardCollectionSource( "Query", name );
	}

	@Override
	public void setFieldProperty( Document document, String field ) {
		document.setProperty( field, property, new Value( name ) );
	}
}
