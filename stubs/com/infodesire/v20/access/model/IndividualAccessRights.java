// Stand-in for the host framework (com.infodesire), which can't be had: the access rights of one
// document, naming the groups of its relatives and of its friends (0 for none).
package com.infodesire.v20.access.model;

public class IndividualAccessRights {

	private Integer relatives = 0;
	private Integer friends = 0;

	public IndividualAccessRights() {
	}

	public IndividualAccessRights( IndividualAccessRights other ) {
		this.relatives = other.relatives;
		this.friends = other.friends;
	}

	public Integer getFriends() {
		return friends;
	}

	public Integer getRelatives() {
		return relatives;
	}

	public void setFriends( Integer friends ) {
		this.friends = friends;
	}

	public void setRelatives( Integer relatives ) {
		this.relatives = relatives;
	}
}
