// Stand-in for the host framework (com.infodesire), which can't be had: opens a selector for a
// collection field. The selector is a view holding the choice ("MultiSelect") and the target the
// picked entries go to ("IncludeTarget"); it is shown, not drawn.
package com.infodesire.v20.gui.multiselect;

import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.ServletApplication;

public final class MultiSelectUtils {

	private MultiSelectUtils() {
	}

	public static void createStandardSelector( ServletApplication application, DocumentField field, IncludeTarget target,
			View parent, StaticCollectionMultiSelect multiSelect ) {
		View selector = new View( application );
		selector.setCaption( multiSelect.getCaption().toString( application ) );
		selector.putData( "MultiSelect", multiSelect );
		selector.putData( "IncludeTarget", target );
		application.showView( selector );
	}
}
