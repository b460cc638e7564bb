// Stand-in for the host framework (com.infodesire), which can't be had: formats given for single
// values, here the colour a value is shown in.
package com.infodesire.v20.document.format;

import java.awt.Color;

public class MappedFormats extends ValueBasedFormats {

	/** Shows the value in the colour. */
	public void map( String value, Color color ) {
		formats.put( value, new ValueBasedFormat( com.infodesire.v20.util.HtmlUtils.format( color ) ) );
	}
}
