package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Chart listener whose only task is giving new portfolio charts a localized default description.
 */
public class BackendListener_PortfolioChart extends DefaultChartActionListener {

	public BackendListener_PortfolioChart() {
		super();
	}


	@Override
	public void afterCreate(ActionEvent event, Document doc) {
		super.afterCreate(event, doc);
		Application app = doc.getApplication();
		Projectile projectile = (Projectile) app.getComponentOfType(Projectile.class);

		if (doc.hasValue("Description")) {
			// Only templates that define Description get it; otherwise the document is left as it
			// is.
			doc.setValue("Description", app.getCaption("Value.Chart", "PortfolioChart"));
		}
	}

}
