// Stand-in for the host framework (com.infodesire), which can't be had: a computed figure value;
// adding another result adds its number to this one.
package com.infodesire.v20.figures.base;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.base.SimpleDatedValue;
import com.infodesire.v20.figures.Result;
import com.infodesire.v20.figures.ResultId;

import java.util.Date;

public class BasicResult implements Result {

	private final ResultId id;
	private SimpleDatedValue value;
	private final ResultType type;

	public BasicResult( ResultId id, SimpleDatedValue value ) {
		this( id, value, ResultType.Value );
	}

	public BasicResult( ResultId id, SimpleDatedValue value, ResultType type ) {
		this.id = id;
		this.value = value;
		this.type = type;
	}

	/** Adds the other result's number; a failed or empty one adds nothing. */
	public void add( Result other ) {
		if( other == null || other.getValue() == null || other.getValue().getValue().isNull() ) {
			return;
		}
		double sum = other.getValue().getValue().doubleValue() + ( value == null ? 0 : value.getValue().doubleValue() );
		value = new SimpleDatedValue( new Value( sum ), new Date() );
	}

	@Override
	public ResultId getId() {
		return id;
	}

	@Override
	public SimpleDatedValue getValue() {
		return value;
	}
}
