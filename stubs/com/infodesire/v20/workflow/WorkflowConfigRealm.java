// Stand-in for the host framework (com.infodesire), which can't be had: the workflow
// configurations of the clients, found by kind and key.
package com.infodesire.v20.workflow;

import com.infodesire.v20.application.components.ConfigDatastore;

public class WorkflowConfigRealm {

	private final ConfigDatastore configDatastore;

	public WorkflowConfigRealm( ConfigDatastore configDatastore ) {
		this.configDatastore = configDatastore;
	}

	/** The configuration of the key; the stand-in keeps one set for all clients. */
	public Object find( String clientId, WorkflowConfigRealmType type, String key ) {
		if( type == WorkflowConfigRealmType.WORKFLOW_GROUP ) {
			return new WorkflowGroup( key, configDatastore.getConfigDocument( "WorkflowGroup", key ) );
		}
		return new WorkflowConfig( key, configDatastore.getConfigDocument( "WorkflowConfig", key ) );
	}

	/** The configuration of the key; the stand-in has no configuration the verifier could turn down. */
	public WorkflowConfig find( String clientId, WorkflowConfigRealmType type, String key, WorkflowConfigVerifier verifier ) {
		return new WorkflowConfig( key, configDatastore.getConfigDocument( "WorkflowConfig", key ) );
	}
}
