// Stand-in for the host framework (com.infodesire), which can't be had: the in-memory datastore.
// Documents are kept as copies by template and id; saving and deleting call the backend listener
// of the document's template at the moments its commands name.
package com.infodesire.v20.datastore;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

public class Datastore {

	private final String name;
	/** The application the datastore serves; a datastore of its own (AbstractDatastore) reads it too. */
	protected final Application application;
	private final Map<String, Map<String, Document>> documents = new LinkedHashMap<>();
	private final AtomicLong ids = new AtomicLong();
	private volatile boolean actionsActive = true;
	private final ThreadLocal<Set<DocumentLink>> saving = ThreadLocal.withInitial( HashSet::new );
	/** The links keeping a document loaded through them while a save or delete is under way; null when none is. */
	private final ThreadLocal<List<DocumentLink>> keeping = new ThreadLocal<>();

	public Datastore( String name, Application application ) {
		this.name = name;
		this.application = application;
	}

	/** Brings the stored documents in line with their templates (see Document.checkStructure). */
	public synchronized void checkStructure( boolean repair, boolean log ) {
		for( Map<String, Document> stored : documents.values() ) {
			for( Document document : stored.values() ) {
				document.checkStructure( repair, log );
			}
		}
	}

	public boolean actionsActivated() {
		return actionsActive;
	}

	public CollectionDocument query( Query query ) {
		return perform( query );
	}

	/** Hands the documents the query finds to the iterator, one by one, until it answers false. */
	public void query( Query query, QueryIterator iterator ) {
		for( Document document : perform( query ) ) {
			if( !iterator.iterate( document, true ) ) {
				break;
			}
		}
	}

	/** Switches the calls of the templates' listeners on or off. */
	public void activateActions( boolean active ) {
		actionsActive = active;
	}

	public boolean isActionsActive() {
		return actionsActive;
	}

	/** Drops what the links kept when the outermost save or delete ends. */
	private void dropLoaded( boolean outermost ) {
		if( outermost ) {
			keeping.get().forEach( link -> link.setDocument( null ) );
			keeping.remove();
		}
	}

	/**
	 * Keeps the document on the link it was loaded through while a save or delete is under way, as
	 * the host's link keeps it until setDocument( null ); other jobs load anew each time.
	 */
	public void keep( DocumentLink link, Document document ) {
		if( link != null && keeping.get() != null ) {
			link.setDocument( document );
			keeping.get().add( link );
		}
	}

	/** Starts keeping loaded documents on their links; true for the outermost save or delete. */
	private boolean keepLoaded() {
		if( keeping.get() != null ) {
			return false;
		}
		keeping.set( new ArrayList<>() );
		return true;
	}

	public Application getApplication() {
		return application;
	}

	public String getName() {
		return name;
	}

	public String nextId() {
		return String.valueOf( ids.incrementAndGet() );
	}

	public synchronized Document load( DocumentLink link ) throws DataNotFoundException {
		Document stored = link == null ? null : documents.getOrDefault( link.getType(), Map.of() ).get( link.getId() );
		if( stored == null ) {
			throw new DataNotFoundException( "No document " + link );
		}
		Document copy = new Document( stored, true, true );
		copy.setUnchanged();
		return copy;
	}

	/** Whether the document meets the query's conditions, whatever its template. */
	public synchronized boolean meets( Query query, Document document ) {
		Map<String, Document> joined = new LinkedHashMap<>();
		joined.put( document.getType(), document );
		return matches( true, query.expressions, joined ) && query.matchesFreetext( document );
	}

	/** Whether the query finds a document. */
	public boolean hasResult( Query query ) {
		return perform( query ).getDocumentCount() > 0;
	}

	/**
	 * Checks, then inserts or updates the document, calling its template's listener around it;
	 * while actions are switched off it is stored without them, and so is a document saved again
	 * by a listener while its own save is under way.
	 */
	public void save( Document document ) throws DatastoreException {
		DocumentLink link = document.createDocumentLink();
		if( !actionsActive || !saving.get().add( link ) ) {
			store( document );
			document.setUnchanged();
			return;
		}
		boolean outermost = keepLoaded();
		try {
			boolean insert = document.getId() == null || !contains( link );
			document.setSavedFrom( java.util.Optional.ofNullable( insert ? null : load( link ) ) );
			document.setValidity( null );
			application.fireTemplateEvent( document, "ValidityChecking" );
			DocumentValidity validity = document.getValidity();
			if( validity != null && !validity.isSaveable() ) {
				throw new DatastoreException( "Document not saveable: " + validity );
			}
			application.fireTemplateEvent( document, insert ? "BeforeInsert" : "BeforeUpdate" );
			store( document );
			application.fireTemplateEvent( document, insert ? "AfterInsert" : "AfterUpdate" );
			document.setUnchanged();
		} finally {
			document.setSavedFrom( null );
			saving.get().remove( link );
			dropLoaded( outermost );
		}
	}

