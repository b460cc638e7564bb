// Stand-in for the host framework (com.infodesire), which can't be had: the settings of the cache of
// loaded documents.
package com.infodesire.v20.cache;

public final class DocumentPoolConfig {

	private static final DocumentPoolConfig INSTANCE = new DocumentPoolConfig();

	private DocumentPoolConfig() {
	}

	public static DocumentPoolConfig getInstance() {
		return INSTANCE;
	}
}
