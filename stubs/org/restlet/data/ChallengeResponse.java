// Stand-in for Restlet (org.restlet), which is not served: the credentials sent with a request.
package org.restlet.data;

/**
 * String secret here; Restlet gives char[].
 */
public class ChallengeResponse {

	private final String identifier;
	private final String secret;

	public ChallengeResponse( String identifier, String secret ) {
		this.identifier = identifier;
		this.secret = secret;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getSecret() {
		return secret;
	}
}
