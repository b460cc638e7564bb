// Stand-in for the host framework (com.infodesire), which can't be had: the database the host keeps
// figure values in between runs. The stand-in keeps none there (the figures manager computes the
// values when asked), so recreating the database finds nothing to drop.
package com.infodesire.v20.figures.cache;

import com.infodesire.v20.application.components.ApplicationComponent;

public class PersistentFigureCache implements ApplicationComponent {

	/** Drops the kept figure values and makes the database anew; the stand-in keeps none. */
	public void recreateDatabase() {
	}
}
