// Stand-in for the host framework (com.infodesire), which can't be had: the view where the user
// runs an import. No GUI toolkit: the shown view is recorded; finishing an import hands the
// results to the post processor.
package com.infodesire.v20.importing.gui;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.importing.ImportConfigContainer;
import com.infodesire.v20.importing.ImportResult;
import com.infodesire.v20.importing.Importer;
import com.infodesire.v20.importing.PostProcessor;
import com.infodesire.v20.importing.ProviderContainer;

import java.util.List;

public class ImportView extends View {

	private final PostProcessor postProcessor;

	public ImportView( Application application, ImportConfigContainer configs, Importer importer, ProviderContainer providers,
		PostProcessor postProcessor ) {
		super( application );
		this.postProcessor = postProcessor;
	}

	/** The import has run: its documents, saved or not, go to the post processor. */
	public void finish( boolean saved, List<ImportResult> results ) {
		postProcessor.process( saved, results );
	}
}
