package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Value;

import java.util.Map;

/**
 * Lets the user select documents to include into the current one: a list view of the candidates
 * whose "Include" button fires the action with the documents selected.
 */
public final class SelectAndIncludeUtil {

	private SelectAndIncludeUtil() {
	}

	/** Shows the candidates, the list's properties (columns, sorting) set on the list. */
	public static void show( Application application, String action, CollectionDocument selection,
			Map<String, Value> listProperties ) {
		// Same list view as SelectAndCreateUtil's, with "Include" as button and caption word. The
		// overload taking the word is package-private, so this class must stay in that package.
		SelectAndCreateUtil.show( application, action, selection, listProperties, "Include" );
	}
}
