// Stand-in for the host framework (com.infodesire), which can't be had: the parameters of a chart,
// read from its configuration document.
package com.infodesire.v20.chart.base;

import com.infodesire.v20.document.Document;

public class DocumentBasedChartParameters {

	private final Document document;

	public DocumentBasedChartParameters( Document document ) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}
}
