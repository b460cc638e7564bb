// Stand-in for the host framework (com.infodesire), which can't be had: the comparisons of a query
// expression, each with the operator the stand-in's query evaluator reads.
package com.infodesire.v20.common;

public class Comparator {

	public enum Type {
		ContainsElement( "contains" ),
		Equal( "=" );

		private final String operator;

		Type( String operator ) {
			this.operator = operator;
		}

		public String getOperator() {
			return operator;
		}
	}
}
