// Stand-in for the host framework (com.infodesire), which can't be had: a quotient kept as its dividend
// and divisor, e.g. a workload as the hours planned over the hours available.
package com.infodesire.v20.util.math;

public class Quotient {

	private final double dividend;
	private final double divisor;

	/** Nothing over nothing: 0 / 0. */
	public Quotient() {
		this( 0.0, 0.0 );
	}

	public Quotient( double dividend, double divisor ) {
		this.dividend = dividend;
		this.divisor = divisor;
	}

	/** Whether the divisor is 0, so the quotient has no value. */
	public boolean divisionByZero() {
		return divisor == 0.0;
	}

	/** The dividend divided by the divisor. */
	public double doubleValue() {
		return dividend / divisor;
	}

	public double getDividend() {
		return dividend;
	}

	public double getDivisor() {
		return divisor;
	}
}
