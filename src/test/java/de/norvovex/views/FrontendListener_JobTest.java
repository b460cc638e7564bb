package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;
import de.norvovex.tracking_2.util.TimeBitHistory;

import org.junit.jupiter.api.Test;

class FrontendListener_JobTest {

	/** The time bit history lists the job's tracked time in the order of its days. */
	@Test
	void timeBitHistoryListsTheTrackedTimeByDay() throws Exception {
		Application server = TestServer.application();
		ServletApplication application = new ServletApplication( server, new User( new Document( server, "User" ) ) );
		Document job = saved( application, "Job", "Name", "Walls" );
		saved( application, "TimeBit", "Job", job, "Date", new Value( new DateTime( 2026, 3, 9 ) ), "Time", 2.0 );
		saved( application, "TimeBit", "Job", job, "Date", new Value( new DateTime( 2026, 3, 2 ) ), "Time", 5.0 );

		act( job, "ShowTimeBitHistory" );

		// The view shown after the action is read from the servlet application, not from the
		// server it wraps.
		ValueList lines = ( (TimeBitHistory) application.getCurrentView() ).getDocument().collectionValue( "Lines" );
		assertEquals( 2, lines.size() );
		// The 2 March bit was saved second, so a first line ending in "5.0 h" shows the lines
		// follow the days, not the order of saving.
		assertEquals( true, lines.get( 0 ).stringValue().endsWith( "5.0 h" ) );
	}

	/** A suggestion offers the employees holding the job's occupation, by their links; the one picked is the job's employee. */
	@Test
	void suggestionOffersTheEmployeesOfTheOccupation() throws Exception {
		Application application = TestServer.application();
		Document occupation = saved( application, "Occupation", "Name", "Mason" );
		ValueList occupations = new ValueList();
		occupations.add( new Value( occupation.createDocumentLink() ) );
		Document mason = application.createDocument( "Employee" );
		mason.setValue( "Name", new Value( "Stone" ) );
		mason.setValue( "Occupations", new Value( occupations ) );
		mason.saveQuietly();
		Document other = application.createDocument( "Employee" );
		// Saved without occupations, this employee must be left out of the options.
		other.saveQuietly();
		Document job = saved( application, "Job", "Occupation", occupation, "BeginDatePlanning", new Value( new DateTime( 2026, 3, 2 ) ),
			"EndDatePlanning", new Value( new DateTime( 2026, 3, 6 ) ) );

		View view = act( job, "MakeSuggestion" );

		assertArrayEquals( new String[] { mason.createDocumentLink().toString() }, view.getDialog().getOptions() );
		// The answer is the employee's link as a string, the same form the options are offered in.
		view.answer( mason.createDocumentLink().toString() );
		assertEquals( mason.createDocumentLink(), job.getValue( "Employee" ).documentLinkValue() );
	}
}
