package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import java.awt.event.ActionEvent;

/**
 * Chart listener whose only task is giving new product charts a localized default description.
 */
public class BackendListener_ProductChart extends DefaultChartActionListener {

	public BackendListener_ProductChart() {
		super();
	}


	@Override
	public void afterCreate(ActionEvent event, Document doc) {
		super.afterCreate(event, doc);
		Application app = doc.getApplication();

		if (doc.hasValue("Description")) {
			// Set only when the template defines Description.
			doc.setValue("Description", app.getCaption("Value.Chart", "ProductChart"));
		}
	}

}
