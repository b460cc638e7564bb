package de.norvovex.modules.export;

import com.infodesire.v20.document.Value;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What an export is told beside the document it exports, by name (e.g. "newStatus", the status the
 * document is given with the export).
 */
public class ExportContext {

	/**
	 * Setting a name again replaces its value; a name set to null reads the same as one never set.
	 */
	private final Map<String, Value> properties = new LinkedHashMap<>();

	/** The value of the name; null when it was not set. */
	public Value getProperty( String name ) {
		return properties.get( name );
	}

	public void setProperty( String name, Value value ) {
		properties.put( name, value );
	}
}
