// Stand-in for the host framework (com.infodesire), which can't be had: a copy of a template field
// whose properties can be changed for one use, e.g. shown disabled in a ballot.
package com.infodesire.v20.document.template.impl;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.locale.LocalizedString;

import java.util.HashMap;
import java.util.Map;

public class SimpleDocumentField {

	private final DocumentField field;
	private final Map<String, Value> properties = new HashMap<>();
	private LocalizedString caption;
	private String name;
	private byte type;

	/** A field of its own, given its name and type after. */
	public SimpleDocumentField() {
		this( null );
	}

	public SimpleDocumentField( DocumentField field ) {
		this.field = field;
	}

	/** The changed properties; a property not set here is the template field's. */
	public Map<String, Value> getPropertiesMap() {
		return properties;
	}

	public void setName( String name ) {
		this.name = name;
	}

	/** The value type code of the field. */
	public void setType( byte type ) {
		this.type = type;
	}

	/** Shows the field under another caption. */
	public void setCaption( LocalizedString caption ) {
		this.caption = caption;
	}
}
