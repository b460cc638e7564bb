package de.norvovex.pmkernel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.BSM;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.workflow.WorkflowStarting;

import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class ControllingSheetUtilsTest {

	/** The sheet's status picks the workflow that is started; deleting the sheet's workflows ends it. */
	@Test
	void statusStartsItsWorkflowAndDeleteEndsIt() throws Exception {
		Application application = TestServer.application();
		WorkflowStarting starting = application.getComponentOfType( WorkflowStarting.class );
		Document sheet = application.createDocument( "ControllingSheet" );
		sheet.setValue( "Status", new Value( "Y2" ) );
		sheet.save();

		ControllingSheetUtils.startWorkflow( sheet );
		// The new start is taken as the last one in the list, so startWorkflow must add exactly
		// one entry there.
		WorkflowStarting.Start start = starting.getStarted().get( starting.getStarted().size() - 1 );
		assertEquals( "OfferValidation", start.getConfig().getName() );
		assertEquals( sheet.createDocumentLink(), start.getArguments().get( ControllingSheetUtils.DOCUMENT_LINK_VAR ) );

		ControllingSheetUtils.deleteWorkflow( sheet );
		// Deleting must take the start out of getStarted; it is matched by id because the list may
		// hold starts of other tests.
		assertTrue( starting.getStarted().stream().noneMatch( s -> s.getId() == start.getId() ) );
	}

	/** A full working day added on a Friday skips the weekend and lands on Monday. */
	@Test
	void addHoursStepsOverTheWeekend() throws Exception {
		Application application = TestServer.application();
		Projectile projectile = application.getComponentOfType( Projectile.class );
		// A calendar is made only when none is standard; the hours are then read back from
		// whichever calendar is standard.
		if( projectile.getStandardCalendar() == null ) {
			Document calendar = application.createDocument( "Calendar" );
			calendar.setValue( "WorkingHoursDay", new Value( 8.0 ) );
			calendar.setValue( "WorkingDaysWeek", new Value( 5.0 ) );
			calendar.save();
		}
		// The cast drops any fractional hours, so one full working day is added and the end falls
		// on the Monday after the Friday.
		int hours = (int) projectile.getStandardCalendar().getWorkingHoursDay();
		DateTime friday = new DateTime( 2026, 6, 12 );

		DateTime end = ControllingSheetUtils.addHours( application, friday, hours );
		assertEquals( new DateTime( 2026, 6, 15 ), end );
	}

	/** A project with a responsible is only handed over after the user agrees to overwrite him. */
	@Test
	void handoverOverwritesResponsibleOnlyOnYes() throws Exception {
		Application application = TestServer.application();
		Document project = TestServer.topProject( application );
		project.setValue( "ProjectResponsibility", new Value( new DocumentLink( "Employee", "responsible" ) ) );
		Document sheet = application.createDocument( "ControllingSheet" );
		sheet.setValue( "Status", new Value( "Y41" ) );
		sheet.setValue( "Project", new Value( project.createDocumentLink() ) );
		sheet.save();
		// Questions of earlier tests stay in the list, so the new one is found at index "asked".
		int asked = BSM.getQuestions( application ).size();

		ControllingSheetUtils.startProjectHandover( project, sheet );
		assertEquals( asked + 1, BSM.getQuestions( application ).size() );
		// Answering NO must leave the sheet's status as it was.
		BSM.getQuestions( application ).get( asked ).answer( application, BSM.Answer.NO );
		assertEquals( "Y41", sheet.stringValue( "Status" ) );

		ControllingSheetUtils.startProjectHandover( project, sheet );
		// Index "asked" is reused, so this reaches the second question only if the answered one
		// has left the list.
		BSM.getQuestions( application ).get( asked ).answer( application, BSM.Answer.YES );
		assertEquals( "P", sheet.stringValue( "Status" ) );
	}
}
