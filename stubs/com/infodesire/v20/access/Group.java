// Stand-in for the host framework (com.infodesire), which can't be had: a user group of a client.
package com.infodesire.v20.access;

public class Group {

	private final Integer id;
	private final String name;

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
}
