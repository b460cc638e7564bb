// Stand-in for the host framework (com.infodesire), which can't be had: names of the properties a
// field of a document can carry.
package com.infodesire.bsm.api.document;

public final class FieldProperty {

	public static final String AllowedDocumentType = "AllowedDocumentType";

	/** Whether the field can be edited. */
	public static final String Enabled = "Enabled";

	public static final String ForceReadOnlyList = "ForceReadOnlyList";

	private FieldProperty() {
	}
}
