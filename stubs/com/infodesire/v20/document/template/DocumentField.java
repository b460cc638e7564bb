// Stand-in for the host framework (com.infodesire), which can't be had: one field of a document
// template, with its name, value type and properties.
package com.infodesire.v20.document.template;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.DescriptiveSorting;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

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
	 * The value as the field shows it, translated: a link as its document's caption, a value of the
	 * field's collection as the caption of the collection's value, any other as its text.
	 */
	public String formatAndLocalize( Application application, Value value ) {
		if( value.getType() == 8 ) {
			return application.getCaption( value.documentLinkValue(), false );
		}
		Value collection = properties.get( "Collection" );
		return collection == null ? value.stringValue() : application.getCaption( "Value." + collection.stringValue(), value.stringValue() );
	}

	/** The document type a link of the field may lead to (property "AllowedDocumentType"), null when unset. */
	public String getAllowedDocumentType() {
		Value allowed = properties.get( "AllowedDocumentType" );
		return allowed == null ? null : allowed.stringValue();
	}

	/**
	 * The values the field offers to choose from: those of its collection (property "Collection"),
	 * else links to all documents of the type it may link to, in their descriptive order; none
	 * otherwise.
	 */
	public ValueList getAvailableValues( Application application ) {
		Value collection = properties.get( "Collection" );
		if( collection != null ) {
			return new ValueList( application.getCollectionManager().getCollection( collection.stringValue() ) );
		}
		String type = getAllowedDocumentType();
		if( type == null ) {
			return new ValueList();
		}
		Query query = Query.create( false, type );
		query.setSorting( new DescriptiveSorting() );
		return application.perform( query ).getCollection();
	}

	/**
	 * The values the field offers in a view of the context document; the stand-in's choices do not
	 * depend on the context, so as getAvailableValues( application ).
	 */
	public ValueList getAvailableValues( Application application, Document context, View view ) {
		return getAvailableValues( application );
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
