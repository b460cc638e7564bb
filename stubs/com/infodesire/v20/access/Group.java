// Stand-in for the host framework (com.infodesire), which can't be had: a user group of a client.
package com.infodesire.v20.access;

import java.util.LinkedHashSet;
import java.util.Set;

public class Group {

	private final Integer id;
	private final String name;
	private final Set<Integer> users = new LinkedHashSet<>();
	/** Whether the group is a role, as its document in the rights datastore says (see AccessManager.update). */
	boolean isRole;

	public Group( Integer id, String name ) {
		this.id = id;
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** Makes the group a role or a plain group; AccessManager.update writes it. */
	public void setIsRole( boolean isRole ) {
		this.isRole = isRole;
	}

	/** The ids of the group's users; the set is the group's own, so adding to it adds a member. */
	public Set<Integer> getUsers() {
		return users;
	}
}
