// Stand-in for the host framework (com.infodesire), which can't be had: what a figure is asked for,
// as a key: document, range, interval, dates and flatness.
package com.infodesire.v20.figures.base;

import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.document.DocumentId;
import com.infodesire.v20.figures.constants.FigureRange;

import java.util.Arrays;
import java.util.Date;

public class BasicParamId {

	private final Object[] parts;

	public BasicParamId( DocumentId documentId, FigureRange range, TimeInterval interval, Date date1, Date date2,
		boolean flat ) {
		this.parts = new Object[] { documentId, range, interval, date1, date2, flat };
	}

	@Override
	public boolean equals( Object other ) {
		return other instanceof BasicParamId && Arrays.equals( parts, ( (BasicParamId) other ).parts );
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode( parts );
	}
}
