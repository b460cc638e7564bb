// Stand-in for the host framework (com.infodesire), which can't be had: a row of a grid, a document
// of the session: its fields in order, each with its value type and whether it can be edited; a link
// to it leads to it.
package com.infodesire.v20.gui.cgi.list;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

public class RowDocument extends Document {

	public RowDocument( Application application ) {
		super( application );
		setId( application.getDefaultDatastore().nextId() );
	}

	public void setEnabled( String name, boolean enabled ) {
		setProperty( name, "Enabled", new Value( enabled ) );
	}

	/** Whether the whole row can't be edited. */
	public void setReadOnly( boolean readOnly ) {
		setProperty( "ReadOnly", new Value( readOnly ) );
	}

	/** Whether the row counts into the grid's sums: "1" yes, "0" no. */
	public void setSumInfo( String sumInfo ) {
		setProperty( "SumInfo", sumInfo );
	}

	/** The row's document type; from now on a link to the row leads to it. */
	@Override
	public void setType( String type ) {
		super.setType( type );
		getApplication().keepInSession( this );
	}
}
