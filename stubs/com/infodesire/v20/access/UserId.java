// Stand-in for the host framework (com.infodesire), which can't be had: the key of a user, its client
// and id.
package com.infodesire.v20.access;

import java.util.Objects;

public class UserId {

	private final String clientId;
	private final Integer id;

	public UserId( String clientId, Integer id ) {
		this.clientId = clientId;
		this.id = id;
	}

	public String getClientId() {
		return clientId;
	}

	public Integer getId() {
		return id;
	}

	@Override
	public boolean equals( Object other ) {
		return other instanceof UserId && Objects.equals( clientId, ( (UserId) other ).clientId ) && Objects.equals( id, ( (UserId) other ).id );
	}

	@Override
	public int hashCode() {
		return Objects.hash( clientId, id );
	}
}
