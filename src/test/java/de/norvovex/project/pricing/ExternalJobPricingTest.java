package de.norvovex.project.pricing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.cache.ComputationCache;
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
		// The twin is empty, so the changed price is converted into it: 100 × rate 2 = 200.
		project.setValue( "HourlyPrice2", new Value() );

		ExternalJobPricing.convertChangedPrice( project, "HourlyPrice" );
		assertEquals( 200.0, project.doubleValue( "HourlyPrice2" ), 1e-9 );

		// After the save only HourlyPrice2 differs from the stored state, so the call converts
		// back: 300 / 2 = 150.
		project.saveQuietly();
		project.setValue( "HourlyPrice2", 300.0 );
		ExternalJobPricing.convertChangedPrice( project, "HourlyPrice" );
		assertEquals( 150.0, project.doubleValue( "HourlyPrice" ), 1e-9 );
	}
	/** The job's own price comes first, then the project's, then the occupation's; the twin is at the job's rate. */
	@Test
	void theExternalPriceComesFromTheFirstPlaceHoldingOne() throws Exception {
		Application application = TestServer.application();
		Document occupation = application.createDocument( "Occupation" );
		occupation.setValue( "HourlyPrice", 80.0 );
		occupation.saveQuietly();
		Document project = application.createDocument( "Project" );
		project.setValue( "HourlyPrice", 100.0 );
		project.saveQuietly();
		Document job = application.createDocument( "Job" );
		job.setValue( "Project", new Value( project.createDocumentLink() ) );
		job.setValue( "Occupation", new Value( occupation.createDocumentLink() ) );
		job.setValue( "Rate", 2.0 );
		job.setValue( "EstimatedTime", 10.0 );
		ComputationCache cache = ComputationCache.getInstance( application );

		// The job has no own price, so the project's 100 applies; the second entry is at the job's
		// rate: 100 × 2 = 200.
		double[] prices = ExternalJobPricing.getExternalPriceArray( job, null, new DateTime(), new DateTime(), cache, false );
		assertEquals( 100.0, prices[0], 1e-9 );
		assertEquals( 200.0, prices[1], 1e-9 );

		// With the project's price emptied, the occupation's 80 applies: 10 estimated hours × 80 =
		// 800.
		project.setValue( "HourlyPrice", new Value() );
		project.saveQuietly();
		assertEquals( 800.0, ExternalJobPricing.getEstimatedExternalCost( job, null, null, null, cache, false )[0], 1e-9 );

		// The job's own price comes before the project's and the occupation's.
		job.setValue( "ExternalPrice", 90.0 );
		assertEquals( 90.0, ExternalJobPricing.getExternalPrice( job, null, new DateTime(), cache, false ), 1e-9 );
	}

	/** A resource adds its price, the project's own price of the resource before its general one. */
	@Test
	void aResourceAddsItsPriceTheProjectsOwnFirst() throws Exception {
		Application application = TestServer.application();
		Document project = application.createDocument( "Project" );
		project.setValue( "HourlyPrice", 100.0 );
		project.saveQuietly();
		Document resource = application.createDocument( "ResourceItem" );
		resource.setValue( "PriceExternal", 40.0 );
		resource.saveQuietly();
		resource.setValue( "Resource", resource.getId() ); // its key, as the host's links know it
		resource.saveQuietly();
		Document job = application.createDocument( "Job" );
		job.setValue( "Project", new Value( project.createDocumentLink() ) );
		job.setValue( "ResourceItem", new Value( resource.createDocumentLink() ) );
		ComputationCache cache = ComputationCache.getInstance( application );

		// The project's 100 plus the resource's 40; with the last flag true, the resource's price
		// is not added.
		assertEquals( 140.0, ExternalJobPricing.getExternalPrice( job, null, new DateTime(), cache, false ), 1e-9 );
		assertEquals( 100.0, ExternalJobPricing.getExternalPrice( job, null, new DateTime(), cache, true ), 1e-9 );

		Document projectWise = application.createDocument( "ProjectwiseResourceItem" );
		projectWise.setValue( "Project", new Value( project.createDocumentLink() ) );
		projectWise.setValue( "ResourceItem", new Value( resource.createDocumentLink() ) );
		projectWise.setValue( "PriceExternal", 25.0 );
		projectWise.saveQuietly();
		// The project-wise price of the resource, 25, comes before its general 40.
		assertEquals( 25.0, ExternalJobPricing.getResourcePrice( job, cache, null ), 1e-9 );
	}

	/** The tracked cost prices the booked time, or in the assessable modes the assessable time. */
	@Test
	void theExternalCostPricesTheTrackedTime() throws Exception {
		Application application = TestServer.application();
		Document job = application.createDocument( "Job" );
		job.setValue( "ExternalPrice", 50.0 );
		job.saveQuietly();
		Document timeTracking = application.createDocument( DocumentType.TIME_TRACKING );
		timeTracking.setValue( "Job", new Value( job.createDocumentLink() ) );
		timeTracking.setValue( "Date", new Value( new DateTime() ) );
		timeTracking.setValue( "Time", 4.0 );
		timeTracking.setValue( "AssessableTime", 3.0 );
		timeTracking.saveQuietly();
		ComputationCache cache = ComputationCache.getInstance( application );

		// 50 per hour × 4 booked hours = 200; in ASSESSABLE_TIME mode the 3 assessable hours give
		// 150.
		assertEquals( 200.0, ExternalJobPricing.getExternalCost( job, null, null, null, cache, true, ExternalJobPricing.PricingMode.ACTUAL_TIME ), 1e-9 );
		assertEquals( 150.0, ExternalJobPricing.getExternalCost( job, null, null, null, cache, true, ExternalJobPricing.PricingMode.ASSESSABLE_TIME ), 1e-9 );
	}

	/** A new line's amounts in project currency are its amounts at its rate. */
	@Test
	void aNewLineTakesItsAmountsInProjectCurrency() throws Exception {
		Application application = TestServer.application();
		Document line = application.createDocument( "InvoiceLine" );
		line.setValue( "Rate", 1.5 );
		line.setValue( "UnitPrice", 100.0 );
		line.setValue( "UnitPrice2", new Value() );
		line.setValue( "AmountExternal", 400.0 );
		line.setValue( "AmountExternal2", new Value() );

		// Both twins were empty: 100 × 1.5 = 150 and 400 × 1.5 = 600.
		ExternalJobPricing.setProjectCurrencyAmount( line, true );
		assertEquals( 150.0, line.doubleValue( "UnitPrice2" ), 1e-9 );
		assertEquals( 600.0, line.doubleValue( "AmountExternal2" ), 1e-9 );
	}
}
