package de.norvovex.gantt.dialog.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.WebBasedApplication;
import com.infodesire.v20.gui.View;

import de.norvovex.projectile.TestServer;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class StandardGanttDialogControllerTest {

	/** An action calls the controller's method of its command's name; confirming shows the chart anew; other commands are left alone. */
	@Test
	void actionCallsTheMethodOfItsCommand() throws Exception {
		Application application = TestServer.application();
		List<String> calls = new ArrayList<>();
		// The third argument records "image", so a confirm can be seen in the calls.
		StandardGanttDialogController controller = new StandardGanttDialogController( new WebBasedApplication( application, null ), null,
			() -> calls.add( "image" ) ) {
			// Reached only through the "select" command's name, so no code calls it.
			@SuppressWarnings( "unused" )
			public void select( ActionEvent event, View source ) {
				calls.add( "select " + source.getCaption() );
			}
		};
		View view = new View( application );
		view.setCaption( "Absences" );
		controller.actionPerformed( new ActionEvent( view, 0, "select" ) );
		controller.actionPerformed( new ActionEvent( view, 0, "confirm" ) );
		controller.actionPerformed( new ActionEvent( view, 0, "unknown" ) );
		// "unknown" adds no call.
		assertEquals( List.of( "select Absences", "image" ), calls );
	}
}
