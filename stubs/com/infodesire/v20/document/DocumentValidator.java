// Stand-in for the host framework (com.infodesire), which can't be had: the host's own checks of a
// document against its template; the stand-in's templates carry no rules, so it finds nothing.
package com.infodesire.v20.document;

public class DocumentValidator {

	public DocumentValidity validate( Document document ) {
		return null;
	}
}
