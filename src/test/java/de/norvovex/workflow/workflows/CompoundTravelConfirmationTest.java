package de.norvovex.workflow.workflows;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.workflow.ContextData;
import com.infodesire.v20.workflow.user.BsmWorkflowUser;

import de.norvovex.projectile.TestServer;

import java.util.Map;

import org.junit.jupiter.api.Test;

class CompoundTravelConfirmationTest {

	/**
	 * A one-day travel on the given day of March 2026.
	 */
	static Document travel( Application application, Document employee, String checked, int day ) throws Exception {
		Document travel = application.createDocument( "Travel" );
		travel.setValue( "Employee", new Value( employee.createDocumentLink() ) );
		travel.setValue( "TravelChecked", new Value( checked ) );
		travel.setValue( "TimeBegin", new Value( new DateTime( 2026, 3, day ) ) );
		travel.setValue( "TimeEnd", new Value( new DateTime( 2026, 3, day ) ) );
		travel.save();
		return travel;
	}

	/** Approval confirms the initiator's travels in checking within the period, and only those. */
	@Test
	void approvalConfirmsTheEmployeesTravelsInChecking() throws Exception {
		Application application = TestServer.application();
		Document employee = application.createDocument( "Employee" );
		employee.setValue( "Employee", new Value( "compound-travel" ) );
		employee.setValue( "Login", new Value( "compound-travel" ) );
		employee.setValue( "Name", new Value( "compound-travel" ) );
		employee.save();
		Document user = application.createDocument( "User" );
		user.setValue( "Employee", new Value( employee.createDocumentLink() ) );
		user.save();
		// Each of the three travels misses one condition except the first. The travel on the 10th
		// is in checking and in the period. The one on the 11th is in the period but unchecked.
		// The one on the 25th is in checking but after the period.
		Document inPeriod = travel( application, employee, "Checking", 10 );
		Document unchecked = travel( application, employee, "Unchecked", 11 );
		Document later = travel( application, employee, "Checking", 25 );
		// The initiator is the user linked to the employee, so the workflow finds the travels
		// through this employee.
		ContextData context = new ContextData( application, Map.of(), new BsmWorkflowUser( new User( user ) ) );
		// The period runs from 1 to 20 March and is read from the context under startDate and
		// endDate.
		context.persist( "startDate", new Value( new DateTime( 2026, 3, 1 ) ) );
		context.persist( "endDate", new Value( new DateTime( 2026, 3, 20 ) ) );

		application.getComponentOfType( CompoundTravelConfirmation.class ).approvalActions( context );

		assertEquals( "Checked and confirmed", TravelConfirmationTest.checked( application, inPeriod ) );
		assertEquals( "Unchecked", TravelConfirmationTest.checked( application, unchecked ) );
		assertEquals( "Checking", TravelConfirmationTest.checked( application, later ) );
	}
}