	/** Gives the listeners back the state they had before stopEvents(). */
	public void restartEvents( StopEvents stop ) {
		stop.restart();
	}

	/** Stops the calls of the templates' listeners until the answer's restart(). */
	public StopEvents stopEvents() {
		return new StopEvents( this );
	}

	/** Stores the document as it is, calling no listener; its "Id" field holds its id, as the host keeps it. */
	public synchronized void store( Document document ) {
		document.setValue( "Id", new Value( document.createDocumentLink().getId() ) );
		Document copy = new Document( document, true, true );
		copy.setId( document.createDocumentLink().getId() );
		documents.computeIfAbsent( document.getType(), key -> new LinkedHashMap<>() ).put( copy.getId(), copy );
		listInParents( copy, document.getCreatedIn() );
	}

	/**
	 * Lists the document in each stored document it links to, and in the document whose
	 * createNew( field ) made it, as the host lists the documents that link to a parent (see listIn).
	 */
	private void listInParents( Document document, Document createdIn ) {
		for( String name : document.names() ) {
			DocumentLink to = document.getValue( name ).getType() == Value.DOCUMENT_LINK ? document.documentLinkValue( name ) : null;
			Document stored = to == null || to.getId() == null ? null : documents.getOrDefault( to.getType(), Map.of() ).get( to.getId() );
			if( stored != null ) {
				listIn( stored, document, name );
				if( createdIn != null && new DocumentLink( createdIn ).equals( to ) ) {
					listIn( createdIn, document, name );
				}
			}
		}
	}

	/**
	 * Lists the document, linking to the parent by the field of the name, in each of the parent's
	 * fields that holds a list of its type (a field whose AllowedDocumentType names it, else
	 * Document.collectionType, linked by the field Document.collectionLink names where it names one),
	 * unless listed there.
	 */
	private static void listIn( Document parent, Document document, String name ) {
		Value link = new Value( document.createDocumentLink() );
		for( String field : parent.names() ) {
			Value allowed = parent.getProperty( field, "AllowedDocumentType" );
			String type = allowed != null ? allowed.stringValue() : Document.collectionType( field );
			String back = Document.collectionLink( field );
			Value list = parent.getValue( field );
			if( !field.equals( type ) && type.equals( document.getType() ) && ( back == null || back.equals( name ) )
					&& ( list.isNull() || list.getType() == Value.COLLECTION )
					&& !list.collectionValue().contains( link ) ) {
				list.collectionValue().add( link );
			}
		}
	}

	/** Deletes the document, calling its template's listener around it while actions are switched on. */
	/** Deletes the document as delete( document ), a copy going to the named archive, which the stand-in does not keep. */
	public void delete( Document document, String archive ) throws DatastoreException {
		delete( document );
	}

	public void delete( Document document ) throws DatastoreException {
		boolean outermost = keepLoaded();
		try {
			deleteListened( document );
		} finally {
			dropLoaded( outermost );
		}
	}

	private void deleteListened( Document document ) throws DatastoreException {
		application.currentTransaction().setDeleting( document );
		if( actionsActive ) {
			application.fireTemplateEvent( document, "BeforeDelete" );
		}
		synchronized( this ) {
			Map<String, Document> ofType = documents.get( document.getType() );
			if( ofType == null || ofType.remove( document.getId() ) == null ) {
				throw new DataNotFoundException( "No document " + document.getType() + ":" + document.getId() );
			}
		}
		if( actionsActive ) {
			application.fireTemplateEvent( document, "AfterDelete" );
		}
	}

	public synchronized boolean contains( DocumentLink link ) {
		return documents.getOrDefault( link.getType(), Map.of() ).containsKey( link.getId() );
	}

	/** The stored documents of the query's templates that meet all its conditions, in the query's sorting. */
	public synchronized CollectionDocument perform( Query query ) {
		CollectionDocument result = new CollectionDocument( application );
		List<String> types = new ArrayList<>( query.moreTypes );
		types.add( 0, query.getDocumentType() );
		for( String type : types ) {
			for( Document stored : new ArrayList<>( documents.getOrDefault( type, Map.of() ).values() ) ) {
				if( meets( query, stored ) ) {
					Document copy = new Document( stored, true, true );
					copy.setUnchanged();
					result.addDocument( copy );
				}
			}
		}
		Comparator<Document> order = ( a, b ) -> 0;
		for( Map.Entry<String, Boolean> key : query.fieldSorting.entrySet() ) {
			Comparator<Document> byKey = Comparator.comparing( document -> document.getValue( key.getKey() ) );
			order = order.thenComparing( key.getValue() ? byKey : byKey.reversed() );
		}
		result.getDocuments().sort( order );
		query.sort( result.getDocuments() );
		return result;
	}

