package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.ButtonComponent;

import java.util.Map;

/**
 * Lets the user select documents to create a new one from: a list view of the candidates
 * whose "Create" button fires the action with the documents selected.
 */
public final class SelectAndCreateUtil {

	private SelectAndCreateUtil() {
	}

	/** Shows the candidates, the list's properties (columns, sorting) set on the list. */
	public static void show( Application application, String action, CollectionDocument selection,
			Map<String, Value> listProperties ) {
		// The public form always uses the "Create" word for the button and caption.
		show( application, action, selection, listProperties, "Create" );
	}

	/** Shows the candidates in a view captioned and with a button named by the given word. */
	static void show( Application application, String action, CollectionDocument selection,
			Map<String, Value> listProperties, String button ) {
		// With no properties the list stays as it is. The properties are set on the given
		// collection itself, so the caller's object changes.
		if( listProperties != null ) {
			for( Map.Entry<String, Value> property : listProperties.entrySet() ) {
				selection.setProperty( property.getKey(), property.getValue() );
			}
		}
		View view = new View( application );
		view.setDocument( selection );
		// The caption is looked up under "Application" with the same word the button carries.
		view.setCaption( application.getCaption( "Application", button ) );
		ButtonComponent component = new ButtonComponent( button );
		// Pressing the button fires the caller's action on the list.
		component.setOnAction( action );
		view.install( component );
		application.show( view );
	}
}
