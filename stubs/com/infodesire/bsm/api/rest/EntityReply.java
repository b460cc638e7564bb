// Stand-in for the host framework (com.infodesire), which can't be had: a reply carrying entities of one type.
package com.infodesire.bsm.api.rest;

public class EntityReply<T> extends Reply<T> {

	private final Class<T> type;

	public EntityReply( Class<T> type ) {
		this.type = type;
	}
}
