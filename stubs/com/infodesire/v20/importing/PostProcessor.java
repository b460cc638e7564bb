// Stand-in for the host framework (com.infodesire), which can't be had: called when an import has
// finished, with whether its documents were saved and the documents made.
package com.infodesire.v20.importing;

import java.util.List;

public interface PostProcessor {

	void process( boolean saveImports, List<ImportResult> allResults );
}
