// Stand-in for the host framework (com.infodesire), which can't be had: base of the view listeners;
// a command goes to the listener's public method of that name (first letter in lower case) that
// takes the event and the view.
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

	/** Calls the listener's method named by the command; false when it has none. */
	public static boolean dispatchByName( Object listener, ActionEvent e ) throws Exception {
		String command = e.getActionCommand();
		if( command == null || command.isEmpty() ) {
			return false;
		}
		for( String name : new String[] { command, Character.toLowerCase( command.charAt( 0 ) ) + command.substring( 1 ) } ) {
			Method method;
			try {
				method = listener.getClass().getMethod( name, ActionEvent.class, View.class );
			} catch( NoSuchMethodException ex ) {
				continue;
			}
			try {
				method.invoke( listener, e, e.getSource() );
			} catch( InvocationTargetException ex ) {
				throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
			}
			return true;
		}
		return false;
	}
}
