// Stand-in for the host framework (com.infodesire), which can't be had: the access levels a new
// document of a template gets (of its owner, relatives, friends and everyone else).
package com.infodesire.v20.access.model;

public class CreateAccessRights {

	/** The levels, kept as rights; their owner and groups are not read. */
	final IndividualAccessRights levels;

	/** The access levels of the rights. */
	public CreateAccessRights( IndividualAccessRights rights ) {
		levels = new IndividualAccessRights( rights );
	}
}
