// Stand-in for the host framework (com.infodesire), which can't be had: the data of a running
// workflow instance: the variables it was started with (transient) and the values it keeps from
// step to step (persisted).
package com.infodesire.v20.workflow;

import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.workflow.user.BsmWorkflowUser;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ContextData {

	private final Application application;
	private final Map<String, Object> transientVars;
	private final Map<String, Value> persisted = new HashMap<>();
	private final WorkflowUser initiator;

	public ContextData( Application application, Map<String, Object> transientVars ) {
		this( application, transientVars, null );
	}

	public ContextData( Application application, Map<String, Object> transientVars, WorkflowUser initiator ) {
		this.application = application;
		this.transientVars = transientVars;
		this.initiator = initiator;
	}

	public Application getApplication() {
		return application;
	}

	/** The step runs for the user of the application. */
	public ExecutionContext getContext() {
		return new ExecutionContext() {

			@Override
			public WorkflowUser getCallingUser() {
				return application.getUser() == null ? null : new BsmWorkflowUser( application.getUser() );
			}

			@Override
			public Value unpersist( String name ) {
				return persisted.get( name );
			}
		};
	}

	public DirectoryService getDirectoryService() {
		return application.getComponentOfType( DirectoryService.class );
	}

	/** The user who started the instance. */
	public WorkflowUser getInitiator() {
		return initiator;
	}

	public Map<String, Object> getTransientVars() {
		return transientVars;
	}

	public void persist( String name, Value value ) {
		persisted.put( name, value );
	}

	/** Keeps the transient variable of the name as a persisted value. */
	public void persistVar( String name ) {
		Object var = transientVars.get( name );
		Value value = var instanceof Value ? (Value) var
			: var instanceof DocumentLink ? new Value( (DocumentLink) var )
			: var instanceof DateTime ? new Value( (DateTime) var )
			: var instanceof Date ? new Value( (Date) var )
			: var instanceof Number ? new Value( ( (Number) var ).doubleValue() )
			: var instanceof Boolean ? new Value( (Boolean) var )
			: var == null ? new Value() : new Value( var.toString() );
		persist( name, value );
	}

	/** The persisted value of the name, null when none was kept. */
	public Value unpersist( String name ) throws com.opensymphony.workflow.WorkflowException {
		return persisted.get( name );
	}
}