	private boolean matches( boolean and, List<QueryExpression> expressions, Map<String, Document> joined ) {
		for( QueryExpression expression : expressions ) {
			if( expression == null ) {
				continue;
			}
			boolean match = matches( expression, joined );
			if( and && !match ) {
				return false;
			}
			if( !and && match ) {
				return true;
			}
		}
		return and || expressions.isEmpty();
	}

	private boolean matches( QueryExpression expression, Map<String, Document> joined ) {
		if( expression.parts != null ) {
			return expression.not != matches( expression.and, expression.parts, joined );
		}
		if( expression.target != null && !expression.operator.equals( "->" ) ) {
			// a comparison with another field, of the queried or a joined document; never met by an empty one
			Value actual = resolve( expression.field, joined );
			Value other = resolve( expression.target, joined );
			return other != null && !other.isNull() && compare( actual == null ? new Value() : actual, expression.operator, other );
		}
		if( expression.target != null ) {
			Value link = resolve( expression.field, joined );
			Document target = link == null ? null : linked( link );
			joined.put( expression.target, target );
			return target != null;
		}
		Value actual = resolve( expression.field, joined );
		return compare( actual == null ? new Value() : actual, expression.operator, expression.value );
	}

	/** "Field", "Template.Field" of the queried or a joined document, or "Link.Field" through a link. */
	private Value resolve( String path, Map<String, Document> joined ) {
		Document document = joined.values().iterator().next();
		String[] steps = path.split( "\\." );
		int start = 0;
		if( steps.length > 1 && joined.containsKey( steps[0] ) ) {
			document = joined.get( steps[0] );
			start = 1;
		}
		for( int i = start; document != null && i < steps.length - 1; i++ ) {
			document = linked( document.getValue( steps[i] ) );
		}
		return document == null ? null : document.getValue( steps[steps.length - 1] );
	}

	private Document linked( Value link ) {
		DocumentLink target = link.documentLinkValue();
		return target == null ? null : documents.getOrDefault( target.getType(), Map.of() ).get( target.getId() );
	}

	static boolean compare( Value actual, String operator, Value expected ) {
		// an empty text stands for an empty field, as "" does in the host's queries
		if( expected == null || expected.isNull() || "".equals( expected.getValue() ) ) {
			boolean isNull = actual.isNull() || "".equals( actual.getValue() ) || ( actual.getValue() instanceof ValueList && actual.collectionValue().isEmpty() );
			return operator.equals( "=" ) || operator.equals( "==" ) ? isNull : !isNull;
		}
		switch( operator ) {
			case "=":
			case "==":
				return actual.getValue() instanceof ValueList ? actual.collectionValue().contains( expected ) : actual.equals( expected );
			case "!=":
			case "<>":
				return !actual.equals( expected );
			case "<": return !actual.isNull() && actual.compareTo( expected ) < 0;
			case "<=": return !actual.isNull() && actual.compareTo( expected ) <= 0;
			case ">": return !actual.isNull() && actual.compareTo( expected ) > 0;
			case ">=": return !actual.isNull() && actual.compareTo( expected ) >= 0;
			case "contains":
				return actual.getValue() instanceof ValueList ? actual.collectionValue().contains( expected )
					: actual.stringValue().contains( expected.stringValue() );
			case "->": // the link field leads to the document given
				return actual.equals( expected );
			case "~": return like( actual.stringValue(), expected.stringValue(), 0 );
			case "~*": return like( actual.stringValue(), expected.stringValue(), Pattern.CASE_INSENSITIVE );
			default: throw new IllegalArgumentException( "Unknown operator " + operator );
		}
	}

	/** A pattern with % for any text and _ for one character. */
	private static boolean like( String text, String pattern, int flags ) {
		StringBuilder regex = new StringBuilder();
		for( char c : pattern.toCharArray() ) {
			regex.append( c == '%' ? ".*" : c == '_' ? "." : Pattern.quote( String.valueOf( c ) ) );
		}
		return Pattern.compile( regex.toString(), flags | Pattern.DOTALL ).matcher( text ).matches();
	}
}
