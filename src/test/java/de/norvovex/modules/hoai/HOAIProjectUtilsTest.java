package de.norvovex.modules.hoai;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class HOAIProjectUtilsTest {

	/** The cost basis given last in the phases is the fee's basis; the fee budget is its share of the service. */
	@Test
	void theLastCostBasisGivenMakesTheFee() throws Exception {
		Application application = TestServer.application();
		Document project = application.createDocument( "Project" );
		project.setValue( "ProportionService", 10.0 );
		project.setValue( "Estimation", 1000.0 );
		project.setValue( "Calculation", 3000.0 );

		// The calculation 3000 comes after the estimation, so it is the basis, and 10 percent of
		// it is 300.
		HOAIProjectUtils.feeCostFieldsCalculation( project, "Estimation" );
		assertEquals( 3000.0, project.doubleValue( "FeeCalculationAmount" ), 1e-9 );
		assertEquals( 300.0, project.doubleValue( "Fee2" ), 1e-9 );
		HOAIProjectUtils.feeCostFieldsCalculation( project, "All" );
		assertEquals( 300.0, project.doubleValue( "Fee2" ), 1e-9 );
		// With the calculation cleared, the estimation 1000 is the last basis given, and 10
		// percent of it is 100.
		project.setValue( "Calculation", new Value() );
		HOAIProjectUtils.feeCostFieldsCalculation( project, "Calculation" );
		assertEquals( 100.0, project.doubleValue( "Fee2" ), 1e-9 );
	}
}
