// Stand-in for the host framework (com.infodesire), which can't be had: what a figure is asked for:
// a document, a range (total, period, accumulated) with its dates, and whether subdocuments count.
package com.infodesire.v20.figures;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.figures.base.BasicParamId;

import java.util.Date;

public interface FigureParam {

	/** The same question for another document. */
	FigureParam forDocument( Document document );

	Date getDate1();

	Date getDate2();

	Document getDocument();

	BasicParamId getId();

	boolean isAccumulated();

	boolean isFlat();

	boolean isTotal();
}
