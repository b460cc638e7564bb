// Stand-in for the host framework (com.infodesire), which can't be had: the fields of templates to
// read ahead in one go. The stand-in keeps every document in memory, so starting fetches nothing.
package com.infodesire.v20.datastore.caching;

import com.infodesire.v20.application.Application;

import java.util.HashSet;
import java.util.Set;

public class Precaching {

	private final Set<String> fields = new HashSet<String>();

	public void registerFieldForCaching( String template, String field ) {
		fields.add( template + "." + field );
	}

	public void start( Application application, String datastore ) {
	}
}
