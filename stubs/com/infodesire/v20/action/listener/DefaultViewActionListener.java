// Stand-in for the host framework (com.infodesire), which can't be had: base of the view listeners;
// a command goes to the listener's public method of that name (first letter in lower case) that
// takes the event and the view, or else to the one of the name before its last '_' that takes the rest too.
package com.infodesire.v20.action.listener;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DefaultViewActionListener implements ExtendedActionListener {

	@Override
	public void actionPerformed( ActionEvent e ) throws Exception {
		dispatchByName( this, e );
	}

	/** Whether the view's document is stored; if not, the user is asked to save it first. */
	public static boolean checkSaved( View view ) {
		if( view.getDocument().getState() == 0 ) {
			view.showDialog( new ViewDialog( (byte) 1, view.getApplication().getCaption( "System",
				"Please save the Document before performing Actions with it" ), null ) );
			return false;
		}
		return true;
	}

	/** Whether the view's document was stored before; a new one is reported to the user. */
	public static boolean checkNotNew( View view ) {
		if( view.getDocument().getId() == null ) {
			view.showDialog( new ViewDialog( (byte) 1, view.getApplication().getCaption( "System",
				"Please save the Document before performing Actions with it" ), null ) );
			return false;
		}
		return true;
	}

	/**
	 * Calls the listener's method named by the command; false when it has none. Without one, a
	 * command "Name_Part" goes to the method of the name that takes the part after the last '_' as
	 * its third argument.
	 */
	public static boolean dispatchByName( Object listener, ActionEvent e ) throws Exception {
		String command = e.getActionCommand();
		if( command == null || command.isEmpty() ) {
			return false;
		}
		String head = command.substring( 0, Math.max( command.lastIndexOf( '_' ), 0 ) );
		String[] names = { command, Character.toLowerCase( command.charAt( 0 ) ) + command.substring( 1 ),
			head, head.isEmpty() ? head : Character.toLowerCase( head.charAt( 0 ) ) + head.substring( 1 ) };
		for( int i = 0; i < names.length; i++ ) {
			Method method;
			try {
				method = i < 2 ? listener.getClass().getMethod( names[i], ActionEvent.class, View.class )
					: listener.getClass().getMethod( names[i], ActionEvent.class, View.class, String.class );
			} catch( NoSuchMethodException ex ) {
				continue;
			}
			try {
				method.invoke( listener, i < 2 ? new Object[] { e, e.getSource() } : new Object[] { e, e.getSource(), command.substring( head.length() + 1 ) } );
			} catch( InvocationTargetException ex ) {
				throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
			}
			return true;
		}
		return false;
	}
}
