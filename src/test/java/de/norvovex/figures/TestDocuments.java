package de.norvovex.figures;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

/** The documents the figure tests store: a type and its field values in pairs (name, value). */
public class TestDocuments {

	/** A new document of the type with the values, not yet saved. */
	public static Document create( Application application, String type, Object... values ) throws Exception {
		Document document = application.createDocument( type );
		for( int i = 0; i < values.length; i += 2 ) {
			Object value = values[i + 1];
			document.setValue( (String) values[i], value instanceof Document ? new Value( ( (Document) value ).createDocumentLink() )
				: value instanceof DateTime ? new Value( (DateTime) value ) : value instanceof Number ? new Value( ( (Number) value ).doubleValue() )
				: value instanceof Boolean ? new Value( (Boolean) value ) : value instanceof ValueList ? new Value( (ValueList) value )
				: new Value( (String) value ) );
		}
		return document;
	}

	/** A new document of the type with the values, saved. */
	public static Document save( Application application, String type, Object... values ) throws Exception {
		Document document = create( application, type, values );
		TestServer.save( document );
		return document;
	}
}
