// Stand-in for the host framework (com.infodesire), which can't be had: the access of a query to the
// documents of every client. The stand-in serves one client.
package com.infodesire.v20.multiclient.impl;

public final class AllClients {

	public static final AllClients ALL_CLIENTS = new AllClients();

	private AllClients() {
	}
}
