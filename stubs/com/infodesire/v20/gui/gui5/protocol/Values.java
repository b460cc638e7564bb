// Stand-in for the host framework (com.infodesire), which can't be had: the values sent to the web
// front end, by the view they belong to.
package com.infodesire.v20.gui.gui5.protocol;

import com.infodesire.v20.gui.gui5.Gui5Ref;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Values {

	private final Map<Gui5Ref, List<Value>> values = new LinkedHashMap<>();

	public void addValue( Gui5Ref ref, Value value ) {
		values.computeIfAbsent( ref, key -> new ArrayList<>() ).add( value );
	}
}
