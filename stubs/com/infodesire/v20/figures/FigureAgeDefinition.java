// Stand-in for the host framework (com.infodesire), which can't be had: how old a cached figure may
// be. The stand-in's manager computes figures anew, so every age is met.
package com.infodesire.v20.figures;

public class FigureAgeDefinition {

	private final double maxAge;

	public FigureAgeDefinition( double maxAge ) {
		this.maxAge = maxAge;
	}
}
