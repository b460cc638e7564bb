package de.norvovex.templates.application;

import com.infodesire.v20.document.Document;

import java.awt.event.ActionEvent;

/**
 * Base of the chart documents' listeners; a new chart needs nothing beyond the default handling.
 */
public class DefaultChartActionListener extends DefaultActionListener {

	/**
	 * Does nothing on creation, in place of the inherited handling.
	 */
	@Override
	public void afterCreate( ActionEvent e, Document document ) {
	}
}
