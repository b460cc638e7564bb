// Stand-in for the host framework (com.infodesire), which can't be had: moves documents of the
// earlier user interface on, here only the figures of a document.
package com.infodesire.v20.gui.gui5.migration;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

public final class Migration {

	private Migration() {
	}

	/** Computes the document's figures anew, outdated ones too when forced, and saves it when one changed. */
	public static void recalculateFigures( Application application, Document document, boolean force ) {
		if( document.recalculateFigures( null, false, force ) ) {
			document.saveQuietly();
		}
	}
}
