// Stand-in for the host framework (com.infodesire), which can't be had: a template described by a
// document: its values are the fields (with the document's field properties), its properties the
// template's properties.
package com.infodesire.v20.document.template.impl;

import com.infodesire.v20.access.model.CreateAccessRights;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.DocumentTemplate;

public class DocumentBasedTemplate extends DocumentTemplate {

	private final Document document;

	public DocumentBasedTemplate( Document document, String datastoreName, boolean flag ) {
		super( datastoreName, document.getType() );
		this.document = document;
	}

	/** The rights a new document of the template gets: those of the describing document; null when it has none. */
	@Override
	public CreateAccessRights getCreateAccessRights() {
		IndividualAccessRights rights = document.getAccessRights();
		return rights == null ? null : new CreateAccessRights( rights );
	}

	/** The link of the document describing the template. */
	public DocumentLink getDocumentLink() {
		return document.createDocumentLink();
	}

	/** The field at the index; one the template does not describe (index -1) has no properties, as in any template. */
	@Override
	public DocumentField getField( int index ) {
		if( index < 0 ) {
			return super.getField( index );
		}
		String name = document.names().get( index );
		return new DocumentField( name, document.getValue( name ).getType(), document.getFieldProperties( name ) );
	}

	@Override
	public Value getProperty( String property ) {
		return document.getProperty( property );
	}

	@Override
	public int size() {
		return document.names().size();
	}
}
