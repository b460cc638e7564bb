// Stand-in for the host framework (com.infodesire), which can't be had: the listeners of a datastore
// stay silent from stopEvents() until restart() gives back the state they had before.
package com.infodesire.v20.datastore;

public class StopEvents {

	private final Datastore datastore;
	private final boolean before;

	StopEvents( Datastore datastore ) {
		this( datastore, datastore.isActionsActive() );
	}

	/** Stops the listeners of the datastore; restart() gives them the state given here. */
	public StopEvents( Datastore datastore, boolean before ) {
		this.datastore = datastore;
		this.before = before;
		datastore.activateActions( false );
	}

	public void restart() {
		datastore.activateActions( before );
	}
}
