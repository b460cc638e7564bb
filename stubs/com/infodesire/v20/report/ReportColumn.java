// Stand-in for the host framework (com.infodesire), which can't be had: a column of a report, its
// value type and how its values are shown.
package com.infodesire.v20.report;

import com.infodesire.v20.document.format.ValueBasedFormats;

public class ReportColumn {

	private final String name;
	private final byte type;
	private String caption;
	private String numberFormat;
	private ValueBasedFormats valueBasedFormats;

	public ReportColumn( String name, byte type ) {
		this.name = name;
		this.type = type;
		this.caption = name;
	}

	public String getName() {
		return name;
	}

	public void setCaption( String caption ) {
		this.caption = caption;
	}

	public void setNumberFormat( String numberFormat ) {
		this.numberFormat = numberFormat;
	}

	public void setValueBasedFormats( ValueBasedFormats valueBasedFormats ) {
		this.valueBasedFormats = valueBasedFormats;
	}
}
