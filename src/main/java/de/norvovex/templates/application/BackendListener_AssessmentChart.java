package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import java.awt.event.ActionEvent;

/**
 * Chart listener whose only addition is a localized default description after creation.
 */
public class BackendListener_AssessmentChart extends DefaultChartActionListener {

	@Override
	public void afterCreate(ActionEvent actionEvent, final Document document) {
		super.afterCreate(actionEvent, document);
		Application application = document.getApplication();
		if ( document.hasValue( "Description" ))
			document.setValue( "Description", application.getCaption( "Value.Chart", "AssessmentChart" ));
	}


}
