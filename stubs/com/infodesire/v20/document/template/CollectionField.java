// Stand-in for the host framework (com.infodesire), which can't be had: the settings of a
// collection field of a document (its style, tools, sorting and whether it can be edited), kept as
// the field's properties.
package com.infodesire.v20.document.template;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.ListStyle;

public class CollectionField {

	private final Document document;
	private final String name;

	public CollectionField( Document document, String name ) {
		this.document = document;
		this.name = name;
	}

	public void hideAllTools() {
		document.setProperty( name, "ShowTools", new Value( false ) );
	}

	/** The type of the documents the list holds. */
	public void setAllowedDocumentType( String type ) {
		document.setProperty( name, "AllowedDocumentType", new Value( type ) );
	}

	public void setEnabled( boolean enabled ) {
		document.setProperty( name, "Enabled", new Value( enabled ) );
	}

	public void setShowSort( boolean showSort ) {
		document.setProperty( name, "ShowSort", new Value( showSort ) );
	}

	public void setStyle( ListStyle style ) {
		document.setProperty( name, "Style", new Value( style.name() ) );
	}
}
