package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.LocalizedString;
import java.awt.event.ActionEvent;
import java.util.List;

/**
 * The dialog that edits timings of the project planning: for each timing its predecessor and
 * successor, the order (which end of the predecessor bounds which end of the successor) and the
 * least days between them. Applying takes the changes over into the timings as one undo step.
 */
public class TimingDialog extends View {

	/**
	 * A change of a timing's order and least days, which undo takes back.
	 */
	private static class TimingEvent extends Undo.Event {

		private final Gui5ProjectPlanning.Timing timing;

		private final ProjectOrder oldOrder, newOrder;

		private final int oldMinTime, newMinTime;

		TimingEvent( Gui5ProjectPlanning.Timing timing, ProjectOrder oldOrder, ProjectOrder newOrder,
				int oldMinTime, int newMinTime ) {
			this.timing = timing;
			this.oldOrder = oldOrder;
			this.newOrder = newOrder;
			this.oldMinTime = oldMinTime;
			this.newMinTime = newMinTime;
		}

		@Override
		void undo() {
			// Undo and redo both go through the static apply, so view and entity always change
			// together.
			apply( timing, oldOrder, oldMinTime );
		}

		@Override
		void redo() {
			apply( timing, newOrder, newMinTime );
		}

		@Override
		String debug() {
			return "timing '" + timing.ref + "' changed: '" + oldOrder + "' " + oldMinTime + " > '" + newOrder + "' "
					+ newMinTime;
		}
	}

	private final List<Gui5ProjectPlanning.Timing> timings;

	private final Undo undo;

	public TimingDialog( List<Gui5ProjectPlanning.Timing> timings, Application application, Undo undo ) {
		// The dialog edits its own document; the timings change only when apply runs.
		super( new Document( application, "TimingDialog" ) );
		this.timings = timings;
		this.undo = undo;

		setCaption( new LocalizedString( "ProjectPlanning", "Edit project timings" ) );
		Document document = getDocument();
		Geometry geometry = new Geometry();
		for ( int i = 0; i < timings.size(); i++ ) {
			Gui5ProjectPlanning.Timing timing = timings.get( i );
			// Predecessor and successor are shown as captions and disabled, so only order and
			// least days can be edited.
			document.addValue( "Predecessor" + i, new Value( application.getCaption( timing.prevLink ) ) );
			document.setProperty( "Predecessor" + i, "Enabled", false );
			document.addValue( "Successor" + i, new Value( application.getCaption( timing.nextLink ) ) );
			document.setProperty( "Successor" + i, "Enabled", false );
			// The order is kept by its name; apply reads it back with forText, which also accepts
			// a caption.
			document.addValue( "ProjectOrder" + i, new Value( timing.type.name() ) );
			document.setProperty( "ProjectOrder" + i, "Collection", "ProjectOrder" );
			document.setProperty( "ProjectOrder" + i, "CaptionsCategory", "Value.ProjectOrder" );
			document.addValue( "MinTime" + i, new Value( timing.entity.getMinTime() ) );

			// Fields carry the index i, so apply matches field i to timings.get( i ); the list
			// must keep its order while the dialog is open.
			addField( geometry, "Predecessor" + i );
			addField( geometry = geometry.next(), "ProjectOrder" + i );
			addField( geometry = geometry.next(), "MinTime" + i );
			addField( geometry = geometry.next(), "Successor" + i );
			geometry = geometry.newLine();
		}
		addButton( geometry, new LocalizedString( "Document", "Apply" ).toString( application ), null, null,
				"actionEvent:apply" );
		addButton( geometry.next(), new LocalizedString( "Document", "Cancel" ).toString( application ), null, null,
				"actionEvent:cancel" );

		setActionListener( new ExtendedActionListener() {

			@Override
			public void actionPerformed( ActionEvent event ) throws Exception {
				// Both buttons close the dialog; cancel drops the edited values.
				if ( "apply".equals( event.getActionCommand() ) ) {
					apply();
				}
				getApplication().close( TimingDialog.this );
			}
		} );
	}

	/**
	 * Takes the order and least days of each timing from the dialog; the changed ones become one
	 * undo step.
	 */
	private void apply() {
		Document document = getDocument();
		// Start and end wrap the loop even when nothing changes, because end drops an empty step.
		undo.start();
		for ( int i = 0; i < timings.size(); i++ ) {
			Gui5ProjectPlanning.Timing timing = timings.get( i );
			ProjectOrder oldOrder = timing.type;
			int oldMinTime = timing.entity.getMinTime();
			ProjectOrder newOrder = ProjectOrder.forText( document.stringValue( "ProjectOrder" + i ), getApplication() );
			int newMinTime = document.intValue( "MinTime" + i );
			// Only changed timings are applied and recorded, so an apply with no change keeps the
			// redo steps.
			if ( oldOrder != newOrder || oldMinTime != newMinTime ) {
				// The change is applied before it is recorded; add is ignored while undoing, so
				// redo does not record it twice.
				apply( timing, newOrder, newMinTime );
				undo.add( new TimingEvent( timing, oldOrder, newOrder, oldMinTime, newMinTime ) );
			}
		}
		undo.end();
	}

	/** Sets the order and the least days of the timing, in the view and in its entity. */
	private static void apply( Gui5ProjectPlanning.Timing timing, ProjectOrder order, int minTime ) {
		timing.type = order;
		// The entity stores the order by its name, which forText reads back.
		timing.entity.setProjectOrder( order.name() );
		timing.entity.setMinTime( minTime );
		// The buffer is recomputed after the new least days are set, and update runs last with
		// both in place.
		timing.buffer = timing.getBuffer();
		timing.update();
	}
}
