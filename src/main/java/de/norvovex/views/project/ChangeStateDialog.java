package de.norvovex.views.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import de.norvovex.projectWorkflow.ProjectWorkflowConfig;

import java.awt.event.ActionEvent;

/**
 * Changes the state (Active) of the project a view shows: its document offers the states of the
 * project workflow (design, active, passive, closed) but the current one; OK stores the chosen
 * state in the project and shows the project's view again.
 */
public class ChangeStateDialog extends View implements ExtendedActionListener {

	private final View projectView;

	public ChangeStateDialog( View projectView ) {
		super( projectView.getApplication() );
		this.projectView = projectView;
		Application application = projectView.getApplication();
		Document project = projectView.getDocument();
		ProjectWorkflowConfig config = application.getComponentOfType( ProjectWorkflowConfig.class );
		ValueList states = new ValueList();
		for ( java.util.Collection<Value> group : java.util.List.of( config.getDesignStates(), config.getActiveStates(),
			config.getPassiveStates(), config.getClosedStates() ) ) {
			for ( Value state : group ) {
				// The project's current state is left out, and a state found in several groups is
				// offered once, in its first group's place.
				if ( !state.equals( project.getValue( "Active" ) ) && !states.contains( state ) ) {
					states.add( state );
				}
			}
		}
		// The "Active" field gets its choices from this collection by name (see the Collection
		// property below).
		application.getCollectionManager().setCollection( "ChangeStateDialog_States", states );
		Document dialog = new Document( application, "ChangeStateDialog" );
		// Nothing is chosen at first, so OK without a choice leaves the project unchanged.
		dialog.setValue( "Active", new Value() );
		dialog.setProperty( "Active", "Collection", new Value( "ChangeStateDialog_States" ) );
		setDocument( dialog );
		setActionListener( this );
	}

	/** OK with a state chosen stores it in the project; any answer closes the dialog. */
	@Override
	public void actionPerformed( ActionEvent event ) throws Exception {
		Application application = getApplication();
		if ( "OK".equals( event.getActionCommand() ) && !getDocument().getValue( "Active" ).isNull() ) {
			Document project = projectView.getDocument();
			project.setValue( "Active", getDocument().getValue( "Active" ) );
			project.save( true );
			projectView.redisplay();
		}
		// Every command closes the dialog, including OK with no state chosen.
		application.close( this );
	}
}
