// Stand-in for the host framework (com.infodesire), which can't be had: a value with the time it was
// taken.
package com.infodesire.v20.document.base;

import com.infodesire.v20.document.DatedValue;
import com.infodesire.v20.document.Value;

import java.util.Date;

public class SimpleDatedValue implements DatedValue {

	private final Value value;
	private final Date date;

	public SimpleDatedValue( Value value, Date date ) {
		this.value = value;
		this.date = date;
	}

	public Value getValue() {
		return value;
	}
}
