// Stand-in for Restlet (org.restlet), which is not served: a request with its route attributes, root reference, query and body.
package org.restlet;

import org.restlet.data.ChallengeResponse;
import org.restlet.data.Reference;
import org.restlet.representation.Representation;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

	private final Map<String, Object> attributes = new LinkedHashMap<>();
	private final Reference rootRef;
	private final Map<String, String> query = new LinkedHashMap<>();
	private final Representation entity;
	private ChallengeResponse challengeResponse;

	public Request( String rootRef, Representation entity ) {
		this.rootRef = new Reference( rootRef );
		this.entity = entity;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public ChallengeResponse getChallengeResponse() {
		return challengeResponse;
	}

	public Representation getEntity() {
		return entity;
	}

	public Map<String, String> getQuery() {
		return query;
	}

	public Reference getRootRef() {
		return rootRef;
	}

	public void setChallengeResponse( ChallengeResponse challengeResponse ) {
		this.challengeResponse = challengeResponse;
	}
}
