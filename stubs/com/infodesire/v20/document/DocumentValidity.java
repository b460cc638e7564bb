// Stand-in for the host framework (com.infodesire), which can't be had: the result of checking a
// document, with a level (0 ok, 1 warning, 2 error) and messages per field.
package com.infodesire.v20.document;

import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.locale.Language;
import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DocumentValidity {

	public static final byte OK = 0;
	public static final byte WARNING = 1;
	public static final byte ERROR = 2;

	private final Document document;
	private byte validity;
	private final List<String> comments = new ArrayList<>();
	private final Map<String, String> fields = new LinkedHashMap<>();
	private boolean markWarnedListItems = true;

	public DocumentValidity( Document document ) {
		this.document = document;
	}

	public DocumentValidity( Document document, byte validity, String comment ) {
		this( document );
		this.validity = validity;
		if( comment != null ) {
			comments.add( comment );
		}
	}

	/** The comments and the fields' messages as a log, errors or warnings after the validity's level. */
	public MemoryLog createLog( Document document ) {
		MemoryLog log = new MemoryLog();
		LogLevel level = validity >= ERROR ? LogLevel.ERROR : LogLevel.WARNING;
		for( String comment : comments ) {
			log.log( level, new LocalizedString( "", comment ) );
		}
		for( Map.Entry<String, String> field : fields.entrySet() ) {
			log.log( level, new LocalizedString( "", document.getCaption( field.getKey() ) + ": " + field.getValue() ) );
		}
		return log;
	}

	/** The log as createLog( document ) of the validity's document; the fields are named as in the template. */
	public MemoryLog createLog( com.infodesire.v20.document.template.DocumentTemplate template, com.infodesire.v20.application.Application application ) {
		return createLog( document );
	}

	/** The log as createLog( document ) of the validity's document. */
	public MemoryLog createLog( com.infodesire.v20.application.Application application ) {
		return createLog( document );
	}

	public Document getDocument() {
		return document;
	}

	public byte getValidity() {
		return validity;
	}

	/** The validity of the field: OK while it is valid, else the document's (the stand-in keeps no level per field). */
	public byte getValidity( String field ) {
		return fields.containsKey( field ) ? validity : OK;
	}

	public boolean hasValidity() {
		return validity != OK || !comments.isEmpty() || !fields.isEmpty();
	}

	/** Whether the field was found invalid. */
	public boolean hasValidity( String field ) {
		return fields.containsKey( field );
	}

	public boolean isSaveable() {
		return validity < ERROR;
	}

	public String getComment() {
		return String.join( "\n", comments );
	}

	/** The comments in the language; the stand-in keeps them in one. */
	/** The comment; the stand-in keeps it in one language only. */
	public String getComment( String language ) {
		return getComment();
	}

	/** The comment on the field, the lines joined by the separator; empty when the field is valid. */
	public String getComment( String field, String separator, Language language ) {
		String comment = fields.get( field );
		return comment == null ? "" : comment.replace( "\n", separator );
	}

	/** The comment on the field, its lines kept apart; empty when the field is valid. */
	public String getComment( String field, Language language ) {
		return getComment( field, "\n", language );
	}

	/** The validities of the invalid fields, in the order found. */
	public List<FieldValidity> getDocumentValidities() {
		List<FieldValidity> validities = new ArrayList<>();
		for( Map.Entry<String, String> field : fields.entrySet() ) {
			validities.add( new FieldValidity( field.getKey(), field.getValue(), getValidity( field.getKey() ) ) );
		}
		return validities;
	}

	public Map<String, String> getInvalidFields() {
		return fields;
	}

	/** The names of the fields found invalid. */
	public Iterator<String> invalidFields() {
		return fields.keySet().iterator();
	}

	public void invalidateField( String field, byte validity, LocalizeableObject comment ) {
		invalidateField( field, validity, comment.toString() );
	}

	public void invalidateField( String field, byte validity, String comment ) {
		fields.put( field, comment );
		this.validity = (byte) Math.max( this.validity, validity );
	}

	public void invalidateDocument( byte validity, LocalizeableObject comment ) {
		invalidateDocument( validity, comment.toString() );
	}

	public void invalidateDocument( byte validity, String comment ) {
		if( comment != null ) {
			comments.add( comment );
		}
		this.validity = (byte) Math.max( this.validity, validity );
	}

	public void add( DocumentValidity other ) {
		if( other != null && other != this ) {
			validity = (byte) Math.max( validity, other.validity );
			comments.addAll( other.comments );
			fields.putAll( other.fields );
		}
	}

	/** Adds the messages of createLog( document ) to the log. */
	public void log( MemoryLog log, Document document ) {
		log.logAll( createLog( document ) );
	}

	/** Whether list views mark the items this validity warns on. */
	public void setMarkWarnedListItems( boolean markWarnedListItems ) {
		this.markWarnedListItems = markWarnedListItems;
	}

	/** How many messages the validity holds: the document's comments and the invalid fields. */
	public int size() {
		return comments.size() + fields.size();
	}

	@Override
	public String toString() {
		return "validity " + validity + " " + comments + " " + fields;
	}
}
