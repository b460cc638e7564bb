// Stand-in for the host framework (com.infodesire), which can't be had: a figure parameter of
// document, range, interval, dates and flatness.
package com.infodesire.v20.figures.base;

import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentId;
import com.infodesire.v20.figures.FigureParam;
import com.infodesire.v20.figures.constants.FigureRange;

import java.util.Calendar;
import java.util.Date;

public class BasicParam implements FigureParam {

	private final Document document;
	private final FigureRange range;
	private final TimeInterval interval;
	private final Date date1;
	private final Date date2;
	private final boolean flat;

	public BasicParam( Document document, FigureRange range, TimeInterval interval, Date date1, Date date2,
		boolean flat ) {
		this.document = document;
		this.range = range;
		this.interval = interval;
		this.date1 = date1;
		this.date2 = date2;
		this.flat = flat;
	}

	/**
	 * The same question for the period before: it ends just before date1 and starts one interval
	 * earlier (or, without an interval, as long before as the period is long).
	 */
	public static FigureParam previousPeriod( FigureParam param ) {
		BasicParam basic = (BasicParam) param;
		Calendar start = Calendar.getInstance();
		start.setTime( basic.date1 );
		if( basic.interval == null ) {
			start.setTimeInMillis( 2 * basic.date1.getTime() - basic.date2.getTime() );
		} else {
			int[] fields = { Calendar.DATE, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.MONTH, Calendar.MONTH, Calendar.YEAR };
			int[] amounts = { 1, 1, 1, 3, 6, 1 };
			start.add( fields[basic.interval.ordinal()], -amounts[basic.interval.ordinal()] );
		}
		return new BasicParam( basic.document, basic.range, basic.interval, start.getTime(),
			new Date( basic.date1.getTime() - 1 ), basic.flat );
	}

	/** The figure over all time. */
	public static FigureParam total( Document document, boolean flat ) {
		return new BasicParam( document, FigureRange.TOTAL, null, null, null, flat );
	}

	@Override
	public FigureParam forDocument( Document other ) {
		return new BasicParam( other, range, interval, date1, date2, flat );
	}

	@Override
	public Date getDate1() {
		return date1;
	}

	@Override
	public Date getDate2() {
		return date2;
	}

	@Override
	public Document getDocument() {
		return document;
	}

	@Override
	public BasicParamId getId() {
		return new BasicParamId( new DocumentId( document.createDocumentLink() ), range, interval, date1, date2, flat );
	}

	@Override
	public boolean isAccumulated() {
		return range == FigureRange.ACCUMULATED;
	}

	@Override
	public boolean isFlat() {
		return flat;
	}

	@Override
	public boolean isTotal() {
		return range == FigureRange.TOTAL;
	}
}
