package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

import java.awt.event.ActionEvent;

public class FrontendListener_ProjectIdea 
extends DefaultViewActionListener {
	
	public void createProject(ActionEvent e, View view) throws Exception {
		Document document = view.getDocument();
		
		Application app = document.getApplication();
		Document sourceDoc = app.create("Project");
		
		// Name and description are joined with one space, e.g. "Alpha" and "Pilot" become "Alpha
		// Pilot".
		sourceDoc.setValue("Description", 
				  document.stringValue("Name") + " " 
				+ document.stringValue("Description")
						);
		
		sourceDoc.setValue("External", document.getValue("External"));
		sourceDoc.setValue("Customer", document.getValue("Customer"));
		
		sourceDoc.setValue("ProjectBeginDatePlanning", document.getValue("ProjectBeginDatePlanning"));
		sourceDoc.setValue("ProjectEndDatePlanning", document.getValue("ProjectEndDatePlanning"));
		
		sourceDoc.setValue("Priority", document.getValue("Priority"));
		sourceDoc.setValue("Unit", document.getValue("Unit"));
		sourceDoc.setValue("Category", document.getValue("Category"));
		sourceDoc.setValue("Category2", document.getValue("Category2"));
		sourceDoc.setValue("Category3", document.getValue("Category3"));
		sourceDoc.setValue("Category4", document.getValue("Category4"));
		sourceDoc.setValue("Category5", document.getValue("Category5"));
		sourceDoc.setValue("Probability", document.getValue("Probability"));
		sourceDoc.setValue("Note", document.getValue("Note"));
		sourceDoc.setValue("CostCenter", document.getValue("CostCenter"));
		
		// The back-link to the idea is set only when the Project type has that field.
		if (sourceDoc.hasValue("ProjectIdea")) {
			sourceDoc.setValue("ProjectIdea", document.createDocumentLink());
		}
		
		// The new project is only shown here. No save happens in this method.
		app.show(sourceDoc);
		
		
	}
	
}
