// Stand-in for the host framework (com.infodesire), which can't be had: a query for documents of a
// template; the in-memory datastore evaluates its conditions over the stored documents.
package com.infodesire.v20.datastore;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.multiclient.impl.AllClients;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query {

	private String documentType;
	private boolean accessControl = true;
	final List<QueryExpression> expressions = new ArrayList<>();

	/** A query for documents of the template; the stand-in's queries are never distinct. */
	public static Query create( boolean distinct, String documentType ) {
		Query query = new Query();
		query.setDocumentType( documentType );
		return query;
	}

	public static QueryExpression exp( String field, String operator, Value value ) {
		return new QueryExpression( field, operator, value );
	}

	public void setAccessControl( boolean accessControl ) {
		this.accessControl = accessControl;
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

	public String getType() {
		return getDocumentType();
	}

	/** Puts the inputs in place of the conditions' $name values. */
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

	public void add( String field, String operator, Value value ) {
		add( new QueryExpression( field, operator, value ) );
	}

	public void add( String field, String operator, String target ) {
		add( new QueryExpression( field, operator, target ) );
	}
}
