// Stand-in for the host framework (com.infodesire), which can't be had: the look (colours, sizes) the
// application's views are drawn in; there is no GUI toolkit, so it only stands for that setting.
package com.infodesire.v20.gui;

import com.infodesire.v20.application.Application;

import java.awt.Color;

public class VisualConfig {

	private static final VisualConfig INSTANCE = new VisualConfig();

	/** The colour errors are shown in: red. */
	public Color getErrorColor() {
		return Color.RED;
	}

	/** The colour notes are shown in: blue. */
	public Color getInfoColor() {
		return Color.BLUE;
	}

	/** The colour warnings are shown in: orange. */
	public Color getWarningColor() {
		return Color.ORANGE;
	}

	/** The look of the application's views; one for all here. */
	public static VisualConfig getInstance( Application application ) {
		return INSTANCE;
	}
}
