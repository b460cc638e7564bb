// Stand-in for the host framework (com.infodesire), which can't be had: names of the properties a
// field of a document can carry.
package com.infodesire.bsm.api.document;

public final class FieldProperty {

	public static final String AllowedDocumentType = "AllowedDocumentType";

	/** The caption the field is shown with. */
	public static final String Caption = "Caption";

	/** Whether the field can be edited. */
	public static final String Enabled = "Enabled";

	public static final String ForceReadOnlyList = "ForceReadOnlyList";

	/** The stored query the field's choices come from. */
	public static final String Query = "Query";

	/** Whether the field is shown. */
	public static final String Visible = "Visible";

	private FieldProperty() {
	}
}
