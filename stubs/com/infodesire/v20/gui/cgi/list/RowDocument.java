// Stand-in for the host framework (com.infodesire), which can't be had: the row layout of a grid:
// its document type and the fields of a row in order, each with its value type and whether it can
// be edited.
package com.infodesire.v20.gui.cgi.list;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RowDocument {

	private final Map<String, DocumentField> fields = new LinkedHashMap<>();
	private final Map<String, Map<String, Value>> properties = new HashMap<>();
	private String type;

	public RowDocument( Application application ) {
	}

	public void addValue( String name, byte type ) {
		Map<String, Value> fieldProperties = new HashMap<>();
		properties.put( name, fieldProperties );
		fields.put( name, new DocumentField( name, type, fieldProperties ) );
	}

	public Collection<DocumentField> getFields() {
		return new ArrayList<>( fields.values() );
	}

	public void setEnabled( String name, boolean enabled ) {
		properties.get( name ).put( "Enabled", new Value( enabled ) );
	}

	public void setType( String type ) {
		this.type = type;
	}
}
