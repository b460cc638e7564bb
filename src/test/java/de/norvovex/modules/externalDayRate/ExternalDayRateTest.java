package de.norvovex.modules.externalDayRate;

import static de.norvovex.projectile.TestServer.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs of the module ExternalDayRate on sub projects, installed in each test with whole days of 8 hours. */
class ExternalDayRateTest {

	private Application application;

	@BeforeEach
	void install() throws Exception {
		application = TestServer.application();
		// Installed with 8-hour days, so a day rate of 800 prices the hour at 800 / 8 = 100.
		Server.getServer().installModule( ExternalDayRateModule.MODULE_NAME, new ExternalDayRateModule( new ExternalDayRateModuleConfig( 8.0 ) ) );
	}

	@AfterEach
	void uninstall() {
		// Installing null takes the module out again, so other tests on the shared server run
		// without it.
		Server.getServer().installModule( ExternalDayRateModule.MODULE_NAME, null );
	}

	@Test
	void aNewProjectTakesItsParentsDayRateAndPricesTheHourByIt() throws Exception {
		Document parent = stored( application, "Project", "ParentProject", TestServer.topProject( application ), "ExternalDayRateType",
			"Daily", "ExternalDayRate", 800.0 );
		Document project = application.createDocument( "Project" );

		// Only the parent link is set here; the day rate and the hourly price must come from the
		// module.
		project.edit( "ParentProject", new Value( parent.createDocumentLink() ) );
		project.save();

		assertEquals( 800.0, project.doubleValue( "ExternalDayRate" ), 1e-9 );
		assertEquals( 100.0, project.doubleValue( "HourlyPrice" ), 1e-9 );
	}

	@Test
	void aDayRateTypeWithoutADayRateIsRefused() throws Exception {
		Document project = application.createDocument( "Project" );
		TestServer.setValues( project, "ParentProject", TestServer.topProject( application ), "ExternalDayRateType", "Daily" );

		// The type "Daily" with no day rate fails the save, and the validity names the missing day
		// rate as the cause.
		assertThrows( DatastoreException.class, project::save );
		assertTrue( project.getValidity().hasValidity( "ExternalDayRate" ) );
	}
}
