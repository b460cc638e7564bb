// Stand-in for the host framework (com.infodesire), which can't be had: a part of a mail, a text or a
// link to a document.
package com.infodesire.v20.mail.mail2.base;

import com.infodesire.v20.document.DocumentLink;

public class SimpleMailPart {

	private final String text;
	private final DocumentLink link;

	public SimpleMailPart( DocumentLink link ) {
		this.text = null;
		this.link = link;
	}

	public SimpleMailPart( String text ) {
		this.text = text;
		this.link = null;
	}

	/** The linked document, null for a text. */
	public DocumentLink getLink() {
		return link;
	}

	/** The text, null for a link. */
	public String getText() {
		return text;
	}
}
