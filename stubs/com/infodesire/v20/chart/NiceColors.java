// Stand-in for the host framework (com.infodesire), which can't be had: distinct colours for the
// series of a chart, repeated after the last.
package com.infodesire.v20.chart;

import java.awt.Color;

public class NiceColors {

	private static final Color[] COLORS = { new Color( 0x4e79a7 ), new Color( 0xf28e2b ), new Color( 0x59a14f ),
		new Color( 0xedc948 ), new Color( 0xb07aa1 ), new Color( 0x76b7b2 ), new Color( 0xff9da7 ), new Color( 0x9c755f ) };

	/** The colour of the series of the index (from 0). */
	public static Color getColor( int index ) {
		return COLORS[Math.floorMod( index, COLORS.length )];
	}
}
