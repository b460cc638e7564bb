package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.workflow.AfterWorkflowStart;
import com.infodesire.v20.workflow.WorkflowConfig;
import com.infodesire.v20.workflow.WorkflowConfigRealm;
import com.infodesire.v20.workflow.WorkflowConfigRealmType;
import com.infodesire.v20.workflow.WorkflowStarting;

import de.norvovex.project.ProjectIssue;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

public class FrontendListener_ProjectIssue extends DefaultViewActionListener {

	public void applyForClearance(ActionEvent e, View view) throws Exception {

		Application application = view.getApplication();
		Document document = view.getDocument();
		
		WorkflowStarting workflowStarting
			= (WorkflowStarting)application.getComponentOfType(
				WorkflowStarting.class);

		WorkflowConfigRealm workflowConfigRealm
			= (WorkflowConfigRealm)application.getComponentOfType(
				WorkflowConfigRealm.class);
		// The first key of the Deciders link selects the workflow configuration for this client.
		DocumentLink workflowLink = document.documentLinkValue("Deciders");
		String key = Links.getFirstKey(application, workflowLink);
		WorkflowConfig workflowConfig = 
			(WorkflowConfig)workflowConfigRealm.find(
				application.getClientId(),
				WorkflowConfigRealmType.WORKFLOW_CONFIG,
				key
			);
		// These arguments tell the generic workflow which document and field to update and which
		// state names to write. Renaming the enum constants changes the stored strings.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("genericDocument", new DocumentLink(document));
		args.put("genericStateField", "State");
		args.put("genericAppliedForState", ProjectIssue.State.AppliedFor.name());
		args.put("genericAcceptedState", ProjectIssue.State.Accepted.name());
		args.put("genericDeniedState", ProjectIssue.State.Denied.name());
		workflowStarting.startWorkflow(application, workflowConfig, args, AfterWorkflowStart.NO_ACTION);
		
	}
}
