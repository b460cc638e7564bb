// Stand-in for the host framework (com.infodesire), which can't be had: who a REST request authenticates as.
package com.infodesire.v20.rest.restlet;

import java.util.Objects;

public final class AuthenticationInfo {

	private final String login;
	private final String password;

	public AuthenticationInfo( String login, String password ) {
		this.login = login;
		this.password = password;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public boolean equals( Object other ) {
		return other instanceof AuthenticationInfo && Objects.equals( login, ( (AuthenticationInfo) other ).login )
			&& Objects.equals( password, ( (AuthenticationInfo) other ).password );
	}

	@Override
	public int hashCode() {
		return Objects.hash( login, password );
	}
}
