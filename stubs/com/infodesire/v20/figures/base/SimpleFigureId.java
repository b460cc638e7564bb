// Stand-in for the host framework (com.infodesire), which can't be had: a figure id of type, source
// and document type.
package com.infodesire.v20.figures.base;

import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;

import java.util.Objects;

public class SimpleFigureId implements FigureId {

	private final FigureType type;
	private final FigureSource source;
	private final String documentType;

	public SimpleFigureId( FigureType type, FigureSource source, String documentType ) {
		this.type = type;
		this.source = source;
		this.documentType = documentType;
	}

	@Override
	public boolean equals( Object other ) {
		if( !( other instanceof SimpleFigureId ) ) {
			return false;
		}
		SimpleFigureId that = (SimpleFigureId) other;
		return Objects.equals( type, that.type ) && Objects.equals( source, that.source )
			&& Objects.equals( documentType, that.documentType );
	}

	@Override
	public int hashCode() {
		return Objects.hash( type, source, documentType );
	}

	@Override
	public String toString() {
		return type.getName() + "/" + source.getName() + "/" + documentType;
	}
}
