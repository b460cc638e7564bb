package de.norvovex.project;

import static de.norvovex.project.ProjectDependantTest.saved;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class ResourceUsageTest {

	/** A usage is priced from its resource item, per hour or for its actual time; an empty price counts 0. */
	@Test
	void pricesComeFromTheResourceItem() throws Exception {
		Application application = TestServer.application();
		Document item = application.createDocument( "ResourceItem" );
		item.setValue( "PriceExternal", new Value( 80.0 ) );
		TestServer.save( item );
		Document usage = saved( application, "ResourceUsage", "Type", item );
		usage.setValue( "ActualTime", new Value( 3.0 ) );

		// Only PriceExternal is set, so the first entry stays 0; with both flags true the second
		// is the hourly 80.
		assertArrayEquals( new double[] { 0, 80 }, new ResourceUsage( usage ).getPrices( true, true ), 1e-9 );
		// With both flags false the usage is priced for its actual time: 80 × 3 hours = 240.
		assertArrayEquals( new double[] { 0, 240 }, new ResourceUsage( usage ).getPrices( false, false ), 1e-9 );
	}
}
