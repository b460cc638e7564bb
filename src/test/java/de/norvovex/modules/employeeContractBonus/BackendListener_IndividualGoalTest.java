package de.norvovex.modules.employeeContractBonus;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_IndividualGoalTest {

	/**
	 * A goal re-saves its contract when it changes in the current view and when deleted: a contract
	 * that is gone makes that re-save fail; a change elsewhere leaves the contract alone.
	 */
	@Test
	void goalReSavesItsContract() throws Exception {
		Application application = TestServer.application();
		Document goal = application.createDocument( "IndividualGoal" );
		// The first save has no contract to re-save.
		goal.save();
		// The contract is never saved. Re-saving it fails, but outside a view this save doesn't
		// try.
		goal.setValue( "EmployeeContract", new Value( application.createDocument( "EmployeeContract" ).createDocumentLink() ) );
		goal.setValue( "Goal", new Value( "Sales" ) );
		assertDoesNotThrow( () -> goal.save() );

		View view = new View( application );
		view.setDocument( goal );
		// As the document of the current view, the goal's next change re-saves the missing
		// contract and fails.
		application.showView( view );
		try {
			goal.setValue( "Goal", new Value( "Turnover" ) );
			assertThrows( DatastoreException.class, goal::save );
		} finally {
			view.close();
		}
		// Deleting re-saves the contract even with the view closed.
		assertThrows( DatastoreException.class, goal::delete );
	}
}
