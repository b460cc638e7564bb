// Stand-in for the host framework (com.infodesire), which can't be had: the editor of a list
// column, chosen by the field's value type.
package com.infodesire.v20.gui.cgi.list;

import com.infodesire.bsm.api.document.ValueType;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentField;

public class EditorType {

	/** A chooser of a linked document. */
	public static final EditorType DocumentLink = new EditorType( Value.DOCUMENT_LINK );

	/** No editor: the column is only shown. */
	public static final EditorType None = new EditorType( (byte) -1 );

	/** A selection list, its choices loaded for the row. */
	public static final EditorType Selectfield = new EditorType( (byte) 8 );

	private final byte valueType;

	private EditorType( byte valueType ) {
		this.valueType = valueType;
	}

	/** The editor for the field's value type, as the web front end shows it. */
	public static EditorType forField( DocumentField field ) {
		return forField( field, true );
	}

	/** The editor for the field's value type. */
	public static EditorType forField( DocumentField field, boolean gui5 ) {
		return new EditorType( field.getType() );
	}

	/** The editor for values of the type. */
	public static EditorType forType( ValueType type ) {
		return new EditorType( type.getLegacy() );
	}
}
