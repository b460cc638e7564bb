// Stand-in for the host framework (com.infodesire), which can't be had: the type of a field's value,
// each with the byte code the older interfaces (Value's type codes) use for it.
package com.infodesire.bsm.api.document;

public enum ValueType {

	NUMBER( (byte) 0 ), INTEGER( (byte) 1 ), STRING( (byte) 2 ), BOOLEAN( (byte) 3 ), DATE( (byte) 4 ), DURATION( (byte) 5 ),
	MONEY( (byte) 6 ), COLLECTION( (byte) 7 ), DOCUMENT_LINK( (byte) 8 );

	private final byte legacy;

	ValueType( byte legacy ) {
		this.legacy = legacy;
	}

	/** The type of the older byte code; null for a code of no type. */
	public static ValueType forLegacy( byte legacy ) {
		for( ValueType type : values() ) {
			if( type.legacy == legacy ) {
				return type;
			}
		}
		return null;
	}

	/** The older byte code of the type. */
	public byte getLegacy() {
		return legacy;
	}
}
