// Stand-in for the host framework (com.infodesire), which can't be had: the document a row of a grid
// stands for, to load its choices in.
package com.infodesire.v20.document;

import com.infodesire.v20.util.lang.Nullable;

public interface LoadContext extends Nullable {

	/** The document of the grid's row; null when the row stands for none. */
	Document getContextDocument( int row );
}
