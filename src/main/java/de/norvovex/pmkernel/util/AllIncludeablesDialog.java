package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.RapidView;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.file.EasyFile;

import java.io.IOException;
import java.util.Set;

/**
 * A dialog offering all a header may include, one list a kind in the fields of its document, laid
 * out by the layout file with the screens of the lists shown switched on; its actions go to the
 * listener given (none: to the listener of its document's template).
 */
public class AllIncludeablesDialog extends View {

	private final EasyFile layout;
	private final Set<String> screens;

	public AllIncludeablesDialog( Application application, Document container, ExtendedActionListener listener,
			EasyFile layout, Set<String> screens ) {
		super( application );
		// The document and the listener are taken at construction. The layout is only applied when
		// runRav is called.
		setDocument( container );
		setActionListener( listener );
		this.layout = layout;
		this.screens = screens;
	}

	/** Lays the dialog out by its layout file, the screens of its lists switched on. */
	public void runRav() throws IOException {
		// The layout is read from the file's path on every call, and read failures come out as
		// IOException. The screens set is passed on as given.
		new RapidView( application, this, layout.getFile().getPath(), screens ).install( this );
	}
}
