// Stand-in for the host framework (com.infodesire), which can't be had: one field of a document
// template, with its name, value type and properties.
package com.infodesire.v20.document.template;

import com.infodesire.v20.document.Value;

import java.util.Map;

public class DocumentField extends com.infodesire.v20.document.ValueFormat {

	private final String name;
	private final byte type;
	private final Map<String, Value> properties;

	public DocumentField( String name, byte type, Map<String, Value> properties ) {
		this.name = name;
		this.type = type;
		this.properties = properties;
	}

	/**
	 * The value as the user reads it in the field, translated: a choice of a collection in the
	 * captions of its "CaptionsCategory" (else "Value"), any other value as its text.
	 */
	public String formatAndLocalize( com.infodesire.v20.application.Application application, Value value ) {
		Value category = properties.get( "CaptionsCategory" );
		return properties.get( "Collection" ) == null ? value.stringValue()
			: application.getCaption( category == null ? "Value" : category.stringValue(), value.stringValue() );
	}

	/** The document type a link of the field may lead to (property "AllowedDocumentType"), null when unset. */
	public String getAllowedDocumentType() {
		Value allowed = properties.get( "AllowedDocumentType" );
		return allowed == null ? null : allowed.stringValue();
	}

	/**
	 * The values the user may choose in the field: the named collection its property "Collection"
	 * names, else links to what the stored query its property "Query" names finds, else none.
	 */
	public com.infodesire.v20.document.ValueList getAvailableValues( com.infodesire.v20.application.Application application ) {
		Value collection = properties.get( "Collection" );
		if( collection != null && !collection.isNull() ) {
			return application.getCollectionManager().getCollection( collection.stringValue() );
		}
		com.infodesire.v20.document.ValueList values = new com.infodesire.v20.document.ValueList( application );
		Value query = properties.get( "Query" );
		com.infodesire.v20.document.CollectionDocument found = query == null || query.isNull() ? null
			: application.getQueryManager().getQueryResult( application, query.stringValue(), true, null );
		for( int i = 0; found != null && i < found.getDocumentCount(); i++ ) {
			values.add( found.getDocumentLink( i ) );
		}
		return values;
	}

	/** The field's caption, in the user's language when shown. */
	public com.infodesire.v20.locale.LocalizedString getCaption() {
		return new com.infodesire.v20.locale.LocalizedString( "Document", name );
	}

	public String getName() {
		return name;
	}

	/** A field is written as its name. */
	@Override
	public String toString() {
		return name;
	}

	/** Whether the field may stay empty; so unless its "NullAllowed" property says no. */
	public boolean getNullAllowed() {
		Value nullAllowed = properties.get( "NullAllowed" );
		return nullAllowed == null || nullAllowed.booleanValue();
	}

	public Map<String, Value> getProperties() {
		return properties;
	}

	/** The property, null when the field has none. */
	public Value getProperty( String property ) {
		return properties.get( property );
	}

	public Value getProperty( String property, Value defaultValue ) {
		return properties.getOrDefault( property, defaultValue );
	}

	/** The value type code of the field. */
	public byte getType() {
		return type;
	}

	/**
	 * Whether the field's value is chosen from a selection: its properties name a collection, a
	 * query or the document type a link leads to.
	 */
	public boolean hasValueSelection() {
		return properties.get( "Collection" ) != null || properties.get( "Query" ) != null || properties.get( "AllowedDocumentType" ) != null;
	}

	/** Whether the user may edit the field; so unless its "Enabled" property says no. */
	public boolean isEnabled() {
		Value enabled = properties.get( "Enabled" );
		return enabled == null || enabled.booleanValue();
	}

	public boolean isRequired() {
		Value required = properties.get( "Required" );
		return required != null && required.booleanValue();
	}

	/** Whether the field is shown; so unless its "Visible" property says no. */
	public boolean isVisible() {
		Value visible = properties.get( "Visible" );
		return visible == null || visible.booleanValue();
	}

	/** Sets the property of the field. */
	public void setProperty( String property, Value value ) {
		properties.put( property, value );
	}
}
