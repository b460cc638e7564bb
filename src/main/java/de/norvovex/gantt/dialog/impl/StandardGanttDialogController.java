package de.norvovex.gantt.dialog.impl;

import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.WebBasedApplication;
import com.infodesire.v20.gui.View;

import de.norvovex.gantt.dialog.GanttDialog;
import de.norvovex.gantt.dialog.GanttDialogController;
import de.norvovex.gantt.dialog.GanttDialogModel;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handles a gantt dialog's actions: an action calls the controller's public method of its
 * command's name taking the event and the view; a change is committed by showing the chart anew.
 */
public class StandardGanttDialogController implements GanttDialogController {

	protected final WebBasedApplication application;

	protected final GanttDialogModel model;

	private final GanttDialog dialog;

	public StandardGanttDialogController( WebBasedApplication application, GanttDialogModel model, GanttDialog dialog ) {
		this.application = application;
		this.model = model;
		this.dialog = dialog;
	}

	/** A command without a method of its name is left alone; what the method throws is handed on. */
	@Override
	public void actionPerformed( ActionEvent e ) throws Exception {
		Method method;
		try {
			// Only a public method with exactly the parameters ActionEvent and View matches; a
			// subclass adds commands by declaring such methods.
			method = getClass().getMethod( e.getActionCommand(), ActionEvent.class, View.class );
		} catch( NoSuchMethodException ex ) {
			return;
		}
		try {
			// The event's source must be a View, else the cast throws.
			method.invoke( this, e, (View) e.getSource() );
		} catch( InvocationTargetException ex ) {
			// Hands on the method's own exception rather than the reflection wrapper; an Error
			// stays wrapped.
			throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
		}
	}

	/** The dialog shows the chart anew. */
	public void commit() {
		dialog.updateImage();
	}

	/** The user confirmed the dialog's values: they are committed. */
	public void confirm( ActionEvent actionEvent, View source ) throws BsmException {
		commit();
	}
}
