// Stand-in for the host framework (com.infodesire), which can't be had: a quotient kept as its
// dividend and divisor.
package com.infodesire.v20.util.math;

public class Quotient {

	private final double dividend;
	private final double divisor;

	public Quotient( double dividend, double divisor ) {
		this.dividend = dividend;
		this.divisor = divisor;
	}
}
