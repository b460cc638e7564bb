package de.norvovex.workflow.workflows;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.config.ProjectileDefault;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class OverTimeConfirmationTest {

	/**
	 * With a null field, the document is stored without values.
	 */
	private static Document stored( Application application, String template, String field, Value value ) {
		Document document = application.createDocument( template );
		if( field != null ) {
			document.setValue( field, value );
		}
		application.getDefaultDatastore().store( document );
		return document;
	}

	/** The special time of a month: the employee's hours in the special time occupations from the month's first day to the day. */
	@Test
	void specialTimeCountsTheMonthsSpecialOccupations() throws Exception {
		Application application = TestServer.application();
		Document employee = stored( application, "Employee", null, null );
		Document special = stored( application, "Occupation", null, null );
		Document job = stored( application, "Job", "Employee", new Value( employee.createDocumentLink() ) );
		// Each bit is 2 hours, and "S" marks the special occupation. For 15 March only 2 and 10
		// March count: 27 February is before the month and 20 March is after the day. That gives 2
		// × 2.0 = 4.0.
		String[][] bits = { { "27.2.2026", "S" }, { "2.3.2026", "S" }, { "3.3.2026", "-" }, { "10.3.2026", "S" }, { "20.3.2026", "S" } };
		for( String[] bit : bits ) {
			Document timeBit = stored( application, DocumentType.TIME_BIT, "Job", new Value( job.createDocumentLink() ) );
			timeBit.setValue( "Date", new Value( new DateTime( bit[0], true ) ) );
			timeBit.setValue( "Time", new Value( 2.0 ) );
			if( bit[1].equals( "S" ) ) {
				timeBit.setValue( "Occupation", new Value( special.createDocumentLink() ) );
			}
			application.getDefaultDatastore().store( timeBit );
		}
		ProjectileDefault settings = application.getComponentOfType( Projectile.class ).getSettings();
		// The settings are shared by the application. The old list is put back in finally so later
		// tests see it even if the check fails.
		ValueList before = settings.getSpecialTimeOccupations();
		ValueList occupations = new ValueList( application );
		occupations.add( new Value( special.createDocumentLink() ) );
		settings.setSpecialTimeOccupations( occupations );
		try {
			assertEquals( 4.0, OverTimeConfirmation.getSpecialTime( employee, new DateTime( "15.3.2026", true ) ), 1e-9 );
		} finally {
			settings.setSpecialTimeOccupations( before );
		}
	}
}
