// Stand-in for the host framework (com.infodesire), which can't be had: the access rights of one
// document, naming the groups of its relatives and of its friends and the user owning it (0 for none).
package com.infodesire.v20.access.model;

public class IndividualAccessRights {

	private Integer relatives = 0;
	private Integer friends = 0;
	private Integer owner = 0;
	/** The access of everyone else (0 none, 1 read the name, 2 read, ...). */
	private byte others;
	/** The access of the owner, the relatives and the friends, kept as set. */
	private byte ownerAccess;
	private byte relativesAccess;
	private byte friendsAccess;

	public IndividualAccessRights() {
	}

	public IndividualAccessRights( IndividualAccessRights other ) {
		this.relatives = other.relatives;
		this.friends = other.friends;
		this.owner = other.owner;
		this.others = other.others;
		this.ownerAccess = other.ownerAccess;
		this.relativesAccess = other.relativesAccess;
		this.friendsAccess = other.friendsAccess;
	}

	/** The owning user and the groups of the relatives and friends, with the access levels of the create rights. */
	public IndividualAccessRights( Integer owner, Integer relatives, Integer friends, CreateAccessRights access ) {
		this( access.levels );
		this.owner = owner;
		this.relatives = relatives;
		this.friends = friends;
	}

	/**
	 * The groups of the relatives and friends and the owning user, then the access of the relatives,
	 * the friends, the owner and everyone else; the stand-in checks only everyone else's.
	 */
	public IndividualAccessRights( int relatives, int friends, int owner, byte relativesAccess, byte friendsAccess,
		byte ownerAccess, byte othersAccess ) {
		this.relatives = relatives;
		this.friends = friends;
		this.owner = owner;
		this.others = othersAccess;
		this.ownerAccess = ownerAccess;
		this.relativesAccess = relativesAccess;
		this.friendsAccess = friendsAccess;
	}

	public Integer getFriends() {
		return friends;
	}

	public byte getOthersAccess() {
		return others;
	}

	/** The user owning the document, 0 for none. */
	public Integer getOwner() {
		return owner;
	}

	public Integer getRelatives() {
		return relatives;
	}

	public void setFriends( Integer friends ) {
		this.friends = friends;
	}

	public void setFriendsAccess( byte friendsAccess ) {
		this.friendsAccess = friendsAccess;
	}

	public void setOthersAccess( byte others ) {
		this.others = others;
	}

	public void setOwner( Integer owner ) {
		this.owner = owner;
	}

	public void setOwnerAccess( byte ownerAccess ) {
		this.ownerAccess = ownerAccess;
	}

	public void setRelatives( Integer relatives ) {
		this.relatives = relatives;
	}

	public void setRelativesAccess( byte relativesAccess ) {
		this.relativesAccess = relativesAccess;
	}
}
