package de.norvovex.views.comments;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.gui.view.LabelComponent;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * A dialog to change the state of a document with a comment: the new state ("Type") is chosen
 * from the collection named, the comment text is entered; the command (e.g. "SetState") stores a
 * "Comment" on the document (Document, Type, Text, CreationDate, CreatedBy) and gives the
 * document the chosen state as its "Status". A message, when given, is shown above and stops the
 * change.
 */
public class CommentView extends View {

	public CommentView( Document document, String command, String states, String message ) {
		super( document.getApplication() );
		Document dialog = new Document( application );
		dialog.setValue( "Type", new Value( (byte) 0 ) );
		// The Type field offers only the states of the named collection.
		dialog.setProperty( "Type", "Collection", new Value( states ) );
		dialog.setValue( "Text", new Value( (byte) 0 ) );
		setDocument( dialog );
		setCaption( application.getCaption( "Document", "Comment" ) );
		if( message != null ) {
			( (LabelComponent) createViewComponent( (byte) 1, "Message", 0, 0, 2, 1 ) ).setCaption( message );
		}
		( (FieldComponent) createViewComponent( (byte) 3, "Type", 0, 1, 1, 1 ) ).setCollection( states );
		createViewComponent( (byte) 3, "Text", 0, 2, 2, 1 );
		( (ButtonComponent) createViewComponent( (byte) 2, "Ok", 0, 3, 1, 1 ) ).setOnAction( "actionEvent:" + command );
		setActionListener( new ExtendedActionListener() {

			@Override
			public void actionPerformed( ActionEvent e ) throws Exception {
				// Nothing is stored for another command, while a message is shown, or while no
				// state is chosen, and the dialog then stays open. With a message, Ok never
				// changes anything.
				if( !e.getActionCommand().equals( command ) || message != null || dialog.getValue( "Type" ).isNull() ) {
					return;
				}
				Application application = getApplication();
				Document comment = application.createDocument( "Comment" );
				comment.setValue( "Document", new Value( new DocumentLink( document ) ) );
				comment.setValue( "Type", dialog.getValue( "Type" ) );
				comment.setValue( "Text", dialog.getValue( "Text" ) );
				comment.setValue( "CreationDate", new Value( application.now() ) );
				Document user = application.getComponentOfType( Projectile.class ).getUser();
				// Without a current user the comment is stored without CreatedBy.
				if( user != null ) {
					comment.setValue( "CreatedBy", new Value( new DocumentLink( user ) ) );
				}
				// The comment is saved before the state changes. If the document's save fails, the
				// comment is already stored and the dialog stays open.
				comment.save();
				document.setValue( "Status", dialog.getValue( "Type" ) );
				document.save();
				// The dialog closes only after both saves have passed.
				close();
			}
		} );
		// Making the view also shows it; callers need not show it again.
		application.showView( this );
	}
}
