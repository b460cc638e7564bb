package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

import de.norvovex.projectile.TestServer;

/** Documents and views for the view listener tests. */
final class ViewTests {

	private ViewTests() {
	}

	/** A stored document of the type with the given names and values. */
	static Document saved( Application application, String type, Object... values ) throws Exception {
		Document document = application.createDocument( type );
		// Values alternate between name and value. An odd count fails with an
		// ArrayIndexOutOfBoundsException. A value of an unlisted type, such as Integer, fails the
		// String cast.
		for( int i = 0; i < values.length; i += 2 ) {
			Object value = values[i + 1];
			document.setValue( (String) values[i], value instanceof Value ? (Value) value
				: value instanceof Document ? new Value( ( (Document) value ).createDocumentLink() )
				: value instanceof Double ? new Value( (Double) value )
				: value instanceof Boolean ? new Value( (Boolean) value ) : new Value( (String) value ) );
		}
		TestServer.save( document );
		return document;
	}

	/** A view of the document after the action ran on it. */
	static View act( Document document, String command ) throws Exception {
		// Each call uses a fresh view, so the dialogs on the returned view come only from this
		// action.
		View view = new View( document.getApplication() );
		view.setDocument( document );
		view.fireAction( command );
		return view;
	}
}
