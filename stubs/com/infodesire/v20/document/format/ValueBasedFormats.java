// Stand-in for the host framework (com.infodesire), which can't be had: formats chosen by value.
package com.infodesire.v20.document.format;

import com.infodesire.v20.document.Value;

import java.util.LinkedHashMap;
import java.util.Map;

public class ValueBasedFormats {

	protected final Map<String, ValueBasedFormat> formats = new LinkedHashMap<>();

	/** The format of the value; null if none. The application values take no part in the stand-in. */
	public ValueBasedFormat evaluate( Value value, Map<String, Value> applicationValues ) {
		return value == null ? null : formats.get( value.stringValue() );
	}
}
