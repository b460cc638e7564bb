// Stand-in for the host framework (com.infodesire), which can't be had: a list of documents, as a
// query answers it.
package com.infodesire.v20.document;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.template.DocumentTemplate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectionDocument extends Document implements Iterable<Document> {

	private final List<Document> documents = new ArrayList<>();
	/** The entries last handed out, kept with their selection while the documents stay the same. */
	private Value entries;

	public CollectionDocument( Application application ) {
		super( application, "Collection" );
	}

	/** An empty list; the flag is a host list option the stand-in's lists do without. */
	public CollectionDocument( Application application, boolean option ) {
		this( application );
	}

	/** An empty named list; the flag is a host list option the stand-in's lists do without. */
	public CollectionDocument( Application application, String name, boolean option ) {
		this( application );
	}

	public CollectionDocument( Application application, List<Document> documents ) {
		this( application );
		this.documents.addAll( documents );
	}

	/** An empty named list. */
	public CollectionDocument( Application application, String name ) {
		this( application );
	}

	/** The named list of the linked documents; a link that does not resolve is left out. */
	public CollectionDocument( Application application, String name, ValueList links ) {
		this( application );
		for( Value link : links ) {
			try {
				addDocument( application.getDocument( link.documentLinkValue() ) );
			} catch( Exception ex ) {
				application.log( ex );
			}
		}
	}

	/** A list of the documents the other list holds ("Entries"). */
	public CollectionDocument( Document other ) {
		this( other.getApplication(), "", other.collectionValue( "Entries" ) );
	}

	/** Links to the documents of the list, in its order. */
	public ValueList getCollection() {
		ValueList links = new ValueList();
		for( Document document : documents ) {
			links.add( document.createDocumentLink() );
		}
		return links;
	}

	/**
	 * The list's entries, as links, under "Entries": the same list, with what is selected in it, while
	 * the documents stay the same; other names as any document's.
	 */
	@Override
	public Value getValue( String name ) {
		if( "Entries".equals( name ) && ( entries == null || !entries.collectionValue().equals( getCollection() ) ) ) {
			entries = new Value( getCollection() );
		}
		return "Entries".equals( name ) ? entries : super.getValue( name );
	}

	/** The documents of the collection that meet the query's conditions, in their order. */
	public CollectionDocument filterDocuments( com.infodesire.v20.datastore.Query query ) {
		CollectionDocument met = new CollectionDocument( getApplication() );
		for( Document document : documents ) {
			if( getApplication().getDefaultDatastore().meets( query, document ) ) {
				met.addDocument( document );
			}
		}
		return met;
	}

	/** As filterDocuments( query ). */
	public CollectionDocument filterDocuments2( com.infodesire.v20.datastore.Query query ) {
		return filterDocuments( query );
	}

	/** Takes the document out of the list: the entry that is it, or else the first of its key (template and id). */
	public void removeDocument( Document document ) {
		if( !documents.remove( document ) && document.getId() != null ) {
			documents.stream().filter( document::equalKeys ).findFirst().ifPresent( documents::remove );
		}
	}

	/** The documents of the type. */
	public CollectionDocument getDocumentsOfType( String type ) {
		CollectionDocument ofType = new CollectionDocument( getApplication() );
		for( Document document : documents ) {
			if( type.equals( document.getType() ) ) {
				ofType.addDocument( document );
			}
		}
		return ofType;
	}

	/** The document at the index, as getDocument( index ). */
	public Document get( int index ) {
		return getDocument( index );
	}

	public int getDocumentCount() {
		return documents.size();
	}

	public Document getDocument( int index ) {
		return documents.get( index );
	}

	/** The document at the index, as getDocument( index ); the flags are the host's and change nothing here. */
	public Document getDocument( int index, boolean flag, boolean other ) {
		return getDocument( index );
	}

	public DocumentLink getDocumentLink( int index ) {
		return documents.get( index ).createDocumentLink();
	}

	/** Adds the documents of the other list; the flag is the host's and changes nothing here. */
	public void add( CollectionDocument other, boolean flag ) {
		documents.addAll( other.documents );
	}

	/** As add( other, flag ); the mode is the host's and changes nothing here. */
	public void add( CollectionDocument other, boolean flag, byte mode ) {
		add( other, flag );
	}

	/** Adds the linked document; a link that does not resolve is left out. */
	public void addDocumentLink( DocumentLink link ) {
		try {
			addDocument( getApplication().getDocument( link ) );
		} catch( Exception ex ) {
			getApplication().log( ex );
		}
	}

	public void addDocument( Document document ) {
		documents.add( document );
	}

	/** As addDocument( document ); the mode is the host's and changes nothing here. */
	public void addDocument( Document document, byte mode ) {
		addDocument( document );
	}

	/** The templates of the list's documents by name, in the order they first occur. */
	public static Map<String, DocumentTemplate> getTemplates( CollectionDocument list ) {
		Map<String, DocumentTemplate> templates = new LinkedHashMap<>();
		for( Document document : list.documents ) {
			templates.computeIfAbsent( document.getType(), type -> list.getApplication().getTemplate( type ) );
		}
		return templates;
	}

	@Override
	public Iterator<Document> iterator() {
		return documents.iterator();
	}

	/** Puts the list's documents in the comparator's order. */
	public void sort( Comparator<? super Document> comparator ) {
		documents.sort( comparator );
	}

	public List<Document> toList() {
		return new ArrayList<>( documents );
	}

	public List<Document> getDocuments() {
		return documents;
	}
}
