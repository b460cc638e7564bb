// Stand-in for the host framework (com.infodesire), which can't be had: a workflow type, registered
// as a component under its name. The host calls initActions, approvalActions, rejectionActions and
// cancelActions as an instance moves on; by default they do nothing.
package com.infodesire.v20.workflow.base;

import com.infodesire.v20.application.Action;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ServerComponent;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.workflow.ContextData;
import com.infodesire.v20.workflow.VoterResolver;
import com.infodesire.v20.workflow.WorkflowProperties;
import com.infodesire.v20.workflow.WorkflowUser;
import com.opensymphony.workflow.WorkflowException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AbstractWorkflowClass implements ServerComponent {

	protected final VoterResolver voters;
	protected final Application application;
	protected final String name;
	protected final WorkflowProperties workflowProperties = new WorkflowProperties();
	protected final List<Action> extraActions = new ArrayList<>();
	private LocalizedString messagePattern;

	public AbstractWorkflowClass( VoterResolver voters, Application application, String name ) {
		this.voters = voters;
		this.application = application;
		this.name = name;
	}

	public void approvalActions( ContextData contextData ) throws WorkflowException {
	}

	public void cancelActions( ContextData contextData ) throws WorkflowException {
	}

	public List<Action> getActions() {
		return extraActions;
	}

	public LocalizedString getMessagePattern() {
		return messagePattern;
	}

	public String getName() {
		return name;
	}

	protected String getRelatedDocumentFieldName() {
		return null;
	}

	public WorkflowProperties getWorkflowProperties() {
		return workflowProperties;
	}

	/** Whether an instance for the arguments runs; the stand-in runs no instances. */
	public boolean hasStarted( Application application, Map<String, Object> args ) {
		return false;
	}

	public void initActions( ContextData contextData, int actionDefinitionId ) throws WorkflowException {
	}

	public void rejectionActions( ContextData contextData ) throws WorkflowException {
	}

	public void reloadActionsAndFields( Application application, WorkflowUser delegator ) {
	}

	protected void setMessagePattern( LocalizedString messagePattern ) {
		this.messagePattern = messagePattern;
	}
}
