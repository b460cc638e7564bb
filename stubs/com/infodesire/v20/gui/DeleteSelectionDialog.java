// Stand-in for the host framework (com.infodesire), which can't be had: asks the user to delete the
// selected documents. Any answer closes it; on OK it deletes them (their listeners called). The
// answer then goes to the listener given, the dialog as the event's source; getDeleted answers the
// documents it could delete.
package com.infodesire.v20.gui;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import java.awt.event.ActionEvent;

public class DeleteSelectionDialog extends View {

	private final ValueList deleted = new ValueList();

	public DeleteSelectionDialog( Application application, ExtendedActionListener listener, ValueList toDelete,
		ArchiveManagerContainer archives ) {
		super( application );
		setActionListener( event -> {
			close();
			if( event.getActionCommand().equals( "OK" ) ) {
				for( Value link : toDelete ) {
					try {
						application.getDocument( link.documentLinkValue() ).delete( true, true, archives );
						deleted.add( link );
					} catch( Exception ex ) {
						application.log( ex );
					}
				}
			}
			listener.actionPerformed( new ActionEvent( this, 0, event.getActionCommand() ) );
		} );
	}

	public ValueList getDeleted() {
		return deleted;
	}
}
