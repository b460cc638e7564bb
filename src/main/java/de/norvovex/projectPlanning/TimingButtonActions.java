package de.norvovex.projectPlanning;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

import de.norvovex.pmkernel.ProjectTiming;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.pmkernel.document.ProjectTimingDocument;

import java.awt.event.ActionEvent;
import java.util.Map;

/**
 * The buttons of the timings drawn beside the gantt bars of a planning view. A button sends the
 * number its timing has in the view: the timing's stored document opens in a view of its own,
 * whose "Save" stores and whose "Delete" deletes it; the planning view is told either way.
 */
public class TimingButtonActions implements ExtendedActionListener {

	/**
	 * Key under which a timing's own view keeps its document. Its presence on the source tells
	 * that view's Save and Delete apart from the planning view's numbered buttons.
	 */
	private static final String TIMING = "ProjectTiming";

	private final Application application;

	private final ProjectTimingViewListener listener;

	private final Map<Integer, ProjectTiming> timingsById;

	/**
	 * The actions on the timings the view keeps by their numbers (the view's own map, filled anew
	 * each time it is laid out); its entries are the factory's.
	 */
	public TimingButtonActions( Application application, DocumentEntityFactory entityFactory, ProjectTimingViewListener listener,
		Map<Integer, ProjectTiming> timingsById ) {
		this.application = application;
		this.listener = listener;
		this.timingsById = timingsById;
	}

	@Override
	public void actionPerformed( ActionEvent e ) throws Exception {
		String command = e.getActionCommand();
		// Only views this listener opened carry a document under TIMING. Any other event is a
		// button of the planning view, whose command is a number.
		if( e.getSource() instanceof View && ( (View) e.getSource() ).getData( TIMING ) != null ) {
			View view = (View) e.getSource();
			Document timing = (Document) view.getData( TIMING );
			if( command.equals( "Save" ) ) {
				// The timing is stored before its view closes and the listener is told, so the
				// planning view lays itself out from the saved state.
				timing.save();
				view.close();
				listener.projectTimingChanged();
			}
			else if( command.equals( "Delete" ) ) {
				timing.delete();
				view.close();
				listener.projectTimingDeleted();
			}
			// Other commands from a timing view end here and are never parsed as numbers.
			return;
		}
		// A non-numeric command throws NumberFormatException. An unknown number gives null, which
		// is no ProjectTimingDocument, so nothing opens.
		ProjectTiming timing = timingsById.get( Integer.valueOf( command ) );
		Document document = timing instanceof ProjectTimingDocument ? ( (ProjectTimingDocument) timing ).getDocument() : null;
		if( document != null ) {
			View view = new View( document );
			view.putData( TIMING, document );
			// This listener also serves the new view, so its Save and Delete come back through the
			// branch above.
			view.setActionListener( this );
			application.showView( view, true );
		}
	}
}
