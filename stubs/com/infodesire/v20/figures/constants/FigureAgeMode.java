// Stand-in for the host framework (com.infodesire), which can't be had: how old a figure may be when
// it is read.
package com.infodesire.v20.figures.constants;

public final class FigureAgeMode {

	/** Computed now. */
	public static final byte CURRENT = 0;

	/** As old as the view shows it. */
	public static final byte VIEW_DISPLAY = 1;

	private FigureAgeMode() {
	}
}
