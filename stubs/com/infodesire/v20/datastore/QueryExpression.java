// Stand-in for the host framework (com.infodesire), which can't be had: one condition of a query
// (field, operator, value), or several joined by and/or.
package com.infodesire.v20.datastore;

import com.infodesire.v20.document.Value;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QueryExpression {

	/** The operators by the codes the byte constructor takes. */
	private static final String[] OPERATORS = { "=", "!=", "<", "<=", ">", ">=", "contains", "~", "~*" };

	final String field;
	final String operator;
	final Value value;
	final String target;
	final boolean and;
	final List<QueryExpression> parts;
	boolean not;

	public QueryExpression( String field, String operator, Value value ) {
		this.field = field;
		this.operator = operator.toLowerCase();
		this.value = value;
		this.target = null;
		this.and = true;
		this.parts = null;
	}

	public QueryExpression( String field, byte operator, Value value ) {
		this( field, OPERATORS[operator], value );
	}

	/** The condition on a plain value: a value, a link, a truth value, a number or a date; anything else as its text. */
	public QueryExpression( String field, byte operator, Object value ) {
		this( field, OPERATORS[operator], value instanceof Value ? (Value) value
			: value instanceof com.infodesire.v20.document.DocumentLink ? new Value( (com.infodesire.v20.document.DocumentLink) value )
			: value instanceof Boolean ? new Value( (Boolean) value )
			: value instanceof Number ? new Value( ( (Number) value ).doubleValue() )
			: value instanceof com.infodesire.v20.util.DateTime ? new Value( (com.infodesire.v20.util.DateTime) value )
			: new Value( String.valueOf( value ) ) );
	}

	/** A join: the link field on the left leads to documents of the template on the right. */
	public QueryExpression( String field, String operator, String target ) {
		this.field = field;
		this.operator = operator;
		this.value = null;
		this.target = target;
		this.and = true;
		this.parts = null;
	}

	/** The same condition as the expression. */
	public QueryExpression( QueryExpression expression ) {
		this( true, expression );
	}

	/** The parts joined by and (true) or or (false). */
	public QueryExpression( boolean and, QueryExpression... parts ) {
		this( and, Arrays.asList( parts ) );
	}

	/** The parts joined by and (true) or or (false); with not the join is negated. */
	public QueryExpression( boolean and, QueryExpression[] parts, boolean not ) {
		this( and, Arrays.asList( parts ) );
		this.not = not;
	}

	public QueryExpression( boolean and, List<QueryExpression> parts ) {
		this.field = null;
		this.operator = null;
		this.value = null;
		this.target = null;
		this.and = and;
		this.parts = new ArrayList<>( parts );
	}

	/** Adds the part to the joined expression. */
	public void add( QueryExpression part ) {
		parts.add( part );
	}

	/**
	 * The expression as a row of tokens: conditions (FIELD), and/or/not and brackets around joined
	 * parts; with brackets false the outermost join has none, as has the single condition of a query
	 * (single).
	 */
	public List<QueryExpressionToken> flatten( boolean brackets, boolean single ) {
		List<QueryExpressionToken> tokens = new ArrayList<>();
		if( parts == null ) {
			tokens.add( new QueryExpressionToken( QueryExpressionToken.FIELD, this ) );
			return tokens;
		}
		if( not ) {
			tokens.add( new QueryExpressionToken( QueryExpressionToken.NOT, null ) );
		}
		boolean open = brackets || not || !single;
		if( open ) {
			tokens.add( new QueryExpressionToken( QueryExpressionToken.OPEN, null ) );
		}
		for( int i = 0; i < parts.size(); i++ ) {
			if( i > 0 ) {
				tokens.add( new QueryExpressionToken( and ? QueryExpressionToken.AND : QueryExpressionToken.OR, null ) );
			}
			tokens.addAll( parts.get( i ).flatten( true, false ) );
		}
		if( open ) {
			tokens.add( new QueryExpressionToken( QueryExpressionToken.CLOSE, null ) );
		}
		return tokens;
	}

	/** The field of the condition; null of joined parts. */
	public String getFieldName() {
		return field;
	}

	/** The value the condition compares with; the document (context of $parameters) is the host's. */
	public Value getValue( com.infodesire.v20.document.Document document ) {
		return value;
	}

	/** Whether the value meets this condition's operator and value. */
	public boolean holdsFor( Value actual ) {
		return Datastore.compare( actual, operator, value );
	}

	public static QueryExpression not( QueryExpression expression ) {
		QueryExpression negated = new QueryExpression( true, expression );
		negated.not = true;
		return negated;
	}
}
