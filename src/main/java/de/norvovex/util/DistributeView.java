package de.norvovex.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

import java.awt.event.ActionEvent;

/**
 * A view on one document whose "Distribute" button distributes it; any button closes the view.
 */
abstract class DistributeView extends View {

	DistributeView( Application application, Document document, String captionGroup, String caption ) {
		super( application );
		setDocument( document );
		setCaption( application.getCaption( captionGroup, caption ) );
		setActionListener( new ExtendedActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) throws Exception {
				// Only "Distribute" distributes. An exception there skips the close, so the view
				// stays open.
				if( e.getActionCommand().equals( "Distribute" ) ) {
					distribute();
				}
				close();
			}
		} );
	}

	/**
	 * Works on the view's document, set in the constructor.
	 */
	abstract void distribute() throws Exception;
}
