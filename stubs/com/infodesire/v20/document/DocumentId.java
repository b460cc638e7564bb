// Stand-in for the host framework (com.infodesire), which can't be had: the identity of a stored
// document.
package com.infodesire.v20.document;

import java.util.Objects;

public class DocumentId {

	private final DocumentLink link;

	public DocumentId( DocumentLink link ) {
		this.link = link;
	}

	@Override
	public boolean equals( Object other ) {
		return other instanceof DocumentId && Objects.equals( link, ( (DocumentId) other ).link );
	}

	@Override
	public int hashCode() {
		return Objects.hashCode( link );
	}
}
