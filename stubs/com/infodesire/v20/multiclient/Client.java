// Stand-in for the host framework (com.infodesire), which can't be had: a client (tenant) of the
// installation; client "0" is the standard client.
package com.infodesire.v20.multiclient;

public class Client {

	private final String id;

	public Client( String id ) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public boolean isStandardClient() {
		return "0".equals( id );
	}
}
