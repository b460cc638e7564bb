// Stand-in for the host framework (com.infodesire), which can't be had: a named right with the
// caption it is listed under, asked of the access control list.
package com.infodesire.v20.access.acl;

import com.infodesire.v20.locale.LocalizedString;

public class Credential implements AccessControlKey {

	private final String name;
	private final LocalizedString caption;

	public Credential( String name, LocalizedString caption ) {
		this.name = name;
		this.caption = caption;
	}

	@Override
	public String toString() {
		return name;
	}
}
