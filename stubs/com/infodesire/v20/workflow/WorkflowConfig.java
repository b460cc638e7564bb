// Stand-in for the host framework (com.infodesire), which can't be had: the configuration of one
// workflow, kept as a configuration document of the realm "WorkflowConfig".
package com.infodesire.v20.workflow;

import com.infodesire.v20.document.Value;

import java.util.ArrayList;
import java.util.List;

import com.infodesire.v20.document.Document;

public class WorkflowConfig {

	private final String name;
	private final Document document;

	public WorkflowConfig( String name, Document document ) {
		this.name = name;
		this.document = document;
	}

	/** The ballots, one for each key of a voter group in the configuration's "Ballots" (in order). */
	public List<BallotConfig> getBallots1() {
		List<BallotConfig> ballots = new ArrayList<>();
		for( Value group : document.collectionValue( "Ballots" ) ) {
			ballots.add( new BallotConfig( new WorkflowGroup( group.stringValue(), null ) ) );
		}
		return ballots;
	}

	public Document getDocument() {
		return document;
	}

	public String getName() {
		return name;
	}
}
