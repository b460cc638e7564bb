// Stand-in for the host framework (com.infodesire), which can't be had: finds a registered figure's
// id by the names of its type, source and document type.
package com.infodesire.v20.figures;

import com.infodesire.v20.figures.exceptions.InvalidIdException;

import java.util.Collection;

public class IdManager {

	private final Collection<FigureId> ids;

	IdManager( Collection<FigureId> ids ) {
		this.ids = ids;
	}

	public FigureId getId( String type, String source, String documentType ) throws InvalidIdException {
		String name = type + "/" + source + "/" + documentType;
		for( FigureId id : ids ) {
			if( id.toString().equals( name ) ) {
				return id;
			}
		}
		throw new InvalidIdException( "No figure " + name );
	}
}
