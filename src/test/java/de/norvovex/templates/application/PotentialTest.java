package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class PotentialTest {

	/** The project carries the values of its newest potential, also after that one is deleted. */
	@Test
	void projectFollowsItsNewestPotential() throws Exception {
		Application application = TestServer.application();
		Document project = new Document( application, "Project" );
		project.setValue( "PotentialAmount", 0.0 );
		project.setValue( "Probability", 0.0 );
		application.getDefaultDatastore().store( project );
		// Taken before creating, as a lower bound for the creation date.
		long before = System.currentTimeMillis();
		Document older = potential( application, project, new DateTime( 2026, 1, 1 ), 1000.0, 20.0 );
		Document newer = potential( application, project, new DateTime( 2026, 2, 1 ), 5000.0, 50.0 );
		// Saving the older one again does not make it current; the newest by DateCreated wins.
		older.save();
		assertEquals( 5000.0, stored( project ).doubleValue( "PotentialAmount" ) );
		assertEquals( 50.0, stored( project ).doubleValue( "Probability" ) );

		Document next = application.createDocument( "Potential" );
		assertTrue( next.dateTimeValue( "DateCreated" ).getDate().getTime() >= before );
		next.setValue( "Project", project.createDocumentLink() );
		// Choosing the project copies the values of its newest potential into the new one.
		application.fireTemplateEvent( next, "OnChange_Project" );
		assertEquals( 5000.0, next.doubleValue( "PotentialAmount" ) );

		// Deleting the newest falls back to the older one; deleting the last leaves the project
		// without a value.
		newer.delete();
		assertEquals( 1000.0, stored( project ).doubleValue( "PotentialAmount" ) );
		older.delete();
		assertTrue( stored( project ).getValue( "PotentialAmount" ).isNull() );
	}

	/**
	 * Saves right away, so each potential updates its project when it is created.
	 */
	private static Document potential( Application application, Document project, DateTime created, double amount,
		double probability ) throws Exception {
		Document potential = application.createDocument( "Potential" );
		potential.setValue( "Project", project.createDocumentLink() );
		potential.setValue( "DateCreated", created );
		potential.setValue( "PotentialAmount", amount );
		potential.setValue( "Probability", probability );
		potential.save();
		return potential;
	}

	private static Document stored( Document document ) throws Exception {
		return document.getApplication().getDocument( document.createDocumentLink() );
	}
}
