// Stand-in for the host framework (com.infodesire), which can't be had: a query for documents of a
// template; the in-memory datastore evaluates its conditions over the stored documents.
package com.infodesire.v20.datastore;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.multiclient.impl.AllClients;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

	private String documentType;
	private boolean accessControl = true;
	private boolean caseSensitive = true;
	private String freetext;
	private String name;
	private final Map<String, Value> specialProperties = new java.util.HashMap<>();
	private Comparator<Document> sorting;
	final java.util.LinkedHashMap<String, Boolean> fieldSorting = new java.util.LinkedHashMap<>();
	final List<QueryExpression> expressions = new ArrayList<>();
	/** The templates added after the first one (see addType), whose documents the query finds too. */
	final List<String> moreTypes = new ArrayList<>();

	/** The conditions joined by and. */
	public static QueryExpression and( QueryExpression... expressions ) {
		return new QueryExpression( true, expressions );
	}

	/** A query for documents of the type; with accessControl only those the user may read. */
	public static Query create( boolean accessControl, String documentType ) {
		Query query = new Query();
		query.setAccessControl( accessControl );
		query.setDocumentType( documentType );
		return query;
	}

	/** A query for the documents of the type the user may read. */
	public static Query create( String documentType ) {
		return create( true, documentType );
	}

	/** As exp( field, operator, value ) with the comparison's operator. */
	public static QueryExpression exp( String field, com.infodesire.v20.common.Comparator.Type comparison, Value value ) {
		return exp( field, comparison.getOperator(), value );
	}

	public static QueryExpression exp( String field, String operator, Value value ) {
		return new QueryExpression( field, operator, value );
	}

	/** The condition, or with not its negation. */
	public static QueryExpression exp( String field, String operator, Value value, boolean not ) {
		return not ? QueryExpression.not( exp( field, operator, value ) ) : exp( field, operator, value );
	}

	/** A join: the link field leads to documents of the template named. */
	public static QueryExpression exp( String field, String operator, String target ) {
		return new QueryExpression( field, operator, target );
	}

	/** The condition at the index. */
	public QueryExpression get( int index ) {
		return expressions.get( index );
	}

	/** Whether the document meets the query's conditions. */
	public boolean evaluateDocument( Document document ) {
		return com.infodesire.v20.application.Server.getServer().getApplication().getDefaultDatastore().meets( this, document );
	}

	/** Whether one of the document's text values holds the free text (none set: every document). */
	boolean matchesFreetext( Document document ) {
		if( freetext == null || freetext.isEmpty() ) {
			return true;
		}
		String text = caseSensitive ? freetext : freetext.toLowerCase();
		for( String name : document.names() ) {
			String value = document.stringValue( name );
			if( ( caseSensitive ? value : value.toLowerCase() ).contains( text ) ) {
				return true;
			}
		}
		return false;
	}

	/** Sorts next by the field, ascending. */
	public void ascend( String field ) {
		sort( field, true );
	}

	public void setAccessControl( boolean accessControl ) {
		this.accessControl = accessControl;
	}

	/** The number of conditions. */
	public int size() {
		return expressions.size();
	}

	/** Sorts the result by the field, after the fields named before. */
	public void sort( String field, boolean ascending ) {
		fieldSorting.put( field, ascending );
	}

	public void setCaseSensitive( boolean caseSensitive ) {
		this.caseSensitive = caseSensitive;
	}

	/** The stand-in serves one client: every query sees its documents. */
	public void setClientAccess( AllClients access ) {
	}

	/** The stand-in keeps all documents in one datastore, whichever is named. */
	public void setDatastore( String datastoreName ) {
	}

	/** Stored documents are distinct already. */
	public void setDistinct( boolean distinct ) {
	}

	public void setFreetext( String freetext ) {
		this.freetext = freetext;
	}

	/** The negation of the condition. */
	public static QueryExpression not( QueryExpression expression ) {
		return QueryExpression.not( expression );
	}

	/** The conditions joined by or. */
	public static QueryExpression or( Collection<QueryExpression> expressions ) {
		return new QueryExpression( false, new ArrayList<>( expressions ) );
	}

	/** The conditions joined by or. */
	public static QueryExpression or( QueryExpression... expressions ) {
		return or( java.util.Arrays.asList( expressions ) );
	}

	/** The name the query's result is shown under. */
	public void setName( String name ) {
		this.name = name;
	}

	/** Options of the host's SQL layer (e.g. SQL_LoadAll); the in-memory datastore loads all anyway. */
	public void setSpecialProperty( String name, Value value ) {
		specialProperties.put( name, value );
	}

	public void setSorting( Comparator<Document> sorting ) {
		this.sorting = sorting;
	}

	/** Puts the documents in the query's order, if it has one. */
	void sort( List<Document> documents ) {
		if( sorting != null ) {
			documents.sort( sorting );
		}
	}

	public void setType( String documentType ) {
		setDocumentType( documentType );
	}

	public void setDocumentType( String documentType ) {
		this.documentType = documentType;
	}

	/** The template set, else the one named before the dot of the first condition's field. */
	public String getDocumentType() {
		if( documentType == null ) {
			for( QueryExpression expression : expressions ) {
				if( expression.field != null && expression.field.contains( "." ) ) {
					return expression.field.substring( 0, expression.field.indexOf( '.' ) );
				}
			}
		}
		return documentType;
	}

	/** The option of the name set by setSpecialProperty; null when none is. */
	public Value getSpecialProperty( String name ) {
		return specialProperties.get( name );
	}

	public String getType() {
		return getDocumentType();
	}

	/** Puts the inputs in place of the conditions' $name values. */
	/** The query as text: the template, then its conditions joined by and. */
	public String toIdql() {
		StringBuilder idql = new StringBuilder( String.valueOf( documentType ) );
		for( int i = 0; i < expressions.size(); i++ ) {
			idql.append( i == 0 ? " where " : " and " ).append( idql( expressions.get( i ) ) );
		}
		return idql.toString();
	}

	private static String idql( QueryExpression expression ) {
		if( expression.parts == null ) {
			String right = expression.value == null ? expression.target : expression.value.isNull() ? "null" : "'" + expression.value.stringValue() + "'";
			return expression.field + " " + expression.operator + " " + right;
		}
		StringBuilder text = new StringBuilder( expression.not ? "not (" : "(" );
		for( int i = 0; i < expression.parts.size(); i++ ) {
			text.append( i == 0 ? "" : expression.and ? " and " : " or " ).append( idql( expression.parts.get( i ) ) );
		}
		return text.append( ")" ).toString();
	}

	public void replaceDefaultParameters( Map<String, Value> inputs ) {
		for( int i = 0; i < expressions.size(); i++ ) {
			QueryExpression expression = expressions.get( i );
			String text = expression.value == null ? "" : expression.value.stringValue();
			if( text.startsWith( "$" ) && inputs.containsKey( text.substring( 1 ) ) ) {
				QueryExpression replaced = new QueryExpression( expression.field, expression.operator, inputs.get( text.substring( 1 ) ) );
				replaced.not = expression.not;
				expressions.set( i, replaced );
			}
		}
	}

	public void add( QueryExpression expression ) {
		expressions.add( expression );
	}

	public void addQueryExpression( QueryExpression expression ) {
		expressions.add( expression );
	}

	/** Lets the query find the documents of the template too; the first template added is its document type. */
	public void addType( String documentType ) {
		if( this.documentType == null ) {
			this.documentType = documentType;
		} else {
			moreTypes.add( documentType );
		}
	}

	public void add( String field, String operator, Value value ) {
		add( new QueryExpression( field, operator, value ) );
	}

	public void add( String field, String operator, String target ) {
		add( new QueryExpression( field, operator, target ) );
	}
}
