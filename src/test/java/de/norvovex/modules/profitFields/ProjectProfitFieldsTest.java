package de.norvovex.modules.profitFields;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class ProjectProfitFieldsTest {

	/** Cleared percentages are kept and come back on retrieve; a percentage gives its share of the budget. */
	@Test
	void percentFieldsAreClearedRetrievedAndGiveTheirAmounts() throws Exception {
		Application application = TestServer.application();
		Document project = application.createDocument( "Project" );
		project.setValue( "Budget", 2000.0 );
		project.setValue( "RiskPercent", 5.0 );

		// Clearing keeps the percentage so that retrieving can bring it back.
		ProjectProfitFields.setResetPercentFields( project, "clear" );
		assertTrue( project.getValue( "RiskPercent" ).isNull() );
		ProjectProfitFields.setResetPercentFields( project, "retrieve" );
		assertEquals( 5.0, project.doubleValue( "RiskPercent" ), 1e-9 );
		ProjectProfitFields.calculateSurchargeFields( project );
		// 5 % of the budget of 2000 is 100.
		assertEquals( 100.0, project.doubleValue( "Risk" ), 1e-9 );
	}
}
