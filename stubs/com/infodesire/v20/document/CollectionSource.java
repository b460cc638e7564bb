// Stand-in for the host framework (com.infodesire), which can't be had: where a field's choices come
// from.
package com.infodesire.v20.document;

public interface CollectionSource {

	/** Gives the field of the document its choices from this source. */
	void setFieldProperty( Document document, String field );
}
