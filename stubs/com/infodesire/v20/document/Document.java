// Stand-in for the host framework (com.infodesire), which can't be had: a document of a template,
// with an id and named values, saved to and loaded from the application's datastore.
package com.infodesire.v20.document;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Document {

	private final Application application;
	private String type;
	private String id;
	private final Map<String, Value> values = new LinkedHashMap<>();
	private final Map<String, String> properties = new LinkedHashMap<>();
	private final Map<String, Value> fieldProperties = new LinkedHashMap<>();
	private DocumentValidity validity;
	private com.infodesire.v20.document.template.DocumentTemplate template;
	/** While the datastore saves the document: the version stored before (empty on an insert). */
	private java.util.Optional<Document> savedFrom;
	private IndividualAccessRights accessRights;
	/** The document whose createNew( field ) made this one, which the datastore lists it in once stored; else null. */
	private Document createdIn;

	public Document( Application application ) {
		this.application = application;
	}

	public Document( Application application, String type ) {
		this( application );
		this.type = type;
	}

	/** A new copy of the other document, with its values and properties. */
	public Document( Document other ) {
		this( other, false, true );
	}

	/** A copy of the other document; with keepIdentity its type and id are copied too. */
	public Document( Document other, boolean keepIdentity, boolean keepProperties ) {
		this( other.application, other.type );
		if( keepIdentity ) {
			this.id = other.id;
		}
		for( Map.Entry<String, Value> entry : other.values.entrySet() ) {
			values.put( entry.getKey(), new Value( entry.getValue() ) );
		}
		if( keepProperties ) {
			properties.putAll( other.properties );
			other.fieldProperties.forEach( ( name, value ) -> fieldProperties.put( name, new Value( value ) ) );
		}
		if( keepIdentity && other.accessRights != null ) {
			accessRights = new IndividualAccessRights( other.accessRights );
		}
	}

	/**
	 * Numbers anew every field numbered automatically (see hasAutoNumber), as after the document's
	 * creation; a Job gets a ProcessId of its own, numbered as every installation numbers it (its
	 * AutoNumber setting "ProcessId", format ${UID}): a unique id.
	 */
	public void autoNumbersAfterCreate( boolean force ) {
		for( int i = 0; i < names().size(); i++ ) {
			if( hasAutoNumber( i ) ) {
				autoNumber( i );
			}
		}
		if( "Job".equals( type ) ) {
			setValue( "ProcessId", java.util.UUID.randomUUID().toString() );
		}
	}

	/** Numbers the field at the index, as autoNumber( String ). */
	public void autoNumber( int index ) {
		autoNumber( names().get( index ) );
	}

	/** The document's own access rights, null while it has none. */
	/** Gives the field the next number: one more than the highest among the stored documents of the template. */
	public void autoNumber( String field ) {
		Query query = Query.create( false, type );
		int highest = 0;
		for( Document stored : application.getDefaultDatastore().perform( query ) ) {
			highest = Math.max( highest, stored.intValue( field ) );
		}
		setValue( field, new Value( highest + 1 ) );
	}

	/** Numbers the field as autoNumber( field ), also when it holds a number already (force). */
	public void autoNumber( String field, boolean force ) {
		autoNumber( field );
	}

	/** Numbers the field one on from the number given; without one as autoNumber( field ). */
	public void autoNumber( String field, boolean force, String last ) {
		if( last == null ) {
			autoNumber( field );
		} else {
			setValue( field, new Value( new Value( last ).intValue() + 1 ) );
		}
	}

	/** Removes all values and their field properties, to fill the document anew. */
	public void clear() {
		values.clear();
		fieldProperties.clear();
	}

	/** The document written out for a log: its type, id and values. */
	public String debug() {
		return type + ":" + id + " " + values;
	}

	/** As debug(); the stand-in writes no linked documents, whatever the depth. */
	public String debug( int depth ) {
		return debug();
	}

	public IndividualAccessRights getAccessRights() {
		return accessRights;
	}

	/** The user's access level to the document; the stand-in checks none, so it is the highest, 4. */
	public int getAccess() {
		return 4;
	}

	public String getDatastoreName() {
		return getDatastore().getName();
	}

	public Datastore getDatastore() {
		return application.getDefaultDatastore();
	}

	/** Whether the listeners are called when the document is saved: so while its datastore's actions are on. */
	public boolean actionsActivated() {
		return getDatastore().actionsActivated();
	}

	/** The names of the document's fields. */
	public List<String> getFieldNames() {
		return names();
	}

	public Application getApplication() {
		return application;
	}

	/** What the user reads of the document in a caption: its name. */
	public String getCaption() {
		return getDisplayName();
	}

	/** The caption; the flag is the host's choice of a long form, the stand-in's caption is its name. */
	public String getCaption( boolean flag ) {
		return getCaption();
	}

	/**
	 * The stored version of the document before the update: while it is saved, the version the
	 * datastore held when the save began (null on an insert); else the stored one, null while it
	 * isn't stored.
	 */
	public Document getDocumentBeforeUpdate() {
		if( savedFrom != null ) {
			return savedFrom.orElse( null );
		}
		try {
			return getId() == null ? null : application.getDefaultDatastore().load( createDocumentLink() );
		} catch( DataNotFoundException ex ) {
			return null;
		}
	}

	/** The index of the field among the document's fields; -1 when it has none of the name. */
	public int getIndex( String field ) {
		return names().indexOf( field );
	}

	/** The template's name as the user reads it. */
	/** The caption of the document's field, as the user reads it. */
	public String getCaption( String field ) {
		return application.getCaption( type, field );
	}

	/** The name of the field at the index. */
	public String getName( int index ) {
		return names().get( index );
	}

	public String getTypeCaption() {
		return application.getCaption( "Document", type );
	}

	/** The template the document was given, else that of the document's type. */
	public com.infodesire.v20.document.template.DocumentTemplate getTemplate() {
		return template != null ? template : application.getTemplate( type );
	}

	public String getType() {
		return type;
	}

	/** The value type of the field (Value.NUMBER ...); STRING for a field the document lacks. */
	public byte getType( String name ) {
		Value value = values.get( name );
		return value == null ? Value.STRING : value.getType();
	}

	/** New or Saved take the values as entered; whether it is stored the datastore tells. */
	public void setChangeState( ChangeState state ) {
		if( !state.needSave() ) {
			setUnchanged();
		}
	}

	/** The stand-in keeps all documents in the application's one datastore, whichever is named. */
	public void setDatastore( Datastore datastore ) {
	}

	/** As setDatastore( Datastore ): the configuration documents too are saved in the application's one datastore. */
	public void setDatastore( com.infodesire.v20.application.components.ConfigDatastore datastore ) {
	}

	/** The datastore saves the document over the stored version (empty on an insert); null when the save is over. */
	public void setSavedFrom( java.util.Optional<Document> stored ) {
		savedFrom = stored;
	}

	/** The template the document follows instead of that of its type. */
	public void setTemplate( com.infodesire.v20.document.template.DocumentTemplate template ) {
		this.template = template;
	}

	public void setType( String type ) {
		this.type = type;
	}

	public String getClientId() {
		return application.getClientId();
	}

	public String getId() {
		return id;
	}

	public void setId( String id ) {
		this.id = id;
	}

	/** Places the field right after the other field. */
	public void moveField( String field, String after ) {
		Map<String, Value> reordered = new LinkedHashMap<>();
		Value moved = values.remove( field );
		for( Map.Entry<String, Value> entry : values.entrySet() ) {
			reordered.put( entry.getKey(), entry.getValue() );
			if( entry.getKey().equals( after ) && moved != null ) {
				reordered.put( field, moved );
			}
		}
		if( moved != null && !reordered.containsKey( field ) ) {
			reordered.put( field, moved );
		}
		values.clear();
		values.putAll( reordered );
	}

	public List<String> names() {
		return new ArrayList<>( values.keySet() );
	}

	/** As getValue( name ). */
	public Value get( String name ) {
		return getValue( name );
	}

	/** The value stored under the name; changing it changes the document. */
	public Value getValue( String name ) {
		return values.computeIfAbsent( name, key -> new Value() );
	}

	/** Checks the document anew, as saving does: its template's listener fills its validity. */
	public void validate() {
		setValidity( null );
		try {
			application.fireTemplateEvent( this, "ValidityChecking" );
		} catch( DatastoreException ex ) {
			application.log( ex );
		}
	}

	/** The document the field links; null when it links none. */
	public Document load( String field ) throws DataNotFoundException {
		DocumentLink link = documentLinkValue( field );
		return link == null ? null : application.load( link );
	}

	/** Whether the document must be saved: values were entered in it while new, or changed since it was stored. */
	public boolean needSave() {
		return getChangeState().needSave();
	}

	/** Tells the listener of the template that the field changed, as an edit of it does. */
	public void notifyChange( String field ) throws DatastoreException {
		application.fireTemplateEvent( this, "OnChange_" + field );
	}

	/** Removes the field from the document. */
	public void removeValue( String name ) {
		values.remove( name );
	}

	/** Removes the field from the document, with its field properties. */
	public void removeField( String name ) {
		values.remove( name );
		fieldProperties.keySet().removeIf( key -> key.startsWith( name + "." ) );
	}

	public void setValue( String name, boolean value ) {
		setValue( name, new Value( value ) );
	}

	public void setValue( String name, ValueList value ) {
		setValue( name, new Value( value ) );
	}

	/** Sets the field at the index to the link. */
	public void setValue( int index, DocumentLink link ) {
		setValue( index, new Value( link ) );
	}

	/** Sets the field at the index to the time. */
	public void setValue( int index, DateTime time ) {
		setValue( index, new Value( time ) );
	}

	/** Sets the field at the index to the list. */
	public void setValue( int index, ValueList list ) {
		setValue( index, new Value( list ) );
	}

	/** Sets the field at the index, in the order the fields were added. */
	public void setValue( int index, Value value ) {
		setValue( names().get( index ), value );
	}

	public void setValue( String name, Value value ) {
		getValue( name ).setValue( value );
	}

	/** Whether the document holds the field, set or not. */
	public boolean has( String name ) {
		return values.containsKey( name );
	}

	public void setValue( String name, double value ) {
		setValue( name, new Value( value ) );
	}

	public void setValue( String name, DateTime value ) {
		setValue( name, new Value( value ) );
	}

	public void setValue( String name, DocumentLink value ) {
		setValue( name, new Value( value ) );
	}

	public void setValue( String name, String value ) {
		setValue( name, new Value( value ) );
	}

	/** Whether the field at the index is numbered automatically: its property "AutoNumber". */
	public boolean hasAutoNumber( int index ) {
		Value autoNumber = index < 0 ? null : getProperty( index, "AutoNumber" );
		return autoNumber != null && autoNumber.booleanValue();
	}

	/** Whether the document has the field: it holds an entry of the name, set or not. */
	public boolean hasValue( String name ) {
		return values.containsKey( name );
	}

	public String stringValue( String name ) {
		return getValue( name ).stringValue();
	}

	/** A time of day, kept as a date and time. */
	public DateTime timeValue( String name ) {
		return getValue( name ).dateTimeValue();
	}

	public double doubleValue( String name ) {
		return getValue( name ).doubleValue();
	}

	public float floatValue( String name ) {
		return (float) doubleValue( name );
	}

	/**
	 * A user's edit of the field in a form: sets the value, then the template's listener hears
	 * OnChange_<name> and AcceptChange, as the host fires them while the form is edited.
	 */
	public void edit( String name, Value value ) throws DatastoreException {
		setValue( name, value );
		application.fireTemplateEvent( this, "OnChange_" + name );
		application.fireTemplateEvent( this, "AcceptChange" );
	}

	/** Sets the field back to its initial value: the template's "InitialValue" of the field, else empty. */
	public void initialize( String name ) {
		com.infodesire.v20.document.template.DocumentTemplate template = getTemplate();
		Value initial = template == null || !template.hasValue( name ) ? null : template.getField( name ).getProperty( "InitialValue" );
		setValue( name, initial == null ? new Value( getValue( name ).getType() ) : new Value( initial ) );
	}

	public int intValue( String name ) {
		return getValue( name ).intValue();
	}

	public boolean booleanValue( int index ) {
		return booleanValue( names().get( index ) );
	}

	public boolean booleanValue( String name ) {
		return getValue( name ).booleanValue();
	}

	public DateTime dateValue( String name ) {
		return getValue( name ).dateValue();
	}

	public DateTime dateTimeValue( String name ) {
		return getValue( name ).dateTimeValue();
	}

	public DocumentLink documentLinkValue( String name ) {
		return getValue( name ).documentLinkValue();
	}

	/** Takes over the other document's values, as the copy constructor does with the same flags. */
	public void cloneFrom( Document other, boolean keepIdentity, boolean keepProperties ) {
		Document copy = new Document( other, keepIdentity, keepProperties );
		if( keepIdentity ) {
			type = copy.type;
			id = copy.id;
			accessRights = copy.accessRights;
		}
		values.clear();
		values.putAll( copy.values );
		if( keepProperties ) {
			properties.putAll( copy.properties );
		}
	}

	/** As cloneFrom( other, keepIdentity, keepProperties ); the last flag is the host's and changes nothing here. */
	public void cloneFrom( Document other, boolean keepIdentity, boolean keepProperties, boolean flag ) {
		cloneFrom( other, keepIdentity, keepProperties );
	}

	public ValueList collectionValue( String name ) {
		return getValue( name ).collectionValue();
	}

	/** The list of the field at the index. */
	public ValueList collectionValue( int index ) {
		return collectionValue( getName( index ) );
	}

	/** Adds the field to the document, holding a copy of the value. */
	/** Adds the field holding the text. */
	public void addValue( String name, String value ) {
		addValue( name, new Value( value ) );
	}

	public void addValue( String name, Value value ) {
		values.put( name, new Value( value ) );
	}

	/** Adds the field to the document; the flag is the host's and changes nothing here. */
	public void addValue( String name, Value value, boolean flag ) {
		addValue( name, value );
	}

	/** Adds the field to the document with the field properties; the flag is the host's and changes nothing here. */
	public void addValue( String name, Value value, boolean flag, Map<String, Value> properties ) {
		addValue( name, value );
		properties.forEach( ( property, propertyValue ) -> setProperty( name, property, propertyValue ) );
	}

	/** Adds the field holding the text; the flag is the host's and changes nothing here. */
	public void addValue( String name, String value, boolean flag ) {
		addValue( name, new Value( value ) );
	}

	/** Adds an empty field of the type (a Value type code). */
	public void addValue( String name, byte type ) {
		addValue( name, new Value( type ) );
	}

	/** Adds an empty field of the type; the flag is the host's and changes nothing here. */
	public void addValue( String name, byte type, boolean flag ) {
		addValue( name, type );
	}

	/** The document whose createNew( field ) made this one; null for one made otherwise. */
	public Document getCreatedIn() {
		return createdIn;
	}

	/** A link to this document in the host's full-key form; the stand-in has only the one form. */
	public DocumentLink createNonStandardLink() {
		return createDocumentLink();
	}

	/** A link to this document; a document not stored yet gets its id here. */
	public DocumentLink createDocumentLink() {
		if( id == null ) {
			id = application.getDefaultDatastore().nextId();
		}
		return new DocumentLink( this );
	}

	/**
	 * A new document for the collection field: of the type its AllowedDocumentType property names,
	 * else of the type collectionType gives, created as the application creates one, with its link
	 * back to this document under the field COLLECTIONS names, else under this document's type.
	 */
	public Document createNew( String field ) throws DatastoreException {
		Value allowed = getProperty( field, "AllowedDocumentType" );
		Document created = application.createDocument( allowed != null ? allowed.stringValue() : collectionType( field ) );
		String link = collectionLink( field );
		created.setValue( link != null ? link : type, createDocumentLink() );
		created.createdIn = this;
		return created;
	}

	/**
	 * The host's collection fields whose documents are not of the type of the field's singular nor
	 * link back under their parent's type: their type and the field linking back to the parent.
	 */
	private static final Map<String, String[]> COLLECTIONS = Map.of( "Subprojects", new String[] { "Project", "ParentProject" },
		"Contracts", new String[] { "EmployeeContract", "Employee" } );

	/**
	 * The type of the documents of the collection field: as COLLECTIONS names it, else the field's
	 * name less its plural ending, -ies to -y, -es after s, x, z, ch or sh, else -s ("Jobs" gives
	 * "Job", "Processes" "Process", "CollaborationDuties" "CollaborationDuty").
	 */
	public static String collectionType( String field ) {
		return COLLECTIONS.containsKey( field ) ? COLLECTIONS.get( field )[0]
			: field.endsWith( "ies" ) ? field.substring( 0, field.length() - 3 ) + "y" : field.replaceAll( "(?<=[sxz]|[cs]h)es$|s$", "" );
	}

	/** The field by which the documents of the collection field link back to its document, where COLLECTIONS names one; else null. */
	public static String collectionLink( String field ) {
		return COLLECTIONS.containsKey( field ) ? COLLECTIONS.get( field )[1] : null;
	}

	/** The linked document: the one an open view shows, as the host's views share the documents they show, else loaded. */
	public Document followLink( String name ) throws DataNotFoundException, AccessException {
		DocumentLink link = documentLinkValue( name );
		com.infodesire.v20.gui.View open = link == null ? null : application.getViewManager().getViewForDocument( link );
		return link == null ? null : open != null ? open.getDocument() : application.getDefaultDatastore().load( link );
	}

	/** Like followLink; the stand-in keeps no locks, so forUpdate changes nothing. */
	public Document followLink( String name, boolean forUpdate ) throws DataNotFoundException, AccessException {
		return followLink( name );
	}

	/** Follows the links of a dotted path ("Invoice.Project"); null at the first empty link. */
	public Document followLinks( String path, boolean accessControl, boolean cached, boolean nullOnEmpty,
		boolean lock ) throws DataNotFoundException, AccessException {
		Document document = this;
		for( String name : path.split( "\\." ) ) {
			document = document.followLink( name, accessControl );
			if( document == null ) {
				return null;
			}
		}
		return document;
	}

	/**
	 * The figure of the field at the index. The host computes it from the field's definition in the
	 * template; the stand-in's templates define none, so it is the value the field holds.
	 */
	public com.infodesire.v20.figures.Result getFigure( com.infodesire.v20.figures.FiguresManager manager, int index,
		com.infodesire.v20.figures.FigureParam param, com.infodesire.v20.figures.FigureAgeDefinition maxAge, boolean compute ) {
		Value value = index < 0 ? new Value() : new Value( getValue( names().get( index ) ) );
		return new com.infodesire.v20.figures.base.BasicResult( null, new com.infodesire.v20.document.base.SimpleDatedValue( value, new Date() ) );
	}

	/** The field at the index, in the order the fields were added, with its type and properties. */
	public DocumentField getField( int index ) {
		String name = names().get( index );
		return new DocumentField( name, values.get( name ).getType(), getFieldProperties( name ) );
	}

	/** The document's fields in the order they were added. */
	public List<DocumentField> getFields() {
		List<DocumentField> fields = new ArrayList<>();
		for( int i = 0; i < size(); i++ ) {
			fields.add( getField( i ) );
		}
		return fields;
	}

	/** The field of the name, with the properties set on it in this document. */
	public DocumentField getField( String field ) {
		return new DocumentField( field, getValue( field ).getType(), getFieldProperties( field ) );
	}

	/** The document's own properties by name, as the document holds them. */
	public Map<String, String> getProperties() {
		return properties;
	}

	/** The properties set on the field at the index. */
	public Map<String, Value> getProperties( int index ) {
		return getFieldProperties( names().get( index ) );
	}

	/**
	 * Brings the document in line with its template: the template's fields the document lacks are
	 * added, empty; true when one was added. The stand-in adds them whatever the flags ask.
	 */
	public boolean checkStructure( boolean repair, boolean log ) {
		com.infodesire.v20.document.template.DocumentTemplate template = getTemplate();
		boolean changed = false;
		for( int i = 0; template != null && i < template.size(); i++ ) {
			DocumentField field = template.getField( i );
			if( !values.containsKey( field.getName() ) ) {
				values.put( field.getName(), new Value( field.getType() ) );
				changed = true;
			}
		}
		return changed;
	}

	/** The properties set on one field (stand-in accessor for templates built from documents). */
	public Map<String, Value> getFieldProperties( String field ) {
		Map<String, Value> result = new LinkedHashMap<>();
		for( Map.Entry<String, Value> entry : fieldProperties.entrySet() ) {
			if( entry.getKey().startsWith( field + "." ) ) {
				result.put( entry.getKey().substring( field.length() + 1 ), entry.getValue() );
			}
		}
		return result;
	}

	/** The value at the end of a dotted path of links, read with access control. */
	public Value getLinked( String path ) throws DataNotFoundException, AccessException {
		return getLinked( path, true );
	}

	/** The value at the end of a dotted path of links; a null value where a link on the way is empty. */
	public Value getLinked( String path, boolean accessControl ) throws DataNotFoundException, AccessException {
		Value value = getLinkedValue( null, path, accessControl, false );
		return value == null ? new Value() : value;
	}

	/** As getLinkedValue( transaction, path, accessControl, false ). */
	public Value getLinkedValue( Object transaction, String path, boolean accessControl )
		throws DataNotFoundException, AccessException {
		return getLinkedValue( transaction, path, accessControl, false );
	}

	/** The value at the end of a dotted path of links ("Project.ProjectCurrency"); null at an empty link. */
	public Value getLinkedValue( Object transaction, String path, boolean accessControl, boolean cached )
		throws DataNotFoundException, AccessException {
		int dot = path.lastIndexOf( '.' );
		Document linked = dot < 0 ? this : followLinks( path.substring( 0, dot ), accessControl, cached, true, false );
		return linked == null ? null : linked.getValue( path.substring( dot + 1 ) );
	}

	/**
	 * As getLinkedValue( transaction, path, accessControl, cached ), with the time it was read; null at
	 * an empty link. The host's further options (a point in time, a cache) change nothing here.
	 */
	public DatedValue getLinkedValue( Object transaction, String path, boolean accessControl, boolean cached, Object at,
		Object cache, boolean option ) throws DataNotFoundException, AccessException {
		Value value = getLinkedValue( transaction, path, accessControl, cached );
		return value == null ? null : new com.infodesire.v20.document.base.SimpleDatedValue( value, new Date() );
	}

	/** The names of the document's fields, in the order they were added. */
	public java.util.Iterator<String> getNames() {
		return names().iterator();
	}

	/** The value of the field at the index, in the order the fields were added. */
	public Value getValue( int index ) {
		return getValue( names().get( index ) );
	}

	/**
	 * The value of the field at the index as its figure reads at the age; the stand-in's templates
	 * define no figures, so that is the stored value.
	 */
	public Value getValueFor( int index, byte ageMode, boolean compute ) {
		return getValue( index );
	}

	/** The value of the field at the index as a view shows it: the stored value (no figures here). */
	public Value getValueForView( int index ) {
		return getValue( index );
	}

	/** The value of the field at the index as a view shows it; the stand-in computes no display values. */
	public Value getValueForView( int index, boolean computed ) {
		return getValue( index );
	}

	/** The document's property of the name, as the project reads it: a value, null when not set. */
	public Value getProperty( String name ) {
		String property = properties.get( name );
		return property == null ? null : new Value( property );
	}

	/** The property of the field at the index; null when not set or the document holds no field there (-1). */
	public Value getProperty( int index, String name ) {
		return index < 0 || index >= names().size() ? null : getProperty( names().get( index ), name );
	}

	/** The property of the field at the index, or the default when it is not set. */
	public Value getProperty( int index, String name, Value defaultValue ) {
		Value property = getProperty( index, name );
		return property == null ? defaultValue : property;
	}

	/** The property of the document's field, as the project reads it (93 callers): null when not set. */
	public Value getProperty( String field, String name ) {
		return fieldProperties.get( field + "." + name );
	}

	/** The property of the document's field, or the default when it is not set. */
	public Value getProperty( String field, String name, Value defaultValue ) {
		Value property = getProperty( field, name );
		return property == null ? defaultValue : property;
	}

	/** The stand-in sends no change notifications, so switching them changes nothing. */
	public void setNotifyOn( boolean notify ) {
	}

	/** The document's property of the name, or the default when it is not set. */
	public String getPropertyString( String name, String defaultValue ) {
		return properties.getOrDefault( name, defaultValue );
	}

	/** Whether the field at the index may be edited: its Enabled property, true when not set. */
	public boolean isEnabled( int index ) {
		Value enabled = getProperty( index, "Enabled" );
		return enabled == null || enabled.booleanValue();
	}

	/** Whether the field must be filled: its Required property, else its template's. */
	public boolean isRequired( String field ) {
		Value required = getProperty( getIndex( field ), "Required" );
		return required != null ? required.booleanValue() : getTemplate().getField( field ).isRequired();
	}

	/** Whether the field is enabled, as isEnabled( index ) of its index. */
	public boolean isEnabled( String field ) {
		return isEnabled( getIndex( field ) );
	}

	/** Takes the property away from the field at the index; an index of no field changes nothing. */
	public void removeProperty( int index, String name ) {
		if( index >= 0 ) {
			fieldProperties.remove( names().get( index ) + "." + name );
		}
	}

	/** Takes the document's property away. */
	public void removeProperty( String name ) {
		properties.remove( name );
	}

	public void setProperty( String name, String value ) {
		properties.put( name, value );
	}

	/** A property of one field of the document, e.g. its caption. */
	public void setProperty( String name, Value value ) {
		properties.put( name, value.stringValue() );
	}

	public void setProperty( String name, int value ) {
		properties.put( name, String.valueOf( value ) );
	}

	public void setProperty( String name, boolean value ) {
		properties.put( name, String.valueOf( value ) );
	}

	/** A property of the field at the index. */
	public void setProperty( int index, String name, Value value ) {
		setProperty( getName( index ), name, value );
	}

	public void setProperty( String field, String name, Object value ) {
		fieldProperties.put( field + "." + name, value instanceof Value ? (Value) value : new Value( String.valueOf( value ) ) );
	}

	/** New or NeedInsert while not stored, Saved or NeedUpdate when stored, by whether values changed. */
	public ChangeState getChangeState() {
		boolean changed = false;
		for( Value value : values.values() ) {
			changed |= value.hasChanged();
		}
		if( getState() == 0 ) {
			return changed ? ChangeState.NeedInsert : ChangeState.New;
		}
		return changed ? ChangeState.NeedUpdate : ChangeState.Saved;
	}

	/** Whether the other document is this one: the same template and id. */
	public boolean equalKeys( Document other ) {
		return other != null && java.util.Objects.equals( type, other.type ) && java.util.Objects.equals( id, other.id );
	}

	/** The name of the document's template. */
	public String getDocumentType() {
		return type;
	}

	/** Whether views offer to delete the document: unless its property "ShowDelete" says no. */
	public boolean showDelete() {
		Value showDelete = getProperty( "ShowDelete" );
		return showDelete == null || showDelete.isNull() || showDelete.booleanValue();
	}

	/** The number of fields. */
	public int size() {
		return values.size();
	}

	/** 0 while the document is not stored, 1 when stored and unchanged, 2 when stored and changed. */
	public byte getState() {
		if( id == null || !application.getDefaultDatastore().contains( new DocumentLink( this ) ) ) {
			return 0;
		}
		for( Value value : values.values() ) {
			if( value.hasChanged() ) {
				return 2;
			}
		}
		return 1;
	}

	/** The colour the template gives the document's status; the stand-in's templates give none. */
	public java.awt.Color getStateColor() {
		return null;
	}

	/** The caption of the document's status (its "Status" field); null without one. */
	public LocalizedString getStateValue() {
		String status = stringValue( "Status" );
		return status == null || status.isEmpty() ? null : new LocalizedString( "Value.Status", status );
	}

	public DocumentValidity getValidity() {
		return validity;
	}

	/** The document's validity; with create, an empty one (OK) is made when it has none. */
	public DocumentValidity getValidity( boolean create ) {
		if( validity == null && create ) {
			validity = new DocumentValidity( this );
		}
		return validity;
	}

	public void setValidity( DocumentValidity validity ) {
		this.validity = validity;
	}

	/** With state 1 the document counts as stored and unchanged; the stand-in knows the other states from the datastore. */
	public void setState( byte state ) {
		if( state == 1 ) {
			setUnchanged();
		}
	}

	public void setUnchanged() {
		for( Value value : values.values() ) {
			value.setUnchanged();
		}
	}

	/** The document counts as not edited by the user: its values as unchanged. */
	public void setUntouched() {
		setUnchanged();
	}

	/** The value of the field at the index as getLocalizedValue( name ) gives it. */
	public String getLocalizedValue( int index ) {
		return getLocalizedValue( getName( index ) );
	}

	/** The field's value as the user reads it, translated. */
	public String getLocalizedValue( String name ) {
		return application.getCaption( "Value", stringValue( name ) );
	}

	/** The value as the field shows it, translated as getLocalizedValue( name ); a link as its document's caption. */
	public String getLocalizedValue( String name, Value value ) {
		return value.getType() == 8 ? application.getCaption( value.documentLinkValue(), false ) : application.getCaption( "Value", value.stringValue() );
	}

	/** Whether the field at the index describes the document: its property "Descriptive", else whether it is the name. */
	public boolean isDescriptive( int index ) {
		Value descriptive = getProperty( index, "Descriptive" );
		return descriptive != null ? descriptive.booleanValue() : "Name".equals( getName( index ) );
	}

	/** Whether the field at the index is a key of the template (field property "Key"). */
	public boolean isKey( int index ) {
		Value key = getProperty( index, "Key" );
		return key != null && key.booleanValue();
	}

	public boolean isKey( String field ) {
		return isKey( getIndex( field ) );
	}

	/** Whether the field at the index is stored with the document; the stand-in stores all it holds. */
	public boolean isPersistent( int index ) {
		return index >= 0 && index < size();
	}

	/** Whether the field at the index is shown: it exists and its property "Visible" isn't "0" or "false". */
	public boolean isVisible( int index, boolean inList, boolean forUser ) {
		if( index < 0 ) {
			return false;
		}
		Value visible = getProperty( index, "Visible" );
		return visible == null || !( "0".equals( visible.stringValue() ) || "false".equals( visible.stringValue() ) );
	}

	public boolean isVisible( String field ) {
		return isVisible( getIndex( field ), false, true );
	}

	/** Whether the document's validity holds no error. */
	public boolean isValid() {
		return validity == null || validity.isSaveable();
	}

	/** Marks the field in error with the message, in the document's validity. */
	public void markError( String field, LocalizeableObject message ) {
		if( validity == null ) {
			validity = new DocumentValidity( this );
		}
		validity.invalidateField( field, DocumentValidity.ERROR, message.toString( application ) );
	}

	/** Adds the message as a warning on the whole document to its validity; a warning does not stop a save. */
	public void markWarning( LocalizeableObject message ) {
		if( validity == null ) {
			validity = new DocumentValidity( this );
		}
		validity.invalidateDocument( DocumentValidity.WARNING, message.toString( application ) );
	}

	/** What the user reads of the document: its template and its name. */
	public String getDescription( boolean withType ) {
		return getTypeCaption() + " " + getDisplayName();
	}

	public String getDisplayName() {
		Value name = values.get( "Name" );
		return name != null && !name.isNull() ? name.stringValue() : String.valueOf( id );
	}

	/** The display name; the stand-in shows no template caption, so the flag changes nothing. */
	public String getDisplayName( boolean withType ) {
		return getDisplayName();
	}

	/**
	 * Computes the field's figure anew into the field. The host takes the figure from the field's
	 * definition in the template; the stand-in's templates define none, so the field keeps its value.
	 */
	public void recalculateFigure( String field, FigureAgeDefinition maxAge, boolean flat, boolean save, boolean force ) {
	}

	/**
	 * Computes the document's figures anew; true when one changed. The stand-in's templates define
	 * no figures, so none changes.
	 */
	public boolean recalculateFigures( FigureAgeDefinition maxAge, boolean onlyVisible, boolean recalculateOutdated ) {
		return false;
	}

	/** The host recomputes the access rights; the stand-in's datastore checks none, so nothing is kept. */
	public void rightsChanged() {
	}

	public void save() throws DatastoreException {
		application.getDefaultDatastore().save( this );
	}

	/** Stores the document without calling its template's listener. */
	public void saveQuietly() {
		application.getDefaultDatastore().store( this );
		setUnchanged();
	}

	/** Saves the document; true once it is stored. */
	public boolean save( boolean force ) throws DatastoreException, ApplicationException {
		save();
		return true;
	}

	public void set( String name, boolean value ) {
		setValue( name, value );
	}

	public void set( String name, DateTime value ) {
		setValue( name, value );
	}

	public void set( String name, DocumentLink value ) {
		setValue( name, value );
	}

	public void set( String name, String value ) {
		setValue( name, new Value( value ) );
	}

	/** Sets the field to the value. */
	public void set( String name, Value value ) {
		setValue( name, value );
	}

	/** Sets the field to the list. */
	public void set( String name, ValueList value ) {
		setValue( name, value );
	}

	public void setAccessRights( IndividualAccessRights accessRights ) {
		this.accessRights = accessRights;
	}

	/** Saves with the listeners called; the host's flags (checks, locking) are not kept apart. */
	public boolean save( boolean flag, boolean other ) throws DatastoreException, ApplicationException {
		save();
		return true;
	}

	public void delete() throws DatastoreException {
		application.getDefaultDatastore().delete( this );
	}

	/** Deletes the document with its listeners called, a copy going to the named archive, which the stand-in does not keep. */
	public void delete( String archive ) throws DatastoreException {
		delete();
	}

	/**
	 * As delete( archive ), the archive named ("Shredder"); the flags (access check, listeners) are the
	 * host's and change nothing here. Object, so that a null archive keeps meaning the container form.
	 */
	public void delete( boolean checkAccess, boolean callListeners, Object archive ) throws DatastoreException {
		delete();
	}

	/** As delete( checkAccess, callListeners, archive ). */
	public void remove( boolean checkAccess, boolean callListeners, String archive ) throws DatastoreException {
		delete( checkAccess, callListeners, archive );
	}

	/** Deletes the document with its listeners called; the stand-in keeps no archive copy. */
	public void delete( ArchiveManagerContainer archives ) throws DatastoreException, AccessException {
		delete();
	}

	/** Deletes the document with its listeners called; the stand-in keeps no archive copy. */
	public void delete( boolean checkAccess, boolean callListeners, ArchiveManagerContainer archives )
		throws DatastoreException, AccessException {
		delete();
	}

	/** Reads the stored state of this document back into it. */
	public void reload() throws DatastoreException {
		if( id == null ) {
			throw new DataNotFoundException( "Document is not stored: " + type );
		}
		Document stored = application.getDefaultDatastore().load( new DocumentLink( this ) );
		values.clear();
		values.putAll( stored.values );
	}

	@Override
	public String toString() {
		return type + ":" + id + values;
	}
}
