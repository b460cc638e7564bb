package de.norvovex.pmkernel2.constants;

/**
 * Check state of a document of a travel (a receipt, a foreign invoice line), stored by name in its
 * DocumentChecked field; a receipt takes the check state of its travel (TravelStatus).
 */
public enum DocumentStatus {

	/**
	 * Shares the name of TravelStatus.CHECKED_AND_CONFIRMED, so the stored value reads the same in
	 * both fields.
	 */
	CHECKED_AND_CONFIRMED( TravelStatus.CHECKED_AND_CONFIRMED.getName() );

	private final String name;

	DocumentStatus( String name ) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
