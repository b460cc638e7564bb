package de.norvovex.project.pricing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class ExternalJobPricingTest {

	/** A new local price gives its twin at the rate; a changed twin gives the local price back. */
	@Test
	void theChangedPriceIsConvertedIntoItsTwin() throws Exception {
		Application application = TestServer.application();
		Document project = application.createDocument( "Project" );
		project.setValue( "Rate", 2.0 );
		project.setValue( "HourlyPrice", 100.0 );
		project.setValue( "HourlyPrice2", new Value() );

		ExternalJobPricing.convertChangedPrice( project, "HourlyPrice" );
		assertEquals( 200.0, project.doubleValue( "HourlyPrice2" ), 1e-9 );

		project.saveQuietly();
		project.setValue( "HourlyPrice2", 300.0 );
		ExternalJobPricing.convertChangedPrice( project, "HourlyPrice" );
		assertEquals( 150.0, project.doubleValue( "HourlyPrice" ), 1e-9 );
	}
}
