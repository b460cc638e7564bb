// Stand-in for the host framework (com.infodesire), which can't be had: one token of a flattened query
// expression: a condition (type FIELD, with its expression), an operator or a bracket.
package com.infodesire.v20.datastore;

public class QueryExpressionToken {

	public static final int AND = 1;
	public static final int OR = 2;
	public static final int NOT = 3;
	public static final int OPEN = 4;
	public static final int CLOSE = 5;
	public static final int FIELD = 6;

	public final int type;
	public final QueryExpression queryExpression;

	public QueryExpressionToken( int type, QueryExpression queryExpression ) {
		this.type = type;
		this.queryExpression = queryExpression;
	}
}
