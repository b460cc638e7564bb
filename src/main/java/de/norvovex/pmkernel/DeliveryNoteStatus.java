package de.norvovex.pmkernel;

/**
 * Status of a delivery note, stored by name in its DeliveryNoteStatus field: none yet, billed (taken
 * into an invoice), signed or cancelled.
 */
public enum DeliveryNoteStatus {

	/**
	 * Stored by name, so renaming a constant breaks reading stored documents.
	 */
	NO_DELIVERYNOTE, BILLED, SIGNED, CANCELLED
}
